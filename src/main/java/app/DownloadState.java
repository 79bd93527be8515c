package app;

import app.f.notify.ProgressState;
import app.f.notify.TitleSource;
import app.web.download.DownloadTask;

public class DownloadState implements ProgressState{
    private TitleSource task;

    private long lastUpdated;

    private boolean paused;
    private int retries;

    public static DownloadState forTask(DownloadTask task){
        DownloadState state = (DownloadState) task.getUserData();
        if(state == null){
            state = new DownloadState();
            task.setUserData(state);
        }
        return state;
    }

    @Override
    public int getProgress(){
        return retries;
    }

    @Override
    public void setProgress(int progress){
        retries = progress;
    }

    @Override
    public void setDuration(long duration){
        lastUpdated = duration;
    }

    public void setTask(TitleSource st){
        task = st;
    }

    @Override
    public void setResolved(boolean resolved){
        paused = resolved;
    }

    @Override
    public boolean isResolved(){
        return paused;
    }

    @Override
    public long getDuration(){
        return lastUpdated;
    }

    public TitleSource getTask(){
        return task;
    }
}
