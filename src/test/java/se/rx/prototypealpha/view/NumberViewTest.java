package se.rx.prototypealpha.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.Dimensions;
import se.rx.prototypealpha.Game;
import se.rx.prototypealpha.data.BitmapCacheUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NumberViewTest {

    private static XScene scene(int width, int height) {
        return new XScene(width, height, 0, 0, () -> 0L, RuntimeEnvironment.getApplication());
    }

    @Test
    public void digitsShowTheValueWithLeadingZeroesHidden() {
        Game.newProcess();
        XBitmapCache cache = XBitmapCache.getInstance(RuntimeEnvironment.getApplication().getResources());
        BitmapCacheUtils.cacheNumbers(cache, BitmapCacheUtils.NUMBER_IDS, 10, 20, null);
        NumberView view = new NumberView(scene(100, 100), 7, 0, 999, true, BitmapCacheUtils.NUMBER_IDS);
        XImageView[] digits = ReflectionHelpers.getField(view, "mNumberViews");
        assertEquals(3, digits.length);
        assertEquals(30, view.getWidth(), 0);
        assertTrue(!digits[0].isVisible() && !digits[1].isVisible() && digits[2].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[7]), digits[2].getBitmap());

        view.setValue(405);
        assertTrue(digits[0].isVisible() && digits[1].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[4]), digits[0].getBitmap());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[0]), digits[1].getBitmap());
        assertThrows(IllegalArgumentException.class, () -> view.setValue(1000));
        assertEquals(405, view.getValue());

        NumberView padded = new NumberView(scene(100, 100), 0, 99, false, BitmapCacheUtils.NUMBER_IDS);
        XImageView[] both = ReflectionHelpers.getField(padded, "mNumberViews");
        assertTrue(both[0].isVisible());
        assertSame(cache.getBitmap(BitmapCacheUtils.NUMBER_IDS[0]), both[0].getBitmap());
    }

    private static Dimensions dimensions(XScene scene) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return ReflectionHelpers.callConstructor(Dimensions.class,
                ClassParameter.from(XScene.class, scene), ClassParameter.from(Resources.class, resources));
    }

    @Test
    @Config(qualifiers = Game.LANDSCAPE)
    public void cellsFitTheScreenAndPreferATileImageSize() {
        Dimensions small = dimensions(scene(800, 480));
        assertEquals(42, small.getCellSize());
        assertEquals(84, small.getTileSize());
        assertEquals(84, small.getTileResSize());
        assertEquals((800 - 15 * 42) / 2, small.getBoardOffsetLeft());
        assertEquals((480 - 9 * 42) / 2, small.getBoardOffsetTop());
        assertEquals(small.getBoardOffsetLeft() + 13 * 42, small.getSpawnLocationX(13));
        assertEquals(small.getBoardOffsetTop() + 2 * 42, small.getScoreMaxOffset());
        assertEquals(small.getBoardOffsetTop() + 5 * 42, small.getScoreNormalOffset());
        assertEquals(25, small.getGestureMaxOffPath());
        assertEquals(200, small.getGestureMinVelocity());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void aCellBetweenImageSizesScalesTheLargerImage() {
        Dimensions large = dimensions(scene(1280, 720));
        assertEquals(65, large.getCellSize());
        assertEquals(130, large.getTileSize());
        assertEquals(200, large.getTileResSize());
        assertEquals(large.getBoardOffsetTop() + 10 * 65, large.getEndLocationY());
    }
}
