/*
 * Checks FileManager's fixed-length field writers and readers and its checksum over a byte range,
 * using a seed of 12345 that an empty range returns unchanged.
 */
package se.rx.prototypealpha.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileManagerTest {

    private final FileManager mFileManager = new FileManager(12345L);

    @Test
    public void fieldsAreBigEndianAndCutToTheirLength() {
        byte[] buffer = new byte[16];
        Offset write = new Offset();
        // 300 is written as 0x01 0x2C; 70000, or 0x11170, keeps only its low two bytes, 0x1170,
        // which reads back as 4464. The offset moves 2 + 2 + 8 + 1 = 13.
        mFileManager.writeInt(buffer, write, 300, 2);
        mFileManager.writeInt(buffer, write, 70000, 2);
        mFileManager.writeLong(buffer, write, -2L, 8);
        mFileManager.writeBoolean(buffer, write, true, 1);
        assertEquals(13, write.get());
        assertEquals(0x01, buffer[0]);
        assertEquals(0x2C, buffer[1]);

        Offset read = new Offset();
        assertEquals(300, mFileManager.readInt(buffer, read, 2));
        assertEquals(4464, mFileManager.readInt(buffer, read, 2));
        assertEquals(-2L, mFileManager.readLong(buffer, read, 8));
        assertTrue(mFileManager.readBoolean(buffer, read, 1));
        assertEquals(13, read.get());

        buffer[0] = 2;
        // A boolean byte of 2 is neither true nor false and is refused; an int field of 5 bytes is
        // refused outright.
        assertThrows(RuntimeException.class, () -> mFileManager.readBoolean(buffer, new Offset(), 1));
        assertThrows(IllegalArgumentException.class, () -> mFileManager.readInt(buffer, new Offset(), 5));
    }

    @Test
    public void theChecksumCoversEveryByteAfterItsOwnField() {
        byte[] buffer = new byte[21];
        assertEquals(12345L, mFileManager.generateChecksum(buffer, 8, 8));
        // The 13 bytes after the 8-byte field fold in as two chunks, and byte 3, inside that
        // field, is skipped. Setting byte 20 and then byte 15 shows byte 15 ending the first chunk
        // and byte 20 the second, each as its lowest byte.
        long hash = mFileManager.generateChecksum(buffer, buffer.length, 8);
        long chunks = mFileManager.generateChecksumChunk(mFileManager.generateChecksumChunk(12345L, 0), 0);
        assertEquals(chunks, hash);

        buffer[3] = 9;
        assertEquals(hash, mFileManager.generateChecksum(buffer, buffer.length, 8));
        buffer[20] = 1;
        long tail = mFileManager.generateChecksum(buffer, buffer.length, 8);
        assertNotEquals(hash, tail);
        assertEquals(mFileManager.generateChecksumChunk(mFileManager.generateChecksumChunk(12345L, 0), 1), tail);
        buffer[15] = 1;
        assertEquals(mFileManager.generateChecksumChunk(mFileManager.generateChecksumChunk(12345L, 1), 1),
                mFileManager.generateChecksum(buffer, buffer.length, 8));
    }
}
