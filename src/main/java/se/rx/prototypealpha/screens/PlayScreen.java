/*
 * Runs one level of the tile game. load builds the score bands, the clipped play area and the life
 * tracker; show starts the waves; hide fades the screen out. Waves are read from LevelParser and
 * built from pooled WaveView and TileView objects, then moved down by linear animations, with the
 * next spawn chained on a main-looper Handler. handleTouch keeps gesture state in fields across
 * down, move and up events and sorts each gesture into tap, zap or pull. handleTap and handleZap
 * then score the touched tile through Score or cost a life. Tile and Score callbacks end the
 * level, queue the next screen on the scene and start saving, and load must run before show.
 */
package se.rx.prototypealpha.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;

import se.rx.gl.XInterpolators;
import se.rx.gl.animation.XAlphaAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XMoveAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.interfaces.XGameClockProvider;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Dimensions;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.Tile;
import se.rx.prototypealpha.TouchUtils;
import se.rx.prototypealpha.Wave;
import se.rx.prototypealpha.data.BitmapResIds;
import se.rx.prototypealpha.data.InfinityLevelData;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.storage.LevelParser;
import se.rx.prototypealpha.storage.SaveFileManager;
import se.rx.prototypealpha.view.LifeTrackerView;
import se.rx.prototypealpha.view.PlayAreaView;
import se.rx.prototypealpha.view.ScoreHighlightView;
import se.rx.prototypealpha.view.TileView;
import se.rx.prototypealpha.view.TileViewPool;
import se.rx.prototypealpha.view.TouchTraceOverlayView;
import se.rx.prototypealpha.view.WaveView;
import se.rx.prototypealpha.view.WaveViewPool;

/**
 * Listens to tiles for reaching the bottom and to Score for level completion and combos.
 */
public class PlayScreen extends Screen implements TileView.TileListener, Score.ScoreListener
{
	private final int mLevel;
	/**
	 * Bonus mode gives one life instead of three and swaps the tap, zap, pull-up, tap-then-tap and
	 * secret bitmaps for the classic set.
	 */
	private final boolean mBonus;
	
	/**
	 * Bound to the main looper and used only to post delayed wave spawns, which stopSpawningWaves
	 * cancels.
	 */
	private final Handler mHandler;
	/**
	 * Game clock from the scene; wave spawn times and animation start times are all measured on
	 * it.
	 */
	private final XGameClockProvider mClock;
	private final XAnimationPool mAnimationPool;
	private final WaveViewPool mWaveViewPool;
	private final TileViewPool mTileViewPool;
	private final XBitmapCache mBitmapCache;
	private final LevelParser mLevelParser;
	private final Score mScore;
	
	private XView mContentView;
	private Dimensions mDimensions;
	
	private PlayAreaView mPlayAreaView;
	private RectF mPlayAreaRectF;
	
	private LifeTrackerView mLifeTrackerView;
	/**
	 * Also passed to LevelParser and Score, so all three agree on the life count.
	 */
	private final int mMaxLifeCount;
	/**
	 * Counts down in decreaseLives and stops at 0.
	 */
	private int mCurrentLives;
	
	private ScoreHighlightView mMinScoreHighlightView;
	private ScoreHighlightView mNormalScoreHighlightView;
	private ScoreHighlightView mMaxScoreHighlightView;
	
	private TouchTraceOverlayView mTouchTraceOverlayView;
	
	private int mWaveCount;
	private long mTilesCount;
	/**
	 * Gap before the next wave, measured in cells; kept until a wave gives a delay other than 255.
	 */
	private int mNextWaveSpawnDelayInCells = 3;
	private long mNextWaveDuration = 0;
	/**
	 * Milliseconds a wave takes to cover the spawn-to-end height; replaced by any wave speed other
	 * than 65535.
	 */
	private long mSpawnToEndDuration = 4000; // Start animating with this speed, dynamic later
	/**
	 * Index of the next wave to read from mLevelParser; spawning stops once it reaches mWaveCount.
	 */
	private int mNextWaveIndex = 0;
	
	private int mCurrentEvent = EVENT_NONE;
	private long mEventStartTime = 0;
	private float mEventStartX = 0;
	private float mEventStartY = 0;
	private long mEventLastTime = 0;
	private float mEventLastX = 0;
	private float mEventLastY = 0;
	private long mEventDeltaTime = 0;
	/**
	 * Event time of the last successful zap or secret reveal; a zap within ZAP_COMBO_TIME ms of it
	 * extends the combo.
	 */
	private long mEventLastZapTime = 0;
	private TileView mCurrentTile = null;
	private TileView mFirstTile = null;
	private TileView mLastTile = null;
	/**
	 * Tile under the finger that the next tap or zap acts on, or null; cleared whenever a tile is
	 * acted on and at the start and end of each gesture.
	 */
	private TileView mCurrentActionTile = null;
	/**
	 * Secret tile just revealed by a zap; no further zap applies to it until the selection
	 * changes, so one swipe cannot reveal it repeatedly.
	 */
	private TileView mLastSecretTile = null;
	private TileView mPreviousActionTile = null;
	/**
	 * Number of zaps in the current combo; reported to Score through comboOver when the combo
	 * breaks.
	 */
	private int mComboLength;
	/**
	 * Compared against distance times 1000 over milliseconds of event time, so it is a speed in
	 * pixels per second.
	 */
	private float mGestureMinVelocity;
	/**
	 * Half-width of the box around the start or last point within which a touch still counts as
	 * staying put or staying on a vertical path.
	 */
	private float mGestureMaxOffPath;
	
	/**
	 * Window in milliseconds both for chaining zaps into a combo and for a touch to still count as
	 * a tap.
	 */
	private static final int ZAP_COMBO_TIME = 500;
	private static final int EVENT_NONE = 0;
	private static final int EVENT_START = 1;
	private static final int EVENT_IDLE = 2;
	private static final int EVENT_TAP = 3;
	private static final int EVENT_ZAP = 4;
	private static final int EVENT_PULL_UP = 5;
	private static final int EVENT_PULL_DOWN = 6;

	/**
	 * Clock time at which the next wave's move animation starts; spawnWave advances it by the
	 * wave's own travel time plus the gap.
	 */
	private long mNextWaveSpawnTime;
	/**
	 * Set while a second pointer is down; all single-pointer events are swallowed until the
	 * gesture ends with UP or CANCEL.
	 */
	private boolean mMultiTouchMode = false;
	/**
	 * Pointer counts are only read on API level 5 (ECLAIR) or later; older devices are treated as
	 * single touch.
	 */
	private static boolean sSupportsMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR; 
	
	/**
	 * Only fields are set up here; no views exist until load runs.
	 */
	public PlayScreen(Engine engine, int level, boolean bonusMode)
	{
		super(engine);
		
		mLevel = level;
		mBonus = bonusMode;
		mMaxLifeCount = bonusMode? 1 : 3;
		mCurrentLives = mMaxLifeCount;
		
		Context context = engine.getContext();
		Resources resources = context.getResources();
		
		mHandler = new Handler(Looper.getMainLooper());
		mClock = mScene.getGameClockProvider();
		mAnimationPool = XAnimationPool.getInstance();
		mWaveViewPool = WaveViewPool.getInstance();
		mTileViewPool = TileViewPool.getInstance();
		mBitmapCache = XBitmapCache.getInstance(resources);
		mLevelParser = new LevelParser();
		// The Score is created with this screen as its listener, so onLevelCompleted and onCombo
		// are driven from it.
		mScore = new Score(this, mLevel, mBonus, mLevelParser, mMaxLifeCount);
	}
	
	@Override
	public void load()
	{
		Context context = mEngine.getContext();
		Resources resources = context.getResources();
		
		int padding = mScene.getPaddingX();
		mContentView = new XView(mScene, padding, 0, mScene.getWidth() - padding * 2, mScene.getHeight());
		mContentView.layout(0, 0, mScene, 0, 0, true);
		mContentView.move(padding, 0);
		mScene.add(mContentView);
		
		mDimensions = Dimensions.getInstance(mScene, resources);
		mGestureMaxOffPath = mDimensions.getGestureMaxOffPath();
		mGestureMinVelocity = mDimensions.getGestureMinVelocity();
		// The level must be parsed before the wave and tile counts are read; mTilesCount is later
		// passed to the retry screen.
		mLevelParser.loadLevel(context, mLevel, mMaxLifeCount);
		mWaveCount = mLevelParser.getWaveCount();
		mTilesCount = mLevelParser.getTileCount();
		
		// Needs mDimensions, so it runs after Dimensions.getInstance.
		loadTileBitmaps();
		
		// Three stacked bands. The top one runs from the board top to the max offset, the middle
		// one from the max to the normal offset, and the bottom one from the normal to the min
		// offset. Each band is given the gap between two consecutive offsets and the upper one of
		// them.
		mMaxScoreHighlightView = new ScoreHighlightView(
				mScene, 
				mDimensions.getScoreMaxOffset() - mDimensions.getBoardOffsetTop(), 
				mDimensions.getBoardOffsetTop(), 
				ScoreHighlightView.TOP_BACKGROUND, 
				ScoreHighlightView.TOP_LINE);
		mScene.add(mMaxScoreHighlightView);

		mNormalScoreHighlightView = new ScoreHighlightView(
				mScene, 
				mDimensions.getScoreNormalOffset() - mDimensions.getScoreMaxOffset(), 
				mDimensions.getScoreMaxOffset(), 
				ScoreHighlightView.MIDDLE_BACKGROUND, 
				ScoreHighlightView.MIDDLE_LINE);
		mScene.add(mNormalScoreHighlightView);
		
		mMinScoreHighlightView = new ScoreHighlightView(
				mScene, 
				mDimensions.getScoreMinOffset() - mDimensions.getScoreNormalOffset(), 
				mDimensions.getScoreNormalOffset(), 
				ScoreHighlightView.BOTTOM_BACKGROUND, 
				ScoreHighlightView.BOTTOM_LINE);
		mScene.add(mMinScoreHighlightView);
		
		// Centered view covering the usable area
		XView centeredView = new XView(mScene, mDimensions.getUsableWidth(), mDimensions.getUsableHeight());
		centeredView.layout(0.5f, 0.5f, mScene, 0.5f, 0.5f);
		mScene.add(centeredView);
		
		mPlayAreaView = new PlayAreaView(
				mScene, 
				mDimensions.getBoardOffsetLeft(), 
				mDimensions.getBoardOffsetTop(), 
				mDimensions.getBoardWidth(), 
				mDimensions.getBoardHeight());
		mPlayAreaView.setClip(true);
		
		// Let the touch area reach down to the bottom of the scene
		mPlayAreaRectF = new RectF(mPlayAreaView.getScaledBounds());
		mPlayAreaRectF.bottom = mScene.getBounds().bottom;
		
		mScene.add(mPlayAreaView);
		
		// The x lies halfway between the centered view's left edge and the play area's left edge,
		// shifted by the scene padding; the y is half the scene height.
		mLifeTrackerView = new LifeTrackerView(mScene, mBitmapCache, (mPlayAreaView.getX() - centeredView.getX()) / 2f + mScene.getPaddingX(), mScene.getHeight() / 2, mMaxLifeCount);
		// Stays hidden until show's move animation, which is set visible at start.
		mLifeTrackerView.setVisible(false);
		mScene.add(mLifeTrackerView);
	}
	
	@Override
	public void release()
	{
		// Ends the blocking animation that hide started, so touches are accepted again if the
		// screen is reused.
		stopBlockingAnimation();
		mBitmapCache.removeNonKeepInMemoryBitmaps();
	}
	
	@Override
	public void show(boolean reverse)
	{
		// Setting the spawn time to now makes spawnNextWave find no time left and spawn the first
		// wave at once.
		mNextWaveSpawnTime = mClock.getTime();
		spawnNextWave();
		
		// The tracker slides in from one scene width to the right, or from the left when reverse;
		// it starts 50 ms from now and runs 700 ms.
		float animateWidth = reverse ? -mScene.getWidth() : mScene.getWidth();
		XMoveAnimation moveAnimation = mAnimationPool.getMoveAnimation(
				mLifeTrackerView, 
				mLifeTrackerView.getX() + animateWidth, 
				mLifeTrackerView.getY(), 
				mLifeTrackerView.getX(),
				mLifeTrackerView.getY(), 
				700, 
				XInterpolators.getDecelerateInterpolator());
		moveAnimation.setVisibleAtStart(true);
		moveAnimation.setStartTime(mScene.getGameClockProvider().getTime() + 50);
		mScene.addAnimation(moveAnimation);
	}
	
	@Override
	public void hide(boolean reverse)
	{
		// Pending spawns are cancelled and running animations cleared before the fade, so no wave
		// is added or keeps moving while the screen leaves.
		stopSpawningWaves();
		mScene.clearAnimations();
		
		// From here handleTouch swallows every event.
		startBlockingAnimation();
		XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(
				mPlayAreaView, 
				255, 
				0, 
				500, 
				XInterpolators.getLinearInterpolator());
		alphaAnimation.setStartTime(mScene.getGameClockProvider().getTime() + 50);
		alphaAnimation.setVisibleAtEnd(false);
		mScene.addAnimation(alphaAnimation);
		
		// Slides out in the direction opposite to show's entry. Because it starts when the 500 ms
		// fade ends (50 + 500 ms from now), the engine is told about 1250 ms after hide.
		float animateWidth = reverse ? mScene.getWidth() : -mScene.getWidth();
		XMoveAnimation moveAnimation = mAnimationPool.getMoveAnimation(
				mLifeTrackerView, 
				mLifeTrackerView.getX(), 
				mLifeTrackerView.getY(), 
				mLifeTrackerView.getX() + animateWidth,
				mLifeTrackerView.getY(), 
				700, 
				XInterpolators.getAccelerateInterpolator());
		moveAnimation.setStartTime(alphaAnimation.getEndTime());
		moveAnimation.setRunAtEnd(new Runnable()
		{
			@Override
			public void run()
			{
				mEngine.onHideAnimationDone();
			}
		});
		
		mScene.addAnimation(moveAnimation);
	}
	
	/**
	 * Each tile bitmap is scaled to the tile size and each life bitmap to the cell size;
	 * tileResIndex picks one resource from each BitmapResIds array. Bonus mode stores classic
	 * bitmaps under the same R.id keys, so tile views look them up unchanged, while poison always
	 * uses one set.
	 */
	private void loadTileBitmaps()
	{
		int size = mDimensions.getTileSize();
		int lifeSize = mDimensions.getCellSize();
		int tileResIndex = mDimensions.getTileResIndex();
		
		mBitmapCache.addScaledBitmap(R.id.LIFE_EMPTY, R.drawable.life_lost_green_150x150, lifeSize, lifeSize);
		mBitmapCache.addScaledBitmap(R.id.LIFE_FULL, R.drawable.life_full_green_150x150, lifeSize, lifeSize);
		mBitmapCache.addScaledBitmap(R.id.TAP_MODERN, mBonus ? BitmapResIds.TAP_CLASSIC_RES_ID[tileResIndex] : BitmapResIds.TAP_MODERN_RES_ID[tileResIndex], size, size);
		mBitmapCache.addScaledBitmap(R.id.ZAP_MODERN, mBonus ? BitmapResIds.ZAP_CLASSIC_RES_ID[tileResIndex] : BitmapResIds.ZAP_MODERN_RES_ID[tileResIndex], size, size);
		mBitmapCache.addScaledBitmap(R.id.PULL_UP_MODERN, mBonus ? BitmapResIds.PULL_UP_CLASSIC_RES_ID[tileResIndex] : BitmapResIds.PULL_UP_MODERN_RES_ID[tileResIndex], size, size);
		mBitmapCache.addScaledBitmap(R.id.TAP_THEN_TAP_MODERN, mBonus ? BitmapResIds.TAP_THEN_TAP_CLASSIC_RES_ID[tileResIndex] : BitmapResIds.TAP_THEN_TAP_MODERN_RES_ID[tileResIndex], size, size);
		mBitmapCache.addScaledBitmap(R.id.POISON_MODERN, BitmapResIds.POISON_RES_ID[tileResIndex], size, size);
		mBitmapCache.addScaledBitmap(R.id.SECRET_MODERN, mBonus ? BitmapResIds.SECRET_CLASSIC_RES_ID[tileResIndex] : BitmapResIds.SECRET_MODERN_RES_ID[tileResIndex], size, size);
	}
	
	private void spawnWave()
	{
		// Get the wave from parser
		Wave wave = mLevelParser.getWave(mNextWaveIndex);
		ArrayList<Tile> tiles = wave.getTiles();
		
		// Step to the next wave data
		++mNextWaveIndex;
		
		// Get a wave view from the pool
		WaveView waveView = mWaveViewPool.getWaveView(mScene);
		
		// Init wave view
		waveView.init(0, mDimensions.getEndLocationY());
		
		// Create all view for tiles in wave
		for (int i = 0; i < tiles.size(); ++i)
		{
			Tile tile = tiles.get(i);
			TileView tileView = mTileViewPool.getTileView(mScene);
			tileView.init(
					mBitmapCache, 
					tile.getType(), 
					mDimensions.getSpawnLocationX(tile.getCol()), 
					mDimensions.getSpawnLocationY(tile.getRow()), 
					this);
			waveView.add(tileView);
		}
		
		// Envelop the tiles
		waveView.envelopChildren();
		
		// Calculate the new speed and duration
		if (wave.getSpeed() != 65535)
			mSpawnToEndDuration = wave.getSpeed();
		// The wave's duration is stretched by its own height. Example: at 4000 ms, a wave 200 high
		// on an 800 spawn-to-end height gives a fraction of 0.25, an animationTime of 1000 and a
		// total of 5000 ms.
		float waveHeightFraction = waveView.getHeight() / mDimensions.getSpawnToEndHeight();
		long animationTime = (long) (mSpawnToEndDuration * waveHeightFraction);
		mNextWaveDuration = animationTime + mSpawnToEndDuration;
		
		// Add to play area
		mPlayAreaView.add(waveView);
		
		// Create a move animation down to the end location
		XMoveAnimation moveAnimation = mAnimationPool.getMoveAnimation(
				waveView, 
				waveView.getX(), 
				waveView.getY(), 
				waveView.getX(), 
				mDimensions.getEndLocationY(), 
				mNextWaveDuration, 
				XInterpolators.getLinearInterpolator());
		
		// Set when to start the animation and add to scene for upkeep
		moveAnimation.setStartTime(mNextWaveSpawnTime);
		mScene.addAnimation(moveAnimation);
		
		// The delay is read from the next wave, so each wave's delay is the gap before it.
		if (mNextWaveIndex < mWaveCount) 
		{
			// Gap in cells before the next wave, keeps the previous one if not given
			int delayInCells = mLevelParser.getWave(mNextWaveIndex).getDelay();
			if (delayInCells != 255)
				mNextWaveSpawnDelayInCells = delayInCells;
			
			// The float cast keeps the cell ratio from being cut to 0 by integer division.
			// Example: 3 cells of 50 on an 800 height at 4000 ms gives 750 ms; with the 1000 ms
			// from above, the next wave starts 1750 ms after this one.
			long heightSpawnDelayInAnimationTime = (long) (((float) (mNextWaveSpawnDelayInCells * mDimensions.getCellSize()) / mDimensions.getSpawnToEndHeight()) * mSpawnToEndDuration);
			mNextWaveSpawnTime += animationTime + heightSpawnDelayInAnimationTime;
			// If that time has already passed, this recurses straight into spawnWave, so overdue
			// waves all spawn in one call chain.
			spawnNextWave();
		}
	}
	
	@SuppressWarnings("unused")
	private void testSpawnMax()
	{
		// Lays out seven zap images two steps apart on a grid of 19 steps, with the 15-step span
		// centered, at y 100.
		int step = mScene.getWidth() / 19;

		int centerStartPos = (mScene.getWidth() - step * 15) / 2;
		
		for (int i = 0; i < 7; ++i)
		{
			XImageView zapImage = new XImageView(mScene, mBitmapCache.getBitmap(R.id.ZAP_MODERN));
			zapImage.moveTo(centerStartPos + step * 2 * i, 100);
			mScene.add(zapImage);
		}
	}
	
	private void stopSpawningWaves()
	{
		// Removes only a spawn still waiting in the Handler queue.
		mHandler.removeCallbacks(mSpawnNextWaveRunnable);
	}
	
	private void spawnNextWave()
	{
		// A zero or negative wait runs the spawn synchronously instead of posting it.
		long timeUntilSpawn = mNextWaveSpawnTime - mClock.getTime();
		if (timeUntilSpawn > 0)
			mHandler.postDelayed(mSpawnNextWaveRunnable, timeUntilSpawn);
		else
			mSpawnNextWaveRunnable.run();
	}

	private Runnable mSpawnNextWaveRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Guards against a posted run that arrives after the last wave has spawned.
			if (mNextWaveIndex < mWaveCount)
				spawnWave();
		}
	};

	/**
	 * Returns true only when the already selected tile still lies under the point. A fresh search
	 * leaves its result in mCurrentActionTile and returns false, so callers read the field. The
	 * break leaves only the tile loop, so if waves overlap, the tile in the last matching wave
	 * wins. Choosing a new tile resets mLastSecretTile, which lets a secret tile be zapped again.
	 */
	private boolean findCurrentActionTileAt(float touchX, float touchY)
	{
		if (mPlayAreaRectF.contains(touchX, touchY))
		{
			// Is current action tile still at that position?
			if (mCurrentActionTile != null)
				if (!mCurrentActionTile.getScaledBounds().contains(touchX, touchY))
				{
					mCurrentActionTile = null;
					mLastSecretTile = null;
				}
				
			if (mCurrentActionTile != null)
				return true;
			
			ArrayList<XView> waves = mPlayAreaView.getChildren();
			for (int waveIndex = 0; waveIndex < waves.size(); ++waveIndex)
			{
				XView waveView = waves.get(waveIndex);
				if (waveView.getScaledBounds().contains(touchX, touchY))
				{
					ArrayList<XView> tiles = waveView.getChildren();
					for (int tileIndex = 0; tileIndex < tiles.size(); ++tileIndex)
					{
						XView tileView = tiles.get(tileIndex);
						if (tileView.getScaledBounds().contains(touchX, touchY))
						{
							mCurrentActionTile = (TileView) tileView;
							mLastSecretTile = null;
							break;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	private void calculateScore(float touchX, float touchY, float tileY, boolean erroneousBehaviour, boolean miss)
	{
		// With erroneousBehaviour set, nothing is scored and no band flashes.
		if (erroneousBehaviour)
			return;
		
		// A larger y is lower on screen and earns less: the bottom zone below the normal offset,
		// the middle zone between max and normal, the top zone above max. These bands match the
		// highlight views made in load.
		// mCurrentActionTile must be non-null.
		if (tileY > mDimensions.getScoreNormalOffset())
		{
			mMinScoreHighlightView.showAtTime(mClock.getTime());
			mScore.score(mCurrentActionTile.getType(), Score.ZONE_BOTTOM, mComboLength);
		}
		else if (tileY > mDimensions.getScoreMaxOffset())
		{
			mNormalScoreHighlightView.showAtTime(mClock.getTime());
			mScore.score(mCurrentActionTile.getType(), Score.ZONE_MIDDLE, mComboLength);
		}
		else
		{
			mMaxScoreHighlightView.showAtTime(mClock.getTime());
			mScore.score(mCurrentActionTile.getType(), Score.ZONE_TOP, mComboLength);
		}
	}

	@Override
	public boolean handleTouch(MotionEvent event)
	{
		// While hide's fade runs, every event is swallowed.
		if (isRunningBlockingAnimation())
			return true;
		
		int pointerCount = 1;
		if (sSupportsMultiTouch)
			pointerCount = TouchUtils.getPointerCount(event);

        // Leaving early skips the gesture reset at ACTION_UP, which is one reason ACTION_DOWN
        // clears the selection.
        if (pointerCount > 1)
		{
			mMultiTouchMode = true; 
            return true;
		}
		else if (mMultiTouchMode)
		{
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				mMultiTouchMode = false;
			return true;
		}
		
		switch (event.getAction())
		{
		// ####################################################
		case MotionEvent.ACTION_DOWN:
			float touchDownX = event.getX();
			float touchDownY = event.getY();

			if (mTouchTraceOverlayView != null)
				mTouchTraceOverlayView.addPoint(touchDownX, touchDownY, false, true);

			mCurrentEvent = EVENT_START;
			mEventStartX = touchDownX;
			mEventStartY = touchDownY;
			mEventStartTime = event.getEventTime();
			mEventLastX = mEventStartX;
			mEventLastY = mEventStartY;
			mEventLastTime = mEventStartTime;

			// A new touch ends any running combo; only lengths above 1 are reported here.
			if (mComboLength > 1)
				mScore.comboOver(mComboLength);
			
			mComboLength = 0;
			// Placed 1000 ms back, more than ZAP_COMBO_TIME, so the first zap of the gesture
			// always starts a new combo: a zap at t' ≥ t fails t - 1000 > t' - 500.
			mEventLastZapTime = event.getEventTime() - 1000;

			// A tile left from a cancelled gesture is dropped, also when this touch starts beside
			// the board.
			mCurrentActionTile = null;
			mLastSecretTile = null;
			if (mPlayAreaRectF.contains(touchDownX, touchDownY))
			{
				findCurrentActionTileAt(touchDownX, touchDownY);
			}

			break;
		// ####################################################
		case MotionEvent.ACTION_MOVE:
			
			// Measured once per move event from the previous event, so every historical and sub
			// point in this batch is judged against the same interval.
			mEventDeltaTime = event.getEventTime() - mEventLastTime;
			int historySize = event.getHistorySize();
			int i = 0;
			boolean atTouchHistoryEnd = false;
			// Handles each historical sample in order and then the current one; the int casts cut
			// coordinates to whole pixels.
			do
			{
				float x;
				float y;
				
				if (i < historySize)
				{
					x = (int) event.getHistoricalX(i);
					y = (int) event.getHistoricalY(i);
				}
				else
				{
					x = (int) event.getX();
					y = (int) event.getY();
					atTouchHistoryEnd = true;
				}

				// Add subpoints for very fast flicks
				boolean tooFarX = Math.abs(x - mEventLastX) > mDimensions.getTileSize() * 0.75f;
				boolean tooFarY = Math.abs(y - mEventLastY) > mDimensions.getTileSize() * 0.75f;
				boolean useSubPoints = tooFarX || tooFarY;

				// When a jump exceeds 0.75 of a tile, a sub point is handled first: the midpoint,
				// or, if the jump exceeds 1.5 tiles on that axis, a point exactly 0.75 tile from
				// the last one. Example with a tile of 40 (limit 30): x from 0 to 100 steps
				// through 30, 60 and 80 before the real 100.
				if (useSubPoints)
				{
					float middleX = (x + mEventLastX) / 2f;
					
					if (Math.abs(x - mEventLastX) > mDimensions.getTileSize() * 0.75f * 2)
						if (middleX >= mEventLastX)
							middleX = mEventLastX + Math.abs(x - mEventLastX) * (mDimensions.getTileSize() * 0.75f / Math.abs(x - mEventLastX));
						else
							middleX = mEventLastX - Math.abs(x - mEventLastX) * (mDimensions.getTileSize() * 0.75f / Math.abs(x - mEventLastX));

					float middleY = (y + mEventLastY) / 2f;
					if (Math.abs(y - mEventLastY) > mDimensions.getTileSize() * 0.75f * 2)
						if (middleY >= mEventLastY)
							middleY = mEventLastY + Math.abs(y - mEventLastY) * (mDimensions.getTileSize() * 0.75f / Math.abs(y - mEventLastY));
						else
							middleY = mEventLastY - Math.abs(y - mEventLastY) * (mDimensions.getTileSize() * 0.75f / Math.abs(y - mEventLastY));
					
					if (mTouchTraceOverlayView != null)
						mTouchTraceOverlayView.addPoint(middleX, middleY, true, false);
					
					// Handle the sub point now and revisit the same touch point on the next pass
					x = (int) middleX;
					y = (int) middleY;
					// Keeps the loop running even on the final sample, so the real point is
					// reached from the sub point on a later pass.
					atTouchHistoryEnd = false;
				}
				else if (mTouchTraceOverlayView != null)
				{
					mTouchTraceOverlayView.addPoint(x, y, false, false);
				}

				// The branches are tried in order. Staying within the start box inside 500 ms
				// keeps EVENT_START as a tap candidate; slow movement on both axes is idle;
				// staying near the last x with fast vertical movement is a pull; any other
				// movement is a zap. A zero delta matches none of them and leaves the state as it
				// is. Example: 10 px in 20 ms is 500 px per second.
				if (mCurrentEvent == EVENT_START && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && x > mEventStartX - mGestureMaxOffPath && x < mEventStartX + mGestureMaxOffPath
						&& y > mEventStartY - mGestureMaxOffPath && y < mEventStartY + mGestureMaxOffPath)
				{
					// Still within tap range of the start point
				}
				else if (mEventDeltaTime != 0 && Math.abs(x - mEventLastX) * 1000 / mEventDeltaTime < mGestureMinVelocity && Math.abs(y - mEventLastY) * 1000 / mEventDeltaTime < mGestureMinVelocity)
				{
					mCurrentEvent = EVENT_IDLE;
					if (mPlayAreaRectF.contains(x, y))
						findCurrentActionTileAt(x, y);
				}
				else if (x > mEventLastX - mGestureMaxOffPath && x < mEventLastX + mGestureMaxOffPath && mEventDeltaTime != 0 && Math.abs(y - mEventLastY) * 1000 / mEventDeltaTime >= mGestureMinVelocity)
				{
					// Smaller y is higher on screen, so moving up is a pull up.
					if (y < mEventLastY)
					{
						mCurrentEvent = EVENT_PULL_UP;
					}
					else
					{
						mCurrentEvent = EVENT_PULL_DOWN;
					}

					// Check if current tile is valid for a zap
					if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
						handleZap(x, y, event);

					// Try to select another position
					if (mPlayAreaRectF.contains(x, y))
					{
						findCurrentActionTileAt(x, y);

						// Check
						if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
							handleZap(x, y, event);
					}
				}
				else if (mEventDeltaTime != 0)
				{
					mCurrentEvent = EVENT_ZAP;

					// Check if current tile is valid for a zap
					if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
						handleZap(x, y, event);

					// Try to select another position
					if (mPlayAreaRectF.contains(x, y))
					{
						findCurrentActionTileAt(x, y);
						
						// Check
						if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
							handleZap(x, y, event);
					}
				}
				// Updated for sub points too, so the next distance is measured from the point just
				// handled.
				mEventLastX = x;
				mEventLastY = y;
				mEventLastTime = event.getEventTime();
				
				// Only real samples advance the index, so after a sub point the same sample is
				// tried again.
				if (!useSubPoints)
					++i;
			}
			while (!atTouchHistoryEnd);
			break;
		// ####################################################
		case MotionEvent.ACTION_UP:
			float touchUpX = (int) event.getX();
			float touchUpY = (int) event.getY();

			if (mTouchTraceOverlayView != null)
				mTouchTraceOverlayView.addPoint(touchUpX, touchUpY, false, false);
			
			mEventDeltaTime = event.getEventTime() - mEventLastTime;
			
			// A zero delta ends as EVENT_NONE, which also keeps the later speed tests from
			// dividing by zero.
			if (mEventDeltaTime == 0)
			{
				mCurrentEvent = EVENT_NONE;
			}
			else if (mCurrentEvent == EVENT_START && mCurrentActionTile != null && (mCurrentActionTile.getType() == Tile.TAP || mCurrentActionTile.getType() == Tile.TAP_THEN_TAP) && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && touchUpX > mEventStartX - mGestureMaxOffPath && touchUpX < mEventStartX + mGestureMaxOffPath
					&& touchUpY > mEventStartY - mGestureMaxOffPath && touchUpY < mEventStartY + mGestureMaxOffPath)
			{
				mCurrentEvent = EVENT_TAP;
			}
			else if (mCurrentActionTile != null && (mCurrentActionTile.getType() == Tile.TAP || mCurrentActionTile.getType() == Tile.TAP_THEN_TAP) && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && touchUpX > mEventStartX - mGestureMaxOffPath * 2 && touchUpX < mEventStartX + mGestureMaxOffPath * 2
					&& touchUpY > mEventStartY - mGestureMaxOffPath * 2 && touchUpY < mEventStartY + mGestureMaxOffPath * 2)
			{
				// Tap and tap-then-tap tiles get twice the start tolerance for taps, even after the
				// gesture left EVENT_START.
				mCurrentEvent = EVENT_TAP;
			}
			else if (mCurrentEvent == EVENT_START && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && touchUpX > mEventLastX - mGestureMaxOffPath && touchUpX < mEventLastX + mGestureMaxOffPath
					&& mCurrentActionTile != null && (mCurrentActionTile.getType() == Tile.PULL_UP || mCurrentActionTile.getType() == Tile.ZAP) && (mEventStartY - touchUpY) * 1000 / (event.getEventTime() - mEventStartTime) >= mGestureMinVelocity/2)
			{
				// A quick upward flick on a pull-up or zap tile needs only half the minimum speed,
				// measured from the start. The divisor is nonzero because a nonzero delta implies
				// the event time is after the start.
				mCurrentEvent = EVENT_PULL_UP;
			}
			else if (mCurrentEvent == EVENT_START && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && touchUpX > mEventStartX - mGestureMaxOffPath && touchUpX < mEventStartX + mGestureMaxOffPath
					&& touchUpY > mEventStartY - mGestureMaxOffPath && touchUpY < mEventStartY + mGestureMaxOffPath)
			{
				// This also makes a short still touch on a zap or pull tile a tap, which handleTap
				// treats as a wrong move and costs a life.
				mCurrentEvent = EVENT_TAP;
			}
			else if (Math.abs(touchUpX - mEventLastX) * 1000 / mEventDeltaTime < mGestureMinVelocity && Math.abs(touchUpY - mEventLastY) * 1000 / mEventDeltaTime < mGestureMinVelocity)
			{
				mCurrentEvent = EVENT_IDLE;
			}
			else if (touchUpX > mEventLastX - mGestureMaxOffPath && touchUpX < mEventLastX + mGestureMaxOffPath && Math.abs(touchUpY - mEventLastY) * 1000 / mEventDeltaTime >= mGestureMinVelocity)
			{
				if (touchUpY < mEventLastY)
				{
					mCurrentEvent = EVENT_PULL_UP;
				}
				else
				{
					mCurrentEvent = EVENT_PULL_DOWN;
				}
			}
			else
			{
				mCurrentEvent = EVENT_ZAP;
			}

			switch (mCurrentEvent)
			{
			case EVENT_TAP:
				handleTap(touchUpX, touchUpY);
				break;
			case EVENT_IDLE:
				break;
			case EVENT_PULL_UP:
			case EVENT_PULL_DOWN:
			case EVENT_ZAP:
				// Like a move, the release first zaps the selected tile, then the tile under the
				// release point.
				if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
				{
					handleZap(touchUpX, touchUpY, event);
				}

				if (mPlayAreaRectF.contains(touchUpX, touchUpY))
				{
					findCurrentActionTileAt(touchUpX, touchUpY);

					// Check
					if (mCurrentActionTile != null && mCurrentActionTile != mLastSecretTile)
					{
						handleZap(touchUpX, touchUpY, event);
					}

				}
				break;
			case EVENT_NONE:
			case EVENT_START:
			default:
			}
			
			// Every release clears the gesture, so the next one starts with no tile selected.
			mCurrentEvent = EVENT_NONE;
			mCurrentActionTile = null;
			mLastSecretTile = null;
			break;
		// ####################################################	
		case MotionEvent.ACTION_CANCEL:
			// The selection is left as it is; the next ACTION_DOWN clears it.
			mCurrentEvent = EVENT_NONE;
			break;
		}

		return true;
	}

	/**
	 * A tap tile scores and is removed; a tap-then-tap tile becomes a tap tile and stays; a secret
	 * tile is revealed and stays. Any other type costs a life and is removed.
	 */
	private boolean handleTap(float touchX, float touchY)
	{
		// A tap with no tile selected does nothing.
		if (mCurrentActionTile != null)
		{
			// Tap tile
			if (mCurrentActionTile.getType() == Tile.TAP)
			{
				SoundManager.playTap();

				// Calculate score
				calculateScore(touchX, touchY, mCurrentActionTile.getY(), false, false);
			}
			// Tap then tap tile, turns into a tap tile
			else if (mCurrentActionTile.getType() == Tile.TAP_THEN_TAP)
			{
				SoundManager.playTap();
				mCurrentActionTile.setType(mBitmapCache, Tile.TAP);
				mCurrentActionTile = null;
				mLastSecretTile = null;
				
				return true;
			}
			// Secret tile
			else if (mCurrentActionTile.getType() == Tile.SECRET_ANY)
			{
				SoundManager.playSecret();
				mCurrentActionTile.revealSecret(mBitmapCache);
				mCurrentActionTile = null;
				mLastSecretTile = null;
				
				return true;
			}
			else
			{
				SoundManager.playFail();
				decreaseLives();
			}
			
			// Reached only for a tap tile, which has scored, and for a wrong type, which has cost
			// a life.
			mCurrentActionTile.removeSelf();
			mCurrentActionTile = null;
			mLastSecretTile = null;
		}
		
		return true;
	}

	/**
	 * Callers guarantee mCurrentActionTile is non-null. Secret tiles are revealed and kept, and
	 * they count toward the combo. Zap tiles, and pull tiles hit with the matching direction,
	 * score and are removed. Any other case breaks the combo and, unless it is a quick touch near
	 * the start on a tap tile, costs a life and removes the tile.
	 */
	private boolean handleZap(float touchX, float touchY, MotionEvent event)
	{
		// Secret tile
		if (mCurrentActionTile.getType() == Tile.SECRET_ANY)
		{
			SoundManager.playSecret();
			mCurrentActionTile.revealSecret(mBitmapCache);
			
			// Unlike elsewhere, a break here reports the combo whatever its length, then starts a
			// new one at 1.
			if (mEventLastZapTime > event.getEventTime() - ZAP_COMBO_TIME)
				++mComboLength;
			else
			{
				mScore.comboOver(mComboLength);
				mComboLength = 1;
			}
			mEventLastZapTime = event.getEventTime();
			mLastSecretTile = mCurrentActionTile;
			return true;
		}
		// Zap tile, or pull up / pull down tile with a matching gesture
		else if (mCurrentActionTile.getType() == Tile.ZAP
				|| (mCurrentActionTile.getType() == Tile.PULL_UP && mCurrentEvent == EVENT_PULL_UP)
				|| (mCurrentActionTile.getType() == Tile.PULL_DOWN && mCurrentEvent == EVENT_PULL_DOWN)
				)
		{
			// Calculate score
			calculateScore(touchX, touchY, mCurrentActionTile.getY(), false, false);
			
			// Example: with the last zap at 1000 ms, a zap at 1300 passes 1000 > 800 and extends
			// the combo, while one at 1600 fails 1000 > 1100 and starts over.
			if (mEventLastZapTime > event.getEventTime() - ZAP_COMBO_TIME)
				++mComboLength;
			else
			{
				mScore.comboOver(mComboLength);
				mComboLength = 1;
			}
	
			mEventLastZapTime = event.getEventTime();
			
			if (mCurrentActionTile.getType() == Tile.ZAP)
				SoundManager.playZap();
			else if (mCurrentActionTile.getType() == Tile.PULL_UP)
				SoundManager.playPullUp();
			mCurrentActionTile.removeSelf();
			mCurrentActionTile = null;
			mLastSecretTile = null;
		}
		else
		{
			if (mComboLength > 1)
				mScore.comboOver(mComboLength);
			mComboLength = 0;
			
			if ((mCurrentActionTile.getType() == Tile.TAP || mCurrentActionTile.getType() == Tile.TAP_THEN_TAP) && mEventStartTime + ZAP_COMBO_TIME > event.getEventTime() && touchX > mEventStartX - mGestureMaxOffPath * 2 && touchX < mEventStartX + mGestureMaxOffPath * 2
					&& touchY > mEventStartY - mGestureMaxOffPath * 2 && touchY < mEventStartY + mGestureMaxOffPath * 2)
			{
				// A quick touch near the start on a tap tile, leave it untouched
			}
			else 
			{
				SoundManager.playFail();
				decreaseLives();
                mCurrentActionTile.removeSelf();
				mCurrentActionTile = null;
				mLastSecretTile = null;
			}
		}

		return true;
	}

	@Override
	public void onReachBottom(TileView tileView)
	{
		// Reaching the bottom always ends the combo. A poison tile scores outside the zones; every
		// other type costs a life.
		if (mComboLength > 1)
			mScore.comboOver(mComboLength);
		mComboLength = 0;
		// Poison tiles are meant to reach the bottom
		if (tileView.getType() == Tile.POISON)
			mScore.score(tileView.getType(), Score.ZONE_OUTSIDE, mComboLength);
		else
		{
			SoundManager.playReachBottom();
			decreaseLives();
		}
	}

	private void decreaseLives()
	{
		// Once lives reach 0, later misses no longer reach the tracker or Score.
		if (mCurrentLives > 0)
		{
			mCurrentLives -= 1;
			mLifeTrackerView.decreaseLives();
			// Score is given the combo length at the moment the life is lost.
			mScore.decreaseLives(mComboLength);
			
			// The infinity level ends in its victory instead of a game over. Both paths then save.
			if (mCurrentLives == 0)
            {
                // Infinity level
                if(mLevel == Levels.LEVEL_INFINITY)
                {
                    showInfinityVictoryScreen();
                }
                else {
                    SoundManager.playGameOver();

                    // The retry screen is queued on the scene with addRunnable rather than shown
                    // directly from this call.
                    mScene.addRunnable(new Runnable() {
                        @Override
                        public void run() {
                            mEngine.retryLevel(mLevel, mBonus, mScore.getTilesHandled(), mTilesCount);
                        }
                    });

                    LevelData levelData = Levels.getLevelData(mLevel);
                    // A loss is recorded with no bonus star for bonus play and with 0 stars for a
                    // normal level.
                    if (mBonus)
                        levelData.bonusLevelPlayed(false, mScore.getScore(), false);
                    else
                        levelData.levelPlayed(false, 0, mScore.getScore());
                }
				SaveFileManager saveFileManager = SaveFileManager.getInstance();
				saveFileManager.startSavingData(mScene.getContext());
			}
		}
	}

	@Override
	public void onLevelCompleted()
	{
		// Infinity level
		if(mLevel == Levels.LEVEL_INFINITY)
		{
			showInfinityVictoryScreen();
		}
		else {
			// Score gets snapshots of the level data before and after this result, and of the next
			// level before it is unlocked. If a clone fails, only the stack trace is printed and
			// that snapshot is not set.
			LevelData levelData = Levels.getLevelData(mLevel);

			try {
				mScore.setLevelDataBeforeCompletion(levelData.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			if (mBonus)
				levelData.bonusLevelPlayed(true, mScore.getScore(), mScore.isBonusStarUnlocked());
			else {
				// Only levels below LEVEL_COUNT have a next level to unlock.
				if (mLevel < Levels.LEVEL_COUNT) {
					LevelData nextLevelData = Levels.getLevelData(mLevel + 1);
					try {
						mScore.setLevelDataNextLevel(nextLevelData.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}

					if (!nextLevelData.isPlayable())
						nextLevelData.setPlayable(true);
				}

				int starCount = mScore.getStarCount();
				levelData.levelPlayed(true, starCount, mScore.getScore());
			}

			try {
				mScore.setLevelDataAfterCompletion(levelData.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			mScene.addRunnable(new Runnable() {
				@Override
				public void run() {
					mEngine.showVictoryScreen(mLevel, mBonus, mLifeTrackerView.getMaxLives(), mLifeTrackerView.getCurrentLives(), mLevelParser, mScore);
				}
			});
		}

		// Both the infinity path and the normal path reach this save.
		SaveFileManager saveFileManager = SaveFileManager.getInstance();
		saveFileManager.startSavingData(mScene.getContext());
	}

    /**
     * Called when lives run out or the level completes on the infinity level; the callers start
     * saving afterwards. The before state is a clone, while the after state is the live object
     * itself. The victory screen gets no parser and bonus set to false.
     */
    private void showInfinityVictoryScreen()
    {
        InfinityLevelData infinityLevelData = Levels.getInfinityLevelData();
        try {
            mScore.setInfinityLevelDataBeforeCompletion(infinityLevelData.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        infinityLevelData.levelPlayed(mScore.getTilesHandled(), mScore.getScore());
        mScore.setInfinityLevelDataAfterCompletion(infinityLevelData);

        mScene.addRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                mEngine.showVictoryScreen(mLevel, false, mLifeTrackerView.getMaxLives(), mLifeTrackerView.getCurrentLives(), null, mScore);
            }
        });
    }
	
	/**
	 * Combos reported by Score change nothing on this screen.
	 */
	@Override
	public void onCombo(int length, int type)
	{

	}
}
