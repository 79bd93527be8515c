/*
 * Delegates scheduled GCM network tasks to a GcmTaskHandler. The handler is started on create and
 * stopped on destroy, and its runTask value is returned as the task's result code.
 */
package app.aws;

import app.push.service.GcmTaskHandler;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

public class GcmMessageTaskService extends GcmTaskService {

    private GcmTaskHandler taskHelper = new GcmTaskHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        taskHelper.start();
    }

    @Override
    public void onDestroy() {
        taskHelper.stop();
        super.onDestroy();
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        return taskHelper.runTask(taskParams);
    }
}
