/*
 * Launches the game, lets 2 seconds of play pass, prints the current screen's class and writes the
 * rendered frame as a PNG before any assertion, so a failing start still leaves an image. The
 * checks then require that the save file manager has loaded, the engine's background animation
 * flag is set, the four menu buttons are in the scene and visible, and the scene runs at least one
 * XAnimationSet.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationSet;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.screens.MainMenuScreen;
import se.rx.prototypealpha.storage.SaveFileManager;

/**
 * Starts the game as a player does and shows its main menu: the README's start command runs this
 * test alone, which prints the screen and writes the frame to target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class StartTest {

    @Test
    public void launchLoadsTheSaveFileSpawnsTheBackgroundAndShowsTheMainMenu() throws IOException {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        game.play(2000);
        System.out.println("Current screen: " + game.screen().getClass().getSimpleName());
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            game.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(MainMenuScreen.class, game.screen().getClass());
        assertTrue(SaveFileManager.getInstance().isLoaded());
        assertTrue((Boolean) ReflectionHelpers.getField(game.engine(), "mBackgroundAnimationDone"));
        List<XView> views = game.views();
        for (String button : new String[]{"mPlayView", "mInfinityView", "mSettingsView", "mAboutView"}) {
            XView view = game.field(button);
            // The field name is the failure message, naming which button is missing or hidden.
            assertTrue(button, views.contains(view) && view.isVisible());
        }
        // the title's never-ending animation
        List<XAnimation> animations = ReflectionHelpers.getField(game.scene(), "mAnimations");
        assertTrue(animations.stream().anyMatch(XAnimationSet.class::isInstance));
    }
}
