/*
 * Per-task notification state kept in the task's user data slot: notification id, last notified
 * byte count, a resolved flag and the title source.
 */
package app;

import app.f.notify.ProgressState;
import app.f.notify.TitleSource;
import app.web.download.DownloadTask;

public class DownloadState implements ProgressState{
    private TitleSource titleSource;

    private long lastNotifiedBytes;

    private boolean resolved;
    private int notificationId;

    /**
     * Creates and attaches the state on the first call, so repeated calls for one task return the
     * same object; the cast throws ClassCastException if the task's user data holds another type.
     */
    public static DownloadState forTask(DownloadTask task){
        DownloadState state = (DownloadState) task.getUserData();
        if(state == null){
            state = new DownloadState();
            task.setUserData(state);
        }
        return state;
    }

    @Override
    public int getNotificationId(){
        return notificationId;
    }

    @Override
    public void setNotificationId(int id){
        notificationId = id;
    }

    @Override
    public void setLastNotifiedBytes(long bytes){
        lastNotifiedBytes = bytes;
    }

    public void setTitleSource(TitleSource source){
        titleSource = source;
    }

    @Override
    public void setResolved(boolean resolved){
        this.resolved = resolved;
    }

    @Override
    public boolean isResolved(){
        return resolved;
    }

    @Override
    public long getLastNotifiedBytes(){
        return lastNotifiedBytes;
    }

    public TitleSource getTitleSource(){
        return titleSource;
    }
}
