package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad service (not served by any registry, and not rebuilt): ad callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
