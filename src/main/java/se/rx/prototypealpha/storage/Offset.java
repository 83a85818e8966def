/*
 * Mutable byte cursor that FileManager calls advance; it starts at zero.
 */
package se.rx.prototypealpha.storage;

class Offset {
    private int mOffset;

    public Offset() {
        mOffset = 0;
    }

    public void add(int offset) {
        mOffset += offset;
    }

    public int get() {
        return mOffset;
    }
}
