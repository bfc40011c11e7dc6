/*
 * Runs a match-three grid held in static arrays: each cell packs its gem type, state and flags
 * into one int in cellFlags, with the gem's pixel position kept alongside. updateGame is the
 * per-frame driver: it runs the mode step, builds landing targets, turns queued input into
 * two-cell swaps, animates swaps and falls, scans rows and columns for runs of three or more,
 * clears and upgrades matched gems, refills columns from spawnRow, and looks for a hint or a
 * no-moves state. A cell moves through states 256 (falling), 512 (resting and matchable), 1024
 * (held by a swap) and 2048 (being cleared), and most routines act on one of these only. initLevel
 * must run first to set the board size and reset everything through resetBoard. Clearing a gem
 * goes through processCell, which can chain into row, column and area clears.
 */
package com.game.JewelsStar.board;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.hud.TimerHud;
import com.dalretec.gbd.Engine;

public class Board {
	/**
	 * Cleared for the rest of a frame by resetFlags and updatePendingMatch, and set again at the
	 * end of updateGame; spawnNewGems refills only while it is true.
	 */
	public static boolean spawnAllowed;
	/**
	 * While true, clearFirstGem removes one gem per frame and calls GameUtil.setMode once the
	 * board is empty; setBonusActive plays a sound only on the change from false to true.
	 */
	public static boolean bonusActive;
	/**
	 * While true, triggerClearAll sends every gem through processCell, and processCell queues no
	 * score entry and fires no special clear.
	 */
	public static boolean quietMode;
	/**
	 * Gates checkNoMoves; cleared and set again together with spawnAllowed.
	 */
	public static boolean idleReady;
	/**
	 * Set by checkNoMoves when no move exists; it narrows the random spawn choice in modes 1 and 2
	 * and keeps TimerHud paused.
	 */
	public static boolean noMovesLeft;
	public static boolean levelComplete;
	/**
	 * Mode 1 selection: selecting is on once handleSelection has chosen a target cell
	 * (selectedRow, selectedCol), and selectLocked governs whether spawnNewGems may put a type 9
	 * gem there.
	 */
	private static boolean selecting;
	private static boolean selectLocked;
	private static int selectedCol;
	private static int selectedRow;
	/**
	 * -1 means idle; addHintTime raises it and updateHint counts it down, removing one gem each
	 * time it passes a multiple of 32.
	 */
	private static int hintTimer;
	/**
	 * Gem type that updatePendingMatch is still removing after a type 8 swap, or -1; pendingTimer
	 * paces those removals.
	 */
	private static int pendingGem;
	private static int pendingTimer;
	/**
	 * Running state of scanLine within one row or column: the type of the current run (-1 when the
	 * run cannot match) and the number of gems in it beyond the first.
	 */
	private static int lastGemType;
	private static int runLength;
	/**
	 * comboLocked lets incrementCombo raise comboCount at most once per frame, until updateCombo
	 * clears it. comboCount drops to 0 once more than 2000 ms pass since comboStartTime, and
	 * maxCombo is the highest count already announced.
	 */
	private static boolean comboLocked;
	private static long lastActionTime;
	private static long comboStartTime;
	private static int comboCount;
	private static int maxCombo;
	/**
	 * Slot in swapState that new input goes to; it alternates between 0 and 1 each time a swap
	 * starts, so a second swap can be picked while the first still animates.
	 */
	public static int activeSlot;
	/**
	 * Board size and pixel origin, set per mode by initLevel; loops and bounds checks use these
	 * rather than the array sizes.
	 */
	public static int columns;
	public static int rows;
	public static int boardX;
	public static int boardY;
	public static int spawnRow;
	/**
	 * Hint swap stored by findHint and drawn by drawSwapLine. idleTicks counts settled ticks since
	 * the board last had a falling, swapping or clearing cell.
	 */
	public static boolean hasPendingSwap;
	public static int swapRow1;
	public static int swapCol1;
	public static int swapRow2;
	public static int swapCol2;
	public static int idleTicks;
	/**
	 * processQueuedMoves reads input only while this is true; resetFlags clears it for the rest of
	 * the frame.
	 */
	public static boolean queuedMovesEnabled;
	public static boolean fallAllowed;
	/**
	 * Types for random spawning: modes 1 and 2 pass a bound of 5, 6 or Board2.getGoal() to
	 * GameUtil.randomBelow, and mode 3 passes 7 and uses gemTypesHard.
	 */
	public static final int[] gemTypes = new int[] { 1, 2, 3, 4, 5, 6, 7 };
	public static final int[] gemTypesHard = new int[] { 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Special flags that spawnNewGems may add to a new gem, one picked at random; a repeated entry
	 * makes that flag more likely. processCell answers 131072 with clearRow, 262144 with
	 * clearColumn and 524288 with a queued entry.
	 */
	public static final int[] specialFlagsMode1 = new int[] { 131072, 262144, 524288 };
	public static final int[] specialFlagsMode2 = new int[] { 131072, 131072, 262144, 262144 };
	public static final int[] specialFlagsMode3 = new int[] { 131072, 131072, 262144, 262144 };
	// Low byte: gem type; second byte: cell state; higher bits: special and match flags.
	public static int[][] cellFlags = new int[14][7];
	/**
	 * Pixel centre where each gem is drawn; it moves during swap and fall animations, and
	 * swapCells carries it along with the gem. -1 marks a cleared cell.
	 */
	public static int[][] cellX = new int[14][7];
	public static int[][] cellY = new int[14][7];
	/**
	 * Landing Y for the gem in each cell, rebuilt by resetOccupancy every frame; -1 when none was
	 * assigned.
	 */
	public static int[][] targetY = new int[14][7];
	/**
	 * Rows already handed out as landing spots during the current resetOccupancy pass.
	 */
	public static boolean[][] occupied = new boolean[14][7];
	/**
	 * Bounce countdown set to 27 when a falling gem lands and lowered by tickCellTimers.
	 */
	public static int[][] cellTimers = new int[14][7];
	/**
	 * Per slot: {state, rowA, colA, rowB, colB}. State 0 is idle, 1 one cell picked, 2 the two
	 * gems moving toward each other, 3 moving back after a swap that made no match.
	 */
	public static int[][] swapState = new int[2][5];
	// Vertical bounce offsets after landing, indexed by cellTimers / 3.
	private static final int[] shakeOffsets = new int[] { 0, -2, -4, -2, 0, -4, -8, -4, 0 };
	/**
	 * Counts spawned gems; once it passes spawnLimit, one spawn may get a special flag and the
	 * count starts over.
	 */
	private static int spawnCount;
	private static int spawnLimit;
	/**
	 * Sprite frame numbers: two hint-line animations, the blinking pick marker and the 15-frame
	 * flash drawn over the type 9 gem.
	 */
	private static final int[][] swapLineFrames;
	private static final int[] selectFrames;
	private static final int[] flashFrames;

	static {
		swapLineFrames = new int[][] {
				new int[] { 226, 227, 228, 229, 228, 227 },
				new int[] { 222, 223, 224, 225, 224, 223 } };
		selectFrames = new int[] { 220, 221 };
		flashFrames = new int[] { 415, 416, 417, 418, 419, 420, 421, 422, 423,
				424, 425, 426, 427, 428, 429 };
	}

	private static void resetCombo() {
		comboLocked = false;
		comboCount = 0;
		maxCombo = 0;
		lastActionTime = System.currentTimeMillis();
		comboStartTime = System.currentTimeMillis();
	}

	/**
	 * Runs once at the end of every updateGame, unlocking incrementCombo for the next frame.
	 * Example: matches at 0 s, 1.5 s and 3 s build counts 1, 2 and 3; after a 2.5 s pause the
	 * count is already 0, so the next match gives 1.
	 */
	private static void updateCombo() {
		comboLocked = false;
		lastActionTime = System.currentTimeMillis();
		if (lastActionTime - comboStartTime > 2000L) {
			comboCount = 0;
			maxCombo = 0;
		}
	}

	private static void incrementCombo() {
		if (!comboLocked) {
			comboLocked = true;
			comboCount += 1;
			lastActionTime = System.currentTimeMillis();
			comboStartTime = System.currentTimeMillis();
		}
	}

	private static void resetMaxCombo() {
		maxCombo = 0;
	}

	/**
	 * Announces each new highest comboCount once; from 3 upward it passes maxCombo - 2 to addFull,
	 * so a chain of 3 sends 1 and a chain of 5 sends 3.
	 */
	private static void showComboMilestone() {
		if (comboCount > maxCombo) {
			maxCombo = comboCount;
			if (maxCombo >= 3) {
				GameApp.moves.addFull(40, 60, maxCombo - 2, 0, 160, 240);
			}
		}
	}

	private static void resetSelection() {
		selecting = false;
		selectLocked = false;
		selectedCol = -1;
		selectedRow = -1;
	}

	/**
	 * Mode 1 only. Until a target exists it waits for CellGrid2.isAllClear, then picks the target;
	 * once a type 9 gem exists it draws the flash over it every frame.
	 */
	private static void handleSelection() {
		int col;
		int row;
		if (selecting) {
			// Scanned column by column; only the first type 9 gem found is drawn and tested.
			for (col = 0; col < columns; col += 1) {
				for (row = 0; row < rows; row += 1) {
					if (getGemType(row, col) == 9) {
						drawGem(row, col);
						selectedRow = row;
						selectedCol = col;
						// A type 9 gem that isn't in a swap and sits at its column's lastFilledRow
						// is removed, and quietMode is turned on.
						if (getCellState(row, col) != 1024
								&& CellGrid2.lastFilledRow(col) == row) {
							clearCell(row, col);
							setQuietMode(true);
							GameApp.moves.addFull(40, 53, 0, 0, columnX(col),
									rowY(row));
							selectedCol = -1;
							selectedRow = -1;
						}
						return;
					}
				}
			}

		} else if (CellGrid2.isAllClear()) {
			selecting = true;
			selectLocked = true;
			col = GameUtil.randomBelow(columns);
			int index = 0;

			// row holds a column index here; (index + col) % columns starts at the random column
			// and wraps, so each column is tried once. Example with 7 columns and col 5: columns
			// 5, 6, 0, 1 and so on. If every column is empty, the last one tried is kept.
			for (row = 0; index < columns; index += 1) {
				row = (index + col) % columns;
				if (!CellGrid2.isColumnEmpty(row)) {
					break;
				}
			}

			index = 0;

			// The first non-empty row of that column becomes the target. If there is none,
			// selection stays on with selectedRow at -1, and processQueuedMoves then takes no
			// input.
			while (true) {
				if (index >= rows) {
					return;
				}

				if (!CellGrid2.isEmpty(index, row)) {
					selectedRow = index;
					selectedCol = row;
					GameApp.moves.addFull(40, 52, 0, 0, row, index);
					return;
				}

				index += 1;
			}
		}

	}

	/**
	 * Every 8 scaled ticks removes one matchable gem of pendingGem's type; when a full pass finds
	 * none, pendingGem returns to -1. Until then it clears spawnAllowed, fallAllowed and idleReady
	 * each frame before spawnNewGems, animateFalling and checkNoMoves run, so the board neither
	 * falls nor refills while the type is being removed.
	 */
	private static void updatePendingMatch() {
		if (pendingGem != -1) {
			spawnAllowed = false;
			fallAllowed = false;
			idleReady = false;
			pendingTimer += GameUtil.scaledInt(1);
			if (pendingTimer >= 8) {
				pendingTimer = 0;
				int rowOffset = GameUtil.randomBelow(rows);
				int colOffset = GameUtil.randomBelow(columns);
				for (int row = 0; row < rows; row += 1) {
					for (int col = 0; col < columns; col += 1) {
						// Adding the offsets modulo the size visits every cell once from a random
						// start. Example with 9 rows and rowOffset 7: rows 7, 8, 0, 1 and on to 6.
						if (getGemType((row + rowOffset) % rows,
								(col + colOffset) % columns) == pendingGem
								&& isMatchable((row + rowOffset) % rows,
										(col + colOffset) % columns)) {
							removeCell((row + rowOffset) % rows,
									(col + colOffset) % columns);
							return;
						}
					}
				}
				pendingGem = -1;
			}
		}
	}

	/**
	 * Bounce offset for a landed gem: as the timer counts down from 27, timer / 3 walks
	 * shakeOffsets toward index 0. Example: timer 17 gives index 5, offset -4; timer 14 gives
	 * index 4, offset 0.
	 */
	public static int getShakeOffset(int row, int col) {
		int offset = 0;
		if (cellTimers[row][col] == 0) {
			offset = 0;
		} else {
			offset = shakeOffsets[cellTimers[row][col] / 3];
		}
		return offset;
	}

	/**
	 * Sizes must be set before resetBoard, whose loops use rows and columns. A mode other than 1–3
	 * keeps the previous sizes. Mode 2 spawns into row 1.
	 */
	public static void initLevel() {
		switch (GameState.mode) {
		case 1:
			columns = 7;
			rows = 9;
			boardX = 6;
			boardY = 40;
			spawnRow = 0;
			break;
		case 2:
			columns = 7;
			rows = 14;
			boardX = 6;
			boardY = -4;
			spawnRow = 1;
			break;
		case 3:
			columns = 7;
			rows = 9;
			boardX = 6;
			boardY = 40;
			spawnRow = 0;
		}

		noMovesLeft = false;
		resetSelection();
		// CellGrid2, Board2 and LevelTable are prepared before resetBoard, which ends by calling
		// CellGrid2.queueFlagEffects.
		CellGrid2.load();
		Board2.start();
		LevelTable.reset();
		resetBoard();
	}

	public static void clearSwapState(int slot) {
		for (int i = 0; i < 5; i += 1) {
			swapState[slot][i] = 0;
		}

	}

	/**
	 * -256 is ~0xFF, so only the low byte is replaced and the state and flag bits stay; a type
	 * above 255 would spill into the state byte.
	 */
	public static void setGemType(int type, int row, int col) {
		cellFlags[row][col] &= -256;
		cellFlags[row][col] |= type;
	}

	/**
	 * Exchanges the whole packed word and the pixel position, so a gem keeps its on-screen place
	 * while its grid cell changes; animateFalling relies on this to move a falling gem down a row.
	 * CellGrid.swapCells is called with the same cells.
	 */
	public static void swapCells(int rowA, int colA, int rowB, int colB) {
		int flags = cellFlags[rowA][colA];
		int x = cellX[rowA][colA];
		int y = cellY[rowA][colA];
		cellFlags[rowA][colA] = cellFlags[rowB][colB];
		cellX[rowA][colA] = cellX[rowB][colB];
		cellY[rowA][colA] = cellY[rowB][colB];
		cellFlags[rowB][colB] = flags;
		cellX[rowB][colB] = x;
		cellY[rowB][colB] = y;
		CellGrid.swapCells(rowA, colA, rowB, colB);
	}

	/**
	 * state is the slot's state: 2 for the first swap, 3 for the swap back. A type 8 gem swapped
	 * with anything but type 9 goes to startTypeClear, with the type 8 cell first, instead of a
	 * normal match test.
	 */
	private static void resolveSwap(int state, int slot, int rowA, int colA,
			int rowB, int colB) {
		int typeA = getGemType(rowA, colA);
		int typeB = getGemType(rowB, colB);
		if (typeA == 8 && typeB != 9) {
			startTypeClear(rowA, colA, rowB, colB);
			clearSwapState(slot);
		} else if (typeB == 8 && typeA != 9) {
			startTypeClear(rowB, colB, rowA, colA);
			clearSwapState(slot);
		} else {
			// Only a first swap (state 2) is rejected; a swap back (state 3) ends here even
			// without a match, so a failed swap plays out and back once.
			if (state == 2 && !formsMatch(rowA, colA) && !formsMatch(rowB, colB)) {
				// No match: state 3 swaps the gems back.
				swapState[slot][0] = 3;
				SoundManager.playSound(2);
			} else {
				if (formsMatch(rowA, colA)) {
					// 8388608 marks a gem moved by a swap; markSpecialLine gives the run's upgrade
					// to such a gem.
					cellFlags[rowA][colA] |= 8388608;
				}

				if (formsMatch(rowB, colB)) {
					cellFlags[rowB][colB] |= 8388608;
				}

				// Both cells leave 1024 for 512, so they become matchable and resolveMatches can
				// scan them later in the same frame.
				clearSwapState(slot);
				setCellState(rowA, colA, 512);
				setCellState(rowB, colB, 512);
			}
		}

	}

	public static void setQuietMode(boolean value) {
		quietMode = value;
	}

	/**
	 * Returns 1 for the same cell, 2 for cells side by side or one above the other, and 3
	 * otherwise. Example: (4, 2) and (4, 3) give 2; (4, 2) and (5, 3) give 3.
	 */
	private static int swapDistance(int row1, int col1, int row2, int col2) {
		return row1 != row2 || col1 != col2 ? Math.abs(row1 - row2) == 1
				&& col1 == col2 ? 2
				: Math.abs(col1 - col2) == 1 && row1 == row2 ? 2 : 3 : 1;
	}

	/**
	 * Clears only the rows × columns part of the arrays, so initLevel must set the sizes first;
	 * hintTimer and pendingGem return to -1, their idle value.
	 */
	public static void resetBoard() {
		hintTimer = -1;
		pendingGem = -1;
		selectLocked = false;
		levelComplete = false;
		setFallAllowed(true);
		setBonusActive(false);
		setQuietMode(false);
		initCells();
		resetSlots();
		clearPendingSwap();
		resetSpawnCounter();
		resetCellTimers();
		resetCombo();
		resetMaxCombo();
		CellGrid2.queueFlagEffects();
	}

	/**
	 * Worked from idle (-1): n = 1 gives 32 and n = 2 gives 64, and updateHint then removes one
	 * gem per unit, 32 updates apart. Mode 2 gains no hint time.
	 */
	public static void addHintTime(int n) {
		if (GameState.mode != 2) {
			hintTimer += n * 32 + 1;
		}
	}

	/**
	 * Entry point for clearing one gem. Out-of-range coordinates do nothing; in range,
	 * CellGrid2.markAround (and in mode 2 Board2's damage and countdown) runs even when the cell
	 * is not clearable. Only a resting gem that is not type 9 moves to 2048, scores in modes 1 and
	 * 3 and fires its special.
	 */
	public static void processCell(int row, int col) {
		if (row >= 0 && row < rows && col >= 0 && col < columns) {
			CellGrid2.markAround(row, col);
			if (GameState.mode == 2) {
				Board2.damageNeighbors(row, col);
				Board2.startCountdown();
			}

			// Setting state 2048 before the special clears below is what stops recursion.
			// clearRow, clearColumn and clearAround call processCell again for this cell and
			// its neighbours, and a cell already at 2048 fails this test.
			if (getCellState(row, col) == 512 && getGemType(row, col) != 9) {
				setCellState(row, col, 2048);
				CellGrid2.tick(row, col);
				SoundManager.playSound(1);
				if (!quietMode) {
					switch (GameState.mode) {
					case 1:
					case 3:
						// The score value is getComboMultiplier() * 10, so at comboCount 3 a gem
						// gives 30.
						GameApp.moves.addFull(40, 51, getComboMultiplier() * 10, 0,
								columnX(col), rowY(row));
						break;
					}
				}

				if (!quietMode) {
					// Only the first special flag in this order acts: 65536 area, then 131072 row,
					// then 262144 column; 524288 only queues an entry, and not when 1048576 is
					// also set.
					if (hasCellFlag(65536, row, col)) {
						clearAround(row, col);
					} else if (hasCellFlag(131072, row, col)) {
						clearRow(row, col);
					} else if (hasCellFlag(262144, row, col)) {
						clearColumn(row, col);
					} else if (!hasCellFlag(1048576, row, col)
							&& hasCellFlag(524288, row, col)) {
						GameApp.moves.addFull(40, 58, 0, 0, columnX(col),
								rowY(row));
					}
				}

			}
		}
	}

	/**
	 * -65281 is ~0xFF00, so only the state byte is replaced; state must be a multiple of 256 below
	 * 65536, as 256, 512, 1024 and 2048 are.
	 */
	public static void setCellState(int row, int col, int state) {
		cellFlags[row][col] &= -65281;
		cellFlags[row][col] |= state;
	}

	public static void setBonusActive(boolean value) {
		if (!bonusActive && value) {
			SoundManager.playSound(14);
		}

		bonusActive = value;
	}

	/**
	 * Centre X of a column: cells are 44 px wide, so the centre sits 22 px in. Example in mode 1
	 * (boardX 6): column 2 gives 6 + 22 + 88 = 116.
	 */
	public static int columnX(int col) {
		return boardX + 22 + col * 44;
	}

	/**
	 * Also zeroes idleTicks, so any frame with a busy cell restarts the 32-tick wait before
	 * checkNoMoves searches again.
	 */
	public static void clearPendingSwap() {
		hasPendingSwap = false;
		swapRow1 = 0;
		swapCol1 = 0;
		swapRow2 = 0;
		swapCol2 = 0;
		idleTicks = 0;
	}

	/**
	 * Places a resting type 9 gem straight at its cell centre with the special bits cleared, with
	 * no fall as spawnNewGems uses.
	 */
	public static void spawnGem(int row, int col) {
		clearSpecialBits(row, col);
		setGemType(9, row, col);
		setCellState(row, col, 512);
		cellX[row][col] = columnX(col);
		cellY[row][col] = rowY(row);
		CellGrid.fillCell(row, col);
	}

	// Marks a finished run of three or more; a run of four or more upgrades
	// the swapped gem, or the run's last gem if none was swapped.
	private static void markSpecialLine(int flagType, int length, int row, int col) {
		// length arrives as scanLine's runLength, the gems after the first. The run ends just
		// before (row, col): for flagType 5 it covers columns col - length to col - 1, otherwise
		// rows row - length to row - 1. Example: types A A A B in a row call this at column 3 with
		// 2, giving length 3 and marks on columns 0 to 2.
		length += 1;
		if (length >= 3) {
			// One combo step per finished run, though incrementCombo counts at most one per frame.
			incrementCombo();
			boolean marked = false;
			int remaining = length;

			while (remaining != 0) {
				int flag;
				int gemRow;
				int gemCol;

				if (flagType == 5) {
					flag = 2097152;
					gemRow = row;
					gemCol = col - remaining;
				} else {
					flag = 4194304;
					gemRow = row - remaining;
					gemCol = col;
				}

				remaining -= 1;
				cellFlags[gemRow][gemCol] |= flag;
				// Every swapped gem in the run gets the upgrade flag, through addCellFlag, which
				// skips type 8 gems and gems already holding a special.
				if (hasCellFlag(8388608, gemRow, gemCol)) {
					if (length == 4) {
						addCellFlag(gemRow, gemCol, 16777216);
					}

					if (length >= 5) {
						addCellFlag(gemRow, gemCol, 33554432);
					}

					marked = true;
				}

				// No swapped gem in the run: the last cell visited, the rightmost or lowest, gets
				// the upgrade.
				if (remaining == 0 && !marked) {
					if (length == 4) {
						addCellFlag(gemRow, gemCol, 16777216);
					}

					if (length >= 5) {
						addCellFlag(gemRow, gemCol, 33554432);
					}
				}
			}

		}
	}

	public static void setFallAllowed(boolean value) {
		fallAllowed = value;
	}

	/**
	 * True only when every bit of flag is set; with 6291456 that means both run marks.
	 */
	public static boolean hasCellFlag(int flag, int row, int col) {
		return (cellFlags[row][col] & flag) == flag;
	}

	/**
	 * Centre Y of a row; in mode 1 (boardY 40) row 2 gives 40 + 22 + 88 = 150, and in mode 2
	 * (boardY -4) row 0 gives 18.
	 */
	public static int rowY(int row) {
		return boardY + 22 + row * 44;
	}

	public static void resetSlots() {
		activeSlot = 0;

		for (int slot = 0; slot < 2; slot += 1) {
			clearSwapState(slot);
		}

	}

	/**
	 * Draws the flash over a gem: frameCounter / 2 % 15 indexes flashFrames from the end, so the
	 * 15 frames play backwards, each for 2 counter steps. Shake and bounce offsets are added to
	 * the gem's current pixel position.
	 */
	public static void drawGem(int row, int col) {
		int x = cellX[row][col] + GameState.shakeX;
		int y = cellY[row][col] + GameState.shakeY + getShakeOffset(row, col);
		int frameIndex = GameState.frameCounter / 2 % 15;
		Engine.spriteRenderer.drawFrame(flashFrames[14 - frameIndex], x, y, 2);
	}

	/**
	 * Does nothing for type 8 gems or gems with any bit in getCellSpecial's mask.
	 */
	public static void addCellFlag(int row, int col, int flag) {
		if (getGemType(row, col) != 8 && getCellSpecial(row, col) == 0) {
			cellFlags[row][col] |= flag;
		}

	}

	private static void setPendingSwap(int row1, int col1, int row2, int col2) {
		hasPendingSwap = true;
		swapRow1 = row1;
		swapCol1 = col1;
		swapRow2 = row2;
		swapCol2 = col2;
	}

	/**
	 * Inverse of columnX, with -1 left of or past the board. Example in mode 1: x = 100 gives (100
	 * - 6) / 44 = 2; x = 5 gives -1.
	 */
	public static int columnAt(int x) {
		int boardStart = boardX;
		int boardEnd = boardX + columns * 44;
		int column;
		if (x >= boardStart && x < boardEnd) {
			column = (x - boardStart) / 44;
		} else {
			column = -1;
		}

		return column;
	}

	/**
	 * Drops a lone pick (state 1) from both slots and leaves swaps in progress untouched.
	 */
	public static void updateSwapSlots() {
		for (int slot = 0; slot < 2; slot += 1) {
			if (swapState[slot][0] == 1) {
				clearSwapState(slot);
			}
		}
	}

	/**
	 * An all-zero word means empty: type 0, no state and no flags, which is what isCellEmpty
	 * tests.
	 */
	public static void clearCell(int row, int col) {
		cellFlags[row][col] = 0;
		cellX[row][col] = -1;
		cellY[row][col] = -1;
		CellGrid.clearCell(row, col);
	}

	/**
	 * Turns one input position into a step of swapState[activeSlot]; positions off the board or on
	 * an unmatchable cell are ignored. Input type 4 picks a first cell, starts a swap with an
	 * adjacent cell, or moves the pick to a distant one. Input type 16 only completes a pick:
	 * adjacent starts the swap, distant drops the pick. Starting a swap locks both cells at 1024
	 * and moves activeSlot to the other slot.
	 */
	private static void handleSwapSelect(int inputType, int x, int y) {
		int col = columnAt(x);
		int row = rowAt(y);
		if (col != -1 && row != -1 && isMatchable(row, col)) {
			if (inputType == 4) {
				if (swapState[activeSlot][0] == 0) {
					swapState[activeSlot][0] = 1;
					swapState[activeSlot][1] = row;
					swapState[activeSlot][2] = col;
				} else if (swapState[activeSlot][0] == 1) {
					int dist = swapDistance(swapState[activeSlot][1],
							swapState[activeSlot][2], row, col);
					// dist 1 is the cell already picked, so picking it again changes nothing.
					if (dist != 1) {
						if (dist == 2) {
							swapState[activeSlot][0] = 2;
							swapState[activeSlot][3] = row;
							swapState[activeSlot][4] = col;
							setCellState(swapState[activeSlot][1],
									swapState[activeSlot][2], 1024);
							setCellState(swapState[activeSlot][3],
									swapState[activeSlot][4], 1024);
							activeSlot += 1;
							activeSlot %= 2;
						} else {
							swapState[activeSlot][0] = 1;
							swapState[activeSlot][1] = row;
							swapState[activeSlot][2] = col;
						}
					}
				}
			} else if (inputType == 16) {
				if (swapState[activeSlot][0] == 1) {
					int dist = swapDistance(swapState[activeSlot][1],
							swapState[activeSlot][2], row, col);
					if (dist != 1) {
						if (dist == 2) {
							swapState[activeSlot][0] = 2;
							swapState[activeSlot][3] = row;
							swapState[activeSlot][4] = col;
							setCellState(swapState[activeSlot][1],
									swapState[activeSlot][2], 1024);
							setCellState(swapState[activeSlot][3],
									swapState[activeSlot][4], 1024);
							activeSlot += 1;
							activeSlot %= 2;
						}

						if (dist == 3) {
							clearSwapState(activeSlot);
						}
					}
				}
			}

		}
	}

	/**
	 * Both cells are set to 512 first because processCell clears only resting gems. The type 8 gem
	 * at (row1, col1) is cleared now; the other gem's type becomes pendingGem, which
	 * updatePendingMatch then removes in steps of 8 ticks.
	 */
	private static void startTypeClear(int row1, int col1, int row2, int col2) {
		incrementCombo();
		setCellState(row1, col1, 512);
		setCellState(row2, col2, 512);
		processCell(row1, col1);
		pendingGem = getGemType(row2, col2);
		pendingTimer = 0;
	}

	/**
	 * Switches off spawning, falling, the no-move check and input until updateGame sets them again
	 * at its end; triggerClearAll and clearFirstGem call it on each frame they run.
	 */
	public static void resetFlags() {
		spawnAllowed = false;
		fallAllowed = false;
		idleReady = false;
		queuedMovesEnabled = false;
	}

	/**
	 * Inverse of rowY, with -1 outside the board. Example in mode 2 (boardY -4): y = 0 gives (0 +
	 * 4) / 44 = 0; y = -5 gives -1.
	 */
	public static int rowAt(int y) {
		int boardStart = boardY;
		int boardEnd = boardY + rows * 44;
		int row;
		if (y >= boardStart && y < boardEnd) {
			row = (y - boardStart) / 44;
		} else {
			row = -1;
		}

		return row;
	}

	/**
	 * Called for each cell of a row (flagType 5) or column (flagType 6) in order. A matchable cell
	 * of the run's type extends it; otherwise the finished run goes to markSpecialLine and a new
	 * run starts here, or none if this cell is not matchable. A run that reaches the last column
	 * or row is handed over at once with a position one past the end, so it is not lost when the
	 * line ends.
	 */
	private static void scanLine(int flagType, int row, int col) {
		int gemType = getGemType(row, col);
		boolean matchable = isMatchable(row, col);
		if (matchable && lastGemType == gemType && lastGemType != -1) {
			runLength += 1;
			if (col == columns - 1 && flagType == 5) {
				markSpecialLine(flagType, runLength, row, col + 1);
			}

			if (row == rows - 1 && flagType == 6) {
				markSpecialLine(flagType, runLength, row + 1, col);
			}
		} else {
			markSpecialLine(flagType, runLength, row, col);
			runLength = 0;
			lastGemType = gemType;
			if (!matchable) {
				lastGemType = -1;
			}
		}

	}

	public static boolean isCellEmpty(int row, int col) {
		return cellFlags[row][col] == 0;
	}

	/**
	 * Scans the column from the top and remembers the last row not yet claimed in occupied and not
	 * reported by CellGrid2.isEmpty. It stops at a row with CellGrid2's break flag or before a row
	 * Board2.isFree rejects, so no target lies past such a row. -1 means the column has no landing
	 * row left.
	 */
	private static int findLowestFree(int col) {
		int lowest = -1;

		for (int boardRow = 0; boardRow < rows; boardRow += 1) {
			if (!occupied[boardRow][col] && !CellGrid2.isEmpty(boardRow, col)) {
				lowest = boardRow;
			}

			if (CellGrid2.hasBreakFlag(boardRow, col)) {
				break;
			}

			if (!Board2.isFree(boardRow + 1, col)) {
				break;
			}
		}

		return lowest;
	}

	/**
	 * Off-board coordinates give -1 rather than an exception, which lets findHint and formsMatch
	 * probe two cells past an edge.
	 */
	public static int getGemType(int row, int col) {
		int type;
		if (row >= 0 && row < rows && col >= 0 && col < columns) {
			type = cellFlags[row][col] & 255;
		} else {
			type = -1;
		}

		return type;
	}

	/**
	 * The order matters: resetOccupancy builds targets before animateFalling reads them, swaps
	 * finish and gems land before resolveMatches scans for resting runs, and spawnNewGems refills
	 * what resolveMatches emptied. The four flags set at the end undo resetFlags and
	 * updatePendingMatch, so those last only for the frame that called them.
	 */
	public static void updateGame() {
		// TimerHud is paused while levelComplete is false or noMovesLeft is set.
		if (!levelComplete) {
			TimerHud.pause();
		}

		if (noMovesLeft) {
			TimerHud.pause();
		}

		switch (GameState.mode) {
		case 1:
			handleSelection();
			triggerClearAll();
			clearFirstGem();
			break;
		case 2:
			Board2.update();
			clearFirstGem();
			break;
		case 3:
			triggerClearAll();
			clearFirstGem();
		}

		updatePendingMatch();
		resetOccupancy();
		processQueuedMoves();
		animateSwaps();
		animateFalling();
		checkLevelEnd();
		tickCellTimers();
		resolveMatches();
		spawnNewGems();
		checkNoMoves();
		drawSwapLine();
		drawSelection();
		updateHint();
		updateCombo();
		showComboMilestone();
		updateOverlay();
		spawnAllowed = true;
		fallAllowed = true;
		idleReady = true;
		queuedMovesEnabled = true;
	}

	/**
	 * Never below 1: before any combo step the multiplier is 1.
	 */
	public static int getComboMultiplier() {
		return comboCount == 0 ? 1 : comboCount;
	}

	/**
	 * Returns the state byte unshifted (256, 512, 1024, 2048, or 0 for an empty cell), or -1 off
	 * the board.
	 */
	public static int getCellState(int row, int col) {
		int state;
		if (row >= 0 && row < rows && col >= 0 && col < columns) {
			state = cellFlags[row][col] & 0xFF00;
		} else {
			state = -1;
		}

		return state;
	}

	/**
	 * 2031616 is bits 16 to 20, the five flags 65536 through 1048576; nonzero means the gem has a
	 * special.
	 */
	public static int getCellSpecial(int row, int col) {
		return cellFlags[row][col] & 2031616;
	}

	private static void initCells() {
		for (int boardRow = 0; boardRow < rows; boardRow += 1) {
			for (int boardCol = 0; boardCol < columns; boardCol += 1) {
				clearCell(boardRow, boardCol);
			}
		}

	}

	/**
	 * While quietMode is on, sends every non-empty cell to processCell from a random start.
	 * processCell takes only resting gems, so a gem still falling is cleared on a later frame;
	 * resetFlags runs each time, so nothing refills meanwhile.
	 */
	private static void triggerClearAll() {
		if (quietMode) {
			resetFlags();
			int rowOffset = GameUtil.randomBelow(rows);
			int colOffset = GameUtil.randomBelow(columns);

			for (int i = 0; i < rows; i += 1) {
				for (int j = 0; j < columns; j += 1) {
					if (getGemType((i + rowOffset) % rows, (j + colOffset)
							% columns) != 0) {
						processCell((i + rowOffset) % rows, (j + colOffset)
								% columns);
					}
				}
			}

		}
	}

	/**
	 * -2031617 is ~2031616, clearing exactly the bits getCellSpecial reads.
	 */
	public static void clearSpecialBits(int row, int col) {
		cellFlags[row][col] &= -2031617;
	}

	public static int getZeroValue(int row, int col) {
		return 0;
	}

	/**
	 * While bonusActive, removes one gem per frame from a random start, skipping gems held by a
	 * swap, and queues an entry carrying its type. The gem is cleared directly, so it scores
	 * nothing and fires no special. When a pass finds nothing left it calls GameUtil.setMode, 11
	 * in mode 1 and 10 otherwise.
	 */
	private static void clearFirstGem() {
		if (bonusActive) {
			resetFlags();
			int rowOffset = GameUtil.randomBelow(rows);
			int colOffset = GameUtil.randomBelow(columns);

			for (int i = 0; i < rows; i += 1) {
				for (int j = 0; j < columns; j += 1) {
					if (getGemType((i + rowOffset) % rows, (j + colOffset)
							% columns) != 0
							&& getCellState((i + rowOffset) % rows,
									(j + colOffset) % columns) != 1024) {
						int blockType = getGemType((i + rowOffset) % rows,
								(j + colOffset) % columns);
						clearCell((i + rowOffset) % rows,
								(j + colOffset) % columns);
						GameApp.moves.addFull(40, 57, blockType, 0, columnX(
								(j + colOffset) % columns),
								rowY((i + rowOffset) % rows));
						return;
					}
				}
			}

			if (GameState.mode == 1) {
				GameUtil.setMode(11);
			} else {
				GameUtil.setMode(10);
			}

		}
	}

	/**
	 * Rebuilds landing targets each frame, walking rows bottom to top so lower gems claim the
	 * lower landing rows first. Example in a 9-row column with gems at rows 8 and 3 and no blocked
	 * rows: row 8 gets row 8, then row 3 gets row 7.
	 */
	private static void resetOccupancy() {
		for (int row = 0; row < rows; row += 1) {
			for (int col = 0; col < columns; col += 1) {
				occupied[row][col] = false;
				targetY[row][col] = -1;
			}
		}

		for (int i = 0; i < rows; i += 1) {
			for (int col = 0; col < columns; col += 1) {
				int target = rows - 1 - i;
				int lowest = findLowestFree(col);
				if (getGemType(target, col) != 0 && lowest != -1) {
					occupied[lowest][col] = true;
					targetY[target][col] = rowY(lowest);
				}
			}
		}

	}

	private static void setCellTimer(int row, int col) {
		cellTimers[row][col] = 27;
	}

	/**
	 * Feeds both EventQueue lists to handleSwapSelect, list A as input type 4 and list B as 16.
	 * Input is ignored while queuedMovesEnabled is off and while a mode 1 selection has no target
	 * row.
	 */
	private static void processQueuedMoves() {
		if (queuedMovesEnabled) {
			if (!selecting || selectedRow != -1) {
				for (int i = 0; i < EventQueue.getSavedCount(); i += 1) {
					if (EventQueue.isFlaggedA(i)) {
						handleSwapSelect(4, EventQueue.getArgA1(i),
								EventQueue.getArgA2(i));
					}
				}

				for (int i = 0; i < EventQueue.getSavedCountB(); i += 1) {
					if (EventQueue.isFlaggedB(i)) {
						handleSwapSelect(16, EventQueue.getArgB1(i),
								EventQueue.getArgB2(i));
					}
				}

			}
		}
	}

	/**
	 * A cell can take part in a swap, match or hint only if it is on the board, not flagged bonus
	 * or break by CellGrid2, not empty and resting at 512; falling, swapping and clearing gems all
	 * fail.
	 */
	private static boolean isMatchable(int row, int col) {
		return row >= 0 && row < rows && col >= 0 && col < columns
				&& !CellGrid2.hasBonusFlag(row, col)
				&& !CellGrid2.hasBreakFlag(row, col)
				&& cellFlags[row][col] != 0 && getCellState(row, col) == 512;
	}

	/**
	 * Moves the two gems of each slot in state 2 or 3 toward each other's cell by
	 * GameUtil.scaledInt(4) per frame, along one axis chosen from where A lies relative to B. Once
	 * either gem reaches or passes the other's centre, both are snapped there, the cells are
	 * exchanged with swapCells and resolveSwap decides what follows.
	 */
	private static void animateSwaps() {
		for (int slot = 0; slot < 2; slot++) {
			int state = swapState[slot][0];
			if (state == 2 || state == 3) {
				int rowA = swapState[slot][1];
				int colA = swapState[slot][2];
				int rowB = swapState[slot][3];
				int colB = swapState[slot][4];

				if (colA < colB) {
					cellX[rowA][colA] += GameUtil.scaledInt(4);
					cellX[rowB][colB] -= GameUtil.scaledInt(4);
					if (cellX[rowA][colA] >= columnX(colA + 1)
							|| cellX[rowB][colB] <= columnX(colB - 1)) {
						cellX[rowA][colA] = columnX(colA + 1);
						cellX[rowB][colB] = columnX(colB - 1);
						swapCells(rowA, colA, rowB, colB);
						resolveSwap(state, slot, rowA, colA, rowB, colB);
					}
				} else if (colA > colB) {
					cellX[rowA][colA] -= GameUtil.scaledInt(4);
					cellX[rowB][colB] += GameUtil.scaledInt(4);
					if (cellX[rowA][colA] <= columnX(colA - 1)
							|| cellX[rowB][colB] >= columnX(colB + 1)) {
						cellX[rowA][colA] = columnX(colA - 1);
						cellX[rowB][colB] = columnX(colB + 1);
						swapCells(rowA, colA, rowB, colB);
						resolveSwap(state, slot, rowA, colA, rowB, colB);
					}
				} else if (rowA < rowB) {
					cellY[rowA][colA] += GameUtil.scaledInt(4);
					cellY[rowB][colB] -= GameUtil.scaledInt(4);
					if (cellY[rowA][colA] >= rowY(rowA + 1)
							|| cellY[rowB][colB] <= rowY(rowB - 1)) {
						cellY[rowA][colA] = rowY(rowA + 1);
						cellY[rowB][colB] = rowY(rowB - 1);
						swapCells(rowA, colA, rowB, colB);
						resolveSwap(state, slot, rowA, colA, rowB, colB);
					}
				} else if (rowA > rowB) {
					cellY[rowA][colA] -= GameUtil.scaledInt(4);
					cellY[rowB][colB] += GameUtil.scaledInt(4);
					if (cellY[rowA][colA] <= rowY(rowA - 1)
							|| cellY[rowB][colB] >= rowY(rowB + 1)) {
						cellY[rowA][colA] = rowY(rowA - 1);
						cellY[rowB][colB] = rowY(rowB + 1);
						swapCells(rowA, colA, rowB, colB);
						resolveSwap(state, slot, rowA, colA, rowB, colB);
					}
				}
			}
		}
	}

	/**
	 * Looks for one swap of (row, col) with a neighbour that would line up three gems. Neighbours
	 * off the board or not matchable read as -1, and each test needs a real type. The first tests
	 * move a neighbour's gem between two equal neighbours on the other axis; the later ones extend
	 * a pair already running away from the cell, e.g. left == leftFar == up swaps with the cell
	 * above. The first hit is stored through setPendingSwap.
	 */
	private static boolean findHint(int row, int col) {
		int left = getGemType(row, col - 1);
		int right = getGemType(row, col + 1);
		int up = getGemType(row - 1, col);
		int down = getGemType(row + 1, col);
		if (!isMatchable(row, col - 1)) {
			left = -1;
		}

		if (!isMatchable(row, col + 1)) {
			right = -1;
		}

		if (!isMatchable(row - 1, col)) {
			up = -1;
		}

		if (!isMatchable(row + 1, col)) {
			down = -1;
		}

		if (left == right && left != -1) {
			if (left == up) {
				setPendingSwap(row, col, row - 1, col);
				return true;
			}

			if (left == down) {
				setPendingSwap(row, col, row + 1, col);
				return true;
			}
		}

		if (up == down && up != -1) {
			if (up == left) {
				setPendingSwap(row, col, row, col - 1);
				return true;
			}

			if (up == right) {
				setPendingSwap(row, col, row, col + 1);
				return true;
			}
		}

		int leftFar = getGemType(row, col - 2);
		int rightFar = getGemType(row, col + 2);
		int upFar = getGemType(row - 2, col);
		int downFar = getGemType(row + 2, col);
		if (!isMatchable(row, col - 2)) {
			leftFar = -1;
		}

		if (!isMatchable(row, col + 2)) {
			rightFar = -1;
		}

		if (!isMatchable(row - 2, col)) {
			upFar = -1;
		}

		if (!isMatchable(row + 2, col)) {
			downFar = -1;
		}

		if (left == leftFar && left != -1) {
			if (left == right) {
				setPendingSwap(row, col, row, col + 1);
				return true;
			}

			if (left == up) {
				setPendingSwap(row, col, row - 1, col);
				return true;
			}

			if (left == down) {
				setPendingSwap(row, col, row + 1, col);
				return true;
			}
		}

		if (right == rightFar && right != -1) {
			if (right == left) {
				setPendingSwap(row, col, row, col - 1);
				return true;
			}

			if (right == up) {
				setPendingSwap(row, col, row - 1, col);
				return true;
			}

			if (right == down) {
				setPendingSwap(row, col, row + 1, col);
				return true;
			}
		}

		if (up == upFar && up != -1) {
			if (up == down) {
				setPendingSwap(row, col, row + 1, col);
				return true;
			}

			if (up == left) {
				setPendingSwap(row, col, row, col - 1);
				return true;
			}

			if (up == right) {
				setPendingSwap(row, col, row, col + 1);
				return true;
			}
		}

		if (down == downFar && down != -1) {
			if (down == up) {
				setPendingSwap(row, col, row - 1, col);
				return true;
			}

			if (down == left) {
				setPendingSwap(row, col, row, col - 1);
				return true;
			}

			if (down == right) {
				setPendingSwap(row, col, row, col + 1);
				return true;
			}
		}

		return false;
	}

	/**
	 * Runs bottom to top so a lower gem moves first and can free the cell above in the same frame.
	 * Each resting or falling gem is pushed down by GameUtil.scaledInt(8); at its row's centre it
	 * either steps into an empty cell below, if its target lies further down and fallAllowed is
	 * set, or snaps back and rests at 512. Only gems that were falling start the bounce timer and
	 * landing sound.
	 */
	private static void animateFalling() {
		for (int i = 0; i < rows; i += 1) {
			for (int col = 0; col < columns; col += 1) {
				int row = rows - 1 - i;
				if (getGemType(row, col) != 0) {
					int state = getCellState(row, col);
					if (state == 512 || state == 256) {
						cellY[row][col] += GameUtil.scaledInt(8);
						setCellState(row, col, 256);
						if (cellY[row][col] >= rowY(row)) {
							if (row != rows - 1
									&& isCellEmpty(row + 1, col)
									&& cellY[row][col] < targetY[row][col]
									&& fallAllowed) {
								// swapCells keeps the gem's Y, so it carries on downward from the
								// next row without a jump.
								swapCells(row, col, row + 1, col);
							} else {
								cellY[row][col] = rowY(row);
								setCellState(row, col, 512);
								if (state == 256) {
									setCellTimer(row, col);
									SoundManager.playSound(0);
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * True when the gem at (row, col) would sit in a line of three of its own type, counting up to
	 * two matchable neighbours each way; the vertical count is tried only when the horizontal one
	 * is below 3. Example: A at columns 1 and 3 and this cell A at column 2 gives 2 from the left
	 * plus 1 on the right, 3. Empty or off-board cells never match.
	 */
	private static boolean formsMatch(int row, int col) {
		// Starts at 2, the count when exactly one gem above matches.
		int vertical = 2;
		boolean matches = true;
		int gemType = getGemType(row, col);

		if (gemType != 0 && gemType != -1) {
			int horizontal;

			if (getGemType(row, col - 1) == gemType
					&& isMatchable(row, col - 1)) {
				if (getGemType(row, col - 2) == gemType
						&& isMatchable(row, col - 2)) {
					horizontal = 3;
				} else {
					horizontal = 2;
				}
			} else {
				horizontal = 1;
			}

			if (getGemType(row, col + 1) == gemType
					&& isMatchable(row, col + 1)) {
				horizontal += 1;
				if (getGemType(row, col + 2) == gemType
						&& isMatchable(row, col + 2)) {
					horizontal += 1;
				}
			}

			if (horizontal < 3) {
				if (getGemType(row - 1, col) == gemType
						&& isMatchable(row - 1, col)) {
					if (getGemType(row - 2, col) == gemType
							&& isMatchable(row - 2, col)) {
						vertical = 3;
					}
				} else {
					vertical = 1;
				}

				if (getGemType(row + 1, col) == gemType
						&& isMatchable(row + 1, col)) {
					vertical += 1;
					if (getGemType(row + 2, col) == gemType
							&& isMatchable(row + 2, col)) {
						vertical += 1;
					}
				}

				if (vertical < 3) {
					matches = false;
				}
			}
		} else {
			matches = false;
		}

		return matches;
	}

	/**
	 * In modes 1 and 3 the scan of non-empty cells stops at the first one that is falling (no
	 * change) or being cleared (sets levelComplete); if neither turns up, any gem at all sets it.
	 * Mode 2 checks only cells from row 1 that Board2.isFree accepts: an empty or falling one
	 * waits, and a clearing one or a fully settled board sets levelComplete. noMovesLeft is
	 * cleared whenever levelComplete is set.
	 */
	private static void checkLevelEnd() {
		switch (GameState.mode) {
		case 1:
		case 3:
			if (!levelComplete) {
				boolean hasGems = false;

				int row;
				int col;
				for (row = 0; row < rows; row += 1) {
					for (col = 0; col < columns; col += 1) {
						if (getGemType(row, col) != 0) {
							if (getCellState(row, col) == 256) {
								return;
							}

							if (getCellState(row, col) == 2048) {
								noMovesLeft = false;
								levelComplete = true;
								return;
							}

							hasGems = true;
						}
					}
				}

				if (hasGems) {
					noMovesLeft = false;
					levelComplete = true;
				}
			}
			break;
		case 2:
			if (!levelComplete) {
				for (int row = 1; row < rows; row += 1) {
					for (int col = 0; col < columns; col += 1) {
						if (Board2.isFree(row, col)) {
							if (getGemType(row, col) == 0
									|| getCellState(row, col) == 256) {
								return;
							}

							if (getCellState(row, col) == 2048) {
								noMovesLeft = false;
								levelComplete = true;
								return;
							}
						}
					}
				}

				noMovesLeft = false;
				levelComplete = true;
			}
		}

	}

	/**
	 * Area special: its own 65536 bit is removed, mode 2 damages the 3 × 3 block, then each
	 * matchable cell of that block goes to processCell, which can chain into further specials.
	 */
	private static void clearAround(int row, int col) {
		GameApp.moves.addFull(40, 44, 0, 0, columnX(col), rowY(row));
		cellFlags[row][col] &= -65537;
		if (GameState.mode == 2) {
			Board2.damageCell(2, row - 1, col + 1);
			Board2.damageCell(2, row - 1, col);
			Board2.damageCell(2, row - 1, col - 1);
			Board2.damageCell(2, row, col + 1);
			Board2.damageCell(2, row, col);
			Board2.damageCell(2, row, col - 1);
			Board2.damageCell(2, row + 1, col + 1);
			Board2.damageCell(2, row + 1, col);
			Board2.damageCell(2, row + 1, col - 1);
		}

		if (isMatchable(row - 1, col)) {
			processCell(row - 1, col);
		}

		if (isMatchable(row - 1, col + 1)) {
			processCell(row - 1, col + 1);
		}

		if (isMatchable(row - 1, col - 1)) {
			processCell(row - 1, col - 1);
		}

		if (isMatchable(row, col)) {
			processCell(row, col);
		}

		if (isMatchable(row, col + 1)) {
			processCell(row, col + 1);
		}

		if (isMatchable(row, col - 1)) {
			processCell(row, col - 1);
		}

		if (isMatchable(row + 1, col)) {
			processCell(row + 1, col);
		}

		if (isMatchable(row + 1, col + 1)) {
			processCell(row + 1, col + 1);
		}

		if (isMatchable(row + 1, col - 1)) {
			processCell(row + 1, col - 1);
		}

	}

	private static void resetCellTimers() {
		for (int row = 0; row < rows; row += 1) {
			for (int col = 0; col < columns; col += 1) {
				cellTimers[row][col] = 0;
			}
		}

	}

	/**
	 * Row special: each cell of the row is damaged through Board2.damageCell and sent to
	 * processCell, which skips cells not resting. Mode 1 passes the row's first and last filled
	 * columns to the queued entry, the other modes fixed values.
	 */
	private static void clearRow(int row, int col) {
		for (int i = 0; i < columns; i += 1) {
			Board2.damageCell(2, row, i);
			processCell(row, i);
		}

		switch (GameState.mode) {
		case 1:
			GameApp.moves.addFull(40, 46, CellGrid2.firstFilledColumn(row),
					CellGrid2.lastFilledColumn(row), columnX(col), rowY(row));
			break;
		case 2:
			GameApp.moves.addFull(40, 46, 0, 6, columnX(col), rowY(row));
			break;
		case 3:
			GameApp.moves.addFull(40, 46, 0, 6, columnX(col), rowY(row));
		}

	}

	private static void tickCellTimers() {
		for (int row = 0; row < rows; row += 1) {
			for (int col = 0; col < columns; col += 1) {
				if (cellTimers[row][col] != 0) {
					cellTimers[row][col] -= GameUtil.scaledInt(1);
					if (cellTimers[row][col] < 0) {
						cellTimers[row][col] = 0;
					}
				}
			}
		}

	}

	/**
	 * Column special: same as clearRow down a column; mode 1 passes the column's first and last
	 * filled rows.
	 */
	private static void clearColumn(int row, int col) {
		for (int i = 0; i < rows; i += 1) {
			Board2.damageCell(2, i, col);
			processCell(i, col);
		}

		switch (GameState.mode) {
		case 1:
			GameApp.moves.addFull(40, 47, CellGrid2.firstFilledRow(col),
					CellGrid2.lastFilledRow(col), columnX(col), rowY(row));
			break;
		case 2:
			GameApp.moves.addFull(40, 47, 0, 8, columnX(col), rowY(row));
			break;
		case 3:
			GameApp.moves.addFull(40, 47, 0, 8, columnX(col), rowY(row));
		}

	}

	/**
	 * scanLine first marks every run of three or more along rows (2097152) and columns (4194304)
	 * and may flag upgrades; then each cell is resolved. A 4-run upgrade becomes the area special
	 * 65536 and stays on the board, a 5-run upgrade or a gem in both a row and a column run
	 * becomes type 8, and any other marked gem goes to processCell. Cells already at 2048 are
	 * emptied unless CellGrid.hasBlock reports a block.
	 */
	private static void resolveMatches() {
		for (int row = 0; row < rows; row += 1) {
			// Run state is reset per line, so runs never join across the end of a row or column.
			runLength = 0;
			lastGemType = -1;

			for (int col = 0; col < columns; col += 1) {
				scanLine(5, row, col);
			}
		}

		for (int col = 0; col < columns; col += 1) {
			runLength = 0;
			lastGemType = -1;

			for (int row = 0; row < rows; row += 1) {
				scanLine(6, row, col);
			}
		}

		for (int row = 0; row < rows; row += 1) {
			for (int col = 0; col < columns; col += 1) {
				if (getCellState(row, col) != 2048) {
					if (hasCellFlag(16777216, row, col)) {
						addHintTime(1);
						cellFlags[row][col] &= -16777217;
						// -6291457 clears both run marks, so the upgraded gem is not also cleared
						// as part of its run.
						cellFlags[row][col] &= -6291457;
						cellFlags[row][col] |= 65536;
					} else if (hasCellFlag(33554432, row, col)) {
						addHintTime(2);
						cellFlags[row][col] &= -33554433;
						cellFlags[row][col] &= -6291457;
						setGemType(8, row, col);
					} else {
						// Needs both marks, so the gem sits where a row run and a column run
						// cross; a gem that already has a special is processed instead, firing
						// that special.
						if (hasCellFlag(6291456, row, col)) {
							addHintTime(2);
							if (getCellSpecial(row, col) == 0) {
								cellFlags[row][col] &= -6291457;
								setGemType(8, row, col);
								continue;
							}
						}

						if (hasCellFlag(2097152, row, col)) {
							processCell(row, col);
						}

						if (hasCellFlag(4194304, row, col)) {
							processCell(row, col);
						}
					}
				} else if (!CellGrid.hasBlock(row, col)) {
					clearCell(row, col);
				}
			}
		}

	}

	/**
	 * Clears one gem through processCell and queues its own entry; updateHint and
	 * updatePendingMatch use it.
	 */
	private static void removeCell(int row, int col) {
		if (GameState.mode == 2) {
			Board2.damageNeighbors(row, col);
		}

		processCell(row, col);
		GameApp.moves.addFull(40, 45, 0, 0, columnX(col), rowY(row));
	}

	private static void spawnNewGems() {
		// Skipped on frames where resetFlags or updatePendingMatch cleared spawnAllowed.
		if (spawnAllowed && !CellGrid2.isRising()) {
			for (int col = 0; col < columns; col += 1) {
				// A new gem enters spawnRow when it is empty and the column still has a landing row.
				// cellFlags[spawnRow + 1] is read below, so rows must exceed spawnRow + 1.
				if (cellFlags[spawnRow][col] == 0
						&& findLowestFree(col) != -1) {
					// The type comes, in order, from the mode 1 selection target (type 9), from
					// LevelTable.lookupCode for the landing row, then from a random pick per mode.
					int gemType = -1;
					if (selecting) {
						int lowest = findLowestFree(col);
						if (selectedRow != lowest || selectedCol != col) {
							gemType = -1;
						} else {
							if (selectLocked) {
								continue;
							}

							selectLocked = true;
							gemType = 9;
						}
					}

					if (gemType == -1) {
						gemType = LevelTable.lookupCode(findLowestFree(col),
								col);
						if (gemType == -1) {
							switch (GameState.mode) {
							case 1:
								// Once noMovesLeft is set, fewer types are offered (5 rather than
								// 6).
								if (noMovesLeft) {
									gemType = gemTypes[GameUtil.randomBelow(5)];
								} else {
									gemType = gemTypes[GameUtil.randomBelow(6)];
								}
								break;
							case 2:
								if (noMovesLeft) {
									gemType = gemTypes[GameUtil.randomBelow(5)];
								} else {
									gemType = gemTypes[GameUtil
											.randomBelow(Board2.getGoal())];
								}
								break;
							case 3:
								gemType = gemTypesHard[GameUtil.randomBelow(7)];
							}
						}
					}

					setGemType(gemType, spawnRow, col);
					setCellState(spawnRow, col, 256);
					cellX[spawnRow][col] = columnX(col);
					// Stacks the new gem 44 px above a gem still falling in the row below, so new
					// gems fall in a column without overlap; otherwise it starts one cell above
					// spawnRow.
					if (cellFlags[spawnRow + 1][col] != 0
							&& getCellState(spawnRow + 1, col) == 256) {
						cellY[spawnRow][col] = cellY[spawnRow + 1][col] - 44;
					} else {
						cellY[spawnRow][col] = rowY(spawnRow) - 44;
					}

					CellGrid.fillCell(spawnRow, col);
					// Example: with spawnLimit 20 the count resets on the 21st spawn, and that gem
					// gets a random special when GameUtil.randomBelow(3) returns 1.
					spawnCount += 1;
					if (spawnCount > spawnLimit) {
						resetSpawnCounter();
						if (GameUtil.randomBelow(3) == 1) {
							switch (GameState.mode) {
							case 1:
								addCellFlag(spawnRow, col,
										specialFlagsMode1[GameUtil
												.randomBelow(3)]);
								break;
							case 2:
								addCellFlag(spawnRow, col,
										specialFlagsMode2[GameUtil
												.randomBelow(4)]);
								break;
							case 3:
								addCellFlag(spawnRow, col,
										specialFlagsMode3[GameUtil
												.randomBelow(4)]);
							}
						}
					}
				}
			}

		}
	}

	private static void resetSpawnCounter() {
		spawnCount = 0;
		spawnLimit = 20;
	}

	/**
	 * Runs only on settled frames: any falling, swapping or clearing cell drops the hint and
	 * restarts idleTicks. After 32 settled ticks without a hint it searches from a random start; a
	 * type 8 gem not flagged by CellGrid2 counts as a move, otherwise findHint must find a swap,
	 * which it also stores as the hint. With no move, noMovesLeft is set and one entry is queued.
	 */
	private static void checkNoMoves() {
		if (!noMovesLeft && idleReady && !CellGrid2.isRising()) {
			for (int row = 0; row < rows; row += 1) {
				for (int col = 0; col < columns; col += 1) {
					int state = getCellState(row, col);
					if (state == 2048 || state == 256 || state == 1024) {
						clearPendingSwap();
						return;
					}
				}
			}

			idleTicks += GameUtil.scaledInt(1);
			if (!hasPendingSwap && idleTicks >= 32) {
				int rowOffset = GameUtil.randomBelow(rows);
				int colOffset = GameUtil.randomBelow(columns);

				for (int i = 0; i < rows; i += 1) {
					for (int j = 0; j < columns; j += 1) {
						int row = (i + rowOffset) % rows;
						int col = (j + colOffset) % columns;
						if (getGemType(row, col) == 8
								? !CellGrid2.hasBonusFlag(row, col)
										&& !CellGrid2.hasBreakFlag(row, col)
								: cellFlags[row][col] != 0
										&& getCellState(row, col) == 512
										&& isMatchable(row, col)
										&& findHint(row, col)) {
							return;
						}
					}
				}

				noMovesLeft = true;
				GameApp.moves.add(40, 54, 0);
			}
		}
	}

	/**
	 * Shows the stored hint only after 384 idle ticks, and drops it first if either cell has
	 * become unmatchable. The 6-frame animation advances every 3 counter steps; a same-row pair is
	 * drawn at the midpoint of the two X positions, a vertical pair at the midpoint of the two Y
	 * positions.
	 */
	private static void drawSwapLine() {
		if (idleTicks >= 384) {
			if (hasPendingSwap) {
				if (!isMatchable(swapRow1, swapCol1)) {
					clearPendingSwap();
				}

				if (!isMatchable(swapRow2, swapCol2)) {
					clearPendingSwap();
				}
			}

			if (hasPendingSwap) {
				int frameIndex = GameState.frameCounter / 3 % 6;
				int x1 = cellX[swapRow1][swapCol1];
				int y1 = cellY[swapRow1][swapCol1];
				int x2 = cellX[swapRow2][swapCol2];
				int y2 = cellY[swapRow2][swapCol2];
				if (swapRow1 == swapRow2) {
					Engine.spriteRenderer.drawFrame(swapLineFrames[0][frameIndex], (x1 + x2) / 2,
							y1, 3);
				} else {
					Engine.spriteRenderer.drawFrame(swapLineFrames[1][frameIndex], x2, (y1 + y2) / 2,
							3);
				}
			}

		}
	}

	/**
	 * Blinks the pick marker, switching frames every 8 counter steps, at the cell stored in
	 * swapState[activeSlot], once for each slot in state 1.
	 */
	private static void drawSelection() {
		for (int slot = 0; slot < 2; slot += 1) {
			if (swapState[slot][0] == 1) {
				int row = swapState[activeSlot][1];
				int col = swapState[activeSlot][2];
				int frameIndex = GameState.frameCounter / 8 % 2;
				Engine.spriteRenderer.drawFrame(selectFrames[frameIndex], cellX[row][col],
						cellY[row][col], 3);
			}
		}

	}

	private static void updateOverlay() {
		CellGrid.updateAll();
	}

	/**
	 * Once hintTimer is not -1 it is decremented on every call; a removal happens when the value
	 * before the decrement is a multiple of 32 and the value after is still positive. Example from
	 * 64: fires at 64 and 32, and the decrement from 0 leaves -1, which stops it.
	 */
	private static void updateHint() {
		if (hintTimer != -1 && hintTimer-- % 32 == 0 && hintTimer > 0) {
			int rowOffset = GameUtil.randomBelow(rows);
			int colOffset = GameUtil.randomBelow(columns);

			for (int i = 0; i < rows; i += 1) {
				for (int j = 0; j < columns; j += 1) {
					// First choice: a resting matchable gem that CellGrid2.isSingle does not
					// report and that is not type 9.
					if (isMatchable((i + rowOffset) % rows, (j + colOffset)
							% columns)
							&& getCellState((i + rowOffset) % rows,
									(j + colOffset) % columns) == 512
							&& !CellGrid2.isSingle(
									(i + rowOffset) % rows,
									(j + colOffset) % columns)
							&& getGemType((i + rowOffset) % rows,
									(j + colOffset) % columns) != 9) {
						removeCell((i + rowOffset) % rows, (j + colOffset) % columns);
						return;
					}
				}
			}

			if (selecting) {
				// Pick a random gem between the selected gem and the lowest empty row of its column.
				int offset = 0;
				int range = 0;
				int start = 0;
				boolean found = false;

				for (int col = 0; col < columns; col += 1) {
					for (int row = 0; row < rows; row += 1) {
						if (!found) {
							if (getGemType(row, col) == 9) {
								// Example: a type 9 gem at row 2 with lastFilledRow 6 gives start 3
								// and range 3. Targets then cycle through rows 3–6, beginning at 3
								// + offset.
								start = row + 1;
								range = CellGrid2.lastFilledRow(col) - start;
								// Nothing lies below the type 9 gem up to lastFilledRow, so this
								// firing removes nothing.
								if (range < 0) {
									return;
								}

								offset = GameUtil.randomBelow(range);
								found = true;
							}
						} else {
							int target = (row - start + offset) % (range + 1) + start;
							if (isMatchable(target, col)
									&& getCellState(target, col) == 512) {
								removeCell(target, col);
								return;
							}
						}
					}

					if (found) {
						break;
					}
				}
			}

			// Last choice: any resting matchable gem other than type 9, from the same random
			// start.
			for (int i = 0; i < rows; i += 1) {
				for (int j = 0; j < columns; j += 1) {
					if (isMatchable((i + rowOffset) % rows, (j + colOffset)
							% columns)
							&& getCellState((i + rowOffset) % rows,
									(j + colOffset) % columns) == 512
							&& getGemType((i + rowOffset) % rows,
									(j + colOffset) % columns) != 9) {
						removeCell((i + rowOffset) % rows, (j + colOffset) % columns);
						return;
					}
				}
			}
		}

	}
}
