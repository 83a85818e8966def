/*
 * Drives a view over time from a frame loop that calls doAnimate with the current time. The first
 * call fixes an unset start time, and the first call at or after the start runs init and the start
 * hooks once. After that each frame turns elapsed time into a progress in [0,1] through
 * calculateProgress and the interpolator, then passes it to update, which subclasses override to
 * change the view. When a period ends, doAnimate applies the end value and then finishes
 * (returning true), starts a repeat at the old end time, or pauses until resume. The timing
 * setters keep the end time equal to start plus duration and report each change to an enclosing
 * XAnimationSet.
 */
package se.rx.gl.animation;

import android.view.animation.Interpolator;

import se.rx.gl.view.XView;

public class XAnimation {

    /**
     * As a start time, -1 still enters the sums: setDuration(300) while the start is unset gives
     * an end time of 299, and a later setStartTime or a parent set moves the whole span.
     */
    public static final int START_ASAP = -1;
    /**
     * With this count mRepeat is never decremented, so periods repeat until the animation is
     * paused or reset.
     */
    public static final int REPEAT_INFINITY = -1;

    protected XView mView;
    protected Interpolator mInterpolator;

    /**
     * Set once the final period has been applied; from then on doAnimate returns true at once
     * until restart clears it.
     */
    protected boolean mUpdatedAtEnd = false;
    protected boolean mVisibleAtEnd = true;
    protected boolean mVisibleAtStart = false;
    /**
     * All times use the unit of the value passed to doAnimate. mReverseTime is the absolute
     * turning point once the start is known, and a duration only while the start is unset.
     */
    protected long mStartTime, mEndTime, mDuration, mReverseTime;
    /**
     * Interpolated value from the last calculateProgress, or the raw value given to
     * pauseAndSetProgress.
     */
    protected float mProgress;
    /**
     * number of times the animation will be repeated, end value is update and then repeated.
     * zero means only once
     */
    protected int mRepeat;
    /**
     * time to reverse in percent of progress (0 < mReverseAt < 1.0).
     */
    protected float mReverseAt;
    /**
     * When set, progress climbs to 1 at mReverseTime and falls back to 0 by mEndTime, and a
     * finished period applies update(0) instead of update(1).
     */
    protected boolean mReverse;
    protected boolean mPaused = false;
    protected boolean mPauseOnRepeat = false;
    protected boolean mInitialized = false;
    /**
     * Records that init and the start hooks have run; restart clears it so they run again on the
     * next frame past the start.
     */
    protected boolean mStarted = false;
    /**
     * Set by XAnimationSet.add so the same instance cannot be added twice; reset clears it.
     */
    protected boolean mAdded = false;
    /**
     * Set when a period ends under pauseOnRepeat, so the next period is timed from the first frame
     * after resume.
     */
    protected boolean mRestartAtResume = false;




    //When only to update the view that belong to this animation
    protected XView mLayoutAtStartView;
    /**
     * Anchors handed to mView.layout together with mLayoutAtStartView each time runAtStart runs.
     */
    protected float mLayoutAtStartAnchorX;
    protected float mLayoutAtStartAnchorY;
    protected float mLayoutAtStartTargetAnchorX;
    protected float mLayoutAtStartTargetAnchorY;


    protected Runnable mRunAtStart;
    protected Runnable mRunAtEnd;

    /**
     * Notified by setStartTime and setDuration so the set can widen its own span.
     */
    protected XAnimationSet mParentAnimationSet;

    //TODO add a XView[] that will be update whenever x or y changes on mView

    public XAnimation(){}

    public XAnimation(XView view, long duration, Interpolator interpolator){
        initInstance(view, duration, interpolator);
    }

    public void initInstance(XView view, long duration, Interpolator interpolator){
        this.mView = view;
        // A start time of START_ASAP means unset, so the first doAnimate call starts the animation
        // at that frame's time.
        this.mStartTime = START_ASAP;
        setDuration(duration);
        this.mInterpolator = interpolator;
    }

    /**
     * Returns the instance to its pooled state. The start time becomes 0, not START_ASAP, so
     * initInstance must run before reuse.
     */
    public void reset(){
        this.mParentAnimationSet = null;
        this.mView = null;
        this.mInterpolator = null;
        this.mReverse = false;
        this.mReverseTime = 0;
        this.mStartTime = 0;
        this.mEndTime = 0;
        this.mDuration = 0;
        mUpdatedAtEnd = false;
        mVisibleAtEnd = true;
        mVisibleAtStart = false;
        mProgress = 0.0f;
        mRepeat = 0;
        mReverseAt = 0;
        mInitialized = false;
        mStarted = false;
        mAdded = false;
        mPaused = false;
        mPauseOnRepeat = false;
        mRestartAtResume = false;
        mLayoutAtStartView = null;
        mLayoutAtStartAnchorX = 0;
        mLayoutAtStartAnchorY = 0;
        mLayoutAtStartTargetAnchorX = 0;
        mLayoutAtStartTargetAnchorY = 0;
        mRunAtStart = null;
        mRunAtEnd = null;
    }

    public void restart(){
        this.mStarted = false;
        mUpdatedAtEnd = false;
    }

    /**
     * Start 1000 with duration 200 gives end 1200; the reverse point is recomputed because it is
     * absolute.
     */
    public void setStartTime(long time){
        this.mStartTime = time;
        this.mEndTime = this.mDuration + time;
        if(mReverse)
            calculateReverseTime();
        if(this.mParentAnimationSet != null)
            this.mParentAnimationSet.childStartEndTimeUpdated(mStartTime, mEndTime);
    }

    public void setDuration(long duration){
        this.mDuration = duration;
        this.mEndTime = this.mStartTime + duration;
        if(mReverse)
            calculateReverseTime();
        if(this.mParentAnimationSet != null)
            this.mParentAnimationSet.childStartEndTimeUpdated(this.mStartTime, this.mEndTime);
    }

    /**
     * reverseAt is a fraction of the duration; 0.5 turns the motion back at the midpoint.
     */
    public void setReverse(float reverseAt, boolean reverse){
        this.mReverseAt = reverseAt;
        this.mReverse = reverse;
        if(reverse)
            calculateReverseTime();
    }

    /**
     * Duration 200, reverseAt 0.5 and start 1000 give 1100; with the start unset it stays 100
     * until setStartTime adds the start.
     */
    public void calculateReverseTime(){
        mReverseTime = (long) (mDuration * mReverseAt);
        if(mStartTime != START_ASAP)
            mReverseTime += mStartTime;
    }

    /**
     * Counts extra periods: 2 gives three periods in all, REPEAT_INFINITY repeats without end.
     */
    public void setRepeat(int repeatTimes){
        mRepeat = repeatTimes;
    }

	public long getStartTime(){
		return mStartTime;
	}

    public long getEndTime(){
        return mEndTime;
    }

    public long getDuration(){
        return mDuration;
    }

    /**
     * doAnimate itself runs mRunAtEnd only between periods; after the last period it is run by the
     * caller, as XAnimationSet does for its children.
     */
    public void runAtEnd(){
        if(this.mRunAtEnd != null)
            this.mRunAtEnd.run();
    }

    /**
     * Returns true only once the last period has ended; false while waiting, running, paused or
     * between repeats.
     */
    public boolean doAnimate(long time){
        if(mPaused) return false;
		else if(mUpdatedAtEnd) return true;
		if(mStartTime == START_ASAP) setStartTime(time);
		// A period held back by pauseOnRepeat starts at the first frame after resume.
		if(mRestartAtResume){
			mRestartAtResume = false;
			setStartTime(time);
		}
		if(!hasStarted(time)) return false;

        if(!mStarted){
            init();
            mStarted = true;
            runAtStart();
        }

        // Loops so that one late frame can pass several periods. Start 1000, duration 100, repeat
        // 2, frame 1250: period 1000 to 1100 ends (repeat becomes 1), period 1100 to 1200 ends
        // (repeat 0), and progress is 0.5 in 1200 to 1300.
        while(hasEnded(time)){
            // Lets an init override that tests this flag, as XMoveAnimation does, redo its setup
            // when restart makes init run again.
            mInitialized = false;
            if(mReverse)
                update(0);
            else
                update(1);

            //check if animation should only be run once
            if(mRepeat == 0){
                // Last period: the end value was just applied, so only the end visibility and the
                // done flag remain.
                if(mView != null) mView.setVisible(mVisibleAtEnd);
                mUpdatedAtEnd = true;
                return true;
            } if(mRepeat != REPEAT_INFINITY && mRepeat-- <= 0){
                continue;
            }

            // The view is reset to its start values before pausing. resume clears both the pause
            // and the pause-on-repeat flags, and the next period starts when the frames go on.
            if(mPauseOnRepeat){
                // The view is put back to its start values before pausing.
                update(0);
                mPaused = true;
                mRestartAtResume = true;

                return false;
            }

            // The next period begins at the old end time, not at the frame time, so repeats do not
            // drift with frame timing.
            setStartTime(mEndTime);
            calculateProgress(time);
            // Each repeated period runs the end hook of the period just finished and then the
            // start hooks of the next.
            if(mRunAtEnd != null) mRunAtEnd.run();
            runAtStart();
        }

        calculateProgress(time);
        update(mProgress);

        return false;
    }

    /**
     * Runs at the first start and at the start of every repeated period. mView must be non-null
     * whenever a layout view or visible-at-start is set.
     */
    protected void runAtStart(){
        if(mRunAtStart != null) mRunAtStart.run();
        if(mLayoutAtStartView != null){
            mView.layout(mLayoutAtStartAnchorX, mLayoutAtStartAnchorY, mLayoutAtStartView,
                    mLayoutAtStartTargetAnchorX, mLayoutAtStartTargetAnchorY);
        }
        if(mVisibleAtStart){
            mView.setVisible(true);
        }
    }

    protected void init(){
        mInitialized = true;
    }

    /**
     * Override to alter update
     * @param progress Normalized value in the range [0:1]. By default it will be transformed with an interpolator
     */
    protected void update(float progress){

    }

    /**
     * The ratio is computed only once time has passed the start, and mInterpolator must be
     * non-null here. Reverse example: start 1000, turn at 1100, end 1200, time 1150 gives 1 -
     * 50/100 = 0.5.
     */
    protected void calculateProgress(long time){
        if(time > mStartTime){
            if(mReverse){
                if(time < mReverseTime)
                    mProgress = (float)(time - mStartTime) / (mReverseTime - mStartTime);
                else
                    mProgress = 1 - ((float)(time - mReverseTime) / (mEndTime - mReverseTime));
            } else
                mProgress = (float)(time - mStartTime) / mDuration;
        }

        mProgress = mInterpolator.getInterpolation(mProgress);
    }

    public boolean hasStarted(long time) {
        return (mStartTime != START_ASAP && time >= mStartTime);
    }

    /**
     * The comparison is strict, so a frame exactly at mEndTime is an ordinary update with raw
     * progress 1 (0 when reversing).
     */
    public boolean hasEnded(long time){
        return time > mEndTime;
    }

    public XView getView(){
        return mView;
    }

    public void setVisibleAtEnd(boolean visible){
        mVisibleAtEnd = visible;
    }

    public void setVisibleAtStart(boolean visible){
        mVisibleAtStart = visible;
    }

    public boolean getVisibleAtEnd() {
        return mVisibleAtEnd;
    }

    public void added(){
        mAdded = true;
    }

    public boolean isAdded(){
        return mAdded;
    }

    public void pause(){
        mPaused = true;
    }

    /**
     * The given progress reaches update as is, without the interpolator.
     */
    public void pauseAndSetProgress(float progress){
        this.mProgress = progress;
        mPaused = true;

        update(progress);
    }

    /**
     * When true, the animation pauses at each period boundary after resetting the view to its
     * start values.
     */
    public void pauseOnRepeat(boolean pauseOnRepeat){
        mPauseOnRepeat = pauseOnRepeat;
    }

    /**
     * Also clears pause-on-repeat, so later periods run on without stopping.
     */
    public void resume(){
        mPauseOnRepeat = false;
        mPaused = false;
    }

    /**
     * At each start the view is laid out by anchor (anchorX, anchorY) against layoutBy at
     * (targetAnchorX, targetAnchorY).
     */
    public void layoutAtStart(float anchorX, float anchorY, XView layoutBy, float targetAnchorX, float targetAnchorY) {
        this.mLayoutAtStartAnchorX = anchorX;
        this.mLayoutAtStartAnchorY = anchorY;
        this.mLayoutAtStartView = layoutBy;
        this.mLayoutAtStartTargetAnchorX = targetAnchorX;
        this.mLayoutAtStartTargetAnchorY = targetAnchorY;
    }

    public void setRunAtStart(Runnable runnable){
        this.mRunAtStart = runnable;
    }

    public void setRunAtEnd(Runnable runnable){
        this.mRunAtEnd = runnable;
    }

    public void setParentAnimationSet(XAnimationSet set){
        this.mParentAnimationSet = set;
    }

    public void printInfo(){
        System.out.println(this + " startTime: " + mStartTime + " endTime: " + mEndTime
                + " duration: " + mDuration + " repeat: " + mRepeat);
    }
}
