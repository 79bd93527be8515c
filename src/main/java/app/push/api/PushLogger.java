package app.push.api;

import android.util.Log;

public class PushLogger {

  private static final String TAG = "Push";

  /**
   * Formats with String.format and writes one debug line.
   */
  public static void log(String format, Object... args) {
    Log.d(TAG, String.format(format, args));
  }
}
