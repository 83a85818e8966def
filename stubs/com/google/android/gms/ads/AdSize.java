package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's banner size: a banner height in density-independent pixels.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }

    public int getHeightInPixels(Context context) {
        return (int) (mHeight * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
