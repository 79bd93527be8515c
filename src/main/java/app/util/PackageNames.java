/*
 * Derives a reversed two-part name from a package name.
 */
package app.util;

import android.content.Context;

import java.util.regex.Pattern;

public class PackageNames {
  private static String DOT_PATTERN = Pattern.quote(".");

  public static String getNameFromContext(Context context) {
    String packageName = context.getPackageName();
    return parseName(packageName);
  }

  /**
   * After an optional "test." prefix is removed, the first two segments are swapped, so
   * "org.sample.app" and "test.org.sample.app" both give "sample.org". Names with fewer than three
   * segments, such as "org.sample", give null.
   */
  public static String parseName(String packageName) {
        // Strip off the `test.` prefix.
    if (packageName.startsWith("test.")) {
            packageName = packageName.substring(5);
        }

    String parts[] = packageName.split(DOT_PATTERN, 3);
    if (parts.length > 2) {
            return parts[1] + "." + parts[0];
        }
        return null;
    }
}
