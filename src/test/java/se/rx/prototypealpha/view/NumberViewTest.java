/*
 * Builds NumberViews over cached digit bitmaps and reads their private digit views to check that
 * the digit count follows the maximum, each digit shows the matching bitmap, leading zeroes hide
 * only when asked, and a value above the maximum is refused.
 */
package se.rx.prototypealpha.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.Game;
import se.rx.prototypealpha.data.BitmapCacheUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberViewTest {

    private static XScene scene() {
        // A 100 by 100 scene whose clock always returns 0; nothing here animates.
        return new XScene(100, 100, 0, 0, () -> 0L, RuntimeEnvironment.getApplication());
    }

    @Test
    public void digitsShowTheValueWithLeadingZeroesHidden() {
        Game.newProcess();
        XBitmapCache cache = XBitmapCache.getInstance(RuntimeEnvironment.getApplication().getResources());
        BitmapCacheUtils.cacheNumbers(cache, BitmapCacheUtils.NUMBER_IDS, 10, 20, null);
        NumberView view = new NumberView(scene(), 7, 0, 999, true, BitmapCacheUtils.NUMBER_IDS);
        XImageView[] digits = ReflectionHelpers.getField(view, "mNumberViews");
        assertEquals(3, digits.length);
        assertEquals(30, view.getWidth(), 0);
        // A maximum of 999 gives three digits, each 10 wide as cached, so 30 in all; the value 7
        // shows only in the last digit.
        assertTrue(!digits[0].isVisible() && !digits[1].isVisible() && digits[2].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[7]), digits[2].getBitmap());

        view.setValue(405);
        // For 405 the middle 0 is shown, as only zeroes before the first nonzero digit are hidden.
        assertTrue(digits[0].isVisible() && digits[1].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[4]), digits[0].getBitmap());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[0]), digits[1].getBitmap());
        // 1000 exceeds the maximum; the throw leaves the shown value at 405.
        assertThrows(IllegalArgumentException.class, () -> view.setValue(1000));
        assertEquals(405, view.getValue());

        NumberView padded = new NumberView(scene(), 0, 99, false, BitmapCacheUtils.NUMBER_IDS);
        XImageView[] both = ReflectionHelpers.getField(padded, "mNumberViews");
        // With false, the first of the two digits stays visible and shows the 0 bitmap.
        assertTrue(both[0].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[0]), both[0].getBitmap());
    }
}
