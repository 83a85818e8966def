/*
 * Holds a tile's grid column, row and type code, none of which can change after construction. Each
 * secret code is the plain code plus 100, for example TAP 2 becomes SECRET_TAP 102, and SECRET_ANY
 * is 100 on its own.
 */
package se.rx.prototypealpha;

public class Tile {
	
	public static final int TAP            = 2;
	public static final int ZAP            = 3;
	public static final int TAP_THEN_TAP   = 4;
	public static final int TAP_THEN_ZAP   = 5;
	public static final int PULL_UP        = 6;
	public static final int PULL_DOWN      = 7;
	public static final int POISON         = 8;

	public static final int SECRET_ANY          = 100;
	public static final int SECRET_TAP          = 102;
	public static final int SECRET_ZAP          = 103;
	public static final int SECRET_TAP_THEN_TAP = 104;
	public static final int SECRET_TAP_THEN_ZAP = 105;
	public static final int SECRET_PULL_UP      = 106;
	public static final int SECRET_PULL_DOWN    = 107;
	public static final int SECRET_POISON       = 108;


	
	private final int mCol;
	private final int mRow;
	private final int mType;
	
	public Tile(int col, int row, int type) {
		mCol  = col;
		mRow  = row;
		mType = type;
	}
	
	public int getCol() {
		return mCol;
	}
	
	public int getRow() {
		return mRow;
	}
	
	public int getType() {
		return mType;
	}
}
