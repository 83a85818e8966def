/*
 * A drawing surface that ties a game engine thread's life to the surface's life. It registers
 * itself as the holder's callback, builds and starts a new XGameEngine each time the surface is
 * created, and routes touches to that engine. When the surface is destroyed it stops the engine
 * and waits for the thread to end.
 */
package se.rx.prototypealpha;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RenderingView extends SurfaceView implements SurfaceHolder.Callback {

    private XGameEngine mGameEngine;

    public RenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        // 8 bits per channel
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);

        setFocusable(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("RenderingView surfaceCreated!");

        mGameEngine = new XGameEngine(this);
        mGameEngine.start();

        // Start listening to touch events
        setOnTouchListener(mGameEngine);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        System.out.println("RenderingView surfaceChanged!");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("RenderingView surfaceDestroyed!");

        // Try to quit game engine thread
        boolean retry = true;
        // Retries the join until it returns without interruption, so this callback returns only
        // after the engine thread has finished.
        while (retry) {
            try {
                mGameEngine.setRunning(false);
                mGameEngine.join();
                retry = false;
                System.out.println("RenderingView surfaceDestroyed successfully!");
            } catch (InterruptedException e) {
            }
        }
    }


}
