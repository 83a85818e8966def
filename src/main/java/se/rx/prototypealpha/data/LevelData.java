package se.rx.prototypealpha.data;

/**
 * Per-level progress for a normal level and its bonus level. Stars gained here are also added to
 * the global total in Levels.
 */
public class LevelData implements Cloneable {

    private boolean mPlayable;
    private int mStars;
    private boolean mBonusStarUnlocked;

    private long mMaxScore;

    private int mStartCount;
    private int mFinishCount;
    /**
     * Index of the first level attempt for which the level was completed.
     * 0 if the level hasn't been completed yet.
     */
    private int mFirstSuccess;

    private long mBonusMaxScore;

    private int mBonusStartCount;
    private int mBonusFinishCount;

    /**
     * Index of the first bonus level attempt for which the level was completed.
     * 0 if the bonus level hasn't been completed yet.
     */
    private int mBonusFirstSuccess;

    /**
     * Constructor
     *
     * @param playable          Whether the level can be played or not
     * @param stars             Number of stars earned on this level (highest)
     * @param bonusStarUnlocked Whether the bonus star has been earned on this level
     * @param maxScore          Max score achieved on this level
     * @param startCount        Number of times the level has been started
     * @param finishCount       Number of times the level has been completed
     * @param firstSuccess      Index of the first successful level completion
     * @param bonusMaxScore     Max score achieved on the bonus level
     * @param bonusStartCount   Number of times the bonus level has been started
     * @param bonusFinishCount  Number of times the bonus level has been completed
     * @param bonusFirstSuccess Index of the first successful bonus level completion
     */
    public LevelData(boolean playable, int stars, boolean bonusStarUnlocked, long maxScore, int startCount, int finishCount, int firstSuccess,
                     long bonusMaxScore, int bonusStartCount, int bonusFinishCount, int bonusFirstSuccess) {
        this.mPlayable = playable;
        this.mStars = stars;
        this.mBonusStarUnlocked = bonusStarUnlocked;

        this.mMaxScore = maxScore;

        this.mStartCount = startCount;
        this.mFinishCount = finishCount;
        this.mFirstSuccess = firstSuccess;

        this.mBonusMaxScore = bonusMaxScore;

        this.mBonusStartCount = bonusStartCount;
        this.mBonusFinishCount = bonusFinishCount;
        this.mBonusFirstSuccess = bonusFirstSuccess;
    }

    /**
     * A shallow copy is enough because every field is a primitive.
     */
    @Override
    public LevelData clone() throws CloneNotSupportedException {
        return (LevelData) super.clone();
    }

    /**
     * Update the level data after the level is played.
     *
     * @param victory Whether the player was successful
     * @param stars   Number of stars earned
     * @param score   Score achieved
     */
    public void levelPlayed(boolean victory, int stars, long score) {
        // The start count rises on every attempt, including failed ones.
        mStartCount++;
        if (victory) {
            mFinishCount++;
            // The start count was just incremented, so the stored attempt number is at least 1 and
            // 0 keeps meaning "never completed". For example, fail, fail, win stores 3.
            if (mFirstSuccess == 0) {
                mFirstSuccess = mStartCount;
            }

            // Increase star counter
            if (mStars < stars) {
                Levels.increaseStarCount(stars - mStars);
                mStars = stars;
            }

            // The max score only changes on a victory, so a higher score in a failed attempt is
            // not kept.
            if (mMaxScore < score) {
                mMaxScore = score;
            }
        }
    }

    /**
     * Update the level data after a bonus level is played.
     *
     * @param success       Whether the player was successful
     * @param bonusMaxScore Score achieved
     * @param starEarned    Whether a star was earned
     */
    public void bonusLevelPlayed(boolean success, long bonusMaxScore, boolean starEarned) {
        // The bonus start count rises on every bonus attempt, successful or not.
        mBonusStartCount++;
        if (success) {
            mBonusFinishCount++;
            if (mBonusFirstSuccess == 0) {
                mBonusFirstSuccess = mBonusStartCount;
            }

            // The bonus star adds to the global total only once per level, on the first success
            // that earns it.
            if (!mBonusStarUnlocked && starEarned) {
                Levels.increaseStarCount(1);
                mBonusStarUnlocked = true;
            }

            if (mBonusMaxScore < bonusMaxScore) {
                mBonusMaxScore = bonusMaxScore;
            }
        }
    }

    public void unlockLevel() {
        mPlayable = true;
    }

    /**
     * Returns the best star count reached on the normal level, not the stars of the last attempt.
     */
    public int getStarCount() {
        return mStars;
    }

    public boolean isBonusStarUnlocked() {
        return mBonusStarUnlocked;
    }

    public boolean isPlayable() {
        return mPlayable;
    }

    public int getBonusStartCount() {
        return mBonusStartCount;
    }

    public void setBonusStartCount(int bonusStartCount) {
        this.mBonusStartCount = bonusStartCount;
    }

    /**
     * Setting these fields directly leaves the total in Levels unchanged.
     */
    public void setBonusStarUnlocked(boolean bonusStarUnlocked) {
        this.mBonusStarUnlocked = bonusStarUnlocked;
    }

    public long getMaxScore() {
        return mMaxScore;
    }

    public void setMaxScore(long maxScore) {
        this.mMaxScore = maxScore;
    }

    public long getBonusMaxScore() {
        return mBonusMaxScore;
    }

    public void setBonusMaxScore(long bonusMaxScore) {
        this.mBonusMaxScore = bonusMaxScore;
    }

    public int getStartCount() {
        return mStartCount;
    }

    public void setStartCount(int startCount) {
        this.mStartCount = startCount;
    }

    public int getFinishCount() {
        return mFinishCount;
    }

    public void setFinishCount(int finishCount) {
        this.mFinishCount = finishCount;
    }

    public int getBonusFinishCount() {
        return mBonusFinishCount;
    }

    public void setBonusFinishCount(int bonusFinishCount) {
        this.mBonusFinishCount = bonusFinishCount;
    }

    public int getFirstSuccess() {
        return mFirstSuccess;
    }

    public void setFirstSuccess(int firstSuccess) {
        this.mFirstSuccess = firstSuccess;
    }

    public int getBonusFirstSuccess() {
        return mBonusFirstSuccess;
    }

    public void setBonusFirstSuccess(int firstBonusSuccess) {
        this.mBonusFirstSuccess = firstBonusSuccess;
    }

    public void setPlayable(boolean playable) {
        mPlayable = playable;
    }
}
