/*
 * Shows the infinity mode screen: a dialog listing the stored high score and a rank, plus a play
 * button that starts the infinity level. Layout is computed inside bounds that exclude the banner
 * strip at the top, and every size is a fraction of that area. load caches the dialog, digit and
 * button bitmaps before creating the views that use them. Touches are always consumed, and only a
 * press inside the play button acts.
 */
package se.rx.prototypealpha.screens;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

import se.rx.gl.XScene;
import se.rx.gl.XUtils;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.interfaces.XBounds;
import se.rx.gl.view.XImageLabelView;
import se.rx.gl.view.XImageView;
import se.rx.gl.view.XView;
import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.BitmapCacheUtils;
import se.rx.prototypealpha.data.InfinityLevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Score;
import se.rx.prototypealpha.view.NumberView;

public class InfinityScreen extends Screen
{
	private XImageView mPlayView;

	private XImageView mDialogBackground;

	/**
	 * Fetched once in the constructor; load reads the high score from it.
	 */
	private final InfinityLevelData mInfinityLevelData;
	private final Score mScore;

	private final XBitmapCache mBitmapCache = XBitmapCache.getInstance(mScene.getContext().getResources());

    /**
     * Stacks headers, text and number views vertically, each laid out against the view added
     * before it; the first has no layout call.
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

        public void addHeader(final String text)
        {
            final XImageLabelView header = new XImageLabelView(mScene, mHeaderSize, text, 0xFFF4CC13);
            if (mPreviousView != null)
                header.layout(0.5F, 0.0F,
                        mPreviousView, 0.5F, 2.0F);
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

        /**
         * Number views use the digit bitmaps cached under NUMBER_IDS, so cacheNumbers must run
         * before this is called.
         */
        public void addNumber(final long number)
        {
            final NumberView nv = new NumberView(mScene, number, 0L, number, true, BitmapCacheUtils.NUMBER_IDS);
            if (mPreviousView != null)
                nv.layout(0.5F, 0.0F,
                        mPreviousView, 0.5F, 1.65F);
            add(nv);
            mPreviousView = nv;
        }
    }


	public InfinityScreen(final Engine engine, final Score score)
	{
		super(engine);
		mScore = score;
		mInfinityLevelData = Levels.getInfinityLevelData();
	}

	@Override
	public void load()
	{
        // Bounds start at the banner's bottom edge and span the remaining height, so the dialog
        // and play button are centred away from the banner.
        final int screenHeightWithoutBanner = mScene.getHeight() - mEngine.getBannerHeight();
		final XBounds bounds = XUtils.getBoundsFor(0F, mEngine.getBannerHeight(),
            mScene.getWidth(), screenHeightWithoutBanner);

		final int dialogWidth = (int) (mScene.getWidth() * .40F);
		final int dialogHeight = (int) (screenHeightWithoutBanner * .40F);

		mBitmapCache.addNinePatch(R.id.DIALOG_BACKGROUND, R.drawable.dialog_background_golden, dialogWidth, dialogHeight, false);

		// Digits are 14% of dialog height; with a 200-pixel dialog they are 28 high and (int)(28 *
		// 0.5660377) = 15 wide.
		final int numbersHeight = (int) (dialogHeight * .14F);
		// SRC_IN with opaque white keeps each digit's alpha but paints its pixels white.
		final PorterDuffColorFilter filter = new PorterDuffColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
		BitmapCacheUtils.cacheNumbers(mBitmapCache, BitmapCacheUtils.NUMBER_IDS, (int) (numbersHeight * 0.5660377F), numbersHeight, filter);

		mDialogBackground = new XImageView(mScene, mBitmapCache.getBitmap(R.id.DIALOG_BACKGROUND));
		mDialogBackground.layout(0.5F, 0.5F,
			bounds, 0.25F, 0.5F);
		mScene.add(mDialogBackground);

        // Headers use 12% of the dialog height, text and numbers share the digit height.
        final TextWrapperView textWrapperView = new TextWrapperView(mScene, (int) (dialogHeight * .12f), numbersHeight);
        textWrapperView.addHeader("YOUR HIGH-SCORE");
        textWrapperView.addNumber(mInfinityLevelData.getMaxScoreScore());
        textWrapperView.addHeader("WORLD RANK");
        textWrapperView.addNumber(2);
        textWrapperView.envelopChildren();
        textWrapperView.layout(0.5F, 0.5F,
			mDialogBackground, 0.5F, 0.5F);
		mDialogBackground.add(textWrapperView);

		// With 540 usable pixels, selectorSize is 20, giving an 80x80 play button and an 80x40
		// holder.
		final int selectorSize = screenHeightWithoutBanner / 27;

		mBitmapCache.addScaledBitmap(R.id.PLAY_BUTTON, R.drawable.play_dark_300x300, 4 * selectorSize, 4 * selectorSize);
		mBitmapCache.addScaledBitmap(R.id.HOLDER_FRONT_LARGE, R.drawable.holder_top_front_300x150, 4 * selectorSize, 2 * selectorSize);

		mPlayView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.PLAY_BUTTON));
		mPlayView.layout(0.5F, 0.0F,
			bounds, 0.5F, 0.75F);
		mScene.add(mPlayView);

		// The holder is added to the play view rather than to the scene, and laid out against it
		// with matching (0, 1) fractions.
		final XImageView holderView = new XImageView(mScene, mBitmapCache.getBitmap(R.id.HOLDER_FRONT_LARGE));
		holderView.layout(0.0F, 1.0F,
			mPlayView, 0.0F, 1.0F);
		mPlayView.add(holderView);
	}

	@Override
	public void show(final boolean reverse)
	{

	}

	@Override
	public void hide(final boolean reverse)
	{
		// No hide animation, so completion is reported immediately.
		mEngine.onHideAnimationDone();
	}

	@Override
	public boolean handleTouch(final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			final float X = event.getX();
			final float Y = event.getY();

			// A tap on the play button starts the infinity level. Touches anywhere else are still
			// consumed.
			if (mPlayView.contains(X, Y))
			{
				mEngine.loadLevel(Levels.LEVEL_INFINITY, false);
				SoundManager.playButtonClick();
			}
		}

		return true;
	}

	@Override
	public void release()
	{

	}
}
