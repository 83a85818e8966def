/*
 * Runs a group of child animations on one shared clock. The set's span always covers every child,
 * widening as children are added or retimed. Base timing handles the set's start, repeats and
 * pauses, while a restart shifts every child by the same offset and restarts it. Each frame
 * advances the unpaused children, returns finished ones to the pool once no repeats remain, and
 * reports completion when none are left.
 */
package se.rx.gl.animation;

import java.util.Iterator;

import se.rx.gl.XSingleIteratorArrayList;

public class XAnimationSet extends XAnimation{
	
	private XAnimationPool mAnimationPool;
	/**
	 * Holds the child animations, which the set returns to the pool when they finish or when the
	 * set is reset.
	 */
	private XSingleIteratorArrayList<XAnimation> mAnimations;

	XAnimationSet(){
		this.mAnimations = new XSingleIteratorArrayList<XAnimation>();
	}
	
	public void initInstance() {
		super.initInstance(null, 0, null);

		this.mAnimationPool = XAnimationPool.getInstance();
	}
	
	/**
	 * Unset start (-1), end -1, child duration 300: the child reports start -1 and end 299, so the
	 * set becomes start -1, end 299 and duration 300.
	 */
	public void childStartEndTimeUpdated(long startTime, long endTime){
		if(this.mEndTime < endTime) this.mEndTime = endTime;
		if(this.mStartTime == START_ASAP || this.mStartTime > startTime) this.mStartTime = startTime;
		this.mDuration = this.mEndTime - mStartTime;
	}
	
	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#reset()
	 */
	public void reset(){
		super.reset();
		
		for(int i=mAnimations.size()-1; i >= 0 ;i--){
			XAnimation animation = mAnimations.get(i);
			mAnimationPool.reuse(animation);
		}
		
		mAnimations.clear();
	}
	
	@Override
	public boolean doAnimate(long time) {
		// Run for the set's own timing only: repeats and pauses reach the children through
		// setStartTime and mPaused, since update and calculateProgress do nothing here.
		super.doAnimate(time);
		
		if(!mPaused){
			XAnimation animation;
			Iterator<XAnimation> iter = mAnimations.iterator();
			while(iter.hasNext()){
				animation = iter.next();
				if(animation.doAnimate(time)){
					// Finished children are kept while repeats remain so the next period can
					// replay them; in the last period the base loop has counted mRepeat down to 0.
					if(mRepeat == 0){
						iter.remove();
						animation.runAtEnd();
						mAnimationPool.reuse(animation);
					}
				}
			}
		}

		// Ignores the base result: the set is done only when every child has been removed.
		return mAnimations.isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#calculateProgress(long)
	 */
	protected void calculateProgress(long time){
		// No-op, since a set has no interpolator and base update changes nothing.
		return;
	}
	
	@Override
	public void setStartTime(long time) {
		long originalStartTime = mStartTime;
		mStartTime = time;
		mEndTime = mDuration + time;
		
		XAnimation animation;
		
		for(int i=0; i < mAnimations.size(); i++){
			animation = mAnimations.get(i);
			// Each child's setStartTime also calls childStartEndTimeUpdated, and restart lets
			// finished children run again.
			animation.setStartTime(animation.getStartTime() + time - originalStartTime);
			animation.restart();
			
			if(mEndTime < animation.getEndTime()){
				mEndTime = animation.getEndTime();
				mDuration = mEndTime - mStartTime;
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException if the animation already belongs to a set.
	 */
	public void add(XAnimation animation){
		if(animation.isAdded())
			throw new IllegalArgumentException("Animation already added!");
		animation.added();
		animation.setParentAnimationSet(this);
		mAnimations.add(animation);
		
		//update start / end times of the animation set
		childStartEndTimeUpdated(animation.getStartTime(), animation.getEndTime());
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	public void pauseOnRepeat(boolean pause){
		super.pauseOnRepeat(pause);
	}
	
	public void pauseAndSetProgress(float progress){
		super.pauseAndSetProgress(progress);
	}
	
	public void resume(){
		super.resume();
	}

	public XSingleIteratorArrayList<XAnimation> getAnimations(){
		return mAnimations;
	}

	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#setRepeat(int)
	 */
	@Override
	public void setRepeat(int n) {
		super.setRepeat(n);
	}

	@Override
	public void setReverse(float reverseAt, boolean reverse) {
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see se.rx.gl.animation.XAnimation#printInfo()
	 */
	@Override
	public void printInfo() {
		super.printInfo();
		System.out.println("Child Animations info:");
		for(int i=0;i<mAnimations.size();i++){
			mAnimations.get(i).printInfo();
		}
	}
}
