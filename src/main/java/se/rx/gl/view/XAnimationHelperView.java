package se.rx.gl.view;

import se.rx.gl.XScene;

/**
 * A helper view that can be used to temporarily set a view hierarchy to invisible
 */
public class XAnimationHelperView extends XView {
	public XAnimationHelperView(XScene scene) {
		super(scene);
		// This goes through the override, so only descendants start hidden, not this view itself.
		setVisible(false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		//only children should be invisible
		setDescendantVisibility(visible);
	}
}
