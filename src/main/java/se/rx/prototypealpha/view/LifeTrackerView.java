/*
 * Shows a fixed row of life icons, one image per possible life, and swaps each image between a
 * full and an empty bitmap as lives are lost or regained. The row is built and centered on the
 * given point once, at construction. Lives are emptied starting from the first image in the list
 * and refilled in reverse order, so the full icons are always the last mCurrentLives entries.
 */
package se.rx.prototypealpha.view;

import java.util.ArrayList;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.R;

/**
 * View encapsulating add/removing/updating image views for life tracking.
 */
public class LifeTrackerView extends XView {

    /**
     * List order matches the layout chain built in layout().
     */
    private final ArrayList<XImageView> mLifeImageViews = new ArrayList<XImageView>();
    private final XBitmapCache mBitmapCache;

    private final float mCenterX;
    private final float mCenterY;
    private final int mMaxLives;
    private int mCurrentLives;

    /**
     * Starts with every life full.
     */
    public LifeTrackerView(final XScene scene, final XBitmapCache bitmapCache, final float centerX, final float
            centerY, final int maxLives) {
        super(scene);
        mBitmapCache = bitmapCache;
        mCenterX = centerX;
        mCenterY = centerY;
        mMaxLives = maxLives;

        mCurrentLives = maxLives;

        init();
    }
    
    private void init() {
        for (int i = 0; i < mMaxLives; i++) {
            final XImageView imageView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.LIFE_FULL));
            mLifeImageViews.add(imageView);
            add(imageView);
        }
        
        layout();
    }
    
    private void update(final int index, final int id) {
        final XImageView imageView = mLifeImageViews.get(index);
        imageView.setBitmap(mBitmapCache.getBitmap(id));
    }
    
    /**
     * With 3 max lives and 3 current, index 0 is emptied and 2 is returned; at 0 lives nothing
     * changes.
     */
    public int decreaseLives() {
        if (mCurrentLives > 0) {
            update(mMaxLives - mCurrentLives, R.id.LIFE_EMPTY);
            mCurrentLives--;
        }
        return mCurrentLives;
    }
    
    /**
     * Refills the image emptied most recently: going from 2 to 3 lives with max 3 fills index 0.
     */
    public int increaseLives() {
        if (mCurrentLives < mMaxLives) {
            mCurrentLives++;
            update(mMaxLives - mCurrentLives, R.id.LIFE_FULL);
        }
        return mCurrentLives;
    }

    /**
     * Refills one life at a time until every image is full.
     */
    public void reset() {
        while (mCurrentLives < mMaxLives) {
            increaseLives();
        }
    }
    
    public int getMaxLives() {
        return mMaxLives;
    }

    public int getCurrentLives() {
        return mCurrentLives;
    }

    /**
     * Chains each image to the previous one, sizes the view around its children, then moves it so
     * its center lands on (mCenterX, mCenterY); with no lives nothing is laid out or moved.
     */
    private void layout() {
        if (mMaxLives > 0) {
            XImageView last = mLifeImageViews.get(0);
            XImageView current;
            for (int i=1; i < mMaxLives; i++) {
                current = mLifeImageViews.get(i);
                current.layout(0, 0, last, 0, 1);
                last = current;
            }
            envelopChildren();
            moveTo(mCenterX - (getWidth() / 2.0f), mCenterY - (getHeight() / 2.0f));
        }
    }
}
