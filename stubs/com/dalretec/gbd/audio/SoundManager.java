/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.audio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.dalretec.gbd.Engine;

/**
 * Music tracks (play, by file, on a channel) and sound effects (playSound, by id). Nothing is
 * played: what would be heard goes into log and is printed as it happens, prefixed "audio: ".
 * The music flag gates music: turning it off silences the tracks but keeps them, a track played
 * while it is off is kept unheard, and turning it back on makes the kept tracks heard again; stop
 * ends a track. The sound flag gates the sound effects.
 */
public class SoundManager {
	/** What would be heard, oldest first. */
	public final List<String> log = new ArrayList<String>();

	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private boolean paused;
	private final List<String> soundFiles = new ArrayList<String>();
	/** The track kept on each music channel ("file loop" or "file once"), or null. */
	private String[] tracks = new String[1];

	/** Sets the number of music channels; the sound channels and ids need no setting up. */
	public void setup(int musicChannels, int soundChannels, int soundCount) {
		tracks = new String[Math.max(1, musicChannels)];
	}

	/**
	 * Reads the sound list: the asset path names a text file with one sound file a line, the
	 * sound ids in order. The stand-in plays no file, so a missing list only leaves the ids
	 * without names.
	 */
	public void load(String path, int flags) {
		soundFiles.clear();
		try (InputStream in = Engine.assets.open(path)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
				if (!line.trim().isEmpty())
					soundFiles.add(line.trim());
		} catch (IOException e) {
			// no list: the ids stay unnamed
		}
	}

	/** Plays file on music channel, looped or once; it is heard when music is on. */
	public void play(int channel, String file, boolean loop) {
		tracks[channel] = file + (loop ? " loop" : " once");
		if (musicEnabled)
			heard("music " + channel + " " + tracks[channel]);
	}

	/** Ends the track on the channel. */
	public void stop(int channel) {
		if (tracks[channel] != null) {
			tracks[channel] = null;
			if (musicEnabled)
				heard("stop " + channel);
		}
	}

	/** Plays sound id on a sound channel when sound is on. */
	public void playSound(int channel, int id, boolean loop, float rate, float volume) {
		if (!soundEnabled)
			return;
		String name = id < soundFiles.size() ? " " + soundFiles.get(id) : "";
		heard("sound " + id + " ch " + channel + name + (loop ? " loop" : ""));
	}

	/** Pauses the music with the activity. */
	public void pause() {
		if (!paused && playing()) {
			paused = true;
			heard("pause");
		}
	}

	/** Resumes the music paused by pause. */
	public void resume() {
		if (paused) {
			paused = false;
			if (playing())
				heard("resume");
		}
	}

	public void dispose() {
		for (int i = 0; i < tracks.length; i++)
			stop(i);
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	/** Turning music off silences the kept tracks; turning it on makes them heard again. */
	public void setMusicEnabled(boolean on) {
		if (on == musicEnabled)
			return;
		musicEnabled = on;
		for (int i = 0; i < tracks.length; i++)
			if (tracks[i] != null)
				heard(on ? "music " + i + " " + tracks[i] : "silence " + i);
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean on) {
		soundEnabled = on;
	}

	/**
	 * Sets the volume of the sounds still ringing (0 silences them); each new sound has its own.
	 * The stand-in's sounds end as they start, so none is ringing to be heard changing.
	 */
	public void setVolume(int volume) {
	}

	/** True when a track is heard. */
	private boolean playing() {
		if (!musicEnabled)
			return false;
		for (String t : tracks)
			if (t != null)
				return true;
		return false;
	}

	private void heard(String line) {
		log.add(line);
		System.out.println("audio: " + line);
	}
}
