/*
 * Each test chooses the /boot fixture, launches the app, and asks the browser tab's WebViewClient
 * whether it takes over a YouTube watch link. With browser-bad the link is refused with the
 * unsupported-URL dialog, other hosts still load, and neither PlayerApp nor WebVideoManager
 * changes. With browser-true both change state and the link loads with no dialog.
 */
package app.webvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import app.AppHost;
import app.player.PlayerApp;

import info.aki557risu.vdroid.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;
import slidingtab.slidingtabscolors.HomePageActivity;

/**
 * The YouTube switch from the app's start: the /boot answer decides whether the Browser loads YouTube.
 * The app is created in launch(), after the test has chosen the /boot answer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class YoutubeUrlFilterTest {
    /**
     * A mobile watch link, the YouTube case in both tests.
     */
    private static final String VIDEO = "https://m.youtube.com/watch?v=abc";

    private static WebView browser(HomePageActivity activity) {
        // Index 2 is the browser tab; idling runs the pending page switch before webView is read.
        activity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.webView;
    }

    /** Plays the page's part: a link followed; true when the app refuses it. */
    private static boolean follow(WebView view, String url) {
        // True means the client keeps the view from loading the link.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void youtubeLinkIsRefusedWhileTheServerHasNotAllowedIt() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/browser-bad"));
        HomePageActivity activity = (HomePageActivity) AppHost.launch();
        WebView view = browser(activity);
        assertTrue(follow(view, VIDEO));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.aki557risu_alert_message_unsupported_url), message.getText().toString());
        assertFalse(follow(view, "https://www.bing.com/"));
        assertFalse(PlayerApp.getInstance().isReady());
        assertFalse(WebVideoManager.getInstance().isDisabled());
    }

    @Test
    public void bootTrueOnStartSetsTheFlagAndYoutubeLoads() throws Exception {
        SiteServer.serve(new File("src/test/resources/site/browser-true"));
        HomePageActivity activity = (HomePageActivity) AppHost.launch();
        // Polls up to 100 rounds of 100 ms, because the /boot answer lands only after the launch
        // returns.
        for (int i = 0; i < 100 && !WebVideoManager.getInstance().isDisabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(WebVideoManager.getInstance().isDisabled());
        assertTrue(PlayerApp.getInstance().isReady());
        assertFalse(follow(browser(activity), VIDEO));
        // No dialog was shown at all in this test, so the latest one is null.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
