/*
 * Loads every level file, the infinity one last, and checks the parsed waves and tiles against the
 * raw bytes, the tile limits, the order of the star scores and that a reload gives the same
 * counts. It also feeds altered bytes through a context that serves them for any resource,
 * resealed where needed, to show that a bad checksum, a newer version or a changed first record
 * makes loading throw.
 */
package se.rx.prototypealpha.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import se.rx.prototypealpha.Tile;
import se.rx.prototypealpha.Wave;
import se.rx.prototypealpha.data.Levels;

@RunWith(RobolectricTestRunner.class)
public class LevelParserTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private byte[] raw(int level) throws IOException {
        try (InputStream in = mContext.getResources().openRawResource(Levels.getLevelResId(level))) {
            return in.readAllBytes();
        }
    }

    /** A context whose level resources hold the given bytes. */
    private Context serving(byte[] bytes) {
        Resources real = mContext.getResources();
        // Any resource id opens these bytes, so the parser reads them whatever level it asks for;
        // the wrapper below hands out these resources in place of the real ones.
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(bytes);
            }
        };
        return new ContextWrapper(mContext) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /** Sets the size field and checksum as the level format asks. */
    private static byte[] seal(byte[] file) {
        // Both values are the parser's private constants, read by reflection so the sealed file
        // passes its checks.
        FileManager fileManager = new FileManager(ReflectionHelpers.getField(new LevelParser(), "CHECKSUM_BASE"));
        // The size goes at offset 8 before the checksum is taken, since the checksum covers every
        // byte from 8 on; that checksum XOR the hash constant fills bytes 0 to 7.
        fileManager.writeInt(file, 8, file.length, 2);
        long hash = ReflectionHelpers.getField(new LevelParser(), "CHECKSUM_HASH");
        fileManager.writeLong(file, 0, fileManager.generateChecksum(file, file.length, 8) ^ hash, 8);
        return file;
    }

    @Test
    public void everyLevelLoadsItsWavesAndRisingStarScores() throws IOException {
        for (int level = 1; level <= Levels.LEVEL_COUNT + 1; level++) {
            // The loop runs once past the level count to check the infinity file too.
            int number = level > Levels.LEVEL_COUNT ? Levels.LEVEL_INFINITY : level;
            LevelParser parser = new LevelParser();
            parser.loadLevel(mContext, number, 3);

            // the file's records: a wave is 6 bytes, then 4 bytes for each of its tiles
            byte[] file = raw(number);
            int waves = 0;
            int tiles = 0;
            // Records start after the 12-byte header; bytes 1 and 2 of a wave hold its tile count
            // big-endian and byte 3 its delay. In a tile, byte 1 is the column and byte 3 the
            // type.
            for (int offset = 12; offset < file.length; waves++) {
                int length = (file[offset + 1] & 0xFF) << 8 | file[offset + 2] & 0xFF;
                Wave wave = parser.getWave(waves);
                assertEquals(file[offset + 3] & 0xFF, wave.getDelay());
                assertEquals(length, wave.getTiles().size());
                offset += 6;
                for (Tile tile : wave.getTiles()) {
                    assertEquals(file[offset + 1], tile.getCol());
                    assertEquals(file[offset + 3] & 0xFF, tile.getType());
                    offset += 4;
                    tiles++;
                }
            }
            assertEquals(waves, parser.getWaveCount());
            assertEquals(tiles, parser.getTileCount());
            // Numbered levels hold 6 to 20 tiles; a level number of 0 or below may hold up to 200.
            assertTrue(tiles >= 6 && tiles <= (number > 0 ? 20 : 200));
            assertTrue(parser.getOneStarScore() < parser.getTwoStarScore());
            assertTrue(parser.getTwoStarScore() < parser.getThreeStarScore());
            assertTrue(parser.getThreeStarScore() <= parser.getMaxScore());

            // loaded again on the same parser, the level scores the same
            long maxScore = parser.getMaxScore();
            // A second load on the same parser must replace, not add to, what the first one read.
            parser.loadLevel(mContext, number, 3);
            assertEquals(tiles, parser.getTileCount());
            assertEquals(maxScore, parser.getMaxScore());
        }
    }

    @Test
    public void aWrongChecksumANewerVersionOrATileOutOfPlaceIsRefused() throws IOException {
        byte[] good = raw(1);
        LevelParser parser = new LevelParser();
        parser.loadLevel(serving(good.clone()), 1, 3);
        assertEquals(6, parser.getTileCount());

        byte[] corrupt = good.clone();
        // Flipping one bit of the last byte without resealing breaks the checksum.
        corrupt[corrupt.length - 1] ^= 1;
        assertThrows(RuntimeException.class, () -> new LevelParser().loadLevel(serving(corrupt), 1, 3));

        byte[] newer = good.clone();
        // Byte 11 is the low byte of the version field; with the file resealed, the version of 2
        // is the only fault left.
        newer[11] = 2;
        assertThrows(RuntimeException.class, () -> new LevelParser().loadLevel(serving(seal(newer)), 1, 3));

        byte[] tileFirst = good.clone();
        // Byte 12 opens the first record; after resealing, the changed value there is the only
        // fault left.
        tileFirst[12] = 2;
        assertThrows(RuntimeException.class, () -> new LevelParser().loadLevel(serving(seal(tileFirst)), 1, 3));
    }
}
