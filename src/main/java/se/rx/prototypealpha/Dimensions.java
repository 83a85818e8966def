/*
 * Derives every pixel size and position of the game layout from the display metrics, once, and
 * keeps them in a single shared instance. The cell size is picked so that a tile, two cells wide,
 * matches a tile image size where possible; the board is then centred inside the padded width and
 * the full height. Score offsets, spawn positions and the end line are expressed in whole cells
 * relative to the board. The scene and resources passed on the first getInstance call fix all
 * values, and arguments from later calls are ignored.
 */
package se.rx.prototypealpha;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import se.rx.gl.XScene;
import se.rx.prototypealpha.data.Values;

public class Dimensions {
	private static Dimensions sDimensions; 
	
	private final int mTileSize;
	private final int mCellSize;
	private final int mTileResIndex;
	private final boolean mTileIsScaled;
	private final float mTileScale;
	
	private final int mBoardOffsetTop;
	private final int mBoardOffsetLeft;
	private final int mBoardWidth;
	private final int mBoardHeight;

	private final int mScoreMaxOffset;
	private final int mScoreNormalOffset;
	private final int mScoreMinOffset;

	private final int mGestureMaxOffPath;
	private final int mGestureMinVelocity;
	
	private final int[] mSpawnLocationsX;
	private final int mSpawnLocationY;
	private final int mEndLocationY;
	private final int mSpawnToEndHeight;
	
	private final float mDpiMultiplier;

	private final int mUsableWidth;
	private final int mUsableHeight;
	
	private Dimensions(XScene scene, Resources res) {
		DisplayMetrics d = res.getDisplayMetrics();
		// Ratio to the 160 dpi baseline, so at 320 dpi the gesture limits become 50 px off path
		// and 400 px/s.
		mDpiMultiplier = d.ydpi / 160f;

		mGestureMaxOffPath = (int)(25 * mDpiMultiplier);
		mGestureMinVelocity = (int)(200 * mDpiMultiplier);
		
		int cols = Values.MIN_FIT_CELLS_X;
		int rows = Values.MIN_FIT_CELLS_Y;
		
		// Horizontal padding on both sides is removed from the width; the height is used in full.
		int realWidth = d.widthPixels - (scene.getPaddingX() * 2);
		int realHeight = d.heightPixels;
		
		int colWidth = realWidth / cols;
		int rowHeight = realHeight / rows;
		int baseCellSize = Math.min(colWidth, rowHeight);
		// Looks for a tile image whose half size lies between 90% and 100% of the fitted cell, and
		// falls back to the full fitted cell if none does.
		mCellSize = calculateCellSize( (int) (baseCellSize * 0.9), baseCellSize);
		mTileSize = mCellSize * 2;
		mTileIsScaled = isTileScaled(mTileSize);
		mTileResIndex = findResourceForTileSize(mTileSize);
		// Ratio of the chosen image size to the drawn tile size, or 1 when an image matches the
		// tile exactly.
		mTileScale = mTileIsScaled ? ((float)Values.tileSizes[mTileResIndex]) / mTileSize : 1.0f;
		
		// Centres the board within the padded width, then adds the left padding back to get a
		// screen coordinate.
		mBoardOffsetLeft = ((realWidth - (Values.TILE_CELLS_X*mCellSize) ) / 2) + scene.getPaddingX();
		mBoardOffsetTop = ((realHeight - (Values.TILE_CELLS_Y*mCellSize)) / 2);
		mBoardWidth = Values.TILE_CELLS_X*mCellSize;
		mBoardHeight = Values.TILE_CELLS_Y*mCellSize;
		
		mScoreMaxOffset = (2*mCellSize)+mBoardOffsetTop;
		mScoreNormalOffset = (5*mCellSize)+mBoardOffsetTop;
		mScoreMinOffset = mBoardOffsetTop + mBoardHeight;
		
		
		mSpawnLocationsX = new int[Values.STARTING_POINTS_X];
		for(int i=0; i<mSpawnLocationsX.length; i++) 
			mSpawnLocationsX[i] = mBoardOffsetLeft + (i * mCellSize); 

		// Spawning starts three cells above the board, and the end line sits one cell below it.
		mSpawnLocationY = mBoardOffsetTop-(3*mCellSize);
		mEndLocationY = mBoardOffsetTop+mBoardHeight+(mCellSize);
		mSpawnToEndHeight = mEndLocationY - mSpawnLocationY;
		
		
		mUsableWidth = cols * mCellSize;
		mUsableHeight = rows * mCellSize;
	}

	/**
	 * The instance is created lazily with no locking, on the first call.
	 */
	public static Dimensions getInstance(XScene scene, Resources res) {
		if(sDimensions == null) 
			sDimensions = new Dimensions(scene, res);
		return sDimensions;
	}

	public int getGestureMaxOffPath() {
		return mGestureMaxOffPath;
	}

	public int getGestureMinVelocity() {
		return mGestureMinVelocity;
	}

	public int getUsableWidth() {
		return mUsableWidth;
	}

	public int getUsableHeight() {
		return mUsableHeight;
	}

	public int getBoardWidth() {
		return mBoardWidth;
	}

	public int getBoardHeight() {
		return mBoardHeight;
	}

	public int getBoardOffsetLeft() {
		return mBoardOffsetLeft;
	}

	public int getBoardOffsetTop() {
		return mBoardOffsetTop;
	}

	public int getScoreMaxOffset() {
		return mScoreMaxOffset;
	}

	public int getScoreNormalOffset() {
		return mScoreNormalOffset;
	}

	public int getScoreMinOffset() {
		return mScoreMinOffset;
	}


	public int getSpawnLocationX(int index) {
		return mSpawnLocationsX[index];
	}

	/**
	 * Each further index sits one cell higher; index 0 lies two cells above mSpawnLocationY, which
	 * makes it five cells above the board top.
	 */
	public int getSpawnLocationY(int index) {
		return mSpawnLocationY-(mCellSize*(index+2));
	}

	public int getEndLocationY() {
		return mEndLocationY;
	}

	public int getSpawnToEndHeight() {
		return mSpawnToEndHeight;
	}
	
	public int getCellSize() {
		return mCellSize;
	}
	
	public int getTileSize() {
		return mTileSize;
	}
	
	public int getTileResSize() {
		return Values.tileSizes[mTileResIndex];
	}
	
	public int getTileResIndex() {
		return mTileResIndex;
	}
	
	/**
	 * The last matching entry wins, so if half sizes 90 and 96 both fall within min 90 and max
	 * 100, the cell size is 96.
	 */
	private int calculateCellSize(int min, int max) {
		int result = max;
		for(int i=0; i<Values.tileSizes.length; i++) {
			int cellSize = Values.tileSizes[i] / 2;
			if(cellSize >= min && cellSize <= max)
				result = cellSize;
		}
		return result;
	}
	
	private boolean isTileScaled(int tileSize) { 
		for (int i=0; i<Values.tileSizes.length; i++) {
			if(Values.tileSizes[i] == tileSize) 
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the first entry at least as large as the tile, or the last index when every entry is
	 * smaller.
	 */
	private int findResourceForTileSize(int tileSize) {
		for (int i=0; i<Values.tileSizes.length; i++) {
			if(tileSize <= Values.tileSizes[i])
				return i;
		}
		return Values.tileSizes.length-1;
	}
}
