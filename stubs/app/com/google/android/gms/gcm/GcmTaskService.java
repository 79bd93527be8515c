// Stand-in for Google Play services' GcmTaskService (com.google.android.gms.gcm): the service
// GcmNetworkManager runs scheduled tasks on. Nothing is scheduled; a task runs only when onRunTask
// is called on the service directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Returns the task's result code (0 is GCM's RESULT_SUCCESS).
   */
  public abstract int onRunTask(TaskParams params);
}
