package se.rx.prototypealpha.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.LinkedList;

import se.rx.gl.XScene;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.data.TouchPoint;

/**
 * Collects touch points into a linked trace and recycles expired points from its head on each
 * draw.
 */
public class TouchTraceOverlayView extends XView {

  private LinkedList<TouchPoint> mReusablePoints = new LinkedList<TouchPoint>();
  private LinkedList<TouchPoint> mQueuedPoints = new LinkedList<TouchPoint>();
  private TouchPoint mFirstTouchPoint, mLastTouchPoint;
  
  public TouchTraceOverlayView(XScene scene) {
    super(scene);
  }

  public void addPoint(float x, float y, boolean down, boolean up) {
    // Only queues the point; the linked trace is changed only inside drawSelf.
    mQueuedPoints.add(getPoint(x, y, down, up));
  }
  
  private TouchPoint getPoint(float x, float y, boolean down, boolean up) {
    if(mReusablePoints.isEmpty()) {
      return new TouchPoint(mScene.getGameClockProvider(), x, y, down, up);
    } else {
      TouchPoint rv = mReusablePoints.pop();
      rv.init(x, y, down, up);
      return rv;
    }
  }
  
  @Override
  protected void drawSelf(Canvas canvas) {
    super.drawSelf(canvas);
    Iterator<TouchPoint> iterator = mQueuedPoints.iterator();
    while(iterator.hasNext()) {
      TouchPoint tag = iterator.next();
      iterator.remove();
      // Appends to the tail. mLastTouchPoint is set whenever mFirstTouchPoint has been.
      if(mFirstTouchPoint == null) {
        mFirstTouchPoint = tag;
      } else {
        mLastTouchPoint.next = tag;
      }
      mLastTouchPoint = tag;
    }
    if(mFirstTouchPoint != null) {
      mPaint.setStyle(Paint.Style.FILL);
      TouchPoint tag = mFirstTouchPoint;
      // Recycle expired points from the head of the trace
      while(tag != null) {
        if(!tag.shouldDraw()) {
          mFirstTouchPoint = tag.next;
          mReusablePoints.add(tag);
          tag = mFirstTouchPoint;
        } else {
          break;
        }
      }
    }
  }

}
