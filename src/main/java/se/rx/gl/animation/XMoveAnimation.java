package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.view.XView;

public class XMoveAnimation extends XAnimation{

	private float mFromX, mFromY, mToX, mToY;
	private float mDeltaX, mDeltaY;

    XMoveAnimation(){

    }

	/**
	 * 
	 * @param view
	 * @param startX - Start X-position.
	 * @param startY - Start Y-position.
	 * @param endX - End X-position.
	 * @param endY - End Y-position.
	 */
	public void initInstance(XView view, float startX, float startY, float endX, float endY, long duration,
			Interpolator interpolator){
		super.initInstance(view, duration, interpolator);
		
		this.mFromX = startX;
		this.mFromY = startY;
		this.mToX = endX;
		this.mToY = endY;
		this.mDeltaX = endX - startX;
		this.mDeltaY = endY - startY;

		// Marked initialized so that init does not replace the given positions with the view's
		// current position. doAnimate clears this flag when a period ends, so a later restart
		// reads the start from the view.
		this.mInitialized = true;
	}
	/**
	 * 
	 * Move animation with only delta values.
	 * Do not know distances, value for from and to at the instance construct.
	 * 
	 * @param view
	 * @param deltaX
	 * @param deltaY
	 * @param duration
	 * @param interpolator
	 */
	public void initInstance(XView view, float deltaX, float deltaY, long duration, Interpolator interpolator){
		// Absolute positions are unknown here; init reads them from the view when the animation
		// first starts.
		super.initInstance(view, duration, interpolator);
		this.mDeltaX = deltaX;
		this.mDeltaY = deltaY;
	}
	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#reset()
	 */
	@Override
	public void reset(){
		super.reset();

		this.mFromX = 0;
		this.mFromY = 0;
		this.mToX = 0;
		this.mToY = 0;
		this.mDeltaX = 0;
		this.mDeltaY = 0;
	}

	@Override
	protected void init() {
        // Example: a view at x 100 with delta 50 moves from 100 to 150.
        if(!mInitialized){
            this.mFromX = this.mView.getX();
            this.mFromY = this.mView.getY();
            this.mToX = this.mFromX + mDeltaX;
            this.mToY = this.mFromY + mDeltaY;
            mInitialized = true;
        }
	}

    @Override
    protected void update(float progress) {
        this.mView.moveTo(this.mFromX + (this.mToX - this.mFromX) * progress,
                this.mFromY + (this.mToY - this.mFromY) * progress);
    }


}
