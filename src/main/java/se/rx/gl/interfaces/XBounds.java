package se.rx.gl.interfaces;

import android.graphics.RectF;

/**
 * An interface that represents a class with dynamic bounds
 */
public interface XBounds {
	/**
	 * Retrieves a RectF (floating point rectangle) that represents
	 * the bounds of this object.
	 * @return A RectF object with left, top, right and bottom properties
	 */
	RectF getBounds();
}
