/*
 * Robolectric tests of the download queue in AppContext. Tasks come from WebVideoManager.openUri
 * and are passed to enqueueDownload. The tests then drive the main looper by hand until every task
 * finishes, and check the running limit, the per-download notifications, the file names on disk
 * and the media scan. A second test covers a URL with no path and a transfer cut short by a local
 * HttpServer.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.web.download.DownloadTask;
import app.webvideo.WebVideoManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void queueRunsTwoAtATimeAndEachDownloadHasItsNotification() throws Exception {
        // Every download address below is answered from the dl resource folder through SiteServer.
        SiteServer.serve(new File("src/test/resources/site/dl"));
        Activity activity = AppHost.launch();
        AppContext ctx = AppContext.getInstance();
        // The same name twice checks that the second file is renamed, and gone.mp4 checks the
        // failure path.
        String[] names = {"clip.mp4", "clip.mp4", "gone.mp4"};
        DownloadTask[] t = new DownloadTask[3];
        for (int i = 0; i < 3; i++) {
            t[i] = WebVideoManager.getInstance().openUri(activity, Uri.parse("http://media.test/v/" + names[i]), null);
            ctx.enqueueDownload(t[i]);
        }
        // Right after enqueueing, the first two tasks run at once while the third waits. This
        // shows that at most two run at a time.
        assertTrue(t[0].isRunning() && t[1].isRunning() && !t[0].isFinished());
        assertFalse(t[2].isRunning() || t[2].isFinished());

        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications use tag "default" and ids counting up from 1000, one per task in queue
        // order. The first one starts with an indeterminate bar.
        assertTrue(shadowOf(nm.getNotification("default", 1000)).isIndeterminate());
        // Each status text the first download's notification shows, in order.
        List<String> seen = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs one main-thread task at a time, so that every notification text is observed. When
        // the looper is idle, it sleeps 25 ms to let background transfers post. The loop gives up
        // after 400 rounds.
        for (int i = 0; i < 400 && !(t[0].isFinished() && t[1].isFinished() && t[2].isFinished() && main.isIdle()); i++) {
            if (main.isIdle()) Thread.sleep(25); else main.runOneTask();
            String text = text(nm.getNotification("default", 1000));
            if (!seen.contains(text)) seen.add(text);
        }
        // Each text is recorded only the first time it appears, so this asserts the order of
        // states, not how often each was shown.
        assertEquals(Arrays.asList("Preparing", "Downloading", "Completed"), seen);
        // A completed notification carries no progress range.
        assertEquals(0, shadowOf(nm.getNotification("default", 1000)).getMax());
        // The second task's notification is titled by the requested name, "clip.mp4", even though
        // its file is stored under another name.
        assertEquals("clip.mp4", shadowOf(nm.getNotification("default", 1001)).getContentTitle().toString());
        assertEquals("Completed", text(nm.getNotification("default", 1001)));
        // The third task, for the missing file, ends with the Failed text on id 1002.
        assertEquals("Failed", text(nm.getNotification("default", 1002)));
        for (DownloadTask task : t) assertTrue(task.isFinished() && !task.isRunning());
        try {
            // Re-adding a finished task to the download manager is rejected with
            // IllegalArgumentException.
            ctx.getDownloadManager().add(t[0]);
            fail();
        } catch (IllegalArgumentException e) {
            // a finished download is not queued again
        }

        File dir = ctx.getStorageDir();
        String[] files = dir.list();
        Arrays.sort(files);
        // The failed download leaves no file, and the clash between the two clip.mp4 downloads is
        // resolved by adding "-1" before the extension.
        assertEquals(Arrays.asList("clip-1.mp4", "clip.mp4"), Arrays.asList(files));
        // The renamed copy holds the full 4-byte body, and its path is passed to the media
        // scanner.
        assertEquals(4, new File(dir, "clip-1.mp4").length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "clip-1.mp4").getAbsolutePath()));
    }

    @Test
    public void aUrlWithNoPathIsSavedAsDownloadAndACutTransferLeavesNoFile() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/dl"));
        // promises 100 bytes and sends 4
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // The Content-Length header promises 100 bytes, but the handler writes 4 and closes.
            // The client therefore sees a transfer that ends early.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("clip".getBytes());
            exchange.close();
        });
        cut.start();
        Activity activity = AppHost.launch();
        // An address with no path has no file name to take, so the download is saved as
        // "download".
        DownloadTask root = WebVideoManager.getInstance().openUri(activity, Uri.parse("http://media.test"), null);
        DownloadTask broken = WebVideoManager.getInstance().openUri(activity,
                Uri.parse("http://127.0.0.1:" + cut.getAddress().getPort() + "/v/cut.mp4"), null);
        AppContext.getInstance().enqueueDownload(root);
        AppContext.getInstance().enqueueDownload(broken);
        // Waits at most 200 × 50 ms for both tasks, idling the main looper each round so that
        // finishing work posted there runs.
        for (int i = 0; i < 200 && !(root.isFinished() && broken.isFinished()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.web.download.DownloadState.Completed, root.getState());
        assertEquals(app.web.download.DownloadState.Failed, broken.getState());
        // Only the root download's file is left. The cut transfer's partial file does not remain
        // in the storage directory.
        assertEquals(Arrays.asList("download"), Arrays.asList(AppContext.getInstance().getStorageDir().list()));
        assertEquals("root", new String(Files.readAllBytes(root.getOutputFile().toPath())));
        cut.stop(0);
    }

    /**
     * Reads a notification's content text through its Robolectric shadow.
     */
    static String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }
}
