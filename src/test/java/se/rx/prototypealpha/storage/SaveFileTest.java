/*
 * Saves level data and settings with SaveFileParser, replays a level and saves again, then starts
 * a fresh Game and checks what it reads back. Hand-built PAS files of versions 1 to 3 show which
 * settings each version holds, a version 4 file is refused, and a corrupt, cut-short or missing
 * default.pas makes the loader read backup.pas instead.
 */
package se.rx.prototypealpha.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import se.rx.prototypealpha.Engine;
import se.rx.prototypealpha.Game;
import se.rx.prototypealpha.R;
import se.rx.prototypealpha.data.LevelData;
import se.rx.prototypealpha.data.Levels;
import se.rx.prototypealpha.data.Settings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Game.LANDSCAPE)
public class SaveFileTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(mContext.getFileStreamPath(name).toPath());
    }

    /** A PAS file as the game writes one: header, then the given records, then size and checksum. */
    private void write(String name, int version, int... records) throws IOException {
        // The checksum constants are SaveFileParser's private statics, read by reflection so these
        // files pass its checks.
        FileManager fileManager = new FileManager(ReflectionHelpers.getStaticField(SaveFileParser.class, "CHECKSUM_BASE"));
        // Header: checksum in bytes 0 to 7, total size in 8 and 9, version in 10 and 11, then one
        // byte per record value. The size is written before the checksum because the checksum
        // covers it.
        byte[] buffer = new byte[12 + records.length];
        fileManager.writeInt(buffer, 8, buffer.length, 2);
        fileManager.writeInt(buffer, 10, version, 2);
        for (int i = 0; i < records.length; i++) {
            buffer[12 + i] = (byte) records[i];
        }
        long hash = ReflectionHelpers.getStaticField(SaveFileParser.class, "CHECKSUM_HASH");
        fileManager.writeLong(buffer, 0, fileManager.generateChecksum(buffer, buffer.length, 8) ^ hash, 8);
        Files.write(mContext.getFileStreamPath(name).toPath(), buffer);
    }

    @Test
    public void aSaveKeepsThePreviousAsBackupAndIsReadAtTheNextStart() throws IOException {
        Game.newProcess();
        // The LevelData arguments run: playable, stars, bonus star, best score, starts, finishes,
        // first success, then the same four for bonus play, as the asserts after the reload
        // confirm.
        Levels.setLevelData(new LevelData(true, 3, true, 420, 4, 2, 2, 200, 3, 1, 3), 1);
        Levels.setLevelData(new LevelData(true, 1, false, 90, 1, 1, 1, 0, 0, 0, 0), 2);
        Levels.setLevelData(new LevelData(false, 0, false, 0, 0, 0, 0, 0, 0, 0, 0), 3);
        Levels.setLevelData(new LevelData(true, 2, false, 0, 0, 0, 0, 0, 0, 0, 0), 4);
        Settings.setSoundOn(false);
        Settings.setHasSeenTutorial(R.id.TAP_MODERN, true);
        Settings.setHasSeenTutorial(R.id.SECRET_MODERN, true);
        new SaveFileParser().save(mContext);
        byte[] first = read("default.pas");
        assertEquals(20 + 2 * 34, first.length);

        // The second save moves the first file to backup.pas byte for byte and writes a new
        // default.pas.
        Levels.getLevelData(2).levelPlayed(true, 2, 120);
        new SaveFileParser().save(mContext);
        assertArrayEquals(first, read("backup.pas"));
        assertFalse(java.util.Arrays.equals(first, read("default.pas")));

        // The reset clears the in-memory state, so everything asserted next comes from the file
        // read once the Game reaches the main menu.
        Game.newProcess();
        Game game = new Game(false);
        game.awaitScreen(Engine.SCREEN_MAIN_MENU);
        LevelData one = Levels.getLevelData(1);
        assertEquals(3, one.getStarCount());
        assertTrue(one.isBonusStarUnlocked());
        assertEquals(420, one.getMaxScore());
        assertEquals(4, one.getStartCount());
        assertEquals(2, one.getFinishCount());
        assertEquals(2, one.getFirstSuccess());
        assertEquals(200, one.getBonusMaxScore());
        assertEquals(3, one.getBonusStartCount());
        assertEquals(1, one.getBonusFinishCount());
        assertEquals(3, one.getBonusFirstSuccess());
        // Only levels 1 and 2 come back: level 2 with the replayed 2 stars, while level 4, stored
        // playable, returns locked and its stars stay out of the total of 3 + 1 bonus + 2.
        assertEquals(2, Levels.getLevelData(2).getStarCount());
        assertEquals(2, Levels.getHighestPlayableLevel());
        assertFalse(Levels.getLevelData(4).isPlayable());
        assertEquals(3 + 1 + 2, Levels.getTotalStarCount());
        assertFalse(Settings.isSoundOn());
        assertTrue(Settings.hasSeenTapTutorial());
        assertTrue(Settings.hasSeenSecretTutorial());
        assertFalse(Settings.hasSeenZapTutorial());
    }

    @Test
    public void olderVersionsHoldFewerSettings() throws IOException {
        Game.newProcess();
        Settings.setHasSeenTutorial(R.id.ZAP_MODERN, true);
        Settings.setHasSeenTutorial(R.id.SECRET_MODERN, true);
        // Read against the asserts, a version 1 file holds the sound setting in its second record
        // byte and leaves the zap tutorial flag set earlier untouched.
        write("default.pas", 1, 1, 0);
        new SaveFileParser().load(mContext);
        assertFalse(Settings.isSoundOn());
        assertTrue(Settings.hasSeenZapTutorial());

        // Version 2 adds five tutorial flags after the sound byte; the secret tutorial flag is not
        // among them, so its earlier value stays.
        write("default.pas", 2, 1, 1, 1, 0, 1, 0, 1);
        new SaveFileParser().load(mContext);
        assertTrue(Settings.isSoundOn());
        assertTrue(Settings.hasSeenTapTutorial());
        assertFalse(Settings.hasSeenZapTutorial());
        assertTrue(Settings.hasSeenPullUpTutorial());
        assertFalse(Settings.hasSeenPoisonTutorial());
        assertTrue(Settings.hasSeenTapThenTapTutorial());
        assertTrue(Settings.hasSeenSecretTutorial());

        // Version 3 adds the secret tutorial flag as its last byte.
        write("default.pas", 3, 1, 1, 0, 0, 0, 0, 0, 0);
        new SaveFileParser().load(mContext);
        assertFalse(Settings.hasSeenSecretTutorial());
    }

    @Test
    public void aNewerFileIsRefusedAndACorruptOrMissingOneFallsBackToTheBackup() throws IOException {
        Game.newProcess();
        write("default.pas", 4, 1, 0);
        // A refused file changes nothing: sound stays on.
        assertThrows(RuntimeException.class, () -> new SaveFileParser().load(mContext));
        assertTrue(Settings.isSoundOn());

        write("default.pas", 3, 1, 0, 0, 0, 0, 0, 0, 0);
        File file = mContext.getFileStreamPath("default.pas");
        byte[] bytes = read("default.pas");
        // Flipping the first record byte without resealing breaks the checksum, so the file's
        // sound-off is never applied.
        bytes[12] ^= 1;
        Files.write(file.toPath(), bytes);
        new SaveFileParser().load(mContext);
        assertTrue(Settings.isSoundOn());

        // one cut short by a killed save
        write("backup.pas", 3, 1, 1, 0, 0, 0, 0, 0, 1);
        // 15 bytes end inside the records, so the backup, with its secret tutorial flag set, is
        // read instead.
        Files.write(file.toPath(), java.util.Arrays.copyOf(bytes, 15));
        new SaveFileParser().load(mContext);
        assertTrue(Settings.hasSeenSecretTutorial());

        // With default.pas gone, the backup supplies the sound-off, and loading it creates no
        // level data.
        assertTrue(file.delete());
        write("backup.pas", 1, 1, 0);
        new SaveFileParser().load(mContext);
        assertFalse(Settings.isSoundOn());
        assertNull(Levels.getLevelData(1));
    }
}
