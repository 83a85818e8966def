package se.rx.gl.animation;

import android.graphics.Bitmap;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import se.rx.gl.view.XImageView;
import se.rx.gl.view.XImageWithAlphaView;
import se.rx.gl.view.XView;

/**
 * Switches the bitmap of an XImageView or XImageWithAlphaView as progress passes each frame's
 * threshold. The first frame sits at 0.
 */
public class XKeyFrameAnimation extends XAnimation {

	private ArrayList<XKeyFrame> mFrames;
	private XKeyFrame mCurrentFrame;
    private int mCurrentFrameIndex;
	protected Runnable mRunOnFrameChange;

	public XKeyFrameAnimation(XView view, Bitmap bitmap, long duration, Interpolator interpolator) {
		super(view, duration, interpolator);
		
		if( !(view instanceof XImageWithAlphaView ||
              view instanceof  XImageView))
			throw new IllegalArgumentException();

        mFrames = new ArrayList<XKeyFrame>();
        XKeyFrame keyFrame = new XKeyFrame(bitmap, 0.0f);
        mCurrentFrame = keyFrame;
        mCurrentFrameIndex = 0;
        mFrames.add(keyFrame);
	}

	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#reset()
	 */
	@Override
	public void reset(){
		// Throws, so this animation must not be handed to XAnimationPool.reuse.
		throw new UnsupportedOperationException();
	}
	
	public void setRunOnFrameChange(Runnable runnable){
		this.mRunOnFrameChange = runnable;
	}
	
	public void add(Bitmap bitmap, float at){
		mFrames.add(new XKeyFrame(bitmap, at));
	}
	
	private void setBitmap(Bitmap bitmap){
		if(mView instanceof XImageView)
			((XImageView) mView).setBitmap(bitmap);
		else
			((XImageWithAlphaView) mView).setBitmap(bitmap);
	}
	
	@Override
	protected void runAtStart() {
		// Every period, also one restarted by a repeating set, plays the frames from the first.
		mCurrentFrame = mFrames.get(0);
		mCurrentFrameIndex = 0;
		super.runAtStart();
	}
	
	@Override
	protected void update(float progress) {
        XKeyFrame keyFrame;
		// Within a period the index only moves forward, so earlier frames are not shown again when
		// progress drops. If several thresholds are passed at once, the callback runs for each one
		// and the last frame passed is shown.
		for(int i=mCurrentFrameIndex+1; i < mFrames.size(); i++){
            keyFrame = mFrames.get(i);
			if(keyFrame.getAt() <= progress){
				mCurrentFrame = keyFrame;
                mCurrentFrameIndex = i;
				if(mRunOnFrameChange != null) mRunOnFrameChange.run();
			}
		}
		
		// The bitmap is set on every update, even when the frame has not changed.
		setBitmap(mCurrentFrame.getBitmap());
	}
	
	@Override
	public void setReverse(float reverseAt, boolean reverse) {
		throw new UnsupportedOperationException();
	}
	
	private class XKeyFrame {
		
		private final float mAt;
		private final Bitmap mBitmap;
		
		private XKeyFrame(final Bitmap bitmap, final float at){
			this.mAt = at;
			this.mBitmap = bitmap;
		}
		
		public float getAt(){
			return mAt;
		}
		
		public Bitmap getBitmap(){
			return mBitmap;
		}
		
	}

}
