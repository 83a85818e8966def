/*
 * Shows a fixed page of text lines centred across the scene and returns to the main menu on any
 * press. Title and body sizes scale with scene height, and each line is placed at a set fraction
 * of the height.
 */
package se.rx.prototypealpha.screens;

import android.view.MotionEvent;

import se.rx.gl.view.XImageLabelView;
import se.rx.prototypealpha.Engine;

public class InfoScreen extends Screen
{
	public InfoScreen(final Engine engine)
	{
		super(engine);
	}

	@Override
	public void load()
	{
		final int titleTextSize = mScene.getHeight() / 12;
		final int bodyTextSize = mScene.getHeight() / 25;

		XImageLabelView label = new XImageLabelView(mScene, titleTextSize, "Thank you for playing! :)");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.3F);
		mScene.add(label);

		// Lines in the same sentence sit 0.05 of the height apart; a new group starts 0.1 below
		// the previous line, as at 0.4, 0.5 and 0.7.
		label = new XImageLabelView(mScene, bodyTextSize, "Want to play more levels and new modes?");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.4F);
		mScene.add(label);

		label = new XImageLabelView(mScene, bodyTextSize, "Rate, share with your friends, write a review... anything helps!");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.5F);
		mScene.add(label);

		label = new XImageLabelView(mScene, bodyTextSize, "Remember, I'm a single person with a full time job.");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.55F);
		mScene.add(label);

		label = new XImageLabelView(mScene, bodyTextSize, "Making this game takes a lot of time (all my weekends and holidays).");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.6F);
		mScene.add(label);

		label = new XImageLabelView(mScene, bodyTextSize, "I will try adding new levels and features as often I can,");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.7F);
		mScene.add(label);

		label = new XImageLabelView(mScene, bodyTextSize, "as long as enough people keep playing.");
		label.layout(0.5F, 0.5F, mScene, 0.5F, 0.75F);
		mScene.add(label);
	}

	@Override
	public void show(final boolean reverse)
	{

	}

	@Override
	public void hide(final boolean reverse)
	{
		// Nothing animates out, so the engine is told hiding is finished at once.
		mEngine.onHideAnimationDone();
	}

	@Override
	public boolean handleTouch(final MotionEvent event)
	{
		// A press anywhere goes back to the main menu, and the touch is always reported as
		// handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mEngine.showMainMenuScreen(false);
		}

		return true;
	}

	@Override
	public void release()
	{

	}
}
