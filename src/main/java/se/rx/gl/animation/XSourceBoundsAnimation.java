/*
 * Moves an image view's source rectangle from one pair of corners to another. The constructor
 * stores the start corners and each corner's distance to its target. Each update places every
 * corner at start plus distance times progress, so the rectangle slides in straight lines.
 */
package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.view.XImageView;

/**
 * An implementation of an animated change of the source bounds of an image view.
 */
public class XSourceBoundsAnimation extends XAnimation {

	/**
	 * The image view to animate
	 */
	private XImageView mImageView;
	
	private int mDeltaX1;
	private int mDeltaX2;
	private int mDeltaY1;
	private int mDeltaY2;
	
	private int mX1;
	private int mX2;
	private int mY1;
	private int mY2;
	
	public XSourceBoundsAnimation(XImageView imageView, long duration,
			Interpolator interpolator, int sourceX1, int sourceY1, int sourceX2,
			int sourceY2, int targetX1, int targetY1, int targetX2, int targetY2) {
		super(imageView, duration, interpolator);
		mImageView = imageView;
		mDeltaX1 = targetX1 - sourceX1;
		mDeltaX2 = targetX2 - sourceX2;
		mDeltaY1 = targetY1 - sourceY1;
		mDeltaY2 = targetY2 - sourceY2;
		mX1 = sourceX1;
		mX2 = sourceX2;
		mY1 = sourceY1;
		mY2 = sourceY2;
	}
	
	
	@Override
	protected void update(float progress) {
		// The cast truncates toward zero: x1 going from 10 to 20 at progress 0.55 gives 15.5,
		// drawn as 15. Passing true keeps the drawn target in step with the source region.
		mImageView.setSourceBounds((int)(mX1 + mDeltaX1 * progress),
				(int)(mY1 + mDeltaY1 * progress), (int)(mX2 + mDeltaX2 * progress),
				(int)(mY2 + mDeltaY2 * progress), true);
	}
}
