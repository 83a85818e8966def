/*
 * Draws a perspective grid background, with lines converging on a center point and horizontal
 * lines that crowd together toward the middle, and animates three effects over it through the
 * scene's animation queue: a spawn sequence, a depth scroll, and a banner strip that grows or
 * shrinks at the top. Each animation's start runnable switches mRenderState so drawSelf redraws
 * the grid every frame. Its end runnable paints the final frame into the view's own bitmap through
 * mCanvas and switches back to plain bitmap drawing. updateCurrentHeight recomputes the shared
 * geometry whenever the play-area height changes. The two overlay bitmaps decode off the UI
 * thread, and a spawn requested before they are ready is deferred until decoding finishes.
 */
package se.rx.prototypealpha.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.animation.DecelerateInterpolator;

import se.rx.gl.XInterpolators;
import se.rx.gl.XScene;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.R;

/**
 * Background image view that also draws the "depth" and banner animations.
 */
public class BackgroundView extends XImageView {

    /**
     * Callbacks fired from the animation runnables below; the listener is optional and every call
     * site checks it for null.
     */
    public interface BackgroundListener {

        void onSpawnAnimationStarted();

        /**
         * Called after the final spawn frame has been painted into the view's bitmap.
         */
        void onSpawnAnimationFinished();

        /**
         * Shared by the show and hide banner animations; fired after the final frame has been
         * painted in either case.
         */
        void onShowHideBannerAnimationFinished();
    }

    private static final int RENDER_BITMAP = 0;
    private static final int RENDER_SPAWN = 1;
    private static final int RENDER_DEPTH = 2;

    private final int mWidth;
    private final int mMaxHeight;
    private final float mCenterX;
    /**
     * mHeight is the grid area below the banner, mCurrentYOffset is its top edge (the current
     * banner height), and mCenterY is the vanishing point halfway down that area.
     */
    private float mHeight;
    private float mCurrentYOffset;
    private float mCenterY;

    private static final int HORIZONTAL_VISIBLE_LINE_COUNT = 9;

    private static final int COLOR_PROTOTYPE_ALPHA_GREEN = 0xFF11FE00;
    private static final int COLOR_BANNER_GREEN = 0xFF071000;

    final RectF mBackgroundBottomRect;
    final RectF mBackgroundTopRect;

    /**
     * Per horizontal line, the spawn progress (0 to 0.6) at which that line starts growing; the
     * values increase with the index.
     */
    private final float[] mHorizontalLineSpawnOffset;

    /**
     * Base gap between horizontal lines, 8% of mHeight; see getDistanceToNextHorizontalLine.
     */
    private float mMaxLineSpacingDistance;

    /**
     * Runs from 1 down to 0 during the depth animation; 0 leaves the grid in its resting position.
     */
    private float mDepthAnimationProgress;
    private float mSpawnAnimationProgress;
    /**
     * Set when a spawn is requested before the overlay bitmaps are decoded, so onPostExecute knows
     * to start it.
     */
    private boolean mRunSpawnAnimation;

    private boolean mLoaded;

    private BackgroundListener mBackgroundListener;
    /**
     * Overwritten by the constructor, then driven by the banner animations.
     */
    private int mBannerHeight = 64;
    private final static float SPAWN_VERTICAL_LINES_OFFSET = 0.6f;
    /**
     * At spawn progress 1 the last line's elapsed time is 0.4, which exceeds this value, so that
     * line is drawn at full length.
     */
    private final static float SPAWN_VERTICAL_LINES_MAX_DURATION = 0.39999998f;
    private boolean mBannerVisible = false;
    // renderState:
    // 0 = render bitmap
    // 1 = render spawn animation
    // 2 = render depth animation
    private int mRenderState = RENDER_BITMAP;
    /**
     * Draws into the view's own bitmap; end runnables use it to bake the last animation frame so
     * bitmap mode can show it.
     */
    private final Canvas mCanvas;
    /**
     * Both stay null until the background decode completes.
     */
    Bitmap mBackgroundBottomBitmap;
    Bitmap mBackgroundTopBitmap;

    public BackgroundView(final XScene scene, final int bannerHeight) {
        super(scene, null);

        mBannerHeight = bannerHeight;

        // Scene-sized backing bitmap that RENDER_BITMAP mode displays.
        setBitmap(Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888));
        mCanvas = new Canvas(mBitmap);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2f);
        mPaint.setStyle(Paint.Style.FILL);

        mWidth = scene.getWidth();
        mMaxHeight = scene.getHeight();

        final Resources resources = scene.getContext().getResources();
        // Decodes both overlay bitmaps on a background thread; onPostExecute then runs on the UI
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... voids) {
                mBackgroundBottomBitmap = BitmapFactory.decodeResource(resources, R.drawable
                        .transparency_bottom);
                mBackgroundTopBitmap = BitmapFactory.decodeResource(resources, R.drawable
                        .transparency_top);
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                mLoaded = true;
                if (mRunSpawnAnimation) {
                    // Replays a spawn requested before loading, starting 100 after the current
                    // game-clock time; the caller's original start time is not kept.
                    runSpawnAnimation(scene.getGameClockProvider().getTime() + 100);
                }
            }
        }.execute();

        mBackgroundBottomRect = new RectF();
        mBackgroundTopRect = new RectF();
        // mWidth / 2 is integer division, so for a width of 1081 the center is 540.
        mCenterX = mWidth / 2;

        mHorizontalLineSpawnOffset = new float[HORIZONTAL_VISIBLE_LINE_COUNT];

        // mBannerVisible is still false here, so the grid starts at full scene height and
        // bannerHeight is only stored.
        final int height = mBannerVisible ? mMaxHeight - mBannerHeight : mMaxHeight;

        updateCurrentHeight(height);

        mDepthAnimationProgress = 0f;
        mSpawnAnimationProgress = 0f;
        // The bitmap starts black, so RENDER_BITMAP shows black until an animation bakes a frame.
        mCanvas.drawColor(Color.BLACK);
    }

    /**
     * Starts the "spawn" animation to be run at the provided start time.
     *
     * @param startTime
     */
    public void runSpawnAnimation(final long startTime) {
        // Spawn rendering draws the overlay bitmaps, so before they load only the flag is set and
        // the request is replayed later.
        if (mLoaded) {
            mBannerVisible = false; // In case the "spawn" animation was restarted.
            final XAnimation animation = new XAnimation(null, 2000, new DecelerateInterpolator
                    (1.2f)) {
                @Override
                protected void update(final float v) {

                    mSpawnAnimationProgress = v;
                }
            };
            animation.setRunAtStart(mRunAtSpawnStartRunnable);
            animation.setRunAtEnd(mRunAtSpawnEndRunnable);
            animation.setStartTime(startTime);
            mSpawnAnimationProgress = 0f;
            mScene.addAnimation(animation);
            mRunSpawnAnimation = false;
        } else {
            mRunSpawnAnimation = true;
        }
    }

    /**
     * Grows the banner from 0 to bannerHeight over 300 with acceleration, shrinking the grid each
     * frame; with bannerHeight 64, v = 0.5 gives a 32-pixel banner and a grid of mMaxHeight - 32.
     */
    public void runShowBannerAnimation(final int bannerHeight) {
        final XAnimation animation = new XAnimation(null, 300, XInterpolators
                .getAccelerateInterpolator()) {
            @Override
            protected void update(final float v) {
                mBannerHeight = (int) (bannerHeight * v);
                updateCurrentHeight(mMaxHeight - mBannerHeight);
            }
        };
        animation.setRunAtStart(mRunAtShowBannerStartRunnable);
        animation.setRunAtEnd(mRunAtShowBannerEndRunnable);
        mScene.addAnimation(animation);
    }

    /**
     * Reverse of runShowBannerAnimation: the banner shrinks from bannerHeight to 0 as v goes to 1,
     * and the grid grows back to full height.
     */
    public void runHideBannerAnimation(final int bannerHeight) {
        final XAnimation animation = new XAnimation(null, 300, XInterpolators
                .getAccelerateInterpolator()) {
            @Override
            protected void update(final float v) {
                mBannerHeight = bannerHeight - (int) (bannerHeight * v);
                updateCurrentHeight(mMaxHeight - mBannerHeight);
            }
        };
        animation.setRunAtStart(mRunAtHideBannerStartRunnable);
        animation.setRunAtEnd(mRunAtHideBannerEndRunnable);
        mScene.addAnimation(animation);
    }

    /**
     * Starts the "depth" animation (where the horizontal lines move upp) to be run at the provided
     * start time.
     *
     * @param startTime
     */
    public void runDepthAnimation(final long startTime) {
        final XAnimation animation = createNewDepthAnimation();
        animation.setStartTime(startTime);
        mDepthAnimationProgress = 0f;
        mScene.addAnimation(animation);
    }

    private XAnimation createNewDepthAnimation() {
        final XAnimation animation = new XAnimation(null, 900, XInterpolators
                .getLinearInterpolator()) {
            @Override
            protected void update(final float v) {
                // Inverted so the shift in renderDepth starts at one full line gap and slides to
                // zero, moving the lines toward the edges.
                mDepthAnimationProgress = 1f - v;
            }
        };
        animation.setRunAtStart(mRunAtDepthStartRunnable);
        animation.setRunAtEnd(mRunAtDepthEndRunnable);
        return animation;
    }

    public void setBackgroundListener(final BackgroundListener backgroundListener) {
        mBackgroundListener = backgroundListener;
    }

    /**
     * Draws the grid with the horizontal lines shifted by mDepthAnimationProgress, then the two
     * overlays, the banner strip, and a black band over the middle.
     */
    private void renderDepth(final Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        mPaint.setColor(COLOR_PROTOTYPE_ALPHA_GREEN);
        float x;
        // Fourteen lines from x = -4w/5 to 9w/5 in steps of w/5, symmetric about the center, each
        // joined to the vanishing point from both the top and bottom edges.
        for (int i = -4; i < 10; i++) {
            x = mWidth * i / 5;
            canvas.drawLine(x, mCurrentYOffset - 1, mCenterX, mCenterY, mPaint);
            canvas.drawLine(x, mHeight + mCurrentYOffset, mCenterX, mCenterY, mPaint);
        }
        float currentY = -1;
        // A full shift of mMaxLineSpacingDistance puts the first line almost where the second one
        // rests (-1 + spacing + 0.2), so the scroll reads as continuous motion.
        if (mDepthAnimationProgress < 1.0f) {
            currentY += (mDepthAnimationProgress * mMaxLineSpacingDistance);
        }

        // Each line is mirrored: one measured down from the top edge and one up from the bottom
        // edge.
        for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
            canvas.drawLine(-1, currentY + mCurrentYOffset, mWidth, currentY + mCurrentYOffset,
                    mPaint);
            canvas.drawLine(-1, mHeight + mCurrentYOffset - currentY, mWidth, mHeight +
                    mCurrentYOffset - currentY, mPaint);

            currentY += getDistanceToNextHorizontalLine(currentY);
        }

        canvas.drawBitmap(mBackgroundBottomBitmap, null, mBackgroundBottomRect, null);

        canvas.drawBitmap(mBackgroundTopBitmap, null, mBackgroundTopRect, null);

        if (mBannerVisible) {
            mPaint.setColor(COLOR_BANNER_GREEN);
            canvas.drawRect(0, 0, mWidth, mCurrentYOffset, mPaint);
        }

        // Blacks out the band between the two overlay rectangles, hiding where the converging
        // lines meet.
        mPaint.setColor(0xFF000000);
        canvas.drawRect(-1, mBackgroundTopRect.bottom, mWidth, mBackgroundBottomRect.top, mPaint);
    }

    /**
     * Draws the spawn frame: lines grow inward from both sides one after another, while a black
     * center band retreats to reveal the converging lines.
     */
    private void renderSpawn(final Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        mPaint.setColor(COLOR_PROTOTYPE_ALPHA_GREEN);
        float x;
        for (int i = -4; i < 10; i++) {
            x = mWidth * i / 5;
            canvas.drawLine(x, mCurrentYOffset - 1, mCenterX, mCenterY, mPaint);
            canvas.drawLine(x, mHeight + mCurrentYOffset, mCenterX, mCenterY, mPaint);
        }
        // Grows with progress until 0.6, then holds at the overlay height; with an overlay 346
        // tall, progress 0.3 gives 173.
        float distanceLeft = mSpawnAnimationProgress < SPAWN_VERTICAL_LINES_OFFSET ?
                mSpawnAnimationProgress / SPAWN_VERTICAL_LINES_OFFSET * (mBackgroundTopRect
                        .bottom - mCurrentYOffset) : mBackgroundTopRect.bottom - mCurrentYOffset;

        // Starts from -1, the same first line position renderDepth uses.
        float distance = getDistanceToNextHorizontalLine(-1);

        float startX;
        for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
            // Offsets increase with the index, so once one line is not yet due, none of the later
            // ones are either.
            if (mSpawnAnimationProgress >= mHorizontalLineSpawnOffset[i]) {

                final float timeDiff = mSpawnAnimationProgress - mHorizontalLineSpawnOffset[i];
                // Each line grows from the side edges to the center over 0.4 of progress after its
                // own start offset.
                startX = (timeDiff > SPAWN_VERTICAL_LINES_MAX_DURATION ? 1
                        : timeDiff / SPAWN_VERTICAL_LINES_MAX_DURATION) * mCenterX;
                canvas.drawLine(-1, distance + mCurrentYOffset, startX, distance +
                        mCurrentYOffset, mPaint); // Left
                canvas.drawLine(mWidth - startX, distance + mCurrentYOffset, mWidth, distance +
                        mCurrentYOffset, mPaint); // Right
                canvas.drawLine(-1, mHeight - distance + mCurrentYOffset, startX, mHeight -
                        distance + mCurrentYOffset, mPaint); // Left
                canvas.drawLine(mWidth - startX, mHeight - distance + mCurrentYOffset, mWidth,
                        mHeight + mCurrentYOffset - distance, mPaint); // Right

                distance += getDistanceToNextHorizontalLine(distance);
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

        mPaint.setColor(0xFF000000);
        // Starts covering the whole grid area and narrows to the middle band as distanceLeft
        // grows.
        canvas.drawRect(-1, mCurrentYOffset + distanceLeft, mWidth, mCurrentYOffset +
                (mHeight - distanceLeft), mPaint);
    }

    /**
     * Recomputes all height-dependent geometry; the banner animations call it every frame.
     */
    private void updateCurrentHeight(final float newHeight) {
        mHeight = newHeight;
        mCurrentYOffset = mMaxHeight - mHeight;
        mCenterY = mCurrentYOffset + mHeight / 2.0f;
        mMaxLineSpacingDistance = mHeight * 0.08f;

        // Sums nine line gaps starting from 0. For height 1000 the gap is 80 and the running
        // distance follows d = 0.8d + 80, which reaches about 346 after nine steps.
        float distance = 0;
        for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
            distance += getDistanceToNextHorizontalLine(distance);
        }
        // Top and bottom overlays each span the nine-line band measured from their edge, truncated
        // to whole pixels.
        mBackgroundBottomRect.set(0, mHeight - (int) distance + mCurrentYOffset, mWidth,
                mHeight + mCurrentYOffset);
        mBackgroundTopRect.set(0, mCurrentYOffset, mWidth, (int) distance + mCurrentYOffset);

        // Each line's spawn start is its share of the total distance, scaled to the offset.
        final float totalDistance = distance;
        distance = 0;
        for (int i = 0; i < HORIZONTAL_VISIBLE_LINE_COUNT; i++) {
            distance += getDistanceToNextHorizontalLine(distance);
            // Every distance scales with mMaxLineSpacingDistance, so these ratios do not depend on
            // the height; the last entry is always 0.6.
            mHorizontalLineSpawnOffset[i] = (distance / totalDistance) * SPAWN_VERTICAL_LINES_OFFSET;
        }
    }

    /**
     * Gaps shrink as y grows, giving perspective: with a base of 80, the gap at y = 0 is 80 and at
     * y = 100 it is 60.
     */
    private float getDistanceToNextHorizontalLine(final float y) {
        return mMaxLineSpacingDistance + y * -0.2f;
    }

    @Override
    protected void drawSelf(final Canvas canvas) {
        // RENDER_BITMAP draws the baked bitmap; the other two states redraw the grid on every
        // frame while their animation runs.
        switch (mRenderState) {
            case RENDER_BITMAP:
                super.drawSelf(canvas);
                break;
            case RENDER_SPAWN:
                renderSpawn(canvas);
                break;
            case RENDER_DEPTH:
                renderDepth(canvas);
                break;
            default:
                // Should not happen
                break;
        }
    }

    private Runnable mRunAtDepthStartRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderState = RENDER_DEPTH;
        }
    };

    /**
     * Paints the final depth frame into the view's own bitmap before leaving live rendering, so
     * bitmap mode keeps showing it.
     */
    private Runnable mRunAtDepthEndRunnable = new Runnable() {
        @Override
        public void run() {
            renderDepth(mCanvas);
            mRenderState = RENDER_BITMAP;
        }
    };

    private Runnable mRunAtSpawnStartRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderState = RENDER_SPAWN;

            if (mBackgroundListener != null) {
                mBackgroundListener.onSpawnAnimationStarted();
            }
        }
    };

    private Runnable mRunAtSpawnEndRunnable = new Runnable() {
        @Override
        public void run() {
            renderSpawn(mCanvas);
            mRenderState = RENDER_BITMAP;

            if (mBackgroundListener != null) {
                mBackgroundListener.onSpawnAnimationFinished();
            }
        }
    };

    /**
     * The banner is marked visible at once so its strip is painted, and progress 1 draws the
     * completed spawn grid re-laid out each frame.
     */
    private Runnable mRunAtShowBannerStartRunnable = new Runnable() {
        @Override
        public void run() {
            mBannerVisible = true;
            mRenderState = RENDER_SPAWN;
            mSpawnAnimationProgress = 1;
        }
    };

    private Runnable mRunAtShowBannerEndRunnable = new Runnable() {
        @Override
        public void run() {
            renderSpawn(mCanvas);
            mRenderState = RENDER_BITMAP;

            if (mBackgroundListener != null) {
                mBackgroundListener.onShowHideBannerAnimationFinished();
            }
        }
    };

    /**
     * The banner stays visible while it shrinks; it is cleared only at the end.
     */
    private Runnable mRunAtHideBannerStartRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderState = RENDER_SPAWN;
            mSpawnAnimationProgress = 1;
        }
    };

    private Runnable mRunAtHideBannerEndRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the final paint so the baked frame has no banner strip.
            mBannerVisible = false;
            renderSpawn(mCanvas);
            mRenderState = RENDER_BITMAP;

            if (mBackgroundListener != null) {
                mBackgroundListener.onShowHideBannerAnimationFinished();
            }
        }
    };

}
