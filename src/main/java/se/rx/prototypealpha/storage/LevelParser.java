/*
 * Loads one level's binary resource into a list of waves and derives star thresholds from its tile
 * counts. loadLevel checks the length, the keyed checksum and the version. It then walks the
 * records: each wave header is followed by exactly as many tile records as it declares. The poison
 * and normal tile counts feed calculateScore, and the score getters read the values it sets
 * together with the life count passed in. All state describes the most recent load, and getWave
 * throws until a load has added at least one wave.
 */
package se.rx.prototypealpha.storage;

import android.content.Context;

import java.util.ArrayList;

import se.rx.prototypealpha.Tile;
import se.rx.prototypealpha.Wave;
import se.rx.prototypealpha.data.Levels;

public class LevelParser {
    /**
     * A file whose version is above this is rejected; equal or lower versions are read with the
     * same layout.
     */
    private final int CURRENT_PAL_VERSION = 1;

    private final long CHECKSUM_BASE = 6300064942344932405L;
    /**
     * The stored checksum is XORed with this key, so the reader XORs it again before comparing.
     */
    private final long CHECKSUM_HASH = 0x432e7d89a0345b16L;

    /**
     * Field widths in bytes; the header is checksum, size and version, 8 + 2 + 2 = 12 bytes.
     */
    private final int PAL_CHECKSUM_SIZE = 8;
    private final int PAL_SIZE_SIZE = 2;
    private final int PAL_TYPE_SIZE = 1;
    private final int PAL_VERSION_SIZE = 2;
    private final int PAL_WAVE_SIZE_SIZE = 2;
    private final int PAL_WAVE_SPEED_SIZE = 2;
    private final int PAL_WAVE_DELAY_SIZE = 1;
    private final int PAL_TILE_COL_SIZE = 1;
    private final int PAL_TILE_ROW_SIZE = 1;
    private final int PAL_TILE_TYPE_SIZE = 1;

    /**
     * Record type codes; ANY means the next record may be of either type.
     */
    private final int PAL_TYPE_ANY = 0;
    private final int PAL_TYPE_WAVE = 1;
    private final int PAL_TYPE_TILE = 2;

    private long mTileCount;
    private long mNormalTileCount;
    private long mPoisonTileCount;
    private long mAvgScore;
    private long mMaxScore;
    private long mMinScore;
    private int mMaxLifeCount;

    private final ArrayList<Wave> mWaves = new ArrayList<>();

    /**
     * Returns null for an index at or past the wave count, but throws IllegalStateException when
     * no wave has been loaded.
     */
    public Wave getWave(int waveIndex) {
        if (mWaves.isEmpty()) {
            throw new IllegalStateException();
        }

        if (waveIndex < mWaves.size()) {
            return mWaves.get(waveIndex);
        } else {
            return null;
        }
    }

    public int getWaveCount() {
        return mWaves.size();
    }

    public long getTileCount() {
        return mTileCount;
    }

    public long getOneStarScore() {
        return mAvgScore;
    }

    public long getTwoStarScore() {
        // Example: max 400, avg 300, 3 lives gives 700 / 2 + 198 = 548.
        return (mMaxScore + mAvgScore) / 2L + mMaxLifeCount * 66;
    }

    public long getThreeStarScore() {
        // Weights the max twice: max 400, avg 300, 3 lives gives 1100 / 3 = 366 (integer division)
        // + 300 = 666.
        return (mMaxScore + mMaxScore + mAvgScore) / 3L + mMaxLifeCount * 100;
    }

    public long getBonusScore() {
        return (mMaxScore + mAvgScore) / 2L + 100L;
    }

    public long getMaxScore() {
        return mMaxScore + mMaxLifeCount * 100;
    }

    private void calculateScore() {
        // A normal tile is worth 10 to 20 points and a poison tile always 20. For 10 normal and 5
        // poison: max 300, min 200, avg 250.
        mMaxScore = mNormalTileCount * 20L + mPoisonTileCount * 20L;
        mMinScore = mNormalTileCount * 10L + mPoisonTileCount * 20L;

        mAvgScore = (mMaxScore + mMinScore) / 2;
    }

    public void loadLevel(Context context, int levelNumber, int lifeCount) {
        mMaxLifeCount = lifeCount;

        FileManager fileManager = new FileManager(CHECKSUM_BASE);
        int rawId = Levels.getLevelResId(levelNumber);
        byte[] fileBuffer = fileManager.readFile(context, rawId);
        mWaves.clear();
        // Counts start over, so a second load on this parser scores only its own tiles.
        mTileCount = 0;
        mNormalTileCount = 0;
        mPoisonTileCount = 0;

        // Anything shorter than the 12-byte header cannot hold a checksum, size and version.
        if (fileBuffer.length < PAL_CHECKSUM_SIZE + PAL_SIZE_SIZE + PAL_VERSION_SIZE) {
            throw new RuntimeException("Not a valid PAL file!");
        }

        Offset offset = new Offset();

        long checksum = fileManager.readLong(fileBuffer, offset, PAL_CHECKSUM_SIZE);
        checksum ^= CHECKSUM_HASH;

        // The checksum covers every byte after the checksum field, including size and version, up
        // to the real end of the buffer.
        long expectedHash = fileManager.generateChecksum(fileBuffer, fileBuffer.length, PAL_CHECKSUM_SIZE);
        if (checksum != expectedHash) {
            throw new RuntimeException("Not a valid PAL file!");
        }

        // Size is compared with the absolute cursor, so it counts bytes from the start of the
        // file, header included.
        int size = fileManager.readInt(fileBuffer, offset, PAL_SIZE_SIZE);
        int version = fileManager.readInt(fileBuffer, offset, PAL_VERSION_SIZE);
        if (CURRENT_PAL_VERSION < version) {
            throw new RuntimeException("Not a valid PAL file!");
        }

        int expectedType = PAL_TYPE_ANY;
        Wave currentWave = null;
        int waveLength = 0;
        int currentTile = 0;
        // Records are read until the cursor reaches size; a record that starts before size is read
        // in full.
        while (offset.get() < size) {
            int type = fileManager.readInt(fileBuffer, offset, PAL_TYPE_SIZE);
            // While tiles are still owed to a wave, any other type is rejected. An unknown code
            // read while ANY is allowed consumes only its one type byte.
            if (type != expectedType && expectedType != PAL_TYPE_ANY) {
                throw new RuntimeException("Not a valid PAL file!");
            }

            if (type == PAL_TYPE_WAVE) {
                waveLength = fileManager.readInt(fileBuffer, offset, PAL_WAVE_SIZE_SIZE);
                int waveDelay = fileManager.readInt(fileBuffer, offset, PAL_WAVE_DELAY_SIZE);
                // On disk the wave header is length (2), delay (1), then speed (2), so this read
                // order must not change.
                int waveSpeed = fileManager.readInt(fileBuffer, offset, PAL_WAVE_SPEED_SIZE);
                currentTile = 0;

                currentWave = new Wave(waveDelay, waveSpeed);
                mWaves.add(currentWave);

                // A wave declaring zero tiles leaves the next record unconstrained.
                if (waveLength > 0) {
                    expectedType = PAL_TYPE_TILE;
                    mTileCount += waveLength;
                } else {
                    expectedType = PAL_TYPE_ANY;
                }
            } else if (type == PAL_TYPE_TILE) {
                if (expectedType != PAL_TYPE_TILE) {
                    throw new RuntimeException("Not a valid PAL file!");
                }

                int tileCol = fileManager.readInt(fileBuffer, offset, PAL_TILE_COL_SIZE);
                int tileRow = fileManager.readInt(fileBuffer, offset, PAL_TILE_ROW_SIZE);
                int tileType = fileManager.readInt(fileBuffer, offset, PAL_TILE_TYPE_SIZE);

                // currentWave is set here, because TILE is expected only after a wave header has
                // been read.
                currentWave.add(tileCol, tileRow, tileType);

                // Every tile type other than poison counts as normal for scoring.
                if (tileType == Tile.POISON) {
                    ++mPoisonTileCount;
                } else {
                    ++mNormalTileCount;
                }

                ++currentTile;
                // After the declared number of tiles, the next record may be of either type again.
                if (currentTile == waveLength) {
                    expectedType = PAL_TYPE_ANY;
                }
            }
        }

        calculateScore();
    }
}
