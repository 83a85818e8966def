/*
 * Shows a game-over screen for one failed level. load places three labels, each 1/20 of the scene
 * height tall, down the centre with the tile count in the middle one. Any press reloads the same
 * level, as a bonus level when the bonus flag is set. show does nothing, and hide reports done at
 * once.
 */
package se.rx.prototypealpha.screens;

import android.view.MotionEvent;

import se.rx.gl.view.XImageLabelView;
import se.rx.prototypealpha.Engine;

public class RetryScreen extends Screen {

	private final long mTiles;
	private final long mMaxTiles;

	private final int mLevel;
	private final boolean mBonus;

    public RetryScreen(Engine engine, int level, boolean bonus, long tiles, long maxTiles) {
        super(engine);

		mLevel = level;
		mBonus = bonus;

		mTiles = tiles;
		mMaxTiles = maxTiles;
    }

	@Override
	public void load() {
		// "GAME OVER!"
		XImageLabelView gameOver = new XImageLabelView(mScene, mScene.getHeight() / 20, "GAME OVER!");
		gameOver.layout(0.5f, 0.5f, mScene, 0.5f, 0.4f);
		mScene.add(gameOver);

		// "Died on tile X of Y."
		XImageLabelView diedText = new XImageLabelView(mScene, mScene.getHeight() / 20,
				"Died on tile " + mTiles + " of " + mMaxTiles + ".");
		diedText.layout(0.5f, 0.5f, mScene, 0.5f, 0.5f);
		mScene.add(diedText);

		// "TAP to try again!"
		XImageLabelView triesText = new XImageLabelView(mScene, mScene.getHeight() / 20, "TAP to try again!");
		triesText.layout(0.5f, 0.5f, mScene, 0.5f, 0.6f);
		mScene.add(triesText);
	}

	@Override
	public void release() {

	}

	@Override
	public void show(boolean reverse) {

	}

	@Override
	public void hide(boolean reverse) {
		mEngine.onHideAnimationDone();
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		int eventAction = event.getAction();
		// Each press starts a reload, passing true in both branches.
		if (eventAction == MotionEvent.ACTION_DOWN) {
			if (mBonus) {
				mEngine.loadBonusLevel(mLevel, true);
			} else {
				mEngine.loadLevel(mLevel, true);
			}
		}
		return true;
	}
}
