package se.rx.gl.interfaces;

import se.rx.gl.XScene;
import se.rx.gl.XScreen;

/**
 * An interface representing a rendering view
 *
 */
public interface XRenderingView {
	/**
	 * Returns the width of the view in current units (pixels)
	 * @return The width 
	 */
	int getVisibleWidth();
	
	/**
	 * Returns the height of the view in current units (pixels)
	 * @return The height
	 */
	int getVisibleHeight();
	
	/**
	 * Sets the current screen/scene
	 * @param screen A class extending XScreen 
	 */
	void setScreen(XScreen screen);
	
	/**
	 * Sets the scene only
	 * @param scene A class extending XScene
	 */
	void setScene(XScene scene);
	
	/**
	 * Sets whether the screen should be continuously rendered or rendered on demand.
	 * @param autoInvalidate True if screen needs to be constantly rendered
	 */
	void setAutoInvalidate(boolean autoInvalidate);
	
	/**
	 * Adds a callback that is called when the size of the view changes
	 * @param onSizeChangedListener The listener 
	 */
	void setOnSizeChangedListener(XOnSizeChangedListener onSizeChangedListener);
}
