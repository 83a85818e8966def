/*
 * Reads and writes fixed-width, most-significant-byte-first integers and 0/1 booleans in byte
 * arrays, computes a seeded checksum, and loads whole streams into arrays. The cursor overloads
 * take an Offset, act at its position, then advance it by the field width, so a caller can chain
 * fields in file order with one shared Offset. The int-position write overloads write at a fixed
 * index and leave any cursor alone, which lets a header be patched after the body is written. The
 * checksum starts from the base given at construction and folds in the bytes that follow the
 * checksum field.
 */
package se.rx.prototypealpha.storage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileManager {
    /**
     * Seed for generateChecksum and a term in every chunk mix, so buffers built with different
     * bases give different checksums.
     */
    private final long mChecksumBase;

    protected FileManager(long checksumBase) {
        mChecksumBase = checksumBase;
    }

    /**
     * Reads the single byte at the cursor and accepts only 0 or 1, throwing otherwise; the cursor
     * then moves by length.
     */
    protected boolean readBoolean(byte[] source, Offset offset, int length) {
        if (length > 1) {
            throw new IllegalArgumentException();
        }

        int raw = source[offset.get()] & 0xFF;
        if (raw != 0 && raw != 1) {
            throw new RuntimeException("Not a boolean!");
        }

        offset.add(length);
        return (raw == 1);
    }

    /**
     * Builds the value most significant byte first, e.g. bytes 0x01 0x02 with length 2 give (1 <<
     * 8) + 2 = 258; with length 4 a leading byte of 0x80 or more gives a negative int.
     */
    protected int readInt(byte[] source, Offset offset, int length) {
        if (length > 4) {
            throw new IllegalArgumentException();
        }

        int data = 0;
        int offsetValue = offset.get();
        for (int i = offsetValue; i < offsetValue + length; ++i) {
            data <<= 8;
            // The 0xFF mask stops a byte such as 0xFF from sign-extending to -1 before it is
            // added.
            data += source[i] & 0xFF;
        }

        offset.add(length);
        return data;
    }

    /**
     * Same big-endian accumulation as readInt, but into a long so that up to 8 bytes fit.
     */
    protected long readLong(byte[] source, Offset offset, int length) {
        if (length > 8) {
            throw new IllegalArgumentException();
        }

        long data = 0L;
        int offsetValue = offset.get();
        for (int i = offsetValue; i < offsetValue + length; ++i) {
            data <<= 8L;
            data += source[i] & 0xFF;
        }

        offset.add(length);
        return data;
    }

    /**
     * Delegates to the fixed-position overload, then advances the cursor by the field width.
     */
    protected void writeBoolean(byte[] destination, Offset offset, boolean data, int length) {
        writeBoolean(destination, offset.get(), data, length);
        offset.add(length);
    }

    protected void writeBoolean(byte[] destination, int offset, boolean data, int length) {
        if (length > 1) {
            throw new IllegalArgumentException();
        }

        int raw = data ? 1 : 0;
        destination[offset] = (byte)raw;
    }

    protected void writeInt(byte[] destination, Offset offset, int data, int length) {
        writeInt(destination, offset.get(), data, length);
        offset.add(length);
    }

    /**
     * Writes the low length bytes of data, most significant first, and drops the higher bytes:
     * data 258 with length 2 gives i=1 → 258 >> 8 = 0x01, then i=0 → 0x02.
     */
    protected void writeInt(final byte[] destination, int offset, int data, int length) {
        if (length > 4) {
            throw new IllegalArgumentException();
        }

        for (int i = length - 1; i >= 0; --i, ++offset) {
            destination[offset] = (byte)(data >> i * 8);
        }
    }

    protected void writeLong(byte[] destination, Offset offset, long data, int length) {
        writeLong(destination, offset.get(), data, length);
        offset.add(length);
    }

    protected void writeLong(final byte[] destination, int offset, long data, int length) {
        if (length > 8) {
            throw new IllegalArgumentException();
        }

        for (int i = length - 1; i >= 0; --i, ++offset) {
            destination[offset] = (byte)(data >> i * 8);
        }
    }

    /**
     * Skips the first checksumSize bytes, the stored checksum field, and packs the rest into
     * big-endian words of checksumSize bytes aligned to absolute indexes. With size 8 and length
     * 20, bytes 8..15 fold as one chunk at i=15 and bytes 16..19 fold as a partial chunk at i=19.
     * With length at most checksumSize, the base is returned unchanged.
     */
    protected long generateChecksum(byte[] source, int sourceLength, int checksumSize) {
        long checksumHash = mChecksumBase;
        if (checksumSize > 8) {
            throw new IllegalArgumentException();
        }

        long hash = 0L;
        for (int i = checksumSize; i < sourceLength; ++i) {
            hash <<= 8L;
            hash += source[i] & 0xFF;

            // Because the loop starts at checksumSize, index % checksumSize == checksumSize - 1
            // marks the last byte of each full word.
            if (i % checksumSize == checksumSize - 1) {
                checksumHash = generateChecksumChunk(checksumHash, hash);
                hash = 0L;
            } else if (i == sourceLength - 1) {
                checksumHash = generateChecksumChunk(checksumHash, hash);
            }
        }

        return checksumHash;
    }

    protected long generateChecksumChunk(long checksumHash, long currentHash) {
        // By Java precedence this is checksumHash ^ ((currentHash * checksumHash) + (mChecksumBase
        // ^ currentHash)), with long arithmetic wrapping modulo 2^64.
        return checksumHash ^ currentHash * checksumHash + (mChecksumBase ^ currentHash);
    }

    /**
     * Hex dump to standard out, 16 bytes per row; it prints nothing when sourceLength exceeds the
     * array.
     */
    protected void printBuffer(byte[] source, int sourceLength) {
        if (source.length < sourceLength) {
            return;
        }

        for (int i = 0; i < sourceLength; ++i) {
            System.out.print(String.format("%02X ", source[i]));
            if (i % 16 == 15) {
                System.out.println();
            }
        }

        System.out.println();
    }

    /**
     * Sizes the array from available() and fills it with one read, throwing if fewer bytes arrive.
     * An IOException is printed and a null or partly filled array is returned. The finally block
     * closes the stream in every case.
     */
    protected byte[] readFile(Context context, int rawID) {
        byte[] bytes = null;

        InputStream inputStream = context.getResources().openRawResource(rawID);
        try {
            try {
                int expectedLength = inputStream.available();
                bytes = new byte[expectedLength];
                int readBytes = inputStream.read(bytes);

                if (readBytes != expectedLength) {
                    throw new RuntimeException("File corrupt or read error!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    /**
     * Same read as the resource overload. It also closes the stream it is handed, so the caller
     * must not use it afterwards.
     */
    protected byte[] readFile(InputStream inputStream) {
        byte[] bytes = null;

        try {
            try {
                int expectedLength = inputStream.available();
                bytes = new byte[expectedLength];
                int readBytes = inputStream.read(bytes);

                if (readBytes != expectedLength) {
                    throw new RuntimeException("File corrupt or read error!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }
}
