/*
 * Drives the level-select screen through the Game harness under Robolectric. Each test resets the
 * process, sets stored progress, opens level select, then pages with the previous and next arrows
 * and taps level tiles. Assertions read the screen's private fields by name
 * (mFirstLevelOnCurrentPage, mScrollBonusViews, mType). They also compare bitmaps by identity
 * against the shared XBitmapCache, so renaming those fields or drawing bitmaps from another cache
 * breaks these tests. Tutorial state lives in Settings, so whether a level tap opens a tutorial or
 * play depends on what was marked seen beforehand.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.screens.InfoScreen;
import se.rx.prototypealpha.screens.MainMenuScreen;
import se.rx.prototypealpha.screens.PlayScreen;
import se.rx.prototypealpha.screens.TutorialScreen;
import se.rx.prototypealpha.view.NumberView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class LevelSelectTest {

    /**
     * Collects the values of the NumberViews that are currently visible, in the order game.views()
     * returns them; hidden views are skipped so numbers left over from another page don't count.
     */
    private static List<Long> numbers(Game game) {
        List<Long> numbers = new ArrayList<>();
        for (XView view : game.views()) {
            if (view instanceof NumberView && view.isVisible()) {
                numbers.add(((NumberView) view).getValue());
            }
        }
        return numbers;
    }

    @Test
    public void pagesShowLevelsWithStarsAndOnlyPlayableLevelsStart() {
        Game.newProcess();
        Game.progress(12, 1);
        // Marking the tap tutorial seen lets the later tap on level 1 open the play screen
        // directly instead of its tutorial.
        Settings.setHasSeenTutorial(R.id.TAP_MODERN, true);
        Game game = Game.atLevelSelect();
        // Bitmaps are checked with assertSame, so the screen must hand out the very objects this
        // cache holds.
        XBitmapCache cache = XBitmapCache.getInstance(null);

        // page 2 is the page of the highest playable level; 12 stars are not the 22 it needs
        assertEquals(12, (int) game.field("mFirstLevelOnCurrentPage"));
        assertTrue(game.texts().contains("Earn more stars to unlock!"));
        assertTrue(numbers(game).containsAll(List.of(12L, 22L)));
        // Tapping the first tile of the locked page and letting 500 ms of play pass must leave the
        // game on level select.
        game.tap(game.level(0));
        game.play(500);
        assertEquals(Engine.SCREEN_LEVEL_SELECT, game.screenId());

        // One page back starts at level 1 while the next starts at 12, so a page holds 11 levels,
        // which the loop below walks by index 0 to 10.
        game.page("mPrevView");
        assertEquals(1, (int) game.field("mFirstLevelOnCurrentPage"));
        assertFalse(game.texts().contains("Earn more stars to unlock!"));
        XView[] bonus = game.field("mScrollBonusViews");
        // Every level on page one shows the one-star tile and every bonus slot the zero-bonus-star
        // tile.
        for (int i = 0; i < 11; i++) {
            assertSame(cache.getBitmap(R.id.LEVEL_1_STAR), ((XImageView) game.level(i)).getBitmap());
            assertTrue(game.level(i).isVisible());
            assertSame(cache.getBitmap(R.id.BONUS_0_STARS), ((XImageView) bonus[i]).getBitmap());
        }

        game.page("mNextView");
        assertEquals(12, (int) game.field("mFirstLevelOnCurrentPage"));
        // On the locked page the tile at index 1, level 13, stays hidden.
        assertFalse(game.level(1).isVisible());

        game.page("mPrevView");
        game.tap(game.level(0));
        game.awaitScreen(Engine.SCREEN_PLAY);
        // mLevel on the play screen confirms that index 0 on page one started level 1.
        assertEquals(1, (int) ReflectionHelpers.getField(game.screen(), "mLevel"));
    }

    @Test
    public void enoughStarsUnlockThePageAndAStarOnLevel22OpensTheInfoScreen() {
        Game.newProcess();
        Game.progress(22, 1);
        Game game = Game.atLevelSelect();
        // With this progress the highest playable level's page, starting at 12, opens without the
        // lock text.
        assertEquals(12, (int) game.field("mFirstLevelOnCurrentPage"));
        assertFalse(game.texts().contains("Earn more stars to unlock!"));

        // Tapping the next arrow from this page opens the info screen rather than a further page.
        game.tap((XImageView) game.field("mNextView"));
        game.awaitScreen(Engine.SCREEN_INFO);
        assertEquals(InfoScreen.class, game.screen().getClass());
        assertFalse(game.texts().isEmpty());

        // Any tap, here at (10, 10), leaves info for the main menu, not for level select.
        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertEquals(MainMenuScreen.class, game.screen().getClass());
    }

    @Test
    public void tutorialsShowTheFirstTimeAndNextMarksThemSeen() {
        Game.newProcess();
        Game.progress(16, 2);
        Game game = Game.atLevelSelect();
        // Pairs of level number and expected tutorial type. Levels 12 and 16 come first because
        // level select opens on the page starting at 12 and the loop only ever pages backward.
        int[][] tutorials = {{12, R.id.SECRET_MODERN}, {16, R.id.TAP_THEN_TAP_MODERN}, {1, R.id.TAP_MODERN},
                {2, R.id.ZAP_MODERN}, {5, R.id.PULL_UP_MODERN}, {8, R.id.POISON_MODERN}};
        for (int[] tutorial : tutorials) {
            int first = game.field("mFirstLevelOnCurrentPage");
            if (tutorial[0] < first) {
                game.page("mPrevView");
                first = game.field("mFirstLevelOnCurrentPage");
            }
            // The tile index is the level minus the page's first level; for example, level 16 on
            // the page starting at 12 is index 4.
            game.tap(game.level(tutorial[0] - first));
            game.awaitScreen(Engine.SCREEN_TUTORIAL);
            TutorialScreen screen = (TutorialScreen) game.screen();
            assertEquals(tutorial[0], screen.getLevel());
            assertEquals(tutorial[1], (int) game.field("mType"));
            assertTrue((Boolean) game.field("mLoopAnimation"));
            // Back returns to level select without marking the tutorial seen, which is why level 1
            // still shows its tutorial further down.
            game.back();
            game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        }

        // Paging back makes sure level 1's page is on screen before index 0 is tapped.
        game.page("mPrevView");
        game.tap(game.level(0));
        game.awaitScreen(Engine.SCREEN_TUTORIAL);
        XImageView next = game.field("mNextView");
        // The test waits until the next button is visible and plays another second before tapping
        // it.
        game.await("the demo's second loop", next::isVisible);
        game.play(1000);
        assertFalse(Settings.hasSeenTapTutorial());
        // The seen flag is set by the tap itself, while default.pas may appear only later, hence
        // the wait for the file.
        game.tap(next);
        assertTrue(Settings.hasSeenTapTutorial());
        game.await("the save", () -> game.activity.getFileStreamPath("default.pas").exists());
        game.awaitScreen(Engine.SCREEN_PLAY);
        assertEquals(PlayScreen.class, game.screen().getClass());
        assertEquals(1, (int) ReflectionHelpers.getField(game.screen(), "mLevel"));

        game.back();
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        game.page("mPrevView");
        // Level 1 now goes straight to play, since its tutorial is marked seen.
        game.tap(game.level(0));
        game.awaitScreen(Engine.SCREEN_PLAY);
    }
}
