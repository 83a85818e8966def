/*
 * Container that only accepts WaveView children; each of its three add paths throws
 * IllegalArgumentException for any other view type before delegating to XView.
 */
package se.rx.prototypealpha.view;

import se.rx.gl.XScene;
import se.rx.gl.view.XView;

public class PlayAreaView extends XView {

	public PlayAreaView(final XScene scene, final float xLeft, final float yTop, final int width, final int height) {
		super(scene, xLeft, yTop, width, height);
	}
	
	@Override
	public void add(final XView view) {
		if (!(view instanceof WaveView)) {
			throw new IllegalArgumentException();
		}
		super.add(view);
	}

	@Override
	protected void add(final XView view, final int i) {
		if (!(view instanceof WaveView)) {
			throw new IllegalArgumentException();
		}
		super.add(view, i);
	}

	@Override
	protected void addFirst(final XView view) {
		if (!(view instanceof WaveView)) {
			throw new IllegalArgumentException();
		}
		super.addFirst(view);
	}
}
