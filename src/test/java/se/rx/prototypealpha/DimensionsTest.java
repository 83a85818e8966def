/*
 * Builds Dimensions through its constructor by reflection on scenes of two sizes and checks the
 * derived sizes and offsets. On 800 by 480 a board 15 cells wide and 9 high fits with 42 pixel
 * cells, and on 1280 by 720 cells are 65.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import se.rx.gl.XScene;

@RunWith(RobolectricTestRunner.class)
public class DimensionsTest {

    private static Dimensions dimensions(XScene scene) {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        return ReflectionHelpers.callConstructor(Dimensions.class,
                ClassParameter.from(XScene.class, scene), ClassParameter.from(Resources.class, resources));
    }

    @Test
    @Config(qualifiers = Game.LANDSCAPE)
    public void cellsFitTheScreenAndPreferATileImageSize() {
        Dimensions small = dimensions(new XScene(800, 480, 0, 0, () -> 0L, RuntimeEnvironment.getApplication()));
        assertEquals(42, small.getCellSize());
        assertEquals(84, small.getTileSize());
        // A tile spans two cells, 84, and the tile image size matches it exactly.
        assertEquals(84, small.getTileResSize());
        // The board is centred: (800 - 630) / 2 = 85 from the left and (480 - 378) / 2 = 51 from
        // the top.
        assertEquals((800 - 15 * 42) / 2, small.getBoardOffsetLeft());
        assertEquals((480 - 9 * 42) / 2, small.getBoardOffsetTop());
        // Column 13 spawns 13 cells from the board's left edge.
        assertEquals(small.getBoardOffsetLeft() + 13 * 42, small.getSpawnLocationX(13));
        assertEquals(small.getBoardOffsetTop() + 2 * 42, small.getScoreMaxOffset());
        assertEquals(small.getBoardOffsetTop() + 5 * 42, small.getScoreNormalOffset());
        assertEquals(25, small.getGestureMaxOffPath());
        assertEquals(200, small.getGestureMinVelocity());
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void aCellBetweenImageSizesScalesTheLargerImage() {
        Dimensions large = dimensions(new XScene(1280, 720, 0, 0, () -> 0L, RuntimeEnvironment.getApplication()));
        assertEquals(65, large.getCellSize());
        assertEquals(130, large.getTileSize());
        // The 130 pixel tile lies between image sizes, so the 200 pixel image is used and drawn
        // smaller.
        assertEquals(200, large.getTileResSize());
        // The end location lies 10 cells below the board's top.
        assertEquals(large.getBoardOffsetTop() + 10 * 65, large.getEndLocationY());
    }
}
