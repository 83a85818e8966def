/*
 * An image view for one tile, with its bitmap chosen from its type. init is meant for a view taken
 * from TileViewPool. It unwraps a secret type into SECRET_ANY, which shows the secret bitmap, and
 * stores the hidden type for revealSecret. removeSelf hands the tile back to its WaveView, and
 * notifyReachedBottom forwards to the listener given in init.
 */
package se.rx.prototypealpha.view;

import android.graphics.Bitmap;

import se.rx.gl.XScene;
import se.rx.gl.bitmap.XBitmapCache;
import se.rx.gl.view.XImageView;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.Tile;

public class TileView extends XImageView {
  public interface TileListener {
    void onReachBottom(TileView tileView);
  }
  private int mType, mSecretType;
  private TileListener mTileListener;
  
  public TileView(XScene scene) {
    super(scene, null);
  }
  
  public void init(XBitmapCache bitmapCache, int type, float x, float y, TileListener tileListener) {
    mType = extractSecretType(type);
    mTileListener = tileListener;
    // When the cache has no bitmap, the bitmap and bounds are left as they were, so a pooled view
    // keeps its previous image and position.
    Bitmap bitmap = bitmapCache.getBitmap(getIdResFromType(mType));
    if(bitmap != null) {
      mBitmap = bitmap;
      mBounds.set(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }
  }
  
  // Types 102-108 are secret tiles (100) hiding the type (type - 100)
  private int extractSecretType(int type) {
    switch(type) {
      case Tile.SECRET_TAP :
      case Tile.SECRET_ZAP :
      case Tile.SECRET_TAP_THEN_TAP :
      case Tile.SECRET_TAP_THEN_ZAP :
      case Tile.SECRET_PULL_UP :
      case Tile.SECRET_PULL_DOWN :
      case Tile.SECRET_POISON :
        // Only secret types write mSecretType. For other types the old value stays, but it is read
        // only while mType is SECRET_ANY.
        mSecretType = type - Tile.SECRET_ANY;
        return Tile.SECRET_ANY;
      default :
        return type;
    }
  }

  public int getIdResFromType(int type) {
    switch (type) {
      case Tile.TAP:
        return R.id.TAP_MODERN;
      case Tile.ZAP:
        return R.id.ZAP_MODERN;
      case Tile.TAP_THEN_TAP:
        return R.id.TAP_THEN_TAP_MODERN;
      case Tile.TAP_THEN_ZAP:
        return R.id.TAP_THEN_ZAP_MODERN;
      case Tile.PULL_UP:
        return R.id.PULL_UP_MODERN;
      case Tile.PULL_DOWN:
        return R.id.PULL_DOWN_MODERN;
      case Tile.POISON:
        return R.id.POISON_MODERN;
      case Tile.SECRET_ANY:
        return R.id.SECRET_MODERN;
      default:
        // Any type not listed throws, including the specific secret types. Callers must pass a
        // plain type or SECRET_ANY, as init does after unwrapping.
        throw new IllegalArgumentException("Invalid type!");
    }
  }
  
  /**
   * Unlike init, this does not unwrap secret types, so a specific secret type makes
   * getIdResFromType throw.
   */
  public void setType(XBitmapCache bitmapCache, int type) {
    mType = type;
    setBitmap(bitmapCache.getBitmap(getIdResFromType(type)));
  }
  
  public int getType() {
    return mType;
  }
  
  /**
   * Works only once per secret: the type becomes the hidden one, so a second call finds no
   * SECRET_ANY and does nothing.
   */
  public void revealSecret(XBitmapCache bitmapCache) {
    if(mType == Tile.SECRET_ANY) {
      mType = mSecretType;
      mSecretType = 0;
      setBitmap(bitmapCache.getBitmap(getIdResFromType(mType)));
    }
  }
  
  /**
   * Does nothing unless the parent is a WaveView, which detaches the tile and returns it to the
   * tile pool.
   */
  public void removeSelf() {
    if(mParent instanceof WaveView) {
      ((WaveView) mParent).removeTile(this);
    }
  }
  
  public void notifyReachedBottom() {
    if(mTileListener != null)
      mTileListener.onReachBottom(this);
  }
  
  @Override
  public void onRemove() {
    super.onRemove();
  }
}
