/*
 * Displays an integer as a row of digit images, one image per digit position, using bitmaps looked
 * up through numberIds indexed by digit value (so it needs at least ten entries). The row length
 * is fixed at construction from the wider of the two range bounds. setValue writes digits from the
 * last position back to the first, showing only the magnitude, and can hide leading zeroes.
 */
package se.rx.prototypealpha.view;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;

public class NumberView extends XView {

    private final XBitmapCache mBitmapCache;
    private final long mMinValue;
    private final long mMaxValue;
    private final int mDigitCount;
    private final int[] mNumberIds;
    private boolean mHideLeadingZeroes;
    private XImageView[] mNumberViews;
    private long mCurrentValue;

    public NumberView(final XScene scene, final long minValue, final long maxValue, final boolean hideLeadingZeroes, final int[] numberIds) {
        // Starts at 0, so with this constructor the range must include 0 or setValue throws.
        this(scene, 0, minValue, maxValue, hideLeadingZeroes, numberIds);
    }

    public NumberView(final XScene scene, final long initialValue, final long minValue, final long
            maxValue, final boolean hideLeadingZeroes, final int[] numberIds) {
        super(scene);
        if (minValue > maxValue) {
            throw new IllegalArgumentException();
        }

        mMinValue = minValue;
        mMaxValue = maxValue;
        mHideLeadingZeroes = hideLeadingZeroes;
        mNumberIds = numberIds;
        mBitmapCache = XBitmapCache.getInstance(scene.getContext().getResources());
        // For a range of 0 to 999 this gives max(1, 3) = 3 positions.
        mDigitCount = digitCount(minValue, maxValue);
        mNumberViews = new XImageView[mDigitCount];

        // Every position starts with the zero-digit bitmap until setValue runs.
        mNumberViews[0] = new XImageView(scene, mBitmapCache.getBitmap(numberIds[0]));
        add(mNumberViews[0]);
        for (int i = 1; i < mDigitCount; i++) {
            mNumberViews[i] = new XImageView(scene, mBitmapCache.getBitmap(numberIds[0]));
            mNumberViews[i].layout(0, 0, mNumberViews[i - 1], 1, 0);
            add(mNumberViews[i]);
        }
        envelopChildren();

        setValue(initialValue);
    }

    public long getValue() {
        return mCurrentValue;
    }

    public void setValue(final long value) {
        if (value < mMinValue || value > mMaxValue) {
            throw new IllegalArgumentException();
        }

        mCurrentValue = value;

        int digit;
        long setValue = Math.abs(value);

        // The last index holds the least significant digit.
        for (int i = mDigitCount - 1; i >= 0; i--) {
            digit = (int) (setValue % 10);
            mNumberViews[i].setBitmap(mBitmapCache.getBitmap(mNumberIds[digit]));
            setValue /= 10;

            // The last position is never hidden, so 0 still shows one digit; with three positions,
            // 7 hides the first two, while 105 keeps its inner 0 because a higher digit remains.
            if (mHideLeadingZeroes && i != mDigitCount - 1 && digit == 0 && setValue == 0) {
                mNumberViews[i].setVisible(false);
            } else {
                mNumberViews[i].setVisible(true);
            }
        }
    }

    private int digitCount(final long minValue, final long maxValue) {
        return Math.max(digitCount(minValue), digitCount(maxValue));
    }

    /**
     * Values of 0 or below start at 1, so 0 counts as one digit and -5 as two.
     */
    private int digitCount(final long value) {
        int digits = value > 0 ? 0 : 1;
        long absValue = Math.abs(value);

        while (absValue > 0) {
            digits++;
            absValue /= 10;
        }

        return digits;
    }
}
