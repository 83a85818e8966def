/*
 * Renders the game background with Robolectric and checks the image's size, the banner strip's
 * colour, that a grid of green lines was drawn, and that renderAt gives another image for another
 * depth but the same image again for the same depth.
 */
package se.rx.prototypealpha.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing yield real pixels for getPixel and sameAs to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundBitmapTest {

    /** Pixels of the grid's green lines. */
    private static int lines(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Bright green with little red counts as a line pixel; the banner colour
                // 0xFF071000 has green 0x10, or 16, so it is never counted.
                count += Color.green(bitmap.getPixel(x, y)) > 100 && Color.red(bitmap.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void renderAtDrawsTheDepthGridUnderTheBannerStrip() {
        BackgroundBitmap background = new BackgroundBitmap(RuntimeEnvironment.getApplication().getResources(), 400, 300);
        Bitmap near = background.renderAt(0f);
        assertEquals(400, near.getWidth());
        assertEquals(300, near.getHeight());
        // the banner strip fills the top 64 pixels; the middle between the line bands is black
        assertEquals(0xFF071000, near.getPixel(10, 10));
        assertEquals(Color.BLACK, near.getPixel(300, 64 + 118));
        assertTrue(lines(near) > 1000);

        Bitmap far = background.renderAt(0.5f);
        assertFalse(near.sameAs(far));
        // A render at 0.5 in between leaves no trace: drawing at 0 again matches the first image
        // pixel for pixel.
        assertTrue(near.sameAs(background.renderAt(0f)));
    }
}
