/*
 * Keeps a lazily created, single shared stack of WaveViews. getWaveView pops the most recently
 * returned wave or builds a new one, and reuse pushes one back. WaveView.onRemove calls reuse, so
 * a wave removed from its parent comes back here.
 */
package se.rx.prototypealpha.view;

import java.util.ArrayList;

import se.rx.gl.XScene;

public class WaveViewPool {
  private ArrayList<WaveView> mWaveViews;

  private static WaveViewPool sWaveViewPool = null;

  private WaveViewPool() {
    mWaveViews = new ArrayList<WaveView>();
  }

  public static WaveViewPool getInstance() {
    if (sWaveViewPool == null)
      sWaveViewPool = new WaveViewPool();
    return sWaveViewPool;
  }

  public WaveView getWaveView(XScene scene) {
    if (!mWaveViews.isEmpty())
      return mWaveViews.remove(mWaveViews.size() - 1);
    return new WaveView(scene);
  }

  public boolean reuse(WaveView waveView) {
    // ArrayList.add always returns true.
    return mWaveViews.add(waveView);
  }
  
}
