package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import se.rx.prototypealpha.screens.MainMenuScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class StartTest {

    @Test
    public void launchReachesMainMenu() throws Exception {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        game.play(3000);
        System.out.println("Current screen: " + game.screen().getClass().getSimpleName());
        assertEquals(MainMenuScreen.class, game.screen().getClass());
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            game.frame.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
