package app.push.api;

import app.push.MessageHandler;
import app.push.service.PushDialogHost;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Handles one push message: the message handler first, the push dialog otherwise.
 */
public class PushClient {

  // Keys of the message's extras (the GCM data payload).
  private static final String KEY_TITLE = "title";
  private static final String KEY_BODY = "body";
  private static final String KEY_URL = "url";
  private static final String KEY_SHOW_BLOCK_BUTTON = "show_block_button";

  private Context context;

  private MessageHandler messageHandler;

  public PushClient(Context context, MessageHandler messageHandler) {
    this.context = context;
    this.messageHandler = messageHandler;
  }

  public void handleMessage(String messageId, Bundle extras) {
    PushLogger.log("message id=%s extras=%s", messageId, extras);
    if (messageHandler != null && messageHandler.handleMessage(messageId, extras)) {
      return;
    }
    String url = extras.getString(KEY_URL);
    // The OK button opens the URL. Without one, OK only closes the dialog.
    Intent onClickIntent = url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // GCM data values arrive as strings, so "true" counts as well as a boolean true.
    boolean showBlockButton = Boolean.parseBoolean(String.valueOf(extras.get(KEY_SHOW_BLOCK_BUTTON)));
    Intent dialogIntent = PushDialogHost.createDialogIntent(context,
                                                            extras.getString(KEY_TITLE),
                                                            extras.getString(KEY_BODY),
                                                            messageId,
                                                            showBlockButton,
                                                            onClickIntent);
    // Null when no dialog activity class is configured.
    if (dialogIntent != null) {
      context.startActivity(dialogIntent);
    }
  }
}
