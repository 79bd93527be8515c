// Stand-in for com.mopub.mobileads.DefaultInterstitialAdListener (MoPub ads SDK, not available to
// this build).
package com.mopub.mobileads;

/**
 * An InterstitialAdListener that ignores every event; subclasses override what they need.
 */
public class DefaultInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
