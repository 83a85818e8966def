/*
 * Draws an animated green perspective grid onto a Canvas. The grid has lines fanning in from
 * beyond both sides toward the centre, and horizontal lines mirrored above and below the centre.
 * Fade bitmaps cover the top and bottom bands, and a dark banner strip can sit above the grid.
 * updateCurrentHeight precomputes the drawing height, offset, line spacing, fade-bitmap bounds and
 * per-line spawn times, and both render paths read that shared state. The XAnimation objects from
 * getSpawnAnimation and getDepthAnimation write the progress fields that renderSpawn and
 * renderDepth read, so those animations must run for the drawn frames to change.
 */
package se.rx.prototypealpha.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import se.rx.gl.animation.XAnimation;
import se.rx.gl.interfaces.XOffscreenBitmap;
import se.rx.prototypealpha.R;

public class BackgroundBitmap implements XOffscreenBitmap {

	private static final float SPAWN_VERTICAL_LINES_MAX_DURATION = 0.39999998f;
	private static final float SPAWN_VERTICAL_LINES_OFFSET = 0.6f;

	private static final int HORIZONTAL_VISIBLE_LINE_COUNT = 9;

	private static final int COLOR_PROTOTYPE_ALPHA_GREEN = 0xFF11FE00;
	private static final int COLOR_BANNER_GREEN = 0xFF071000;

	private static final int Y_DRAW_LOCATION = -1;
	private float mSpawnAnimationProgress = 0.0f;
	private float mDepthAnimationProgress = 0.0f;

	final Paint mPaint;
	private final int mMaxHeight;
	private final int mWidth;

	private float mHeight;
	final RectF mBackgroundBottomRect;
	final RectF mBackgroundTopRect;
	final Bitmap mBackgroundBottomBitmap;
	final Bitmap mBackgroundTopBitmap;
	private final float mCenterX;
	private float mCenterY;
	private int mBannerHeight = 64;
	private boolean mBannerVisible = true;

	/**
	 * Spawn progress at which each horizontal line starts growing; the values rise with the index,
	 * and the last one equals SPAWN_VERTICAL_LINES_OFFSET.
	 */
	private final float[] mHorizontalLineSpawnOffset;
	private float mCurrentYOffset;
	private float mMaxLineSpacingDistance;

	public BackgroundBitmap(Resources res, int width, int height) {
		mWidth = width;
		mMaxHeight = height;

		mBackgroundBottomBitmap = BitmapFactory.decodeResource(res, R.drawable.transparency_bottom);
		mBackgroundTopBitmap = BitmapFactory.decodeResource(res, R.drawable.transparency_top);

		mBackgroundBottomRect = new RectF();
		mBackgroundTopRect = new RectF();

		// Integer division, so an odd width rounds down, for example 481 gives 240.
		mCenterX = mWidth / 2;

		mHorizontalLineSpawnOffset = new float[HORIZONTAL_VISIBLE_LINE_COUNT];

		updateCurrentHeight(mBannerVisible ? mMaxHeight - mBannerHeight : mMaxHeight);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Recomputes all height-dependent layout; when the banner is visible it takes the top
	 * mMaxHeight - height pixels as mCurrentYOffset. Each step adds S - 0.2 * total with S = 0.08
	 * * height, so the total grows as total * 0.8 + S. For height 1000 the steps are 80, 64, 51.2
	 * and so on, and the nine lines span about 346.4 pixels, under the limit of 400.
	 */
	private void updateCurrentHeight(float height) {
		mHeight = height;

		mCurrentYOffset = mMaxHeight - mHeight;
		mCenterY = mCurrentYOffset + mHeight / 2.0f;

		mMaxLineSpacingDistance = 0.08f * mHeight;
		float distanceTotal = 0f;
		float distanceNext;
		for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; ++i) {
			distanceNext = getDistanceToNextHorizontalLine(distanceTotal);
			distanceTotal += distanceNext;
		}

		// Update graphics bounds.
		mBackgroundBottomRect.set(0, mHeight - (int) distanceTotal + mCurrentYOffset, mWidth, mHeight + mCurrentYOffset);
		// Both fade bitmaps are stretched over exactly the band the nine lines occupy at their
		// edge.
		mBackgroundTopRect.set(0, mCurrentYOffset, mWidth, (int) distanceTotal + mCurrentYOffset);

		// Precalculate appearance.
		float distanceUsed = 0f;
		for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; ++i) {
			distanceNext = getDistanceToNextHorizontalLine(distanceUsed);
			distanceUsed += distanceNext;
			// The offset is the fraction of the band covered up to this line, times 0.6; with
			// height 1000 the first line spawns at about 80 / 346.4 * 0.6 ≈ 0.14.
			mHorizontalLineSpawnOffset[i] = distanceUsed / distanceTotal * SPAWN_VERTICAL_LINES_OFFSET;
		}
	}

	/**
	 * Layout is recomputed only when visibility actually changes.
	 */
	public void setBannerVisible(boolean visible) {
		if (visible != mBannerVisible) {
			mBannerVisible = visible;
			updateCurrentHeight(mBannerVisible ? mMaxHeight - mBannerHeight : mMaxHeight);
		}
	}

	public void renderSpawn(Canvas canvas) {
		renderSpawnAt(mSpawnAnimationProgress, canvas);
	}

	private void renderSpawnAt(float time, Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		int i;

		mPaint.setColor(COLOR_PROTOTYPE_ALPHA_GREEN);

		float bottomEdge;
		// Top edge up/down.
		float x, p;
		final float size = mHeight;
		float top, bottom;

		// Vertical lines.
		for (i = -4; i < 10; i++) {
			// This is integer arithmetic. With i from -4 to 9 the start points run from -0.8 to
			// 1.8 widths, for example -400 to 900 in steps of 100 for width 500, so the outer
			// lines cross the screen edges at an angle.
			x = mWidth * i / 5;

			top = Y_DRAW_LOCATION + mCurrentYOffset;
			bottom = mCenterY;

			canvas.drawLine(x, top, mCenterX, bottom, mPaint);
			canvas.drawLine(x, size + mCurrentYOffset, mCenterX, bottom, mPaint);
		}

		// bottomEdge grows linearly from 0 to the fade-band height over the first 0.6 of progress,
		// then stays there; the black rectangle drawn last depends on it.
		if (time < SPAWN_VERTICAL_LINES_OFFSET) {
			bottomEdge = time / SPAWN_VERTICAL_LINES_OFFSET * (mBackgroundTopRect.bottom - mCurrentYOffset);
		} else {
			bottomEdge = mBackgroundTopRect.bottom - mCurrentYOffset;
		}

		x = Y_DRAW_LOCATION;
		p = -1; // Previous distance form center.
		// Starting from -1 puts the first line S + 0.2 pixels from the edge.
		float line = getDistanceToNextHorizontalLine(p);

		// Horisontal lines.
		for (i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
			final float spawnOffset = mHorizontalLineSpawnOffset[i];
			// Spawn offsets ascend, so the first line not yet due ends the loop.
			if (time >= spawnOffset) {

				// Calculate the time in floats of the horizontal line.
				float t = time - spawnOffset;
				// Each line grows over SPAWN_VERTICAL_LINES_MAX_DURATION of progress and is then
				// clamped to full length. At full length edge reaches mCenterX, so the left and
				// right halves meet at the centre.
				if (t > SPAWN_VERTICAL_LINES_MAX_DURATION) {
					t = 1;
				} else {
					t /= SPAWN_VERTICAL_LINES_MAX_DURATION;
				}
				float edge = mCenterX * t;
				canvas.drawLine(x, line + mCurrentYOffset, edge, line + mCurrentYOffset, mPaint);
				canvas.drawLine(mWidth - edge, line + mCurrentYOffset, mWidth, line + mCurrentYOffset, mPaint);

				// Mirror of the two lines above, measured up from the bottom of the drawing area.
				canvas.drawLine(x, mHeight - line + mCurrentYOffset, edge, mHeight - line + mCurrentYOffset, mPaint);
				canvas.drawLine(mWidth - edge, mHeight - line + mCurrentYOffset, mWidth, mHeight - line + mCurrentYOffset, mPaint);

				line += getDistanceToNextHorizontalLine(line);
			} else {
				break;
			}
		}

		canvas.drawBitmap(mBackgroundBottomBitmap, null, mBackgroundBottomRect, null);
		canvas.drawBitmap(mBackgroundTopBitmap, null, mBackgroundTopRect, null);

		if (mBannerVisible) {
			mPaint.setColor(COLOR_BANNER_GREEN);
			canvas.drawRect(0, 0, mWidth, mCurrentYOffset, mPaint);
		}

		mPaint.setColor(Color.BLACK);
		// Blacks out the middle between bottomEdge and its mirror. As bottomEdge grows this region
		// shrinks, revealing the grid from the top and bottom edges inward.
		canvas.drawRect(Y_DRAW_LOCATION, bottomEdge + mCurrentYOffset, mWidth, mHeight - bottomEdge + mCurrentYOffset, mPaint);
	}

	@Override
	public void release() {

	}

	public void renderDepth(Canvas canvas) {
		renderDepthAt(mDepthAnimationProgress, canvas);
	}

	/**
	 * A depth below 1 shifts every horizontal line inward by that fraction of the maximum spacing,
	 * while a depth of 1 or more leaves them unshifted. For example, with S = 80 and depth 0.5 the
	 * first line lies at 39 instead of -1.
	 */
	public void renderDepthAt(float depth, Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		int i;

		mPaint.setColor(COLOR_PROTOTYPE_ALPHA_GREEN);

		float p;
		float top, bottom, left;

		// Vertical lines.
		for (i = -4; i < 10; i++) {
			left = mWidth * i / 5;
			top = Y_DRAW_LOCATION + mCurrentYOffset;
			bottom = mCenterY;
			canvas.drawLine(left, top, mCenterX, bottom, mPaint);
			canvas.drawLine(left, mHeight + mCurrentYOffset, mCenterX, bottom, mPaint);
		}

		float distanceCalculated;

		distanceCalculated = Y_DRAW_LOCATION;
		if (depth < 1) {
			distanceCalculated = distanceCalculated + mMaxLineSpacingDistance * depth;
		}
		p = distanceCalculated;
		// Horisontal lines.
		for (i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
			canvas.drawLine(Y_DRAW_LOCATION, p + mCurrentYOffset, mWidth, p + mCurrentYOffset, mPaint);
			canvas.drawLine(Y_DRAW_LOCATION, mHeight - p + mCurrentYOffset, mWidth, mHeight - p + mCurrentYOffset, mPaint);
			p += getDistanceToNextHorizontalLine(p);
		}

		canvas.drawBitmap(mBackgroundBottomBitmap, null, mBackgroundBottomRect, null);
		canvas.drawBitmap(mBackgroundTopBitmap, null, mBackgroundTopRect, null);

		if (mBannerVisible) {
			mPaint.setColor(COLOR_BANNER_GREEN);
			canvas.drawRect(0, 0, mWidth, mCurrentYOffset, mPaint);
		}

		mPaint.setColor(Color.BLACK);
		// Hides everything between the two fade bands, so the grid shows only near the top and
		// bottom edges.
		canvas.drawRect(Y_DRAW_LOCATION, mBackgroundTopRect.bottom, mWidth, mBackgroundBottomRect.top, mPaint);
	}

	@Override
	public Bitmap renderAt(float depth) {
		// The bitmap covers the full maximum height, including the banner strip; the caller owns
		// the returned bitmap.
		Bitmap background = Bitmap.createBitmap(mWidth, mMaxHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);

		renderDepthAt(depth, canvas);

		return background;
	}

	public XAnimation getSpawnAnimation() {
		// The progress written here is read by renderSpawn; it decelerates over 3500 ms.
		XAnimation animation = new XAnimation(null, 3500, new DecelerateInterpolator(1.2f)) {
			@Override
			protected void update(float interpolatedTime) {
				mSpawnAnimationProgress = interpolatedTime;
			}
		};
		return animation;
	}

	public XAnimation getDepthAnimation() {
		XAnimation animation = new XAnimation(null, 900, new LinearInterpolator()) {
			@Override
			protected void update(float interpolatedTime) {
				// The value is inverted so depth falls linearly from 1 to 0 over 900 ms, moving
				// the first line from nearly one spacing inward back to the edge.
				mDepthAnimationProgress = 1.0f - interpolatedTime;
			}
		};
		return animation;
	}

	/**
	 * The argument is the distance already covered from the outer edge, so each gap is the
	 * previous gap minus 0.2 times the step just taken.
	 */
	private float getDistanceToNextHorizontalLine(float previousDistanceFromCenter) {
		// Spacing shrinks with each line, scaled by the current height.
		return mMaxLineSpacingDistance + previousDistanceFromCenter * -0.2f;
	}

}
