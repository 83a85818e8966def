/*
 * Builds and runs the main menu. load scales each menu bitmap into the shared cache from the scene
 * height, then createButtons builds a hidden full-scene wrapper holding the holders and buttons.
 * show slides that wrapper in, and on a forward show it drops each button from above the screen
 * before the looping title animation starts. Each scroll, drop and settings slide calls
 * startBlockingAnimation, and its end runnable calls stopBlockingAnimation; handleTouch ignores
 * presses while a blocking animation is running. A tap opens another engine screen, toggles the
 * settings panel, or flips the saved sound setting.
 */
package se.rx.prototypealpha.screens;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.MotionEvent;

import se.rx.gl.XInterpolators;
import se.rx.gl.animation.XAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XAnimationSet;
import se.rx.gl.animation.XMoveAnimation;
import se.rx.gl.animation.XSourceBoundsAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.storage.SaveFileManager;

public class MainMenuScreen extends Screen {

    /**
     * Extra fall time that grows with how far down a button rests, up to the full 200 ms at the
     * bottom edge.
     */
    private static final long ANIMATION_DURATION_VARIABLE_FALL = 200;
    /**
     * Fall time every dropping button gets. It is also the pause between the title's animation
     * phases.
     */
    private static final long ANIMATION_DURATION_BASE_FALL = 400;
    /**
     * Gap between the start times of the settings, sound and about drops.
     */
    private static final long ANIMATION_DELAY_SETTINGS = 300;

    private final XGameClockProvider mClock;
    private final XBitmapCache mBitmapCache;
    private final XAnimationPool mAnimationPool;

    private XImageView mAboutView;
    private XImageView mPlayView;
    private XImageView mInfinityView;
    private XImageView mSettingsView;
    private XImageView mSoundView;

    /**
     * True while the sound button is slid out beside settings. It is flipped on each settings tap.
     */
    private boolean mSettingsExpanded = false;
    /**
     * Set from Settings.isSoundOn() in createButtons. Each sound tap flips it and writes it back.
     */
    private boolean mSoundEnabled = true;

    private XImageView mSoundFrontView;
	/**
	 * Parent of every menu view except the sound front piece. One move animation on it scrolls the
	 * whole menu, and it stays hidden until that animation makes it visible at its start.
	 */
	private XView mMenuWrapperView;

	public MainMenuScreen(Engine engine) {
		super(engine);

        final Resources resources = engine.getContext().getResources();
        mClock = mScene.getGameClockProvider();
        mBitmapCache = XBitmapCache.getInstance(resources);
        mAnimationPool = XAnimationPool.getInstance();
	}

	@Override
	public void load() {
        // Unit size for buttons and holders. A 1080 px tall scene gives 40, so large buttons are
        // 160 px and small ones 120 px.
        int buttonSize = mScene.getHeight() / 27;

        int textHeight = (int) (mScene.getHeight() * 0.07361111f);
        // Width keeps the 540x53 source ratio. For a 1080 px scene the height is (int) 79.5 = 79
        // and the width is (int) (79 / 53 * 540) = 804.
        int textWidth = (int) (textHeight / 53f * 540);

        // Add to cache
        mBitmapCache.addScaledBitmap(R.id.PLAY_BUTTON, R.drawable.play_dark_300x300,
                buttonSize * 4, buttonSize * 4);
        mBitmapCache.addScaledBitmap(R.id.INFINITY_BUTTON, R.drawable.infinity_300x300,
                buttonSize * 4, buttonSize * 4);

        // Large holder halves are as wide as the 4-unit buttons and half as tall. The small halves
        // are sized the same way for the 3-unit buttons.
        mBitmapCache.addScaledBitmap(R.id.HOLDER_BACK_LARGE, R.drawable.holder_top_back_300x150,
                buttonSize * 4, buttonSize * 2);
        mBitmapCache.addScaledBitmap(R.id.HOLDER_FRONT_LARGE, R.drawable.holder_top_front_300x150,
                buttonSize * 4, buttonSize * 2);

        mBitmapCache.addScaledBitmap(R.id.HOLDER_BACK_SMALL, R.drawable.holder_top_back_300x150,
                buttonSize * 3, (int) (buttonSize * 1.5f));
        mBitmapCache.addScaledBitmap(R.id.HOLDER_FRONT_SMALL, R.drawable.holder_top_front_300x150,
                buttonSize * 3, (int) (buttonSize * 1.5f));

        mBitmapCache.addScaledBitmap(R.id.SETTINGS_BUTTON, R.drawable.settings_200x200,
                buttonSize * 3, buttonSize * 3);
        mBitmapCache.addScaledBitmap(R.id.SOUND_OFF_BUTTON, R.drawable.sound_off_200x200,
                buttonSize * 3, buttonSize * 3);
        mBitmapCache.addScaledBitmap(R.id.SOUND_ON_BUTTON, R.drawable.sound_on_200x200,
                buttonSize * 3, buttonSize * 3);
        mBitmapCache.addScaledBitmap(R.id.ABOUT_BUTTON, R.drawable.about_200x200, buttonSize * 3, buttonSize * 3);

        // Both title colours are scaled to one size so the two copies can cover each other
        // exactly.
        mBitmapCache.addScaledBitmap(R.id.PROTOTYPE_ALPHA_TEXT_GREEN,
                R.drawable.prototype_alpha_green_540x53, textWidth, textHeight);
        mBitmapCache.addScaledBitmap(R.id.PROTOTYPE_ALPHA_TEXT_GOLD,
                R.drawable.prototype_alpha_gold_540x53, textWidth, textHeight);

        // Buttons
		createButtons();
	}

	@Override
	public void release() {
        // Frees the bitmaps load added, except any the cache keeps in memory.
        mBitmapCache.removeNonKeepInMemoryBitmaps();
	}

	@Override
	public void show(boolean reverse)  {
		// While sound is switched off in settings, the sound manager is released each time the
		// menu is shown.
		if (!Settings.isSoundOn()) {
			SoundManager.release();
		}

        // A forward show enters from the right, which runs the full button drop.
        runScrollInMenuAnimation(!reverse);
	}

	@Override
	public void hide(boolean reverse) {
		// No hide animation runs here, so the engine is told at once that hiding is done.
		mEngine.onHideAnimationDone();
	}

    private void createButtons() {
        // Starts hidden so nothing shows before show runs its scroll animation.
        mMenuWrapperView = new XView(mScene, 0, 0, mScene.getWidth(), mScene.getHeight());
        mMenuWrapperView.setVisible(false);
        mScene.add(mMenuWrapperView);

        // Top holder
        XImageView topHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_BACK_LARGE));
        // Each holder is placed on the wrapper. Its button and front half are then placed relative
        // to that holder, so moving the holder's spot moves the whole group.
        topHolder.layout(0.5f, 1, mMenuWrapperView, 0.5f, 0.85f);
        mMenuWrapperView.add(topHolder);

        mPlayView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PLAY_BUTTON));
        mPlayView.layout(0.5f, 1, topHolder, 0.5f, 1);
        mMenuWrapperView.add(mPlayView);

        XImageView topHolderFront = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_LARGE));
        topHolderFront.layout(0, 0, topHolder, 0, 0);
        mMenuWrapperView.add(topHolderFront);

        // Infinity holder, beside the play button
        XImageView infinityHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_BACK_LARGE));
        infinityHolder.layout(0.5f, 1, mMenuWrapperView, 0.75f, 0.85f);
        mMenuWrapperView.add(infinityHolder);

        mInfinityView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.INFINITY_BUTTON));
        mInfinityView.layout(0.5f, 1, infinityHolder, 0.5f, 1);
        mMenuWrapperView.add(mInfinityView);

        XImageView infinityHolderFront = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_LARGE));
        infinityHolderFront.layout(0, 0, infinityHolder, 0, 0);
        mMenuWrapperView.add(infinityHolderFront);

        // Bottom left holder
        XImageView bottomLeftBottomHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_BACK_SMALL));
        bottomLeftBottomHolder.layout(0.5f, 1, mMenuWrapperView, 0.1f, 0.22f);
        mMenuWrapperView.add(bottomLeftBottomHolder);

        // Keep the toggle state in line with the icon shown
        mSoundEnabled = Settings.isSoundOn();
        mSoundView = new XImageView(mScene, mBitmapCache.getBitmap(
                (Settings.isSoundOn() ? R.id.SOUND_ON_BUTTON : R.id.SOUND_OFF_BUTTON)));
        mSoundView.layout(0.5f, 1, bottomLeftBottomHolder, 0.5f, 1);
        mMenuWrapperView.add(mSoundView);

        mSoundFrontView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_SMALL));
        // The front piece is a child of the sound button rather than the wrapper, so it moves with
        // the button when it slides out or back.
        mSoundFrontView.layout(0, 1, mSoundView, 0, 1);
        mSoundView.add(mSoundFrontView);

        mSettingsView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.SETTINGS_BUTTON));
        // Settings takes the same spot on the holder as sound, so sound sits under settings until
        // the panel is expanded.
        mSettingsView.layout(0.5f, 1, bottomLeftBottomHolder, 0.5f, 1);
        mMenuWrapperView.add(mSettingsView);

        XImageView bottomLeftTopHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_SMALL));
        bottomLeftTopHolder.layout(0, 0, bottomLeftBottomHolder, 0, 0);
        mMenuWrapperView.add(bottomLeftTopHolder);

        // Bottom right holder
        XImageView bottomRightBottomHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_BACK_SMALL));
        bottomRightBottomHolder.layout(0.5f, 1, mMenuWrapperView, 0.9f, 0.22f);
        mMenuWrapperView.add(bottomRightBottomHolder);

        mAboutView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.ABOUT_BUTTON));
        mAboutView.layout(0.5f, 1, bottomRightBottomHolder, 0.5f, 1);
        mMenuWrapperView.add(mAboutView);

        XImageView bottomRightTopHolder = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_SMALL));
        bottomRightTopHolder.layout(0, 0, bottomRightBottomHolder, 0, 0);
        mMenuWrapperView.add(bottomRightTopHolder);
    }

    /**
     * Adds green and gold copies of the title at the scene centre. One green reveal runs once at
     * delay, then a repeating set of source-bound sweeps starts. Each sweep begins either 400 ms
     * after the previous one ends or 100 ms after its partner starts.
     */
    private void addAnimatedTitleText(long delay) {
        final XImageView prototypeAlphaTextGreen = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROTOTYPE_ALPHA_TEXT_GREEN));
        prototypeAlphaTextGreen.layout(0.5f, 0.5f, mScene, 0.5f, 0.5f);
        mMenuWrapperView.add(prototypeAlphaTextGreen);

        final XImageView prototypeAlphaTextGold = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PROTOTYPE_ALPHA_TEXT_GOLD));
        prototypeAlphaTextGold.layout(0.5f, 0.5f, mScene, 0.5f, 0.5f);
        mMenuWrapperView.add(prototypeAlphaTextGold);

        // With zero-size source bounds, neither copy shows until an animation widens its bounds.
        prototypeAlphaTextGold.setSourceBounds(0, 0, 0, 0, true);
        prototypeAlphaTextGreen.setSourceBounds(0, 0, 0, 0, true);

        // Setup source bounds animation
        XAnimationSet animationSet = mAnimationPool.getAnimationSet();
        // The set loops forever, while the single reveal added straight to the scene below runs
        // once.
        animationSet.setRepeat(XAnimation.REPEAT_INFINITY);

        // The right and bottom edges, used as the source bound limits.
        int maxX = (int) prototypeAlphaTextGreen.getWidth();
        int maxY = (int) prototypeAlphaTextGreen.getHeight();

        // Do one animation outside of animation set to be able to offset the gold text animation.
        // This makes it possible to show the full text before animating it
        XSourceBoundsAnimation greenKeepOnTopAnimation = new XSourceBoundsAnimation(prototypeAlphaTextGreen,
                700, XInterpolators.getLinearInterpolator(),
                0, maxY, maxX, maxY, 0, 0, maxX, maxY);
        greenKeepOnTopAnimation.setStartTime(delay);
        mScene.addAnimation(greenKeepOnTopAnimation);

        XSourceBoundsAnimation goldBottomToTopAnimation = new XSourceBoundsAnimation(prototypeAlphaTextGreen,
                700, XInterpolators.getLinearInterpolator(),
                0, 0, maxX, maxY, 0, maxY, maxX, maxY);
        // Leaves the fully revealed title on screen for the 400 ms base fall time before the
        // looping sweeps start.
        goldBottomToTopAnimation.setStartTime(greenKeepOnTopAnimation.getEndTime() + ANIMATION_DURATION_BASE_FALL);
        animationSet.add(goldBottomToTopAnimation);

        XSourceBoundsAnimation goldUpwardsAnimation = new XSourceBoundsAnimation(prototypeAlphaTextGold,
                700, XInterpolators.getLinearInterpolator(),
                0, 0, maxX, 0, 0, 0, maxX, maxY);
        // Starts 100 ms after the previous sweep, so the two copies move out of step.
        goldUpwardsAnimation.setStartTime(goldBottomToTopAnimation.getStartTime() + 100);
        animationSet.add(goldUpwardsAnimation);

        XSourceBoundsAnimation goldDownwardsAnimation = new XSourceBoundsAnimation(prototypeAlphaTextGold,
                700, XInterpolators.getLinearInterpolator(),
                0, 0, maxX, maxY, 0, 0, maxX, 0);
        // Starts only after the upward gold sweep has ended plus another 400 ms.
        goldDownwardsAnimation.setStartTime(goldUpwardsAnimation.getEndTime() + ANIMATION_DURATION_BASE_FALL);
        animationSet.add(goldDownwardsAnimation);

        XSourceBoundsAnimation greenKeepOnBottom = new XSourceBoundsAnimation(prototypeAlphaTextGreen,
                700, XInterpolators.getLinearInterpolator(),
                0, maxY, maxX, maxY, 0, 0, maxX, maxY);
        greenKeepOnBottom.setStartTime(goldDownwardsAnimation.getStartTime() + 100);
        animationSet.add(greenKeepOnBottom);

        // Adds the 400 ms base fall time to the set's duration, so each cycle ends with that much
        // idle time after the last sweep.
        animationSet.setDuration(animationSet.getDuration() + ANIMATION_DURATION_BASE_FALL);

        mScene.addAnimation(animationSet);
    }

    /**
     * End callback for the scroll and the settings slides. It releases the block taken when they
     * started.
     */
    private final Runnable mScrollAnimationEndedRunnable = new Runnable() {
        @Override
        public void run() {
            stopBlockingAnimation();
        }
    };

    /**
     * End callback for the settings drop: plays the bonus sound and releases that drop's block.
     */
    private final Runnable mSettingSpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectBonus();
            stopBlockingAnimation();
        }
    };

    /**
     * Also shows the front piece that was hidden when the scroll-in began.
     */
    private final Runnable mSoundSpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectBonus();
            mSoundFrontView.setVisible(true);
            stopBlockingAnimation();
        }
    };

    private final Runnable mAboutSpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectBonus();
            stopBlockingAnimation();
        }
    };

    /**
     * The play drop ends with a different sound from the other three buttons.
     */
    private final Runnable mPlaySpawnedRunnable = new Runnable() {
        @Override
        public void run() {
            SoundManager.playLevelSelectLevel();
            stopBlockingAnimation();
        }
    };

    /**
     * toMainMenu true starts the wrapper one scene width to the right, and false one width to the
     * left. Both slide it to x 0 over 700 ms, so a 1920 px wide scene starts it at 1920 or -1920.
     */
    private void runScrollInMenuAnimation(boolean toMainMenu) {
		long currentTime = mClock.getTime();
		int sceneWidth = mScene.getWidth();
		float startX = toMainMenu ? sceneWidth : sceneWidth * -1;

		// Scroll the menu wrapper view in from the right or left.
        XMoveAnimation animation = mAnimationPool.getMoveAnimation(
				mMenuWrapperView,
				startX, mMenuWrapperView.getY(),
				0, mMenuWrapperView.getY(),
				700, XInterpolators.getDecelerateInterpolator());
		animation.setRunAtEnd(mScrollAnimationEndedRunnable);
		animation.setVisibleAtStart(true);
		animation.setStartTime(currentTime);
		// Each startBlockingAnimation in this method is matched by the stopBlockingAnimation in
		// that animation's end runnable.
		this.startBlockingAnimation();
		mScene.addAnimation(animation);

        if (toMainMenu) {
            // Hide all buttons.
            mPlayView.setVisible(false);
            mSoundView.setVisible(false);
            mSoundFrontView.setVisible(false);
            mSettingsView.setVisible(false);
            mAboutView.setVisible(false);

            // Animate the play button from top off screen to its origin.
            final float playOriginX = mPlayView.getX();
            final float playOriginY = mPlayView.getY();
            // Fall time grows with the resting y. A button resting at y 500 on a 1000 px scene
            // falls for 400 + 0.5 * 200 = 500 ms, and that value is used as the move duration.
            long playDelay = ANIMATION_DURATION_BASE_FALL + (long) (playOriginY / mScene.getHeight() * ANIMATION_DURATION_VARIABLE_FALL);
            XMoveAnimation playButtonAnimation = mAnimationPool.getMoveAnimation(
                    mPlayView,
                    playOriginX, -mPlayView.getHeight(),
                    playOriginX, playOriginY,
                    playDelay,
                    XInterpolators.getAccelerateInterpolator());
            // The play drop starts when the scroll ends, and the settings drop starts when the
            // play drop ends.
            playButtonAnimation.setStartTime(animation.getEndTime());
            playButtonAnimation.setVisibleAtStart(true);
            playButtonAnimation.setRunAtEnd(mPlaySpawnedRunnable);
            this.startBlockingAnimation();
            mScene.addAnimation(playButtonAnimation);

            // Animate the settings button from top off screen to its origin.
            final float settingsOriginX = mSettingsView.getX();
            final float settingsOriginY = mSettingsView.getY();
            long settingsDelay = ANIMATION_DURATION_BASE_FALL + (long) (settingsOriginY / mScene.getHeight() * ANIMATION_DURATION_VARIABLE_FALL);
            XMoveAnimation settingsButtonAnimation = mAnimationPool.getMoveAnimation(
                    mSettingsView,
                    settingsOriginX, -mSettingsView.getHeight(),
                    settingsOriginX, settingsOriginY,
                    settingsDelay,
                    XInterpolators.getAccelerateInterpolator());
            settingsButtonAnimation.setStartTime(playButtonAnimation.getEndTime());
            settingsButtonAnimation.setVisibleAtStart(true);
            settingsButtonAnimation.setRunAtEnd(mSettingSpawnedRunnable);
            this.startBlockingAnimation();
            mScene.addAnimation(settingsButtonAnimation);

            // Animate the sound button dropping down, but start after settings button.
            XMoveAnimation soundButtonAnimation = mAnimationPool.getMoveAnimation(
                    mSoundView,
                    settingsOriginX, -mSoundView.getHeight(),
                    settingsOriginX, settingsOriginY,
                    settingsDelay,
                    XInterpolators.getAccelerateInterpolator());
            soundButtonAnimation.setStartTime(settingsButtonAnimation.getStartTime() + ANIMATION_DELAY_SETTINGS);
            soundButtonAnimation.setVisibleAtStart(true);
            soundButtonAnimation.setVisibleAtEnd(false);
            soundButtonAnimation.setRunAtEnd(mSoundSpawnedRunnable);
            this.startBlockingAnimation();
            mScene.addAnimation(soundButtonAnimation);

            // Animate the about button dropping down, but start after sound button.
            XMoveAnimation aboutButtonAnimation = mAnimationPool.getMoveAnimation(
                    mAboutView,
                    mAboutView.getX(), -mAboutView.getHeight(),
                    mAboutView.getX(), mAboutView.getY(),
                    settingsDelay,
                    XInterpolators.getAccelerateInterpolator());
            // About starts 300 ms after sound starts. It keeps its own x and y but uses the
            // settings fall time.
            aboutButtonAnimation.setStartTime(soundButtonAnimation.getStartTime() + ANIMATION_DELAY_SETTINGS);
            aboutButtonAnimation.setVisibleAtStart(true);
            aboutButtonAnimation.setRunAtEnd(mAboutSpawnedRunnable);
            this.startBlockingAnimation();
            mScene.addAnimation(aboutButtonAnimation);

            // The title animation starts only once the last button has landed.
            addAnimatedTitleText(aboutButtonAnimation.getEndTime());
        } else {
            // A reverse show has no button drops, so the title starts as soon as the scroll ends.
            addAnimatedTitleText(animation.getEndTime());
        }
	}

	/**
	 * Slides the sound button 1.5 widths to the right over 300 ms, so a 120 px button moves 180
	 * px. It reuses the scroll end runnable to release the block.
	 */
	private void runExpandSettingsAnimation() {
		// Slide the sound button out beside the settings button.
		XMoveAnimation animation = mAnimationPool.getMoveAnimation(
				mSoundView,
				mSoundView.getX(), mSoundView.getY(),
				mSoundView.getX() + mSoundView.getWidth() * 1.5f, mSoundView.getY(),
				300, XInterpolators.getAccelerateInterpolator());
		animation.setRunAtEnd(mScrollAnimationEndedRunnable);
		animation.setVisibleAtStart(true);
		animation.setStartTime(mClock.getTime());
		this.startBlockingAnimation();
		mScene.addAnimation(animation);
	}
	private void runCollapseSettingsAnimation() {
		// Slides sound back to the x of the settings button, keeping its y.
		XMoveAnimation animation = mAnimationPool.getMoveAnimation(
				mSoundView,
				mSoundView.getX(), mSoundView.getY(),
				mSettingsView.getX(), mSoundView.getY(),
				300, XInterpolators.getAccelerateInterpolator());
		animation.setRunAtEnd(mScrollAnimationEndedRunnable);
		animation.setVisibleAtEnd(false);
		animation.setStartTime(mClock.getTime());
		this.startBlockingAnimation();
		mScene.addAnimation(animation);
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		// Only presses count, and only while no blocking animation runs. Every event is reported
		// as handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !isRunningBlockingAnimation()) {
			float x = event.getX();
			float y = event.getY();

			// Settings is checked before sound, so a press where the two overlap toggles the
			// panel.
			if (mAboutView.contains(x, y)) {
				mEngine.showAboutScreen();
				SoundManager.playButtonClick();
			} else if (mPlayView.contains(x, y)) {
				mEngine.showLevelSelectScreen(false, null);
				SoundManager.playButtonClick();
			} else if (mInfinityView.contains(x, y)) {
				mEngine.showInfinityScreen(null);
				SoundManager.playButtonClick();
			} else if (mSettingsView.contains(x, y)) {
				if (mSettingsExpanded) {
					runCollapseSettingsAnimation();
				} else {
					runExpandSettingsAnimation();
				}
				// Flipped after choosing the animation, so the test above reads the state before
				// the tap.
				mSettingsExpanded = !mSettingsExpanded;
				SoundManager.playButtonClick();
			} else if (mSoundView.contains(x, y)) {
				// The new state is stored in Settings right away and the icon is swapped to match.
				mSoundEnabled = !mSoundEnabled;
				Settings.setSoundOn(mSoundEnabled);
				if (!mSoundEnabled) {
					mSoundView.setBitmap(mBitmapCache.getBitmap(R.id.SOUND_OFF_BUTTON));
				} else {
					// Sound data is loaded in the background only if it is turned on and not yet
					// loaded.
					if (!SoundManager.isSoundLoaded()) {
						loadSoundAsync();
					}
					mSoundView.setBitmap(mBitmapCache.getBitmap(R.id.SOUND_ON_BUTTON));
				}

				// Every sound toggle starts a save, so the choice persists.
				SaveFileManager.getInstance().startSavingData(mScene.getContext());
				SoundManager.playButtonClick();
			}
		}
		return true;
	}

	private void loadSoundAsync() {
		// Runs SoundManager.init on a background thread; nothing here waits for it to finish.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... args) {
				SoundManager.init(mScene.getContext());
				return null;
			}
		};
		asyncTask.execute(new Void[]{null});
	}
}
