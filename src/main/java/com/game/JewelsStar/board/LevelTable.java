/*
 * Keeps a 10x7 table of small codes and a level index that reset sets back to 0, but lookupCode
 * reads neither.
 */
package com.game.JewelsStar.board;

public class LevelTable {
	private static int levelIndex;
	private static final int[][] layoutTable;

	static {
		// Ten rows of seven codes, each between 1 and 8.
		layoutTable = new int[][] { { 1, 1, 2, 8, 3, 3, 4 },
				{ 5, 5, 6, 5, 7, 7, 1 }, { 1, 1, 2, 3, 2, 3, 4 },
				{ 5, 5, 6, 3, 7, 7, 1 }, { 1, 1, 5, 2, 3, 3, 4 },
				{ 5, 5, 6, 5, 7, 7, 1 }, { 1, 1, 2, 8, 3, 3, 4 },
				{ 5, 5, 6, 5, 7, 7, 1 }, { 1, 1, 2, 2, 3, 3, 4 },
				{ 5, 5, 6, 5, 7, 7, 1 } };
	}

	public static void reset() {
		levelIndex = 0;
	}

	// 始终返回 -1
	public static int lookupCode(int row, int col) {
		return -1;
	}
}
