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
 * The music flag gates music: while it is off, play is not heard, and turning it off stops the
 * track playing; turning it back on starts nothing until the next play. The sound flag gates the
 * sound effects the same way.
 */
public class SoundManager {
	/** What would be heard, oldest first. */
	public final List<String> log = new ArrayList<String>();

	private boolean musicEnabled = true;
	private boolean soundEnabled = true;
	private boolean paused;
	private int musicChannels;
	private int soundChannels;
	private int soundCount;
	private final List<String> soundFiles = new ArrayList<String>();
	/** The track playing on each music channel, or null. */
	private String[] tracks = new String[1];
	private int volume = 100;

	/** Sets the number of music channels, sound channels and sound ids. */
	public void setup(int musicChannels, int soundChannels, int soundCount) {
		this.musicChannels = musicChannels;
		this.soundChannels = soundChannels;
		this.soundCount = soundCount;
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

	/** Plays file on music channel, looped or once, when music is on. */
	public void play(int channel, String file, boolean loop) {
		if (!musicEnabled)
			return;
		tracks[channel] = file;
		heard("music " + channel + " " + file + (loop ? " loop" : " once"));
	}

	/** Stops the track on the channel. */
	public void stop(int channel) {
		if (tracks[channel] != null) {
			tracks[channel] = null;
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

	/** Turning music off stops the tracks playing. */
	public void setMusicEnabled(boolean on) {
		musicEnabled = on;
		if (!on)
			for (int i = 0; i < tracks.length; i++)
				stop(i);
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
		this.volume = volume;
	}

	private boolean playing() {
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
