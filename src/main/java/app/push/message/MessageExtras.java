package app.push.message;

import android.os.Bundle;

/**
 * The layout of a push task's extras: the message id as a string and the message's own extras as
 * a nested bundle.
 */
public class MessageExtras {

  public static final String KEY_MESSAGE_ID = "message_id";

  public static final String KEY_EXTRAS = "extras";

  public static String getMessageId(Bundle bundle) {
    return bundle.getString(KEY_MESSAGE_ID);
  }

  public static Bundle getExtras(Bundle bundle) {
    return bundle.getBundle(KEY_EXTRAS);
  }
}
