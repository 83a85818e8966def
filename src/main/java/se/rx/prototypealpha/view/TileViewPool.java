/*
 * Keeps a lazily created, single shared stack of detached TileViews. getTileView pops the most
 * recently returned view or builds a new one, and reuse pushes one back. Handed-out views keep
 * their old state until init is called.
 */
package se.rx.prototypealpha.view;

import java.util.ArrayList;

import se.rx.gl.XScene;

public class TileViewPool {
  private ArrayList<TileView> mTileViews;

  private static TileViewPool sTileViewPool = null;

  private TileViewPool() {
    mTileViews = new ArrayList<TileView>();
  }

  public static TileViewPool getInstance() {
    if (sTileViewPool == null)
      sTileViewPool = new TileViewPool();
    return sTileViewPool;
  }

  public TileView getTileView(XScene scene) {
    if (!mTileViews.isEmpty())
      return mTileViews.remove(mTileViews.size() - 1);
    return new TileView(scene);
  }

  public boolean reuse(TileView tileView) {
    // ArrayList.add always returns true.
    return mTileViews.add(tileView);
  }
  
}
