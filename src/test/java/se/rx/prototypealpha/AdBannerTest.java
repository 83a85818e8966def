/*
 * Drives the game from the main menu to level select and back, checking the ad banner at each
 * step. The banner is gone and the background shows no strip on the main menu. On level select the
 * banner is requested and shown with a matching strip, then paused and resumed with the activity,
 * hidden and paused again on the way back, and destroyed with the activity.
 */
package se.rx.prototypealpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import se.rx.gl.view.XView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class AdBannerTest {

    /** The height of the background's banner strip, 0 while it is not shown. */
    private static int strip(Game game) {
        XView background = game.scene().getBackgroundView();
        // The strip counts only while the background marks it shown, whatever height it keeps.
        boolean shown = ReflectionHelpers.getField(background, "mBannerVisible");
        return shown ? ReflectionHelpers.getField(background, "mBannerHeight") : 0;
    }

    private static boolean paused(AdView ad) {
        return ReflectionHelpers.getField(ad, "mPaused");
    }

    @Test
    public void screensThatNeedAnAdShowTheBannerAndItsStrip() {
        Game game = new Game();
        AdView ad = game.activity.findViewById(R.id.adView);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, strip(game));

        game.tap((XView) game.field("mPlayView"));
        game.awaitScreen(Engine.SCREEN_LEVEL_SELECT);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ReflectionHelpers.getField(ad, "mAdRequest"));
        // The strip appears over frames, so the test waits until it matches the engine's banner
        // height.
        game.await("the banner strip", () -> strip(game) == game.engine().getBannerHeight());
        assertTrue(game.engine().getBannerHeight() > 0);

        game.controller.pause();
        assertTrue(paused(ad));
        game.controller.resume();
        assertFalse(paused(ad));

        // Back from level select hides and pauses the banner, and the strip goes away over later
        // frames.
        game.back();
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(paused(ad));
        game.await("the strip's hiding", () -> strip(game) == 0);

        // The activity is taken through pause and stop to destroy, after which the banner reports
        // itself destroyed.
        game.controller.pause().stop().destroy();
        assertTrue((Boolean) ReflectionHelpers.getField(ad, "mDestroyed"));
    }
}
