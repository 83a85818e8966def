/*
 * Holds a group of TileViews that move together. Every moveTo checks each tile against mTargetY; a
 * tile at or past it notifies its listener, is detached and goes back to TileViewPool. When the
 * last tile leaves, either here or through removeTile, the wave removes itself from its parent.
 * onRemove then returns the wave to WaveViewPool.
 */
package se.rx.prototypealpha.view;

import java.util.ArrayList;

import se.rx.gl.XScene;
import se.rx.gl.view.XView;

public class WaveView extends XView {
  private ArrayList<TileView> mTilesToRemove;
  private float mTargetY;
  private final TileViewPool mTileViewPool;
  private final WaveViewPool mWaveViewPool;

  public WaveView(XScene scene) {
    super(scene);
    mTileViewPool = TileViewPool.getInstance();
    mWaveViewPool = WaveViewPool.getInstance();
    mTilesToRemove = new ArrayList<TileView>();
  }

  /**
   * startTime is not used; only the target y is stored.
   */
  public void init(long startTime, float targetY) {
    mTargetY = targetY;
  }
  
  @Override
  public void moveTo(float x, float y) {
    super.moveTo(x, y);
    
    for(int i = mChildren.size() - 1; i >= 0; --i) {
      XView tile = mChildren.get(i);
      // The tile's y is read after super.moveTo, so this compares its position at the new
      // location. A tile counts once it is at or below mTargetY.
      if(mTargetY <= tile.getY() && tile instanceof TileView) {
        ((TileView) tile).notifyReachedBottom();
        mTilesToRemove.add((TileView) tile);
      }
    }
    if(mTilesToRemove.size() > 0) {
      /**
       * We don't want to concurrently modify the list
       * while traversing it
       */
      for(int i = 0; i < mTilesToRemove.size(); ++i) {
        XView tile = mTilesToRemove.get(i);
        for(int j = mChildren.size() - 1; j >= 0; --j) {
          if(mChildren.get(j).equals(tile)) {
            mChildren.remove(j);
          }
        }
      }
      for(int i = 0; i < mTilesToRemove.size(); ++i) {
        TileView tileView = mTilesToRemove.get(i);
        mTileViewPool.reuse(tileView);
        tileView.onRemove();
      }
      mTilesToRemove.clear();
      if(mChildren.isEmpty()) {
        // The wave leaves its parent only after its last tile has gone.
        mParent.remove(this);
      }
    }
  }
  
  /**
   * Removes every entry equal to the tile, calling onRemove on each, and then returns the tile to
   * the pool once.
   */
  public void removeTile(TileView tileView) {
    for(int i = mChildren.size() - 1; i >= 0; --i) {
      XView tile = mChildren.get(i);
      if(tile.equals(tileView)) {
        mChildren.remove(i);
        tile.onRemove();
      }
    }
    mTileViewPool.reuse(tileView);
    if(mChildren.isEmpty()) {
      mParent.remove(this);
    }
  }
  
  @Override
  public void onRemove() {
    super.onRemove();
    mWaveViewPool.reuse(this);
  }

}
