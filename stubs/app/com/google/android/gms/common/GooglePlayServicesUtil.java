// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): Play
// services are always available on this device, so there is never an error to recover from.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

  public static int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }

  /**
   * Always false here; the library answers true for codes such as SERVICE_MISSING.
   */
  public static boolean isUserRecoverableError(int errorCode) {
    return false;
  }

  /**
   * Null: the stand-in reports no recoverable error, so it has no dialog to give.
   */
  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    return null;
  }
}
