package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.XUtils;
import se.rx.gl.view.XView;

public class XAlphaAnimation extends XAnimation{

	private int mStartAlpha, mEndAlpha;
	/**
	 * if false then animation will enable children optimization.
	 * no change to the alpha val will be performed on the children views but parent will be done.
	 * Default is true
	 */
	private boolean mIncludeChildren = true;

	/**
	 * Package-private, so instances are obtained through XAnimationPool, which calls initInstance
	 * on every hand-out.
	 */
	XAlphaAnimation() {

	}

	public void initInstance(XView view, int startAlpha, int endAlpha, long duration, Interpolator interpolator){
		super.initInstance(view, duration, interpolator);
		this.mStartAlpha = startAlpha;
		this.mEndAlpha = endAlpha;
	}

	/*
	 * (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#reset()
	 */
	public void reset(){
		super.reset();
		mStartAlpha = 0;
		mEndAlpha = 0;
		mIncludeChildren = true;
	}
	
	/**
	 * The interpolated value is truncated to int and then clamped to 0..255. For example, start 0,
	 * end 255 and progress 0.5 give 127.
	 */
	@Override
	public void update(float progress) {
		// TODO decide if int or float will be used for alpha channel
		this.mView.setAlpha(XUtils.minMax(0, 255, (int) (mStartAlpha + (mEndAlpha - mStartAlpha) * progress)), mIncludeChildren);
	}
	
	/**
	 * if false then animation will enable children optimization.
	 * no change to the alpha val will be performed on the children views but parent will be done.
	 * Default is true
	 */
	public void includeChildren(boolean include) {
		mIncludeChildren = include;
	}
}
