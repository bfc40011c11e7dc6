/*
 * Holds all saved progress in static fields and converts it to and from one fixed-size byte
 * buffer. load resets every field to defaults, fills the buffer from the internal file or, failing
 * that, from external storage, and decodes it with readAll. save encodes with writeAll and writes
 * the same bytes to both places. Per-world accessors choose one of four score, best and star
 * tables from a world number; some take that number as an argument and others read
 * GameState.world. readAll and writeAll must visit fields in the same order, because the layout
 * has no tags.
 */
package com.game.JewelsStar.data;

import android.app.Activity;
import android.content.Context;

import com.MoreGames.API.WebHelper;
import com.game.JewelsStar.FileStorage;
import com.game.JewelsStar.hud.PauseButton;
import com.dalretec.gbd.Engine;

public class GameData {

	/**
	 * resetAll sets 1001, and readAll overwrites it with the first four bytes of the loaded data.
	 */
	public static int saveVersion = 1001;
	public static boolean musicOn = true;
	public static boolean soundOn = true;
	public static boolean vibrateOn = true;
	public static int[] level1Score = new int[100];
	public static int[] level1Best = new int[100];
	public static int[] level1Stars = new int[100];
	public static int totalLevel1 = 0;
	public static int ratingAnswer = 0;
	public static int[] level2Score = new int[100];
	public static int[] level2Best = new int[100];
	public static int[] level2Stars = new int[100];
	public static int totalLevel2 = 0;
	public static int maxCombo = 0;
	public static int maxChain = 0;
	public static int[] topScores = new int[16];
	public static int arcadeStage = 0;
	public static int arcadeScore = 0;
	public static int adFlags = 0;
	public static int[] level3Score = new int[100];
	public static int[] level3Best = new int[100];
	public static int[] level3Stars = new int[100];
	public static int totalLevel3 = 0;
	public static int[] level4Score = new int[100];
	public static int[] level4Best = new int[100];
	public static int[] level4Stars = new int[100];
	public static int totalLevel4 = 0;

	/**
	 * Exactly what writeAll fills: saveVersion (4) + three bools (3) + four tables of 100 x 3 ints
	 * (4800) + 16 top scores (64) + ten more ints (40) = 4911.
	 */
	private static final int MAX_DATA_LEN = 4911;
	/**
	 * Shared by readAll and writeAll; pointer is the next byte position, and both methods reset it
	 * to zero before starting.
	 */
	private static byte[] buffer = new byte[MAX_DATA_LEN];
	private static int pointer = 0;

	/**
	 * World 4 has 51 levels, and any other value, including out-of-range ones, gets 100; the world
	 * 4 tables still hold 100 entries.
	 */
	public static int levelSize(int lvl) {
		int size = 100;
		switch (lvl) {
		case 4:
			size = 51;
			break;
		}
		return size;
	}

	/**
	 * Adds the 100 star entries of worlds 1 to 4; any other world number returns 0.
	 */
	public static int sumStars(int world) {
		int result = 0;
		switch (world) {
		case 2:
			for (int i = 0; i < 100; i++)
				result += level2Stars[i];
			break;
		case 3:
			for (int i = 0; i < 100; i++)
				result += level3Stars[i];
			break;
		case 4:
			for (int i = 0; i < 100; i++)
				result += level4Stars[i];
			break;
		case 1:
			for (int i = 0; i < 100; i++)
				result += level1Stars[i];
			break;
		}
		return result;
	}

	/**
	 * Keeps the highest value seen for each world, not a running sum: recordTotal(5) after
	 * recordTotal(8) leaves 8. A world outside 1 to 4 changes nothing.
	 */
	public static void recordTotal(int add) {
		switch (GameState.world) {
		case 2:
			if (add > totalLevel2)
				totalLevel2 = add;
			break;
		case 3:
			if (add > totalLevel3)
				totalLevel3 = add;
			break;
		case 4:
			if (add > totalLevel4)
				totalLevel4 = add;
			break;
		case 1:
			if (add > totalLevel1)
				totalLevel1 = add;
			break;
		}
	}

	public static void setRatingAnswer(int answer) {
		ratingAnswer = answer;
	}

	/**
	 * Returns the first level whose score is 0, or the last index when there is none; for world 4
	 * with all 51 filled, that is 50. Any index other than 2, 3 or 4 reads world 1.
	 */
	public static int firstEmptySlot(int index) {
		int size = levelSize(index);
		switch (index) {
		case 2:
			for (int i = 0; i < size; i++)
				if (level2Score[i] == 0)
					return i;
			return size - 1;
		case 3:
			for (int i = 0; i < size; i++)
				if (level3Score[i] == 0)
					return i;
			return size - 1;
		case 4:
			for (int i = 0; i < size; i++)
				if (level4Score[i] == 0)
					return i;
			return size - 1;
		default:
			for (int i = 0; i < size; i++)
				if (level1Score[i] == 0)
					return i;
			return size - 1;
		}
	}

	/**
	 * Unlike getScore, the world comes from the argument, and unmatched values read world 1.
	 */
	public static int getLevelScore(int index, int slot) {
		int result = 0;

		switch (index) {
		case 2:
			result = level2Score[slot];
			break;
		case 3:
			result = level3Score[slot];
			break;
		case 4:
			result = level4Score[slot];
			break;
		default:
			result = level1Score[slot];
			break;
		}

		return result;
	}

	/**
	 * getScore, getStars and getBest read GameState.world and fall back to world 1 for any value
	 * other than 2, 3 or 4.
	 */
	public static int getScore(int level) {
		int result = 0;
		switch (GameState.world) {
		case 2:
			result = level2Score[level];
			break;
		case 3:
			result = level3Score[level];
			break;
		case 4:
			result = level4Score[level];
			break;
		default:
			result = level1Score[level];
			break;
		}
		return result;
	}

	public static int getStars(int level) {
		int result = 0;
		switch (GameState.world) {
		case 2:
			result = level2Stars[level];
			break;
		case 3:
			result = level3Stars[level];
			break;
		case 4:
			result = level4Stars[level];
			break;
		default:
			result = level1Stars[level];
			break;
		}
		return result;
	}

	public static int getBest(int level) {
		int result = 0;
		switch (GameState.world) {
		case 2:
			result = level2Best[level];
			break;
		case 3:
			result = level3Best[level];
			break;
		case 4:
			result = level4Best[level];
			break;
		default:
			result = level1Best[level];
			break;
		}
		return result;
	}

	public static void recordMax(int ch, int co) {
		if (ch > maxChain)
			maxChain = ch;
		if (co > maxCombo)
			maxCombo = co;
	}

	/**
	 * Puts the value in the last slot, which holds the lowest score once sorted, then
	 * exchange-sorts all 16 in descending order. Inserting 80 into [90, 70, 0, ...] gives [90, 80,
	 * 70, 0, ...].
	 */
	public static void insertTopScore(int value) {
		topScores[15] = value;
		for (int i = 0; i < 16; i++)
			for (int j = i; j < 16; j++) {
				if (topScores[i] < topScores[j]) {
					int t = topScores[i];
					topScores[i] = topScores[j];
					topScores[j] = t;
				}
			}
	}

	public static void resetSession() {
		arcadeStage = 0;
		arcadeScore = 0;
	}

	public static void copyToConfig() {
		GameState.arcadeStage = arcadeStage;
		GameState.arcadeScore = arcadeScore;
	}

	public static int totalScore() {
		return totalLevel1 + totalLevel2 + totalLevel3 + totalLevel4;
	}

	/**
	 * Score is always overwritten with the latest result, while best and stars only rise: a replay
	 * scoring 300 after a best of 500 stores score 300 and keeps best 500. recordTotal receives
	 * the 1-based level number slot + 1.
	 */
	public static void recordLevelScore(int slot, int score, int stars) {
		switch (GameState.world) {
		case 2:
			recordTotal(slot + 1);
			level2Score[slot] = score;
			if (level2Best[slot] < score)
				level2Best[slot] = score;
			if (level2Stars[slot] < stars)
				level2Stars[slot] = stars;
			break;
		case 3:
			recordTotal(slot + 1);
			level3Score[slot] = score;
			if (level3Best[slot] < score)
				level3Best[slot] = score;
			if (level3Stars[slot] < stars)
				level3Stars[slot] = stars;
			break;
		case 4:
			recordTotal(slot + 1);
			level4Score[slot] = score;
			if (level4Best[slot] < score)
				level4Best[slot] = score;
			if (level4Stars[slot] < stars)
				level4Stars[slot] = stars;
			break;
		case 1:
			recordTotal(slot + 1);
			level1Score[slot] = score;
			if (level1Best[slot] < score)
				level1Best[slot] = score;
			if (level1Stars[slot] < stars)
				level1Stars[slot] = stars;
			break;
		}
	}

	/**
	 * Returns false for the world's last level or beyond, for example page 50 in world 4, where
	 * size - 2 is 49. Otherwise it returns true while at most three of levels 0 through page still
	 * have a score of 0.
	 */
	public static boolean isFreeSlot(int index, int page) {
		int size = levelSize(index);
		if (page > size - 2) {
			return false;
		}

		int count = 0;
		for (int i = 0; i <= page; i++) {
			if (getLevelScore(index, i) == 0) {
				count++;
			}
		}

		return count <= 3;
	}

	/**
	 * Sends a request carrying the app's package name through WebHelper; Engine.activity must be
	 * an Activity for the cast to succeed.
	 */
	public static void shareGame() {
		Activity t = (Activity) Engine.activity;
		WebHelper.request(t,
				"http://www.counter.example/w/BasCount/cust2?pd="
						+ t.getPackageName());
	}

	public static void load() {
		// internal file first, external storage as fallback
		FileStorage file = new FileStorage();
		// SaveStore is initialised before either read, so the external fallback path and folder
		// are ready.
		SaveStore.init((Context) Engine.activity, "game//JewelsStar1");

		// resetAll also encodes the defaults into buffer, so any bytes a short read leaves
		// unwritten decode as defaults.
		resetAll();
		boolean available = file.openRead(
				(Activity)Engine.activity,
				"JewelsStar.ini");
		if (available) {
			file.readBytes(buffer);
			readAll();
			file.closeReader();
			
			// Unlock checks run only after the internal file loads, not after the external
			// fallback. The data is loaded by then, so the save they may ask for is written.
			GameState.dataLoaded = true;
			checkUnlocks();
		} else {
		
			available = SaveStore.canLoad("JewelsStar.ini");
			if (available) {
				SaveStore.readBytes(buffer);
				readAll();
				SaveStore.closeReader();
				
			}
		}

		// Set on both paths, including when no save exists, so the next save call writes the
		// defaults.
		GameState.dataLoaded = true;
	}

	public static void save() {
		// Also skips saving whenever saveVersion holds anything but 1001.
		if (!GameState.dataLoaded || (saveVersion != 1001))
			return;

		// Encoding once, before either file is opened, gives both copies identical bytes.
		writeAll();

		// write to the internal file and to external storage
		FileStorage file = new FileStorage();
		
		boolean available = file.openWrite(
				(Activity)Engine.activity,
				"JewelsStar.ini");
		if (available) {
			file.writeBytes(buffer);
			file.closeWriter();
		}

	
		// The external copy is written even when the internal write failed, and it is skipped when
		// external storage is not mounted.
		available = SaveStore.canSave("JewelsStar.ini");
		if (available) {
			SaveStore.writeBytes(buffer);
			SaveStore.closeWriter();
		}
	}

	/**
	 * Decodes fields in exactly the order writeAll encodes them; a change to one must be mirrored
	 * in the other and in MAX_DATA_LEN.
	 */
	private static void readAll() {

		pointer = 0;
		saveVersion = readInt();
		musicOn = readBool();
		soundOn = readBool();
		vibrateOn = readBool();
		for (int i = 0; i < 100; i++) {
			level1Score[i] = readInt();
			level1Best[i] = readInt();
			level1Stars[i] = readInt();
		}
		totalLevel1 = readInt();
		ratingAnswer = readInt();

		for (int i = 0; i < 100; i++) {
			level2Score[i] = readInt();
			level2Best[i] = readInt();
			level2Stars[i] = readInt();
		}
		totalLevel2 = readInt();
		maxCombo = readInt();
		maxChain = readInt();
		for (int i = 0; i < 16; i++) {
			topScores[i] = readInt();
		}
		arcadeStage = readInt();
		arcadeScore = readInt();
		adFlags = readInt();

		for (int i = 0; i < 100; i++) {
			level3Score[i] = readInt();
			level3Best[i] = readInt();
			level3Stars[i] = readInt();
		}
		totalLevel3 = readInt();

		for (int i = 0; i < 100; i++) {
			level4Score[i] = readInt();
			level4Best[i] = readInt();
			level4Stars[i] = readInt();
		}
		totalLevel4 = readInt();
	}

	private static void writeAll() {
		pointer = 0;
		writeInt(saveVersion);
		writeBool(musicOn);
		writeBool(soundOn);
		writeBool(vibrateOn);
		for (int i = 0; i < 100; i++) {
			writeInt(level1Score[i]);
			writeInt(level1Best[i]);
			writeInt(level1Stars[i]);
		}
		writeInt(totalLevel1);
		writeInt(ratingAnswer);
		for (int i = 0; i < 100; i++) {
			writeInt(level2Score[i]);
			writeInt(level2Best[i]);
			writeInt(level2Stars[i]);
		}
		writeInt(totalLevel2);
		writeInt(maxCombo);
		writeInt(maxChain);
		for (int i = 0; i < 16; i++) {
			writeInt(topScores[i]);
		}
		writeInt(arcadeStage);
		writeInt(arcadeScore);
		writeInt(adFlags);

		for (int i = 0; i < 100; i++) {
			writeInt(level3Score[i]);
			writeInt(level3Best[i]);
			writeInt(level3Stars[i]);
		}
		writeInt(totalLevel3);

		for (int i = 0; i < 100; i++) {
			writeInt(level4Score[i]);
			writeInt(level4Best[i]);
			writeInt(level4Stars[i]);
		}
		writeInt(totalLevel4);
	}

	private static void resetAll() {
		saveVersion = 1001;
		musicOn = true;
		soundOn = true;
		vibrateOn = true;
		for (int i = 0; i < 100; i++) {
			level1Score[i] = 0;
			level1Best[i] = 0;
			level1Stars[i] = 0;
		}
		totalLevel1 = 0;
		ratingAnswer = 0;
		for (int i = 0; i < 100; i++) {
			level2Score[i] = 0;
			level2Best[i] = 0;
			level2Stars[i] = 0;
		}
		totalLevel2 = 0;
		maxCombo = 0;
		maxChain = 0;
		for (int i = 0; i < 16; i++) {
			topScores[i] = 0;
		}
		arcadeStage = 0;
		arcadeScore = 0;
		adFlags = 0;
		for (int i = 0; i < 100; i++) {
			level3Score[i] = 0;
			level3Best[i] = 0;
			level3Stars[i] = 0;
		}
		totalLevel3 = 0;
		for (int i = 0; i < 100; i++) {
			level4Score[i] = 0;
			level4Best[i] = 0;
			level4Stars[i] = 0;
		}
		totalLevel4 = 0;
		writeAll();
	}

	// little-endian
	private static void writeInt(int value) {
		// Stores the low byte first, so 258 becomes 2, 1, 0, 0; shifting and then masking keeps
		// negative values exact.
		buffer[pointer++] = (byte) (value & 255);
		buffer[pointer++] = (byte) ((value >> 8) & 255);
		buffer[pointer++] = (byte) ((value >> 16) & 255);
		buffer[pointer++] = (byte) ((value >> 24) & 255);
	}

	private static void writeBool(boolean data) {
		// Each boolean takes one byte, 1 or 0.
		if (data)
			buffer[pointer++] = 1;
		else
			buffer[pointer++] = 0;
	}

	// little-endian
	private static int readInt() {
		// Masking with 255 undoes Java's signed bytes, so a stored 0xFF becomes 255 rather than -1
		// before the shift.
		return (buffer[pointer++] & 255) |
				((buffer[pointer++] & 255) << 8) |
				((buffer[pointer++] & 255) << 16) |
				((buffer[pointer++] & 255) << 24);
	}

	private static boolean readBool() {
		// Any byte other than 1 reads as false.
		return (buffer[pointer++] == 1);
	}
	
	/**
	 * Shows the pause button only when the device is online. Each adFlags bit is set once, the
	 * first time totalScore passes its threshold, and triggers one request; the bit is then saved,
	 * so later loads skip it. A total of 300 on a fresh save sets both bits, sends two requests
	 * and saves once.
	 */
	private static void checkUnlocks() {

        PauseButton.visible = true;
		if (!WebHelper.isOnline((Activity)Engine.activity)) {
			PauseButton.visible = false;
			return;
		}

		boolean apply = false;

        Activity a = (Activity)Engine.activity;

		int v = totalScore();

		if (((adFlags & 1) != 1) && v > 150) {
			
			adFlags |= 1;
			WebHelper.request(
					a,
					"http://www.counter.example/w/BasCount/adbuild?b="
							+ a.getPackageName() + ",120301");
			apply = true;
		}

		if (((adFlags & 2) != 2) && v > 280) {

			adFlags |= 2;

			WebHelper.request(
					a,
					"http://www.counter.example/w/BasCount/cust1?pd="
							+ a.getPackageName());
			apply = true;
		}

		if (apply)
			save();

	}

}
