/*
 * Draws a horizontal score bar from cached, scaled bitmaps: a back image, four arrow images each
 * trailed by a solid rectangle of its colour, a top image, and one indicator per star threshold.
 * load must run before animateToScore, since setProgress moves the arrows and rectangles that load
 * creates. animateToScore runs a linear XAnimation that calls setProgress every frame, and its
 * runAtEnd calls notifyIfNeeded. Both setProgress and notifyIfNeeded raise onStarUnlocked through
 * the shared counter mCurrentStar, so each star is reported once. release takes the seven bitmaps
 * back out of the cache.
 */
package se.rx.prototypealpha.view;

import se.rx.gl.XInterpolators;
import se.rx.gl.XScene;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.R;

public class ProgressBarView extends XView {
  public interface ProgressBarListener {
    void onStarUnlocked(int star);
  }
  /**
   * Fill colours for the rectangles behind arrows 1 to 4, listed in the same order as the arrow
   * images.
   */
  private final int COLOR_ARROW_1 = 0xFF2D5300;
  private final int COLOR_ARROW_2 = 0xFF509400;
  private final int COLOR_ARROW_3 = 0xFF8AFF00;
  private final int COLOR_ARROW_4 = 0xFFB9FF65;
  private final XBitmapCache mBitmapCache;
  private final int mMaxWidth;
  
  private XImageView mArrow1, mArrow2, mArrow3, mArrow4;
  private XView mRectArrow1, mRectArrow2, mRectArrow3, mRectArrow4;
  /**
   * Star positions as fractions of maxScore. For example, maxScore 1000 with scoreStar1 300 gives
   * mStar1 0.3.
   */
  private final float mMaxScore, mStar1;
  private float mStar2, mStar3;
  private float mProgressBarWidth, mSizeUnusedPartWidth;
  private final long mScoreStar1;
  private long mScoreStar2, mScoreStar3;
  /**
   * Counts the stars already reported, from 0 up to 3, or up to 1 on a bonus bar. Each unlock
   * check requires the count to equal the star's index minus one, so the stars unlock strictly in
   * order.
   */
  private int mCurrentStar;
  private boolean mBonus;
  
  /**
   * All three values are bar fractions between 0 and 1, not scores.
   */
  private float mCurrentProgress, mStartProgress, mDeltaProgress;
  private final ProgressBarListener mProgressBarListener;
  
  private long mAnimationTargetScore;
  private XAnimation mAnimation;
  
  /**
   * Three-star bar. The star scores are expected to rise from star 1 to star 3, since setProgress
   * and notifyIfNeeded unlock them in that order.
   */
  public ProgressBarView(XScene scene, XBitmapCache bitmapCache, int maxWidth,
      long maxScore, long scoreStar1, long scoreStar2, long scoreStar3,
      ProgressBarListener progressBarListener) {
    super(scene);
    mBitmapCache = bitmapCache;
    mMaxWidth = maxWidth;
    
    mMaxScore = maxScore;
    mStar1 = scoreStar1 / (float) maxScore;
    mStar2 = scoreStar2 / (float) maxScore;
    mStar3 = scoreStar3 / (float) maxScore;
    
    mScoreStar1 = scoreStar1;
    mScoreStar2 = scoreStar2;
    mScoreStar3 = scoreStar3;
    
    mBonus = false;
    mProgressBarListener = progressBarListener;
  }
  
  /**
   * Bonus bar with one star. mStar2, mStar3, mScoreStar2 and mScoreStar3 keep their default zero,
   * and every path that reads them is guarded by !mBonus.
   */
  public ProgressBarView(XScene scene, XBitmapCache bitmapCache, int maxWidth,
                         long maxScore, long scoreStar1,
                         ProgressBarListener progressBarListener) {
    super(scene);
    mBitmapCache = bitmapCache;
    mMaxWidth = maxWidth;
    
    mMaxScore = maxScore;
    mStar1 = scoreStar1 / (float) maxScore;
    
    mScoreStar1 = scoreStar1;
    
    mBonus = true;
    mProgressBarListener = progressBarListener;
  }
  
  public void load() {
    // Source images are designed for a 630 px wide bar
    float scale = mMaxWidth / 630.0F;
    int height = (int) (90 * scale);
    int arrowWidth = (int) (33 * scale);
    // For example, maxWidth 1260 gives scale 2.0, height 180, arrow width 66 and 100 px unused at
    // each end.
    mSizeUnusedPartWidth = scale * 50;
    
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_BACK, R.drawable.progress_bar_back_green_630x90, mMaxWidth, height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_TOP, R.drawable.progress_bar_top_even_630x90, mMaxWidth, height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_INDICATOR, R.drawable.progress_bar_indicator_36x90, (int) (36 * scale), height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_ARROW_4, R.drawable.progress_bar_arrow_4_33x90, arrowWidth, height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_ARROW_3, R.drawable.progress_bar_arrow_3_33x90, arrowWidth, height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_ARROW_2, R.drawable.progress_bar_arrow_2_33x90, arrowWidth, height);
    mBitmapCache.addScaledBitmap(R.id.PROGRESS_ARROW_1, R.drawable.progress_bar_arrow_1_33x90, arrowWidth, height);
    
    add(new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_BACK)));
    // Usable bar width. With maxWidth 1260 this is 1260 - 2 * 100 = 1060 px.
    mProgressBarWidth = mMaxWidth - mSizeUnusedPartWidth * 2;
    
    mArrow4 = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_ARROW_4));
    mArrow4.move(mSizeUnusedPartWidth, 0);
    add(mArrow4);
    
    // Starts zero pixels wide. setProgress widens it by moving its right edge to just past its
    // arrow.
    mRectArrow4 = new XView(mScene, 0, height);
    mRectArrow4.setBackground(COLOR_ARROW_4);
    mRectArrow4.move(mSizeUnusedPartWidth, 0);
    add(mRectArrow4);
    
    mArrow3 = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_ARROW_3));
    mArrow3.move(mSizeUnusedPartWidth, 0);
    add(mArrow3);
    
    mRectArrow3 = new XView(mScene, 0, height);
    mRectArrow3.setBackground(COLOR_ARROW_3);
    mRectArrow3.move(mSizeUnusedPartWidth, 0);
    add(mRectArrow3);
    
    mArrow2 = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_ARROW_2));
    mArrow2.move(mSizeUnusedPartWidth, 0);
    add(mArrow2);
    
    mRectArrow2 = new XView(mScene, 0, height);
    mRectArrow2.setBackground(COLOR_ARROW_2);
    mRectArrow2.move(mSizeUnusedPartWidth, 0);
    add(mRectArrow2);
    
    mArrow1 = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_ARROW_1));
    mArrow1.move(mSizeUnusedPartWidth, 0);
    add(mArrow1);
    
    mRectArrow1 = new XView(mScene, 0, height);
    mRectArrow1.setBackground(COLOR_ARROW_1);
    mRectArrow1.move(mSizeUnusedPartWidth, 0);
    add(mRectArrow1);
    
    add(new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_TOP)));
    XImageView firstStar = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_INDICATOR));
    // Indicator x is the left margin plus the star's fraction of the bar. With the numbers above,
    // 100 + 1060 * 0.3 = 418 px.
    firstStar.move(mSizeUnusedPartWidth + mProgressBarWidth * mStar1, 0);
    add(firstStar);
    if(!mBonus) {
      XImageView secondStar = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_INDICATOR));
      secondStar.move(mSizeUnusedPartWidth + mProgressBarWidth * mStar2, 0);
      add(secondStar);
      XImageView thirdStar = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROGRESS_INDICATOR));
      thirdStar.move(mSizeUnusedPartWidth + mProgressBarWidth * mStar3, 0);
      add(thirdStar);
    }
    envelopChildren();
  }

  /**
   * Removes exactly the seven ids that load added to the cache.
   */
  public void release() {
    mBitmapCache.removeBitmap(R.id.PROGRESS_BACK);
    mBitmapCache.removeBitmap(R.id.PROGRESS_TOP);
    mBitmapCache.removeBitmap(R.id.PROGRESS_INDICATOR);
    mBitmapCache.removeBitmap(R.id.PROGRESS_ARROW_4);
    mBitmapCache.removeBitmap(R.id.PROGRESS_ARROW_3);
    mBitmapCache.removeBitmap(R.id.PROGRESS_ARROW_2);
    mBitmapCache.removeBitmap(R.id.PROGRESS_ARROW_1);
  }
  
  /**
   * Animates linearly from the bar's current progress, so a call made mid-animation continues from
   * where the bar is; the earlier animation is removed, so only the latest score drives the bar and
   * its stars. Scores above maxScore are clamped to a full bar.
   */
  public void animateToScore(final long score, final long animationStartTime,
      final long animationDuration) {
    // Without this removal, the old animation would keep calling setProgress alongside the new
    // one, and the two would fight over the bar.
    if(mAnimation != null) {
      mScene.removeAnimation(mAnimation);
    }
    mAnimationTargetScore = score;
    mStartProgress = mCurrentProgress;
    // For example, a start of 0.2 and score 500 of maxScore 1000 give a delta of 0.3. Halfway
    // through, update sets 0.2 + 0.3 * 0.5 = 0.35.
    mDeltaProgress = score / mMaxScore - mStartProgress;
    mAnimation = new XAnimation(null ,animationDuration, XInterpolators.getLinearInterpolator()) {
      @Override
      protected void update(float interpolator) {
        setProgress(mStartProgress + mDeltaProgress * interpolator);
      }
      @Override
      public void runAtEnd() {
        super.runAtEnd();
        // setProgress only unlocks a star once progress is strictly past it. A score exactly equal
        // to a star's score is therefore caught here, where the test is >=.
        notifyIfNeeded(score);
      }
    };
    mAnimation.setStartTime(animationStartTime);
    mScene.addAnimation(mAnimation);
  }
  
  /**
   * Checks the stars in order, so a single call can unlock several of them. Each unlock bumps
   * mCurrentStar, which makes the next check possible.
   */
  private void notifyIfNeeded(long score) {
    if(mCurrentStar == 0 && score >= mScoreStar1) {
      mProgressBarListener.onStarUnlocked(1);
      mCurrentStar++;
    }
    if(!mBonus) {
      if(mCurrentStar == 1 && score >= mScoreStar2) {
        mProgressBarListener.onStarUnlocked(2);
        mCurrentStar++;
      }
      if(mCurrentStar == 2 && score >= mScoreStar3) {
        mProgressBarListener.onStarUnlocked(3);
        mCurrentStar++;
      }
    }
  }
  
  /**
   * Clamps progress to 0..1. Arrow 1 stops at star 1, arrow 2 at star 2 and arrow 3 at star 3,
   * while arrow 4 follows progress past star 3. On a bonus bar, arrow 2 follows progress past star
   * 1. Below its start an arrow follows progress too, under the arrows before it, so a bar that
   * falls back shows no old fill.
   */
  private void setProgress(float progress) {
    if(progress < 0) {
      progress = 0;
    } else if(progress > 1){
      progress = 1;
    }
    mCurrentProgress = progress;
    // Strictly past star 1. The check against the target score keeps a bar falling from above star
    // 1, towards a lower score, from unlocking it.
    if(progress > mStar1) {
      mArrow1.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * mStar1, getY());
      if(mBonus) {
        mArrow2.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
        // The rectangle's right edge sits one pixel past the arrow's x, so the fill meets the
        // arrow image with no gap.
        mRectArrow2.getScaledBounds().right = mArrow2.getX() + 1;
      }
      if(mCurrentStar == 0 && mAnimationTargetScore >= mScoreStar1) {
        mProgressBarListener.onStarUnlocked(1);
        mCurrentStar++;
      }
    } else {
      mArrow1.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
      if(mBonus) {
        mArrow2.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
        mRectArrow2.getScaledBounds().right = mArrow2.getX() + 1;
      }
    }
    mRectArrow1.getScaledBounds().right = mArrow1.getX() + 1;
    if(!mBonus) {
      if(progress > mStar2) {
        mArrow2.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * mStar2, getY());
        if(mCurrentStar == 1 && mAnimationTargetScore >= mScoreStar2) {
          mProgressBarListener.onStarUnlocked(2);
          mCurrentStar++;
        }
      } else {
        mArrow2.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
      }
      mRectArrow2.getScaledBounds().right = mArrow2.getX() + 1;
      if(progress > mStar3) {
        mArrow3.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * mStar3, getY());
        if(mCurrentStar == 2 && mAnimationTargetScore >= mScoreStar3) {
          mProgressBarListener.onStarUnlocked(3);
          mCurrentStar++;
        }
      } else {
        mArrow3.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
      }
      mRectArrow3.getScaledBounds().right = mArrow3.getX() + 1;
      // Arrow 4 is never stopped at a star, so it always marks the current progress.
      mArrow4.moveTo(getX() + mSizeUnusedPartWidth + mProgressBarWidth * progress, getY());
      mRectArrow4.getScaledBounds().right = mArrow4.getX() + 1;
    }
  }
  
}
