/*
 * Supplies the launcher icon and a status line for download notifications, choosing a string
 * resource from the task's state and, while preparing, its progress phase.
 */
package app;

import android.content.Context;

import app.f.notify.NotificationHelper;
import app.web.download.DownloadTask;

import info.aki557risu.vdroid.R;

public class NotificationTextProvider implements NotificationHelper.NotificationSource {
    Context context;
    public NotificationTextProvider(Context context){
        // Keeps the application context, so the provider never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    private Context getContext(){
        return context;
    }

    @Override
    public int getIcon(){
        return R.mipmap.ic_launcher;
    }

    @Override
    public String getStatusText(DownloadTask task, DownloadTask.ProgressInfo info){
        // Stays null for tasks that are neither preparing nor finished, such as one actively
        // downloading, and for finished states other than Completed, Cancelled and Failed.
        String status = null;
        Context ctx = getContext();
        if(task.isPreparing()){
            if(info != null){
                // The Fetch phase gets its own text; any other phase, or null info, falls back to
                // the generic preparing text.
                switch(info.getPhase()){
                    case Fetch:
                        status = ctx.getString(R.string.aki557risu_noti_status_fetch);
                        break;
                }
            }
            if(status == null){
                status = ctx.getString(R.string.aki557risu_noti_status_prep);
            }
        }else if(task.isFinished()){
            switch(task.getState()){
                case Completed:
                    status = ctx.getString(R.string.aki557risu_noti_status_completed);
                    break;
                case Cancelled:
                    status = ctx.getString(R.string.aki557risu_noti_status_cancelled);
                    break;
                case Failed:
                    status = ctx.getString(R.string.aki557risu_noti_status_failed);
                    break;
            }
        }
        return status;
    }
}
