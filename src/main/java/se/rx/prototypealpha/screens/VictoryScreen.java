/*
 * Shows the end-of-level result dialog and counts the score into it. load builds every view hidden
 * or offscreen: the dialog with its progress bar, stars or high-score label and total, the three
 * tile highlight rows, and the life, combo and poison rows. show slides the dialog in and starts a
 * callback chain. In it, each non-empty row slides in from the left, transfers its points into the
 * total and fades out, in the order life, combo, poison, top, middle, bottom, and the dialog is
 * then re-centred. The transfers share the running total mCurrentScore and push it to the progress
 * bar, which calls onStarUnlocked as thresholds are passed. A blocking animation runs from show
 * until that re-centring ends, and touches only leave the screen after it; hide slides everything
 * out again.
 */
package se.rx.prototypealpha.screens;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

import se.rx.gl.XInterpolators;
import se.rx.gl.animation.XAlphaAnimation;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XMoveAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Dimensions;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.BitmapCacheUtils;
import se.rx.prototypealpha.data.InfinityLevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.storage.LevelParser;
import se.rx.prototypealpha.view.NumberView;
import se.rx.prototypealpha.view.ProgressBarView;
import se.rx.prototypealpha.view.ScoreHighlightView;

/**
 * Registers itself as the progress bar's listener, so thresholds crossed during the tally arrive
 * in onStarUnlocked below.
 */
public class VictoryScreen extends Screen implements ProgressBarView.ProgressBarListener
{
    /**
     * Only stores inputs and looks up shared helpers; no view exists until load runs, so load must
     * come before show, hide, handleTouch or release touch any view field.
     */
    public VictoryScreen(
            final Engine engine,
            final int level,
            final boolean bonus,
            final int startingLives,
            final int currentLives,
            final LevelParser levelParser,
            final Score score)
    {
        super(engine);

        // Read once here; half of it becomes barHeight in load, and the rest of the scene height
        // is split into units.
        mBannerHeight = engine.getBannerHeight();

        // The infinity level shows the high-score label instead of stars.
        mInfinity = level == Levels.LEVEL_INFINITY;
        mLevel = level;
        mBonus = bonus;
        mStartingLives = startingLives;
        mCurrentLives = currentLives;
        mLevelParser = levelParser;
        mScore = score;
        mInfinityLevelDataBefore = mScore.getInfinityLevelDataBeforeCompletion();
        mInfinityLevelDataAfter = mScore.getInfinityLevelDataAfterCompletion();

        final Resources resources = mEngine.getContext().getResources();
        // Its score offsets give the heights and tops of the three highlight rows built in load.
        mDimensions = Dimensions.getInstance(mScene, resources);
        mBitmapCache = XBitmapCache.getInstance(resources);
        mAnimationPool = XAnimationPool.getInstance();
    }

    @Override
    public void load()
    {
        // For a 1080-wide scene slotWidth is 360, margin 54 and dialogWidth 720, so barWidth is
        // 720 - 108 - 108 = 504; slotWidth is also the width of each tile highlight row.
        final int slotWidth = mScene.getWidth() / 3;
        final int margin = mScene.getWidth() / 20;

        final int dialogWidth = mScene.getWidth() - slotWidth;

        // margin each side and progress bar numbers on each side
        final int barWidth = dialogWidth - 2 * margin - 2 * margin;
        // Used only as the downward shift of the dialog and of the three highlight rows, which
        // keeps them aligned with each other.
        final int barHeight = mBannerHeight / 2;

        // A 27th of the height below the banner, in integer division: 1920 high with a 150 banner
        // gives 1770 / 27 = 65, so Next is scaled to 390 by 260.
        final int unit = (mScene.getHeight() - mBannerHeight) / 27;

        // Both branches use the same drawable and width, dialogWidth - 2 * margin; only the height
        // differs, a third of the width for infinity and half otherwise, 204 or 306 for the
        // 612-wide example.
        if (mInfinity) {
            mBitmapCache.addNinePatch(
                    R.id.DIALOG_BACKGROUND,
                    R.drawable.dialog_background_golden,
                    dialogWidth - 2 * margin,
                    (dialogWidth - 2 * margin) / 3,
                    false);
        }
        else {
            mBitmapCache.addNinePatch(
                    R.id.DIALOG_BACKGROUND,
                    R.drawable.dialog_background_golden,
                    dialogWidth - 2 * margin,
                    (dialogWidth - 2 * margin) / 2,
                    false);
        }

        // XXX add relative distance for NEXT
        mBitmapCache.addScaledBitmap(R.id.NEXT, R.drawable.next_300x200, unit * 6, unit * 4);

        // Created hidden; the show slide flags it visible at start, so it never appears at its
        // resting place before sliding in.
        mDialogBackground = new XImageView(mScene,  mBitmapCache.getBitmap(R.id.DIALOG_BACKGROUND));
        mDialogBackground.setVisible(false);
        mDialogBackground.layout(0.5f, 0.5f, mScene, 0.6666666666f, 0.5f, true);
        mDialogBackground.move(0, barHeight);

        mNextView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.NEXT));
        // Placed a quarter of the free space beside the dialog in from the right edge, level with
        // the dialog's centre: 1080 wide with a 612-wide dialog gives 1080 - 468 / 4 = 963. Alpha
        // 0 keeps it unseen until the re-centring at the end of the tally fades it to 255.
        mNextView.moveTo(
                mScene.getWidth() - (mScene.getWidth() - mDialogBackground.getWidth()) / 4.0f,
                mDialogBackground.getBounds().centerY(),
                0.5f,
                0.5f);
        mNextView.setAlpha(0);

        mScene.add(mNextView);
        mScene.add(mDialogBackground);

        //  -----------------------
        // | > T X...       +0    |
        // |------------------------
        // | O X...       +0      |
        // |------------------------
        // | . X...       +0      |
        // |------------------------
        //
        //  -----------------------
        // |        LIFE-x000       |
        // |------------------------
        // |        COMBO-x000      |
        // |------------------------
        // |         P x000         |
        // |------------------------
        
        mTopScoreHighlightView = new ScoreHighlightView(
                mScene,
                slotWidth,
                mDimensions.getScoreMaxOffset() - mDimensions.getBoardOffsetTop(),
                mDimensions.getBoardOffsetTop() + barHeight,
                ScoreHighlightView.TOP_BACKGROUND,
                ScoreHighlightView.TOP_LINE,
                false);
        // Each row spans one Dimensions band moved down by barHeight: top from board top to the
        // max-score offset, middle from there to the normal offset, bottom from there to the min
        // offset. All three start hidden and show only when their slide-in runs.
        mTopScoreHighlightView.setVisible(false);

        mScene.add(mTopScoreHighlightView);

        mMiddleScoreHighlightView = new ScoreHighlightView(
                mScene,
                slotWidth,
                mDimensions.getScoreNormalOffset() - mDimensions.getScoreMaxOffset(),
                mDimensions.getScoreMaxOffset() + barHeight,
                ScoreHighlightView.MIDDLE_BACKGROUND,
                ScoreHighlightView.MIDDLE_LINE,
                false);
        mMiddleScoreHighlightView.setVisible(false);

        mScene.add(mMiddleScoreHighlightView);

        mBottomScoreHighlightView = new ScoreHighlightView(
                mScene,
                slotWidth,
                mDimensions.getScoreMinOffset() - mDimensions.getScoreNormalOffset(),
                mDimensions.getScoreNormalOffset() + barHeight,
                ScoreHighlightView.BOTTOM_BACKGROUND,
                ScoreHighlightView.BOTTOM_LINE,
                false);
        mBottomScoreHighlightView.setVisible(false);

        mScene.add(mBottomScoreHighlightView);

        // Infinity uses 1.25 times the previous best as the top, at least 100, and one threshold
        // one point above it, so beating the best unlocks star 1 and the high-score label: a best
        // of 400 gives 500 and 401, a best of 0 gives 100 and 1. Bonus levels get the level's
        // single bonus threshold, other levels its three star thresholds.
        if (mInfinity) {
            mProgressBarView = new ProgressBarView(
                    mScene,
                    mBitmapCache,
                    barWidth,
                    Math.max((long)(mInfinityLevelDataBefore.getMaxScoreScore() * 1.25f), 100),
                    mInfinityLevelDataBefore.getMaxScoreScore() + 1,
                    this);
        }
        else {
            if (mBonus) {
                mProgressBarView = new ProgressBarView(
                        mScene,
                        mBitmapCache,
                        barWidth,
                        mLevelParser.getMaxScore(),
                        mLevelParser.getBonusScore(),
                        this);
            }
            else {
                mProgressBarView = new ProgressBarView(
                        mScene,
                        mBitmapCache,
                        barWidth,
                        mLevelParser.getMaxScore(),
                        mLevelParser.getOneStarScore(),
                        mLevelParser.getTwoStarScore(),
                        mLevelParser.getThreeStarScore(),
                        this);
            }
        }
        // Loaded before its height is read below to size the stars or the high-score label.
        mProgressBarView.load();
        if (mInfinity) {
            mProgressBarView.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.32f);
        }
        else {
            mProgressBarView.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.25f);
        }

        mDialogBackground.add(mProgressBarView);

        if (mInfinity) {
            // Three quarters of the bar's height; stays hidden until onStarUnlocked(1).
            mHighScoreLabelView = new XImageLabelView(
                    mScene,
                    (int)(mProgressBarView.getHeight() * 0.75f),
                    "NEW HIGH SCORE!",
                    0xfff4cc13);

            mHighScoreLabelView.layout(0.5f, 1.0f, mDialogBackground, 0.5f, -0.1f);
            mHighScoreLabelView.setVisible(false);

            mDialogBackground.add(mHighScoreLabelView);
        }
        else {
            // Stars are square at the bar's height and start unlit. A bonus level builds only star
            // one; otherwise star two is placed on the dialog and stars one and three are laid out
            // against it, so mStarTwo and mStarThree stay null on bonus levels.
            final int starSize = (int)mProgressBarView.getHeight();

            mBitmapCache.addScaledBitmap(R.id.STAR_OFF, R.drawable.star_off_90x90, starSize, starSize);
            mBitmapCache.addScaledBitmap(R.id.STAR_ON, R.drawable.star_on_90x90, starSize, starSize);

            mStarOne = new XImageView(mScene, mBitmapCache.getBitmap(R.id.STAR_OFF));
            mDialogBackground.add(mStarOne);

            if (mBonus) {
                mStarOne.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.55f);
            }
            else {
                mStarTwo = new XImageView(mScene, mBitmapCache.getBitmap(R.id.STAR_OFF));
                mStarThree = new XImageView(mScene, mBitmapCache.getBitmap(R.id.STAR_OFF));
                mDialogBackground.add(mStarTwo);
                mDialogBackground.add(mStarThree);

                mStarTwo.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.55f);
                mStarOne.layout(1.0f, 0.0f, mStarTwo, 0.0f, 0.0f);
                mStarThree.layout(0.0f, 0.0f, mStarTwo, 1.0f, 0.0f);
            }
        }

        // Digits are 40% of a top row's height with width a fixed fraction of that: a 200-high row
        // gives 80 high and (int) 45.28 = 45 wide.
        final int countHeight = (int)(mTopScoreHighlightView.getHeight() * 0.4f);
        final int countWidth = (int)(0.5660377358f * countHeight);

        // SRC_IN with white keeps each bitmap's alpha and replaces its colour, so the digits and
        // the x glyph built with this filter are drawn white.
        final PorterDuffColorFilter scoreFilter = new PorterDuffColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_IN);

        BitmapCacheUtils.cacheNumbers(
                mBitmapCache,
                BitmapCacheUtils.NUMBER_IDS,
                countWidth,
                countHeight,
                scoreFilter);

        mBitmapCache.addScaledBitmap(R.id.ASCII_X, R.drawable.ascii_x_black, countWidth, countHeight, scoreFilter);
        // Icons are square at digit height so they sit in one row with the numbers beside them.
        mBitmapCache.addScaledBitmap(R.id.LIFE_FULL, R.drawable.life_full_green_150x150, countHeight, countHeight);
        mBitmapCache.addScaledBitmap(R.id.POISON_MODERN, R.drawable.classic_poison_84, countHeight, countHeight);

        // XXX Assumes combo ratio
        mBitmapCache.addScaledBitmap(
                R.id.COMBO,
                R.drawable.combo_172x53,
                (int)(3.2452830188f * countHeight),
                countHeight);

        // These multipliers are the Score values that runScoreTopAnimation and the other row
        // animations move into the total, so each label agrees with its points.
        mTopCountView = addTileCount(mTopScoreHighlightView, mScore.getTopTileCount(), Score.SCORE_TOP);
        mMiddleCountView = addTileCount(mMiddleScoreHighlightView, mScore.getMiddleTileCount(), Score.SCORE_MIDDLE);
        mBottomCountView = addTileCount(mBottomScoreHighlightView, mScore.getBottomTileCount(), Score.SCORE_BOTTOM);

        // Life, combo and poison rows are separate containers added straight to the scene, hidden,
        // and all moved to one point, the top row's centre x and the dialog's centre y; the chain
        // shows them one at a time.
        mLifeScoreView = new XView(mScene);
        mLifeScoreView.setVisible(false);
        mLifeCountView = addSpecialCount(
                mLifeScoreView,
                mTopScoreHighlightView.getBounds().centerX(),
                mDialogBackground.getBounds().centerY(),
                R.id.LIFE_FULL,
                mCurrentLives,
                Score.SCORE_LIFE);

        mComboScoreView = new XView(mScene);
        mComboScoreView.setVisible(false);
        mComboCountView = addComboCount(
                mComboScoreView,
                mTopScoreHighlightView.getBounds().centerX(),
                mDialogBackground.getBounds().centerY(),
                R.id.COMBO,
                mScore.getComboScore());

        mPoisonScoreView = new XView(mScene);
        mPoisonScoreView.setVisible(false);
        mPoisonCountView = addSpecialCount(
                mPoisonScoreView,
                mTopScoreHighlightView.getBounds().centerX(),
                mDialogBackground.getBounds().centerY(),
                R.id.POISON_MODERN,
                mScore.getPoisonTileCount(),
                Score.SCORE_POISON);


        // Starts at 0; each UpdateScoreAnimation rewrites it from the running total.
        mTotalScoreView = new NumberView(mScene, 0, mScore.getScore(), true, BitmapCacheUtils.NUMBER_IDS);
        mDialogBackground.add(mTotalScoreView);

        if (mInfinity) {
            mTotalScoreView.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.73f);
        }
        else {
            mTotalScoreView.layout(0.5f, 0.5f, mDialogBackground, 0.5f, 0.8f);
        }
    }

    /**
     * Builds count × multiplier inside a highlight row: the x glyph is laid out against the row,
     * the count and the multiplier against opposite sides of the x. Only the count view is
     * returned, because it is the one the tally drains to 0 while that row's points move into the
     * total.
     */
    private NumberView addTileCount(
            final XView view,
            final long count,
            final int multiplier)
    {
        final XImageView xImageView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.ASCII_X));
        view.add(xImageView);

        xImageView.layout(0.5f, 0.5f, view, 0.5f, 0.5f);

        final NumberView countView = new NumberView(mScene, count, 0, count, true, BitmapCacheUtils.NUMBER_IDS);

        view.add(countView);
        countView.layout(1.0f, 0.5f, xImageView, 0.0f, 0.5f);

        final NumberView multiplierView = new NumberView(
                mScene,
                multiplier,
                0,
                multiplier,
                true,
                BitmapCacheUtils.NUMBER_IDS);
        view.add(multiplierView);
        multiplierView.layout(0.0f, 0.5f, xImageView, 1.0f, 0.5f);

        return countView;
    }

    /**
     * Builds icon, count, x and multiplier as a chain in which each view is laid out against the
     * one before, calls envelopChildren on the container, adds it to the scene and moves it to (x,
     * y). Returns the count view for the tally to drain.
     */
    private NumberView addSpecialCount(
            final XView view,
            final float x,
            final float y,
            final int iconId,
            final long count,
            final int multiplier)
    {
        final XImageView icon = new XImageView(mScene, mBitmapCache.getBitmap(iconId));
        view.add(icon);
        
        // The third value is derived from the count: 3 lives give 10 × 4 = 40.
        final NumberView countNumberView = new NumberView(
                mScene,
                count,
                0,
                10 * (count + 1),
                true,
                BitmapCacheUtils.NUMBER_IDS);

        view.add(countNumberView);
        countNumberView.layout(0.0f, 0.5f, icon, 1.0f, 0.5f);

        final XImageView xImageView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.ASCII_X));
        view.add(xImageView);

        xImageView.layout(0.0f, 0.5f, countNumberView, 1.0f, 0.5f);

        final NumberView multiplierView = new NumberView(
                mScene,
                multiplier,
                0,
                multiplier,
                true,
                BitmapCacheUtils.NUMBER_IDS);
        view.add(multiplierView);
        multiplierView.layout(0.0f, 0.5f, xImageView, 1.0f, 0.5f);

        view.envelopChildren();

        mScene.add(view);
        view.moveTo(x, y, 0.5f, 0.5f);
        
        return countNumberView;
    }

    /**
     * Same as addSpecialCount but with no x or multiplier, since the combo row's number is the
     * combo score itself and runScoreComboAnimation transfers it unmultiplied.
     */
    private NumberView addComboCount(
            final XView view,
            final float x,
            final float y,
            final int iconId,
            final long comboScore)
    {
        final XImageView icon = new XImageView(mScene, mBitmapCache.getBitmap(iconId));
        view.add(icon);

        final NumberView numberView = new NumberView(
                mScene,
                comboScore,
                0,
                10 * (comboScore + 1),
                true,
                BitmapCacheUtils.NUMBER_IDS);

        view.add(numberView);
        numberView.layout(0.0f, 0.5f, icon, 1.0f, 0.5f);

        view.envelopChildren();

        mScene.add(view);
        view.moveTo(x, y, 0.5f, 0.5f);

        return numberView;
    }

    /**
     * Frees the progress bar and drops the dialog background from the cache; load adds it back
     * with the height for its mode.
     */
    @Override
    public void release()
    {
        mProgressBarView.release();
        mBitmapCache.removeBitmap(R.id.DIALOG_BACKGROUND);
    }

    /**
     * reverse is ignored; the dialog always slides in.
     */
    @Override
    public void show(boolean reverse)
    {
        // Needs load to have run, since every view it animates is built there.
        runShowAnimation();
    }

    /**
     * Slides the dialog in from one scene width right of its laid-out x over 700 ms, starting 50
     * ms from now, and starts the blocking animation that handleTouch checks; only
     * mScrollAnimationEndedRunnable ends it. The chain starts 200 ms after the slide: a show at
     * clock 1000 slides from 1050 to 1750, and the first row starts at 1950.
     */
    private void runShowAnimation()
    {
        {
            // getX is both the target and the base of the start, so the dialog must still be at
            // its load position here.
            final float startX = mScene.getWidth() + mDialogBackground.getX();
            final XMoveAnimation showDialogAnimation = mAnimationPool.getMoveAnimation(
                    mDialogBackground,
                    startX,
                    mDialogBackground.getY(),
                    mDialogBackground.getX(),
                    mDialogBackground.getY(),
                    700L,
                    XInterpolators.getDecelerateInterpolator());
            showDialogAnimation.setVisibleAtStart(true);
            showDialogAnimation.setStartTime(mScene.getGameClockProvider().getTime() + 50);

            startBlockingAnimation();
            mScene.addAnimation(showDialogAnimation);

            runScoreLifeAnimation(showDialogAnimation.getEndTime() + 200);
        }
    }

    /**
     * Last step of the chain: moves the dialog from wherever it is to the centred x, (width -
     * dialog width) / 2, e.g. (1080 - 612) / 2 = 234, over 400 ms. When it ends the blocking
     * animation stops, which is what lets a touch leave the screen; Next fades in over the same
     * 400 ms.
     */
    private void runScrollScoreViewToMiddleAnimation(final long startTime)
    {
        {
            // Scroll to middle view
            final float startX = mDialogBackground.getX();
            final XMoveAnimation finishAnimation = mAnimationPool.getMoveAnimation(
                    mDialogBackground,
                    startX,
                    mDialogBackground.getY(),
                    (mScene.getWidth() - mDialogBackground.getWidth()) / 2.0f,
                    mDialogBackground.getY(),
                    ANIMATION_FADE_OUT_DURATION,
                    XInterpolators.getDecelerateInterpolator());

            finishAnimation.setRunAtEnd(mScrollAnimationEndedRunnable);

            finishAnimation.setVisibleAtStart(true);
            finishAnimation.setStartTime(startTime);

            mScene.addAnimation(finishAnimation);

            runChangeNextAlphaAnimation(255, startTime, (int)ANIMATION_FADE_OUT_DURATION);
        }
    }


    /**
     * Fades from Next's current alpha rather than a fixed start, so the fade out in hide begins
     * from wherever the fade in got to.
     */
    private void runChangeNextAlphaAnimation(final int alpha, final long startTime, final int duration)
    {
        final XAlphaAnimation nextAlphaAnimation = mAnimationPool.getAlphaAnimation(
                mNextView,
                mNextView.getAlpha(),
                alpha,
                duration,
                XInterpolators.getLinearInterpolator());
        nextAlphaAnimation.setStartTime(startTime);
        mScene.addAnimation(nextAlphaAnimation);
    }

    /**
     * First step of the chain and the pattern the next five repeat. A row with something to add
     * slides in; when the slide ends the runnable starts the transfer at the current clock time,
     * schedules the fade 100 ms (400 / 4) after the transfer, and starts the next step at the
     * fade's start, so the next row slides in while this one fades. An empty row is skipped and
     * the next step receives the same start time.
     */
    private void runScoreLifeAnimation(final long startTime)
    {
        if (mCurrentLives > 0) {
            runScrollInScoreViewAnimation(
                    mLifeScoreView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            // Lives times Score.SCORE_LIFE; the life counter drains from
                            // mCurrentLives to 0 over the same 1000 ms.
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mLifeCountView,
                                            mCurrentLives * Score.SCORE_LIFE,
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mLifeScoreView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            // With the slide ending at 2650, the transfer runs 2650 to 3650, the
                            // fade 3750 to 4150, and the combo step starts at 3750.
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScoreComboAnimation(alphaAnimation.getStartTime());
                        }
                    },
                    startTime);
        }
        else {
            runScoreComboAnimation(startTime);
        }
    }

    /**
     * Skipped for a zero combo score; otherwise the score is moved into the total as is, with no
     * multiplier, and the combo number drains from that score to 0.
     */
    private void runScoreComboAnimation(final long startTime)
    {
        if (mScore.getComboScore() > 0) {
            runScrollInScoreViewAnimation(
                    mComboScoreView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mComboCountView,
                                            mScore.getComboScore(),
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mComboScoreView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScorePoisonAnimation(alphaAnimation.getStartTime());
                        }
                    },
                    startTime);
        }
        else {
            runScorePoisonAnimation(startTime);
        }
    }

    /**
     * Adds the poison tile count times Score.SCORE_POISON; runs after combo and before the tile
     * rows.
     */
    private void runScorePoisonAnimation(final long startTime)
    {
        if (mScore.getPoisonTileCount() > 0) {
            runScrollInScoreViewAnimation(
                    mPoisonScoreView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mPoisonCountView,
                                            mScore.getPoisonTileCount() * Score.SCORE_POISON,
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mPoisonScoreView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScoreTopAnimation(alphaAnimation.getStartTime());
                        }
                    },
                    startTime);
        }
        else {
            runScoreTopAnimation(startTime);
        }
    }

    /**
     * Tile rows are the highlight views themselves, so the slide and fade move and hide the whole
     * row, count and multiplier included.
     */
    private void runScoreTopAnimation(final long startTime)
    {
        if (mScore.getTopTileCount() > 0) {
            runScrollInScoreViewAnimation(
                    mTopScoreHighlightView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mTopCountView,
                                            mScore.getTopTileCount() * Score.SCORE_TOP,
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mTopScoreHighlightView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScoreMiddleAnimation(alphaAnimation.getStartTime());
                        }
                    },
                    startTime);
        }
        else {
            runScoreMiddleAnimation(startTime);
        }
    }

    private void runScoreMiddleAnimation(final long startTime)
    {
        if (mScore.getMiddleTileCount() > 0) {
            runScrollInScoreViewAnimation(
                    mMiddleScoreHighlightView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mMiddleCountView,
                                            mScore.getMiddleTileCount() * Score.SCORE_MIDDLE,
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mMiddleScoreHighlightView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScoreBottomAnimation(alphaAnimation.getStartTime());
                        }
                    },
                    startTime);
        }
        else {
            runScoreBottomAnimation(startTime);
        }
    }

    /**
     * Last transfer step, and unlike the others its follow-up does not overlap the fade: the
     * re-centring starts at fade start plus 400 ms, when the bottom row has faded out. An empty
     * bottom row still waits 400 ms past startTime.
     */
    private void runScoreBottomAnimation(final long startTime)
    {
        if (mScore.getBottomTileCount() > 0) {
            runScrollInScoreViewAnimation(
                    mBottomScoreHighlightView,
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            final UpdateScoreAnimation updateScoreAnimation =
                                    new UpdateScoreAnimation(
                                            mBottomCountView,
                                            mScore.getBottomTileCount() * Score.SCORE_BOTTOM,
                                            mScene.getGameClockProvider().getTime(),
                                            ANIMATION_SCORE_TRANSFER_DURATION);
                            mScene.addAnimation(updateScoreAnimation);

                            final XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
                                    mBottomScoreHighlightView,
                                    255,
                                    0,
                                    ANIMATION_FADE_OUT_DURATION,
                                    XInterpolators.getLinearInterpolator());
                            alphaAnimation.setStartTime(
                                    updateScoreAnimation.getEndTime() + ANIMATION_FADE_OUT_DURATION / 4);
                            alphaAnimation.setVisibleAtEnd(false);
                            mScene.addAnimation(alphaAnimation);

                            runScrollScoreViewToMiddleAnimation(
                                    alphaAnimation.getStartTime() + ANIMATION_FADE_OUT_DURATION);
                        }
                    },
                    startTime);
        }
        else {
            runScrollScoreViewToMiddleAnimation(
                    startTime +ANIMATION_FADE_OUT_DURATION);
        }
    }

    /**
     * Slides view from one scene width left of its current x back to that x over 700 ms. The
     * visible-at-start flag makes the hidden rows appear only as they begin to move. atEnd runs
     * when the slide finishes; the whole tally is driven by these end callbacks rather than by
     * times worked out in advance.
     */
    private void runScrollInScoreViewAnimation(
            final XView view,
            final Runnable atEnd,
            final long startTime)
    {
        final float startX = -mScene.getWidth() + view.getX();
        final XMoveAnimation finishAnimation = mAnimationPool.getMoveAnimation(
                view,
                startX,
                view.getY(),
                view.getX(),
                view.getY(),
                700,
                XInterpolators.getDecelerateInterpolator());

        finishAnimation.setStartTime(startTime);
        finishAnimation.setRunAtEnd(atEnd);
        finishAnimation.setVisibleAtStart(true);

        mScene.addAnimation(finishAnimation);
    }

    /**
     * Drops whatever part of the result chain is still pending and slides the dialog out, to the
     * right when reverse and to the left otherwise, fading Next out alongside.
     */
    @Override
    public void hide(boolean reverse)
    {
        // Clears animations and stops the score sound before the exit slide is queued, so a
        // transfer interrupted before its own runAtEnd leaves no sound playing.
        mScene.clearAnimations();
        SoundManager.stopScore();

        // Target is one scene width away from the current x: right when reverse, left otherwise;
        // from x 234 in a 1080-wide scene that is 1314 or -846.
        final float endX = (reverse ? mScene.getWidth() : -mScene.getWidth()) + mDialogBackground.getX();
        final XMoveAnimation showDialogAnimation = mAnimationPool.getMoveAnimation(
                mDialogBackground,
                mDialogBackground.getX(),
                mDialogBackground.getY(),
                endX,
                mDialogBackground.getY(),
                700L,
                XInterpolators.getAccelerateInterpolator());
        showDialogAnimation.setVisibleAtStart(true);
        showDialogAnimation.setStartTime(mScene.getGameClockProvider().getTime() + 50);
        // Clears the blocking state started below and tells the engine the hide is done, only once
        // the dialog has left.
        showDialogAnimation.setRunAtEnd(new Runnable() {
            @Override
            public void run()
            {
                stopBlockingAnimation();
                mEngine.onHideAnimationDone();
            }
        });

        startBlockingAnimation();
        mScene.addAnimation(showDialogAnimation);

        // Next fades out from the same start as the slide, in 400 ms against the slide's 700.
        runChangeNextAlphaAnimation(
                0,
                showDialogAnimation.getStartTime(),
                (int)ANIMATION_FADE_OUT_DURATION);
    }

    /**
     * Any ACTION_DOWN once no blocking animation runs leaves the screen, to the infinity screen or
     * to level select, both given the score. Touches during show, the tally or hide do nothing,
     * yet true is always returned, so they are still consumed.
     */
    @Override
    public boolean handleTouch(MotionEvent motionEvent)
    {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !isRunningBlockingAnimation()) {
            if (mInfinity) {
                mEngine.showInfinityScreen(mScore);
            }
            else {
                mEngine.showLevelSelectScreen(false, mScore);
            }
        }

        return true;
    }

    /**
     * Moves one row's points into the total over its duration. The constructor, not the run,
     * advances the outer mCurrentScore, so instances must be created in tally order, as the chain
     * does. It also starts the progress bar towards the new total at the same time and for the
     * same duration, which keeps star callbacks in step with the counting.
     */
    private class UpdateScoreAnimation extends XAnimation
    {
        public UpdateScoreAnimation(
                final NumberView numberView,
                final long deltaScore,
                final long atTime,
                final long duration)
        {
            super(numberView, duration, XInterpolators.getLinearInterpolator());

            setStartTime(atTime);
            mNumberView = numberView;
            // With mCurrentScore at 1200 and a delta of 300, this transfer shows 1200 to 1500 and
            // leaves 1500 for the next one.
            mStartScore = mCurrentScore;
            mCurrentScore += deltaScore;
            mDeltaScore = deltaScore;
            // The counter drains from whatever it shows now, e.g. a tile count of 12 rather than
            // that count's points.
            mCounterStartValue = numberView.getValue();

            mProgressBarView.animateToScore(mCurrentScore, atTime, duration);
        }

        @Override
        public void runAtEnd()
        {
            // Writes the exact final values, so the end state does not depend on update's
            // truncating casts, and ends the sound started in runAtStart.
            super.runAtEnd();

            mTotalScoreView.setValue(mStartScore + mDeltaScore);
            mNumberView.setValue(0);
            SoundManager.stopScore();
        }

        @Override
        protected void runAtStart()
        {
            super.runAtStart();
            SoundManager.playScore();
        }

        @Override
        protected void update(float interpolation)
        {
            // At interpolation 0.5 with start 1200, delta 300 and a counter of 12, the total shows
            // 1350 and the counter 6; at 0.3 the counter shows (long) 8.4 = 8.
            mTotalScoreView.setValue((long)(mStartScore + mDeltaScore * interpolation));
            mNumberView.setValue((long)(mCounterStartValue - mCounterStartValue * interpolation));
        }

        private final NumberView mNumberView;
        private final long mStartScore;
        private final long mDeltaScore;
        private final long mCounterStartValue;
    }

    /**
     * Called through the listener as the animated score passes a threshold. In infinity mode star
     * 1 shows the high-score label and other values do nothing. Otherwise star 1 lights star one
     * with a tada on bonus levels, where it is the only star, or the star sound; star 2 lights its
     * star with the star sound, star 3 with a tada.
     */
    @Override
    public void onStarUnlocked(int star)
    {
        if (mInfinity) {
            if (star == 1) {
                mHighScoreLabelView.setVisible(true);
            }
        }
        else {
            if (star == 1) {
                mStarOne.setBitmap(mBitmapCache.getBitmap(R.id.STAR_ON));

                // Special tada sound when only bonus
                if (mBonus) {
                    SoundManager.playTada();
                }
                else {
                    SoundManager.playStar();
                }
            }
            else if (star == 2) {
                mStarTwo.setBitmap(mBitmapCache.getBitmap(R.id.STAR_ON));
                SoundManager.playStar();
            }
            else if (star == 3) {
                mStarThree.setBitmap(mBitmapCache.getBitmap(R.id.STAR_ON));
                SoundManager.playTada();
            }
        }
    }

    /**
     * Used for every fade, the re-centring slide and Next's fades; a quarter of it, 100 ms, is the
     * pause between a transfer ending and its row fading.
     */
    private static final long ANIMATION_FADE_OUT_DURATION = 400;
    /**
     * Length of each row's transfer and of the matching progress bar animation.
     */
    private static final long ANIMATION_SCORE_TRANSFER_DURATION = 1000;

    /**
     * Single shared end action of the re-centring slide; ending the blocking animation here is
     * what lets handleTouch respond.
     */
    private final Runnable mScrollAnimationEndedRunnable = new Runnable() {
        @Override
        public void run()
        {
            stopBlockingAnimation();
        }
    };

    private final boolean mInfinity;
    private final int mLevel;
    private final boolean mBonus;
    private final int mStartingLives;
    /**
     * Decides both whether the life row appears and how many points it transfers.
     */
    private final int mCurrentLives;
    private final LevelParser mLevelParser;
    private final Score mScore;
    private final XBitmapCache mBitmapCache;
    private final XAnimationPool mAnimationPool;

    /**
     * The before value sets the infinity bar's top and threshold in load.
     */
    private InfinityLevelData mInfinityLevelDataBefore;
    private InfinityLevelData mInfinityLevelDataAfter;
    private XImageView mDialogBackground;
    private XImageView mNextView;
    private ScoreHighlightView mTopScoreHighlightView;
    private ScoreHighlightView mMiddleScoreHighlightView;
    private ScoreHighlightView mBottomScoreHighlightView;
    private NumberView mTopCountView;
    private NumberView mMiddleCountView;
    private NumberView mBottomCountView;
    private NumberView mLifeCountView;
    private NumberView mComboCountView;
    private NumberView mPoisonCountView;
    private NumberView mTotalScoreView;
    private XView mLifeScoreView;
    private XView mComboScoreView;
    private XView mPoisonScoreView;
    private ProgressBarView mProgressBarView;
    /**
     * Running total of the points handed to UpdateScoreAnimation so far; starts at Java's default
     * 0 and is advanced in each constructor.
     */
    private long mCurrentScore;
    private Dimensions mDimensions;

    /**
     * Built only outside infinity mode; two and three only when not a bonus level.
     */
    private XImageView mStarOne;
    private XImageView mStarTwo;
    private XImageView mStarThree;

    /**
     * Built only in infinity mode.
     */
    private XImageLabelView mHighScoreLabelView;

    /**
     * Set once in the constructor; half of it is barHeight, the shift applied to the dialog and
     * the highlight rows.
     */
    private int mBannerHeight;
}
