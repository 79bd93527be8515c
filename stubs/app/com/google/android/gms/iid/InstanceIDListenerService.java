// Stand-in for Google Play services' InstanceIDListenerService (com.google.android.gms.iid): the
// service told when the device's tokens must be fetched again. Nothing is served; a refresh
// happens only when onTokenRefresh is called on the service directly.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Does nothing by itself; subclasses fetch their tokens again.
   */
  public void onTokenRefresh() {
  }
}
