package com.facebook.ads;

/**
 * Stand-in for Facebook's ad service (not served by any registry, and not rebuilt): a load error.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
