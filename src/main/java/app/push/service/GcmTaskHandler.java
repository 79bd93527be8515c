/*
 * Runs scheduled GCM tasks by passing the message id and extras from the task's bundle to a
 * PushClient. start must run before runTask, which uses the client created there, and stop drops
 * that client.
 */
package app.push.service;

import app.push.api.PushClient;
import app.push.api.PushSettings;
import app.push.message.MessageExtras;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.TaskParams;

public class GcmTaskHandler {

  private Context context;

  private PushClient client;

  public GcmTaskHandler(Context context) {
    this.context = context;
  }

  public int runTask(TaskParams taskParams) {
    Bundle extras = taskParams.getExtras();
    client.handleMessage(MessageExtras.getMessageId(extras), MessageExtras.getExtras(extras));
    return 0;
  }

  public void start() {
    client = new PushClient(context, PushSettings.getInstance().messageHandler);
  }

  public void stop() {
    client = null;
  }
}
