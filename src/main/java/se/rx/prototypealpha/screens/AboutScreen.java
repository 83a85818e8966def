/*
 * Builds a static credits screen: a dialog on the left holding stacked header and text labels, and
 * a scaled picture on the right. Sizes are taken as fractions of the scene, so the layout scales
 * with the display. Bitmaps are registered in the cache in load before the views that read them
 * are made. Hiding finishes at once, and any press returns to the main menu.
 */
package se.rx.prototypealpha.screens;

import android.view.MotionEvent;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;

public class AboutScreen extends Screen
{
	private XImageView mDialogBackground;

	private final XBitmapCache mBitmapCache;

    /**
     * Stacks labels vertically in the order they are added, by tracking the last view added.
     */
    private class TextWrapperView extends XView
    {
        private final int mHeaderSize;
        private final int mTextSize;
        private XView mPreviousView;

        public TextWrapperView(final XScene scene, final int headerSize, final int textSize)
        {
            super(scene);
            mHeaderSize = headerSize;
            mTextSize = textSize;
        }

        /**
         * Headers are drawn in a fixed yellow colour and use the larger size; the first label
         * added gets no layout call, and each later header uses a larger offset (3.0) against the
         * label above than text lines do (1.5).
         */
        public void addHeader(final String text)
        {
            final XImageLabelView header = new XImageLabelView(mScene, mHeaderSize, text, 0xFFF4CC13);
            if (mPreviousView != null)
                header.layout(0.5F, 0.0F,
                        mPreviousView, 0.5F, 3.0F);
            add(header);
            mPreviousView = header;
        }

        public void addText(final String text)
        {
            final XImageLabelView textLabel = new XImageLabelView(mScene, mTextSize, text);
            if (mPreviousView != null)
                textLabel.layout(0.5F, 0.0F,
                        mPreviousView, 0.5F, 1.5F);
            add(textLabel);
            mPreviousView = textLabel;
        }
    }

	public AboutScreen(final Engine engine)
	{
		super(engine);
		mBitmapCache = XBitmapCache.getInstance(mScene.getContext().getResources());
	}

	@Override
	public void load()
	{
		// For a 1000x600 scene, the dialog nine-patch is 400x480 pixels.
		final int dialogWidth = (int) (mScene.getWidth() * .40F);
		final int dialogHeight = (int) (mScene.getHeight() * .80F);

		mBitmapCache.addNinePatch(R.id.DIALOG_BACKGROUND, R.drawable.dialog_background_golden, dialogWidth, dialogHeight, false);

		// Height keeps a 439:363 aspect ratio at 40% of scene width; for a 1000-wide scene this
		// gives 400x330 after truncating 330.75.
		mBitmapCache.addScaledBitmap(R.id.NIECE, R.drawable.niece,
			(int) (mScene.getWidth() * .40F), (int) (mScene.getWidth() * .40F * 363f / 439f));

		final XImageView scaryImage = new XImageView(mScene, mBitmapCache.getBitmap(R.id.NIECE));
		scaryImage.layout(0.5F, 0.5F,
			mScene, 0.725F, 0.5F);
		mScene.add(scaryImage);

		mDialogBackground = new XImageView(mScene, mBitmapCache.getBitmap(R.id.DIALOG_BACKGROUND));
		mDialogBackground.layout(0.5F, 0.5F,
			mScene, 0.25F, 0.5F);
		mScene.add(mDialogBackground);

		// For a 600-pixel-high scene, headers get 27 and text 22 (22.8 truncated).
		final int headerSize = (int) (mScene.getHeight() * .045F);
		final int textSize = (int) (mScene.getHeight() * .038F);

		final TextWrapperView textWrapperView = new TextWrapperView(mScene, headerSize, textSize);
        textWrapperView.addHeader("DEDICATED TO");
        textWrapperView.addText("MY NIECE");
        textWrapperView.addHeader("GAME BY");
        textWrapperView.addText("JOHN \"JDOEX\" DOE");
        textWrapperView.addHeader("SPECIAL THANKS TO");
        textWrapperView.addText("MY FAMILY AND FRIENDS");
        textWrapperView.addHeader("SOME SOUNDS BY");
        textWrapperView.addText("SAM SOUNDMAKER");
        // All labels are added before envelopChildren, and the wrapper is laid out against the
        // dialog only after that call.
        textWrapperView.envelopChildren();
        textWrapperView.layout(0.5F, 0.5F,
			mDialogBackground, 0.5F, 0.5F);
		mDialogBackground.add(textWrapperView);
	}

	@Override
	public void show(final boolean reverse)
	{

	}

	@Override
	public void hide(final boolean reverse)
	{
		// No hide animation is run, so the engine is told straight away that hiding is done.
		mEngine.onHideAnimationDone();
	}

	@Override
	public boolean handleTouch(final MotionEvent event)
	{
		// Any press anywhere leaves the screen; the event is reported as handled in every case.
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
