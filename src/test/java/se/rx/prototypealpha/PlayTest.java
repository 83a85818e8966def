/*
 * Plays levels end to end through the Game harness. Tests start a level from level select and feed
 * taps, swipes and raw motion events to falling tiles. They then check scores, lives, stars, saved
 * level data and the screen each outcome leads to. startLevel marks every tutorial seen so a level
 * tap opens play directly, and lives reads PlayScreen's private mCurrentLives. Expected counts
 * come from the levels' wave content and the board geometry in Dimensions, so editing a level's
 * waves or the zone offsets changes numbers such as the six tiles handled in level 2.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.screens.PlayScreen;
import se.rx.prototypealpha.screens.RetryScreen;
import se.rx.prototypealpha.storage.LevelParser;
import se.rx.prototypealpha.view.NumberView;
import se.rx.prototypealpha.view.TileView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class PlayTest {

    /**
     * Marks the six tutorial types seen, opens level select and taps the given level on whichever
     * page opens. The level must be on that page, because the index is the level minus the page's
     * first level.
     */
    private static Game startLevel(int level) {
        for (int id : new int[]{R.id.TAP_MODERN, R.id.ZAP_MODERN, R.id.PULL_UP_MODERN, R.id.POISON_MODERN,
                R.id.SECRET_MODERN, R.id.TAP_THEN_TAP_MODERN}) {
            Settings.setHasSeenTutorial(id, true);
        }
        Game game = Game.atLevelSelect();
        int first = game.field("mFirstLevelOnCurrentPage");
        game.tap(game.level(level - first));
        game.awaitScreen(Engine.SCREEN_PLAY);
        return game;
    }

    /**
     * Reads remaining lives by reflection; in these tests a regular level starts with 3 and a
     * bonus level with 1.
     */
    private static int lives(PlayScreen play) {
        return ReflectionHelpers.getField(play, "mCurrentLives");
    }

    @Test
    public void wavesFallAndEveryTileReactsToItsGesture() {
        Game.newProcess();
        Game.progress(17, 2);
        Game game = startLevel(17);
        PlayScreen play = (PlayScreen) game.screen();
        LevelParser parser = game.field("mLevelParser");
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < parser.getWaveCount(); i++) {
            for (Tile tile : parser.getWave(i).getTiles()) {
                // Types above SECRET_ANY are folded into it, so every secret variant counts as one
                // kind.
                types.add(tile.getType() > Tile.SECRET_ANY ? Tile.SECRET_ANY : tile.getType());
            }
        }
        // Level 17 must contain all six kinds, so one run exercises every gesture handler.
        assertEquals(Set.of(Tile.TAP, Tile.ZAP, Tile.TAP_THEN_TAP, Tile.PULL_UP, Tile.POISON, Tile.SECRET_ANY), types);

        game.await("the first wave", () -> !game.tiles().isEmpty());
        TileView first = game.tiles().get(0);
        float y = first.getY();
        game.play(200);
        // After 200 ms the first tile's y has grown, so tiles fall down the screen.
        assertTrue(first.getY() > y);

        game.playLevel(false);
        game.awaitScreen(Engine.SCREEN_VICTORY);
        // The run ends in victory with all 3 lives and with every parsed tile counted as handled.
        assertEquals(3, lives(play));
        Score score = game.field("mScore");
        assertEquals(parser.getTileCount(), score.getTilesHandled());
        assertTrue(score.getPoisonTileCount() > 0);
    }

    @Test
    public void zonesCombosAndLivesFollowThePlay() {
        // level 2: two zap tiles side by side; taps at columns 13 and 3; a tap at 13; a zap at 7
        Game.newProcess();
        Game.progress(2, 0);
        Game game = startLevel(2);
        PlayScreen play = (PlayScreen) game.screen();
        Score score = game.field("mScore");
        Dimensions dimensions = game.field("mDimensions");
        int boardTop = dimensions.getBoardOffsetTop();

        TileView left = game.awaitTile(9, boardTop);
        TileView right = game.tiles().get(1);
        RectF l = left.getScaledBounds();
        // One swipe from the left tile's left edge to the right tile's right edge handles both zap
        // tiles while they are at the top: 2 top tiles and no combo.
        game.gesture(l.left + 2, l.centerY(), right.getScaledBounds().right - 2, l.centerY());
        assertEquals(2, score.getTopTileCount());
        assertEquals(0, score.getComboScore());

        // The tap tile is taken once it is past the max-score offset, so it scores in the middle
        // zone and starts a combo of 1.
        TileView middle = game.awaitTile(13, dimensions.getScoreMaxOffset() + 1);
        game.tap(middle);
        assertEquals(1, score.getComboScore());
        assertEquals(1, score.getMiddleTileCount());
        assertEquals(3, lives(play));

        // a gesture cancelled on a tile leaves nothing for a tap beside the board
        TileView tap = game.awaitTile(3, boardTop);
        RectF t = tap.getScaledBounds();
        // DOWN and CANCEL share one down time, so they form a single gesture that is cancelled.
        long down = SystemClock.uptimeMillis();
        game.send(MotionEvent.ACTION_DOWN, t.centerX(), t.centerY(), down);
        game.send(MotionEvent.ACTION_CANCEL, t.centerX(), t.centerY(), down);
        RectF area = ReflectionHelpers.getField(play, "mPlayAreaRectF");
        // The play area must start more than 4 px in, so that area.left / 2 lands beside the board
        // rather than on a tile.
        assertTrue(area.left > 4);
        game.tap(area.left / 2, t.centerY());
        assertTrue(game.tiles().contains(tap));
        assertEquals(3, lives(play));

        RectF wrong = tap.getScaledBounds();
        // Swiping a tap tile is the wrong gesture and costs one life.
        game.gesture(wrong.left + 2, wrong.centerY(), wrong.right - 2, wrong.centerY());
        assertEquals(2, lives(play));

        // Waits for a tile to reach the bottom, which costs another life and leaves 1.
        game.await("a tile at the bottom", () -> lives(play) == 1);
        TileView zap = game.awaitTile(7, dimensions.getScoreNormalOffset() + 1);
        RectF z = zap.getScaledBounds();
        game.gesture(z.left + 2, z.centerY(), z.right - 2, z.centerY());
        assertEquals(1, score.getBottomTileCount());
        game.awaitScreen(Engine.SCREEN_VICTORY);
        assertEquals(6, score.getTilesHandled());
        // The six tiles handled are two top zaps, one middle tap, the wrongly swiped tap, the tile
        // lost at the bottom and one bottom zap. The score adds two top values, one bottom, one
        // middle, the combo of 1 and one life bonus for the single life left.
        assertEquals(2 * Score.SCORE_TOP + Score.SCORE_BOTTOM + Score.SCORE_MIDDLE + 1 + Score.SCORE_LIFE, score.getScore());
    }

    @Test
    public void aWinIsTalliedRevealedOnLevelSelectAndSaved() {
        Game.newProcess();
        Game game = startLevel(1);
        game.playLevel(true);
        game.awaitScreen(Engine.SCREEN_VICTORY);
        Score score = game.field("mScore");
        // Winning level 1 here gives 3 stars, and the victory screen's total equals the score.
        assertEquals(3, score.getStarCount());
        NumberView total = game.field("mTotalScoreView");
        assertEquals(score.getScore(), total.getValue());
        NumberView top = game.field("mTopCountView");
        assertEquals(0, top.getValue());
        XBitmapCache cache = XBitmapCache.getInstance(null);
        for (String star : new String[]{"mStarOne", "mStarTwo", "mStarThree"}) {
            assertSame(cache.getBitmap(R.id.STAR_ON), game.<XImageView>field(star).getBitmap());
        }

        // A tap leaves victory for level select, which then reveals level 1's three stars and
        // drops level 2 in.
        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        game.await("the stars' reveal", () -> ((XImageView) game.level(0)).getBitmap() == cache.getBitmap(R.id.LEVEL_3_STARS));
        game.await("level 2 dropping in", () -> game.level(1).isVisible());
        game.await("the save", () -> game.activity.getFileStreamPath("default.pas").exists());
        game.play(300);

        game.controller.pause().stop().destroy();
        // A fresh Game after the old activity is destroyed must read level 1's stars, finish count
        // and best score back from the save.
        Game next = new Game();
        next.awaitScreen(Engine.SCREEN_MAIN_MENU);
        LevelData level1 = Levels.getLevelData(1);
        assertEquals(3, level1.getStarCount());
        assertEquals(1, level1.getFinishCount());
        assertEquals(score.getScore(), level1.getMaxScore());
        assertTrue(Levels.getLevelData(2).isPlayable());
        assertEquals(3, Levels.getTotalStarCount());
    }

    @Test
    public void losingTheLastLifeShowsRetryAndATapReplays() {
        Game.newProcess();
        Game game = startLevel(1);
        PlayScreen play = (PlayScreen) game.screen();
        Dimensions dimensions = game.field("mDimensions");
        // Swiping three tiles of level 1, the wrong gesture for them, loses all 3 lives.
        for (int column : new int[]{2, 6, 4}) {
            RectF b = game.awaitTile(column, dimensions.getBoardOffsetTop()).getScaledBounds();
            game.gesture(b.left + 2, b.centerY(), b.right - 2, b.centerY());
        }
        assertEquals(0, lives(play));
        game.awaitScreen(Engine.SCREEN_RETRY);
        assertEquals(RetryScreen.class, game.screen().getClass());
        // The retry text reports the third of level 1's six tiles as the one the run died on.
        assertTrue(game.texts().contains("Died on tile 3 of 6."));
        // Only the one start so far is counted; the replay below hasn't begun yet.
        assertEquals(1, Levels.getLevelData(1).getStartCount());

        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_PLAY);
        // The replay builds a new PlayScreen for the same level, with lives back at 3.
        assertNotSame(play, game.screen());
        assertEquals(1, (int) game.field("mLevel"));
        assertEquals(3, lives((PlayScreen) game.screen()));
    }

    @Test
    public void aBonusLevelHasOneLifeAndAWinLightsTheBonusStar() {
        Game.newProcess();
        Game.progress(1, 1);
        Game game = Game.atLevelSelect();
        XView[] bonus = game.field("mScrollBonusViews");
        assertTrue(bonus[0].isVisible());
        // Tapping the bonus slot rather than the level tile starts level 1 in bonus mode, with a
        // single life.
        game.tap(bonus[0]);
        game.awaitScreen(Engine.SCREEN_PLAY);
        assertTrue((Boolean) game.field("mBonus"));
        assertEquals(1, lives((PlayScreen) game.screen()));

        game.playLevel(true);
        game.awaitScreen(Engine.SCREEN_VICTORY);
        assertEquals(1, game.<Score>field("mScore").getStarCount());
        // A bonus win lights level 1's bonus star and counts one bonus finish.
        assertTrue(Levels.getLevelData(1).isBonusStarUnlocked());
        assertEquals(1, Levels.getLevelData(1).getBonusFinishCount());
        assertEquals(2, Levels.getTotalStarCount());

        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        XBitmapCache cache = XBitmapCache.getInstance(null);
        game.await("the bonus star's reveal", () -> ((XImageView) game.<XView[]>field("mScrollBonusViews")[0]).getBitmap()
                == cache.getBitmap(R.id.BONUS_1_STAR));
    }

    @Test
    public void theInfinityRunEndsInItsVictoryAndHighScore() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        // Main menu, then the infinity screen, then its play button starts the level numbered
        // LEVEL_INFINITY.
        game.tap((XView) game.field("mInfinityView"));
        game.awaitScreen(Engine.SCREEN_INFINITY);
        game.tap((XView) game.field("mPlayView"));
        game.awaitScreen(Engine.SCREEN_PLAY);
        assertEquals(Levels.LEVEL_INFINITY, (int) game.field("mLevel"));

        game.playLevel(false, 3);
        game.awaitScreen(Engine.SCREEN_VICTORY);
        Score score = game.field("mScore");
        assertTrue(score.getScore() > 0);
        assertTrue((Boolean) game.field("mInfinity"));
        assertTrue(game.<XView>field("mHighScoreLabelView").isVisible());
        // The run's score becomes the infinity level's stored best, and the high-score label is
        // shown.
        assertEquals(score.getScore(), Levels.getInfinityLevelData().getMaxScoreScore());

        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_INFINITY);
        boolean shown = false;
        // Back on the infinity screen, some NumberView must show the run's score.
        for (XView view : game.views()) {
            shown |= view instanceof NumberView && ((NumberView) view).getValue() == score.getScore();
        }
        assertTrue(shown);
        assertFalse(game.texts().isEmpty());
    }
}
