package app.f.notify;

/**
 * Per-task notification state. getProgress holds the notification id, with 0 meaning none yet.
 */
public interface ProgressState {
    boolean isResolved();

    long getDuration();

    int getProgress();

    void setResolved(boolean b);

    void setProgress(int id);

    void setDuration(long data);
}
