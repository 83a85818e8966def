/*
 * A tree of rectangular views, each drawing an optional background and then its children, with
 * clipping to its own rectangle if enabled. Moves and zooms are applied to a view and then
 * repeated on each descendant, so a subtree keeps its layout. When the zoom is not 1,
 * mScaledBounds replaces mBounds for drawing, clipping and hit testing, while getX, getY, getWidth
 * and getHeight keep reporting the unzoomed rectangle. layout places a view by matching an anchor
 * fraction of itself to an anchor fraction of another rectangle.
 */
package se.rx.gl.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import se.rx.gl.XScene;
import se.rx.gl.XSingleIteratorArrayList;
import se.rx.gl.interfaces.XBounds;

public class XView implements XBounds {

	/**
	 * Anchor fractions for moveTo and layout: 0 is the left or top edge, 0.5 the middle, 1 the
	 * right or bottom edge.
	 */
	public static final float LEFT = 0.0f, TOP = 0.0f, CENTER = 0.5f, RIGHT = 1.0f, BOTTOM = 1.0f;

	protected final XScene mScene;
	protected final RectF mBounds;
	/**
	 * Null while the zoom is 1; otherwise the zoomed rectangle that takes the place of mBounds.
	 */
	protected RectF mScaledBounds;
	protected final Paint mPaint;
	private boolean mVisible = true;
	protected boolean mClip = false;
	protected int mAlpha = 255;
	protected XView mParent;
	protected int mBackgroundColor = Color.TRANSPARENT;
	
	protected final XSingleIteratorArrayList<XView> mChildren = new XSingleIteratorArrayList<XView>();

	public XView(XScene scene, float x, float y, int width, int height) {
		mBounds = new RectF(x,y,x+width,y+height);
		mScene = scene;

		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
	}

	public XView(XScene scene) {
		this(scene, 0.0f, 0.0f, 0, 0);
	}
	
	public XView(XScene scene, int width, int height) {
		this(scene, 0.0f, 0.0f, width, height);
	}
	
	public void setBackground(int color) {
		mBackgroundColor = color;
	}

	public void doDraw(Canvas canvas) {
		if (!mVisible)
			return;

		if(mBounds != null)
			this.drawSelf(canvas);
		
		// Clipping starts after drawSelf, so it limits only the children; the save here is matched
		// by the restore below under the same condition.
		if(mClip && mBounds != null) {
			canvas.save();
			canvas.clipRect(mScaledBounds != null ? mScaledBounds : mBounds);
		}

		// Children draw in list order, so later ones appear on top of earlier ones.
		for (XView view : mChildren) {
			view.doDraw(canvas);
		}
		
		if(mClip && mBounds != null)
			canvas.restore();
	}

	protected void drawSelf(Canvas canvas) {
		mPaint.setAlpha(mAlpha);
		
		// A transparent background skips the rectangle draw entirely.
		if(mBackgroundColor != Color.TRANSPARENT) {
			mPaint.setColor(mBackgroundColor);
			canvas.drawRect(mScaledBounds != null ? mScaledBounds : mBounds, mPaint);
		}
	}

	public void setParent(XView parent) {
		mParent = parent;
	}

	public void add(XView view) {
		mChildren.add(view);
		view.setParent(this);
	}
	
	protected void add(XView view, int index) {
		mChildren.add(index, view);
		view.setParent(this);
	}
	
	protected void addFirst(XView view) {
		mChildren.add(0, view);
		view.setParent(this);
	}

	public void remove(XView view) {
		mChildren.remove(view);
	}

	protected XView get(int index) {
		return mChildren.get(index);
	}

	public float getX() {
		return mBounds.left;
	}

	public float getY() {
		return mBounds.top;
	}

	public float getHeight() {
		return mBounds.height();
	}

	public float getWidth() {
		return mBounds.width();
	}

	@Override
	public RectF getBounds() {
		return mBounds;
	}
	
	public RectF getScaledBounds() {
		return mScaledBounds != null ? mScaledBounds : mBounds;
	}

	public boolean contains(final float x, final float y) {
		RectF rect = getScaledBounds();
		return rect.contains(x, y);
	}
	
	public XSingleIteratorArrayList<XView> getChildren() {
		return mChildren;
	}
	
	public void setVisible(boolean visible) {
		mVisible = visible;
	}
	
	/**
	 * Reaches only direct children; grandchildren keep their own flag.
	 */
	public void setDescendantVisibility(boolean visible) {
		for(int i = 0; i < mChildren.size(); i++) {
			mChildren.get(i).setVisible(visible);
		}
	}
	
	public void setClip(boolean clip) {
		mClip = clip;
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	/**
	 * The offset is relative, and each descendant gets the same offset, so the subtree moves as
	 * one piece.
	 */
	public void move(final float x, final float y) {
		if(mBounds != null)
			mBounds.offset(x, y);

		for (XView view : mChildren) {
			view.move(x, y);
		}
	}
	
	/**
	 * Positions the point at the given fractions of this view at (x, y); a 40x20 view with origin
	 * 0.5,0.5 sent to (100,100) has its top-left moved to (80,90).
	 */
	public void moveTo(final float x, final float y, float originX, float originY) {
		moveTo(x - mBounds.width()*originX, y - mBounds.height()*originY );
	}
	
	public void moveTo(final float x, final float y) {
		move(x-mBounds.left, y-mBounds.top);
	}
	
	/**
	 * A scale of exactly 1 drops the scaled rectangle, so getScaledBounds falls back to mBounds.
	 */
	public void zoomTo(final float scale) {
		if(scale == 1.0f) {
			mScaledBounds = null;
		} else {
			final float newWidth = mBounds.width() * scale;
			final float newHeight = mBounds.height() * scale;
			if(mScaledBounds == null)
				mScaledBounds = new RectF();
			// Scales about the view's own centre; bounds (0,0,10,10) at scale 2 become
			// (-5,-5,15,15).
			mScaledBounds.set(mBounds.centerX() - newWidth/2, mBounds.centerY() - newHeight/2, 
								mBounds.centerX() + newWidth/2, mBounds.centerY() + newHeight/2);
	
			if(mParent != null) {
				RectF parentScaledBounds = mParent.getScaledBounds();
				RectF parentBounds = mParent.getBounds();
				// This is a reference comparison: the parent's getScaledBounds returns its mBounds
				// object itself when the parent is unzoomed, so this branch runs only for a zoomed
				// parent.
				if(parentScaledBounds != parentBounds) {
					float mult = parentScaledBounds.width() / parentBounds.width();
					float diffX = mBounds.centerX() - parentBounds.centerX();
					float diffY = mBounds.centerY() - parentBounds.centerY();
					
					// Pushes the centre away from the parent's centre by the parent's zoom ratio;
					// a child centred 30 px right of the parent's centre under a 2x parent moves a
					// further 30 px right.
					float offsetX = (diffX * mult) - diffX;
					float offsetY = (diffY * mult) - diffY;
					mScaledBounds.offset(offsetX, offsetY);
					
				}
			}
		}

		// Children are zoomed after this view's scaled rectangle is set, because each child reads
		// it through mParent above.
		for (XView view : mChildren) {
			view.zoomTo(scale);
		}
	}
	
	public int getAlpha() {
		return mAlpha;
	}
	
	public void setAlpha(int alpha) {
		setAlpha(alpha, false);
	}
	
	public void setAlpha(int alpha, boolean propagateToChildren) {
		if(alpha > 255 || alpha < 0)
			throw new IllegalArgumentException("Alpha: " + alpha);
		mAlpha = alpha;
		
		if(propagateToChildren)
			setDescendantAlpha(alpha);
	}

	public void setDescendantAlpha(int alpha) {
		for (XView view : mChildren) {
			view.setAlpha(alpha, true);
		}
	}
	
	/**
	 * Resets bounds and zoom, then grows the rectangle to the union of the children's unzoomed
	 * bounds; with no children the view is left as an empty rectangle at the origin.
	 */
	public void envelopChildren() {
		mBounds.set(0f, 0f, 0f, 0f);
		mScaledBounds = null;

		if(mChildren.isEmpty())
			return;
		
		XView first = mChildren.get(0);
		float left = first.getX();
		float top = first.getY();
		float right = first.getX()+first.getWidth();
		float bottom = first.getY()+first.getHeight();
		
		for (int i=1; i<mChildren.size(); i++) {
			XView view = mChildren.get(i);
			float x = view.getX();
			float y = view.getY();
			float w = view.getX()+view.getWidth();
			float h = view.getY()+view.getHeight();

			if(x < left) 
				left = x;
			if(w > right) 
				right = w;
			if(y < top) 
				top = y;
			if(h > bottom) 
				bottom = h;
		}
		
		mBounds.set(left, top,right,bottom);
	}
	
	public void layout(final float layoutX, final float layoutY, 
			final XBounds currentBounds, final float boundsX, final float boundsY) {
		layout(layoutX, layoutY, currentBounds, boundsX, boundsY, false);
	}

	/**
	 * Aligns the point at (layoutX, layoutY) of this view with the point at (boundsX, boundsY) of
	 * currentBounds; a 100 px wide view centred in a 400 px wide rectangle starting at 0 gets x =
	 * 200 - 50 = 150.
	 */
	public void layout(final float layoutX, final float layoutY, 
			final XBounds currentBounds, final float boundsX, final float boundsY, boolean rounded) {
		RectF b = currentBounds.getBounds();
		float layoutXResult = mBounds.width() * layoutX;
		float layoutYResult = mBounds.height() * layoutY;
		float boundsXResult = b.width() * boundsX;
		float boundsYResult = b.height() * boundsY;
		float x = (boundsXResult + b.left) - layoutXResult;
		float y = (boundsYResult + b.top) - layoutYResult;
		if(rounded)
			moveTo(Math.round(x), Math.round(y));
		else
			moveTo(x,y);
	}
	
	public void snapToPixel() {
		moveTo(Math.round(getX()), Math.round(getY()));
	}

	/**
	 * Asks the scene to drop any animations that target this view.
	 */
	public void onRemove() {
		mScene.removeAllAnimationsForView(this);
	}
}
