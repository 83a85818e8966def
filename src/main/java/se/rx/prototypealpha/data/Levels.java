/*
 * Keeps all level progress in static state: one LevelData per numbered level, one
 * InfinityLevelData, the highest playable level and a running total of stars. setLevelData is the
 * loading path and counts stars only when it fills an empty slot; later star gains arrive through
 * increaseStarCount, which LevelData calls from its play updates. initMissingLevels fills any
 * slots still empty after loading, so it should run after all setLevelData calls. getLevelResId
 * maps a level number to its raw level file.
 */
package se.rx.prototypealpha.data;

import se.rx.prototypealpha.R;

/**
 * Data container for level information. Static variables and functions are used
 * since this is accessed from many different locations.
 */
public class Levels {

    /**
     * Must equal the number of rows in LEVELS; getLevelData and setLevelData size their checks on
     * this count, while getLevelResId uses LEVELS.length.
     */
    public static final int LEVEL_COUNT = 22;
    /**
     * Sentinel accepted only by getLevelResId; it is not a valid index into sLevelData.
     */
    public static final int LEVEL_INFINITY = -2;
    /**
     * Each LEVELS row holds the level file id in column 0.
     */
    private static final int LEVEL_RES_ID_INDEX = 0;

    private static final LevelData[] sLevelData = new LevelData[LEVEL_COUNT];
    /**
     * A one-element array lets the final field keep a replaceable reference that
     * setInfinityLevelData swaps out.
     */
    private static final InfinityLevelData[] sInfinityLevelData = new InfinityLevelData[1];

    /**
     * Starts at level 1 and is only ever raised, by setLevelData; nothing here lowers it.
     */
    private static int sHighestPlayableLevel = 1;
    private static int sTotalStarCount = 0;

    /**
     * Defaults are not playable with every counter at zero, except level 1, which is unlocked. The
     * defaults are stored directly in the array, so the star total and highest playable level stay
     * as they were; with zero stars and no bonus star nothing is lost.
     */
    public static void initMissingLevels() {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            if (sLevelData[i] == null) {
                sLevelData[i] = new LevelData(false, 0, false, 0, 0, 0, 0, 0, 0, 0, 0);
                if (i == 0) {
                    sLevelData[0].unlockLevel();
                }
            }
        }
        if (sInfinityLevelData[0] == null) {
            sInfinityLevelData[0] = new InfinityLevelData();
        }
    }

    public static InfinityLevelData getInfinityLevelData() {
        return sInfinityLevelData[0];
    }

    public static void setInfinityLevelData(InfinityLevelData levelData) {
        Levels.sInfinityLevelData[0] = levelData;
    }

    /**
     * @param level Level number (> 0)
     * @return {@link LevelData} for the requested level
     */
    public static LevelData getLevelData(int level) {
        // Level 1 maps to index 0; a level of 0 or below, or above 22, throws
        // ArrayIndexOutOfBoundsException, and the result can be null before initMissingLevels
        // runs.
        return sLevelData[level - 1];
    }

    /**
     * Set the data for a particular level, and update total star count
     * and highest playable level if needed.
     *
     * @param levelData Data
     * @param level     Level number
     */
    public static void setLevelData(LevelData levelData, int level) {
        // Levels above LEVEL_COUNT are ignored silently, but a level of 0 or below still reaches
        // sLevelData[level - 1] and throws.
        if (level <= LEVEL_COUNT) {
            if (levelData.isPlayable() && level > sHighestPlayableLevel) {
                sHighestPlayableLevel = level;
            }
            // Stars are added only when the slot was empty, so replacing existing data never
            // counts stars twice. Loading level 3 with 2 stars and its bonus star adds 3 to the
            // total.
            if (sLevelData[level - 1] == null) {
                sTotalStarCount += levelData.getStarCount();
                if (levelData.isBonusStarUnlocked()) {
                    sTotalStarCount++;
                }
            }
            sLevelData[level - 1] = levelData;
        }
    }

    public static int getHighestPlayableLevel() {
        return sHighestPlayableLevel;
    }

    public static void increaseStarCount(int by) {
        sTotalStarCount += by;
    }

    public static int getTotalStarCount() {
        return sTotalStarCount;
    }

    /**
     * Raw resource ids of the level files.
     */
    private static final int[][] LEVELS = new int[][]{
            {R.raw.level_001},
            {R.raw.level_002},
            {R.raw.level_003},
            {R.raw.level_004},
            {R.raw.level_005},
            {R.raw.level_006},
            {R.raw.level_007},
            {R.raw.level_008},
            {R.raw.level_009},
            {R.raw.level_010},

            {R.raw.level_011},
            {R.raw.level_012},
            {R.raw.level_013},
            {R.raw.level_014},
            {R.raw.level_015},
            {R.raw.level_016},
            {R.raw.level_017},
            {R.raw.level_018},
            {R.raw.level_019},
            {R.raw.level_020},

            {R.raw.level_021},
            {R.raw.level_022}
    };

    /**
     * Level 1 returns LEVELS[0][0] (level_001), LEVEL_INFINITY returns the infinity file, and 0,
     * -1 or 23 throw IllegalArgumentException.
     */
    public static int getLevelResId(int level) {
        if (level == LEVEL_INFINITY) {
            return R.raw.infinity;
        } else if (level - 1 >= 0 && level <= LEVELS.length) {
            return LEVELS[level - 1][LEVEL_RES_ID_INDEX];
        } else {
            throw new IllegalArgumentException();
        }
    }

}
