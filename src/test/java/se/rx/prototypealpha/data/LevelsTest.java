/*
 * Tests the level records: how LevelData tallies attempts, best scores and stars for normal and
 * bonus play, how Levels totals stars and tracks the highest playable level as data is stored, and
 * how level numbers map to raw resource files. The star totals read through Levels outlive any
 * single LevelData, so each test resets them first with Game.newProcess.
 */
package se.rx.prototypealpha.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.rx.prototypealpha.Game;
import se.rx.prototypealpha.R;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    @Before
    public void newProcess() {
        Game.newProcess();
    }

    private static LevelData level(boolean playable, int stars, boolean bonus) {
        return new LevelData(playable, stars, bonus, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    @Test
    public void playedLevelsCountAttemptsAndKeepTheBest() {
        LevelData data = level(true, 0, false);
        // Failed runs count as starts only, so the 500 is never a best score; the third start is
        // the first finish, hence first success 3, and the total rises to 2 though this LevelData
        // was never stored through setLevelData.
        data.levelPlayed(false, 0, 500);
        data.levelPlayed(false, 0, 10);
        data.levelPlayed(true, 2, 300);
        assertEquals(3, data.getStartCount());
        assertEquals(1, data.getFinishCount());
        assertEquals(3, data.getFirstSuccess());
        assertEquals(300, data.getMaxScore());
        assertEquals(2, Levels.getTotalStarCount());

        // A worse finish keeps the best stars, score and first success; the later three-star
        // finish adds only the one new star, taking the total from 2 to 3.
        data.levelPlayed(true, 1, 200);
        assertEquals(2, data.getStarCount());
        assertEquals(300, data.getMaxScore());
        assertEquals(3, data.getFirstSuccess());
        data.levelPlayed(true, 3, 400);
        assertEquals(3, Levels.getTotalStarCount());

        // The failed bonus run's 900 and unlock flag are ignored; the second start is the first
        // finish, so bonus first success is 2, and the unlock from the 250 run adds one star, 3 to
        // 4, which the later unlocking run does not add again.
        data.bonusLevelPlayed(false, 900, true);
        data.bonusLevelPlayed(true, 200, false);
        data.bonusLevelPlayed(true, 250, true);
        data.bonusLevelPlayed(true, 100, true);
        assertEquals(4, data.getBonusStartCount());
        assertEquals(3, data.getBonusFinishCount());
        assertEquals(2, data.getBonusFirstSuccess());
        assertEquals(250, data.getBonusMaxScore());
        assertTrue(data.isBonusStarUnlocked());
        assertEquals(4, Levels.getTotalStarCount());
    }

    @Test
    public void storedLevelsCountTheirStarsOnceAndRaiseTheHighestPlayable() {
        // Stars and the bonus star both count: 2 + 1 for level 5 and 1 for level 3 make 4. Storing
        // level 5 again with more stars leaves 4, and storing at 23, a number with no level file,
        // leaves the highest playable level at 5.
        Levels.setLevelData(level(true, 2, true), 5);
        Levels.setLevelData(level(true, 1, false), 3);
        assertEquals(5, Levels.getHighestPlayableLevel());
        assertEquals(4, Levels.getTotalStarCount());
        Levels.setLevelData(level(true, 3, true), 5);
        assertEquals(4, Levels.getTotalStarCount());
        Levels.setLevelData(level(true, 3, true), 23);
        assertEquals(5, Levels.getHighestPlayableLevel());

        LevelData five = Levels.getLevelData(5);
        // Existing entries stay the same object; gaps are filled with level 1 playable, later
        // levels locked, and an infinity record with no score.
        Levels.initMissingLevels();
        assertSame(five, Levels.getLevelData(5));
        assertTrue(Levels.getLevelData(1).isPlayable());
        assertFalse(Levels.getLevelData(2).isPlayable());
        assertEquals(0, Levels.getInfinityLevelData().getMaxScoreScore());
    }

    @Test
    public void infinityKeepsItsRecords() {
        InfinityLevelData data = new InfinityLevelData();
        // The best score, 300, came with 10 tiles; the most tiles, 20, was first reached with 200
        // points, and a later 20-tile run with 100 does not replace it.
        data.levelPlayed(10, 300);
        data.levelPlayed(20, 200);
        data.levelPlayed(20, 100);
        assertEquals(300, data.getMaxScoreScore());
        assertEquals(10, data.getMaxScoreTiles());
        assertEquals(20, data.getMaxTilesTiles());
        assertEquals(200, data.getMaxTilesScore());
        assertEquals(3, data.getPlayCount());
    }

    @Test
    public void levelNumbersMapToTheirFiles() {
        assertEquals(R.raw.level_001, Levels.getLevelResId(1));
        assertEquals(R.raw.level_022, Levels.getLevelResId(22));
        assertEquals(R.raw.infinity, Levels.getLevelResId(Levels.LEVEL_INFINITY));
        // Only 1 to 22 and the infinity constant have files; 0 and 23 throw.
        assertThrows(IllegalArgumentException.class, () -> Levels.getLevelResId(0));
        assertThrows(IllegalArgumentException.class, () -> Levels.getLevelResId(23));
    }
}
