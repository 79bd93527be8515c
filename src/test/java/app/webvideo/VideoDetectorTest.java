/*
 * Works the browser tab's clip flow through the launched app against the dl fixture site. clip()
 * loads a page and presses the clip item. answer() then plays the page script by handing html to
 * the WebViewBridge under the key the app put in its javascript: call. The media found lead to a
 * confirmation dialog, an interstitial and finally a file in the storage directory. The tests
 * cover both site resolvers, a page's own video and link, a frame passed to a resolver, and the
 * no-video and cancel paths.
 */
package app.webvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import app.AppContext;
import app.AppHost;
import app.web.WebViewBridge;

import info.aki557risu.vdroid.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;
import slidingtab.slidingtabscolors.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoDetectorTest {
    private HomePageActivity activity;

    @Before
    public void openBrowserTab() throws Exception {
        // Served before every launch, so each test starts the app against the same site.
        SiteServer.serve(new File("src/test/resources/site/dl"));
        activity = (HomePageActivity) AppHost.launch();
        activity.pager.setCurrentItem(2);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms with main-looper idles; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    /** Opens url, clicks "clip" and answers the bridge's call with the page's html. */
    void clip(String url, String html) {
        clip(url);
        answer(html);
    }

    void clip(String url) {
        activity.webView.loadUrl(url);
        shadowOf(activity).clickMenuItem(R.id.action_clip);
        idle();
    }

    /** Plays the page script: the bridge loaded "javascript:<name>.setResult("<key>", ...)". */
    void answer(String html) {
        // Group 1 is the bridge's interface name and group 2 the request key; the anchor requires
        // the last loaded URL to be that javascript: call itself.
        Matcher m = Pattern.compile("^javascript:(\\w+)\\.setResult\\(\"([^\"]+)\"").matcher(shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(m.find());
        ((WebViewBridge) shadowOf(activity.webView).getJavascriptInterface(m.group(1))).setResult(m.group(2), html);
    }

    /** Waits for a dialog with this message. */
    static AlertDialog dialog(String message) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** Presses Download in the confirmation; returns the interstitial that then shows. */
    static Dialog download(String title) throws Exception {
        // The confirmation's message is the title passed in, and its Download button must bring up
        // the interstitial, a framework AlertDialog.
        dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        return ad;
    }

    static void close(Dialog ad) {
        ((android.app.AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static File saved(String name) {
        return new File(AppContext.getInstance().getStorageDir(), name);
    }

    static void assertSaved(String name, String bytes) throws Exception {
        // Waits until the file has bytes, then compares its whole content.
        await(() -> saved(name).length() > 0);
        assertEquals(bytes, new String(Files.readAllBytes(saved(name).toPath())));
    }

    @Test
    public void vimeoPageSavesTheHdStreamUnderItsTitle() throws Exception {
        clip("https://vimeo.com/123", "<p>player</p>");
        close(download("Vimeo Clip.mp4"));
        assertSaved("Vimeo Clip.mp4", "hd-bytes");
    }

    @Test
    public void dailymotionPageSavesTheStandardStreamUnderItsTitle() throws Exception {
        clip("http://www.dailymotion.com/video/x7dm", "<p>player</p>");
        close(download("DM Clip.mp4"));
        assertSaved("DM Clip.mp4", "dm-std");
    }

    @Test
    public void mediaOnAPageWaitsForTheAdUnlessNoneIsLoaded() throws Exception {
        // This download is held until the interstitial closes, as the asserts below show.
        clip("http://media.test/page", "<video src=\"/v/clip.mp4\"></video>");
        Dialog ad = download("clip.mp4");
        // While the ad shows, the next download has no ad loaded and starts at once.
        clip("http://media.test/list", "<a href=\"v/song.mp3\">Song</a>");
        // No interstitial follows this confirmation, so the file is saved while the first ad still
        // shows.
        dialog("song.mp3").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSaved("song.mp3", "song");
        assertTrue(ad.isShowing());
        assertFalse(saved("clip.mp4").exists());
        close(ad);
        assertSaved("clip.mp4", "clip");
    }

    @Test
    public void frameOfAResolvablePageResolvesThroughItsResolver() throws Exception {
        clip("http://media.test/frame", "<iframe src=\"http://www.dailymotion.com/video/x8info\"></iframe>");
        // The confirmation names the frame's video id, while the file takes the resolved title.
        close(download("x8info"));
        assertSaved("DM Info.mp4", "dm-ld");
    }

    @Test
    public void noVideoGivesTheMessageAndCancellingOffersNothing() throws Exception {
        clip("http://media.test/page", "<p>text only</p>");
        dialog(activity.getString(R.string.aki557risu_alert_message_no_video)).dismiss();
        // an address that gives no base to resolve links against ends the scan with nothing
        clip("http://media.test/page?q=a|b", "<a href=\"v/song.mp3\">Song</a>");
        dialog(activity.getString(R.string.aki557risu_alert_message_no_video)).dismiss();

        // Clip without answering, cancel the progress dialog, then answer late with a page that
        // has a video.
        clip("https://vimeo.com/123");
        ShadowDialog.getLatestDialog().cancel();
        answer("<video src=\"/v/clip.mp4\"></video>");
        // A fixed wait, as there is no event to poll for a dialog that must not appear; the latest
        // dialog is still the cancelled one.
        Thread.sleep(500);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
