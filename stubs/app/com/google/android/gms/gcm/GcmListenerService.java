// Stand-in for Google Play services' GcmListenerService (com.google.android.gms.gcm): the service
// GCM delivers downstream messages to. Nothing is served; messages arrive only when
// onMessageReceived is called on the service directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Does nothing by itself; subclasses handle the message.
   */
  public void onMessageReceived(String from, Bundle data) {
  }
}
