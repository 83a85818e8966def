/*
 * Runs the level-selection screen, which shows levels in pages of eleven at fixed grid positions
 * with next and previous buttons on either side. load() caches every bitmap at a size derived from
 * the grid height and places the buttons. Each page change builds a fresh set of views into the
 * mScroll* fields, slides it in over the old page, and then promotes it to the current fields when
 * the move ends. When the screen is entered from a finished level through mScore, that end step
 * also plays star-reveal, bonus-rise and glow animations. Touches are ignored while any blocking
 * animation runs; otherwise they page, open a level, a tutorial, a bonus level or the info screen.
 */
package se.rx.prototypealpha.screens;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

import se.rx.gl.XInterpolators;
import se.rx.gl.animation.XAlphaAnimation;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XKeyFrameAnimation;
import se.rx.gl.animation.XMoveAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.view.XAnimationHelperView;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.BitmapCacheUtils;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.view.NumberView;

/**
 * Every start of a blocking animation here is paired with a stopBlockingAnimation in that
 * animation's end runnable, and handleTouch ignores touches until all have ended.
 */
public class LevelSelectScreen extends Screen {
    /**
     * Levels per page. It must equal the row count of LEVEL_SPAWN_DATA, and pages therefore start
     * at levels 1, 12, 23 and so on.
     */
    public static final int DISPLAYED_LEVELS_COUNT = 11;

    /**
     * Column indexes into each LEVEL_SPAWN_DATA row, which is fractional x and y inside the levels
     * wrapper.
     */
    private static final int X = 0;
    private static final int Y = 1;

    /**
     * Row codes returned by getLevelRow. Only BOTTOM changes behaviour: its back rings go into a
     * separate wrapper drawn behind the rest of the page.
     */
    private static final int TOP = 0;
    private static final int MIDDLE = 1;
    private static final int BOTTOM = 2;

    /**
     * Fractional y anchor used when laying bonusBack out against the level's back ring.
     */
    private static final float BONUS_LEVEL_OFFSET = 0.5797665f;

    /**
     * Timings in mClock units. The move durations are a base value plus the variable value scaled
     * by the distance travelled, and the delays are gaps after the preceding animation ends.
     */
    private static final long ANIMATION_DURATION_BASE_LEVEL = 400;
    private static final long ANIMATION_DURATION_VARIABLE_LEVEL = 200;
    private static final long ANIMATION_DELAY_LEVEL = 200;
    private static final long ANIMATION_DURATION_BASE_BONUS = 400;
    private static final long ANIMATION_DURATION_VARIABLE_BONUS = 200;
    private static final long ANIMATION_DELAY_BONUS = 200;

    // Order resembles the numbering system of the levels
    private static final float[][] LEVEL_SPAWN_DATA = {
            {0.2f, 0.3f}, // 1
            {0.4f, 0.3f}, // 2
            {0.6f, 0.3f}, // 3
            {0.8f, 0.3f}, // 4
            {0.3f, 0.55f}, // 5
            {0.5f, 0.55f}, // 6
            {0.7f, 0.55f}, // 7
            {0.2f, 0.8f}, // 8
            {0.4f, 0.8f}, // 9
            {0.6f, 0.8f}, // 10
            {0.8f, 0.8f} // 11
    };

    /**
     * Source of every animation start time, so animations queued in one call can be chained by
     * their start and end times.
     */
    private final XGameClockProvider mClock;
    private final XBitmapCache mBitmapCache;
    private final XAnimationPool mAnimationPool;

    /**
     * Subtracted from the content height to get the grid area; the levels wrapper also starts this
     * far down.
     */
    private int mBannerHeight;
    /**
     * Result of the last played level, or null. It picks the opening page and the LevelData used
     * per level, and drives the reveal animations. Next and previous presses set it to null.
     */
    private Score mScore;

    /**
     * Full-height view inset by the scene's horizontal padding on both sides; all other views on
     * this screen hang under it.
     */
    private XView mContentView;

    // Contains level views and bonus views, as well as the ring back images
    private XView mLevelsWrapperView;
    /**
     * The current on-screen page. These are only assigned in mScrollAnimationEndedRunnable, and
     * stay null until the first scroll finishes.
     */
    private XImageView[] mLevelViews;
    private XImageView[] mBonusViews;
    private XAnimationHelperView[] mBonusViewAnimationWrapper;
    private XView mBottomRowRingBackWrapperView;

    /**
     * Page buttons. Alpha 16 shows a button as faint and 255 as fully shown; only mNextView being
     * hit-tested depends on position, not alpha.
     */
    private XImageView mPrevView;
    private XImageView mNextView;
    private XImageView mNextGlowView;

    /**
     * The repeating glow on the next button, kept so runRemoveGlowAnimation can take it out of the
     * scene; null when no glow is running.
     */
    private XAlphaAnimation mNextGlowAnimation;

    /**
     * Parent of the glow views, added to the levels wrapper before any level image so glows draw
     * behind them.
     */
    private XView mHighlightWrapperView;

    // This is just the second set of all the above views to allow for smooth animations between pages
    private XView mScrollLevelsWrapperView;
    /**
     * Filled by spawnLevels. During a scroll they hold the incoming page while the fields above
     * still hold the outgoing one.
     */
    private XImageView[] mScrollLevelViews;
    private XImageView[] mScrollBonusViews;
    private XAnimationHelperView[] mScrollBonusViewAnimationWrapper;
    private XView mScrollBottomRowRingBackWrapperView;
    private XView mScrollHighlightWrapperView;

    /**
     * Level number shown at position 0, always of the form 11 * k + 1. handleTouch changes it
     * right after starting a page scroll.
     */
    private int mFirstLevelOnCurrentPage;
    /**
     * Set by each spawnLevels. When false, taps on levels and bonus rings are ignored because the
     * star-requirement dialog covers the page.
     */
    private boolean mLevelsUnlocked = true;
    private int mCurrentPlayableLevelIndex = -1; // Index is a level within the current page

    /**
     * Only stores references; no views are built until load().
     */
    public LevelSelectScreen(Engine engine, Score score) {
        super(engine);

        mBannerHeight = engine.getBannerHeight();
        mScore = score;

        Resources res = engine.getContext().getResources();
        mClock = mScene.getGameClockProvider();
        mBitmapCache = XBitmapCache.getInstance(res);
        mAnimationPool = XAnimationPool.getInstance();
    }

    @Override
    public void load() {
        // Base glyph size, scaled below by sizeRatio and doubled to get the pixel size of the
        // cached digit bitmaps.
        int NUMBER_HEIGHT = 53;
        int NUMBER_WIDTH = 30;

        // content width padding
        mContentView = new XView(mScene, mScene.getPaddingX(), 0,
                mScene.getWidth() - mScene.getPaddingX() * 2, mScene.getHeight());
        mContentView.layout(0, 0, mScene, 0, 0, true);
        mContentView.move(mScene.getPaddingX(), 0);

        mScene.add(mContentView);

        // Height of the area under the banner, from which every bitmap size on the screen is
        // derived.
        int gridHeight = (int) mContentView.getHeight() - mBannerHeight;

        // borderSize is the common size unit. For example, a gridHeight of 1080 gives borderSize
        // 40 and sizeRatio 0.533, so digits are cached at 32 by 56 pixels and level rings at 160
        // pixels square.
        int borderSize = gridHeight / 27;
        float sizeRatio = (float) borderSize / 75f;

        int numberWidth = (int) (NUMBER_WIDTH * sizeRatio * 2);
        int numberHeight = (int) (NUMBER_HEIGHT * sizeRatio * 2);

        // Two digit sets are cached. NUMBER_IDS is at base size for level labels, and NUMBER2_IDS
        // is at double size and tinted for the star counter in the locked-page dialog.
        BitmapCacheUtils.cacheNumbers(mBitmapCache, BitmapCacheUtils.NUMBER_IDS,
                numberWidth, numberHeight, null);
        // SRC_IN with opaque white turns every non-transparent pixel white while keeping its
        // alpha.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        BitmapCacheUtils.cacheNumbers(mBitmapCache, BitmapCacheUtils.NUMBER2_IDS,
                numberWidth * 2, numberHeight * 2, filter);

        // Slash
        mBitmapCache.addScaledBitmap(R.id.ASCII_SLASH, R.drawable.ascii_slash_black,
                numberWidth * 2, numberHeight * 2, filter);
        // The star is a square whose side equals the doubled digit height, matching the height of
        // the counter digits.
        mBitmapCache.addScaledBitmap(R.id.STAR_ON, R.drawable.star_on_90x90,
                numberHeight * 2, numberHeight * 2);

        // Level ring images for 0 to 3 stars, all 4 by 4 units, so swapping one for another in the
        // key-frame animation keeps the layout.
        mBitmapCache.addScaledBitmap(R.id.LEVEL_0_STARS, R.drawable.level_0_stars_300x300,
                borderSize * 4, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.LEVEL_1_STAR, R.drawable.level_1_star_300x300,
                borderSize * 4, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.LEVEL_2_STARS, R.drawable.level_2_stars_300x300,
                borderSize * 4, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.LEVEL_3_STARS, R.drawable.level_3_stars_300x300,
                borderSize * 4, borderSize * 4);

        // The highlight is 6 units against the ring's 4, so the glow reaches past the ring on
        // every side.
        mBitmapCache.addScaledBitmap(R.id.LEVEL_HIGHLIGHT, R.drawable.level_highlight_350x350,
                borderSize * 6, borderSize * 6);

        // Top ring halves are 4 by 2 units; the level image is anchored to the bottom edge of the
        // back half.
        mBitmapCache.addScaledBitmap(R.id.RING_TOP_BACK, R.drawable.ring_top_back_300x150,
                borderSize * 4, borderSize * 2);
        mBitmapCache.addScaledBitmap(R.id.RING_TOP_FRONT, R.drawable.ring_top_front_300x150,
                borderSize * 4, borderSize * 2);

        mBitmapCache.addScaledBitmap(R.id.BONUS_BACK, R.drawable.bonus_back_300x150,
                borderSize * 4, borderSize * 2);

        mBitmapCache.addScaledBitmap(R.id.BONUS_0_STARS, R.drawable.bonus_0_stars_300x300,
                borderSize * 4, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.BONUS_1_STAR, R.drawable.bonus_1_star_300x300,
                borderSize * 4, borderSize * 4);

        mBitmapCache.addScaledBitmap(R.id.BONUS_HIGHLIGHT, R.drawable.bonus_highlight_350x350,
                borderSize * 5, borderSize * 5);

        // Next, glow and previous share one size, so the glow covers the next button exactly when
        // both are centred on the same point.
        mBitmapCache.addScaledBitmap(R.id.NEXT, R.drawable.next_300x200, borderSize * 6, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.NEXT_GLOW, R.drawable.next_glow_300x200, borderSize * 6, borderSize * 4);
        mBitmapCache.addScaledBitmap(R.id.PREV, R.drawable.prev_300x200, borderSize * 6, borderSize * 4);

        // Dialog background for a locked page, 80 percent by 50 percent of the grid height.
        mBitmapCache.addNinePatch(R.id.DIALOG_BACKGROUND, R.drawable.dialog_background_golden, (int) (gridHeight * 0.8f), (int) (gridHeight * 0.5f), false);

        // Rounds down to the first level of a page. For example, level 14 gives (13 / 11) * 11 + 1
        // = 12, and level 11 gives 0 * 11 + 1 = 1.
        if (mScore != null) {
            // Display the page of the level we just came from or completed
            mFirstLevelOnCurrentPage = ((mScore.getLevel() - 1 ) / DISPLAYED_LEVELS_COUNT) * DISPLAYED_LEVELS_COUNT + 1;
        } else {
            // Display the page corresponding to the highest playable level
            mFirstLevelOnCurrentPage = ((Levels.getHighestPlayableLevel() - 1) / DISPLAYED_LEVELS_COUNT) * DISPLAYED_LEVELS_COUNT + 1;
        }

        // Start by calculating the offsets of next/prev views
        float rightOffset = mContentView.getX() + mContentView.getWidth() * LEVEL_SPAWN_DATA[0][X] - mBitmapCache.getBitmap(R.id.LEVEL_0_STARS).getWidth() / 2;
        // Starts as the button width in pixels and is replaced below by a fraction of the content
        // width.
        float xOffset = mBitmapCache.getBitmap(R.id.NEXT).getWidth();
        // Next/prev are centered mid way between the screen edge and the levels, or at least 8 pixels padding
        if (xOffset < rightOffset - mContentView.getX()) {
            xOffset = (rightOffset - mContentView.getX()) / 2 / mContentView.getWidth();
        } else {
            xOffset = (xOffset + 8) / 2 / mContentView.getWidth();
        }

        // The next button mirrors the previous button across the content's centre.
        float end = 1f - xOffset;
        // The fractional midpoint between the banner's bottom edge and the content's bottom edge,
        // since (b + 1) / 2 equals b / 2 + 0.5.
        float y = (float) mBannerHeight / mContentView.getHeight() / 2 + 0.5f;

        // The glow is added before the next button so the button draws on top of it.
        mNextGlowView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.NEXT_GLOW));
        mNextGlowView.layout(0.5f, 0.5f, mContentView, end, y);
        // All three start transparent and are faded in by runScrollLevelsAnimation.
        mNextGlowView.setAlpha(0);
        mContentView.add(mNextGlowView);

        mNextView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.NEXT));
        mNextView.layout(0.5f, 0.5f, mContentView, end, y);
        mNextView.setAlpha(0);
        mContentView.add(mNextView);

        mPrevView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PREV));
        mPrevView.layout(0.5f, 0.5f, mContentView, xOffset, y);
        mPrevView.setAlpha(0);
        mContentView.add(mPrevView);
    }

    @Override
    public void release() {
        // Drops the cached bitmaps not marked to stay in memory; load() adds them again on the
        // next use.
        mBitmapCache.removeNonKeepInMemoryBitmaps();
    }

    @Override
    public void show(boolean reverse) {
        // A forward show brings the page in from the right and a reverse one from the left.
        runScrollLevelsAnimation(0, mFirstLevelOnCurrentPage, !reverse);
    }

    @Override
    public void hide(boolean reverse) {
        // A reverse hide leaves to the right and a forward hide to the left, mirroring show().
        runHideAnimation(!reverse);
    }

    /**
     * Builds a full page into the mScroll* fields at content x and y = mBannerHeight, hidden. The
     * move animation in runScrollLevelsAnimation makes it visible when it starts, and the
     * scroll-end runnable promotes it.
     */
    private void spawnLevels(int firstLevel) {
        mScrollLevelViews = new XImageView[DISPLAYED_LEVELS_COUNT];
        mScrollBonusViews = new XImageView[DISPLAYED_LEVELS_COUNT];
        mScrollBonusViewAnimationWrapper = new XAnimationHelperView[DISPLAYED_LEVELS_COUNT];

        int LEVEL_HEIGHT = (int) mContentView.getHeight() - mBannerHeight;

        mScrollLevelsWrapperView = new XView(mScene, mContentView.getX(), mBannerHeight, (int) mContentView.getWidth(), LEVEL_HEIGHT);
        mScrollLevelsWrapperView.setVisible(false);
        mContentView.add(mScrollLevelsWrapperView);

        // Both wrappers are added before any level, so bottom-row back rings and glows draw behind
        // everything added later.
        mScrollBottomRowRingBackWrapperView = new XView(mScene);
        mScrollLevelsWrapperView.add(mScrollBottomRowRingBackWrapperView);
        mScrollHighlightWrapperView = new XView(mScene);
        mScrollLevelsWrapperView.add(mScrollHighlightWrapperView);

        // Positions 0 to 10 map to levels firstLevel to firstLevel + 10.
        for (int i=0; i<DISPLAYED_LEVELS_COUNT; ++i) {
            int levelID = i + firstLevel;
            spawnLevel(i, levelID);
        }

        // A page needs 2 stars for each level before it; for example, the page starting at 12
        // needs 22 stars. Page 1 needs 0, so it is never locked.
        int levelsTotalStarsCount = Levels.getTotalStarCount();
        if (levelsTotalStarsCount < 2 * (firstLevel - 1)) {
            // User doesn't have enough stars to play the next level, show a bright window with star count

            mLevelsUnlocked = false;

            XImageView dialog = new XImageView(mScene, mBitmapCache.getBitmap(R.id.DIALOG_BACKGROUND));
            mScrollLevelsWrapperView.add(dialog);
            // Centred on the content horizontally and on the next button's centre vertically.
            dialog.moveTo(mContentView.getX() + mContentView.getWidth() / 2f, mNextView.getBounds().centerY(), 0.5f, 0.5f);

            XView content = new XView(mScene);

            // The dialog reads "have / needed" followed by a star. Each piece is laid out at the
            // right edge of the piece before it, and the star is at 1.2 of the width to leave a
            // gap.
            NumberView starsGotten = new NumberView(mScene, levelsTotalStarsCount, levelsTotalStarsCount, levelsTotalStarsCount, true, BitmapCacheUtils.NUMBER2_IDS);

            content.add(starsGotten);
            XImageView slash = new XImageView(mScene, mBitmapCache.getBitmap(R.id.ASCII_SLASH));
            content.add(slash);
            slash.layout(0, 0, starsGotten, 1f, 0);

            NumberView starsNeeded = new NumberView(mScene, 2 * (firstLevel - 1), 2 * (firstLevel - 1), 2 * (firstLevel - 1), true, BitmapCacheUtils.NUMBER2_IDS);
            content.add(starsNeeded);
            starsNeeded.layout(0, 0, slash, 1f, 0);

            XImageView star = new XImageView(mScene, mBitmapCache.getBitmap(R.id.STAR_ON));
            content.add(star);
            star.layout(0, 0, starsNeeded, 1.2f, 0);

            // Sizes the content to its children so the 0.5 anchor centres the whole row inside the
            // dialog.
            content.envelopChildren();
            content.layout(0.5f, 0.5f, dialog, 0.5f, 0.35f);
            dialog.add(content);

            // Text height is 11 percent of the dialog height, placed in the lower part of the
            // dialog.
            XImageLabelView label = new XImageLabelView(mScene, (int) (dialog.getHeight() * 0.11f), "Earn more stars to unlock!");
            label.layout(0.5f, 0.5f, dialog, 0.5f, 0.7f);
            dialog.add(label);
        } else {
            mLevelsUnlocked = true;
        }
    }

    /**
     * Any value other than 0, 1 or 2, including larger or negative counts, maps to the three-star
     * image.
     */
    private static int getBitmapIdForLevelStarCount(int stars) {
        switch (stars) {
            case 0:
                return R.id.LEVEL_0_STARS;
            case 1:
                return R.id.LEVEL_1_STAR;
            case 2:
                return R.id.LEVEL_2_STARS;
            default:
                return R.id.LEVEL_3_STARS;
        }
    }

    /**
     * Builds one level's view stack at a grid position. The back ring is placed first, and every
     * other part is laid out against it or against the level image.
     */
    private void spawnLevel(int position, int levelId) {
        float xLoc = LEVEL_SPAWN_DATA[position][X];
        float yLoc = LEVEL_SPAWN_DATA[position][Y];

        int row = getLevelRow(position);
        int starCount;
        boolean isPlayable;

        LevelData ld;
        // After a finished level, the level just played uses its data from before completion so
        // the reveal animation starts from the old state. The level after it uses the snapshot
        // held in mScore; all others use stored data.
        if (mScore != null) {
            int earnedOnLevel = mScore.getLevel();
            if (earnedOnLevel == levelId && mScore.getLevelDataBeforeCompletion() != null) {
                // Use star count before completion instead of after
                ld = mScore.getLevelDataBeforeCompletion();
            } else if (earnedOnLevel + 1 == levelId && mScore.getLevelDataNextLevel() != null) {
                // Use new level values
                ld = mScore.getLevelDataNextLevel();
            } else {
                // Use stored data as normal
                ld = Levels.getLevelData(levelId);
            }
        } else {
            ld = Levels.getLevelData(levelId);
        }
        starCount = ld.getStarCount();
        isPlayable = ld.isPlayable();

        // Anchored by its bottom centre at the spawn point; the level image hangs below it and the
        // front ring overlaps it.
        XImageView ringTopBack = new XImageView(mScene, mBitmapCache.getBitmap(R.id.RING_TOP_BACK));
        ringTopBack.layout(0.5f, 1f, mScrollLevelsWrapperView, xLoc, yLoc);

        // We add the back ring images to the back, since they should overlap content
        if (row == BOTTOM) {
            mScrollBottomRowRingBackWrapperView.add(ringTopBack);
        } else {
            mScrollLevelsWrapperView.add(ringTopBack);
        }

        XImageView ringTopFront;

        // The bonus wrapper will be hidden underneath the level until level is cleared
        XAnimationHelperView bonusViewWrapper = new XAnimationHelperView(mScene);
        mScrollBonusViewAnimationWrapper[position] = bonusViewWrapper;

        // Order of additions is important since we want to get views on top of each other
        // XImageView bonusBack is needed to hide the horisontal line between the top/bottom part of the bonus rings
        XImageView bonusBack = new XImageView(mScene, mBitmapCache.getBitmap(R.id.BONUS_BACK));
        // Added to the levels wrapper for drawing and to bonusViewWrapper, whose position the
        // reveal animation uses.
        bonusBack.layout(0, 0, ringTopBack, 0, BONUS_LEVEL_OFFSET);
        mScrollLevelsWrapperView.add(bonusBack);
        bonusViewWrapper.add(bonusBack);

        // Stars of the level itself
        XImageView levelStarView  = new XImageView(mScene, mBitmapCache.getBitmap(getBitmapIdForLevelStarCount(starCount)));
        levelStarView.layout(0.5f, 1f, ringTopBack, 0.5f, 1f);
        mScrollLevelViews[position] = levelStarView;
        mScrollLevelsWrapperView.add(levelStarView);

        // Get the bonus ring and add it behind the level number
        XImageView bonusStarView;
        // The bonus ring shows as lit only when the chosen data has its bonus star unlocked.
        if (ld.isBonusStarUnlocked()) {
            bonusStarView  = new XImageView(mScene, mBitmapCache.getBitmap(R.id.BONUS_1_STAR));
        } else {
            bonusStarView  = new XImageView(mScene, mBitmapCache.getBitmap(R.id.BONUS_0_STARS));
        }
        bonusStarView.layout(0.5f, 0, bonusBack, 0.5f, 0);
        mScrollBonusViews[position] = bonusStarView;
        mScrollLevelsWrapperView.add(bonusStarView);
        bonusViewWrapper.add(bonusStarView);

        // Add the level number to the level star image, so that bonus never accidentally covers it
        XView number = createNumberView(levelId);
        number.layout(0.5f, 0.5f, levelStarView, 0.5f, 0.5f);
        levelStarView.add(number);

        // Hide the bonus star if there are no level stars collected
        if (starCount == 0) {
            bonusBack.setVisible(false);
            bonusStarView.setVisible(false);
        }

        // Unplayable levels are hidden; the reveal animation later drops the next one in from
        // above.
        if (!isPlayable) {
            levelStarView.setVisible(false);
        } else if (position == DISPLAYED_LEVELS_COUNT - 1 && Levels.getLevelData(levelId).getStarCount() > 0) {
            if (levelId < Levels.LEVEL_COUNT) {
                // The last level on this page has stars, so unlock the first level of the next page
                Levels.getLevelData(levelId + 1).setPlayable(true);
            }

            // Do not put any pointer on the last level on the page if user already finished it
            mCurrentPlayableLevelIndex = -1;
        } else {
            mCurrentPlayableLevelIndex = position;
        }

        // Add a transparent front of the top ring to hide levels when moving into position
        ringTopFront = new XImageView(mScene, mBitmapCache.getBitmap(R.id.RING_TOP_FRONT));
        ringTopFront.layout(0, 0, ringTopBack, 0, 0);
        mScrollLevelsWrapperView.add(ringTopFront);

        bonusViewWrapper.envelopChildren();
    }

    /**
     * Builds up to three digits right to left, each laid out with its right edge on the left edge
     * of the one before; digits above the hundreds are dropped. offset ends true when the leftmost
     * digit is 1, and the group is then shifted right by 40 percent of the units digit's width.
     * For example, 12 shifts and 21 does not.
     */
    private XView createNumberView(int level) {
        XView wrapper = new XView(mScene);

        // Place the numbers one by one, from right to left and also keep track of if current digit is one or not (since 1 is off)
        XImageView currentNumberView = new XImageView(mScene, mBitmapCache.getBitmap(BitmapCacheUtils.NUMBER_IDS[level % 10]));
        wrapper.add(currentNumberView);
        XImageView firstNumberView = currentNumberView;
        boolean offset = level % 10 == 1;

        XImageView prevNumberView;
        if (level / 10 > 0) {
            level /= 10;
            prevNumberView = currentNumberView;
            currentNumberView = new XImageView(mScene, mBitmapCache.getBitmap(BitmapCacheUtils.NUMBER_IDS[level % 10]));
            wrapper.add(currentNumberView);
            currentNumberView.layout(1f, 0f, prevNumberView, 0, 0);

            offset = level % 10 == 1;
        }

        if (level / 10 > 0) {
            level /= 10;
            prevNumberView = currentNumberView;
            currentNumberView = new XImageView(mScene, mBitmapCache.getBitmap(BitmapCacheUtils.NUMBER_IDS[level % 10]));
            wrapper.add(currentNumberView);
            currentNumberView.layout(1f, 0f, prevNumberView, 0, 0);

            offset = level % 10 == 1;
        }

        wrapper.envelopChildren();

        if (offset) {
            // Applied after envelopChildren so the shift moves the whole group rather than being
            // undone by the resize.
            wrapper.getBounds().offset(firstNumberView.getWidth() * 0.4f, 0);
        }

        return wrapper;
    }

    /**
     * Handles positions 0,1...N-1. Not level numbers
     */
    private static int getLevelRow(int position) {
        if (position > 6) {
            return BOTTOM;
        } else if (position > 3) {
            return MIDDLE;
        } else {
            return TOP;
        }
    }

    /**
     * Level number to grid position on its page; for example, level 14 is position 2.
     */
    private int convertLevelToSpawnLocation(int level) {
        return (level - 1) % DISPLAYED_LEVELS_COUNT;
    }

    /**
     * With no page shown yet the engine is told at once. Otherwise both buttons fade out over 600,
     * any next glow is removed, and the page slides off over 700; the engine is told when the
     * slide ends.
     */
    private void runHideAnimation(boolean forward) {
        if (mLevelsWrapperView == null) {
            mEngine.onHideAnimationDone();
            return;
        }

        long startTime = mClock.getTime();

        runChangeNextAlphaAnimation(0, startTime, 600);
        if (mNextGlowAnimation != null) {
            runRemoveGlowAnimation(startTime);
        }

        runChangePrevAlphaAnimation(0, startTime, 600);

        // A forward transition leaves to the left and a reverse one to the right.
        float xTo = forward ? (float) mScene.getWidth() * -1 : (float) mScene.getWidth();
        float yTo = mLevelsWrapperView.getY();

        // Move the levels out of the scene
        XMoveAnimation animation = mAnimationPool.getMoveAnimation(mLevelsWrapperView, mLevelsWrapperView.getX(), mLevelsWrapperView.getY(), xTo, yTo, 700, XInterpolators.getAccelerateInterpolator());
        animation.setRunAtEnd(mHideAnimationDoneRunnable);
        animation.setStartTime(startTime);
        // Released by mHideAnimationDoneRunnable before it notifies the engine.
        startBlockingAnimation();
        mScene.addAnimation(animation);
    }

    /**
     * currentLevel 0 means there is no outgoing page to slide away. The new page is always built
     * first, and the mScroll* fields hold it until the move ends.
     */
    public void runScrollLevelsAnimation(int currentLevel, int nextLevel, boolean nextLevelRightOfCurrent) {
        spawnLevels(nextLevel);

        long startTime = mClock.getTime();

        if (currentLevel != 0) {
            // Ask previous level screen to step out of the scene
            float xTo = nextLevelRightOfCurrent ? (float) mScene.getWidth() * -1 : (float) mScene.getWidth();
            float yTo = mLevelsWrapperView.getY();

            XMoveAnimation animation = mAnimationPool.getMoveAnimation(mLevelsWrapperView, mLevelsWrapperView.getX(), mLevelsWrapperView.getY(), xTo, yTo, 700, XInterpolators.getAccelerateInterpolator());
            animation.setRunAtEnd(mStopBlockingAnimationRunnable);
            animation.setStartTime(startTime);
            startBlockingAnimation();
            // The incoming page and button fades start a quarter of the outgoing move later, 175
            // after, so the two pages overlap while moving.
            startTime += animation.getDuration() / 4;
            mScene.addAnimation(animation);
        }

        // Prev is faint on the first page and fully shown on any later page.
        XAlphaAnimation animation = mAnimationPool.getAlphaAnimation(mPrevView, mPrevView.getAlpha(), nextLevel == 1 ? 16 : 255, 700, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        mScene.addAnimation(animation);

        // Stops the next glow from the previous page; the reveal animation may start a new one.
        if (mNextGlowAnimation != null) {
            runRemoveGlowAnimation(mClock.getTime());
        }

        // Next is fully shown only if the first level of the next page is playable. On the last
        // page it depends on the final level having stars, which lets handleTouch open the info
        // screen.
        int nextAlpha = 16;
        if (nextLevel + DISPLAYED_LEVELS_COUNT - 1 == Levels.LEVEL_COUNT) {
            // This is last page, next will only be visible if level 22 has stars
            if (Levels.getLevelData(Levels.LEVEL_COUNT).getStarCount() > 0) {
                nextAlpha = 255;
            }
        } else if (Levels.getLevelData(nextLevel + DISPLAYED_LEVELS_COUNT).isPlayable()) {
            nextAlpha = 255;
        }
        runChangeNextAlphaAnimation(nextAlpha, startTime, 700);

        // The incoming page enters from the opposite side to the one the outgoing page leaves by.
        float xFrom = !nextLevelRightOfCurrent ? (float) mScene.getWidth() * -1 : (float) mScene.getWidth();
        float yFrom = mScrollLevelsWrapperView.getY();

        // Animate the levels to their respective start position
        XMoveAnimation moveAnimation = mAnimationPool.getMoveAnimation(mScrollLevelsWrapperView, xFrom, yFrom, mContentView.getX(), mScrollLevelsWrapperView.getY(), 700, XInterpolators.getDecelerateInterpolator());
        moveAnimation.setRunAtEnd(mScrollAnimationEndedRunnable);
        moveAnimation.setVisibleAtStart(true);
        moveAnimation.setStartTime(startTime);
        startBlockingAnimation();
        mScene.addAnimation(moveAnimation);
    }

    /**
     * Removes the old page and promotes the incoming one before releasing the block. The reveal
     * animations read mLevelViews, mBonusViews and mHighlightWrapperView, so they must run after
     * this promotion.
     */
    private final Runnable mScrollAnimationEndedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLevelsWrapperView != null) {
                mContentView.remove(mLevelsWrapperView);
            }

            mLevelsWrapperView = mScrollLevelsWrapperView;
            mBottomRowRingBackWrapperView = mScrollBottomRowRingBackWrapperView;
            mLevelViews = mScrollLevelViews;
            mBonusViews = mScrollBonusViews;
            mBonusViewAnimationWrapper = mScrollBonusViewAnimationWrapper;
            mHighlightWrapperView = mScrollHighlightWrapperView;

            stopBlockingAnimation();

            // Reveals run only when mScore carries after-completion data, which is never the case
            // after a page button press because mScore is then null.
            if (mScore != null && mScore.getLevelDataAfterCompletion() != null) {
                // User came from a completed level, we need to play star reveal animations
                LevelData beforeCompletionData = mScore.getLevelDataBeforeCompletion();
                LevelData afterCompletionData = mScore.getLevelDataAfterCompletion();

                // A bonus run animates only a newly unlocked bonus star, and a normal run only a
                // change in star count.
                if (mScore.isBonus()) {
                    if (!beforeCompletionData.isBonusStarUnlocked() && afterCompletionData.isBonusStarUnlocked()) {
                        // We got the bonus and previously did not have one

                        runBonusLevelStarGainedAnimation(mScore.getLevel());
                    }
                } else if (beforeCompletionData.getStarCount() != afterCompletionData.getStarCount()) {
                    // We have new stars
                    runLevelStarsGainedAnimation(mScore.getLevel(), beforeCompletionData.getStarCount(), afterCompletionData.getStarCount(), mScene.getGameClockProvider().getTime() + 100);
                }
            }
        }
    };

    /**
     * Fades from the current alpha, so a fade started mid-way continues without a jump.
     */
    private void runChangeNextAlphaAnimation(int to, long startTime, int duration) {
        XAlphaAnimation animation;
        animation = mAnimationPool.getAlphaAnimation(mNextView, mNextView.getAlpha(), to, duration, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        mScene.addAnimation(animation);
    }

    private void runChangePrevAlphaAnimation(int to, long startTime, int duration) {
        XAlphaAnimation animation;
        animation = mAnimationPool.getAlphaAnimation(mPrevView, mPrevView.getAlpha(), to, duration, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        mScene.addAnimation(animation);
    }

    /**
     * Glow and sound play immediately, and the bonus ring bitmap is swapped at once rather than
     * animated.
     */
    private void runBonusLevelStarGainedAnimation(int level) {
        int levelLoc = convertLevelToSpawnLocation(level);
        runBonusGlowAnimation(levelLoc, mScene.getGameClockProvider().getTime());
        SoundManager.playLevelSelectStar();

        mBonusViews[levelLoc].setBitmap(mBitmapCache.getBitmap(R.id.BONUS_1_STAR));
    }

    /**
     * End of the bonus ring rise: plays its sound and releases its block.
     */
    private final Runnable mBonusSpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectBonus();
            stopBlockingAnimation();
        }
    };

    /**
     * End of the next level's drop: plays its sound and releases its block.
     */
    private final Runnable mLevelSpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectLevel();
            stopBlockingAnimation();
        }
    };

    /**
     * Runs on each key-frame change, so one star sound plays for each newly shown star.
     */
    private final Runnable mStarEarnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectStar();
        }
    };

    private final Runnable mStopBlockingAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            stopBlockingAnimation();
        }
    };

    /**
     * Used only by runHideAnimation; the block is released before the engine is told the hide is
     * finished.
     */
    private final Runnable mHideAnimationDoneRunnable = new Runnable() {
        @Override
        public void run() {
            stopBlockingAnimation();
            mEngine.onHideAnimationDone();
        }
    };

    /**
     * Steps the level image through each new star count. Frame i is placed at i * segmentLength:
     * one new star gives a frame at 1.0, two give 0.5 and 1.0, and three give 0.33, 0.66 and 0.99.
     * Each new star adds 500 to the duration.
     */
    private void runLevelStarsGainedAnimation(int level, int oldStars, int newStars, long startTime) {
        int levelLoc = convertLevelToSpawnLocation(level);

        int starDiff = newStars - oldStars;
        float segmentLength;
        if (starDiff == 2) {
            segmentLength = 0.5f;
        } else if (starDiff == 1) {
            segmentLength = 1f;
        } else {
            segmentLength = 0.33f;
        }

        int baseDuration = 500 * starDiff;

        // Play animation on level star image
        XKeyFrameAnimation animation = new XKeyFrameAnimation(mLevelViews[levelLoc], mLevelViews[levelLoc].getBitmap(), baseDuration, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        animation.setRunOnFrameChange(mStarEarnedRunnable);
        animation.setRunAtEnd(mStopBlockingAnimationRunnable);

        for (int i = 1; i <= starDiff; ++i) {
            animation.add(mBitmapCache.getBitmap(getBitmapIdForLevelStarCount(oldStars + i)), i * segmentLength);
        }

        startBlockingAnimation();
        mScene.addAnimation(animation);

        // For a level's first stars, the bonus ring rises from the scene bottom once the stars
        // finish. The next level then drops in, or on the last position the next button appears,
        // and the bonus glow starts last.
        if (oldStars == 0) {
            // Move down bonus ring star if there were no level stars before
            XAnimationHelperView wrapper = mBonusViewAnimationWrapper[levelLoc];
            float xTo = wrapper.getX();
            float yTo = wrapper.getY();
            long duration;
            float yFrom = mScene.getHeight();
            float xFrom = wrapper.getX();
            // Longer rises last longer. For example, a wrapper at y 300 in a 1080 scene with a
            // 1000-high page gives 780 / 1000 * 200 + 400 = 556.
            duration = (long) ((yFrom - wrapper.getY()) / mLevelsWrapperView.getHeight() * ANIMATION_DURATION_VARIABLE_BONUS) + ANIMATION_DURATION_BASE_BONUS;
            XMoveAnimation moveAnimation = mAnimationPool.getMoveAnimation(wrapper, xFrom, yFrom, xTo, yTo, duration, XInterpolators.getAccelerateInterpolator());
            moveAnimation.setStartTime(animation.getEndTime() + ANIMATION_DELAY_BONUS);
            moveAnimation.setVisibleAtStart(true);
            moveAnimation.setRunAtEnd(mBonusSpawnedRunnable);
            startBlockingAnimation();
            mScene.addAnimation(moveAnimation);

            // Spawn a new level
            if (levelLoc + 1 < DISPLAYED_LEVELS_COUNT) {
                XImageView levelToSpawn = mLevelViews[levelLoc + 1];
                xTo = levelToSpawn.getX();
                yTo = levelToSpawn.getY();
                duration = (long) (yTo / mScene.getHeight() * ANIMATION_DURATION_VARIABLE_LEVEL) + ANIMATION_DURATION_BASE_LEVEL;
                XMoveAnimation levelMoveAnimation = mAnimationPool.getMoveAnimation(levelToSpawn, xTo, -levelToSpawn.getHeight(), xTo, yTo, duration, XInterpolators.getAccelerateInterpolator());
                levelMoveAnimation.setStartTime(moveAnimation.getEndTime() + ANIMATION_DELAY_LEVEL);
                levelMoveAnimation.setVisibleAtStart(true);
                levelMoveAnimation.setRunAtEnd(mLevelSpawnedRunnable);
                startBlockingAnimation();
                mScene.addAnimation(levelMoveAnimation);

                runLevelGlowAnimation(levelLoc + 1, levelMoveAnimation.getEndTime());
                // Reassigned so the bonus glow below waits for the level drop, not just the bonus
                // rise.
                moveAnimation = levelMoveAnimation;
            } else {
                // No more levels to spawn, next should show
                runChangeNextAlphaAnimation(255, moveAnimation.getEndTime(), 700);

                runNextGlowAnimation(moveAnimation.getEndTime());
            }

            // Play bonus star glow animation
            runBonusGlowAnimation(levelLoc, moveAnimation.getEndTime());
        } else {
            // Play level glow animation
            runLevelGlowAnimation(levelLoc, startTime);
        }
    }

    /**
     * Fades a highlight in to 121 over 500, then repeats between 121 and 255 with no end. It sits
     * in the highlight wrapper behind the level images.
     */
    private void runLevelGlowAnimation(int levelLoc, long startTime) {
        XImageView glowView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.LEVEL_HIGHLIGHT));
        glowView.layout(0.5f, 0.5f, mLevelViews[levelLoc], 0.5f, 0.5f);
        glowView.setAlpha(0);
        mHighlightWrapperView.add(glowView);

        XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(glowView, 0, 121, 500, XInterpolators.getLinearInterpolator());
        alphaAnimation.setStartTime(startTime);
        mScene.addAnimation(alphaAnimation);

        XAlphaAnimation reverseAlphaAnimation = mAnimationPool.getAlphaAnimation(glowView, 121, 255, 1000, XInterpolators.getDecelerateInterpolator());
        reverseAlphaAnimation.setStartTime(alphaAnimation.getEndTime());
        reverseAlphaAnimation.setRepeat(XAnimation.REPEAT_INFINITY);
        reverseAlphaAnimation.setReverse(0.5f, true);
        mScene.addAnimation(reverseAlphaAnimation);
    }

    /**
     * Same glow sequence as runLevelGlowAnimation, centred on the bonus ring.
     */
    private void runBonusGlowAnimation(int levelLoc, long startTime) {
        XImageView glowView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.BONUS_HIGHLIGHT));
        glowView.layout(0.5f, 0.5f, mBonusViews[levelLoc], 0.5f, 0.5f);
        glowView.setAlpha(0);
        mHighlightWrapperView.add(glowView);

        XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(glowView, 0, 121, 500, XInterpolators.getLinearInterpolator());
        alphaAnimation.setStartTime(startTime);
        mScene.addAnimation(alphaAnimation);

        XAlphaAnimation reverseAlphaAnimation = mAnimationPool.getAlphaAnimation(glowView, 121, 255, 1000, XInterpolators.getDecelerateInterpolator());
        reverseAlphaAnimation.setStartTime(alphaAnimation.getEndTime());
        reverseAlphaAnimation.setRepeat(XAnimation.REPEAT_INFINITY);
        reverseAlphaAnimation.setReverse(0.5f, true);
        mScene.addAnimation(reverseAlphaAnimation);
    }

    /**
     * The repeating part is kept in mNextGlowAnimation so runRemoveGlowAnimation can stop it.
     */
    private void runNextGlowAnimation(long startTime) {
        XAlphaAnimation animation;

        animation = mAnimationPool.getAlphaAnimation(mNextGlowView, 0, 121, 500, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        mScene.addAnimation(animation);

        mNextGlowAnimation = mAnimationPool.getAlphaAnimation(mNextGlowView, 121, 255, 1000, XInterpolators.getDecelerateInterpolator());
        mNextGlowAnimation.setStartTime(animation.getEndTime());
        mNextGlowAnimation.setRepeat(XAnimation.REPEAT_INFINITY);
        mNextGlowAnimation.setReverse(0.5f, true);
        mScene.addAnimation(mNextGlowAnimation);
    }

    /**
     * Must only run while mNextGlowAnimation is set; both callers check this first. It fades the
     * glow from its current alpha to 0.
     */
    private void runRemoveGlowAnimation(long startTime) {
        mScene.removeAnimation(mNextGlowAnimation);
        mNextGlowAnimation = null;

        XAlphaAnimation animation = mAnimationPool.getAlphaAnimation(mNextGlowView, mNextGlowView.getAlpha(), 0, 500, XInterpolators.getLinearInterpolator());
        animation.setStartTime(startTime);
        mScene.addAnimation(animation);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // Only care to handle ACTION_DOWN events
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isRunningBlockingAnimation()) {
            float localXPos = event.getX();
            float localYPos = event.getY();

            if (mNextView.contains(localXPos, localYPos)) {
                // Clearing mScore makes later spawns use stored level data and stops the
                // scroll-end runnable from replaying reveals.
                mScore = null;

                // Next button was hit
                if (mFirstLevelOnCurrentPage + DISPLAYED_LEVELS_COUNT < Levels.LEVEL_COUNT && Levels.getLevelData(mFirstLevelOnCurrentPage + DISPLAYED_LEVELS_COUNT).isPlayable()) {
                    // Only let the user step forward if the first level of the next page is unlocked
                    runScrollLevelsAnimation(mFirstLevelOnCurrentPage, mFirstLevelOnCurrentPage + DISPLAYED_LEVELS_COUNT, true);
                    // Updated after the scroll starts; runScrollLevelsAnimation receives its level
                    // numbers as arguments.
                    mFirstLevelOnCurrentPage += DISPLAYED_LEVELS_COUNT;

                    SoundManager.playButtonClick();
                } else if (mFirstLevelOnCurrentPage + DISPLAYED_LEVELS_COUNT - 1 == Levels.LEVEL_COUNT && Levels.getLevelData(mFirstLevelOnCurrentPage + DISPLAYED_LEVELS_COUNT - 1).getStarCount() > 0) {
                    // Start info screen
                    mEngine.showInfoScreen();

                    SoundManager.playButtonClick();
                }
            } else if (mPrevView.contains(localXPos, localYPos)) {
                mScore = null;

                // Prev button was hit
                if (mFirstLevelOnCurrentPage >= DISPLAYED_LEVELS_COUNT) {
                    runScrollLevelsAnimation(mFirstLevelOnCurrentPage, mFirstLevelOnCurrentPage - DISPLAYED_LEVELS_COUNT, false);
                    mFirstLevelOnCurrentPage -= DISPLAYED_LEVELS_COUNT;

                    SoundManager.playButtonClick();
                }
            } else if (mLevelsUnlocked) {
                // The user has earned enough stars to unlock the levels
                for (int i=0; i<DISPLAYED_LEVELS_COUNT; ++i) {
                    LevelData levelData = Levels.getLevelData(mFirstLevelOnCurrentPage + i);
                    if (!levelData.isPlayable()) {
                        return true;
                    }

                    // After a scroll ends, mScrollLevelViews holds the same arrays as mLevelViews,
                    // so the page on screen is the one tested.
                    if (mScrollLevelViews != null && mScrollLevelViews[i] != null && mScrollLevelViews[i].contains(localXPos, localYPos)) {
                        int levelToStart = i + mFirstLevelOnCurrentPage;
                        // Levels 1, 2, 5, 8, 12 and 16 first open their tutorial screen until the
                        // matching setting reports it was seen.
                        switch (levelToStart) {
                            case 1:
                                if (Settings.hasSeenTapTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.TAP_MODERN);
                                }
                                break;
                            case 2:
                                if (Settings.hasSeenZapTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.ZAP_MODERN);
                                }
                                break;
                            case 5:
                                if (Settings.hasSeenPullUpTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.PULL_UP_MODERN);
                                }
                                break;
                            case 8:
                                if (Settings.hasSeenPoisonTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.POISON_MODERN);
                                }
                                break;
                            case 12:
                                if (Settings.hasSeenSecretTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.SECRET_MODERN);
                                }
                                break;
                            case 16:
                                if (Settings.hasSeenTapThenTapTutorial()) {
                                    mEngine.loadLevel(levelToStart, false);
                                } else {
                                    mEngine.showTutorialScreen(levelToStart, R.id.TAP_THEN_TAP_MODERN);
                                }
                                break;
                            default:
                                mEngine.loadLevel(levelToStart, false);
                                break;
                        }

                        SoundManager.playButtonClick();
                        return true;
                    }

                    // Checked after the level image, so a touch inside both starts the level. The
                    // bonus level needs at least one stored star on its level.
                    if (mScrollBonusViews != null && mScrollBonusViews[i] != null && mScrollBonusViews[i].contains(localXPos, localYPos) && levelData.getStarCount() > 0) {
                        mEngine.loadBonusLevel(i + mFirstLevelOnCurrentPage, false);

                        SoundManager.playButtonClick();
                        return true;
                    }
                }
            }
        }

        return true;
    }
}
