/*
 * Android view that draws an XScene on its canvas and keeps the game clock for it. The clock
 * advances by the wall time elapsed between draws (while updating is on) and between setScene
 * calls. With auto-invalidate on, each draw of a scene requests the next. Measuring reports
 * landscape sizes to a registered listener, which also gets the last stored size at once on
 * registration. Touches go to the current XScreen once a scene has been set.
 */
package se.rx.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.interfaces.XOnSizeChangedListener;
import se.rx.gl.interfaces.XRenderingView;

public class XHardwareAcceleratedRenderingView
	extends View
	
	implements View.OnTouchListener, XGameClockProvider, XRenderingView
{
	private long mGameClock = 0;
	private long mGameClockLast = 0;
	private long mGameClockNow = 0;
	
	private XScene mScene;
	private XScreen mScreen;
	
	private boolean mUpdateTime = true;

	private int mWidth;
	private int mHeight;

	private XOnSizeChangedListener mOnSizeChangedListener;

	private boolean mAutoInvalidate = false;
	
	public XHardwareAcceleratedRenderingView(Context context, AttributeSet attrs)
	{	
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mUpdateTime)
		{
			// On the first call the last reading is 0, so the clock jumps by the full current time
			// in milliseconds.
			mGameClockLast = mGameClockNow;
			mGameClockNow = System.currentTimeMillis();

			mGameClock += mGameClockNow - mGameClockLast;
		}
		
		if (mScene != null)
		{
			mScene.doDraw(canvas);
		
			if (mAutoInvalidate)
				invalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Without a screen the touch is not consumed.
		return mScreen != null && mScreen.handleTouch(event);
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		int width = MeasureSpec.getSize(widthSpec);
		int height = MeasureSpec.getSize(heightSpec);
		
		// only landscape sizes are reported
		if (width > 0 && height > 0 && width >= height)
		{
			mWidth = width;
			mHeight = height;

			if (mOnSizeChangedListener != null)
				mOnSizeChangedListener.onSizeChanged(width, height);
		}
		
		// The measured size is the spec's size whatever its mode, portrait included.
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void setAutoInvalidate(boolean autoInvalidate)
	{
		// Only a change from off to on starts the chain; later draws keep it going while the flag
		// stays on.
		if (autoInvalidate != mAutoInvalidate)
		{
			mAutoInvalidate = autoInvalidate;
			if (autoInvalidate)
				invalidate();
		}
	}
	
	@Override
	public long getTime()
	{
		return mGameClock;
	}

	@Override
	public void setScene(XScene scene)
	{
		mScene = scene;

		mGameClockLast = mGameClockNow;
		mGameClockNow = System.currentTimeMillis();

		mGameClock += mGameClockNow - mGameClockLast;

		setOnTouchListener(this);
	}

	@Override
	public void setScreen(XScreen screen)
	{
		mScreen = screen;
	}

	@Override
	public int getVisibleWidth()
	{
		return mWidth;
	}

	@Override
	public int getVisibleHeight()
	{
		return mHeight;
	}

	@Override
	public void setOnSizeChangedListener(XOnSizeChangedListener onSizeChangedListener)
	{
		mOnSizeChangedListener = onSizeChangedListener;

		if (onSizeChangedListener != null && mWidth != 0 && mHeight != 0)
			onSizeChangedListener.onSizeChanged(mWidth, mHeight);
	}
}
