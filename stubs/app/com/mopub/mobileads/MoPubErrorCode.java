// Stand-in for com.mopub.mobileads.MoPubErrorCode (MoPub ads SDK, not available to this build).
package com.mopub.mobileads;

/**
 * Why an ad failed to load. The stand-in never fails, so it names no codes.
 */
public enum MoPubErrorCode {
}
