/*
 * Keeps one shared SoundPool and the sample IDs loaded into it, all static. init loads every
 * sample once, and only when sound is switched on. Each play method checks that the pool exists
 * and that sound is still on, so switching sound off silences them without releasing anything.
 * release frees the pool, and the next init loads everything again. The looping score sound keeps
 * its stream ID so that stopScore can end it.
 */
package se.rx.prototypealpha;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import se.rx.prototypealpha.data.Settings;

public class SoundManager {
	/**
	 * Null before init, when sound was off at init, and after release; isSoundLoaded and every
	 * play method test this.
	 */
	private static SoundPool 	 sSounds;
	private static int 			 sButtonClick;
	private static int			 sTap;
	private static int			 sZap;
	private static int			 sPullDown;
	private static int			 sPullUp;
	private static int			 sSecret;
	private static int			 sFail;
	private static int			 sGameOver;
	private static int			 sScoreCoins;
	private static int			 sScoreStar;
	private static int			 sScoreTada;
	private static int			 sGlassBreak;
	private static int			 sTouchDown;
	/**
	 * A stream ID returned by play, not a sample ID; stop needs it.
	 */
	private static int 			 sScoreStreamId;
	private static int			 sLevelSelectStar;
	private static int			 sLevelSelectBonus;
	private static int			 sLevelSelectLevel;

	public static boolean isSoundLoaded() {
		return (sSounds != null);
	}
	
	public static void init(Context context) {
		// A pool that already exists makes repeated init calls no-ops. If sound is off here, no
		// pool is made, and the play methods stay silent until init runs again with sound on.
		if (sSounds == null) {
			if (Settings.isSoundOn()) {
				// Allows at most 10 streams at once on the music stream; the last argument is the
				// unused quality setting, 0.
				sSounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
				
				// load works asynchronously and returns a sample ID at once, so a sound played
				// right after init may not be ready yet.
				sButtonClick = sSounds.load(context, R.raw.buttonclick, 1);
				sTap         = sSounds.load(context, R.raw.tapscore, 1);
				sZap         = sSounds.load(context, R.raw.swipeperfect, 1);
				sPullDown    = sSounds.load(context, R.raw.pulldown, 1);
				sPullUp      = sSounds.load(context, R.raw.swipeup, 1);
				sSecret      = sSounds.load(context, R.raw.secret, 1);
				sFail        = sSounds.load(context, R.raw.failcandidate2, 1);
				sGameOver    = sSounds.load(context, R.raw.gameover1, 1);
				sScoreCoins	 = sSounds.load(context, R.raw.coin_score, 1);
				sScoreStar	 = sSounds.load(context, R.raw.star_score2, 1);	
				sScoreTada	 = sSounds.load(context, R.raw.tada_mike_koenig, 1);	
				sGlassBreak	 = sSounds.load(context, R.raw.glass_break_mike_koenig, 1);	
				sTouchDown	 = sSounds.load(context, R.raw.upper_cut_mike_koenig, 1);	
				sLevelSelectStar   = sSounds.load(context, R.raw.star_double, 1);	
				sLevelSelectBonus  = sSounds.load(context, R.raw.fly_up, 1);	
				sLevelSelectLevel  = sSounds.load(context, R.raw.fall_down3, 1);	
			}
		}
	}
	
	public static void release() {
		if (sSounds != null) {
			sSounds.release();
			// Clearing the reference lets the next init build a fresh pool and turns every play
			// call into a no-op meanwhile.
			sSounds = null;
		}
	}
	
	public static void playLevelSelectStar() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			// The arguments are left volume, right volume, priority, loop count 0 (play once) and
			// normal rate; when all 10 streams are busy, the pool stops lower-priority ones first.
			sSounds.play(sLevelSelectStar, 1.0f, 1.0f, 100, 0, 1.0f);
		}
	}
	
	public static void playLevelSelectBonus() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sLevelSelectBonus, 1.0f, 1.0f, 100, 0, 1.0f);
		}
	}
	
	public static void playLevelSelectLevel() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sLevelSelectLevel, 1.0f, 1.0f, 100, 0, 1.0f);
		}
	}
		
	public static void playButtonClick() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sButtonClick, 1.0f, 1.0f, 100, 0, 1.0f);
		}
	}

	public static void playTap() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sTap, 1.0f, 1.0f, 100, 0, 1.0f);
		}		
	}
	
	public static void playZap() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			// Priority 99 ranks just below the tap and button sounds at 100.
			sSounds.play(sZap, 1.0f, 1.0f, 99, 0, 1.0f);
		}		
	}

	public static void playPullDown() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sPullDown, 1.0f, 1.0f, 90, 0, 1.0f);
		}		
	}
	
	public static void playPullUp() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sPullUp, 1.0f, 1.0f, 90, 0, 1.0f);
		}		
	}

	public static void playSecret() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sSecret, 1.0f, 1.0f, 100, 0, 1.0f);
		}		
	}
	
	public static void playFail() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			// Plays the glass-break sample, the same one playLifeLost uses; the sFail sample is
			// played by playReachBottom instead.
			sSounds.play(sGlassBreak, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}

	public static void playReachBottom() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			// Priority 101 is the highest used here, so this sound is the last to be cut when
			// streams run short.
			sSounds.play(sFail, 1.0f, 1.0f, 101, 0, 1.0f);
		}		
	}
	
	public static void playGameOver() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sGameOver, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}

	public static void playScore() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			// A loop count of 50 repeats the sample 50 more times after the first play; stopScore
			// ends it sooner through the saved stream ID.
			sScoreStreamId = sSounds.play(sScoreCoins, 1.0f, 1.0f, 50, 50, 1.0f);
		}
	}
	
	public static void stopScore() {
		// Stops also when sound was switched off while the loop played.
		if (sSounds != null) {
			sSounds.stop(sScoreStreamId);
		}
	}
	
	public static void playStar() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sScoreStar, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}
	
	public static void playTada() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sScoreTada, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}
	
	public static void playLifeLost() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sGlassBreak, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}

	public static void playTouchDown() {
		if ((sSounds != null) && Settings.isSoundOn()) {
			sSounds.play(sTouchDown, 1.0f, 1.0f, 50, 0, 1.0f);
		}		
	}
}
