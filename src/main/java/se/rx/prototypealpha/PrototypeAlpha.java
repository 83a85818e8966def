/*
 * Activity that builds an Engine from the layout's rendering view and banner, then forwards back
 * presses and lifecycle events to it. onCreate calls init before starting the save-file load, and
 * the load's listener later calls onSaveFileLoaded on that same engine. The rendering view is
 * passed as each of init's three arguments.
 */
package se.rx.prototypealpha;

import android.app.Activity;
import android.os.Bundle;

import se.rx.gl.XHardwareAcceleratedRenderingView;
import se.rx.prototypealpha.storage.SaveFileListener;
import se.rx.prototypealpha.storage.SaveFileManager;

/**
 * The start: builds the engine on the rendering view and the banner, and loads the save file.
 */
public class PrototypeAlpha extends Activity {

    private Engine mEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prototype_alpha);

        final XHardwareAcceleratedRenderingView renderingView = findViewById(R.id.hardwareRenderingView);
        mEngine = new Engine(this, findViewById(R.id.adView));
        mEngine.init(renderingView, renderingView, renderingView);

        SaveFileManager.getInstance().startLoadingData(new SaveFileListener() {
            @Override
            public void onLoaded() {
                mEngine.onSaveFileLoaded();
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        mEngine.onBackButtonPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEngine.onResume();
    }

    @Override
    protected void onDestroy() {
        // The engine is torn down before the activity's own destruction runs.
        mEngine.onDestroy();
        super.onDestroy();
    }
}
