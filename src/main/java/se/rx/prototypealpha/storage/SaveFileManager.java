package se.rx.prototypealpha.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import se.rx.prototypealpha.SoundManager;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Settings;

/**
 * Handles the saving and loading of PAS (Prototype Alpha Save) files on a single
 * background executor. PAS files contain level progress and settings.
 *
 * Load: Call startLoadingData to add the passed listener to the list of listeners
 * notified when loading has finished. Only the first call starts a load; calls made
 * after loading has finished are ignored.
 *
 * Save: Call startSavingData to save all current data.
 */
public class SaveFileManager {

    private boolean mIsLoaded = false;
    private ArrayList<SaveFileListener> mListeners = new ArrayList<SaveFileListener>();

    private final Executor mStorageExecutor = Executors.newSingleThreadExecutor();
    private final AtomicBoolean mIsLoading = new AtomicBoolean(false);

    private static SaveFileManager sInstance;

    private SaveFileManager() {
    }

    public boolean isLoaded() {
        return mIsLoaded;
    }

    /**
     * Creates the shared instance on the first call.
     */
    public static SaveFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new SaveFileManager();
        }

        return sInstance;
    }

    /**
     * Listeners added while a load is running are notified too. compareAndSet lets only the first
     * caller start the task. mIsLoading is never cleared, so later calls rely on mIsLoaded.
     */
    public void startLoadingData(SaveFileListener listener, final Context context) {
        if (mIsLoaded) {
            return;
        }

        mListeners.add(listener);
        if (mIsLoading.compareAndSet(false, true)) {
            // Runs on the single-thread mStorageExecutor, so a save queued meanwhile runs only
            // after this load, and saves never overlap.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    SaveFileParser parser = new SaveFileParser();
                    parser.load(context);
                    // Sounds are set up only if sound was on in the loaded settings.
                    if (Settings.isSoundOn()) {
                        SoundManager.init(context);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread. Missing levels are filled in before listeners see
                    // mIsLoaded.
                    Levels.initMissingLevels();

                    mIsLoaded = true;
                    for (SaveFileListener listener : mListeners) {
                        listener.onLoaded();
                    }
                    mListeners.clear();
                }
            }.executeOnExecutor(mStorageExecutor);
        }
    }

    public void startSavingData(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SaveFileParser parser = new SaveFileParser();
                parser.save(context);
                return null;
            }
        }.executeOnExecutor(mStorageExecutor);
    }
}
