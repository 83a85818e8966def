package se.rx.gl.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import se.rx.gl.XScene;

/**
 * An image view whose image is masked by an alpha bitmap before being drawn.
 * An optional foreground view is drawn onto the image before the mask is applied.
 */
public class XImageWithAlphaView extends XView {
	/**
	 * The bitmap to be rendered
	 */
	protected Bitmap mBitmap;
	protected Bitmap mAlphaBitmap;
	private XView mForegroundView;
	
	/**
	 * Temporary cached bitmap for direct alpha channel reference
	 */
	protected Bitmap mAlphaAdjustedBitmap;	
	
	protected Paint mAlphaAdjustedPaint;
	protected Rect mSourceRect;
	
	/**
	 * Scaled target bounds of the adjusted bitmap
	 */
	protected RectF mAlphaAdjustedScaledBounds;
	protected RectF mAlphaAdjustedInnerScaledBounds;
	protected Rect mAlphaAdjustedSourceRect;
	protected Canvas mAlphaAdjustedCanvas;
	
	protected boolean mScaleAlpha;
	
	private long mLastDrawFrame = -1;
	
	/**
	 * @param scene The owning scene
	 * @param image The image to draw
	 * @param x X position of view
	 * @param y Y position of view
	 * @param alpha An alpha channel that is multiplied with set alpha value
	 */
	public XImageWithAlphaView(XScene scene, Bitmap image, float x, float y, Bitmap alpha) {
		// Bounds take the alpha bitmap's size, so alpha must not be null.
		super(scene, x, y, alpha.getWidth(), alpha.getHeight());
		mBitmap = image;
		mAlphaBitmap = alpha;
		createAlphaAdjustedBitmap();
	}
	
	/**
	 * @param scene The owning scene
	 * @param image The image to draw
	 * @param alpha An alpha channel that is multiplied with set alpha value
	 */
	public XImageWithAlphaView(XScene scene, Bitmap image, Bitmap alpha) {
		this(scene, image, 0, 0, alpha);
	}
	
	public void setBitmap(Bitmap bitmap) {
		if (bitmap == mBitmap) return;
		mBitmap = bitmap;
		mBounds.right = mBounds.left;
		mBounds.bottom = mBounds.top;
		if (bitmap != null) {
			mBounds.right += bitmap.getWidth();
			mBounds.bottom += bitmap.getHeight();
		}
		//force update of adjusted bitmap if needed
		if (mAlphaAdjustedBitmap == null) {
			// Only creates the buffer if none exists yet. An existing buffer keeps the alpha
			// bitmap's size.
			createAlphaAdjustedBitmap();
		}
		// The value -1 forces the buffer to be redrawn on the next draw.
		mLastDrawFrame = -1;
	}
	
	public void setForegroundView(XView view) {
		// Only image views are accepted as foreground. Any other view clears it.
		if (view instanceof XImageView || view instanceof XImageWithAlphaView) {
			mForegroundView = view;
		} else {
			mForegroundView = null;
		}
		mLastDrawFrame = -1;
	}
	
	private void createAlphaAdjustedBitmap() {
		if (mAlphaAdjustedPaint == null) {
			mAlphaAdjustedPaint = new Paint();
			// Opaque, so the mask's own alpha is what the drawn image keeps.
			mAlphaAdjustedPaint.setColor(0xFF000000);
			// With DST_IN the drawn image keeps the mask's alpha where it covers the buffer, and
			// the buffer stays transparent where it does not.
			mAlphaAdjustedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}
		if (mAlphaAdjustedScaledBounds == null) {
			// These rectangles are allocated once. Later calls only update them.
			mAlphaAdjustedScaledBounds = new RectF(mBounds);
			mAlphaAdjustedSourceRect = new Rect((int)mBounds.left, (int)mBounds.top, (int)mBounds.right, (int)mBounds.bottom);
			mAlphaAdjustedInnerScaledBounds = new RectF(mBounds);
		}
		calculateAdjustedSourceRectangle();
		// The canvas is dropped before recycling so it is never used on a recycled bitmap.
		if (mAlphaAdjustedBitmap != null) {
			mAlphaAdjustedCanvas = null;
			mAlphaAdjustedBitmap.recycle();
		}
		// The buffer needs both the image and the mask, and is sized to the mask.
		if (mBitmap != null && mAlphaBitmap != null) {
			mAlphaAdjustedBitmap = Bitmap.createBitmap(mAlphaBitmap.getWidth(), mAlphaBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			mAlphaAdjustedCanvas = new Canvas(mAlphaAdjustedBitmap);
		}
	}
	
	private void drawAlphaAdjustedBitmap() {
	    // The buffer is cleared on every redraw, so pixels the scaled image no longer covers do
	    // not persist.
	    mAlphaAdjustedBitmap.eraseColor(0x00000000);
	    mAlphaAdjustedCanvas.drawBitmap(mBitmap, null,
	    		mAlphaAdjustedInnerScaledBounds,null);
	    if (mForegroundView != null) {
	    	// The foreground is drawn before the mask so it is masked as well.
	    	mForegroundView.drawSelf(mAlphaAdjustedCanvas);
	    }
	    mAlphaAdjustedCanvas.drawBitmap(mAlphaBitmap,
	    		0, 0,
	    		mAlphaAdjustedPaint);
	}
	
	private void calculateAdjustedSourceRectangle() {
		RectF sb = mScaledBounds != null ? mScaledBounds : mBounds;
		// These are the scaled bounds relative to the view's top-left corner, because the buffer's
		// origin is that corner.
		mAlphaAdjustedInnerScaledBounds.set(
				sb.left - mBounds.left,
				sb.top - mBounds.top,
				sb.left - mBounds.left + sb.width(),
				sb.top - mBounds.top + sb.height());
		// Rounded outward to whole pixels.
		mAlphaAdjustedScaledBounds.set(
				(int)Math.floor(sb.left),
				(int)Math.floor(sb.top),
				(int)Math.ceil(sb.right),
				(int)Math.ceil(sb.bottom));
		// Centers the source in the buffer. Width 100 with a scaled width of 80 gives offset 10,
		// so source x runs 10..90. The offset turns negative when zoomed in.
		int offsetX = (int)((mBounds.width() - mAlphaAdjustedScaledBounds.width()) / 2);
		int offsetY = (int)((mBounds.height() - mAlphaAdjustedScaledBounds.height()) / 2);
		mAlphaAdjustedSourceRect.set(offsetX,
				offsetY,
				(int)(offsetX + mAlphaAdjustedScaledBounds.width()),
				(int)(offsetY + mAlphaAdjustedScaledBounds.height()));
	}
	
	@Override
	public void zoomTo(float zoomFactor) {
		super.zoomTo(zoomFactor);
		// Recomputed after super.zoomTo so the rectangles follow the new zoom.
		calculateAdjustedSourceRectangle();
		if (mForegroundView != null) {
			// The foreground gets the same factor so it stays aligned with the image.
			mForegroundView.zoomTo(zoomFactor);
		}
	}
	
	@Override
	public void envelopChildren() {
		super.envelopChildren();
		calculateAdjustedSourceRectangle();
	}

	@Override
	protected void drawSelf(Canvas c) {
		super.drawSelf(c);
		// Without an image there is no buffer to fill or draw.
		if (mBitmap == null || mAlphaAdjustedBitmap == null)
			return;
		//redraw the adjusted bitmap at most once per frame
		long frame = mScene.getGameClockProvider().getTime();
		if (mLastDrawFrame != frame) {
			drawAlphaAdjustedBitmap();
			mLastDrawFrame = frame;
		}
		// The view's alpha is applied on top of the mask.
		mPaint.setAlpha(mAlpha);
	    // With scaled bounds, the centered source goes into the outward-rounded bounds. Otherwise
	    // mSourceRect maps into mBounds.
	    c.drawBitmap(mAlphaAdjustedBitmap, mScaledBounds != null ? mAlphaAdjustedSourceRect : mSourceRect,
	    		mScaledBounds != null ? mAlphaAdjustedScaledBounds : mBounds, mPaint);
	}
}
