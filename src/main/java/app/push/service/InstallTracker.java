package app.push.service;

import app.push.api.PushLogger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the install referrer for the push registration's user data.
 */
public class InstallTracker {

  private static final String KEY_REFERRER = "push_install_referrer";

  private static SharedPreferences getPrefs(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * For the install-referrer broadcast. A broadcast without a "referrer" extra keeps the earlier
   * value.
   */
  public void track(Context context, Intent intent) {
    String referrer = intent.getStringExtra("referrer");
    PushLogger.log("install referrer=%s", referrer);
    if (referrer != null) {
      getPrefs(context).edit().putString(KEY_REFERRER, referrer).commit();
    }
  }

  /**
   * Null until a referrer was kept.
   */
  public static String getReferrer(Context context) {
    return getPrefs(context).getString(KEY_REFERRER, null);
  }
}
