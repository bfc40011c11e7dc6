/*
 * Three fixed queues, A, B and C, each hold up to 10 entries of a flag plus two ints, filled
 * through addEntryA, addEntryB and addEntryC. saveSnapshot copies the live counts, the lock flag
 * and the used entries into the saved arrays, then clears the live side. Every getter reads only
 * the saved side, so readers see what was queued before the last snapshot while new entries build
 * up. The intended sequence is to add entries, take a snapshot, then read.
 */
package com.game.JewelsStar.hud;

public class EventQueue {
	private static int count;
	private static int countB;
	private static int countC;
	private static boolean locked;
	private static int savedCount;
	private static int savedCountB;
	private static int savedCountC;
	private static boolean savedLocked;
	private static boolean[] flagsA;
	private static int[] argsA1;
	private static int[] argsA2;
	private static boolean[] flagsB;
	private static int[] argsB1;
	private static int[] argsB2;
	private static boolean[] flagsC;
	private static int[] argsC1;
	private static int[] argsC2;
	/**
	 * Saved copies read by the getters. clear does not reset them, so slots past a saved count
	 * keep values from earlier snapshots.
	 */
	private static boolean[] savedFlagsA;
	private static int[] savedArgsA1;
	private static int[] savedArgsA2;
	private static boolean[] savedFlagsB;
	private static int[] savedArgsB1;
	private static int[] savedArgsB2;
	private static boolean[] savedFlagsC;
	private static int[] savedArgsC1;
	private static int[] savedArgsC2;

	static {
		flagsA = new boolean[10];
		argsA1 = new int[10];
		argsA2 = new int[10];
		flagsB = new boolean[10];
		argsB1 = new int[10];
		argsB2 = new int[10];
		flagsC = new boolean[10];
		argsC1 = new int[10];
		argsC2 = new int[10];
		savedFlagsA = new boolean[10];
		savedArgsA1 = new int[10];
		savedArgsA2 = new int[10];
		savedFlagsB = new boolean[10];
		savedArgsB1 = new int[10];
		savedArgsB2 = new int[10];
		savedFlagsC = new boolean[10];
		savedArgsC1 = new int[10];
		savedArgsC2 = new int[10];
	}

	/**
	 * Resets all 10 slots of each live queue plus the counts and lock, leaving the snapshot
	 * untouched.
	 */
	public static void clear() {
		for (int i = 0; i < 10; i++) {
			flagsA[i] = false;
			argsA1[i] = 0;
			argsA2[i] = 0;
			flagsB[i] = false;
			argsB1[i] = 0;
			argsB2[i] = 0;
			flagsC[i] = false;
			argsC1[i] = 0;
			argsC2[i] = 0;
		}
		count = 0;
		countB = 0;
		countC = 0;
		locked = false;
	}

	public static void addEntryA(int a, int b) {
		// Once full, each later entry overwrites the last slot.
		if (count >= 10) count = 9;
		flagsA[count] = true;
		argsA1[count] = a;
		argsA2[count] = b;
		count++;
	}

	public static void setLocked(boolean b) {
		locked = b;
	}

	/**
	 * The index must be 0 to 9. Only indexes below getSavedCount() hold entries from the latest
	 * snapshot.
	 */
	public static boolean isFlaggedA(int i) {
		return savedFlagsA[i];
	}

	public static int getArgA1(int i) {
		return savedArgsA1[i];
	}

	public static void saveSnapshot() {
		savedCount = count;
		savedCountB = countB;
		savedCountC = countC;
		savedLocked = locked;
		// Only the first count entries of each queue are copied, so the saved arrays beyond those
		// slots are not refreshed.
		System.arraycopy(flagsA, 0, savedFlagsA, 0, count);
		System.arraycopy(argsA1, 0, savedArgsA1, 0, count);
		System.arraycopy(argsA2, 0, savedArgsA2, 0, count);
		System.arraycopy(flagsB, 0, savedFlagsB, 0, countB);
		System.arraycopy(argsB1, 0, savedArgsB1, 0, countB);
		System.arraycopy(argsB2, 0, savedArgsB2, 0, countB);
		System.arraycopy(flagsC, 0, savedFlagsC, 0, countC);
		System.arraycopy(argsC1, 0, savedArgsC1, 0, countC);
		System.arraycopy(argsC2, 0, savedArgsC2, 0, countC);
		// Clearing after the copy starts the next round of entries at slot 0.
		clear();
	}

	public static void addEntryB(int a, int b) {
		// As with queue A, an 11th entry replaces slot 9, and countB stays at 10.
		if (countB >= 10) countB = 9;
		flagsB[countB] = true;
		argsB1[countB] = a;
		argsB2[countB] = b;
		countB++;
	}

	public static int getSavedCount() {
		return savedCount;
	}

	public static int getArgA2(int i) {
		return savedArgsA2[i];
	}

	public static void addEntryC(int a, int b) {
		if (countC >= 10) countC = 9;
		flagsC[countC] = true;
		argsC1[countC] = a;
		argsC2[countC] = b;
		countC++;
	}

	public static int getSavedCountB() {
		return savedCountB;
	}

	public static boolean isFlaggedB(int i) {
		return savedFlagsB[i];
	}

	public static int getSavedCountC() {
		return savedCountC;
	}

	public static int getArgB1(int i) {
		return savedArgsB1[i];
	}

	public static boolean isSavedLocked() {
		return savedLocked;
	}

	public static int getArgB2(int i) {
		return savedArgsB2[i];
	}

	public static boolean isFlaggedC(int i) {
		return savedFlagsC[i];
	}

	public static int getArgC1(int i) {
		return savedArgsC1[i];
	}

	public static int getArgC2(int i) {
		return savedArgsC2[i];
	}
}
