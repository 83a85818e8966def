/*
 * Moves a view along a fixed delta relative to another view, keeping the offset between them that
 * was measured at construction, so the view follows that other view while it moves.
 */
package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.view.XView;

public class XRelativeMoveAnimation extends XAnimation{


	private XView mParentView;
	private float mParentXOffset, mParentYOffset;
	private float mDeltaX, mDeltaY;
	
	
	public XRelativeMoveAnimation(XView view, XView parentView, float deltaX, float deltaY, long duration, Interpolator interpolator){
		super(view, duration, interpolator);
		
		// View at 50 and parent at 20 give offset 30; parent later at 40, delta 10, progress 0.5
		// give 40 + 30 + 5 = 75.
		this.mParentXOffset = view.getX() - parentView.getX();
		this.mParentYOffset = view.getY() - parentView.getY();
		this.mDeltaX = deltaX;
		this.mDeltaY = deltaY;
		this.mParentView = parentView;
	}



	@Override
	public void update(float progress) {
		this.mView.moveTo(this.mParentView.getX() + this.mParentXOffset + this.mDeltaX * progress,
				this.mParentView.getY() + this.mParentYOffset + this.mDeltaY * progress);
	}

}
