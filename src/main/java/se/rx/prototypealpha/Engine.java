/*
 * Runs the game's screen changes on top of XEngine. Each public show or load method records a
 * target screen id, usually with a prebuilt Screen, and starts a switch: the current screen is
 * hidden, then onHideAnimationDone clears the scene, toggles the ad banner and loads the next
 * screen's resources on a single background thread. showNextScreenIfAble puts the new screen up
 * only once three things hold: the save file is loaded, its resources are loaded and the
 * background spawn animation is done. It is called from each of those events, so whichever comes
 * last triggers the swap. A back press during a switch waits until the new screen is shown.
 */
package se.rx.prototypealpha;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import se.rx.gl.XEngine;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.screens.AboutScreen;
import se.rx.prototypealpha.screens.InfinityScreen;
import se.rx.prototypealpha.screens.InfoScreen;
import se.rx.prototypealpha.screens.LevelSelectScreen;
import se.rx.prototypealpha.screens.MainMenuScreen;
import se.rx.prototypealpha.screens.PlayScreen;
import se.rx.prototypealpha.screens.RetryScreen;
import se.rx.prototypealpha.screens.Screen;
import se.rx.prototypealpha.screens.TutorialScreen;
import se.rx.prototypealpha.screens.VictoryScreen;
import se.rx.prototypealpha.storage.LevelParser;
import se.rx.prototypealpha.storage.SaveFileManager;
import se.rx.prototypealpha.view.BackgroundView;

/**
 * As BackgroundView's listener it gets the spawn-animation callback, and that callback is what
 * lets the very first screen appear.
 */
public class Engine extends XEngine implements BackgroundView.BackgroundListener {
    
    /**
     * Screen ids; 0 means no screen.
     */
    public static final int SCREEN_NONE = 0;
    public static final int SCREEN_MAIN_MENU = 1;
    public static final int SCREEN_ABOUT = 2;
    public static final int SCREEN_LEVEL_SELECT = 3;
    public static final int SCREEN_PLAY = 4;
    public static final int SCREEN_RETRY = 5;
    public static final int SCREEN_VICTORY = 6;
    public static final int SCREEN_TUTORIAL = 7;
    public static final int SCREEN_INFO = 8;
    public static final int SCREEN_INFINITY = 9;
    
    /**
     * mCurrentScreenId changes to the target when a switch starts, not when the screen appears, so
     * during a switch it already names the screen being loaded; mPreviousScreenId keeps the screen
     * being left.
     */
    private int mPreviousScreenId = SCREEN_NONE;
    private int mCurrentScreenId = SCREEN_NONE;
    /**
     * Starts at the main menu, so the first switch, made while the current id is still
     * SCREEN_NONE, goes to the main menu.
     */
    private int mNextScreenId = SCREEN_MAIN_MENU;
    
    /**
     * Volatile so a write is seen by whichever thread reads next. mBackgroundAnimationDone is set
     * true only in onSpawnAnimationFinished and never goes back to false, so only the first screen
     * waits for the spawn animation.
     */
    private volatile boolean mBackgroundAnimationStarted = false;
    private volatile boolean mBackgroundAnimationDone = false;
    /**
     * Cleared by prepareToSwitchScreen and set only when the load task finishes for the screen
     * that is still mNextScreen.
     */
    private volatile boolean mNextScreenResourcesLoadedDone = false;
    
    /**
     * Passed to each screen's show and hide, telling it whether the change came from the back
     * button.
     */
    private volatile boolean mBackButtonPressed = false;
    
    /**
     * True from the start of a switch in changeScreenIfAble until showNextScreenIfAble shows the
     * new screen; a back press in that window only sets mGoBackAfterScreenChange, which replays it
     * afterwards.
     */
    private boolean mChangingScreen = false;
    private boolean mGoBackAfterScreenChange = false;
    
    /**
     * Set when the first ad request is sent and never cleared, so this Engine sends at most one ad
     * request.
     */
    private boolean mAdLoaded;

    private AdView mAdView;
    /**
     * Banner height in pixels, taken from the ad view's size; the background view and the banner
     * show and hide animations use it.
     */
    private int mBannerHeight;
    /**
     * Whether the banner area is shown now; onHideAnimationDone compares it with what the next
     * screen needs.
     */
    private boolean mScreenHasAd;
    
    private final SaveFileManager mSaveFileManager;
    
    private final Executor mExecutor;

    private BackgroundView mBackgroundView;
    
    private Screen mCurrentScreen;
    private Screen mNextScreen;
    
    public Engine(final Context context, final AdView adView) {
        super(context);
        mAdView = adView;
        mBannerHeight = mAdView.getAdSize().getHeightInPixels(context);

        // A single thread runs the resource loads one after another, in the order they were
        // submitted.
        mExecutor = Executors.newSingleThreadExecutor();
        mSaveFileManager = SaveFileManager.getInstance();
    }

    public int getBannerHeight() {
        return mBannerHeight;
    }
    
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    public void onPause() {
        // Only a visible banner is paused or resumed; hideAd pauses a banner when it hides it.
        if (mAdView.getVisibility() == View.VISIBLE) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView.getVisibility() == View.VISIBLE) {
            mAdView.resume();
        }
    }
    
    private void hideAd() {
        if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
            mAdView.setVisibility(View.GONE);
            mAdView.pause();
        }
    }
    
    private void showAd() {
        if (mAdView != null) {
            // The first showAd sends the request; later calls only change visibility.
            if (mAdLoaded == false) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setBackgroundColor(Color.TRANSPARENT);
                mAdLoaded = true;
            }
            
            // The GONE check keeps repeated calls from resuming a banner that is already visible.
            if (mAdView.getVisibility() == View.GONE) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.resume();
            }
        }
    }
    
    public void retryLevel(final int previousLevel, final boolean isBonus, final long tilesHandled, final long tileCount) {
        // A retry can only follow the play screen; from any other screen the call is ignored.
        if (mCurrentScreenId == SCREEN_PLAY) {
            mNextScreen = new RetryScreen(this, previousLevel, isBonus, tilesHandled, tileCount);
            mBackButtonPressed = false;
            setScreen(SCREEN_RETRY);
        }
    }

    public void loadLevel(final int level, final boolean backButtonPressed) {
        // The guard reads mCurrentScreenId, which already names the target while a switch runs, so
        // a second request for the play screen during that switch is ignored.
        if (mCurrentScreenId != SCREEN_PLAY) {
            mNextScreen = new PlayScreen(this, level, false);
            mBackButtonPressed = backButtonPressed;
            setScreen(SCREEN_PLAY);
        }
    }

    public void loadBonusLevel(final int bonusLevel, final boolean backButtonPressed) {
        if (mCurrentScreenId != SCREEN_PLAY) {
            mNextScreen = new PlayScreen(this, bonusLevel, true);
            mBackButtonPressed = backButtonPressed;
            setScreen(SCREEN_PLAY);
        }
    }

    public void showTutorialScreen(final int level, final int type) {
        if (mCurrentScreenId != SCREEN_TUTORIAL) {
            mNextScreen = new TutorialScreen(this, type, level);
            mBackButtonPressed = false;
            setScreen(SCREEN_TUTORIAL);
        }
    }
    
    public void showLevelSelectScreen(final boolean backButtonPressed, final Score score) {
        if (mCurrentScreenId != SCREEN_LEVEL_SELECT) {
            mNextScreen = new LevelSelectScreen(this, score);
            mBackButtonPressed = backButtonPressed;
            setScreen(SCREEN_LEVEL_SELECT);
        }
    }
    
    public void showVictoryScreen(final int level, final boolean wasBonus, final int startingLives, final int currentLives, final LevelParser levelParser, final Score score) {
        if (mCurrentScreenId != SCREEN_VICTORY) {
            mNextScreen = new VictoryScreen(this, level, wasBonus, startingLives, currentLives, levelParser, score);
            mBackButtonPressed = false;
            setScreen(SCREEN_VICTORY);
        }
    }

    public void showMainMenuScreen(final boolean backButtonPressed) {
        if (mCurrentScreenId != SCREEN_MAIN_MENU) {
            // No screen object is built here; changeScreenIfAble creates a MainMenuScreen unless
            // mNextScreen already is one.
            mBackButtonPressed = backButtonPressed;
            setScreen(SCREEN_MAIN_MENU);
        }
    }

    public void showAboutScreen() {
        if (mCurrentScreenId != SCREEN_ABOUT) {
            mNextScreen = new AboutScreen(this);
            mBackButtonPressed = false;
            setScreen(SCREEN_ABOUT);
        }
    }
    
    public void showInfoScreen() {
        if (mCurrentScreenId != SCREEN_INFO) {
            mNextScreen = new InfoScreen(this);
            mBackButtonPressed = false;
            setScreen(SCREEN_INFO);
        }
    }
    
    public void showInfinityScreen(final Score score) {
        if (mCurrentScreenId != SCREEN_INFINITY) {
            mNextScreen = new InfinityScreen(this, score);
            mBackButtonPressed = false;
            setScreen(SCREEN_INFINITY);
        }
    }
    
    private void setScreen(final int screenId) {
        mNextScreenId = screenId;
        // A request for the screen already current does nothing. Otherwise the loaded flag is
        // cleared first, so showNextScreenIfAble waits for the new screen's load and not the old
        // one.
        if (mCurrentScreenId != mNextScreenId) {
            prepareToSwitchScreen();
            changeScreenIfAble(false);
        }
    }

    private void prepareToSwitchScreen() {
        mNextScreenResourcesLoadedDone = false;
    }

    private void showNextScreenIfAble() {
        // Nothing happens until both the save file and the next screen's resources are loaded.
        if (mSaveFileManager.isLoaded() && mNextScreenResourcesLoadedDone) {
            if (mBackgroundAnimationDone) {
                if (mNextScreen != null) {
                    // mNextScreen is cleared once it becomes current, so a repeated call with no
                    // new load cannot show it a second time.
                    mCurrentScreen = mNextScreen;
                    mNextScreen = null;
                    mCurrentScreen.show(mBackButtonPressed);

                    mRenderingView.setScreen(mCurrentScreen);
                    mRenderingView.setAutoInvalidate(true);
                    
                    mChangingScreen = false;
                    
                    // A back press that came in during the switch is replayed now that the new
                    // screen is current.
                    if (mGoBackAfterScreenChange) {
                        goToPreviousScreen();
                    }
                }
            } else if (mBackgroundAnimationStarted == false && mPreviousScreenId == SCREEN_NONE) {
                mBackgroundAnimationDone = false;
                mBackgroundView.runSpawnAnimation(mGameClockProvider.getTime() + 200);
                mRenderingView.setAutoInvalidate(true);
                mBackgroundAnimationStarted = true;
            }
        }
    }

    private void hidePreviousScreen() {
        // On the first switch there is nothing to hide, so the post-hide step runs at once;
        // otherwise the current screen's hide starts with the back flag.
        if (mCurrentScreen == null) {
            onHideAnimationDone();
        } else {
            mCurrentScreen.hide(mBackButtonPressed);
        }
    }

    @Override
    protected void setBackgroundIfNeeded() {
        // The old background loses its listener, so a replaced view no longer calls back into the
        // engine.
        if (mBackgroundView != null) {
            mBackgroundView.setBackgroundListener(null);
        }
        
        mBackgroundView = new BackgroundView(mScene, mBannerHeight);
        mBackgroundView.setBackgroundListener(this);
        mScene.setBackgroundView(mBackgroundView);
    }

    @Override
    public void onSpawnAnimationStarted() {
    }
    
    public void onSaveFileLoaded() {
        showNextScreenIfAble();
    }

    public void onHideAnimationDone() {
        // The leaving screen's animations and nodes are removed from the scene before the screen
        // is released.
        if (mCurrentScreen != null) {            
            mScene.clearAnimations();
            mScene.removeAllChildren();
            mCurrentScreen.release();
        }
        
        // Show or hide the ad depending on which screen we're switching to
        final boolean needsAd = mNextScreenId == SCREEN_LEVEL_SELECT ||
                        mNextScreenId == SCREEN_RETRY ||
                        mNextScreenId == SCREEN_VICTORY ||
                        mNextScreenId == SCREEN_INFO ||
                        mNextScreenId == SCREEN_INFINITY;

        // Example: leaving the main menu (no ad) for level select gives needsAd true and
        // mScreenHasAd false, so the banner is shown. Going from level select to play later hides
        // it again. Between two ad screens nothing changes.
        if (needsAd != mScreenHasAd) {
            if (mScreenHasAd) {
                // We're currently showing the ad, so run the 'hide' banner animation
                mBackgroundView.runHideBannerAnimation(mBannerHeight);
                hideAd();
            } else {
                // We are not currently showing the ad, so run the 'show' banner animation
                mBackgroundView.runShowBannerAnimation(mBannerHeight);
                showAd();
            }
            
            mScreenHasAd = needsAd;
        }

        // Start loading resources for the next screen
        getLoadResourcesForNextScreenTask().executeOnExecutor(mExecutor);
    }
    
    @SuppressLint("StaticFieldLeak")
    final AsyncTask<Void, Void, Screen> getLoadResourcesForNextScreenTask() {
        return new AsyncTask<Void, Void, Screen>() {
            @Override
            protected Screen doInBackground(Void... params) {
                // mNextScreen is read when the task runs, not when it is submitted, so the load
                // uses the newest request made before that moment.
                final Screen nextScreen = mNextScreen;
                if (nextScreen != null) {
                    nextScreen.load();
                }
                
                // The instance is returned so onPostExecute can check by identity that it is still
                // the screen wanted.
                return nextScreen;
            }
            
            @Override
            protected void onPostExecute(Screen nextScreenThatWasLoaded) {
                // A loaded screen is shown only if it is still the next screen and belongs to the
                // engine's current scene; a screen replaced by a newer request, or built against a
                // scene that has since been replaced, is dropped, and the loaded flag stays false.
                if (nextScreenThatWasLoaded != null && nextScreenThatWasLoaded == mNextScreen && nextScreenThatWasLoaded.getScene() == mScene) {                        
                    mNextScreenResourcesLoadedDone = true;
                    showNextScreenIfAble();
                }
            }
        };
    }

    @Override
    public void onSpawnAnimationFinished() {
        mBackgroundAnimationDone = true;
        // Continuous redraw was turned on for the animation and is turned off once it ends.
        mRenderingView.setAutoInvalidate(false);
        
        // If the next screen is loaded, it can be shown now
        showNextScreenIfAble();
    }
    
    @Override
    public void onShowHideBannerAnimationFinished() {
    }
    
    public void onBackButtonPressed() {
        if (mChangingScreen) {
            mGoBackAfterScreenChange = true;
        } else {
            goToPreviousScreen();
        }
    }

    private void goToPreviousScreen() {
        mGoBackAfterScreenChange = false;
        mBackButtonPressed = true;
        // Game screens go back to level select; the tutorial goes to level select when it belongs
        // to a level above 0 and to the main menu otherwise; the main menu closes the activity;
        // any other screen goes to the main menu.
        switch (mCurrentScreenId) {
            case SCREEN_PLAY:
            case SCREEN_RETRY:
            case SCREEN_VICTORY:
            case SCREEN_INFO:
                showLevelSelectScreen(true, null);
                break;
            case SCREEN_TUTORIAL:
                if (mCurrentScreen instanceof TutorialScreen && ((TutorialScreen) mCurrentScreen).getLevel() > 0) {
                    showLevelSelectScreen(true, null);
                } else {
                    showMainMenuScreen(true);
                }
                break;
            case SCREEN_MAIN_MENU:
                // Closing the application
                mNextScreenId = SCREEN_NONE;
                ((PrototypeAlpha)mContext).finish();
                break;
            default:
                showMainMenuScreen(true);
                break;
        }
    }
    
    @Override
    protected void changeScreenIfAble(final boolean rewindOneScreen) {
        // Without a rendering view and scene nothing happens, but mNextScreenId keeps its value,
        // so a later call can finish the switch.
        if (mRenderingView != null && mScene != null) {
            // Rewind example: current is PLAY and previous is LEVEL_SELECT. The next id becomes
            // PLAY and the current id becomes LEVEL_SELECT, so the switch below runs toward PLAY
            // again. mNextScreen is cleared, and only a main menu target gets rebuilt below.
            if (rewindOneScreen) {
                if (mCurrentScreenId == SCREEN_NONE) {
                    mNextScreenId = SCREEN_MAIN_MENU;
                } else {
                    mNextScreenId = mCurrentScreenId;
                    mCurrentScreenId = mPreviousScreenId;
                }
                mNextScreen = null;
            }

            if (mCurrentScreenId != mNextScreenId) {
                mChangingScreen = true;
                mPreviousScreenId = mCurrentScreenId;
                mCurrentScreenId = mNextScreenId;

                // Don't re-create the Main Menu if it is already instantiated.
                if (mNextScreenId != SCREEN_MAIN_MENU || mNextScreen instanceof MainMenuScreen) {
                    // Next screen is already instantiated
                } else {
                    mNextScreen = new MainMenuScreen(this);
                }

                // Hiding starts the chain: hide, then onHideAnimationDone, then the load task,
                // then showNextScreenIfAble.
                hidePreviousScreen();
            }
        }
    }
}
