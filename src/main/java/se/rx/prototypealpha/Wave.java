/*
 * Groups tiles with a delay and a speed. add builds each Tile from a column, row and type, and
 * getTiles hands back the list itself rather than a copy.
 */
package se.rx.prototypealpha;

import java.util.ArrayList;

public class Wave {
	private final ArrayList<Tile> mTiles;
	private final int mDelay;
	private final int mSpeed;
	
	public Wave(int delay, int speed) {
		mTiles = new ArrayList<Tile>();
		mDelay = delay;
		mSpeed = speed;
	}
	
	public void add(int col, int row, int type) {
		Tile tile = new Tile(col, row, type);
		mTiles.add(tile);
	}
	
	public ArrayList<Tile> getTiles() {
		return mTiles;
	}
	
	public int getDelay() {
		return mDelay;
	}
	
	public int getSpeed() {
		return mSpeed;
	}
}
