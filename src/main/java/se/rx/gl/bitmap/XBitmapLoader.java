package se.rx.gl.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helper class that encapsulates the function that loads bitmaps.
 */

public class XBitmapLoader {
	/**
	 * Decodes a bitmap from the given resources
	 * @param resources Resources to load from
	 * @param id Unused identifier
	 * @param resId Resource id of drawable to load
	 * @return A Bitmap
	 */
	public static Bitmap load(Resources resources, int id, int resId) {
		// The id argument is ignored. Only resId selects what is decoded.
		return BitmapFactory.decodeResource(resources, resId);
	}
}
