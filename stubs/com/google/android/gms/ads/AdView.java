package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. It takes the
 * banner's place in the layout and draws a plain strip of the banner's height once an ad is
 * requested, with only the members that the game calls.
 */
public class AdView extends View {
    private AdRequest mAdRequest;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
        invalidate();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
        mAdRequest = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getAdSize().getHeightInPixels(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdRequest != null && !mDestroyed) {
            canvas.drawColor(Color.DKGRAY);
        }
    }
}
