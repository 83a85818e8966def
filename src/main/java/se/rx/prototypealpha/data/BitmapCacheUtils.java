/*
 * Hands the ten black digit drawables, 0 through 9, to a bitmap cache through its addScaledBitmap,
 * each under an id taken from a caller-supplied array. The two id arrays let two independent digit
 * sets exist side by side, for example at different sizes or with different color filters. Each
 * digit set is built by one cacheNumbers call.
 */
package se.rx.prototypealpha.data;

import android.graphics.ColorFilter;

import se.rx.gl.bitmap.XBitmapCache;
import se.rx.prototypealpha.R;

/**
 * Utility functions for adding sets of cached bitmaps.
 */
public class BitmapCacheUtils {

    /**
     * Index i holds the cache id for digit i, matching the order in which cacheNumbers assigns the
     * num_i drawables.
     */
    public static final int[] NUMBER_IDS = new int[]{
            R.id.NUM_0, R.id.NUM_1, R.id.NUM_2, R.id.NUM_3, R.id.NUM_4,
            R.id.NUM_5, R.id.NUM_6, R.id.NUM_7, R.id.NUM_8, R.id.NUM_9
    };

    /**
     * A second id set, so a differently sized or tinted copy of the digits can be registered
     * without reusing the ids in NUMBER_IDS.
     */
    public static final int[] NUMBER2_IDS = new int[]{
            R.id.NUM2_0, R.id.NUM2_1, R.id.NUM2_2, R.id.NUM2_3, R.id.NUM2_4,
            R.id.NUM2_5, R.id.NUM2_6, R.id.NUM2_7, R.id.NUM2_8, R.id.NUM2_9
    };

    /**
     * bitmapIds needs at least ten entries or an ArrayIndexOutOfBoundsException is thrown; entry i
     * receives the num_i drawable, and every digit gets the same size, sizeWide and colorFilter.
     */
    public static void cacheNumbers(XBitmapCache cache, int[] bitmapIds, int size, int sizeWide, ColorFilter colorFilter) {
        cache.addScaledBitmap(bitmapIds[0], R.drawable.num_0_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[1], R.drawable.num_1_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[2], R.drawable.num_2_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[3], R.drawable.num_3_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[4], R.drawable.num_4_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[5], R.drawable.num_5_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[6], R.drawable.num_6_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[7], R.drawable.num_7_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[8], R.drawable.num_8_black, size, sizeWide, colorFilter);
        cache.addScaledBitmap(bitmapIds[9], R.drawable.num_9_black, size, sizeWide, colorFilter);
    }
}
