/*
 * Draws a text string directly at the view's bounds, with an optional shadow made of two copies
 * shifted three pixels diagonally each way. envelopText measures the text at size 20 and sizes the
 * bounds to it. drawSelf uses the bounds measured by the last envelopText call to place the text.
 */
package se.rx.gl.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import se.rx.gl.XScene;

public class XLabelView extends XView{
	private int mTextColor = 0xFFFFFFFF;
	private String mText = "";
	
	private final Rect mTextBounds = new Rect();
	
    private int mShadowColor = 0x79000000;
    private boolean mShadowEnabled = false;
	
	public XLabelView(XScene scene) {
		super(scene);
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public void setShadowEnabled(boolean state) {
		mShadowEnabled = state;
	}
	
	@Override
	protected void drawSelf(Canvas c) {
		super.drawSelf(c);
		
		//draw shadow
        if (mShadowEnabled) {
	        mPaint.setColor(mShadowColor);
	        // setColor replaces the paint's alpha, so the view's alpha is applied again after it.
	        mPaint.setAlpha(Color.alpha(mShadowColor) * mAlpha / 255);
	        //draw the shadow offset diagonally in both directions
	        c.drawText(mText, mBounds.left - mTextBounds.left - 3,
	        		mBounds.bottom - mTextBounds.bottom - 3, mPaint);
	        c.drawText(mText, mBounds.left - mTextBounds.left + 3,
	        		mBounds.bottom - mTextBounds.bottom + 3, mPaint);
        }
        
        //draw the text
        mPaint.setColor(mTextColor);
        mPaint.setAlpha(Color.alpha(mTextColor) * mAlpha / 255);
        // Subtracting the measured left and bottom aligns the ink with the view's edges. With
        // measured left 1 and bottom 4, and a view whose left is 10 and bottom is 30, the text
        // draws at x 9 with baseline 26.
        c.drawText(mText, mBounds.left - mTextBounds.left,
        		mBounds.bottom - mTextBounds.bottom, mPaint);
	}
	
	public void envelopText() {
    	mPaint.setTextSize(20);
    	mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mBounds.set(0, 0, mTextBounds.width(), mTextBounds.height());
	}
}
