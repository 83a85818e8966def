/*
 * Exercises the main menu through the Game harness: the settings button revealing the sound
 * toggle, the about screen, screen requests made while a load is pending, back, and rebuilding for
 * a new rendering view size or instance. Screen loads run as ShadowPausedAsyncTask tasks, and
 * tests swap its executor to decide when a load's work runs. After Runnable::run is set, later
 * tasks run inline on the thread that starts them. Persistence is checked by pausing, stopping and
 * destroying the activity controller and starting a fresh Game that must read default.pas back.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.rx.gl.XHardwareAcceleratedRenderingView;
import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.screens.AboutScreen;
import se.rx.prototypealpha.screens.InfoScreen;
import se.rx.prototypealpha.screens.MainMenuScreen;
import se.rx.prototypealpha.view.BackgroundView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class MainMenuTest {

    @Test
    public void soundButtonFlipsSoundAndIsSavedForTheNextStart() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        XImageView sound = game.field("mSoundView");
        XImageView settings = game.field("mSettingsView");
        // The sound button starts hidden; each tap on settings shows or hides it.
        assertFalse(sound.isVisible());

        game.tap(settings);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertTrue(sound.isVisible());
        // Sound sits one and a half button widths right of settings, to within 1 pixel; for
        // example, a 100-px-wide button with settings at x 50 lands at x 200.
        assertEquals(settings.getX() + sound.getWidth() * 1.5f, sound.getX(), 1);

        game.tap(sound);
        XBitmapCache cache = XBitmapCache.getInstance(game.activity.getResources());
        // One tap turns sound off and swaps the bitmap immediately, without waiting for a frame.
        assertFalse(Settings.isSoundOn());
        assertSame(cache.getBitmap(R.id.SOUND_OFF_BUTTON), sound.getBitmap());
        File save = game.activity.getFileStreamPath("default.pas");
        // The save file may be written only after the tap returns, so the test waits for it and
        // plays 300 ms more before shutting the activity down.
        game.await("the save", save::exists);
        game.play(300);

        game.tap(settings);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertFalse(sound.isVisible());
        // Ending this activity before the second Game starts means the second one has to rely on
        // what was saved.
        game.controller.pause().stop().destroy();

        Game next = new Game();
        next.awaitScreen(Engine.SCREEN_MAIN_MENU);
        // Sound still being off in the new game shows the setting was read back from the save.
        assertFalse(Settings.isSoundOn());
        XImageView nextSound = next.field("mSoundView");
        assertSame(XBitmapCache.getInstance(null).getBitmap(R.id.SOUND_OFF_BUTTON), nextSound.getBitmap());

        next.tap((XImageView) next.field("mSettingsView"));
        next.awaitScreen(Engine.SCREEN_MAIN_MENU);
        // The reload's background task runs as soon as it is started, so it reads the setting
        // as it stands at that moment.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        next.tap(nextSound);
        assertTrue(Settings.isSoundOn());
        assertSame(XBitmapCache.getInstance(null).getBitmap(R.id.SOUND_ON_BUTTON), nextSound.getBitmap());
        // Turning sound back on reloads the sounds; the test waits until SoundManager reports them
        // loaded.
        next.await("the sounds", SoundManager::isSoundLoaded);
    }

    @Test
    public void aboutShowsTheCreditsUntilATap() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        game.tap((XImageView) game.field("mAboutView"));
        game.awaitScreen(Engine.SCREEN_ABOUT);
        assertEquals(AboutScreen.class, game.screen().getClass());
        // "GAME BY" is one of the credit texts the about screen draws.
        assertTrue(game.texts().contains("GAME BY"));

        game.tap(10, 10);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertEquals(MainMenuScreen.class, game.screen().getClass());
    }

    @Test
    public void aScreenAskedForWhileAnotherLoadsWaitsForItsOwnLoad() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        // Load tasks are held in this list rather than run, so the test decides when each one
        // finishes.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        game.engine().showAboutScreen();
        // Waits until the about screen's load has queued its task.
        game.await("the about screen's load", () -> !tasks.isEmpty());
        // about has loaded, and info is asked for before about's load is back
        tasks.remove(0).run();
        // Info is requested while about's finished load has not yet reported back, and 500 ms of
        // play must not show info.
        game.engine().showInfoScreen();
        game.play(500);
        assertFalse(game.screen() instanceof InfoScreen);

        // Held tasks run now and any started afterward run immediately, so info's own load
        // completes and info appears.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ArrayList<>(tasks).forEach(Runnable::run);
        game.awaitScreen(Engine.SCREEN_INFO);
        assertTrue(game.screen() instanceof InfoScreen);
    }

    @Test
    public void backOnTheMainMenuFinishesTheActivity() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        game.back();
        // Back on the main menu finishes the activity instead of moving to another screen.
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void aNewLandscapeSizeRebuildsSceneBackgroundAndMenu() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        XScene before = game.scene();
        MainMenuScreen menuBefore = (MainMenuScreen) game.screen();

        // Measuring the view at exactly 1024 by 600, a new landscape size, must make the engine
        // build a new scene, a new background and a new menu.
        game.view.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);

        XScene after = game.scene();
        assertNotSame(before, after);
        assertEquals(1024, after.getWidth());
        assertEquals(600, after.getHeight());
        assertTrue(after.getBackgroundView() instanceof BackgroundView);
        // The new background spans the new width of 1024.
        assertEquals(1024, after.getBackgroundView().getWidth(), 0);
        assertNotSame(menuBefore, game.screen());
        assertSame(after, game.screen().getScene());
        // The rebuilt menu's play button is among the views in the scene.
        assertTrue(game.views().contains(game.<XImageView>field("mPlayView")));
    }

    @Test
    public void aNewRenderingViewOfTheSameSizeGetsItsOwnSceneAndMenu() {
        Game game = new Game();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        XHardwareAcceleratedRenderingView second = new XHardwareAcceleratedRenderingView(game.activity, null);
        ((ViewGroup) game.view.getParent()).addView(second);
        // A frame lays the second view out, giving it the same size as the first.
        game.frame();
        assertEquals(game.view.getWidth(), second.getWidth());

        // The second view is passed for all three init arguments. Its mScene is then read to check
        // it received the engine's current scene and became that scene's game clock provider.
        game.engine().init(second, second, second);
        XScene scene = ReflectionHelpers.getField(second, "mScene");
        assertSame(game.scene(), scene);
        assertSame(second, scene.getGameClockProvider());
        // Even at an unchanged size, a menu is built on the scene of the new view.
        game.await("the menu on the new scene", () -> game.screen() instanceof MainMenuScreen
                && game.screen().getScene() == scene);
    }
}
