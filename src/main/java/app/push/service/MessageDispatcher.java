/*
 * Forwards a received message id and extras to a PushClient that start builds, so start must come
 * before dispatch; stop drops the client until the next start.
 */
package app.push.service;

import app.push.api.PushClient;
import app.push.api.PushSettings;

import android.content.Context;
import android.os.Bundle;

public class MessageDispatcher {

  private Context context;
  private PushClient client;

  public MessageDispatcher(Context context) {
    this.context = context;
  }

  public void dispatch(String messageId, Bundle extras) {
    client.handleMessage(messageId, extras);
  }

  public void start() {
    client = new PushClient(context, PushSettings.getInstance().messageHandler);
  }

  public void stop() {
    client = null;
  }
}
