/*
 * Runs a RenderingView against a shadowed SurfaceView whose holder draws into one shared 20×20
 * bitmap and counts the frames posted, so the engine thread's real drawing can be inspected. The
 * test creates the surface and adds a red square to the engine's scene. It then spins until that
 * pixel turns red and the static game clock advances, and routes a touch to a screen set on the
 * engine. Finally it destroys the surface and checks that the thread has stopped and the frame
 * count no longer moves.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import se.rx.gl.XScene;
import se.rx.gl.XScreen;
import se.rx.gl.view.XView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE, shadows = RenderingViewTest.SurfaceWithCanvas.class)
public class RenderingViewTest {

    /** The host's surface, here a bitmap that counts the frames posted to it. */
    @Implements(SurfaceView.class)
    public static class SurfaceWithCanvas extends ShadowSurfaceView {
        /**
         * Static so the test thread can read pixels the engine thread drew.
         */
        static final Bitmap SURFACE = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        /**
         * Volatile because the engine thread increments it and the test thread reads it.
         */
        static volatile int sFrames;

        private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each lock returns a new Canvas on the same bitmap, so each frame draws over the
                // previous one.
                return new Canvas(SURFACE);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                sFrames++;
            }
        };

        /**
         * Robolectric routes getHolder on a SurfaceView to this shadow, so RenderingView draws
         * through mHolder.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }
    }

    @Test
    public void itsEngineThreadRunsTheClockAndDrawsWhileTheSurfaceLives() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RenderingView view = new RenderingView(activity, null);
        SurfaceHolder holder = view.getHolder();
        long clock = XGameEngine.gameClock;

        view.surfaceCreated(holder);
        XGameEngine engine = ReflectionHelpers.getField(view, "mGameEngine");
        assertTrue(engine.isAlive());
        XScene scene = ReflectionHelpers.getField(engine, "mXScene");
        XView square = new XView(scene, 0, 0, 10, 10);
        square.setBackground(Color.RED);
        synchronized (holder) {
            scene.add(square);
        }
        // Both waits share one 5 s deadline and yield rather than block, giving the engine thread
        // time to draw and tick.
        long end = System.currentTimeMillis() + 5000;
        while (SurfaceWithCanvas.SURFACE.getPixel(5, 5) != Color.RED && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals(Color.RED, SurfaceWithCanvas.SURFACE.getPixel(5, 5));
        // (15, 15) lies outside the 10×10 square and stays 0, fully transparent.
        assertEquals(0, SurfaceWithCanvas.SURFACE.getPixel(15, 15));
        while (XGameEngine.gameClock == clock && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(XGameEngine.gameClock > clock);

        // a screen given to the engine gets the view's touches
        int[] touches = {0};
        // A screen that only counts touches; its lifecycle methods do nothing.
        engine.setScreen(new XScreen(scene) {
            @Override
            public void show(boolean reverse) {
            }

            @Override
            public void hide(boolean reverse) {
            }

            @Override
            public void load() {
            }

            @Override
            public void release() {
            }

            @Override
            public boolean handleTouch(MotionEvent event) {
                touches[0]++;
                return true;
            }
        });
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The view reports the touch as handled because the screen's handleTouch returned true.
        assertTrue(view.dispatchTouchEvent(touch));
        assertEquals(1, touches[0]);

        view.surfaceDestroyed(holder);
        // Once surfaceDestroyed returns the thread is no longer alive, so the frame count read
        // next must not change.
        assertFalse(engine.isAlive());
        int frames = SurfaceWithCanvas.sFrames;
        assertTrue(frames > 0);
        assertEquals(frames, SurfaceWithCanvas.sFrames);
    }
}
