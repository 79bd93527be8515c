// Stand-in for com.mopub.mobileads.MoPubInterstitial (MoPub ads SDK, not available to this build).
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A placeholder interstitial: once loaded, show() opens a plain "Ad" dialog with a Close button,
 * and its dismissal is reported to the listener.
 */
public class MoPubInterstitial {

    /**
     * Receives the interstitial's events.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private AlertDialog dialog;

    /**
     * The ad unit id is ignored by the placeholder.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the interstitial loaded and tells the listener at once. Does nothing after destroy().
     */
    public void load() {
        if (destroyed) {
            return;
        }
        loaded = true;
        if (listener != null) {
            // The listener is called inside load() itself, before it returns, whereas the SDK
            // reports a load later, once its network request finishes.
            listener.onInterstitialLoaded(this);
        }
    }

    /**
     * Shows the placeholder dialog and uses up the loaded ad.
     *
     * @return false when nothing is loaded or the activity is finishing
     */
    public boolean show() {
        if (!loaded || destroyed || activity.isFinishing()) {
            return false;
        }
        loaded = false;
        // A plain dialog over the activity takes the place of the SDK's full-screen ad.
        dialog = new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Drops the listener and closes a showing dialog without reporting it.
     */
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
