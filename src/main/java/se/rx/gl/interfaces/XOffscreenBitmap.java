package se.rx.gl.interfaces;

import android.graphics.Bitmap;

/**
 * Supplies bitmaps rendered off screen, one for each requested time since rendering started.
 */
public interface XOffscreenBitmap {

	/**
	 * Called before a new render operation is commenced.
	 * In this function, one may do cleanup of previous bitmaps etc if desired
	 */
	void release();

	/**
	 * Called for rendering an offscreen bitmap
	 * @param aTimeSinceStart Time elapsed since start of rendering operation
	 * @return A new bitmap
	 */
	Bitmap renderAt(float aTimeSinceStart);

}
