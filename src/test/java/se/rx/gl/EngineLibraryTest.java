/*
 * Renders single engine views into small bitmaps and checks their pixels: an image drawn through
 * an alpha mask, a cropped image after a move, a relative move animation that tracks its parent,
 * and label text with a shadow and with alpha. Each test builds its own 100 by 100 scene.
 */
package se.rx.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import se.rx.gl.animation.XRelativeMoveAnimation;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XImageWithAlphaView;
import se.rx.gl.view.XLabelView;
import se.rx.gl.view.XView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineLibraryTest {

    /**
     * The clock supplier always returns 1, so time only moves where a test passes a time itself;
     * EngineRulesTest uses this scene too.
     */
    static XScene scene() {
        return new XScene(100, 100, 0, 0, () -> 1L, RuntimeEnvironment.getApplication());
    }

    /**
     * Counts pixels with any nonzero alpha, so a cleared frame gives 0 and even a faint mark
     * counts.
     */
    private static int inked(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                count += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void imageWithAlphaShowsTheImageThroughItsMask() {
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Only columns 0 to 9 become opaque black and the right half stays transparent, so the
        // image should show on the left only.
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 10; x++) {
                mask.setPixel(x, y, Color.BLACK);
            }
        }
        XImageWithAlphaView view = new XImageWithAlphaView(scene(), image, 0, 0, mask);
        Bitmap frame = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.doDraw(new Canvas(frame));
        // Pixel 5,10 lies under the opaque half of the mask and 15,10 under the clear half.
        assertEquals(Color.RED, frame.getPixel(5, 10));
        assertEquals(Color.TRANSPARENT, frame.getPixel(15, 10));

        view.setAlpha(128);
        frame.eraseColor(Color.TRANSPARENT);
        view.doDraw(new Canvas(frame));
        // At alpha 128 the left half comes out about half transparent, and the delta of 1 allows
        // for rounding in blending.
        assertEquals(128, Color.alpha(frame.getPixel(5, 10)), 1);

        // where the image (here the half mask) is absent the view stays clear, and with no image
        // it draws nothing
        Bitmap fullMask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        fullMask.eraseColor(Color.BLACK);
        // Here the half mask is the image and the all-black bitmap is the mask, so the image's own
        // transparency decides what shows.
        XImageWithAlphaView half = new XImageWithAlphaView(scene(), mask, 0, 0, fullMask);
        frame.eraseColor(Color.TRANSPARENT);
        half.doDraw(new Canvas(frame));
        assertEquals(Color.BLACK, frame.getPixel(5, 10));
        assertEquals(Color.TRANSPARENT, frame.getPixel(15, 10));
        half.setBitmap(null);
        frame.eraseColor(Color.TRANSPARENT);
        half.doDraw(new Canvas(frame));
        // A bitmap set to null and a view built with a null image must both draw without failing
        // and leave the frame empty.
        new XImageWithAlphaView(scene(), null, 0, 0, fullMask).doDraw(new Canvas(frame));
        assertEquals(0, inked(frame));
    }

    @Test
    public void anImagePartFollowsItsViewWhenMoved() {
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        XImageView image = new XImageView(scene(), red);
        // Takes the top-left 10 by 10 part of the 20 by 20 image; after moveTo(30, 30) only 30 to
        // 40 is red, so 35 is inside, 45 is past the part and 5 is before the view.
        image.setSourceBounds(0, 0, 10, 10, true);
        image.moveTo(30, 30);
        Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        image.doDraw(new Canvas(frame));
        assertEquals(Color.RED, frame.getPixel(35, 35));
        assertEquals(Color.TRANSPARENT, frame.getPixel(45, 45));
        assertEquals(Color.TRANSPARENT, frame.getPixel(5, 5));
    }

    @Test
    public void relativeMoveFollowsItsParent() {
        XScene scene = scene();
        XView parent = new XView(scene, 200, 0, 10, 10);
        XView view = new XView(scene, 210, 5, 10, 10);
        // The parent is at x 200 and the view at 210, 5, which is 10 to its right; the animation
        // moves the view 40 further over 1000 ms along a linear curve.
        XRelativeMoveAnimation animation = new XRelativeMoveAnimation(view, parent, 40, 0, 1000,
                XInterpolators.getLinearInterpolator());
        animation.setStartTime(0);
        assertFalse(animation.doAnimate(500));
        // Half way, at 500 ms: 210 + 20 = 230.
        assertEquals(230, view.getX(), 0.01);
        parent.moveTo(300, 50);
        assertFalse(animation.doAnimate(500));
        // After the parent moves 100 right and 50 down, the same progress puts the view at 330,
        // 55, so its offset is kept relative to the parent.
        assertEquals(330, view.getX(), 0.01);
        assertEquals(55, view.getY(), 0.01);
        // Past the duration the call returns true and the view ends 40 past its start, which is
        // 350 after the parent's move.
        assertTrue(animation.doAnimate(1001));
        assertEquals(350, view.getX(), 0.01);
    }

    @Test
    public void labelSizesToItsTextAndDrawsItWithAShadow() {
        XLabelView label = new XLabelView(scene());
        label.setText("HI");
        // envelopText sizes the bounds to the text and keeps the left edge at 0.
        label.envelopText();
        RectF bounds = label.getBounds();
        assertEquals(0, bounds.left, 0);
        assertTrue(bounds.width() > 5 && bounds.height() > 5);
        label.moveTo(10, 10);

        Bitmap frame = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        label.doDraw(new Canvas(frame));
        int text = inked(frame);
        assertTrue(text > 10);
        // The sampled point is one pixel past 10 percent of the label's width, at half its height,
        // measured from its origin 10,10, and must land on white text.
        assertEquals(Color.WHITE, frame.getPixel((int) (10 + bounds.width() * 0.1f) + 1, (int) (10 + bounds.height() / 2)));

        label.setShadowEnabled(true);
        frame.eraseColor(Color.TRANSPARENT);
        label.doDraw(new Canvas(frame));
        // The shadow adds pixels around the text, so more of the frame is inked.
        assertTrue(inked(frame) > text);

        // a fading label draws its text at the view's alpha
        label.setShadowEnabled(false);
        label.setAlpha(128);
        frame.eraseColor(Color.TRANSPARENT);
        label.doDraw(new Canvas(frame));
        assertEquals(128, Color.alpha(frame.getPixel((int) (10 + bounds.width() * 0.1f) + 1, (int) (10 + bounds.height() / 2))), 1);

        // an image label takes empty and blank text
        XImageLabelView imageLabel = new XImageLabelView(scene(), 20, "");
        imageLabel.setText(" ");
        frame.eraseColor(Color.TRANSPARENT);
        imageLabel.doDraw(new Canvas(frame));
        // Empty text and then a single blank both leave the frame untouched.
        assertEquals(0, inked(frame));
    }
}
