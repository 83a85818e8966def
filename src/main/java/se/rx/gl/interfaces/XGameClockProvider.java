package se.rx.gl.interfaces;

/**
 * Provides access to a frame specific clock for synchronization
 * purposes
 */
public interface XGameClockProvider {
	/**
	 * Returns the current time of the game clock
	 * @return The time in milliseconds
	 */
	long getTime();
}
