/*
 * Holds one touch sample (position, press flag and filler flag) as a node of a singly linked list
 * through next. Each point stays drawable for ANIM_TIME clock units after its last init.
 */
package se.rx.prototypealpha.data;

import se.rx.gl.interfaces.XGameClockProvider;

public class TouchPoint
{
	public float x;
	public float y;

	public boolean actionDown;
	public boolean filler;

	public TouchPoint next;

	long endTime;

	XGameClockProvider mClock;

	public TouchPoint(final XGameClockProvider clock, final float x, final float y, final boolean filler, final boolean actionDown)
	{
		// Must be assigned before init, because init reads the clock to set endTime.
		mClock = clock;
		init(x, y, filler, actionDown);
	}

	public void init(final float x, final float y, final boolean filler, final boolean actionDown)
	{
		this.x = x;
		this.y = y;
		this.filler = filler;
		this.actionDown = actionDown;
		next = null;
		endTime = mClock.getTime() + ANIM_TIME;
	}

	static final int ANIM_TIME = 500;

	public boolean shouldDraw()
	{
		return endTime > mClock.getTime();
	}
}
