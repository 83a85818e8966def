/*
 * Ties a rendering view, a game clock and an Android view to a scene whose size follows the view.
 * After init registers the engine as the size listener, each nonzero size report reads gesture and
 * cutout insets on newer platforms. It builds a fresh XScene when none exists or the size differs
 * from the last report, hands it to the rendering view, then asks the subclass to change screen.
 * Subclasses supply the background and the screen switching.
 */
package se.rx.gl;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.interfaces.XOnSizeChangedListener;
import se.rx.gl.interfaces.XRenderingView;

public abstract class XEngine
	implements XOnSizeChangedListener
{
	protected XScene mScene;
	
	protected int mPaddingLeft = 0, mPaddingTop = 0;
	// width & height of the window.
	protected int mWidth;
	protected int mHeight;

	protected XGameClockProvider mGameClockProvider;

	protected XRenderingView mRenderingView;

	protected final Context mContext;

	protected View mView;

	protected abstract void changeScreenIfAble(boolean rewindOneScreen);

	protected abstract void setBackgroundIfNeeded();

	public Context getContext()
	{
		return mContext;
	}

	public XScene getScene()
	{
		return mScene;
	}

	public XEngine(Context context)
	{
		mContext = context;
	}

	public void init(XGameClockProvider gameClockProvider, XRenderingView renderingView, View view)
	{
		// Detach from the previous rendering view so its later size reports no longer reach this
		// engine.
		if (mRenderingView != null)
			mRenderingView.setOnSizeChangedListener(null);
		mView = view;
		mGameClockProvider = gameClockProvider;
		mRenderingView = renderingView;
		// No size is known for this view yet, so its first report builds a scene on it with this
		// clock, even at the size of the previous view.
		mWidth = 0;
		mHeight = 0;
		mRenderingView.setOnSizeChangedListener(this);
	}

	@Override
	public void onSizeChanged(int width, int height)
	{
		// A zero dimension means there is no usable layout yet, so nothing is built or stored.
		if (width == 0 || height == 0)
			return;

		// keep content clear of system gesture areas and display cutouts
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			Insets systemGesturesInsets = mView.getRootWindowInsets().getInsets(
					WindowInsets.Type.systemGestures());
			Insets cutOutInsets = mView.getRootWindowInsets().getInsets(
					WindowInsets.Type.displayCutout());

			// Each side's padding is the larger of the two insets, e.g. cutout 80 and gesture 40
			// give 80.
			mPaddingLeft = Math.max(cutOutInsets.left, systemGesturesInsets.left);
			mPaddingTop = Math.max(cutOutInsets.top, systemGesturesInsets.top);
		}

		if (mScene == null)
		{
			mScene = new XScene(mRenderingView.getVisibleWidth(), mRenderingView.getVisibleHeight(), mPaddingLeft, mPaddingTop, mGameClockProvider, mContext);
			setBackgroundIfNeeded();
			mRenderingView.setScene(mScene);
		}
		else if (mWidth != width || mHeight != height)
		{
			mScene = new XScene(mRenderingView.getVisibleWidth(), mRenderingView.getVisibleHeight(), mPaddingLeft, mPaddingTop, mGameClockProvider, mContext);
			setBackgroundIfNeeded();
			mRenderingView.setScene(mScene);
		}

		mWidth = width;
		mHeight = height;

		// Runs on every nonzero report with rewind set, even when the existing scene was kept.
		changeScreenIfAble(true);
	}
}
