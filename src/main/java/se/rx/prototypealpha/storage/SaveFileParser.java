/*
 * Serialises settings and level progress to a checksummed file in app-private storage and reads it
 * back into Settings and Levels. save copies the current file to a backup first. It then fills a
 * fixed buffer through FileManager with the header, one settings record and one record per leading
 * playable level. Size and checksum are patched in last, once the total length is known. load
 * reads the main file and falls back to the backup when that one is missing, too short or fails
 * its checksum. The header layout and checksum scheme are the same as the level resources use,
 * with a different base and key.
 */
package se.rx.prototypealpha.storage;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import se.rx.prototypealpha.AppConfig;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Settings;

public class SaveFileParser {
    /**
     * This file is only opened to test whether it exists; its contents are never read.
     */
    private static final String BETA_SAVE_FILE_NAME = "rx_prototype_alpha";
    private static final String SAVE_FILE_NAME = "default.pas";
    private static final String BACKUP_SAVE_FILE_NAME = "backup.pas";
    /**
     * A level record is 34 bytes and the header plus settings record 20, so the buffer holds up to
     * 963 levels. 32768 also fits in the 2-byte size field.
     */
    private static final int MAX_BUFFER_SIZE = 32768;
    /**
     * Version 2 added five tutorial flags and version 3 a sixth; load reads only the flags the
     * file's version contains.
     */
    private static final int CURRENT_PAS_VERSION = 3;

    private static final long CHECKSUM_BASE = 3817417550472126903L;
    private static final long CHECKSUM_HASH = 0x2e1a5a143b45cd07L;

    private final int PAS_CHECKSUM_SIZE = 8;
    private final int PAS_SIZE_SIZE = 2;
    private final int PAS_TYPE_SIZE = 1;
    private final int PAS_VERSION_SIZE = 2;
    private final int PAS_SOUND_ON_SIZE = 1;
    private final int PAS_HAS_SEEN_TUTORIAL_SIZE = 1;
    private final int PAS_LEVEL_NUMBER_SIZE = 2;
    private final int PAS_PLAYABLE_SIZE = 1;
    private final int PAS_STARS_SIZE = 1;
    private final int PAS_BONUS_STAR_UNLOCKED_SIZE = 1;
    private final int PAS_MAX_SCORE_SIZE = 8;
    private final int PAS_START_COUNT_SIZE = 2;
    private final int PAS_FINISH_COUNT_SIZE = 2;
    private final int PAS_FIRST_SUCCESS_SIZE = 2;
    private final int PAS_BONUS_MAX_SCORE_SIZE = 8;
    private final int PAS_BONUS_START_COUNT_SIZE = 2;
    private final int PAS_BONUS_FINISH_COUNT_SIZE = 2;
    private final int PAS_BONUS_FIRST_SUCCESS_SIZE = 2;

    private final int PAS_TYPE_ANY = 0;
    private final int PAS_TYPE_SETTINGS = 1;
    private final int PAS_TYPE_LEVEL = 2;

    public void save(Context context) {
        // Copies the current main file aside before it is replaced, so load has a previous good
        // copy to fall back on.
        backupPreviousSaveFile(context);

        FileManager fileManager = new FileManager(CHECKSUM_BASE);
        Offset offset = new Offset();
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        // Reserves the checksum slot; it is filled last because the checksum depends on every
        // later byte.
        offset.add(PAS_CHECKSUM_SIZE);

        // Remembers where the size field goes, so it can be patched once the total length is
        // known.
        int sizeOffset = offset.get();
        offset.add(PAS_SIZE_SIZE);
        fileManager.writeInt(buffer, offset, CURRENT_PAS_VERSION, PAS_VERSION_SIZE);

        // Settings record: type, sound, then six tutorial flags in the order load reads them back.
        fileManager.writeInt(buffer, offset, PAS_TYPE_SETTINGS, PAS_TYPE_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.isSoundOn(), PAS_SOUND_ON_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenTapTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenZapTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenPullUpTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenPoisonTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenTapThenTapTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);
        fileManager.writeBoolean(buffer, offset, Settings.hasSeenSecretTutorial(), PAS_HAS_SEEN_TUTORIAL_SIZE);

        // Levels are written from level 1 upward and writing stops at the first missing or
        // non-playable level, so no level after that point is saved.
        for (int i = 0; i < Levels.LEVEL_COUNT; ++i) {
            LevelData levelData = Levels.getLevelData(i + 1);
            if (levelData == null || !levelData.isPlayable()) {
                break;
            }

            fileManager.writeInt(buffer, offset, PAS_TYPE_LEVEL, PAS_TYPE_SIZE);
            fileManager.writeInt(buffer, offset, i + 1, PAS_LEVEL_NUMBER_SIZE);
            // Always true here, since the loop has already stopped at the first non-playable
            // level.
            fileManager.writeBoolean(buffer, offset, true, PAS_PLAYABLE_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getStarCount(), PAS_STARS_SIZE);
            fileManager.writeBoolean(buffer, offset, levelData.isBonusStarUnlocked(), PAS_BONUS_STAR_UNLOCKED_SIZE);
            fileManager.writeLong(buffer, offset, levelData.getMaxScore(), PAS_MAX_SCORE_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getStartCount(), PAS_START_COUNT_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getFinishCount(), PAS_FINISH_COUNT_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getFirstSuccess(), PAS_FIRST_SUCCESS_SIZE);
            fileManager.writeLong(buffer, offset, levelData.getBonusMaxScore(), PAS_BONUS_MAX_SCORE_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getBonusStartCount(), PAS_BONUS_START_COUNT_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getBonusFinishCount(), PAS_BONUS_FINISH_COUNT_SIZE);
            fileManager.writeInt(buffer, offset, levelData.getBonusFirstSuccess(), PAS_BONUS_FIRST_SUCCESS_SIZE);
        }

        // Total byte count including the header; e.g. two levels give 12 + 8 + 2 × 34 = 88.
        int fileSize = offset.get();
        // Uses the fixed-position overload so the cursor stays at the end of the data.
        fileManager.writeInt(buffer, sizeOffset, fileSize, PAS_SIZE_SIZE);

        // Covers bytes 8 to fileSize - 1, the same range load recomputes, because exactly fileSize
        // bytes are written.
        long checksum = fileManager.generateChecksum(buffer, offset.get(), PAS_CHECKSUM_SIZE);
        checksum ^= CHECKSUM_HASH;
        fileManager.writeLong(buffer, 0, checksum, PAS_CHECKSUM_SIZE);

        try {
            // MODE_PRIVATE replaces any existing file of this name.
            FileOutputStream fos = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
            int tries = 0;
            while (tries < AppConfig.SAVE_FILE_WRITE_RETRIES) {
                try {
                    // Retries the write up to SAVE_FILE_WRITE_RETRIES times. Failures to open,
                    // write, flush or close are dropped without notice.
                    fos.write(buffer, 0, fileSize);
                    break;
                } catch (IOException e) {
                    // A failed write is counted and tried again; after the last allowed failure
                    // the loop gives up and the stream is still flushed and closed.
                    ++tries;
                    continue;
                }
            }

            try {
                fos.flush();
            } catch (IOException ignored) {
            }

            try {
                fos.close();
            } catch (IOException ignored) {
            }
        } catch (FileNotFoundException ignored) {
        }
    }

    /**
     * The backup is tried when the main file gives false, meaning not found, cut short or corrupt.
     * A newer file throws a RuntimeException out of load instead.
     */
    public void load(Context context) {
        // The backup's result is not checked; if both files fail, Settings and Levels keep the
        // values they already had.
        if (!loadSettingsFromFile(context, SAVE_FILE_NAME)) {
            loadSettingsFromFile(context, BACKUP_SAVE_FILE_NAME);
        }
    }

    /**
     * True exactly when the file can be opened; the stream is closed at once and nothing is read.
     */
    public boolean hasPlayedBeta(Context context) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(BETA_SAVE_FILE_NAME);
        } catch (FileNotFoundException e) {
            // No file was found. This is the expected return early on.
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (IOException ignored) {
            }
        }

        return (fis != null);
    }

    /**
     * Returns true once a file with a matching checksum has been parsed and applied. It returns
     * false for a missing file, one shorter than the header, or a checksum mismatch, and throws
     * for a newer version.
     */
    private boolean loadSettingsFromFile(Context context, String fileName) {
        try {
            FileInputStream fis = null;
            for (int i = 0; i < AppConfig.SAVE_FILE_READ_RETRIES; ++i) {
                // For a missing file openFileInput throws FileNotFoundException, which jumps to
                // the catch below and returns false.
                fis = context.openFileInput(fileName);
                if (fis != null) {
                    break;
                }
            }

            if (fis != null) {
                FileManager fileManager = new FileManager(CHECKSUM_BASE);
                // readFile closes fis, so nothing below may use the stream.
                byte[] fileBuffer = fileManager.readFile(fis);
                if (fileBuffer.length < PAS_CHECKSUM_SIZE + PAS_SIZE_SIZE + PAS_VERSION_SIZE) {
                    return false;
                }

                Offset offset = new Offset();

                long checksum = fileManager.readLong(fileBuffer, offset, PAS_CHECKSUM_SIZE);
                checksum ^= CHECKSUM_HASH;

                // Checked over the whole file, so bytes past the recorded size are covered too.
                long expectedHash = fileManager.generateChecksum(fileBuffer, fileBuffer.length, PAS_CHECKSUM_SIZE);
                if (checksum != expectedHash) {
                    return false;
                }

                int size = fileManager.readInt(fileBuffer, offset, PAS_SIZE_SIZE);
                int version = fileManager.readInt(fileBuffer, offset, PAS_VERSION_SIZE);
                // Throwing rather than returning false means a newer main file does not fall back
                // to the backup.
                if (CURRENT_PAS_VERSION < version) {
                    throw new RuntimeException("Not a valid PAS file!");
                }

                while (offset.get() < size) {
                    // An unknown type consumes only its one byte, and reading moves on to the next
                    // byte as a type.
                    int type = fileManager.readInt(fileBuffer, offset, PAS_TYPE_SIZE);
                    if (type == PAS_TYPE_SETTINGS) {
                        Settings.setSoundOn(fileManager.readBoolean(fileBuffer, offset, PAS_SOUND_ON_SIZE));

                        // Version 1 settings records hold only the sound flag, so the tutorial
                        // flags are read only when the version says they exist.
                        if (version >= 2) {
                            Settings.setHasSeenTutorial(R.id.TAP_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                            Settings.setHasSeenTutorial(R.id.ZAP_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                            Settings.setHasSeenTutorial(R.id.PULL_UP_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                            Settings.setHasSeenTutorial(R.id.POISON_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                            Settings.setHasSeenTutorial(R.id.TAP_THEN_TAP_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                        }

                        if (version >= 3) {
                            Settings.setHasSeenTutorial(R.id.SECRET_MODERN, fileManager.readBoolean(fileBuffer, offset, PAS_HAS_SEEN_TUTORIAL_SIZE));
                        }
                    } else if (type == PAS_TYPE_LEVEL) {
                        // The level number is 1-based, as save writes it with i + 1.
                        int levelNumber = fileManager.readInt(fileBuffer, offset, PAS_LEVEL_NUMBER_SIZE);
                        boolean playable = fileManager.readBoolean(fileBuffer, offset, PAS_PLAYABLE_SIZE);
                        int stars = fileManager.readInt(fileBuffer, offset, PAS_STARS_SIZE);
                        boolean bonusUnlocked = fileManager.readBoolean(fileBuffer, offset, PAS_BONUS_STAR_UNLOCKED_SIZE);
                        long maxScore = fileManager.readLong(fileBuffer, offset, PAS_MAX_SCORE_SIZE);
                        int startCount = fileManager.readInt(fileBuffer, offset, PAS_START_COUNT_SIZE);
                        int finishCount = fileManager.readInt(fileBuffer, offset, PAS_FINISH_COUNT_SIZE);
                        int firstSuccess = fileManager.readInt(fileBuffer, offset, PAS_FIRST_SUCCESS_SIZE);
                        long bonusMaxScore = fileManager.readLong(fileBuffer, offset, PAS_BONUS_MAX_SCORE_SIZE);
                        int bonusStartCount = fileManager.readInt(fileBuffer, offset, PAS_BONUS_START_COUNT_SIZE);
                        int bonusFinishCount = fileManager.readInt(fileBuffer, offset, PAS_BONUS_FINISH_COUNT_SIZE);
                        int bonusFirstSuccess = fileManager.readInt(fileBuffer, offset, PAS_BONUS_FIRST_SUCCESS_SIZE);

                        // Arguments follow the field order of the record; the stored playable flag
                        // is passed through as read.
                        LevelData levelData = new LevelData(
                                playable,
                                stars,
                                bonusUnlocked,
                                maxScore,
                                startCount,
                                finishCount,
                                firstSuccess,
                                bonusMaxScore,
                                bonusStartCount,
                                bonusFinishCount,
                                bonusFirstSuccess);

                        Levels.setLevelData(levelData, levelNumber);
                    }
                }

                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            // No file was found. This is expected the first time the game is started.
            return false;
        }
    }

    /**
     * Before writing over the previous save file, back it up.
     *
     * @param context Context used to open the save files
     */
    private static void backupPreviousSaveFile(Context context) {
        FileInputStream fis = null;
        try {
            // A missing main file means there is nothing to back up, and any older backup stays as
            // it is.
            fis = context.openFileInput(SAVE_FILE_NAME);
        } catch (FileNotFoundException ignored) {
        }

        if (fis != null) {
            FileOutputStream fos = null;
            try {
                fos = context.openFileOutput(BACKUP_SAVE_FILE_NAME, Context.MODE_PRIVATE);
            } catch (FileNotFoundException ignored) {
            }

            // If the backup cannot be opened, the source is closed and no copy is made.
            if (fos == null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            } else {
                FileChannel src = fis.getChannel();
                FileChannel dest = fos.getChannel();

                try {
                    // Copies from position 0 for the source's full size. A copy failure is
                    // ignored, and both streams are still closed below.
                    src.transferTo(0, src.size(), dest);
                } catch (IOException ignored) {
                }

                try {
                    fis.close();
                } catch (IOException ignored) {
                }

                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
