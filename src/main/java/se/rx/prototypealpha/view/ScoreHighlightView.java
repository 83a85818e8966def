/*
 * Shows a translucent band across part of the scene, with one solid line along its top row and one
 * along its bottom row. When built with animation, a 400 ms XAnimation hides the view once that
 * animation's end time has passed, and showAtTime makes it visible again and restarts that timing.
 */
package se.rx.prototypealpha.view;

import android.graphics.Canvas;

import se.rx.gl.XScene;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.view.XView;

public class ScoreHighlightView extends XView {
  private final ScoreHighlightAnimation mScoreHighlightAnimation;
  private final int mLineColor;
  private final float mLineTopY, mLineBottomY, mLineMaxX;
  /**
   * Each background colour has alpha 0x25 and is paired with the same hue as an opaque line colour
   * below.
   */
  public static final int TOP_BACKGROUND    = 0x2500FF00;
  public static final int MIDDLE_BACKGROUND = 0x25FFD800;
  public static final int BOTTOM_BACKGROUND = 0x25FF6A00;
  public static final int TOP_LINE    = 0xFF00FF00;
  public static final int MIDDLE_LINE = 0xFFFFD800;
  public static final int BOTTOM_LINE = 0xFFFF6A00;
  
  public ScoreHighlightView(XScene scene, int height, float y, int background, int lineColor) {
    this(scene, scene.getWidth(), height, y, background, lineColor, true);
  }
  
  public ScoreHighlightView(XScene scene, int width, int height, float y, int background, int lineColor, boolean animate) {
    super(scene, 0, y, width, height);
    super.setBackground(background);
    mLineColor = lineColor;
    mLineTopY = y;
    // The bottom line goes on the band's last pixel row, y + height - 1, so it stays inside the
    // band.
    mLineBottomY = y + height - 1;
    mLineMaxX = width;
    // With animate false there is no timer, and the view stays visible until something else hides
    // it.
    if(animate) {
      mScoreHighlightAnimation = new ScoreHighlightAnimation(this);
      mScene.addAnimation(mScoreHighlightAnimation);
    } else {
      mScoreHighlightAnimation = null;
    }
  }
  
  @Override
  protected void drawSelf(Canvas canvas) {
    super.drawSelf(canvas);
    mPaint.setColor(mLineColor);
    canvas.drawLine(0, mLineTopY, mLineMaxX, mLineTopY, mPaint);
    canvas.drawLine(0, mLineBottomY, mLineMaxX, mLineBottomY, mPaint);
  }
  
  private class ScoreHighlightAnimation extends XAnimation {
    public ScoreHighlightAnimation(XView view) {
      super(view, 400, null);
    }
    @Override
    public boolean doAnimate(long time) {
      if(mView.isVisible() && mEndTime < time) {
        mView.setVisible(false);
      }
      return false;
    }
  }
  
  /**
   * Sets the view visible and, when a timer exists, moves its start so the hide happens relative
   * to startTime.
   */
  public void showAtTime(long startTime) {
    setVisible(true);
    if(mScoreHighlightAnimation != null)
      mScoreHighlightAnimation.setStartTime(startTime);
  }
}
