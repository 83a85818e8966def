/*
 * Runs a tutorial dialog that shows one tile and loops a scripted demo in which a pointer hand
 * performs the gesture for that tile. After the first pass, a Next button slides in. load() scales
 * the bitmaps, builds the dialog, tile, label and pointer views, and works out the pointer
 * waypoints from where the tile was laid out. show() picks one of six demo routines by mType. Each
 * routine queues game-clock animations on the scene plus Handler callbacks on the main thread,
 * then reposts itself to loop. hide() and a tap on Next clear mLoopAnimation, so the Handler
 * callbacks that check it do nothing and no further pass starts. load() must run before show(),
 * because the routines use the views and positions it sets.
 */
package se.rx.prototypealpha.screens;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import se.rx.gl.XInterpolators;
import se.rx.gl.animation.XAlphaAnimation;
import se.rx.gl.animation.XAnimationPool;
import se.rx.gl.animation.XKeyFrameAnimation;
import se.rx.gl.animation.XMoveAnimation;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.Settings;
import se.rx.prototypealpha.storage.SaveFileManager;

/**
 * The scene's game clock drives the scene animations, while the Handler callbacks fire after
 * real-time delays counted from the routine call. The two timelines were matched by hand, so
 * changing one delay usually means shifting its partner.
 */
public class TutorialScreen extends Screen {
	
	/**
	 * Serves both as the bitmap id drawn on the tile and as the selector show() uses to choose the
	 * demo. It must be one of the ids that load() registers in the cache.
	 */
	private final int mType;
	/**
	 * A value above zero is the level loaded when Next is tapped; any other value returns to the
	 * main menu instead.
	 */
	private final int mLevel;
	private final XAnimationPool mAnimationPool;
	private final XBitmapCache mBitmapCache;
	/**
	 * Bound to the main looper, so every posted step runs on the UI thread, whichever thread calls
	 * the routines.
	 */
	private final Handler mHandler;

	private XImageView mBackground;
	private XImageView mTile;
	private XImageView mPointer;
	private XImageView mNextView;
	private XImageLabelView mImageLabelView;
	
	/**
	 * Pointer waypoints, filled once by load() from the dialog and tile positions and then reused
	 * by every loop pass.
	 */
	private float mPointerStartPositionX;
	private float mPointerStartPositionY;
	private float mPointerZapEndX;
	private float mPointerZapEndY;
	private float mPointerTapPositionX;
	private float mPointerTapPositionY;
	private float mPointerZapStartX;
	private float mPointerZapStartY;
	private float mPointerCenteredPositionX;
	private float mPointerBelowPositionY;
	private float mPointerAbovePositionY;
	
	/**
	 * Set by each routine and checked by every Handler callback before it acts. Clearing it stops
	 * the pending steps and the self-repost, but scene animations already queued still play out.
	 */
	private boolean mLoopAnimation;
	
	//========
	// CONFIG:
	//========
	
	private static final int ANIMATION_DELAY_BETWEEN_ACTIONS = 400;
	private static final int ANIMATION_MOVE_TO_POSITION_DURATION = 700;
	private static final int ANIMATION_INITIAL_DELAY = 500;
	private static final int ANIMATION_FADE_IN_TILE_DURATION = 600;
	/**
	 * Subtracted from the scene height before the remainder is split into 27 units that size the
	 * Next button.
	 */
	private int mBannerHeight = 64;

	
	
	
	/**
	 * Only stores state and gets the shared pool, cache and Handler; no views exist until load()
	 * runs.
	 */
	public TutorialScreen(Engine engine, int type, int level) {
		super(engine);
		
		mType = type;
		mLevel = level;
		
		mAnimationPool = XAnimationPool.getInstance();
		mBitmapCache = XBitmapCache.getInstance(mScene.getContext().getResources());
		mHandler = new Handler(Looper.getMainLooper());	
	}
	
	public int getLevel() {
		return mLevel;
	}
	
	@Override
	public void load() {
		// All sizes scale from the scene height. For example, a height of 1080 gives a 756 px
		// dialog, a 226 px tile (756 × 0.3 = 226.8, truncated) and a 340 px pointer.
		int dialogSize = (int)(mScene.getHeight() * 0.7f);
		
		int tileSize = (int)(dialogSize * 0.3f);
		int pointerSize = (int)(dialogSize * 0.45f);
		
		// With a height of 1080, (1080 − 64) / 27 = 37 in integer division, so the Next bitmap is
		// 222 × 148.
		int offset = (mScene.getHeight() - mBannerHeight) / 27;
		
		mBitmapCache.addScaledBitmap(R.id.NEXT, R.drawable.next_300x200, offset * 6, offset * 4);
		mNextView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.NEXT));
		// Starts hidden; moveInNextButtonIfNeeded uses this hidden state to know it has not slid
		// in yet.
		mNextView.setVisible(false);
		mNextView.layout(0.5f, 0.5f, mScene, 0.85f, 0.5f);
		mScene.add(mNextView);
	
		mBitmapCache.addNinePatch(R.id.DIALOG_BACKGROUND, R.drawable.dialog_background, dialogSize, dialogSize, false);
		
		mBitmapCache.addScaledBitmap(R.id.TAP_MODERN, R.drawable.modern_tap_200, tileSize, tileSize);
		mBitmapCache.addScaledBitmap(R.id.ZAP_MODERN, R.drawable.modern_zap_new_200, tileSize, tileSize);
		mBitmapCache.addScaledBitmap(R.id.PULL_UP_MODERN, R.drawable.modern_pull_up_200, tileSize, tileSize);
		
		mBitmapCache.addScaledBitmap(R.id.TAP_THEN_TAP_MODERN, R.drawable.modern_tap_then_tap_200, tileSize, tileSize);
		
		mBitmapCache.addScaledBitmap(R.id.POISON_MODERN, R.drawable.classic_poison_200, tileSize, tileSize);
		mBitmapCache.addScaledBitmap(R.id.SECRET_MODERN, R.drawable.modern_secret_200, tileSize, tileSize);
		
		
		mBitmapCache.addScaledBitmap(R.id.POINTER_HAND, R.drawable.pointer_hand_200, pointerSize, pointerSize);
		mBitmapCache.addScaledBitmap(R.id.POINTER_HAND_STOP, R.drawable.pointer_hand_stop_200, pointerSize, pointerSize);
		mBitmapCache.addScaledBitmap(R.id.POINTER_HAND_TAP, R.drawable.pointer_hand_tap_white_200, pointerSize, pointerSize);
		
		mBackground = new XImageView(mScene, mBitmapCache.getBitmap(R.id.DIALOG_BACKGROUND));
		mBackground.layout(0.5f, 0.5f, mScene, 0.5f, 0.5f);
		mScene.add(mBackground);
		
		// Uses mType directly as the cache id, which works only because the matching tile bitmap
		// was added just above.
		mTile = new XImageView(mScene, mBitmapCache.getBitmap(mType));
		mTile.layout(0.5f, 0.5f, mBackground, 0.5f, 0.5f);
		mBackground.add(mTile);
		
		int fontSize = (int)(dialogSize * 0.07f);
		mImageLabelView = new XImageLabelView(mScene, fontSize);
		mBackground.add(mImageLabelView);
		
		// Computed after the background's layout call, because the waypoints read its resolved
		// position; the same applies to the tile-based waypoints below.
		mPointerStartPositionX = mBackground.getX() + dialogSize * 0.65f;
		mPointerStartPositionY = mBackground.getY() + dialogSize * 0.55f;
		

		mPointerTapPositionX = mTile.getX() - tileSize * 0.12f;
		mPointerTapPositionY = mTile.getY() + tileSize * 0.4f;
		
		// The zap stroke runs from above-right of the tile to below-left of it, crossing the tile
		// diagonally.
		mPointerZapStartX = mTile.getX() + tileSize * 0.97f;
		mPointerZapStartY = mTile.getY() - tileSize * 0.41f;
		
		mPointerZapEndX = mTile.getX() - tileSize * 1.12f;
		mPointerZapEndY = mTile.getY() + tileSize * 0.62f;
		
		mPointerCenteredPositionX = mTile.getX() - tileSize * 0.19f;
		// Pull-up starts below the tile and ends above it, at the same x.
		mPointerBelowPositionY = mTile.getY() + tileSize * 1.18f;
		mPointerAbovePositionY = mTile.getY() - tileSize * 0.5f;
		
		mPointer = new XImageView(mScene, mBitmapCache.getBitmap(R.id.POINTER_HAND));
		mPointer.moveTo(mPointerStartPositionX, mPointerStartPositionY);
		mBackground.add(mPointer);
	}
	
	/**
	 * Timeline from the call: the hand moves to the tap point at 500–1200 ms, presses at 2000, the
	 * tile vanishes with a sound at 2400, and the hand releases at 2800. If end time is start plus
	 * duration, the return starts at 1200 + 2800 = 4000 and the fade-in runs 5100–5700, which
	 * matches the 5700 ms repost.
	 */
	private void runTapAnimation() {
		mLoopAnimation = true;
		
		XMoveAnimation moveAnimation;
		
		long time = ANIMATION_INITIAL_DELAY + mScene.getGameClockProvider().getTime();
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerStartPositionX, mPointerStartPositionY, mPointerTapPositionX, mPointerTapPositionY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("TAP!");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 2000L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					SoundManager.playTap();
					mTile.setVisible(false);
				}
			}
		}, 2400L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					mImageLabelView.setText(null);
					// The Next button appears only after the first full gesture, never before.
					moveInNextButtonIfNeeded();
				}
			}
		}, 2800L);
		
		XMoveAnimation returnAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerTapPositionX, mPointerTapPositionY, mPointerStartPositionX, mPointerStartPositionY,  
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		returnAnimation.setStartTime(moveAnimation.getEndTime() + 2800L);
		mScene.addAnimation(returnAnimation);
		
		XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(mTile, 
				0, 255, 
				ANIMATION_FADE_IN_TILE_DURATION, XInterpolators.getAccelerateInterpolator());
		alphaAnimation.setStartTime(moveAnimation.getEndTime() + 3900L);
		// Makes the hidden tile visible again as the fade starts from alpha 0.
		alphaAnimation.setVisibleAtStart(true);
		mScene.addAnimation(alphaAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					runTapAnimation();
				}
			}
		}, 5700L);
	}
	
	/**
	 * Shows two taps. The first tap swaps the tile to the single-tap bitmap to show one tap left.
	 * The second tap restores the tap-then-tap bitmap but hides the tile, so the fade-in brings
	 * back the original for the next pass. The return starts at 1200 + 3600 = 4800 and the fade
	 * ends at 1200 + 4700 + 600 = 6500, the repost delay.
	 */
	private void runTapThenTapAnimation() {
		mLoopAnimation = true;
		
		XMoveAnimation moveAnimation;
		
		long time = ANIMATION_INITIAL_DELAY + mScene.getGameClockProvider().getTime();
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerStartPositionX, mPointerStartPositionY, mPointerTapPositionX, mPointerTapPositionY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("TAP!");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 2000L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.TAP_MODERN));
					SoundManager.playTap();
				}
			}
		}, 2400L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					// Hiding the label between presses makes the second "TAP!" read as a separate
					// action; it is shown again at 3200.
					mImageLabelView.setVisible(false);
				}
			}
		}, 2800L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("TAP!");
					mImageLabelView.setVisible(true);
				}
			}
		}, 3200L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					// The bitmap is reset while the tile is hidden so the tile fades back in as
					// the original type.
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.TAP_THEN_TAP_MODERN));
					mTile.setVisible(false);
					SoundManager.playTap();
				}
			}
		}, 3600L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					mImageLabelView.setText(null);
					moveInNextButtonIfNeeded();
				}
			}
		}, 4000L);
		
		XMoveAnimation returnAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerTapPositionX, mPointerTapPositionY, mPointerStartPositionX, mPointerStartPositionY,  
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		returnAnimation.setStartTime(moveAnimation.getEndTime() + 3600L);
		mScene.addAnimation(returnAnimation);
		
		XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(mTile, 
				0, 255, 
				ANIMATION_FADE_IN_TILE_DURATION, XInterpolators.getAccelerateInterpolator());
		alphaAnimation.setStartTime(moveAnimation.getEndTime() + 4700L);
		alphaAnimation.setVisibleAtStart(true);
		mScene.addAnimation(alphaAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					runTapThenTapAnimation();
				}
			}
		}, 6500L);
	}
	
	/**
	 * Here the offsets are added to one clock read rather than to an animation's end time. The
	 * hand reaches below the tile by 1200 ms and presses at 2000, then drags upward at 3200–3900,
	 * and the tile vanishes at 3600. The hand returns at 5500 and the tile fades in at 6600–7200,
	 * the same moment the pass repeats.
	 */
	private void runPullUpAnimation() {
		mLoopAnimation = true;
		
		XMoveAnimation moveAnimation;
		
		long time = mScene.getGameClockProvider().getTime();
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerStartPositionX, mPointerStartPositionY, 
				mPointerCenteredPositionX, mPointerBelowPositionY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + ANIMATION_INITIAL_DELAY);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("HOLD...");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 2000L);
		
		// An accelerating drag, so the pointer is moving fastest as the tile disappears
		// mid-stroke.
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerCenteredPositionX, mPointerBelowPositionY, 
				mPointerCenteredPositionX, mPointerAbovePositionY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateInterpolator());
		moveAnimation.setStartTime(time + 3200L);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					// The label changes at the same moment the upward drag starts, 3200 ms after
					// the clock read.
					mImageLabelView.setText("PULL UP!");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 3200L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					SoundManager.playPullUp();
					mTile.setVisible(false);
				}
			}
		}, 3600L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					mImageLabelView.setText(null);
					moveInNextButtonIfNeeded();
				}
			}
		}, 4300L);
		
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerCenteredPositionX, mPointerAbovePositionY, 
				mPointerStartPositionX, mPointerStartPositionY,  
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + 5500L);
		mScene.addAnimation(moveAnimation);
		
		XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(mTile, 
				0, 255, 
				ANIMATION_FADE_IN_TILE_DURATION, XInterpolators.getAccelerateInterpolator());
		alphaAnimation.setStartTime(time + 6600L);
		alphaAnimation.setVisibleAtStart(true);
		mScene.addAnimation(alphaAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					runPullUpAnimation();
				}
			}
		}, 7200L);
	}
	
	/**
	 * Same timeline as the pull-up demo, but the drag runs along the diagonal zap stroke and plays
	 * the zap sound.
	 */
	private void runZapAnimation() {
		mLoopAnimation = true;
		
		XMoveAnimation moveAnimation;
		
		long time = mScene.getGameClockProvider().getTime();
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerStartPositionX, mPointerStartPositionY, 
				mPointerZapStartX, mPointerZapStartY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + ANIMATION_INITIAL_DELAY);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("HOLD...");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 2000L);
		
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerZapStartX, mPointerZapStartY, 
				mPointerZapEndX, mPointerZapEndY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateInterpolator());
		moveAnimation.setStartTime(time + 3200L);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mImageLabelView.setText("ZAP (IN ANY DIRECTION)!");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 3200L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					SoundManager.playZap();
					mTile.setVisible(false);
				}
			}
		}, 3600L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					mImageLabelView.setText(null);
					moveInNextButtonIfNeeded();
				}
			}
		}, 4300L);
		
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerZapEndX, mPointerZapEndY, 
				mPointerStartPositionX, mPointerStartPositionY,  
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + 5500L);
		mScene.addAnimation(moveAnimation);
		
		XAlphaAnimation alphaAnimation = mAnimationPool.getAlphaAnimation(mTile, 
				0, 255, 
				ANIMATION_FADE_IN_TILE_DURATION, XInterpolators.getAccelerateInterpolator());
		alphaAnimation.setStartTime(time + 6600L);
		alphaAnimation.setVisibleAtStart(true);
		mScene.addAnimation(alphaAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					runZapAnimation();
				}
			}
		}, 7200L);
	}
	
	/**
	 * Instead of moving, the hand blinks between the stop and normal bitmaps over a 4000 ms
	 * key-frame run that starts 500 ms from now. The repost comes 800 ms after that run ends, at
	 * 5300.
	 */
	private void runPoisonAnimation() {
		mLoopAnimation = true;
		
		XKeyFrameAnimation animation;
		
		long time = ANIMATION_INITIAL_DELAY + mScene.getGameClockProvider().getTime();
		
		// The label is made visible before the key frames start, so each flip below keeps it in
		// step with the stop hand.
		mImageLabelView.setText("DO NOT TOUCH!");
		mImageLabelView.setVisible(true);
		mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
		
		animation = new XKeyFrameAnimation(mPointer, 
				mBitmapCache.getBitmap(R.id.POINTER_HAND_STOP), 
				4000L, 
				XInterpolators.getLinearInterpolator());
		// Each add pairs a bitmap with a point in the 0–1 progress of the run: normal at 0.3, stop
		// at 0.35, normal at 0.65, stop at 0.7 and normal at 1.0, giving two short stop flashes.
		animation.setStartTime(time);
		
		animation.add(mBitmapCache.getBitmap(R.id.POINTER_HAND), 0.3f);
		animation.add(mBitmapCache.getBitmap(R.id.POINTER_HAND_STOP), 0.35f);
		animation.add(mBitmapCache.getBitmap(R.id.POINTER_HAND), 0.65f);
		animation.add(mBitmapCache.getBitmap(R.id.POINTER_HAND_STOP), 0.7f);
		animation.add(mBitmapCache.getBitmap(R.id.POINTER_HAND), 1.0f);
		
		animation.setRunOnFrameChange(new Runnable() {			
			@Override
			public void run() {
				// Flips the label on each frame change, so it blinks instead of holding fixed
				// text.
				mImageLabelView.setVisible(!mImageLabelView.isVisible());
			}
		});
		
		mScene.addAnimation(animation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					runPoisonAnimation();
					// Called only on the repost, so the Next button first appears after 5300 ms.
					moveInNextButtonIfNeeded();
				}
			}
		}, 5300L);
	}
	
	/**
	 * The tile is never hidden here; it switches between the poison bitmap and the secret bitmap
	 * to show that zapping or tapping turns it into poison. The hand presses at 1300 ms, drags at
	 * 2500–3200 and releases at 3200. It then moves to the tap point at 5200 and taps at 6700,
	 * releases at 7500 and returns at 8700. At 10400 the tile is set back to the secret bitmap and
	 * the pass repeats.
	 */
	private void runSecretAnimation() {
		mLoopAnimation = true;
		
		XMoveAnimation moveAnimation;
		
		long time = mScene.getGameClockProvider().getTime();
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("HOLD...");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 1300L);
		
		// Targets the zap-end x with the zap-start y, a point above and to the left of the tile.
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerStartPositionX, mPointerStartPositionY, 
				mPointerZapEndX, mPointerZapStartY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateInterpolator());
		moveAnimation.setStartTime(time + 2500L);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mImageLabelView.setText("ZAP...");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 2500L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					SoundManager.playSecret();
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.POISON_MODERN));
				}
			}
		}, 2900L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
				}
			}
		}, 3200L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mImageLabelView.setText("OR...");
					// Brings back the secret bitmap so the second gesture starts from the same
					// tile.
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.SECRET_MODERN));
				}
			}
		}, 4000L);
		
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerZapEndX, mPointerZapStartY, 
				mPointerTapPositionX, mPointerTapPositionY, 
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + 5200L);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND_TAP));
					mImageLabelView.setText("TAP!");
					mImageLabelView.layout(0.5f, 0.5f, mBackground, 0.5f, 0.2f);
				}
			}
		}, 6700L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					SoundManager.playSecret();
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.POISON_MODERN));
				}
			}
		}, 7100L);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mPointer.setBitmap(mBitmapCache.getBitmap(R.id.POINTER_HAND));
					mImageLabelView.setText(null);
					moveInNextButtonIfNeeded();
				}
			}
		}, 7500L);
		
		moveAnimation = mAnimationPool.getMoveAnimation(mPointer, 
				mPointerTapPositionX, mPointerTapPositionY, 
				mPointerStartPositionX, mPointerStartPositionY,  
				ANIMATION_MOVE_TO_POSITION_DURATION, XInterpolators.getAccelerateDecelerateInterpolator());
		moveAnimation.setStartTime(time + 8700L);
		mScene.addAnimation(moveAnimation);
		
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if(mLoopAnimation) {
					mTile.setBitmap(mBitmapCache.getBitmap(R.id.SECRET_MODERN));
					runSecretAnimation();
				}
			}
		}, 10400L);
	}
	
	/**
	 * Slides the button in from one scene width to the right of its laid-out x. Because the move
	 * shows the view at its start, later calls find it visible and do nothing, so the button
	 * slides in once.
	 */
	private void moveInNextButtonIfNeeded() {
		if (!mNextView.isVisible()) {
			XMoveAnimation moveAnimation;
			float x = mNextView.getX();
			moveAnimation = mAnimationPool.getMoveAnimation(mNextView, 
					mScene.getWidth() + x, 
					mNextView.getY(), 
					mNextView.getX(), 
					mNextView.getY(), 
					ANIMATION_MOVE_TO_POSITION_DURATION, 
					XInterpolators.getDecelerateInterpolator());
			moveAnimation.setVisibleAtStart(true);
			mScene.addAnimation(moveAnimation);
		}
	}

	/**
	 * reverse has no effect here. An mType that matches none of the six ids starts no demo, and
	 * the pointer stays at its start point.
	 */
	@Override
	public void show(boolean reverse) {
		if(mType == R.id.TAP_MODERN) {
			runTapAnimation();
		} 
		else if(mType == R.id.ZAP_MODERN) {
			runZapAnimation();
		} 
		else if(mType == R.id.PULL_UP_MODERN) {
			runPullUpAnimation();
		}
		else if(mType == R.id.POISON_MODERN) {
			runPoisonAnimation();
		}
		else if(mType == R.id.TAP_THEN_TAP_MODERN) {
			runTapThenTapAnimation();
		}
		else if(mType == R.id.SECRET_MODERN) {
			runSecretAnimation();
		}
	}

	/**
	 * Stops the loop and reports the hide as done right away. There is no hide animation, whatever
	 * the value of reverse.
	 */
	@Override
	public void hide(boolean reverse) {
		mLoopAnimation = false;
		mEngine.onHideAnimationDone();
	}

	/**
	 * Reacts only to ACTION_DOWN inside the visible Next button, and returns true for every event,
	 * so all touches are consumed. The loop flag is cleared first so queued steps stop before the
	 * screen changes. Only when a level follows is the tutorial marked as seen and the save
	 * started.
	 */
	@Override
	public boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mNextView.isVisible() 
				&& mNextView.contains(event.getX(), event.getY())) {
			mLoopAnimation = false;
			if (mLevel > 0) {
				mEngine.loadLevel(mLevel, false);
				Settings.setHasSeenTutorial(mType, true);
				SaveFileManager.getInstance().startSavingData(mScene.getContext());
			} else {
				mEngine.showMainMenuScreen(false);
			}
			SoundManager.playButtonClick();
		}
		return true;
	}

	@Override
	public void release() {
		
	}
}
