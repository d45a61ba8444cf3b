package unnamed;

/**
 * The sound back end that SoundManager drives; SoundManager.initSoundPlayer loads it by class name.
 */
public interface SoundPlayer {
    void prefetchSound(int sound);

    void playSound(int sound);

    void stopSound(int sound);

    void setVolume(int groupIdx, int group);

    void loadSounds();

    void refreshVolume();
}
