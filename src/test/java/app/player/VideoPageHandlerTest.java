/*
 * Drives the YouTube clip job through the launched app: load a watch page in the browser tab,
 * press the clip menu item, check and pick from the format list, close the interstitial, then wait
 * for the file in the storage directory and its Completed notification. start() holds every test
 * until PlayerApp reports ready and then switches the pager to the browser page. Each wait in
 * waitFor is a loop of 50 ms sleeps and main-looper idles, up to 200 rounds, so work finished on
 * other threads can post back.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.AppContext;
import app.AppHost;

import info.aki557risu.vdroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;
import slidingtab.slidingtabscolors.HomePageActivity;

/** The YouTube clip job from the home screen, against the youtube fixture site. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoPageHandlerTest {
    /**
     * Relaunched before each test by start().
     */
    private HomePageActivity activity;

    @BeforeClass
    public static void serve() throws Exception {
        // Static, so the fixture is served once for the whole class, before any launch.
        SiteServer.serve(new File("src/test/resources/site/youtube"));
    }

    @Before
    public void start() throws Exception {
        activity = (HomePageActivity) AppHost.launch();
        // the app's /boot answer sets the YouTube flag
        waitFor(() -> PlayerApp.getInstance().isReady());
        // Page index 2 is the browser tab whose webView the tests load pages into.
        activity.pager.setCurrentItem(2);
        idle();
    }

    @Test
    public void clipDownloadsEitherFormatToTheTitledFile() throws Exception {
        // 22 has a plain sig, 18 an enciphered s; both name the file after the title
        clip("clip1", "22 - 720p MP4", "18 - 360p MP4", 0);
        assertDownloaded("Clip One.mp4", "clip22-bytes", "Clip One", 1);
        // The same title again: this file takes the -1 suffix, and the Completed count for the
        // title is now 2, because notifications accumulate within a test.
        clip("clip1", "22 - 720p MP4", "18 - 360p MP4", 1);
        assertDownloaded("Clip One-1.mp4", "clip18-bytes", "Clip One", 2);
    }

    @Test
    public void ageGatedVideoDownloadsThroughTheEmbedPage() throws Exception {
        // A null second label means the list must offer only this one format.
        clip("aged1", "18 - 360p MP4", null, 0);
        assertDownloaded("Aged Clip.mp4", "aged18-bytes", "Aged Clip", 1);
    }

    @Test
    public void unsupportedPagesShowTheMessageAndCancelDeliversNothing() throws Exception {
        String message = activity.getString(R.string.aki557risu_alert_message_unsupported_resource);
        load("https://www.youtube.com/feed/trending");
        assertEquals(message, messageAfterClip());
        load("https://www.youtube.com/watch?v=odd1");
        assertEquals(message, messageAfterClip());

        // a missing video would show the message too, unless the cancel holds it back
        load("https://www.youtube.com/watch?v=gone1");
        // The executor's completed-task count marks the end of the resolve job, because a
        // cancelled job shows no dialog to wait for.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AppContext.getInstance().getExecutor();
        long resolved = executor.getCompletedTaskCount();
        shadowOf(activity).clickMenuItem(R.id.action_clip);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        waitFor(() -> executor.getCompletedTaskCount() > resolved);
        idle();
        // Still the progress dialog, so nothing was shown after the cancel.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    private void load(String url) {
        activity.webView.loadUrl(url);
        idle();
    }

    private String messageAfterClip() throws Exception {
        // Remembered so the wait skips both the earlier dialog and the progress dialog that the
        // click opens, and stops at the message dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.action_clip);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /** Clip on the watch page, check the offered formats, choose one and close the ad. */
    private void clip(String videoId, String first, String second, int choice) throws Exception {
        load("https://www.youtube.com/watch?v=" + videoId);
        shadowOf(activity).clickMenuItem(R.id.action_clip);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The format list is a support-library AlertDialog; the interstitial below is a framework
        // one, found through ShadowAlertDialog.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = list.getAdapter().getItem(i).toString();
        // Comparing the Arrays.toString forms reports both lists in full when they differ.
        assertEquals(Arrays.toString(second == null ? new String[]{first} : new String[]{first, second}), Arrays.toString(labels));
        shadowOf(list).performItemClick(choice);
        idle();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertDownloaded(String name, String bytes, String title, int completed) throws Exception {
        // Callers pass the running total of Completed notifications for the title, not the number
        // added by this download.
        waitFor(() -> completedNotifications(title) == completed);
        File file = new File(AppContext.getInstance().getStorageDir(), name);
        assertEquals(bytes, new String(Files.readAllBytes(file.toPath())));
    }

    private static int completedNotifications(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int count = 0;
        // String.valueOf turns a missing extra into "null", so a notification without these extras
        // simply fails the match.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && "Completed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                count++;
            }
        }
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 200 rounds of 50 ms, about ten seconds; the final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
