/*
 * Plays the sound table's entries through MIDP media players, one lazily created Player per entry.
 * SoundManager decides whether a sound may play, and this class turns that into player creation,
 * prefetch, start, stop and release. It writes each entry's state slot in the shared table. It
 * also listens for end of media so SoundManager.onSoundFinished can loop or chain sounds.
 * loadSounds and the volume methods adjust existing players according to the table's prefetch and
 * volume slots.
 */
package unnamed;

import game.HG;

public final class ai implements unnamed.SoundPlayer, javax.microedition.media.PlayerListener {

	private static int[] soundTable = null;
	/**
	 * Indexed by sound number; null means no player exists, and playSound then does nothing.
	 */
	private static javax.microedition.media.Player[] players = null;

	///////////////////////////////////////////////////////////////////////////
	//// Constructor //////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public ai() {
		soundTable = unnamed.SoundManager.soundTable;
		players = new javax.microedition.media.Player[soundTable.length / unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE];
	}

	///////////////////////////////////////////////////////////////////////////
	//// load sound ///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void prefetchSound(int sound) {
		try {
			int idx = sound * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;
			int type = soundTable[idx + unnamed.SoundManager.SOUNDTABLE_TYPE];

			javax.microedition.media.Player p;
			// A player is created only once; later calls return quietly, and every failure,
			// including an unknown file type, is swallowed.
			if ((p = players[sound]) == null
					&& (type != unnamed.SoundManager.SOUND_TYPE_NONE)) {

				String stype;

				switch (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_FILETYPE]) {
					case unnamed.SoundManager.SOUND_FILETYPE_MIDI:
						stype = "audio/midi";
						break;

					case unnamed.SoundManager.SOUND_FILETYPE_MMF:
						stype = "audio/mmf";
						break;

					case unnamed.SoundManager.SOUND_FILETYPE_AMR:
						stype = "audio/amr";
						break;

					case unnamed.SoundManager.SOUND_FILETYPE_WAV:
						stype = "audio/x-wav";
						break;

					case unnamed.SoundManager.SOUND_FILETYPE_MP3:
						stype = "audio/mpeg";
						break;

					default:
						return;
				}


				players[sound] = p = javax.microedition.media.Manager.createPlayer(unnamed.SoundManager.openSoundFile(sound), stype);

				if (p != null) {

					try {
						// realize and prefetch failures are ignored, so the player is still stored
						// and listened to even if it never became ready.
						p.realize();
					} catch (Throwable e) {
					}

					try {
						p.prefetch();
					} catch (Throwable e) {
					}

					p.addPlayerListener(this);

				}
			}
		} catch (Throwable e) {
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//// play sound ///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void playSound(int sound) {
		try {

			javax.microedition.media.Player p;
			int state = 0;

			if (((p = players[sound]) != null)) {
				state = p.getState();
			}

			if (p == null) {
				return;
			}

		
			// Starting from PREFETCHED avoids a second prefetch; a CLOSED player is skipped here,
			// and start then throws, which is caught and printed.
			if (state != javax.microedition.media.Player.PREFETCHED
					&& state != javax.microedition.media.Player.CLOSED) {
				p.prefetch();
			}

			try {
				p.setMediaTime(0);
			} catch (Throwable e) {
			}


			int idx = sound * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;

			// The volume slot names the option to use as the level; sounds with type bits 0x30
			// take the larger of options 4 and 5, as in SoundManager's mute rule.
			if (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME] != unnamed.SoundManager.SOUND_VOLUME_NOT_FOUND) {

				int volume;

				if ((soundTable[idx + unnamed.SoundManager.SOUNDTABLE_TYPE] & 0x30) == 0x30) {
					volume = Math.max(HG.getOption(4), HG.getOption(5));
				} else {
					volume = HG.getOption(soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME]);
				}

				javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl) p.getControl("VolumeControl");

				volumeControl.setLevel(volume);
			}
			p.start();
			// Slot 0 is SOUNDTABLE_STATE; marking PLAYING here is what makes SoundManager refuse
			// restarts and check priorities.
			soundTable[idx] = unnamed.SoundManager.SOUND_STATE_PLAYING;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//// stop sound ///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void stopSound(int sound) {
		try {
			int idx = sound * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;
			javax.microedition.media.Player p = players[sound];

			// FINISHED works as a guard, so a second stop does nothing. Entries that have never
			// played start as STOPPED, so their first stop still runs.
			if (soundTable[idx] != unnamed.SoundManager.SOUND_STATE_FINISHED) {

				soundTable[idx] = unnamed.SoundManager.SOUND_STATE_FINISHED;

				if (p != null) {
					int state = p.getState();

					// Closed players are left alone.
					if (state != javax.microedition.media.Player.CLOSED) {
						if (p.getState() == javax.microedition.media.Player.STARTED) {
							try {
								p.stop();
							} catch (Throwable e) {
							}
						}

				
						// KEEP sounds stay allocated after stopping, so the next play can reuse
						// the player without creating it again.
						if ((soundTable[idx + unnamed.SoundManager.SOUNDTABLE_TYPE]
								& unnamed.SoundManager.SOUND_FLAG_KEEP) != 0) {
							return;
						}

						try {
							p.removePlayerListener(this);
							// deallocate moves a PREFETCHED player back to REALIZED, so the
							// following check then closes it. Dropping the reference makes the
							// next play create a fresh player.
							if (p.getState() == javax.microedition.media.Player.PREFETCHED) {
								p.deallocate();
							}
							if (p.getState() == javax.microedition.media.Player.REALIZED
									|| p.getState() == javax.microedition.media.Player.UNREALIZED) {
								p.close();
							}

							players[sound] = null;

						} catch (Throwable e) {
							HG.handleError(e, "JSR135Sound.stop(" + sound + ")#close");
						}
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//// player update ////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void playerUpdate(javax.microedition.media.Player p, String event, Object data) {
		try {
			int sound = -1;

			// Looks up the sound by player identity; events from players no longer in the array,
			// and any event other than end of media, are ignored.
			for (int i = 0; i < unnamed.SoundManager.soundCount; i++) {
				if (players[i] == p) {
					sound = i;
					break;
				}
			}

			if (sound != -1) {
				if (event.equals("endOfMedia")) {
					unnamed.SoundManager.onSoundFinished(sound);
				}
			}
		} catch (Throwable e) {
			HG.handleError(e, "JSR135Sound.playerUpdate(?, " + event + ", "
					+ data + ")");
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//// set volume ///////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void setVolume(int groupIdx, int group) {

		// Only entry 0 is checked. If it is not playing, the group argument is played as a sound
		// number instead of a volume being set.
		int idx = -1;

		// only the first sound entry gets its volume adjusted while playing
		if (soundTable[unnamed.SoundManager.SOUNDTABLE_STATE] == unnamed.SoundManager.SOUND_STATE_PLAYING) {
			idx = 0;
		}

		if (idx == -1) {
			unnamed.SoundManager.playSound(group);
		} else {

			if (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME] != unnamed.SoundManager.SOUND_VOLUME_NOT_FOUND) {
				javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl) players[idx].getControl("VolumeControl");
				volumeControl.setLevel(HG.getOption(soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME]));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//// load sounds //////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	public final void loadSounds() {
		// Entries with prefetch off lose their player, closed if present; entries with prefetch on
		// get one if they lack it. Any other slot value leaves the player as it is.
		for (int i = 0; i < players.length; i++) {
			int idx = i * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;

			if (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_RUNTIME_PREFETCH] == unnamed.SoundManager.SOUND_RUNTIME_PREFETCH_OFF) {
				if (players[i] != null) {
					players[i].close();
				}
				players[i] = null;
			} else if (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_RUNTIME_PREFETCH] == unnamed.SoundManager.SOUND_RUNTIME_PREFETCH_ON) {
				if (players[i] == null) {

					prefetchSound(i);
				}
			}// if
		}// for i
	}

	/**
	 * Does nothing unless option 4 is positive. It picks the first playing MUSIC entry, or falls
	 * back to entry 0 while Game.scoresChecked is false.
	 */
	public final void refreshVolume() {

		if (HG.getOption(4) > 0) {
			int groupIdx = -1;

			for (int i = 0; i < players.length; i++) {
				if ((soundTable[(i * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE)] == unnamed.SoundManager.SOUND_STATE_PLAYING)
						&& (soundTable[(i * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE) + unnamed.SoundManager.SOUNDTABLE_TYPE] & unnamed.SoundManager.SOUND_FLAG_MUSIC) != 0) {
					groupIdx = i;
					break;
				}
			}

			if (groupIdx == -1) {
				if (!unnamed.Game.scoresChecked) {
					groupIdx = 0;
				}
			}

			if (groupIdx != -1) {

				int idx = groupIdx * unnamed.SoundManager.SOUNDTABLE_ENTRYSIZE;

				if ((players[groupIdx] != null) && (soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME] != unnamed.SoundManager.SOUND_VOLUME_NOT_FOUND)) {
					javax.microedition.media.control.VolumeControl volumeControl = (javax.microedition.media.control.VolumeControl) players[groupIdx].getControl("VolumeControl");
					volumeControl.setLevel(HG.getOption(soundTable[idx + unnamed.SoundManager.SOUNDTABLE_VOLUME]));
				}
			}// if
			// Asks the current group to play again; playSound ignores a pick that is already
			// playing.
			unnamed.SoundManager.playSoundGroup(unnamed.SoundManager.getCurrentSound());
		}
	}
}
