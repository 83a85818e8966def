/*
 * Callback run on the main thread once saved data has loaded.
 */
package se.rx.prototypealpha.storage;

public interface SaveFileListener {
    void onLoaded();
}
