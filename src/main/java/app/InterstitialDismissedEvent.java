/*
 * EventBus payload posted by AppContext when an interstitial ad is dismissed.
 */
package app;

import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialDismissedEvent {
    public final MoPubInterstitial interstitial;
    public InterstitialDismissedEvent(MoPubInterstitial interstitial){
        this.interstitial = interstitial;
    }
}
