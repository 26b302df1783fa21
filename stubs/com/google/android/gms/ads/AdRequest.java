package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad service (not served by any registry, and not rebuilt): an ad request.
 */
public class AdRequest {
    /** The code every stand-in load ends with: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
