/*
 * Builds world 2's table when the class loads, through LevelLayoutA.plain, which returns a new
 * array, so no cell is shared with world 1.
 */
package com.game.JewelsStar.data;

/**
 * Cell layouts of world 2, read by CellGrid2.load as cells[levelIndex][row][col]. The low byte is
 * 0 for no cell, 1 for a plain cell and 2 to 4 for the layers to clear; bit 0x100 marks a breaking
 * cell and 0x400 a bonus cell. Every one of the 100 levels uses the same plain layout: each cell of
 * the 9 x 7 level area holds one layer to clear.
 */
public class LevelLayoutB {

	public static final int[][][] cells = LevelLayoutA.plain(100);
}
