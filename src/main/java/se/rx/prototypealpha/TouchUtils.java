package se.rx.prototypealpha;

import android.view.MotionEvent;

/**
 * The count includes a pointer that is just lifting in ACTION_POINTER_UP.
 */
public class TouchUtils {
    // Number of active touches on the screen
    public static int getPointerCount(MotionEvent e) {
        return e.getPointerCount();
    }

}
