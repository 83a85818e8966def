/*
 * Holds, for each tile kind and visual style, a two-element array of drawable ids. Index 0 is the
 * 84 variant and index 1 the 200 variant, so code that picks a resolution can index any of these
 * arrays the same way.
 */
package se.rx.prototypealpha.data;

import se.rx.prototypealpha.R;

/**
 * Utility class containing the drawable ids of the lowest and highest resolution version
 * of each tile, per style.
 */
public class BitmapResIds {

    /**
     * Tap tile pair, one array for each style; the other tile kinds follow the same modern and
     * classic pattern.
     */
    public static final int[] TAP_MODERN_RES_ID = new int[]{R.drawable.modern_tap_84, R.drawable.modern_tap_200};
    public static final int[] TAP_CLASSIC_RES_ID = new int[]{R.drawable.classic_tap_84, R.drawable.classic_tap_200};

    /**
     * The zap pairs use the "new" drawables rather than any other zap artwork.
     */
    public static final int[] ZAP_MODERN_RES_ID = new int[]{R.drawable.modern_zap_new_84, R.drawable.modern_zap_new_200};
    public static final int[] ZAP_CLASSIC_RES_ID = new int[]{R.drawable.classic_zap_new_84, R.drawable.classic_zap_new_200};

    public static final int[] PULL_UP_MODERN_RES_ID = new int[]{R.drawable.modern_pull_up_84, R.drawable.modern_pull_up_200};
    public static final int[] PULL_UP_CLASSIC_RES_ID = new int[]{R.drawable.classic_pull_up_84, R.drawable.classic_pull_up_200};

    public static final int[] TAP_THEN_TAP_MODERN_RES_ID = new int[]{R.drawable.modern_tap_then_tap_84, R.drawable.modern_tap_then_tap_200};
    public static final int[] TAP_THEN_TAP_CLASSIC_RES_ID = new int[]{R.drawable.classic_tap_then_tap_84, R.drawable.classic_tap_then_tap_200};

    /**
     * Poison has a single pair built from classic drawables and no modern counterpart, so a
     * style-based lookup for poison has only this array to use.
     */
    public static final int[] POISON_RES_ID = new int[]{R.drawable.classic_poison_84, R.drawable.classic_poison_200};

    /**
     * Secret tile pair; like the others, index 0 is the 84 drawable and index 1 the 200 drawable.
     */
    public static final int[] SECRET_MODERN_RES_ID = new int[]{R.drawable.modern_secret_84, R.drawable.modern_secret_200};
    public static final int[] SECRET_CLASSIC_RES_ID = new int[]{R.drawable.classic_secret_84, R.drawable.classic_secret_200};

}
