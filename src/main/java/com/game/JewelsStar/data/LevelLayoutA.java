/*
 * Builds world 1's cell table once, when the class loads, by filling every cell of every level
 * with 2; the other worlds build theirs with the same helper.
 */
package com.game.JewelsStar.data;

/**
 * Cell layouts of world 1, read by CellGrid2.load as cells[levelIndex][row][col]. The low byte is
 * 0 for no cell, 1 for a plain cell and 2 to 4 for the layers to clear; bit 0x100 marks a breaking
 * cell and 0x400 a bonus cell. Every one of the 100 levels uses the same plain layout: each cell of
 * the 9 x 7 level area holds one layer to clear.
 */
public class LevelLayoutA {

	public static final int[][][] cells = plain(100);

	/** The plain layout for the given number of levels; the other worlds use it too. */
	static int[][][] plain(int levels) {
		// Each call makes a new array, so no two worlds share a table, and writing one level's
		// cells leaves every other level and world as it was.
		int[][][] layout = new int[levels][9][7];
		for (int level = 0; level < levels; level++)
			for (int row = 0; row < 9; row++)
				for (int col = 0; col < 7; col++)
					layout[level][row][col] = 2;
		return layout;
	}
}
