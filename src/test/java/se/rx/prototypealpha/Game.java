package se.rx.prototypealpha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import se.rx.gl.XHardwareAcceleratedRenderingView;
import se.rx.gl.XScene;
import se.rx.prototypealpha.screens.Screen;

/**
 * Drives the running game as a player does: frames are drawn on the rendering view, the main
 * looper is idled and real time passes, since the game clock counts wall time.
 */
public class Game {
    public static final String LANDSCAPE = "w800dp-h480dp-land-mdpi";

    public final ActivityController<PrototypeAlpha> controller;
    public final PrototypeAlpha activity;
    public final XHardwareAcceleratedRenderingView view;
    public Bitmap frame;

    public Game() {
        controller = Robolectric.buildActivity(PrototypeAlpha.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.hardwareRenderingView);
    }

    public Engine engine() {
        return ReflectionHelpers.getField(activity, "mEngine");
    }

    public int screenId() {
        return ReflectionHelpers.getField(engine(), "mCurrentScreenId");
    }

    public Screen screen() {
        return ReflectionHelpers.getField(engine(), "mCurrentScreen");
    }

    public XScene scene() {
        return engine().getScene();
    }

    /** Draws one frame and runs what is due on the main looper. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        }
        view.draw(new Canvas(frame));
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(15);
        try {
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void play(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    public void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            frame();
        }
    }

    /** Waits until the screen is current and its animations let touches through. */
    public void awaitScreen(int screenId) {
        await("screen " + screenId, () -> screenId() == screenId && screen() != null
                && !(Boolean) ReflectionHelpers.callInstanceMethod(se.rx.gl.XScreen.class, screen(), "isRunningBlockingAnimation")
                && !(Boolean) ReflectionHelpers.getField(engine(), "mChangingScreen"));
    }

    public void touch(int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        SystemClock.sleep(30);
        touch(MotionEvent.ACTION_UP, x, y, down);
        frame();
    }
}
