/*
 * Hosts the tabbed home screen and wires its browser, downloads, ads and bookmarks together.
 * onCreate adds SlidingTabsFragment on first creation, starts a banner ad, binds to AppContext,
 * prepares the download folder, loads an interstitial and opens the bookmark store. The clip
 * action picks a video hook by the browser's host. The hook's result becomes a message dialog, or
 * a download that is queued only after any interstitial is shown and dismissed. showAfterAd and
 * onInterstitialDismiss share pendingAction, and dismiss events arrive only while the activity is
 * registered between onStart and onStop. pager is set by SlidingTabsFragment; webView is checked
 * before use because it can be null.
 */
package slidingtab.slidingtabscolors;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import app.AppContext;
import app.InterstitialDismissedEvent;
import app.WebViewHook;
import app.banner.BannerActivity;
import app.bookmark.Bookmark;
import app.bookmark.BookmarkActivity;
import app.bookmark.BookmarkException;
import app.bookmark.BookmarkStorage;
import app.bookmark.BookmarkStore;
import app.web.download.DownloadTask;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import info.aki557risu.vdroid.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import slidingtab.fragments.FilesFragment;
import slidingtab.fragments.adapters.BookmarkListAdapter;

public class HomePageActivity extends BookmarkActivity {
    private Dialog dialog;
    private MoPubInterstitial interstitial;
    /**
     * The action waiting for the shown interstitial to close. At most one is held, and a later
     * successful show replaces it.
     */
    private Runnable pendingAction;
    public boolean enabled = true;
    /**
     * When true, Back first walks the WebView history before leaving the activity.
     */
    public boolean webBackEnabled = false;
    public WebView webView;

    public ViewPager pager;
    public FilesFragment tabRefresher;

    private String pageUrl;
    private String pageTitle;

    public BookmarkStore bookmarkStore;
    public GridView gridView;
    public BookmarkListAdapter bookmarkAdapter;

    /**
     * createInterstitial may return null, in which case showAfterAd runs actions immediately.
     */
    private void loadInterstitial() {
        interstitial = AppContext.getInstance().createInterstitial(activity);

        if (interstitial != null)
            interstitial.load();
    }

    private void startClipDownload() {
        // Nothing to clip before the browser tab has loaded a page.
        String u = webView == null ? null : webView.getUrl();
        if (u == null) {
            return;
        }
        Uri uri = Uri.parse(u);
        String h = uri.getHost();

        Log.w("MainActivity", "startDownloadIfPossible");
        Log.w("MainActivity", "host" + h);
        if (h != null) {
            WebViewHook videoSupport;
            // Matches the bare host or any subdomain: "m.youtube.com" passes the suffix test,
            // while "notyoutube.com" fails both tests because the suffix includes the dot.
            if ("youtube.com".equals(h) || h.endsWith(".youtube.com")) {
                videoSupport = AppContext.getInstance().primaryHook;
            } else {
                videoSupport = AppContext.getInstance().secondaryHook;
            }

            // Either hook may be null; then the request is only logged and nothing is attached.
            if (videoSupport == null) {
                Log.w("MainActivity", "videoSupport == null");
            } else {
                videoSupport.attach(this, webView, new WebViewHook.Callback<WebViewHook.Request>() {
                    @Override
                    public void onResult(WebViewHook.Request r) {
                        openWithAd(r);
                    }
                });
                AppContext.getInstance().createInterstitial(this);
            }
        }
    }

    /**
     * The result is handled in priority order: a download task, then message text, then the message
     * resource in requestCode. An empty message with code 0 shows nothing.
     */
    private void openWithAd(WebViewHook.Request r) {
        if (r.task != null) {
            enqueueDownload(r.task);
        } else {
            if (!TextUtils.isEmpty(r.message)) {
                showMessage(r.message);
            } else if (r.requestCode != 0) {
                showMessageRes(r.requestCode);
            }
        }
    }

    /**
     * Shares the dialog field with showMessageRes: while one message is visible, a new one is
     * dropped, not queued.
     */
    private void showMessage(CharSequence r) {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new MessageDialog(this)
                .setMessage(r)
                .build();
        dialog.show();
    }

    /**
     * If show() returns true the runnable is parked in pendingAction and run by
     * onInterstitialDismiss. If there is no interstitial or the show fails, it runs at once.
     */
    private void showAfterAd(final Runnable runnable) {
        if (interstitial != null) {
            if (interstitial.show()) {
                pendingAction = runnable;
                return;
            }

            // discard not shown ad
            // and wait for the next one
            interstitial.load();
        }

        runnable.run();
    }

    private void showMessageRes(int r) {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new MessageDialog(this)
                .setMessageRes(r)
                .build();
        dialog.show();
    }

    /**
     * The download is handed to AppContext only once the ad gate in showAfterAd has passed.
     */
    void enqueueDownload(final DownloadTask d) {
        showAfterAd(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().enqueueDownload(d);
            }
        });
    }

    @Override
    public void openBookmark(Bookmark b) {
        // Only redraws the grid cell of the given bookmark. Cells are found by a tag equal to
        // their grid position.
        int i = getStore().indexOf(b);
        if (i >= 0) {
            // grid positions are shifted by one when the defaults are shown
            if (hasDefaults()) {
                i += 1;
            }
            // Example: store index 2 with defaults shown gives tag 3. A cell that is not currently
            // laid out returns null and is skipped.
            View view = gridView.findViewWithTag(i);
            if (view != null) {
                view.invalidate();
            }
        }
    }

    @Override
    protected void openInNewWindow(Bookmark b) {
        // Page 2 is the browser tab, following the tab order built in SlidingTabsFragment. A
        // bookmark with an empty URL, like the two seeded "app" entries, opens the search page
        // from resources instead.
        pager.setCurrentItem(2);
        if (b.getUrl().equals("")) {
            webView.loadUrl(this.getString(R.string.aki557risu_google_url));
        } else {
            webView.loadUrl(b.getUrl());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected String getDefaultUrl() {
        return pageUrl;
    }

    @Override
    public void onBackPressed() {
        // Back goes through web history only when webBackEnabled is set and there is history;
        // every other case falls through to the default behaviour.
        if (webView == null) {
            super.onBackPressed();
        } else {
            if (webBackEnabled) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();

            tran.add(R.id.sample_content_fragment, new SlidingTabsFragment());
            tran.commit();
        }

        adView = new MoPubView(getActivity());
        adView.setAdUnitId(this.getString(R.string.aki557risu_preplay_id));
        // The host must be a BannerActivity, or this cast throws ClassCastException.
        adView.setBannerAdListener(((BannerActivity) getActivity()));
        adView.setKeywords("");
        adView.loadAd();

        AppContext.getInstance().bindActivity(this);

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The folder name comes from the "downloads_folder" preference, with a resource default,
        // and resolves under public external storage. It is created if missing before AppContext
        // receives it.
        File fullPath = Environment.getExternalStoragePublicDirectory(shared.getString("downloads_folder", getString(R.string.aki557risu_folder)));

        if (!fullPath.exists())
            fullPath.mkdirs();

        AppContext.getInstance().setStorageDir(fullPath);

        loadInterstitial();

        initBookmarkStore();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases both ads and nulls the fields, then saves bookmarks. A save failure is only
        // printed and does not stop teardown.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        try {
            bookmarkStore.save();
        } catch (BookmarkException e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }


    @Subscribe
    public void onInterstitialDismiss(InterstitialDismissedEvent e) {
        // run the action that was waiting for the ad to close
        if (pendingAction != null && e.interstitial == interstitial) {
            // The identity check ignores dismissals of other interstitials. The action is cleared
            // before it runs, so it runs once, and the next ad is loaded afterwards.
            Runnable r = pendingAction;
            pendingAction = null;
            r.run();
            interstitial.load();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Adding a bookmark needs a loaded WebView for its title and URL. Unknown items go to the
        // parent.
        if (id == R.id.action_clip) {
            startClipDownload();
        } else if (id == R.id.action_bookmarks_add) {
            if (webView != null) {
                showAddBookmarkDialog();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dismiss events are only delivered while registered, so an ad closed after onStop leaves
        // pendingAction waiting.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Wraps a support AlertDialog builder for one-button messages. The dialog closes on Back, on
     * an outside touch or on OK, which has no listener.
     */
    private static class MessageDialog {
        private android.support.v7.app.AlertDialog.Builder builder;

        MessageDialog(Context context) {
            builder = new android.support.v7.app.AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setNegativeButton(R.string.aki557risu_ok, null);
        }

        Dialog build() {
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        MessageDialog setMessageRes(int r) {
            builder.setMessage(r);
            return this;
        }

        MessageDialog setMessage(CharSequence cs) {
            builder.setMessage(cs);
            return this;
        }
    }

    @Override
    protected String getDefaultName() {
        return pageTitle;
    }

    @Override
    protected BookmarkStore getStore() {
        return bookmarkStore;

    }

    @Override
    protected View inflateEditor() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.bookmarks_editor, null);
    }

    @Override
    protected EditorView createEditor() {
        return new EditorView(this.inflateEditor(), R.id.bookmarks_editor_name, R.id.bookmarks_editor_location);
    }

    @Override
    protected ListAdapter getAdapter() {
        return bookmarkAdapter;
    }

    /**
     * The store kept on the app instance is reused if present. Otherwise it is loaded from storage
     * and seeded with five defaults when empty. Only a seeded store is passed to setBookmarkStore. Load
     * errors are swallowed and leave the store as constructed.
     */
    public void initBookmarkStore() {
        bookmarkStore = this.getAppInstance().getBookmarkStore();
        if (bookmarkStore == null) {
            bookmarkStore = new BookmarkStorage(activity);
            try {
                bookmarkStore.load();
                Log.w("MainActivity", "bookmarkStore.size()" + bookmarkStore.size());
                if (bookmarkStore.size() == 0) {
                    // The three arrays are parallel: index i of names, URLs and markers forms one
                    // bookmark. The first two entries have empty URLs and the marker "app".
                    bookmarkStore.addAll(new String[]{
                                    this.getString(R.string.aki557risu_add_bookmark),
                                    this.getString(R.string.aki557risu_input_url_bookmark),
                                    "Google",
                                    "Yahoo",
                                    "Bing"
                            },
                            new String[]{
                                    "",
                                    "",
                                    "http://www.google.com",
                                    "http://www.yahoo.co.jp/",
                                    "https://www.bing.com/"
                            },
                            new String[]{
                                    "app", "app", "", "", ""
                            });
                    this.getAppInstance().setBookmarkStore(bookmarkStore);
                    bookmarkStore.load();
                    Log.w("MainActivity", "bookmarkStore.size()" + bookmarkStore.size());
                }
            } catch (BookmarkException e) {
            }
        }
    }

    protected void showAddBookmarkDialog() {
        // The editor is prefilled from the current page. webView must be non-null, which
        // onOptionsItemSelected checks before calling.
        final EditorView editor = createEditor().setName(webView.getTitle()).setUrl(webView.getUrl());

        AlertDialog.Builder b = new AlertDialog.Builder(this);

        b.setPositiveButton(
                getString(R.string.aki557risu_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both fields must be non-empty, otherwise a toast is shown and nothing is
                        // stored. On success the list is refreshed and the store saved at once,
                        // not only in onDestroy.
                        if (!editor.getName().equals("") && !editor.getUrl().equals("")) {
                            getStore().add(editor.getName(), editor.getUrl());
                            refreshList();

                            try {
                                bookmarkStore.save();
                            } catch (BookmarkException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast toast = Toast.makeText(activity, R.string.aki557risu_input_check, Toast.LENGTH_SHORT);
                            // Toast を表示
                            toast.show();
                        }

                    }
                });
        // Cancel only closes the dialog.
        b.setNegativeButton(
                getString(R.string.aki557risu_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
        b.setTitle(webView.getTitle());
        b.setView(editor.getView());

        b.show();
    }
}
