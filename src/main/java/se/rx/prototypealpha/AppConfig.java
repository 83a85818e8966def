/*
 * Compile-time switches for save-file retry counts and debug touch drawing, all debugging off.
 */
package se.rx.prototypealpha;

public class AppConfig {
	public static final int SAVE_FILE_READ_RETRIES = 5;
	public static final int SAVE_FILE_WRITE_RETRIES = 10;
	
	public static final boolean DEBUG = false;
	public static final boolean DRAW_TOUCH_LINES = false;
	public static final boolean DRAW_TOUCH_DOTS = false;
}
