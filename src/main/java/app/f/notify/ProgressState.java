package app.f.notify;

/**
 * Per-task notification state. A notification id of 0 means none has been assigned yet.
 */
public interface ProgressState {
    boolean isResolved();

    long getLastNotifiedBytes();

    int getNotificationId();

    void setResolved(boolean resolved);

    void setNotificationId(int id);

    void setLastNotifiedBytes(long bytes);
}
