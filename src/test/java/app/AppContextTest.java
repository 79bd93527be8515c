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

import java.io.File;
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
        SiteServer.serve(new File("src/test/resources/site/dl"));
        Activity activity = AppHost.launch();
        AppContext ctx = AppContext.getInstance();
        String[] names = {"clip.mp4", "clip.mp4", "gone.mp4"};
        DownloadTask[] t = new DownloadTask[3];
        for (int i = 0; i < 3; i++) {
            t[i] = WebVideoManager.getInstance().openUri(activity, Uri.parse("http://media.test/v/" + names[i]), null);
            ctx.enqueueDownload(t[i]);
        }
        assertTrue(t[0].isRunning() && t[1].isRunning() && !t[0].isFinished());
        assertFalse(t[2].isRunning() || t[2].isFinished());

        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(shadowOf(nm.getNotification("default", 1000)).isIndeterminate());
        // Each status text the first download's notification shows, in order.
        List<String> seen = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400 && !(t[0].isFinished() && t[1].isFinished() && t[2].isFinished() && main.isIdle()); i++) {
            if (main.isIdle()) Thread.sleep(25); else main.runOneTask();
            String text = text(nm.getNotification("default", 1000));
            if (!seen.contains(text)) seen.add(text);
        }
        assertEquals(Arrays.asList("Preparing", "Downloading", "Completed"), seen);
        assertEquals(0, shadowOf(nm.getNotification("default", 1000)).getMax());
        assertEquals("clip.mp4", shadowOf(nm.getNotification("default", 1001)).getContentTitle().toString());
        assertEquals("Completed", text(nm.getNotification("default", 1001)));
        assertEquals("Failed", text(nm.getNotification("default", 1002)));
        for (DownloadTask task : t) assertTrue(task.isFinished() && !task.isRunning());
        try {
            ctx.getDownloadManager().add2(t[0]);
            fail();
        } catch (IllegalArgumentException e) {
            // a finished download is not queued again
        }

        File dir = ctx.getStorageDir();
        String[] files = dir.list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("clip-1.mp4", "clip.mp4"), Arrays.asList(files));
        assertEquals(4, new File(dir, "clip-1.mp4").length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "clip-1.mp4").getAbsolutePath()));
    }

    static String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }
}
