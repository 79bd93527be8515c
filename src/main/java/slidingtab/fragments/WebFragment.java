/*
 * Hosts the in-app browser tab. onCreateView inflates the layout and hands the WebView to
 * HomePageActivity. It configures the view's clients, creates the cookie sync manager, passes the
 * view to secondaryHook.prepare, and loads the homepage from preferences if the view has no page
 * yet. Page start, progress and finish events all feed updateProgress, which drives one progress
 * bar. The lifecycle callbacks keep cookie syncing and the activity's webBackEnabled flag in step
 * with whether the fragment is resumed or started.
 */
package slidingtab.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.AppContext;

import info.aki557risu.vdroid.R;

public class WebFragment extends BaseFragment {

    String homepageUrl;

    public ProgressBar progressBar;

    public WebView webView;

    /**
     * 设置提示框
     */
    private Dialog alertDialog;

    /**
     * The bar is shown for any value below 100 and hidden at 100 or more. onPageStarted passes 0
     * and onPageFinished passes 100, so a load starts with the bar shown and finishes with it
     * hidden.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }

    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateProgress(100);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateProgress(0);
            }

            // unsupported urls show a message instead of being loaded
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overwrite;
                // Returning true stops the WebView from loading a URL the app config's matcher
                // accepts. Any other URL gets the default WebViewClient decision.
                if( AppContext.getInstance().getConfig().getUrlMatcher().matches( Uri.parse(url))){
                    showMessage( R.string.aki557risu_alert_message_unsupported_url );
                    overwrite = true;
                }else {
                    overwrite = super.shouldOverrideUrlLoading(view, url);
                }
                return overwrite;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                updateProgress(newProgress);
            }

        });

    }

    /**
     * Wraps a builder for a cancelable message dialog with a single OK button whose null listener
     * only closes it. setMessage returns this, so it can be chained before buildDialog.
     */
    private static class AlertMessageDialog{
        private android.support.v7.app.AlertDialog.Builder builder;

        AlertMessageDialog( Context context ){
            builder = new android.support.v7.app.AlertDialog.Builder( context ).setCancelable( true )
                .setNegativeButton( R.string.aki557risu_ok, null );
        }

        Dialog buildDialog(){
            Dialog dialog = builder.create();
            // Touching outside the dialog now dismisses it, in addition to the back key allowed by
            // setCancelable.
            dialog.setCanceledOnTouchOutside( true );
            return dialog;
        }

        AlertMessageDialog setMessage( int messageId ){
            builder.setMessage( messageId );
            return this;
        }

    }

    private void showMessage( int messageId ){
        // A new dialog is built only when none exists yet or the last one is closed, so blocked
        // URLs arriving while a message is on screen do not stack dialogs.
        if( alertDialog == null || alertDialog.isShowing() == false ) {
            alertDialog = new AlertMessageDialog( activity ).setMessage(
                    messageId ).buildDialog();
            alertDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

        webView = (WebView) view.findViewById(R.id.webView);
        //pass this web view instance to HomePageActivity
        homeActivity.webView = webView;

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        configureWebView(webView);
        // getInstance in onResume and onPause needs the instance created first.
        CookieSyncManager.createInstance(activity);

        AppContext.getInstance().secondaryHook.prepare( webView );

        homeActivity.webBackEnabled = true;

        //getting homepage url from the preferences
        homepageUrl = sharedPref.getString("homepage_titile", "https://google.com/");

        if(webView.getUrl() == null) {
            webView.loadUrl(homepageUrl);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopSync here and startSync in onResume both need the instance from createInstance in
        // onCreateView, which the fragment lifecycle runs before them.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again when a stopped fragment comes back with the view it kept.
        homeActivity.webBackEnabled = true;
    }

    @Override
    public void onStop() {
        // webBackEnabled is set in onCreateView and onStart and cleared here, so it is true only
        // while the fragment is started.
        super.onStop();
        homeActivity.webBackEnabled = false;
    }

}
