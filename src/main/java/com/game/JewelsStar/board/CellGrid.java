/*
 * Holds per-cell animation state for a 14x7 board in five parallel static arrays indexed
 * [row][col], which fillCell, clearCell and swapCells always change together. Once per frame,
 * updateAll walks Board's rows and columns and skips cells whose gem type is 0. For each other
 * cell it picks the animation track from the cell state, runs that state's handler, advances the
 * frame timer, and draws the current sprite if the cell is filled. It then hands the cell to
 * TileRenderer for overlays. The state handlers take no arguments and read curRow/curCol, so
 * updateAll must set those first.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.GameUtil;
import com.dalretec.gbd.Engine;

public class CellGrid {
	public static int curRow;
	public static int curCol;
	public static boolean[][] filled;
	public static boolean[][] ready;
	public static int[][] shape;
	public static int[][] frame;
	public static int[][] timer;
	/**
	 * Indexed [gemType - 1][track][...], so gem types 1 to 9 are valid. Each track row is
	 * {frameCount, ticksPerFrame, sprite ids...}. For example, [0][3] plays 10 frames at 3 ticks
	 * each, starting at sprite 102. Tracks 0 to 3 come from shapeIndex.
	 */
	public static final int[][][] shapeFrames;

	static {
		// Every array is 14x7, so Board.rows and Board.columns must not exceed 14 and 7.
		filled = new boolean[14][7];
		ready = new boolean[14][7];
		shape = new int[14][7];
		frame = new int[14][7];
		timer = new int[14][7];
		shapeFrames = new int[][][] {
				{ { 1, 8, 45 }, { 1, 8, 45 }, { 1, 8, 45 },
						{ 10, 3, 102, 103, 104, 105, 106, 107, 108,
								109, 110, 111, } },
				{ { 1, 8, 46 }, { 1, 8, 46 }, { 1, 8, 46 },
						{ 10, 3, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121 } },
				{ { 1, 8, 47 }, { 1, 8, 47 }, { 1, 8, 47 },
						{ 10, 3, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131 } },
				{ { 1, 8, 48 }, { 1, 8, 48 }, { 1, 8, 48 },
						{ 10, 3, 132, 133, 134, 135, 136, 137, 138, 139, 140, 141 } },
				{ { 1, 8, 49 }, { 1, 8, 49 }, { 1, 8, 49 },
						{ 10, 3, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151 } },
				{ { 1, 8, 50 }, { 1, 8, 50 }, { 1, 8, 50 },
						{ 10, 3, 152, 153, 154, 155, 156, 157, 158, 159, 160, 161 } },
				{ { 1, 8, 51 }, { 1, 8, 51 }, { 1, 8, 51 },
						{ 10, 3, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171 } },
				{ { 10, 4, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 },
						{ 10, 4, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 },
						{ 10, 4, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 },
						{ 10, 3, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171 } },
				{ { 1, 8, 414 }, { 1, 8, 414 }, { 1, 8, 414 },
						{ 10, 3, 414, 414, 414, 414, 414, 414, 414, 414, 414,
								414 } } };
	}

	public static void updateAll() {
		for (int row = 0; row < Board.rows; row++) {
			for (int col = 0; col < Board.columns; col++) {
				if (Board.getGemType(row, col) == 0) continue;
				curRow = row;
				curCol = col;
				// Runs before animateCell so that a state change restarts frame and timer at 0 on
				// the new track. The draw below reads index frame + 2 of the new track's row, and
				// a track of one frame has only three entries.
				updateShape(row, col);
				// In state 2048 this can clear the cell, which sets filled to false, so hasBlock
				// skips the draw this frame.
				updateCell();
				animateCell(row, col);
				// Read after animateCell, so the sprite drawn is the frame just advanced to.
				int kindIndex = getKind(row, col);
				int shapeValue = shape[row][col];
				int frameValue = frame[row][col];
				if (hasBlock(row, col)) {
					int drawX = Board.cellX[row][col] + GameState.shakeX
							+ Board.getZeroValue(row, col);
					int drawY = Board.cellY[row][col] + GameState.shakeY
							+ Board.getZeroValue(row, col)
							+ Board.getShakeOffset(row, col)
							+ Board2.getFallOffset();
					// Gem type 9 is drawn on layer 2 and every other type on layer 1, using the
					// same track and frame lookup.
					if (Board.getGemType(row, col) == 9) {
						Engine.spriteRenderer.drawSprite(shapeFrames[kindIndex][shapeValue][frameValue + 2],
								drawX, drawY, 2);
					} else {
						Engine.spriteRenderer.drawSprite(shapeFrames[kindIndex][shapeValue][frameValue + 2],
								drawX, drawY, 1);
					}
				}
				TileRenderer.drawCell(row, col);
			}
		}
	}

	public static void clearCell(int row, int col) {
		filled[row][col] = false;
		ready[row][col] = false;
		shape[row][col] = 0;
		frame[row][col] = 0;
		timer[row][col] = 0;
	}

	/**
	 * All five fields move together, so a gem keeps its animation progress when it changes cells.
	 */
	public static void swapCells(int rowA, int colA, int rowB, int colB) {
		boolean tmpFilled = filled[rowA][colA];
		boolean tmpReady = ready[rowA][colA];
		int tmpShape = shape[rowA][colA];
		int tmpFrame = frame[rowA][colA];
		int tmpTimer = timer[rowA][colA];
		filled[rowA][colA] = filled[rowB][colB];
		ready[rowA][colA] = ready[rowB][colB];
		shape[rowA][colA] = shape[rowB][colB];
		frame[rowA][colA] = frame[rowB][colB];
		timer[rowA][colA] = timer[rowB][colB];
		filled[rowB][colB] = tmpFilled;
		ready[rowB][colB] = tmpReady;
		shape[rowB][colB] = tmpShape;
		frame[rowB][colB] = tmpFrame;
		timer[rowB][colB] = tmpTimer;
	}

	private static void updateCell() {
		switch (Board.getCellState(curRow, curCol)) {
		case 256:
			onStateA();
			break;
		case 512:
			onStateB();
			break;
		case 1024:
			onStateC();
			break;
		case 2048:
			clearIfSettled();
			break;
		}
	}

	/**
	 * Only filled cells are drawn. A fill restarts the cell on track 0 with its cycle flag
	 * cleared.
	 */
	public static void fillCell(int row, int col) {
		filled[row][col] = true;
		ready[row][col] = false;
		shape[row][col] = 0;
		frame[row][col] = 0;
		timer[row][col] = 0;
	}

	private static void onStateA() {
	}

	public static boolean hasBlock(int row, int col) {
		return filled[row][col];
	}

	public static int getKind(int row, int col) {
		return Board.getGemType(row, col) - 1;
	}

	private static void onStateB() {
	}

	private static void onStateC() {
	}

	/**
	 * The timer grows by GameUtil.scaledInt(1) per call, and the frame steps once the timer
	 * reaches ticksPerFrame. With a step of 1 and the track {10, 3, ...}, the frame advances every
	 * 3 calls and wraps after 30 calls. ready is cleared at the start of each call, so it is true
	 * only from a wrap until the next call. While GameState.status is 9, frames and ready are left
	 * unchanged.
	 */
	private static void animateCell(int row, int col) {
		if (GameState.status == 9) return;
		int kind = getKind(row, col);
		int shapeValue = shape[row][col];
		int frameCount = shapeFrames[kind][shapeValue][0];
		int frameTicks = shapeFrames[kind][shapeValue][1];
		ready[row][col] = false;
		timer[row][col] += GameUtil.scaledInt(1);
		if (timer[row][col] >= frameTicks) {
			timer[row][col] = 0;
			frame[row][col]++;
			if (frame[row][col] >= frameCount) {
				frame[row][col] = 0;
				ready[row][col] = true;
			}
		}
	}

	/**
	 * A cell in state 2048 is cleared only after its removal track has played one full loop, as
	 * signalled by ready.
	 */
	private static void clearIfSettled() {
		if (isReady(curRow, curCol)) clearCell(curRow, curCol);
	}

	private static void updateShape(int row, int col) {
		int newShape = shapeIndex(row, col);
		if (shape[row][col] != newShape) {
			ready[row][col] = false;
			shape[row][col] = newShape;
			frame[row][col] = 0;
			timer[row][col] = 0;
		}
	}

	private static boolean isReady(int row, int col) {
		return ready[row][col];
	}

	/**
	 * Maps cell state to track: 512 gives 1, 1024 gives 2, 2048 gives 3, and any other value gives
	 * track 0.
	 */
	private static int shapeIndex(int row, int col) {
		int index = 0;
		switch (Board.getCellState(row, col)) {
		case 512:
			index = 1;
			break;
		case 1024:
			index = 2;
			break;
		case 2048:
			index = 3;
			break;
		}
		return index;
	}
}
