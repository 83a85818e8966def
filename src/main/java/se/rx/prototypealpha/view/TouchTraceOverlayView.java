/*
 * Collects touch points as they arrive and links them into a trace during drawing. addPoint only
 * queues a point. drawSelf moves queued points onto the end of a singly linked list running from
 * mFirstTouchPoint to mLastTouchPoint, then returns expired points at the head to mReusablePoints,
 * and getPoint hands those back out before it allocates a new one.
 */
package se.rx.prototypealpha.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Iterator;
import java.util.LinkedList;

import se.rx.gl.XScene;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.data.TouchPoint;

public class TouchTraceOverlayView extends XView {

  /**
   * Recycled points. pop takes them from the front, and expired points are added at the back.
   */
  private LinkedList<TouchPoint> mReusablePoints = new LinkedList<TouchPoint>();
  private LinkedList<TouchPoint> mQueuedPoints = new LinkedList<TouchPoint>();
  private TouchPoint mFirstTouchPoint, mLastTouchPoint;
  
  public TouchTraceOverlayView(XScene scene) {
    super(scene);
  }

  public void addPoint(float x, float y, boolean filler, boolean actionDown) {
    mQueuedPoints.add(getPoint(x, y, filler, actionDown));
  }
  
  private TouchPoint getPoint(float x, float y, boolean filler, boolean actionDown) {
    if(mReusablePoints.isEmpty()) {
      return new TouchPoint(mScene.getGameClockProvider(), x, y, filler, actionDown);
    } else {
      TouchPoint point = mReusablePoints.pop();
      point.init(x, y, filler, actionDown);
      return point;
    }
  }
  
  @Override
  protected void drawSelf(Canvas canvas) {
    super.drawSelf(canvas);
    Iterator<TouchPoint> iterator = mQueuedPoints.iterator();
    while(iterator.hasNext()) {
      TouchPoint point = iterator.next();
      iterator.remove();
      if(mFirstTouchPoint == null) {
        mFirstTouchPoint = point;
      } else {
        // Appending needs no check on mLastTouchPoint, because it is set whenever mFirstTouchPoint
        // is.
        mLastTouchPoint.next = point;
      }
      mLastTouchPoint = point;
    }
    if(mFirstTouchPoint != null) {
      mPaint.setStyle(Paint.Style.FILL);
      TouchPoint point = mFirstTouchPoint;
      // Recycle expired points from the head of the trace
      while(point != null) {
        // Trimming stops at the first point that should still be drawn. Points behind it stay even
        // if they have expired, so the trace assumes points expire in the order they were added.
        if(!point.shouldDraw()) {
          mFirstTouchPoint = point.next;
          mReusablePoints.add(point);
          point = mFirstTouchPoint;
        } else {
          break;
        }
      }
    }
  }

}
