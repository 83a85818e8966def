/*
 * Holds what one frame shows: an optional background view, ordered child views, running animations
 * and queued runnables, all within a bounds rectangle set at construction. On each draw it first
 * drains the runnables, then advances every animation to the clock provider's time and returns
 * finished ones to the shared pool after their end action. Last it draws the background and then
 * each child. Animations can also be removed per view, including those nested inside animation
 * sets.
 */
package se.rx.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.LinkedList;

import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XAnimationSet;
import se.rx.gl.interfaces.XBounds;
import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.view.XLabelView;
import se.rx.gl.view.XView;

public class XScene
	implements XBounds
{
	// drawn in list order, so later children end up on top
	private final XSingleIteratorArrayList<XView> mChildren = new XSingleIteratorArrayList<XView>();
	private XView mBackgroundView;

	private static XView sViewToDebug;
	private static Paint sPaint;

	private static Paint sViewDebugBackgroundPaint;

	private static Paint sViewDebugBorderPaint;

	private final RectF mBounds;

	private final XGameClockProvider mGameClockProvider;

	private final XSingleIteratorArrayList<XAnimation> mAnimations = new XSingleIteratorArrayList<XAnimation>();
	private final LinkedList<Runnable> mRunnables = new LinkedList<Runnable>();

	private final Context mContext;

	private int mPaddingX, mPaddingY;
	
	private long mFPSCurrentTime = -1;
	private long mFPSCount = 0;
	private long mFPSTotal = 0;
	private long mFPSSeconds = 0;
	private long mFPSMin = Long.MAX_VALUE;
	private long mFPSMax = Long.MIN_VALUE;
	private XLabelView mFPSLabel = new XLabelView(this);

	private final XAnimationPool mAnimationPool;

	public Context getContext()
	{
		return mContext;
	}
	
	public void setBackgroundView(XView view)
	{
		mBackgroundView = view;
	}
	
	public XView getBackgroundView()
	{
		return mBackgroundView;
	}
	
	public XScene(int width, int height, int paddingX, int paddingY, XGameClockProvider gameClockProvider, Context c)
	{	
		mContext = c;
		mGameClockProvider = gameClockProvider;
		mPaddingX = paddingX;
		mPaddingY = paddingY;
		mBounds = new RectF(0, 0, width, height);
		
		mAnimationPool = XAnimationPool.getInstance();
	}

	public int getWidth()
	{
		return (int) mBounds.width();
	}

	public int getHeight()
	{
		return (int) mBounds.height();
	}
	
	public int getPaddingX()
	{
		return mPaddingX;
	}
	
	public int getPaddingY()
	{
		return mPaddingY;
	}
	
	@Override
	public RectF getBounds()
	{
		return mBounds;
	}
	
	/**
	 * Lazily created and shared by every scene; synchronized so concurrent first calls still build
	 * one paint.
	 */
	public static synchronized Paint getDefaultPaint()
	{
		if (sPaint == null)
		{
			sPaint = new Paint();
			sPaint.setColor(Color.WHITE);
		}

		return sPaint;
	}

	public void add(XView view)
	{
		mChildren.add(view);
	}

	public void add(XView view, int index)
	{
		mChildren.add(index, view);
	}

	public void addFirst(XView view)
	{
		mChildren.add(0, view);
	}

	public void remove(XView view)
	{
		mChildren.remove(view);
	}
	
	public XView get(int index)
	{
		return mChildren.get(index);
	}
	
	public void addAnimation(XAnimation animation)
	{
		// Rejects an animation already marked added, then marks it, so the same object cannot be
		// queued twice.
		if (animation.isAdded())
			throw new IllegalArgumentException("Animation already added!");
		
		animation.added();
		mAnimations.add(animation);
	}

	public void addRunnable(Runnable runnable)
	{
		mRunnables.add(runnable);
	}
	
	public static void debugView(XView view, Canvas canvas)
	{
		// Outlines the view stored by the previous call with a fill and a red border, then stores
		// this one, so each highlight trails one call behind.
		if (sViewToDebug != null)
		{
			if (sViewDebugBackgroundPaint == null)
			{
				sViewDebugBackgroundPaint = new Paint();
				sViewDebugBackgroundPaint.setColor(0x40FF0000);
				sViewDebugBorderPaint = new Paint();
				sViewDebugBorderPaint.setColor(Color.RED);
				sViewDebugBorderPaint.setStyle(Paint.Style.STROKE);
			}
			RectF rect = sViewToDebug.getScaledBounds();
		
			canvas.drawRect(rect, sViewDebugBackgroundPaint);
			canvas.drawRect(rect, sViewDebugBorderPaint);
		}
		
		sViewToDebug = view;
	}
	
	public void doDraw(Canvas canvas)
	{
		// Queued runnables run newest first, before animating and drawing. Each is taken off
		// before it runs, so one that queues another leaves it to run next.
		while (!mRunnables.isEmpty())
		{
			mRunnables.removeLast().run();
		}

		long currentGameTime = mGameClockProvider.getTime();

		// The list's single iterator tracks removals, so iter.remove keeps the walk in step;
		// starting another iteration of this list before this loop ends makes iterator() throw.
		Iterator<XAnimation> iter = mAnimations.iterator();
		while (iter.hasNext())
		{
			XAnimation animation = iter.next();
			
			// A true result removes the animation before its end action runs, and then it is
			// handed to the pool.
			if (animation.doAnimate(currentGameTime))
			{
				iter.remove();
				animation.runAtEnd();
				reuseAnimation(animation);
			}
		}

		// Background first, then children in list order, so the children draw over it.
		if (mBackgroundView != null)
			mBackgroundView.doDraw(canvas);

		for (XView view : mChildren)
			view.doDraw(canvas);
	}

	public void removeAllAnimationsForView(XView view)
	{
		removeAllAnimationsForView(view, mAnimations);
	}
	
	private void removeAllAnimationsForView(XView view,
			XSingleIteratorArrayList<XAnimation> list)
	{
		// Recurses into sets and removes matching leaf animations from each set's own list; a set
		// itself is never removed here. The index steps back after each removal so the entry that
		// shifts into its place is not skipped.
		for (int i = 0; i < list.size(); i++)
		{
			XAnimation animation = list.get(i);
			if (animation instanceof XAnimationSet)
			{
				removeAllAnimationsForView(view, ((XAnimationSet) animation).getAnimations());
			}
			else
			{
				if (animation.getView() == view)
				{
					reuseAnimation(animation);
					list.remove(i);
					i--;
				}
			}
		}
	}
	
	public void removeAnimation(XAnimation animation)
	{
		// Handed to the pool whether or not the list held it.
		mAnimations.remove(animation);
		reuseAnimation(animation);
	}

	private void reuseAnimation(XAnimation animation)
	{
		mAnimationPool.reuse(animation);
	}

	public void removeAllChildren()
	{
		// Removes back to front through remove(int), so each removal also adjusts the list's
		// iteration index.
		for (int i = mChildren.size() - 1; i >= 0; i--)
			mChildren.remove(i);
	}

	public void clearAnimations()
	{
		// Unlike removeAnimation, these animations are not returned to the pool.
		for (int i = mAnimations.size() - 1; i >= 0; i--)
			mAnimations.remove(i);
	}
	
	/**
	 * 
	 * @return the game clock provider
	 */
	public XGameClockProvider getGameClockProvider()
	{
		return mGameClockProvider;
	}
}
