/*
 * Tracks a single play of a level: remaining lives, score, combo bonus and tile counts per zone.
 * Each scored or missed tile raises mTilesHandled, and once that equals the parser's tile count
 * while lives remain, the final combo bonus is added and the listener hears onLevelCompleted. A
 * combo is scored when comboOver is called mid-level or at completion, and stars are derived on
 * request from the parser's thresholds. The before and after LevelData snapshots are only stored
 * here, for whoever sets and reads them.
 */
package se.rx.prototypealpha.data;

import se.rx.prototypealpha.storage.LevelParser;

/**
 * Container for score and tile hit statistics.
 */
public class Score {

    /**
     * Listener for combo and level completion events.
     */
    public interface ScoreListener {
        public void onLevelCompleted();

        /**
         * Called on every combo check, including those worth nothing, in which case type is
         * COMBO_NONE.
         */
        public void onCombo(int length, int type);
    }

    /**
     * Combo types produced by getComboTypeFromScore and passed to onCombo.
     */
    public static final int COMBO_NONE = 0;
    public static final int COMBO_NORMAL = 1;
    public static final int COMBO_MEGA = 2;
    public static final int COMBO_ULTRA = 3;

    /**
     * Zone of a scored tile; ZONE_OUTSIDE is counted as a poison tile.
     */
    public static final int ZONE_OUTSIDE = 0;
    public static final int ZONE_BOTTOM = 1;
    public static final int ZONE_MIDDLE = 2;
    public static final int ZONE_TOP = 3;

    /**
     * Points per zone, so top tiles are worth twice as much as bottom ones.
     */
    public static final int SCORE_BOTTOM = 10;
    public static final int SCORE_MIDDLE = 15;
    public static final int SCORE_TOP = 20;

    public static final int SCORE_POISON = 20;

    /**
     * Each remaining life adds this much to getScore.
     */
    public static final int SCORE_LIFE = 100;

    /**
     * Combo lengths below 2 earn nothing, 2 to 9 earn length minus 1 (1 to 8), 10 to 14 earn 15,
     * and 15 or more earn 25.
     */
    private static final int SCORE_COMBO_ULTRA = 25;
    private static final int SCORE_COMBO_MEGA = 15;
    private static final int COMBO_NORMAL_LENGTH = 2;
    private static final int COMBO_MEGA_LENGTH = 10;
    private static final int COMBO_ULTRA_LENGTH = 15;

    private final ScoreListener mScoreListener;

    private final LevelParser mLevelParser;

    /**
     * Null until a caller sets them; Score itself never reads them.
     */
    private LevelData mLevelDataBeforeCompletion;
    private LevelData mLevelDataAfterCompletion;
    private LevelData mLevelDataNextLevel;

    private InfinityLevelData mInfinityLevelDataBeforeCompletion;
    private InfinityLevelData mInfinityLevelDataAfterCompletion;

    private int mCurrentLives;
    private long mCurrentScore;
    /**
     * Combo points are added both here and to mCurrentScore, so this is the combo share of the
     * score, not an extra on top of it.
     */
    private long mComboScore;
    /**
     * Counts both scored and missed tiles, since completion compares it against the level's total
     * tile count.
     */
    private long mTilesHandled;

    private long mTopTileCount;
    private long mMiddleTileCount;
    private long mBottomTileCount;
    private long mPoisonTileCount;

    private final boolean mBonus;
    private final int mLevel;

    /**
     * Lives is the starting number of lives, and level is the number returned by getLevel.
     */
    public Score(ScoreListener listener, int level, boolean bonusLevel, LevelParser parser, int lives) {

        this.mScoreListener = listener;
        this.mLevelParser = parser;

        this.mCurrentLives = lives;

        this.mBonus = bonusLevel;
        this.mLevel = level;
    }

    /**
     * A missed tile still counts as handled, but the completion check runs only while lives
     * remain, so losing the last life on the final tile does not complete the level.
     */
    public void decreaseLives(int currentCombo) {
        mTilesHandled++;
        mCurrentLives--;
        if (mCurrentLives > 0) {
            checkVictoryCondition(currentCombo);
        }
    }

    /**
     * For example, a combo of 12 adds 15 points and reports COMBO_MEGA; a combo of 1 adds 0 and
     * reports COMBO_NONE.
     */
    public void checkForCombo(int currentCombo) {
        final int comboScore = getComboBonusScore(currentCombo);
        final int comboType = getComboTypeFromScore(comboScore);

        mCurrentScore += comboScore;
        mComboScore += comboScore;

        mScoreListener.onCombo(currentCombo, comboType);
    }

    private void checkVictoryCondition(int currentCombo) {
        // Exact equality relies on mTilesHandled rising by one per tile, so completion fires once,
        // on the last tile.
        if (mTilesHandled == mLevelParser.getTileCount()) {

            checkForCombo(currentCombo);

            // All tiles handled! Publish results.
            mScoreListener.onLevelCompleted();
        }
    }

    public void comboOver(int currentCombo) {
        // Skipped once all tiles are handled, because checkVictoryCondition has already scored the
        // final combo and counting it again would double it.
        if (mTilesHandled < mLevelParser.getTileCount()) {
            // Level isn't over, check combo
            checkForCombo(currentCombo);
        }
    }

    public void score(int tileType, int tileZone, int currentCombo) {

        // Once lives reach zero, further tiles add no points and no handled count.
        if (mCurrentLives > 0) {

            // A zone value outside the four constants adds no points but still counts as a handled
            // tile below.
            switch (tileZone) {
                case ZONE_OUTSIDE:
                    mPoisonTileCount++;
                    mCurrentScore += SCORE_POISON;
                    break;

                case ZONE_BOTTOM:
                    mBottomTileCount++;
                    mCurrentScore += SCORE_BOTTOM;
                    break;

                case ZONE_MIDDLE:
                    mMiddleTileCount++;
                    mCurrentScore += SCORE_MIDDLE;
                    break;

                case ZONE_TOP:
                    mTopTileCount++;
                    mCurrentScore += SCORE_TOP;
                    break;
            }

            mTilesHandled++;
            checkVictoryCondition(currentCombo);
        }
    }

    public boolean isBonus() {
        return mBonus;
    }

    public int getLevel() {
        return mLevel;
    }

    public long getScore() {
        // For example, 500 points with 3 lives left gives 500 + 3 × 100 = 800.
        return mCurrentScore + (mCurrentLives * SCORE_LIFE);
    }

    public long getComboScore() {
        return mComboScore;
    }

    public long getTopTileCount() {
        return mTopTileCount;
    }

    public long getMiddleTileCount() {
        return mMiddleTileCount;
    }

    public long getBottomTileCount() {
        return mBottomTileCount;
    }

    public long getPoisonTileCount() {
        return mPoisonTileCount;
    }

    public long getTilesHandled() {
        return mTilesHandled;
    }

    public boolean isBonusStarUnlocked() {
        // Uses the full score including the life bonus, the same value the star thresholds use.
        return getScore() >= mLevelParser.getBonusScore();
    }

    /**
     * Bonus levels yield 0 or 1; normal levels check the highest threshold first, so a score that
     * clears all three returns 3.
     */
    public int getStarCount() {
        final long score = getScore();
        if (mBonus) {
            return (score >= mLevelParser.getBonusScore() ? 1 : 0);
        } else {
            if (score >= mLevelParser.getThreeStarScore()) {
                return 3;
            } else if (score >= mLevelParser.getTwoStarScore()) {
                return 2;
            } else if (score >= mLevelParser.getOneStarScore()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public LevelData getLevelDataBeforeCompletion() {
        return mLevelDataBeforeCompletion;
    }

    public void setLevelDataBeforeCompletion(LevelData levelDataBeforeCompletion) {
        this.mLevelDataBeforeCompletion = levelDataBeforeCompletion;
    }

    public LevelData getLevelDataAfterCompletion() {
        return mLevelDataAfterCompletion;
    }

    public void setLevelDataAfterCompletion(LevelData levelDataAfterCompletion) {
        this.mLevelDataAfterCompletion = levelDataAfterCompletion;
    }

    public LevelData getLevelDataNextLevel() {
        return mLevelDataNextLevel;
    }

    public void setLevelDataNextLevel(LevelData levelDataNextLevel) {
        this.mLevelDataNextLevel = levelDataNextLevel;
    }

    public InfinityLevelData getInfinityLevelDataBeforeCompletion() {
        return mInfinityLevelDataBeforeCompletion;
    }

    public void setInfinityLevelDataBeforeCompletion(InfinityLevelData infinityLevelDataBeforeCompletion) {
        this.mInfinityLevelDataBeforeCompletion = infinityLevelDataBeforeCompletion;
    }

    public InfinityLevelData getInfinityLevelDataAfterCompletion() {
        return mInfinityLevelDataAfterCompletion;
    }

    public void setInfinityLevelDataAfterCompletion(InfinityLevelData infinityLevelDataAfterCompletion) {
        this.mInfinityLevelDataAfterCompletion = infinityLevelDataAfterCompletion;
    }

    /**
     * Worked values: 1 gives 0, 5 gives 4, 12 gives 15, 20 gives 25.
     */
    private static int getComboBonusScore(int combo) {
        if (combo < COMBO_NORMAL_LENGTH) {
            return 0;
        } else if (combo >= COMBO_ULTRA_LENGTH) {
            return SCORE_COMBO_ULTRA;
        } else if (combo >= COMBO_MEGA_LENGTH) {
            return SCORE_COMBO_MEGA;
        } else {
            return combo - 1;
        }
    }

    /**
     * Normal combos score at most 8, so they never collide with 15 or 25, and every score maps
     * back to the type that produced it.
     */
    public static int getComboTypeFromScore(int comboScore) {
        if (comboScore <= 0) {
            return COMBO_NONE;
        } else {
            switch (comboScore) {
                case SCORE_COMBO_ULTRA:
                    return COMBO_ULTRA;
                case SCORE_COMBO_MEGA:
                    return COMBO_MEGA;
                default:
                    return COMBO_NORMAL;
            }
        }
    }


}
