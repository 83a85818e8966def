/*
 * Constant debug flags named for logging, frame rate and views; each is false.
 */
package se.rx.gl;

public class XDebug
{
	public static final boolean LOG = false;
	public static final boolean FPS = false;
	public static final boolean VIEWS = false;
}
