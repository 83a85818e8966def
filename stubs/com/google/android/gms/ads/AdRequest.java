package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: it carries nothing, as the stand-in banner asks no
 * server.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
