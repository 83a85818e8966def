/*
 * Base for a screen bound to one scene, with show, hide, load and release left to subclasses and
 * an atomic counter of blocking animations.
 */
package se.rx.gl;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class XScreen
{
	protected XScene mScene;
	
	private AtomicInteger mBlockingAnimations = new AtomicInteger();
	
	protected void startBlockingAnimation()
	{
		mBlockingAnimations.incrementAndGet();
	}

	protected void stopBlockingAnimation()
	{
		mBlockingAnimations.decrementAndGet();
	}

	public abstract void show(boolean reverse);
	public abstract void hide(boolean reverse);
	public abstract void load();
	public abstract void release();
	
	protected boolean isRunningBlockingAnimation()
	{
		// Start and stop calls must pair; any unmatched start keeps this true.
		return mBlockingAnimations.get() > 0;
	}

	public XScene getScene()
	{
		return mScene;
	}

	public XScreen(XScene scene)
	{
		mScene = scene;
	}
	
	public void doDraw(Canvas canvas)
	{
		
	}
	
	/**
	 * By default every touch is consumed.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		return true;
	}
}
