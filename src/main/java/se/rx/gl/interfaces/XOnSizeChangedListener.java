package se.rx.gl.interfaces;

/**
 * Receives view size changes once registered through XRenderingView.setOnSizeChangedListener.
 */
public interface XOnSizeChangedListener {
	/**
	 * Called when a view size has been changed for some reason.
	 * @param width The new width
	 * @param height The new height
	 */
	void onSizeChanged(int width, int height);
}
