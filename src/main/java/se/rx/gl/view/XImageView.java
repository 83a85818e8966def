package se.rx.gl.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import se.rx.gl.XScene;

/**
 * XView optimized for fast rendering of an image
 * In addition, this view has the concept of source bounds on the image in order to support
 * scrolling textures or similar.
 */
public class XImageView extends XView {

	/**
	 * The bitmap to be rendered
	 */
	protected Bitmap mBitmap;
	/**
	 * Optimized source rectangle for use inside bitmap.
	 */
	private Rect mSourceRect;
	/**
	 * Optimized target rectangle for use at render time, relative to the view's top-left corner.
	 * If set, this is used instead of mBounds.
	 */
	private RectF mTargetRect;
	private final RectF mDrawTargetRect = new RectF();
	
	public XImageView(XScene scene) {
		this(scene, null, 0, 0);
	}
	
	public XImageView(XScene scene, Bitmap bitmap) {
		this(scene, bitmap, 0, 0);
	}
	
	public XImageView(XScene scene, Bitmap bitmap, float x, float y) {
		// Bounds start at x, y with the bitmap's size. A null bitmap gives a zero-size view.
		super(scene, x, y, bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0);
		mBitmap = bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == mBitmap) return;
		mBitmap = bitmap;
		// Bounds keep their top-left corner and take the new bitmap's size. Null collapses them to
		// zero size.
		mBounds.right = mBounds.left;
		mBounds.bottom = mBounds.top;
		if (bitmap != null) {
			mBounds.right += bitmap.getWidth();
			mBounds.bottom += bitmap.getHeight();
		}
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	/**
	 * Sets the source bounds of the bitmap that should be rendered
	 * @param x1 First X coordinate
	 * @param y1 First Y coordinate
	 * @param x2 Last X coordinate
	 * @param y2 Last Y coordinate
	 * @param updateTargetBounds True if targetbounds should be updated as well
	 */
	public void setSourceBounds(int x1, int y1, int x2, int y2, boolean updateTargetBounds) {
		// Each coordinate is clamped to 0..width or 0..height of the bounds, the right and bottom
		// edges being exclusive. With width 100, x2 = 150 becomes 100. The corners are not
		// reordered.
		if (x1 < 0) {
			x1 = 0;
		} else if (x1 > mBounds.width()) {
			x1 = (int)mBounds.width();
		}
		if (x2 < 0) {
			x2 = 0;
		} else if (x2 > mBounds.width()) {
			x2 = (int)mBounds.width();
		}
		if (y1 < 0) {
			y1 = 0;
		} else if (y1 > mBounds.height()) {
			y1 = (int)mBounds.height();
		}
		if (y2 < 0) {
			y2 = 0;
		} else if (y2 > mBounds.height()) {
			y2 = (int)mBounds.height();
		}
		if (updateTargetBounds) {
			if (mTargetRect == null) {
				mTargetRect = new RectF();
			}
			// The target is the source region, kept relative to the view's top-left corner, so the
			// region draws in place wherever the view is.
			mTargetRect.set(x1, y1, x2, y2);
		}
		if (mSourceRect == null) {
			mSourceRect = new Rect(x1, y1, x2, y2);
		} else {
			mSourceRect.set(x1, y1, x2, y2);
		}
	}
	
	@Override
	protected void drawSelf(Canvas c) {
		super.drawSelf(c);
		if (mBitmap != null) {
			// A null source rectangle draws the whole bitmap. Once created, the target rectangle
			// takes precedence over the scaled bounds; it is placed on them at draw time, so it
			// follows a move, layout or zoom.
			RectF target = getScaledBounds();
			if (mTargetRect != null) {
				float scale = target.width() / mBounds.width();
				mDrawTargetRect.set(target.left + mTargetRect.left * scale, target.top + mTargetRect.top * scale,
						target.left + mTargetRect.right * scale, target.top + mTargetRect.bottom * scale);
				target = mDrawTargetRect;
			}
			c.drawBitmap(mBitmap, mSourceRect, target, mPaint);
		}
	}
}
