/*
 * Robolectric tests for the Browser tab. browser() launches the app and moves the pager to page 2.
 * The tests then drive the tab's WebView through Robolectric's ShadowWebView, calling the
 * WebViewClient and WebChromeClient callbacks by hand because no page really loads. They check the
 * start URL, the progress bar, the homepage preference, and how Back first walks the history and
 * then closes the activity.
 */
package slidingtab.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.AppHost;

import info.aki557risu.vdroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import slidingtab.slidingtabscolors.HomePageActivity;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /** Starts the app and opens the Browser tab (page 2). */
    static HomePageActivity browser() throws Exception {
        HomePageActivity activity = (HomePageActivity) AppHost.launch();
        activity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensTheHomepageAndShowsTheBarWhileAPageLoads() throws Exception {
        WebView view = browser().webView;
        // With no homepage preference set, the tab opens this default URL.
        assertEquals("https://google.com/", view.getUrl());
        // The progress bar is looked up among the WebView's siblings, under its parent.
        View bar = ((View) view.getParent()).findViewById(R.id.progressBar);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, view.getUrl(), null);
        // At 60 percent the bar must be showing; the 100 percent call that follows must hide it.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // commit() writes at once, so the next launch already reads the new homepage.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("homepage_titile", "https://www.bing.com/").commit();
        assertEquals("https://www.bing.com/", browser().webView.getUrl());
    }

    @Test
    public void backStepsThroughTheBrowserHistoryThenLeaves() throws Exception {
        // A controller is used instead of launch so the test can drive the background and return
        // steps itself.
        ActivityController<? extends Activity> app = AppHost.controller();
        HomePageActivity activity = (HomePageActivity) app.get();
        activity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // to the background and back: the Browser tab keeps its view
        app.pause().stop().restart().resume();
        WebView view = activity.webView;
        ShadowWebView web = shadowOf(view);
        // ShadowWebView keeps its own history list, so the current page and the followed link are
        // pushed by hand to give goBack somewhere to go.
        web.pushEntryToHistory(view.getUrl());
        // the page's part: a link followed that the app lets the WebView load
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.bing.com/"));
        web.pushEntryToHistory("https://www.bing.com/");

        // The first Back goes back in the WebView and keeps the activity open; the second, with no
        // history left, finishes it.
        activity.onBackPressed();
        assertEquals("https://google.com/", view.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
