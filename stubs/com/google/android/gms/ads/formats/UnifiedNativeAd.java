package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google's ad service (not served by any registry, and not rebuilt): a native ad.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
