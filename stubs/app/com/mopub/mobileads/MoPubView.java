// Stand-in for com.mopub.mobileads.MoPubView (MoPub ads SDK, not available to this build).
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A placeholder banner: the word "Ad" on a solid background. loadAd() reports a loaded banner.
 */
public class MoPubView extends FrameLayout {

    /**
     * Receives the banner's events.
     */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        label.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Accepted and ignored: the placeholder serves no real ad unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Accepted and ignored: the placeholder does no targeting.
     */
    public void setKeywords(String keywords) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports a loaded banner to the listener at once. Does nothing after destroy().
     */
    public void loadAd() {
        if (!destroyed && listener != null) {
            // The listener is called synchronously inside loadAd(), and onBannerFailed,
            // onBannerClicked, onBannerExpanded and onBannerCollapsed are never called; the SDK
            // instead loads over the network and reports the result later.
            listener.onBannerLoaded(this);
        }
    }

    /**
     * Drops the listener; later loadAd() calls do nothing.
     */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
