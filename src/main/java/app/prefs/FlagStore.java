/*
 * Persists one boolean flag in a private SharedPreferences file, together with the app version
 * code at which it was saved. The flag is cleared once the app's version code is higher than the
 * stored one.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppVersion;

public class FlagStore {
    private Context context;
    private String prefsName;

    public FlagStore(Context context, String prefsName){
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences getPrefs(){
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void clearIfVersionBelow(int versionCode){
        // A missing version reads as 0. For example, a flag saved at version 5 is cleared when the
        // current version is 6, and version 6 is then stored.
        boolean clear = isFlagSet() && getPrefs().getInt("version", 0) < versionCode;
        if(clear){
            setFlag(false);
        }
    }

    public void setFlag(boolean flag){
        // Stores the current version code, so the flag stays until the version code rises.
        saveFlag(flag, AppVersion.getVersionCode(context));
    }

    public void saveFlag(boolean flag, int versionCode){
        // commit writes synchronously before returning.
        getPrefs().edit()
            .putBoolean("flag", flag)
            .putInt("version", versionCode)
            .commit();
    }

    public boolean isFlagSet(){
        return getPrefs().getBoolean("flag", false);
    }

    public void checkAppVersion(){
        int versionCode = AppVersion.getVersionCode(context);
        clearIfVersionBelow(versionCode);
    }
}
