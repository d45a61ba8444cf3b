/*
 * Tests the volume set by the first question, the sound menu's slider, and then SoundManager
 * itself. The last two tests set ScreenUtils.timer to its maximum and set options 4 and 5
 * directly. One of them swaps in a Recorder and a small sound table through reflection, so it sees
 * which sounds playSound hands on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import game.HG;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {
    /**
     * Read in start, right after Host answers the first question with no and before any test
     * changes option 4.
     */
    private static int volumeAfterNo;

    @BeforeClass
    public static void start() {
        Host.startToMainMenu();
        volumeAfterNo = HG.getOption(4);
    }

    @Test
    public void theAnswerNoTurnsTheSoundOff() {
        // the answer yes (StartTest) sets the volume to 100
        assertEquals(0, volumeAfterNo);
        assertEquals(1, HG.getOption(2));
    }

    private static int storedVolume() throws Exception {
        // Record 0 holds a length byte followed by that many bytes, and the byte at index 4 is
        // compared below with the volume option.
        DataInputStream in = Prefs.openRecordInput(0);
        byte[] stored = new byte[in.readByte()];
        in.readFully(stored);
        return stored[4];
    }

    @Test
    public void theSliderIsSavedOrRestored() throws Exception {
        // From 50, one right step gives 60, which the left soft key keeps and stores; two left
        // steps then give 40, and the right soft key restores 60 in both the option and the
        // record.
        HG.setOption(4, 50);
        Host.select(3);
        Host.key(Host.FIRE);
        Host.waitFor("the sound menu", () -> Host.menuIs(14));
        Host.key(Host.RIGHT);
        assertEquals(60, HG.getOption(4));
        Host.key(Host.SOFT_LEFT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertEquals(60, storedVolume());

        Host.key(Host.FIRE);
        Host.waitFor("the sound menu", () -> Host.menuIs(14));
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        assertEquals(40, HG.getOption(4));
        Host.key(Host.SOFT_RIGHT);
        Host.waitFor("the main menu", () -> Host.menuIs(6));
        assertEquals(60, HG.getOption(4));
        assertEquals(60, storedVolume());
    }

    @Test
    public void theHostStartsAPlayerOnlyWhileSoundIsOn() {
        ScreenUtils.timer = Integer.MAX_VALUE;
        SoundManager.stopAllSounds();
        HG.setOption(4, 0);
        HG.setOption(5, 0);
        play(2);
        // With both options at 0, the first slot of sound 2's entry stays -1; with option 4 at 100
        // it reads 0.
        assertEquals(-1, SoundManager.soundTable[2 * SoundManager.SOUNDTABLE_ENTRYSIZE]);
        HG.setOption(4, 100);
        play(2);
        assertEquals(0, SoundManager.soundTable[2 * SoundManager.SOUNDTABLE_ENTRYSIZE]);
        SoundManager.stopAllSounds();
    }

    /** Records what SoundManager hands on, and marks it playing as a player would. */
    static final class Recorder implements SoundPlayer {
        final Vector played = new Vector();

        public void prefetchSound(int sound) {
        }

        /**
         * Writing 0 or 1 into the entry's first slot marks it as playing or stopped, the state
         * that the asserts below read.
         */
        public void playSound(int sound) {
            played.addElement(new Integer(sound));
            SoundManager.soundTable[sound * SoundManager.SOUNDTABLE_ENTRYSIZE] = 0;
        }

        public void stopSound(int sound) {
            SoundManager.soundTable[sound * SoundManager.SOUNDTABLE_ENTRYSIZE] = 1;
        }

        public void setVolume(int groupIdx, int group) {
        }

        public void loadSounds() {
        }

        public void refreshVolume() {
        }
    }

    /** Entries of type, priority, volume option and mapping; all stopped, wav files. */
    private static Recorder install(int[][] entries) throws Exception {
        // Each entry takes SOUNDTABLE_ENTRYSIZE ints and starts with -1 in its first slot, with no
        // group and no replay (-1).
        int[] table = new int[entries.length * SoundManager.SOUNDTABLE_ENTRYSIZE];
        for (int i = 0; i < entries.length; i++) {
            int idx = i * SoundManager.SOUNDTABLE_ENTRYSIZE;
            table[idx] = -1;
            table[idx + SoundManager.SOUNDTABLE_TYPE] = entries[i][0];
            table[idx + SoundManager.SOUNDTABLE_FILETYPE] = SoundManager.SOUND_FILETYPE_WAV;
            table[idx + SoundManager.SOUNDTABLE_PRIORITY] = entries[i][1];
            table[idx + SoundManager.SOUNDTABLE_GROUP] = -1;
            table[idx + SoundManager.SOUNDTABLE_REPLAY] = -1;
            table[idx + SoundManager.SOUNDTABLE_VOLUME] = entries[i][2];
            table[idx + SoundManager.SOUNDTABLE_SMSID] = entries[i][3];
        }
        Recorder recorder = new Recorder();
        // The private player is replaced before the table, so playSound reaches the recorder
        // instead of a real player.
        Field player = SoundManager.class.getDeclaredField("soundPlayer");
        player.setAccessible(true);
        player.set(null, recorder);
        SoundManager.soundTable = table;
        SoundManager.soundCount = entries.length;
        return recorder;
    }

    private static void play(int sound) {
        // one sound starts per 60 units of HG.NOW, which grows 30 a frame
        Host.sleep(250);
        SoundManager.playSound(sound);
    }

    @Test
    public void playSoundFollowsMappingPriorityAndVolume() throws Exception {
        // Saved here and put back in finally, so the running game's table returns even when an
        // assert fails.
        int[] savedTable = SoundManager.soundTable;
        int savedCount = SoundManager.soundCount;
        // keeps the main menu's music timer from stopping the sounds under test
        ScreenUtils.timer = Integer.MAX_VALUE;
        HG.setOption(4, 0);
        HG.setOption(5, 0);
        Recorder r = install(new int[][] {
            { 0, 5, 4, -1 },     // 0: volume option 4
            { 0x30, 5, -1, -1 }, // 1: needs option 4 or 5
            { 0, 5, -1, 3 },     // 2: mapped to 3
            { 0, 5, -1, -1 },    // 3
            { 0, 9, -1, -1 },    // 4: higher priority
        });
        try {
            play(0);
            play(1);
            // Both options are still 0, so neither sound 0 (option 4) nor sound 1 (option 4 or 5)
            // starts.
            assertEquals(r.played.toString(), 0, r.played.size());
            HG.setOption(5, 20);
            play(1);
            assertEquals(new Integer(1), r.played.lastElement());
            r.stopSound(1);
            HG.setOption(4, 50);
            play(0);
            assertEquals(new Integer(0), r.played.lastElement());

            // 0 is playing at priority 5: another of priority 5 is refused, one of 9 stops it
            play(2);
            // Sound 2 maps to 3, and that sound is refused, so the list still holds two entries.
            assertEquals(2, r.played.size());
            play(4);
            assertEquals(new Integer(4), r.played.lastElement());
            // Entry 0's first slot reads 1, so the recorder's stopSound ran for sound 0 when sound
            // 4 took over.
            assertEquals(1, SoundManager.soundTable[0]);
            r.stopSound(4);
            play(2);
            // With sound 4 stopped, sound 2 now plays, and the recorder receives its mapped sound
            // 3.
            assertEquals(new Integer(3), r.played.lastElement());
        } finally {
            // The empty install swaps in a fresh recorder with no entries before the saved table
            // and count come back.
            install(new int[0][]);
            SoundManager.soundTable = savedTable;
            SoundManager.soundCount = savedCount;
        }
    }
}
