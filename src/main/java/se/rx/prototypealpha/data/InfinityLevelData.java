package se.rx.prototypealpha.data;

/**
 * Data container for the infinity level.
 */
public class InfinityLevelData implements Cloneable {

    /**
     * The highest score achieved, and the number of tiles it took to reach it
     */
    private long mMaxScoreScore;
    private long mMaxScoreTiles;

    /**
     * The highest number of tiles handled, and the score when it was accomplished
     */
    private long mMaxTilesScore;
    private long mMaxTilesTiles;

    /**
     * Number of times the level has been played
     */
    private int mPlayCount;

    /**
     * All records start at zero, so the first run with any positive tile count or score sets both
     * record pairs.
     */
    public InfinityLevelData() {
        mMaxScoreScore = 0;
        mMaxScoreTiles = 0;

        mMaxTilesScore = 0;
        mMaxTilesTiles = 0;

        mPlayCount = 0;
    }

    /**
     * Constructor
     *
     * @param maxScoreScore  Highest score achieved
     * @param maxScoreTiles  Number of tiles at that point
     * @param maxTilesScore  Score at the highest number of tiles
     * @param maxTilesTiles  Highest number of tiles
     * @param playCount      Number of playthroughs
     */
    public InfinityLevelData(long maxScoreScore, long maxScoreTiles,
                             long maxTilesScore, long maxTilesTiles,
                             int playCount) {

        this.mMaxScoreTiles = maxScoreTiles;
        this.mMaxScoreScore = maxScoreScore;

        this.mMaxTilesScore = maxTilesScore;
        this.mMaxTilesTiles = maxTilesTiles;

        this.mPlayCount = playCount;
    }

    @Override
    public InfinityLevelData clone() throws CloneNotSupportedException {
        // A shallow copy is enough because every field is a primitive.
        return (InfinityLevelData) super.clone();
    }

    /**
     * Update the level data after a playthrough.
     *
     * @param tilesHandled Number of tiles handled
     * @param score        Score achieved
     */
    public void levelPlayed(long tilesHandled, long score) {
        // The play count goes up on every call, whatever the result.
        mPlayCount++;

        // The comparison is strict, so a run that only ties the tile record keeps the earlier
        // run's paired score. The score record below works the same way.
        if (mMaxTilesTiles < tilesHandled) {
            mMaxTilesScore = score;
            mMaxTilesTiles = tilesHandled;
        }
        if (mMaxScoreScore < score) {
            mMaxScoreScore = score;
            mMaxScoreTiles = tilesHandled;
        }
    }

    public long getMaxScoreScore() {
        return mMaxScoreScore;
    }

    public void setMaxScoreScore(long maxScoreScore) {
        this.mMaxScoreScore = maxScoreScore;
    }

    public long getMaxScoreTiles() {
        return mMaxScoreTiles;
    }

    public void setMaxScoreTiles(long maxScoreTiles) {
        this.mMaxScoreTiles = maxScoreTiles;
    }

    public long getMaxTilesScore() {
        return mMaxTilesScore;
    }

    public void setMaxTilesScore(long maxTilesScore) {
        this.mMaxTilesScore = maxTilesScore;
    }

    public long getMaxTilesTiles() {
        return mMaxTilesTiles;
    }

    public void setMaxTilesTiles(long maxTilesTiles) {
        this.mMaxTilesTiles = maxTilesTiles;
    }

    /**
     * Returns the play count, which counts every run and not only finished ones.
     */
    public int getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(int playCount) {
        this.mPlayCount = playCount;
    }
}
