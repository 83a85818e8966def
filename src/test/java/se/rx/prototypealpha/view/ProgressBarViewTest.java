/*
 * Drives a ProgressBarView with a test clock and draws the scene frame by frame, checking that a
 * star is reported while the bar rises and that a later, lower target takes over, reports no more
 * stars and leaves the fills for the higher stars at the first fill's right edge.
 */
package se.rx.prototypealpha.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Game;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressBarViewTest {

    @Test
    public void aNewScoreTakesOverTheBarAndItsStarsAndALowerOneEmptiesTheFills() {
        Game.newProcess();
        // An array so the scene's clock lambda can read a time the test changes between draws.
        long[] clock = {0};
        XScene scene = new XScene(800, 480, 0, 0, () -> clock[0], RuntimeEnvironment.getApplication());
        List<Integer> stars = new ArrayList<>();
        ProgressBarView bar = new ProgressBarView(scene,
                XBitmapCache.getInstance(RuntimeEnvironment.getApplication().getResources()), 630,
                1000, 300, 600, 900, stars::add);
        bar.load();
        Canvas canvas = new Canvas();

        bar.animateToScore(950, 0, 100);
        clock[0] = 50;
        // Drawing at time 50, halfway through the first animation, reports star 1 alone.
        scene.doDraw(canvas);
        assertEquals(List.of(1), stars);

        // The new target replaces the running animation at time 50; draws up to time 200 report no
        // further stars.
        bar.animateToScore(200, 50, 100);
        for (clock[0] = 60; clock[0] <= 200; clock[0] += 10) {
            scene.doDraw(canvas);
        }
        assertEquals(List.of(1), stars);
        float fill = ReflectionHelpers.<XView>getField(bar, "mRectArrow1").getBounds().right;
        for (String higher : new String[]{"mRectArrow2", "mRectArrow3", "mRectArrow4"}) {
            assertEquals(higher, fill, ReflectionHelpers.<XView>getField(bar, higher).getBounds().right, 0.01);
        }
    }
}
