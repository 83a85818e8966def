package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.view.XView;

/**
 * Animates the zoom factor of a view or image.
 */
public class XZoomAnimation extends XAnimation{

	private float mStartZoom;
	private float mEndZoom;
	
	/**
	 * Package-private. Instances are made inside the package and must be prepared with
	 * initInstance before running.
	 */
	XZoomAnimation() {
	}
	
	/**
	 * Initialize this animation for running
	 * @param view The affected view
	 * @param startZoom The initial zoom factor
	 * @param endZoom The final zoom factor
	 * @param duration The duration in milliseconds
	 * @param interpolator The time interpolator
	 */
	public void initInstance(XView view, float startZoom, float endZoom, long duration,
			Interpolator interpolator) {
		super.initInstance(view, duration, interpolator);
		mStartZoom = startZoom;
		mEndZoom = endZoom;
	}
	
	@Override
	public void reset() {
		super.reset();
		// Both factors are cleared so a reused instance keeps nothing from its last run.
		mStartZoom = mEndZoom = 0;
	}
	
	@Override
	public void update(float progress) {
		// Start 1, end 2 and progress 0.25 zoom to 1.25.
		mView.zoomTo(mStartZoom + (mEndZoom - mStartZoom) * progress);
	}
}
