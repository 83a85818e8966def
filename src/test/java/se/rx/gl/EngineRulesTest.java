/*
 * Tests engine rules that need no drawn output: a list that allows one iterator and keeps its
 * cursor while the list changes, animation timing (start on first call, repeat, reverse, pause,
 * hold on repeat), runnables queued during a frame, animation sets and key frames, and view
 * layout, moves, zoom and enveloping.
 */
package se.rx.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XAnimationSet;
import se.rx.gl.animation.XKeyFrameAnimation;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /** Records each progress it is given. */
    private static class Recorder extends XAnimation {
        /**
         * Each progress value that update receives, in call order; last() reads the newest and
         * fails when the list is empty.
         */
        final List<Float> mProgress = new ArrayList<>();

        Recorder(XView view, long duration) {
            super(view, duration, XInterpolators.getLinearInterpolator());
        }

        @Override
        protected void update(float progress) {
            mProgress.add(progress);
        }

        float last() {
            return mProgress.get(mProgress.size() - 1);
        }
    }

    @Test
    public void theSingleIteratorKeepsItsCursorThroughChanges() {
        XSingleIteratorArrayList<String> list = new XSingleIteratorArrayList<>();
        list.addAll(List.of("a", "b", "c", "d"));
        List<String> seen = new ArrayList<>();
        Iterator<String> iterator = list.iterator();
        // Only one iterator may be open on this list, so asking for a second while the first is
        // live throws.
        assertThrows(ConcurrentModificationException.class, list::iterator);
        while (iterator.hasNext()) {
            String item = iterator.next();
            seen.add(item);
            if (item.equals("b")) {
                iterator.remove();
                // Removing "a", which lies before the cursor, must not make the iterator skip "c".
                list.remove("a");
                // at the cursor: visited next
                list.add(0, "z");
            } else if (item.equals("z")) {
                // before the cursor: not visited
                list.add(0, "y");
            }
        }
        // Trace: a, then b; removing b and a and inserting z at index 0 puts z where the cursor
        // stands, so z comes next; y, inserted at 0 while z is current, falls behind the cursor
        // and is never seen; then c and d.
        assertEquals(List.of("a", "b", "z", "c", "d"), seen);
        assertEquals(List.of("y", "z", "c", "d"), list);
        // Once the first iteration has run out, a new iterator can be taken.
        assertEquals("y", list.iterator().next());
        // clone and addAll at an index are rejected.
        assertThrows(UnsupportedOperationException.class, list::clone);
        assertThrows(UnsupportedOperationException.class, () -> list.addAll(0, List.of("x")));
    }

    @Test
    public void animationsStartRepeatReverseAndPause() {
        XView view = new XView(EngineLibraryTest.scene(), 0, 0, 10, 10);
        Recorder once = new Recorder(view, 100);
        once.setVisibleAtEnd(false);
        // The first call with no start time set takes its time, 1000, as the start and returns
        // false.
        assertFalse(once.doAnimate(1000));
        assertEquals(1000, once.getStartTime());
        assertFalse(once.doAnimate(1050));
        // At 1050 the linear progress of a 100 ms animation is 0.5.
        assertEquals(0.5f, once.last(), 0.001);
        // Past the end the call returns true and reports exactly 1, and with visible-at-end off
        // the view is hidden.
        assertTrue(once.doAnimate(1101));
        assertEquals(1f, once.last(), 0);
        assertFalse(view.isVisible());

        // A null view is accepted here, since the animation only records progress.
        Recorder repeated = new Recorder(null, 100);
        int[] ends = {0};
        repeated.setRunAtEnd(() -> ends[0]++);
        repeated.setStartTime(0);
        repeated.setRepeat(1);
        // With one repeat, 150 ms is half way through the second run, and the end runnable has
        // already fired once at the end of the first period.
        assertFalse(repeated.doAnimate(150));
        assertEquals(0.5f, repeated.last(), 0.001);
        assertEquals(1, ends[0]);
        // 201 is past both 100 ms runs, so the animation finishes.
        assertTrue(repeated.doAnimate(201));

        Recorder reversed = new Recorder(null, 1000);
        reversed.setStartTime(0);
        // Worked values for reverse at 0.25: at 125 ms, raw 0.125 gives 0.125 / 0.25 = 0.5; at 625
        // ms, (1 - 0.625) / 0.75 = 0.5; at the end the value is 0.
        reversed.setReverse(0.25f, true);
        reversed.doAnimate(125);
        assertEquals(0.5f, reversed.last(), 0.001);
        reversed.doAnimate(625);
        assertEquals(0.5f, reversed.last(), 0.001);
        assertTrue(reversed.doAnimate(1001));
        assertEquals(0f, reversed.last(), 0);

        Recorder paused = new Recorder(null, 100);
        paused.setStartTime(0);
        paused.doAnimate(10);
        // While paused, doAnimate returns false and calls no update.
        paused.pause();
        int updates = paused.mProgress.size();
        assertFalse(paused.doAnimate(500));
        assertEquals(updates, paused.mProgress.size());
        paused.resume();
        // After resume, the call at 500 is past the 100 ms duration and finishes the animation.
        assertTrue(paused.doAnimate(500));

        Recorder waiting = new Recorder(null, 100);
        waiting.setStartTime(0);
        waiting.setRepeat(XAnimation.REPEAT_INFINITY);
        // With pause on repeat, reaching the end of the period at 150 records progress 0 and holds
        // there, so even at 1000 it has not ended.
        waiting.pauseOnRepeat(true);
        assertFalse(waiting.doAnimate(150));
        assertEquals(0f, waiting.last(), 0);
        assertFalse(waiting.doAnimate(1000));

        // the held repeat plays from the first frame after resume
        Recorder held = new Recorder(null, 100);
        held.setStartTime(0);
        held.setRepeat(1);
        held.pauseOnRepeat(true);
        assertFalse(held.doAnimate(150));
        // After resume the next call, at 1000, starts the held repeat: 1050 is half way and 1101
        // ends it.
        held.resume();
        assertFalse(held.doAnimate(1000));
        assertFalse(held.doAnimate(1050));
        assertEquals(0.5f, held.last(), 0.001);
        assertTrue(held.doAnimate(1101));
    }

    @Test
    public void aRunnableQueuedByARunnableRunsOnceInTheSameFrame() {
        XScene scene = EngineLibraryTest.scene();
        List<String> ran = new ArrayList<>();
        scene.addRunnable(() -> {
            ran.add("first");
            if (ran.size() == 1) {
                // The asserts show that the first runnable runs once and that the runnable it
                // queues still runs within the same doDraw.
                scene.addRunnable(() -> ran.add("second"));
            }
        });
        scene.doDraw(new Canvas());
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void aSetSpansItsChildrenAndEndsWithThem() {
        // Sets come from the shared pool.
        XAnimationSet set = XAnimationPool.getInstance().getAnimationSet();
        Recorder first = new Recorder(null, 500);
        first.setStartTime(0);
        Recorder second = new Recorder(null, 700);
        second.setStartTime(200);
        set.add(first);
        set.add(second);
        // The set spans from its earliest child's start, 0, to its latest child's end, 200 + 700 =
        // 900.
        assertEquals(0, set.getStartTime());
        assertEquals(900, set.getEndTime());
        // Adding the same child twice throws.
        assertThrows(IllegalArgumentException.class, () -> set.add(first));

        // Moving the set's start moves each child by the same 1000, so second starts at 1200 and
        // the set ends at 1900.
        set.setStartTime(1000);
        assertEquals(1200, second.getStartTime());
        assertEquals(1900, set.getEndTime());
        assertFalse(set.doAnimate(1600));
        // By 1600 the first child (1000 to 1500) has ended and been dropped from the set, leaving
        // only second.
        assertEquals(1, set.getAnimations().size());
        assertSame(second, set.getAnimations().get(0));
        assertTrue(set.doAnimate(1901));

        // a repeating set plays its key frames again each period
        Bitmap firstFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap secondFrame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        XImageView image = new XImageView(EngineLibraryTest.scene(), firstFrame);
        XKeyFrameAnimation frames = new XKeyFrameAnimation(image, firstFrame, 100, XInterpolators.getLinearInterpolator());
        // The second frame takes over at half of the 100 ms key-frame animation.
        frames.add(secondFrame, 0.5f);
        frames.setStartTime(0);
        XAnimationSet looping = XAnimationPool.getInstance().getAnimationSet();
        looping.setRepeat(XAnimation.REPEAT_INFINITY);
        looping.add(frames);
        // 60 ms is past half of the first period, 110 starts the second period back on the first
        // frame, and 160 is past half again.
        looping.doAnimate(60);
        assertSame(secondFrame, image.getBitmap());
        looping.doAnimate(110);
        assertSame(firstFrame, image.getBitmap());
        looping.doAnimate(160);
        assertSame(secondFrame, image.getBitmap());
    }

    @Test
    public void viewsLayOutMoveZoomAndEnvelopTheirChildren() {
        XScene scene = EngineLibraryTest.scene();
        XView parent = new XView(scene, 0, 0, 100, 100);
        XView child = new XView(scene, 0, 0, 20, 10);
        parent.add(child);
        // With these arguments the 20 by 10 child lands at the parent's right edge with its top at
        // half the parent's height: 80 to 100 by 50 to 60.
        child.layout(1, 0, parent, 1, 0.5f);
        assertEquals(new RectF(80, 50, 100, 60), child.getBounds());
        // moveTo with 0.5, 0.5 places the child's centre at 70, 50, giving 60 to 80 by 45 to 55.
        child.moveTo(70, 50, 0.5f, 0.5f);
        assertEquals(new RectF(60, 45, 80, 55), child.getBounds());

        parent.move(10, 0);
        // Moving the parent by 10 carries the child with it, from 60 to 70.
        assertEquals(70, child.getX(), 0);
        // the child grows around its centre and moves out as far again as it lies from the parent's
        parent.zoomTo(2);
        // Zoom 2 on the parent (10 to 110, centre 60, 50) gives -40 to 160 by -50 to 150; the
        // child (centre 80, 50) doubles to 40 by 20 and its 20 offset doubles as well, giving 80
        // to 120 by 40 to 60.
        assertEquals(new RectF(-40, -50, 160, 150), parent.getScaledBounds());
        assertEquals(new RectF(80, 40, 120, 60), child.getScaledBounds());
        // contains uses the scaled bounds, so 85 is inside and 75 is outside.
        assertTrue(child.contains(85, 45));
        assertFalse(child.contains(75, 45));
        parent.zoomTo(1);
        // At zoom 1 the scaled bounds are the very same object as the bounds.
        assertSame(parent.getBounds(), parent.getScaledBounds());

        XView second = new XView(scene, 0, 90, 5, 30);
        parent.add(second);
        // Fits the parent around the child (70 to 90, 45 to 55) and the second view (0 to 5, 90 to
        // 120): 0 to 90 by 45 to 120.
        parent.envelopChildren();
        assertEquals(new RectF(0, 45, 90, 120), parent.getBounds());
        // Alpha above 255 throws, and with the true flag an alpha of 100 is passed on to the
        // children.
        assertThrows(IllegalArgumentException.class, () -> parent.setAlpha(256));
        parent.setAlpha(100, true);
        assertEquals(100, second.getAlpha());
    }
}
