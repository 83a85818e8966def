/*
 * Hands the engine's scene to each screen and keeps the engine for subclasses to use.
 */
package se.rx.prototypealpha.screens;

import se.rx.gl.XScreen;
import se.rx.prototypealpha.Engine;

public abstract class Screen extends XScreen {

    protected final Engine mEngine;

    public Screen(Engine engine) {
        super(engine.getScene());
        mEngine = engine;
    }
}
