/*
 * Builds and posts download notifications. The first time show sees a ProgressState, it takes an
 * id from the IdSource and stores it on the state. It then posts a low-priority notification with
 * icon and text from the NotificationSource and the title from a TitleSource. shouldUpdate lets
 * callers throttle posts, keeping its bookkeeping in the same ProgressState.
 */
package app.f.notify;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import app.web.download.DownloadTask;
import app.web.download.ProgressPhase;

public class NotificationHelper {
    public interface NotificationSource {
        int getIcon();
        String getStatusText(DownloadTask task, DownloadTask.ProgressInfo progress);
    }

    public interface IdSource {
        int next();
    }

    public static class CounterIdSource implements IdSource {
        private int counter;

        public CounterIdSource() {
            // By default ids start at 1000 and rise by one per call.
            this(1000);
        }

        public CounterIdSource(int initial) {
            counter = initial;
        }

        @Override
        public int next() {
            return counter++;
        }
    }

    private Context context;
    private NotificationSource source;
    /**
     * Each helper has its own counter, so separate helpers each start from 1000.
     */
    private IdSource idSource = new CounterIdSource();

    public NotificationHelper(Context context, NotificationSource source) {
        // Keeps the application context, so the helper holds no passed-in activity.
        this.context = context.getApplicationContext();
        this.source = source;
    }

    private long percent(long part, long total) {
        // Counts in half-percent steps as 200 * part / total: 1 of 400 bytes gives 0, and 2 of 400
        // gives 1.
        return 100 * 2 * part / total;
    }

    private Context getContext() {
        return context;
    }

    public Notification buildSimpleNotification(TitleSource titleSource, DownloadTask task) {
        return buildSimpleNotification(titleSource, task, task.getProgress());
    }

    public Notification buildSimpleNotification(TitleSource titleSource,
                                                DownloadTask task, DownloadTask.ProgressInfo progress) {
        Context context = getContext();
        String title = titleSource.title();
        String text = source.getStatusText(task, progress);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);

        b.setSmallIcon(source.getIcon()).setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(0L);

        // Shows a bar only when the task asks for one, and an indeterminate one when there is no
        // known total.
        if (task.shouldShowProgress()) {
            if (progress == null || !progress.hasTotal()) {
                b.setProgress(0, 0, true);
            } else {
                long total = progress.getBytesTotal();

                // Scales to 0..10000, so 250 of 1000 bytes gives 2500.
                b.setProgress(10000, (int) (10000 * progress.getBytesDone() / total), false);
            }
        }

        return b.build();
    }

    public void show(ProgressState state, TitleSource titleSource, DownloadTask task) {
        int id = state.getNotificationId();
        // Because 0 means no id yet, the id is assigned once and reused, and later calls replace
        // the same notification.
        if (id == 0) {
            id = idSource.next();
            state.setNotificationId(id);
        }

        Notification n = buildSimpleNotification(titleSource, task);
        NotificationManagerCompat nm = NotificationManagerCompat.from(getContext());
        if (n != null) {
            nm.notify("default", id, n);
        } else {
            nm.cancel("default", id);
        }
    }

    /**
     * Fetch: always update at 0 bytes and at completion. When the total is negative, update only
     * at 0. Otherwise update only when progress crosses into a new half-percent step beyond the
     * bytes last stored with setLastNotifiedBytes. Resolve: update only the first time. Other
     * phases never update.
     */
    public boolean shouldUpdate(ProgressState state, ProgressPhase phase, long bytesDone, long total) {
        boolean result = false;
        switch (phase) {
            case Fetch:
                if (bytesDone == 0) {
                    result = true;
                } else if (total < 0) {
                    // Infinite or unknown
                    // do nothing
                } else if (bytesDone == total) {
                    result = true;
                } else if (percent(bytesDone, total) > percent(state.getLastNotifiedBytes(), total)) {
                    state.setLastNotifiedBytes(bytesDone);
                    result = true;
                }

                break;

            case Resolve:
                if (!state.isResolved()) {
                    result = true;
                    state.setResolved(true);
                }
        }
        return result;
    }
}
