/*
 * Keeps the process-wide push configuration and starts the refresh service only once Google Play
 * services are confirmed usable. setConfig must run before registerIfAvailable, because building
 * the refresh intent reads the config.
 */
package app.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import app.push.service.RefreshScheduler;

public class PushManager {
  private static PushConfig config;

  public static void setConfig(PushConfig config) {
    PushManager.config = config;
  }

  public static PushConfig getConfig() {
    return config;
  }

  public static void registerIfAvailable(Activity activity) {
    if (checkPlayServices(activity))
      activity.startService(RefreshScheduler.buildRefreshIntent(activity));
  }

  /**
   * When Play services are not usable, shows the error dialog if the error is recoverable and
   * otherwise finishes the activity; either way it returns false.
   */
  private static boolean checkPlayServices(Activity activity) {
    boolean playServicesAvailable = true;
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
      } else {
        activity.finish();
      }
      playServicesAvailable = false;
    }
    return playServicesAvailable;
  }

}
