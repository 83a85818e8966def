/*
 * Keeps free lists of animation instances so they can be reused instead of allocated. Each getter
 * takes the most recently returned instance of its type, or creates one if the list is empty, and
 * initialises it through initInstance. reuse resets an instance and files it under its type, so
 * callers must stop using it afterwards. The instance is a lazily created singleton, and its
 * getters and reuse are synchronized on it.
 */
package se.rx.gl.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;

import se.rx.gl.view.XView;

public class XAnimationPool {

	private static XAnimationPool sXAnimationPool;
	
	/**
	 * The lists hold only instances that reuse has already reset.
	 */
	private ArrayList<XAlphaAnimation> mAlphaAnimations;
	private ArrayList<XMoveAnimation> mMoveAnimations;
	private ArrayList<XZoomAnimation> mZoomAnimations;
	private ArrayList<XAnimationSet> mAnimationSets;
	
	private XAnimationPool() {
		mAlphaAnimations = new ArrayList<XAlphaAnimation>();
		mMoveAnimations = new ArrayList<XMoveAnimation>();
		mZoomAnimations = new ArrayList<XZoomAnimation>();
		mAnimationSets = new ArrayList<XAnimationSet>();
	}

	public static XAnimationPool getInstance(){
		if(sXAnimationPool == null)
			sXAnimationPool = new XAnimationPool();
		
		return sXAnimationPool;
	}
	
	/**
	 * Taking from the end of the list makes reuse last-in first-out and avoids shifting the list.
	 */
	public synchronized XAlphaAnimation getAlphaAnimation(XView view, int startAlpha, int endAlpha, long duration, Interpolator interpolator){
		XAlphaAnimation animation;
		if(!mAlphaAnimations.isEmpty()){
			animation = mAlphaAnimations.remove(mAlphaAnimations.size()-1);
		} else {
			animation = new XAlphaAnimation();
		}
		animation.initInstance(view, startAlpha, endAlpha, duration, interpolator);
		
		return animation;
	}
	
	public synchronized XZoomAnimation getZoomAnimation(XView view, float startScale, float endScale, long duration, Interpolator interpolator){
		XZoomAnimation animation;
		if(!mZoomAnimations.isEmpty()){
			animation = mZoomAnimations.remove(mZoomAnimations.size()-1);
		} else {
			animation = new XZoomAnimation();
		}
		animation.initInstance(view, startScale, endScale, duration, interpolator);
		
		return animation;
	}
	
	public synchronized XMoveAnimation getMoveAnimation(XView view, float deltaX, float deltaY, long duration, Interpolator interpolator){
		XMoveAnimation animation;
		if(!mMoveAnimations.isEmpty()){
			animation = mMoveAnimations.remove(mMoveAnimations.size()-1);
		} else {
			animation = new XMoveAnimation();
		}
		animation.initInstance(view, deltaX, deltaY, duration, interpolator);
		
		return animation;
	}
	
	/**
	 * This overload fixes both end points now; the delta overload above reads the start position
	 * from the view when the animation starts.
	 */
	public synchronized XMoveAnimation getMoveAnimation(XView view, float fromX, float fromY, float toX, float toY,
			long duration, Interpolator interpolator){
		XMoveAnimation animation;
		if(!mMoveAnimations.isEmpty()){
			animation = mMoveAnimations.remove(mMoveAnimations.size()-1);
		} else {
			animation = new XMoveAnimation();
		}
		
		animation.initInstance(view, fromX, fromY, toX, toY, duration, interpolator);
		
		return animation;
	}
	
	/**
	 * A set from here already has the pool reference that its reset and doAnimate use to return
	 * children.
	 */
	public synchronized XAnimationSet getAnimationSet(){
		XAnimationSet set;
		if(!mAnimationSets.isEmpty()){
			set = mAnimationSets.remove(mAnimationSets.size()-1);
		} else {
			set = new XAnimationSet();
		}
		set.initInstance();
		
		return set;
	}
	
	/**
	 * Returns XAnimation to pool
	 * @param animation
	 * @return
	 */
	//TODO add generic <T> a isn't more performance heavy?
	public synchronized boolean reuse(XAnimation animation){
		// Returns false and keeps nothing for a type not listed here, such as
		// XRelativeMoveAnimation or XKeyFrameAnimation.
		boolean res = false;
		
		if(animation instanceof XMoveAnimation){
			XMoveAnimation a = (XMoveAnimation) animation;
			a.reset();
			
			res = mMoveAnimations.add(a);
		} else if(animation instanceof XAlphaAnimation){
			XAlphaAnimation a = (XAlphaAnimation) animation;
			a.reset();
			
			res = mAlphaAnimations.add(a);
		} else if(animation instanceof XZoomAnimation){
			XZoomAnimation a = (XZoomAnimation) animation;
			a.reset();
			
			res = mZoomAnimations.add(a);
		} else if(animation instanceof XAnimationSet){
			XAnimationSet a = (XAnimationSet) animation;
			// A set's reset also returns all of its children to this pool.
			a.reset();
			
			res = mAnimationSets.add(a);
		}
				
		return res;
	}
}
