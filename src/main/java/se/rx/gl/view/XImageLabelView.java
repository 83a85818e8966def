/*
 * Renders a text string into a bitmap and shows it as an image view. setText measures the text and
 * draws it into a new bitmap, optionally over a spread of shadow copies. It then hands that bitmap
 * to setBitmap and recycles the previous one. The shadow and color setters rerun setText, so the
 * bitmap reflects them at once.
 */
package se.rx.gl.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import se.rx.gl.XScene;

public class XImageLabelView extends XImageView{
	private int mTextColor = 0xFFFFFFFF;
	private String mText;
	private int mTextSize;
	
	private final Rect mTextBounds = new Rect();
	
    private int mShadowColor = 0x20000000;
    private boolean mShadowEnabled = false;
	
	public XImageLabelView(XScene scene, int textSize) {
		super(scene, null);
		mTextSize = textSize;
	}
	
	public XImageLabelView(XScene scene, int textSize, String text, int textColor) {
		super(scene, null);
		mTextColor = textColor;
		mTextSize = textSize;
		setText(text);
	}
	
	public XImageLabelView(XScene scene, int textSize, String text) {
		this(scene, textSize, text, 0xFFFFFFFF);
	}
	
	public void setShadowEnabled(boolean state) {
		mShadowEnabled = state;
		setText(mText); //forces recalculation of bounds
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
		setText(mText);
	}
	
	public void setText(String text) {
		mText = text;
		Bitmap oldBitmap = mBitmap;
		if (text != null) {
			mPaint.setTextSize(mTextSize);
	    	mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
	        mPaint.setTextAlign(Paint.Align.LEFT);
	        // The text is drawn at baseline mTextBounds.height(), so the glyph bottom lands at
	        // height plus bottom. For bounds with top -15 and bottom 5, the baseline is 20 and the
	        // bitmap is 25 high.
	        int height = mTextBounds.bottom + mTextBounds.height();
	        int width = mTextBounds.left + mTextBounds.width();
	        // A 4 pixel margin on every side leaves room for the shadow copies. Empty or blank text
	        // has empty bounds, so the bitmap is at least one pixel each way.
	        int offset = mShadowEnabled ? 4 : 0;
	        Bitmap textBitmap = Bitmap.createBitmap(
	        		Math.max(1, width + 2 * offset), Math.max(1, height + 2 * offset), Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(textBitmap);
	        if (mShadowEnabled) {
	            
		        mPaint.setColor(mShadowColor);
		        // With offset 4 this draws 81 shadow copies, one per shift from -4 to 4 on each
		        // axis. Adding offset keeps every copy inside the margin.
		        for (int xOffset = -offset; xOffset <= offset; xOffset++) {
		        	for (int yOffset = -offset; yOffset <= offset; yOffset++) {
		        		c.drawText(mText, xOffset + offset,
				        		yOffset + mTextBounds.height() + offset, mPaint);
		        	}
		        }

	        }
	        mPaint.setColor(mTextColor);
	        c.drawText(mText, offset,
	        		mTextBounds.height() + offset, mPaint);
	        setBitmap(textBitmap); 
		} else {
			setBitmap(null);
		}
		// The old bitmap is recycled only after setBitmap has swapped in the new one, so the view
		// never holds a recycled bitmap.
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
	}
}
