/*
 * Walks the running game through each screen and presses back there to check where it leads.
 * About, play and infinity go back to the main menu, and info, retry and victory go back to level
 * select. A tutorial goes back to level select when a level opened it and to the main menu when
 * the engine opened it directly. A back press made during a screen change takes effect after the
 * change.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import se.rx.gl.view.XView;
import se.rx.prototypealpha.view.TileView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class BackButtonTest {

    /**
     * Presses back once and waits until the given screen is current and settled.
     */
    private static void backTo(Game game, int screenId) {
        game.back();
        game.awaitScreen(screenId);
    }

    @Test
    public void backLeadsEachScreenToWhereItBelongs() {
        // Clears the statics and then sets 22 levels with 1 star each; the game starts without
        // clearing again, so this progress stays.
        Game.newProcess();
        Game.progress(22, 1);
        Game game = new Game(false);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        for (String button : new String[]{"mAboutView", "mPlayView", "mInfinityView"}) {
            game.tap((XView) game.field(button));
            game.await(button, () -> game.screenId() != Engine.SCREEN_MAIN_MENU);
            // Once the screen has changed, the test waits for it to settle before pressing back.
            game.awaitScreen(game.screenId());
            backTo(game, Engine.SCREEN_MAIN_MENU);
        }

        game.tap((XView) game.field("mPlayView"));
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        game.tap((XView) game.field("mNextView"));
        game.awaitScreen(Engine.SCREEN_INFO);
        backTo(game, Engine.SCREEN_LEVEL_SELECT);

        // A tutorial opened straight from the engine returns to the main menu, unlike one reached
        // from a level.
        game.engine().showTutorialScreen(0, R.id.TAP_MODERN);
        game.awaitScreen(Engine.SCREEN_TUTORIAL);
        backTo(game, Engine.SCREEN_MAIN_MENU);

        game.tap((XView) game.field("mPlayView"));
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        game.page("mPrevView");
        game.tap(game.level(0));
        game.awaitScreen(Engine.SCREEN_TUTORIAL);
        backTo(game, Engine.SCREEN_LEVEL_SELECT);

        // a back press while the screen changes is replayed once the new screen shows
        game.page("mPrevView");
        game.tap(game.level(2));
        // The back press arrives while the screen is changing to play; the play screen still shows
        // first, and the replayed back then leads to level select.
        game.back();
        game.await("the play screen", () -> game.screenId() == Engine.SCREEN_PLAY);
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);

        game.page("mPrevView");
        game.tap(game.level(2));
        game.awaitScreen(Engine.SCREEN_PLAY);
        // Only tiles whose top has reached the board's top get a gesture.
        int boardTop = game.<Dimensions>field("mDimensions").getBoardOffsetTop();
        // On each frame every tile on the board gets the wrong gesture until the level fails and
        // the retry screen shows; once the screen is no longer play, the list is empty.
        game.await("the retry screen", () -> {
            for (TileView tile : game.screenId() == Engine.SCREEN_PLAY ? game.tiles() : List.<TileView>of()) {
                RectF b = new RectF(tile.getScaledBounds());
                if (b.top >= boardTop) {
                    // the wrong gesture: a tap on a zap tile, a zap across a tap tile
                    game.act(tile.getType() == Tile.ZAP ? Tile.TAP : Tile.ZAP, b);
                }
            }
            return game.screenId() == Engine.SCREEN_RETRY;
        });
        game.awaitScreen(Engine.SCREEN_RETRY);
        backTo(game, Engine.SCREEN_LEVEL_SELECT);

        game.page("mPrevView");
        game.tap(game.level(0));
        game.awaitScreen(Engine.SCREEN_TUTORIAL);
        XView next = game.field("mNextView");
        // The tutorial's next button appears only after a while, so the test waits for it before
        // tapping.
        game.await("the tutorial's next", next::isVisible);
        game.tap(next);
        game.awaitScreen(Engine.SCREEN_PLAY);
        // With top off, each tile gets its gesture anywhere on the board, and play runs through to
        // victory.
        game.playLevel(false);
        game.awaitScreen(Engine.SCREEN_VICTORY);
        backTo(game, Engine.SCREEN_LEVEL_SELECT);

        // From level select itself, back leads to the main menu.
        backTo(game, Engine.SCREEN_MAIN_MENU);
        assertEquals(Engine.SCREEN_MAIN_MENU, game.screenId());
    }
}
