package se.rx.prototypealpha;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import se.rx.gl.XScene;
import se.rx.gl.XScreen;
import se.rx.gl.interfaces.XGameClockProvider;

public class XGameEngine extends Thread implements View.OnTouchListener, XGameClockProvider {
	/** Flag for disabling timer updates. */
	public static boolean updateTime = true;
	/** Timer value */
	public static long gameClock = 0;
	/** Screen constants */
	public static final int SCREEN_NONE = -1;
	public static final int SCREEN_MAIN_MENU = 0;
	public static final int SCREEN_PLAY_INFINITY = 1;

	private volatile boolean mRunning;

	private XScreen mScreen;

	/** Screen id for current screen. */
	private int mCurrentScreenId = SCREEN_NONE;
	/** Screen id for next screen. */
	private int mNextScreenId = SCREEN_PLAY_INFINITY;

	/** Handle to the surface manager object we interact with */
	private final SurfaceView mSurfaceView;
	/** Active SurfaceHolder for thread */
	private SurfaceHolder mSurfaceHolder;
	/** Active Resources for thread */
	private Resources mResources;

	private static long gameClockNow;
	private static long gameClockLast;

	private XScene mXScene;


	public XGameEngine(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;

		mSurfaceHolder = mSurfaceView.getHolder();
		mResources = mSurfaceView.getResources();

		// The scene is sized from the view's width and height as they are when this constructor
		// runs.
		mXScene = new XScene(mSurfaceView.getWidth(), mSurfaceView.getHeight(), 0, 0, this, mSurfaceView.getContext());
	}

	public void setRunning(boolean running) {
		mRunning = running;
	}

	public void setScreen(XScreen screen) {
		mScreen = screen;
	}

	public void setNextScreen(int nextScreenId) {
		mNextScreenId = nextScreenId;
	}

	@Override
	public void run() {
		mRunning = true;
		// Both stamps start equal so the first clock delta is only the time between here and the
		// first loop pass.
		gameClockNow = gameClockLast = System.currentTimeMillis();

		// main loop
		while (mRunning) {
			// The game clock accumulates elapsed wall time only while updateTime is set. Scenes
			// read it through getTime instead of the system clock.
			if (updateTime) {
				gameClockLast = gameClockNow;
				gameClockNow = System.currentTimeMillis();
				gameClock += gameClockNow - gameClockLast;
			}
			
			// A screen change costs one loop pass with no frame drawn: the id is adopted here and
			// drawing resumes on the next pass.
			if (mCurrentScreenId == mNextScreenId) {
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas();
					if (null != c) {
						// Drawing holds the holder's monitor, so other code that locks on the same
						// holder cannot run during the draw.
						synchronized (mSurfaceHolder) {
							if (mXScene != null) {
								mXScene.doDraw(c);
							}
						}
					}
				} finally {
					if (null != c) {
						// do this in a finally so that if an exception is
						// thrown during the above, we don't leave the Surface
						// in an inconsistent state
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			} else {
				mCurrentScreenId = mNextScreenId;
			}
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touches are reported as unhandled until a screen object exists and a screen id has been
		// adopted.
		if (mScreen != null && mCurrentScreenId != SCREEN_NONE)
			return mScreen.handleTouch(event);
		return false;
	}

	@Override
	public long getTime() {
		return gameClock;
	}
}
