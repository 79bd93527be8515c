#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, or target/test-classes for the tests' own) and runs Debian's aapt over the
# app's and the AARs' resources: R.java into target/generated-sources/r, the resource apk for
# Robolectric into target/resources.ap_, the test config that points Robolectric at it, and the site stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# AARs that only the tests use (Robolectric's androidx.test ones): their classes go on the test path.
for a in $t/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$a")" ] && continue
    d=$t/aar/$(basename "$a" .aar)
    unzip -q -o "$a" -d "$d"
    unzip -q -o "$d/classes.jar" -d $t/test-classes -x 'META-INF/*' || [ $? -eq 11 ]
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay "${res[@]}" -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
# The site stand-in's certificate, for every host in its hosts file; the tests trust it.
if [ ! -f $t/site.p12 ]; then
    san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/site/hosts)
    keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -dname CN=site \
        -ext "SAN=$san" -keystore $t/site.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
printf 'android_resource_apk=%s\nandroid_custom_package=info.aki557risu.vdroid\n' \
    "$(pwd)/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
