/*
 * Plays level 1 through Score with a fixed list of zone hits and checks the points per zone, the
 * bonus for lives left, combo bonuses, when the level completes and how many stars result. The
 * test class is its own ScoreListener and logs each callback as text, so the order of events can
 * be asserted.
 */
package se.rx.prototypealpha.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.rx.prototypealpha.Tile;
import se.rx.prototypealpha.storage.LevelParser;

/** Level 1 has six tiles: max 120, min 60, so one star at 90, two at 303, three at 410, bonus at 205. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest implements Score.ScoreListener {

    private final List<String> mEvents = new ArrayList<>();
    /**
     * Loaded before each test; every Score built by play reads level 1's tile count and thresholds
     * from it.
     */
    private final LevelParser mParser = new LevelParser();

    @Override
    public void onLevelCompleted() {
        mEvents.add("completed");
    }

    @Override
    public void onCombo(int length, int type) {
        mEvents.add("combo " + length + " " + type);
    }

    @Before
    public void loadLevel() {
        mParser.loadLevel(RuntimeEnvironment.getApplication(), 1, 3);
    }

    private Score play(int lives, boolean bonus, int... zones) {
        // Each zone given scores one TAP tile with a third argument of 0, so play(3, false) alone
        // handles no tiles.
        Score score = new Score(this, 1, bonus, mParser, lives);
        for (int zone : zones) {
            score.score(Tile.TAP, zone, 0);
        }
        return score;
    }

    @Test
    public void zonesScoreAndTheLastTileCompletesTheLevel() {
        Score score = play(3, false, Score.ZONE_TOP, Score.ZONE_MIDDLE, Score.ZONE_BOTTOM, Score.ZONE_OUTSIDE, Score.ZONE_TOP);
        // Top scores 20, middle 15, bottom 10, and an outside hit scores 20 but counts as poison;
        // the 300 matches 100 for each of three lives left, as 80 + 100 below does for one. No
        // event fires until the sixth tile, which ends a combo of length 0 and then completes the
        // level.
        assertEquals(20 + 15 + 10 + 20 + 20 + 300, score.getScore());
        assertEquals(2, score.getTopTileCount());
        assertEquals(1, score.getMiddleTileCount());
        assertEquals(1, score.getBottomTileCount());
        assertEquals(1, score.getPoisonTileCount());
        assertTrue(mEvents.isEmpty());
        score.score(Tile.TAP, Score.ZONE_BOTTOM, 0);
        assertEquals(List.of("combo 0 0", "completed"), mEvents);
    }

    @Test
    public void lostLivesCountAsHandledTilesAndTheLastOneEndsScoring() {
        Score score = play(3, false, Score.ZONE_TOP, Score.ZONE_TOP, Score.ZONE_TOP, Score.ZONE_TOP);
        // A lost life counts as a handled tile: four tiles and two losses make six, so the second
        // loss completes the level with one life left.
        score.decreaseLives(0);
        assertTrue(mEvents.isEmpty());
        score.decreaseLives(0);
        assertEquals(List.of("combo 0 0", "completed"), mEvents);
        assertEquals(80 + 100, score.getScore());

        mEvents.clear();
        Score lost = play(1, false, Score.ZONE_TOP);
        // With the only life gone, a later tile is neither handled nor scored, and no completion
        // is reported.
        lost.decreaseLives(0);
        lost.score(Tile.TAP, Score.ZONE_TOP, 0);
        assertEquals(2, lost.getTilesHandled());
        assertEquals(20, lost.getScore());
        assertTrue(mEvents.isEmpty());
    }

    @Test
    public void combosAddTheirBonusUntilTheLevelIsOver() {
        Score score = play(3, false);
        // Bonus per length: 1 gives 0, 2 gives 1, 9 gives 8, 10 gives 15, 15 gives 25; the
        // reported type is 0, 1, 1, 2, 3. The score holds these plus the 300 for lives before any
        // tile is played.
        int[] lengths = {1, 2, 9, 10, 15};
        for (int length : lengths) {
            score.comboOver(length);
        }
        assertEquals(0 + 1 + 8 + 15 + 25, score.getComboScore());
        assertEquals(List.of("combo 1 0", "combo 2 1", "combo 9 1", "combo 10 2", "combo 15 3"), mEvents);
        assertEquals(49 + 300, score.getScore());

        // The six tiles complete the level and add 2 to the combo score; a comboOver after that
        // adds nothing.
        for (int i = 0; i < 6; i++) {
            score.score(Tile.ZAP, Score.ZONE_TOP, 3);
        }
        assertEquals(49 + 2, score.getComboScore());
        score.comboOver(5);
        assertEquals(51, score.getComboScore());
    }

    @Test
    public void starsFollowTheLevelsThresholds() {
        int top = Score.ZONE_TOP;
        int bottom = Score.ZONE_BOTTOM;
        // Traced against the thresholds: six tops give 120 + 300 = 420, at least 410; six bottoms
        // give 60 + 300 = 360; with one life, 20 + 50 + 100 = 170, above 90 but below 303.
        assertEquals(3, play(3, false, top, top, top, top, top, top).getStarCount());
        assertEquals(2, play(3, false, bottom, bottom, bottom, bottom, bottom, bottom).getStarCount());
        assertEquals(1, play(1, false, top, bottom, bottom, bottom, bottom, bottom).getStarCount());
        Score lost = play(1, false, bottom);
        lost.decreaseLives(0);
        assertEquals(0, lost.getStarCount());

        // In bonus play the one star is the bonus star: 120 + 100 = 220 reaches 205, while 60 + 15
        // + 20 + 100 = 195 misses it and gives no star.
        Score bonus = play(1, true, top, top, top, top, top, top);
        assertEquals(1, bonus.getStarCount());
        assertTrue(bonus.isBonusStarUnlocked());
        Score missed = play(1, true, top, top, top, Score.ZONE_MIDDLE, bottom, bottom);
        assertEquals(0, missed.getStarCount());
        assertFalse(missed.isBonusStarUnlocked());
    }
}
