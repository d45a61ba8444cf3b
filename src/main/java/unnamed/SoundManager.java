/*
 * Holds the sound table and the rules for when a sound may play, and passes the actual playback to
 * a SoundPlayer. loadSoundTable must run before initSoundPlayer, because the player's constructor
 * takes soundTable and sizes its player array from it. playSound maps aliases, checks the
 * option-based mute rules and the per-sound state, rate-limits requests and checks priorities
 * before asking the player to prefetch and start. The player writes each entry's state slot and
 * reports the end of media back through onSoundFinished, which handles looping and chaining. Group
 * ids let playSoundGroup and markSoundRequested act on every entry that shares a group.
 */
package unnamed;

import game.HG;

import java.io.DataInputStream;
import java.io.InputStream;

public final class SoundManager {

    private static DataInputStream tableStream = null;

    public static final byte SOUND_VOLUME_NOT_FOUND = (byte) - 1;

    public static final byte SOUND_TYPE_NONE = (byte) - 1;
    public static final byte SOUND_TYPE_INTERNAL = (byte) 0;

    public static final byte SOUND_FLAG_MUSIC = (byte) (1 << 4);
    public static final byte SOUND_FLAG_KEEP = (byte) (1 << 1);
    public static final byte SOUND_FLAG_LOOP = (byte) (1 << 3);

    public static final byte SOUND_RUNTIME_PREFETCH_OFF = (byte) 0;
    public static final byte SOUND_RUNTIME_PREFETCH_ON = (byte) 1;

    static final byte SOUND_FILETYPE_NONE = (byte) - 1;
    static final byte SOUND_FILETYPE_MIDI = (byte) 1;
    static final byte SOUND_FILETYPE_AMR = (byte) 2;
    static final byte SOUND_FILETYPE_MMF = (byte) 4;
    static final byte SOUND_FILETYPE_WAV = (byte) 6;
    static final byte SOUND_FILETYPE_MP3 = (byte) 7;

    static final byte SOUND_STATE_FINISHED = (byte) 1;
    static final byte SOUND_STATE_PLAYING = (byte) 0;
    private static final byte SOUND_STATE_STOPPED = (byte) - 1;

    public static final byte SOUNDTABLE_STATE = (byte) 0;
    public static final byte SOUNDTABLE_TYPE = (byte) 1;
    static final byte SOUNDTABLE_FILETYPE = (byte) 2;
    static final byte SOUNDTABLE_PRIORITY = (byte) 3;
    public static final byte SOUNDTABLE_GROUP = (byte) 4;
    public static final byte SOUNDTABLE_REPLAY = (byte) 5;
    static final byte SOUNDTABLE_FILESIZE = (byte) 6;
    public static final byte SOUNDTABLE_VOLUME = (byte) 7;
    static final byte SOUNDTABLE_RUNTIME_PREFETCH = (byte) 9;
    public static final byte SOUNDTABLE_SMSID = (byte) 10;

    /* Sound Table structure: 
     * [SOUNDTABLE_STATE]					=	SOUND_STATE
     * [SOUNDTABLE_TYPE]					=	sound type, also holds the SOUND_FLAGs (MUSIC, KEEP, LOOP)
     * [SOUNDTABLE_FILETYPE]				=	SOUND_FILETYPE
     * [SOUNDTABLE_PRIORITY]				=	priority of this sound
     * [SOUNDTABLE_GROUP]					=	group id, used to pick a random sound of a group
     * [SOUNDTABLE_REPLAY]				=	id of sound that should play after sound represented by this entry
     * [SOUNDTABLE_FILESIZE]				=	filesize
     * [SOUNDTABLE_VOLUME]					=	option holding the volume. -1 = no volume setting
     * [SOUNDTABLE_RUNTIME_PREFETCH]		=	if 0, player can be deallocated for this sound, if 1 its preloaded
     * [SOUNDTABLE_SMSID]					=	id of the sound this entry is mapped to, -1 = none
     */
    static final byte SOUNDTABLE_ENTRYSIZE = (byte) 11;

    /**
     * Flat table with SOUNDTABLE_ENTRYSIZE ints per sound; sound n starts at n * 11. The player
     * object holds the same array, so state changes it writes are seen here.
     */
    protected static int soundCount = 0;
    protected static int[] soundTable = null;

    private static SoundPlayer soundPlayer = null;

    /**
     * Group id passed to setCurrentSound, or -1 when nothing is selected; stopAllSounds resets it
     * to -1.
     */
    private static int currentSound = -1;

    // for SOUND_USE_ONE_SOUND_PER_FRAME
    private static long lastSoundTime = -1;

    public final static void loadSoundTable() {

        try {
            DataInputStream stream = new DataInputStream(unnamed.Prefs.openResource("/st"));

            // The stream holds a short count, then one record per sound. A record with type -1 is
            // a single byte; any other record is type, filetype, priority, group, replay byte, int
            // filesize, volume byte and alias byte.
            soundCount = stream.readShort();
            soundTable = new int[soundCount * SOUNDTABLE_ENTRYSIZE];


            for (int i = 0; i < soundCount; i++) {
                int idx = i * SOUNDTABLE_ENTRYSIZE;
                soundTable[idx + SOUNDTABLE_TYPE] = stream.readByte();

                if (soundTable[idx + SOUNDTABLE_TYPE] != -1) {

                    soundTable[idx + SOUNDTABLE_FILETYPE] = stream.readByte();
                    soundTable[idx + SOUNDTABLE_PRIORITY] = stream.readByte();
                    soundTable[idx + SOUNDTABLE_GROUP] = stream.readByte();
                    // [SOUNDTABLE_REPLAY] = id of sound that should play after sound represented by this entry 
                    soundTable[idx + SOUNDTABLE_REPLAY] = stream.readByte();
                    soundTable[idx + SOUNDTABLE_FILESIZE] = stream.readInt();
                    soundTable[idx + SOUNDTABLE_VOLUME] = stream.readByte();

                    // Prefetch starts off for every entry; requestPrefetch switches it on, and the
                    // player's loadSounds acts on it.
                    soundTable[idx + SOUNDTABLE_RUNTIME_PREFETCH] = 0;//DONT prefetch sounds. Only prefetch if needed

                    soundTable[idx + SOUNDTABLE_STATE] = SOUND_STATE_STOPPED;
                    //id of the sound this entry is mapped to
                    soundTable[idx + SOUNDTABLE_SMSID] = stream.readByte();

                } else {
                    // The filler values give the entry no file type, so playSound returns before
                    // doing anything, and no group, replay or alias that could select it or point
                    // at another sound.
                    soundTable[idx + SOUNDTABLE_TYPE] = SOUND_TYPE_INTERNAL;
                    soundTable[idx + SOUNDTABLE_FILETYPE] = SOUND_FILETYPE_NONE;
                    soundTable[idx + SOUNDTABLE_PRIORITY] = SOUND_TYPE_INTERNAL;
                    soundTable[idx + SOUNDTABLE_REPLAY] = SOUND_FILETYPE_NONE;
                    soundTable[idx + SOUNDTABLE_GROUP] = SOUND_FILETYPE_NONE;
                    soundTable[idx + SOUNDTABLE_FILESIZE] = SOUND_FILETYPE_NONE;
                    soundTable[idx + SOUNDTABLE_VOLUME] = SOUND_FILETYPE_NONE;

                    soundTable[idx + SOUNDTABLE_RUNTIME_PREFETCH] = SOUND_TYPE_INTERNAL;//DONT prefetch sounds. Only prefetch if needed

                    soundTable[idx + SOUNDTABLE_STATE] = SOUND_STATE_STOPPED;

                    soundTable[idx + SOUNDTABLE_SMSID] = SOUND_FILETYPE_NONE;
                }
            }
            stream.close();

        } catch (Throwable e) {
            HG.handleError(e, "JSR135Sound.<init>()");
        }
    }

    public static void initSoundPlayer() {
        try {
            // The player is created by class name through reflection; any failure, including a
            // table that was not loaded first, goes to HG.handleError and leaves soundPlayer null,
            // which turns every play and stop call into a no-op.
            soundPlayer = (SoundPlayer) (Class.forName("unnamed.ai").newInstance());
        } catch (Throwable e) {
            HG.handleError(e, "Sound.init()");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //// read sound from disk /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    protected static InputStream openSoundFile(int sound) {

        int idx = sound * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;

        InputStream tmpInput = null;
        try {
            String xfileExtension;

            // An unknown file type returns null without touching HG.handleError.
            switch (soundTable[idx + SOUNDTABLE_FILETYPE]) {
                case SOUND_FILETYPE_AMR:
                    xfileExtension = ".amr";
                    break;
                case SOUND_FILETYPE_MIDI:
                    xfileExtension = ".mid";
                    break;
                case SOUND_FILETYPE_WAV:
                    xfileExtension = ".wav";
                    break;
                case SOUND_FILETYPE_MP3:
                    xfileExtension = ".mp3";
                    break;
                case SOUND_FILETYPE_MMF:
                    xfileExtension = ".mmf";
                    break;
                default:
                    return null;
            }// switch

            // Names under ten get a leading zero: sound 7 as MIDI opens "/07.mid", while sound 12
            // as WAV opens "/12.wav".
            tmpInput = unnamed.Prefs.openResource((sound < 10 ? "/0" : "/") + sound + xfileExtension);

        } catch (Throwable e) {
            HG.handleError(e, "Sound.getSoundFile(" + sound + ")");
        }

        return tmpInput;
    }

    public static boolean isSoundPlaying(int sound) {
        if (soundTable[sound * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_STATE] == SOUND_STATE_PLAYING) {
            return true;
        }
        return false;
    }

    public static void setCurrentSound(int value, boolean ignoreSoundState) {
        // Selecting the already selected group does nothing, so its sound is not restarted.
        if (currentSound == value) {
            return;
        }
        stopAllSounds();

        currentSound = value;
        if (currentSound == -1) {
            return;
        }

        // The group only starts when the caller passes ignoreSoundState and option 4 is positive,
        // or option 1 or 3 is nonzero. Otherwise the group is recorded but left silent.
        if (HG.getOption(4) > 0) {
            if (ignoreSoundState) {
                playSoundGroup(currentSound);
            }
        } else {
            if (HG.getOption(1) != 0
                    || HG.getOption(3) != 0) {
                if (ignoreSoundState) {
                    playSoundGroup(currentSound);
                }
            }
        }
    }

    public static int getCurrentSound() {
        return currentSound;
    }

    ///////////////////////////////////////////////////////////////////////////
    //// play sound ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public final static void playSound(int sound) {
        int idx, priority;
        try {
            if (soundPlayer != null) {
                idx = sound * SOUNDTABLE_ENTRYSIZE;


                // An entry with an alias plays the aliased sound instead, and every later check
                // uses the alias's entry.
                if (soundTable[idx + SOUNDTABLE_SMSID] != SOUND_FILETYPE_NONE) {
                    sound = soundTable[idx + SOUNDTABLE_SMSID];
                    idx = sound * SOUNDTABLE_ENTRYSIZE;
                }

                if (soundTable[(sound * SOUNDTABLE_ENTRYSIZE) + SOUNDTABLE_FILETYPE] == SOUND_FILETYPE_NONE) {
                    return;
                }

                // disable sound rules
                if ((soundTable[idx + SOUNDTABLE_TYPE] & 0x30) == 0x30) {
                    if (Math.max(HG.getOption(4),
                            HG.getOption(5)) <= 0) {
                        return;
                    }
                } else {
                    if (((soundTable[idx + SOUNDTABLE_VOLUME] == 4)
                            && (HG.getOption(4) <= 0))) {
                        return;
                    }

                    if (((soundTable[idx + SOUNDTABLE_VOLUME] == 5)
                            && (HG.getOption(5) <= 0))) {
                        return;
                    }
                }//if

                // A sound already playing is not restarted; its state only leaves PLAYING when the
                // player stops it.
                if (soundTable[idx + SOUNDTABLE_STATE] == SOUND_STATE_PLAYING) {
                    return;
                }

                // don't play more than one sound per frame
                if (HG.NOW > lastSoundTime) {
                    lastSoundTime = HG.NOW + 60;

                    priority = soundTable[idx + SOUNDTABLE_PRIORITY];

                    // check priority of running sounds
                    for (int i = 0; i < SoundManager.soundCount; i++) {
                        if (soundTable[(i * SOUNDTABLE_ENTRYSIZE) + SOUNDTABLE_STATE] == SOUND_STATE_PLAYING) {
                            int runningPrio = soundTable[(i * SOUNDTABLE_ENTRYSIZE) + SOUNDTABLE_PRIORITY];
                            if (runningPrio >= priority) {
                                return;
                            } else if (runningPrio < priority) {
                                stopSound(i);
                            }
                        }// if
                    }// for i

                    // The player only starts sounds that have a player object, so prefetchSound
                    // has to come first; it returns early when the player already exists.
                    soundPlayer.prefetchSound(sound);
                    soundPlayer.playSound(sound);

                }//if

            }// if		
        } catch (Throwable e) {
            HG.handleError(e, "Sound.play(" + sound + ")");
        }
    }

    public static final void playSoundGroup(int group) {
        // The first pass counts the group's members; the second pass walks them in the same order
        // until it reaches the random pick. Example: members 4, 9 and 15 with pick 1 play sound 9.
        int count = 0;
        for (int i = 0; i < SoundManager.soundCount; i++) {
            if (SoundManager.soundTable[(i * SoundManager.SOUNDTABLE_ENTRYSIZE) + SoundManager.SOUNDTABLE_GROUP] == group) {
                count++;
            }
        }
        if (count > 0) {
            int selected = unnamed.MathUtil.randomBelow(count);
            count = 0;
            for (int i = 0; i < SoundManager.soundCount; i++) {
                if (SoundManager.soundTable[(i * SoundManager.SOUNDTABLE_ENTRYSIZE) + SoundManager.SOUNDTABLE_GROUP] == group) {
                    if (count == selected) {
                        SoundManager.playSound(i);
                        return;
                    }//if count
                    count++;
                }//if SOUNDTABLE_GROUP

            }//for
        }//if
    }// playSoundGroup()

    ///////////////////////////////////////////////////////////////////////////
    //// stop sound ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static final void stopSound(int sound) {
        if (soundPlayer != null) {
            // Stops the aliased sound, matching the redirection in playSound.
            if (soundTable[sound * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_SMSID] != SOUND_FILETYPE_NONE) {
                sound = soundTable[(sound * SOUNDTABLE_ENTRYSIZE) + SOUNDTABLE_SMSID];
            }
            soundPlayer.stopSound(sound);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //// stop all sounds //////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static final void stopAllSounds() {
        if (soundPlayer != null) {
            // Stops entries by their own index, with no alias mapping, and resets currentSound
            // only when a player exists.
            for (int i = 0; i < SoundManager.soundCount; i++) {
                if (soundTable[(i * SOUNDTABLE_ENTRYSIZE) + SOUNDTABLE_STATE] == SOUND_STATE_PLAYING) {
                    soundPlayer.stopSound(i);
                }
            }// for i
            currentSound = -1;
        }// if
    }

    /**
     * Turns on prefetch for each entry in the given group; the change takes effect when
     * reloadSounds runs next.
     */
    public static void markSoundRequested(int currentSound) {

        if (currentSound < 0) {
            return;
        }

        for (int i = 0; i < soundCount; i++) {
            if (soundTable[i * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_GROUP] == currentSound) {
                requestPrefetch(i);


            }
        }
    }

    public static void reloadSounds() {
        try {
            soundPlayer.loadSounds();
        } catch (Throwable e) {
            HG.handleError(e, "loadSounds()");
        }
    }

    public static void refreshSoundVolumes() {
        soundPlayer.refreshVolume();
    }

    public static void applyVolume(int index, int currentSound) {
        soundPlayer.setVolume(index, currentSound);
    }

    ///////////////////////////////////////////////////////////////////////////
    //// on sound finished ////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    protected static void onSoundFinished(int sound) {
        int idx = sound * SOUNDTABLE_ENTRYSIZE;

        stopSound(sound);

        // loop sound
        if ((soundTable[idx + SOUNDTABLE_TYPE] & SOUND_FLAG_LOOP) != 0) {
            playSound(sound);
        }

        // replay another sound
        if (soundTable[idx + SOUNDTABLE_REPLAY] != SOUND_FILETYPE_NONE) {
            playSound(soundTable[idx + SOUNDTABLE_REPLAY]);
        }//if
    }

    /**
     * Only entries with no alias and type bit 0 set are marked. Out-of-range indexes are ignored.
     */
    private static void requestPrefetch(int sound) {
        if (sound >= 0 && sound < soundCount) {
            if (soundTable[sound * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_SMSID] == SOUND_FILETYPE_NONE) {
                if ((soundTable[sound * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_TYPE] & 1) != 0) {
                    soundTable[sound * SOUNDTABLE_ENTRYSIZE + SOUNDTABLE_RUNTIME_PREFETCH] = SOUND_RUNTIME_PREFETCH_ON;
                }
            }
        }
    }
}
