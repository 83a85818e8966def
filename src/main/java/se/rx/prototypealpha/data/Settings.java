/*
 * Holds app-wide settings in static fields: a sound flag and one "seen" flag per tutorial tile
 * type. setHasSeenTutorial maps a tile-type resource id to its flag, resetTutorials clears them
 * all, and the has-seen getters read them back. Every tutorial flag starts false.
 */
package se.rx.prototypealpha.data;

import se.rx.prototypealpha.R;

/**
 * Data container for settings-related information. Static variables and functions are
 * used since this is accessed from many different locations.
 */
public class Settings {

    /**
     * Whether sound is on or off
     */
    public static boolean sSoundOn = true;

    /**
     * Writes the same public field that isSoundOn reads, so code can also change it directly.
     */
    public static void setSoundOn(boolean soundOn) {
        Settings.sSoundOn = soundOn;
    }

    public static boolean isSoundOn() {
        return sSoundOn;
    }



    /**
     * Whether the user has seen the tutorials
     */
    private static boolean sHasSeenTapTutorial;
    /**
     * Like the tap flag, each of these starts false until setHasSeenTutorial or a load sets it.
     */
    private static boolean sHasSeenZapTutorial;
    private static boolean sHasSeenPullUpTutorial;
    private static boolean sHasSeenPoisonTutorial;
    private static boolean sHasSeenTapThenTapTutorial;
    private static boolean sHasSeenSecretTutorial;

    /**
     * Only the six MODERN ids are matched, and any other id changes no flag.
     */
    public static void setHasSeenTutorial(int type, boolean seen) {
        if (type == R.id.TAP_MODERN) {
            sHasSeenTapTutorial = seen;
        } else if (type == R.id.ZAP_MODERN) {
            sHasSeenZapTutorial = seen;
        } else if (type == R.id.PULL_UP_MODERN) {
            sHasSeenPullUpTutorial = seen;
        } else if (type == R.id.POISON_MODERN) {
            sHasSeenPoisonTutorial = seen;
        } else if (type == R.id.TAP_THEN_TAP_MODERN) {
            sHasSeenTapThenTapTutorial = seen;
        } else if (type == R.id.SECRET_MODERN) {
            sHasSeenSecretTutorial = seen;
        }
    }

    /**
     * Sets every tutorial flag back to false; the sound setting is left untouched.
     */
    public static void resetTutorials() {
        sHasSeenTapTutorial = false;
        sHasSeenZapTutorial = false;
        sHasSeenPullUpTutorial = false;
        sHasSeenPoisonTutorial = false;
        sHasSeenTapThenTapTutorial = false;
        sHasSeenSecretTutorial = false;
    }

    /**
     * Returns false until setHasSeenTutorial is called with R.id.TAP_MODERN and true.
     */
    public static boolean hasSeenTapTutorial() {
        return sHasSeenTapTutorial;
    }

    public static boolean hasSeenZapTutorial() {
        return sHasSeenZapTutorial;
    }

    public static boolean hasSeenPullUpTutorial() {
        return sHasSeenPullUpTutorial;
    }

    public static boolean hasSeenPoisonTutorial() {
        return sHasSeenPoisonTutorial;
    }

    public static boolean hasSeenTapThenTapTutorial() {
        return sHasSeenTapThenTapTutorial;
    }

    public static boolean hasSeenSecretTutorial() {
        return sHasSeenSecretTutorial;
    }
}
