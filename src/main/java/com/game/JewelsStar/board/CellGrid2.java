package com.game.JewelsStar.board;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.LevelLayoutA;
import com.game.JewelsStar.data.LevelLayoutB;
import com.game.JewelsStar.data.LevelLayoutC;
import com.game.JewelsStar.data.LevelLayoutD;
import com.game.JewelsStar.hud.GameUtil;
import com.dalretec.gbd.Engine;

public class CellGrid2 {
  public static int columns;
  public static int rows;
  public static boolean showing = false;

  private static int topOffset;
  private static int baseY = 0;
  private static int riseLimit;
  private static boolean raising = false;

  /**
   * Low byte is the value (0 = empty). Bits 0x100, 0x200, 0x400 and 0x800 are flags that tick
   * keeps when it rewrites the low byte.
   */
  public static int[][] cellFlags = new int[14][7];
  /**
   * A frame index into spriteIds. frameOf gives the target frame, and advanceTimers steps down
   * to it.
   */
  public static int[][] cellFrame = new int[14][7];
  /**
   * Per-cell step counter; the frame drops each time it passes 3.
   */
  public static int[][] cellTimer = new int[14][7];
  //@formatter:off
  public static final int[] spriteIds = new int[] {
      202, 202, 202, 202, 202, 202, 202, 202, 202, 202,
      202,
      203, 204, 205, 206, 201, 200, 199, 198, 197, 197,
      198, 199, 200, 201, 196, 195, 194, 193, 192, 192,
      193, 194, 195, 196, 191, 190, 189, 188, 187
  };
  //@formatter:on
  private static int idleCounter = 0;

  // In mode 1 copies the current level's layout (picked by GameState.world)
  // into cellFlags and sets each cell's sprite frame in cellFrame from the
  // layout's low byte; modes 2 and 3 fill every cell with 1. After loading,
  // defers to reset() so the board re-rises.
  public static void load() {
    columns = Board.columns;
    rows = Board.rows;
    int cell;
    int value;
    switch (GameState.mode) {
      case 1:
        cell = 0;
        value = 0;
        for (int i = 0; i < rows; i++) {
          for (int j = 0; j < columns; j++) {
            switch (GameState.world) {
              case 1:
                // value is only the low byte and sets the starting frame. cellFlags gets the full
                // layout value, including its flag bits.
                value = LevelLayoutA.cells[GameState.levelIndex][i][j]
                    & 255;
                cell = LevelLayoutA.cells[GameState.levelIndex][i][j];
                break;
              case 2:
                value = LevelLayoutB.cells[GameState.levelIndex][i][j]
                    & 255;
                cell = LevelLayoutB.cells[GameState.levelIndex][i][j];
                break;
              case 3:
                value = LevelLayoutC.cells[GameState.levelIndex][i][j]
                    & 255;
                cell = LevelLayoutC.cells[GameState.levelIndex][i][j];
                break;
              case 4:
                value = LevelLayoutD.cells[GameState.levelIndex][i][j]
                    & 255;
                cell = LevelLayoutD.cells[GameState.levelIndex][i][j];
                break;
            }
            cellFlags[i][j] = cell;
            cellFrame[i][j] = frameOf(value);
            cellTimer[i][j] = 0;
          }
        }
        break;
      case 2:
        for (int i = 0; i < rows; i++) {
          for (int j = 0; j < columns; j++) {
            cellFlags[i][j] = 1;
            cellFrame[i][j] = frameOf(1);
            cellTimer[i][j] = 0;
          }
        }
        break;
      case 3:
        for (int i = 0; i < rows; i++) {
          for (int j = 0; j < columns; j++) {
            cellFlags[i][j] = 1;
            cellFrame[i][j] = frameOf(1);
            cellTimer[i][j] = 0;
          }
        }
        break;
    }
    // Every load restarts the rise animation.
    reset();
  }

  // Mark the four orthogonal neighbors of the cell at (row, col): each
  // neighbor holding the 256 (break) flag also gets 512; each holding
  // 1024 (bonus) also gets 2048.
  public static void markAround(int row, int col) {
    markCell(row + 1, col);
    markCell(row - 1, col);
    markCell(row, col + 1);
    markCell(row, col - 1);
  }

  // Clear a specific bit flag at (row, col).
  public static void clearFlag(int row, int col, int flag) {
    cellFlags[row][col] &= ~flag;
  }

  // True iff every row at the given column is empty.
  // Walks rows top-down.
  public static boolean isColumnEmpty(int col) {
    for (int i = 0; i < rows; i++) {
      if (cellFlags[i][col] != 0) {
        return false;
      }
    }
    return true;
  }

  // Sprite frame index for a cell value: 0 for an empty cell,
  // otherwise value * 10 - 1.
  public static int frameOf(int value) {
    if (value == 0) {
      return 0;
    }
    // 1 gives 9, 2 gives 19 and 4 gives 39, the last index of spriteIds.
    return value * 10 - 1;
  }

  // Queue effect 49 for every cell carrying the 256 ("breaking") flag and
  // effect 50 for every cell carrying the 1024 (bonus) flag.
  public static void queueFlagEffects() {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        int bits = cellFlags[i][j];
        if ((bits & 0x100) == 256) {
          GameApp.moves.addFull(40, 49, i, j, Board.columnX(j), Board.rowY(i));
        }
        if ((bits & 0x400) == 1024) {
          GameApp.moves.addFull(40, 50, i, j, Board.columnX(j), Board.rowY(i));
        }
      }
    }
  }

  // Lower the value in the low byte of the cell at (row, col) by one,
  // keeping it at least 1. After more than 20 consecutive calls that find
  // the value already at 1, Board.addHintTime(1) is called.
  public static void tick(int row, int col) {
    if (cellFlags[row][col] == 0) {
      return;
    }
    int remaining = getKindValue(row, col) - 1;
    // tick never empties a cell; the value stops at 1.
    if (remaining < 1) {
      remaining = 1;
      idleCounter++;
      // The counter is static, so calls on different cells add up. Any call that lowers a value
      // resets it.
      if (idleCounter > 20) {
        idleCounter = 0;
        Board.addHintTime(1);
      }
    } else {
      idleCounter = 0;
    }
    // -256 keeps every flag bit and replaces only the low byte.
    cellFlags[row][col] &= -256;
    cellFlags[row][col] |= remaining;
  }

  // True iff bit `flag` is fully set in cellFlags[row][col].
  public static boolean hasFlag(int flag, int row, int col) {
    // For a multi-bit mask, every bit must be set.
    return (cellFlags[row][col] & flag) == flag;
  }

  // Scans the given row from column 0 rightward, returning the first
  // non-empty column, or 0 if there is none.
  public static int firstFilledColumn(int row) {
    for (int i = 0; i < columns; i++) {
      if (!isEmpty(row, i)) {
        return i;
      }
    }
    // A result of 0 means either that column 0 is filled or that the row is empty.
    return 0;
  }

  // Per-frame update for the cell grid: animates the global board
  // rise and steps each non-empty cell's sprite frame.
  public static void update() {
    shiftRise();
    advanceTimers();
  }

  // Clear a subset of bits at (row, col).
  public static void clearBits(int mask, int row, int col) {
    cellFlags[row][col] &= ~mask;
  }

  // True iff the cell at (row, col) is fully empty (flags = 0).
  public static boolean isEmpty(int row, int col) {
    return cellFlags[row][col] == 0;
  }

  // Walks the columns of the row from the right and returns the last
  // column with a gem, or columns - 1 if there is none.
  public static int lastFilledColumn(int row) {
    for (int i = 0; i < columns; i++) {
      int flippedCol = columns - i - 1;
      if (!isEmpty(row, flippedCol)) {
        return flippedCol;
      }
    }
    // Also returned when the last column is filled.
    return columns - 1;
  }

  // Restarts the rise animation: the board starts offset by 360 px and,
  // once the offset reaches 0, keeps raising for another 32 updates.
  public static void reset() {
    raising = true;
    // At an unscaled step of 10 the offset needs 36 updates to reach 0. After that it stays
    // clamped at 0 for 32 more updates.
    topOffset = 360;
    baseY = 0;
    riseLimit = 32;
  }

  // True iff the cell at (row, col) is a base (kind==1) gem.
  public static boolean isSingle(int row, int col) {
    return getKindValue(row, col) == 1;
  }

  // True while the board rise animation is running; always false in mode 2.
  public static boolean isRising() {
    // In mode 2 this is false whatever raising holds.
    if (GameState.mode == 2)
      return false;
    else
      return raising;
  }

  // Scans rows 0..N until it finds the first filled cell at the given
  // column; 0 if there is none.
  public static int firstFilledRow(int col) {
    for (int i = 0; i < rows; i++) {
      if (!isEmpty(i, col)) {
        return i;
      }
    }
    // Also returned when row 0 is filled.
    return 0;
  }

  // True iff the cell has the 256 ("break") flag set.
  public static boolean hasBreakFlag(int row, int col) {
    return (cellFlags[row][col] & 0x100) == 256;
  }

  // The current rise offset in pixels; added to every cell's x coordinate
  // while drawing.
  public static int getTopOffset() {
    return topOffset;
  }

  // Returns the bottom-most filled row at the given column, or rows - 1
  // if there is none.
  public static int lastFilledRow(int col) {
    for (int i = 0; i < rows; i++) {
      int flippedRow = rows - i - 1;
      if (!isEmpty(flippedRow, col)) {
        return flippedRow;
      }
    }
    // Also returned when the last row is filled.
    return rows - 1;
  }

  // True iff the cell has the 1024 (bonus) flag set.
  public static boolean hasBonusFlag(int row, int col) {
    return (cellFlags[row][col] & 0x400) == 1024;
  }

  // Renders the cell grid, but only when screen 6 is active.
  // Each non-empty cell draws the sprite of its current frame (cellFrame)
  // at the cell origin plus topOffset/baseY.
  public static void draw() {
    showing = false;
    // showing is recomputed each frame, so it is true only on frames drawn on screen 6.
    if (GameState.status == 6) {
      showing = true;
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < columns; j++) {
          if (cellFlags[i][j] != 0) {
            int spriteId = spriteIds[cellFrame[i][j]];
            Engine.spriteRenderer.drawSprite(
                spriteId, Board
                    .columnX(j) + GameState.shakeX + topOffset, Board
                        .rowY(i) + GameState.shakeY + baseY,
                0);
          }
        }
      }
    }
  }

  // Mark a neighbor cell at (row, col) if it lies on the grid:
  // - if it holds a 256 ("break") flag, also set 512
  // - if it holds a 1024 (bonus) flag, also set 2048.
  private static void markCell(int row, int col) {
    // Out-of-grid neighbors are ignored, so markAround needs no edge checks.
    if (row < 0 || row >= rows || col < 0 || col >= columns) {
      return;
    }
    if (hasFlag(256, row, col)) {
      cellFlags[row][col] |= 0x200;
    }
    if (hasFlag(1024, row, col)) {
      cellFlags[row][col] |= 0x800;
    }
  }

  // The low byte (& 0xFF) of cellFlags[row][col] is the kind value.
  private static int getKindValue(int row, int col) {
    return cellFlags[row][col] & 0xFF;
  }

  // Walks the whole grid; returns true if every cell is either
  // empty (0) or exactly 1.
  public static boolean isAllClear() {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        // Any flag bit makes a cell count as not clear, even with value 1.
        if (cellFlags[i][j] != 0 && cellFlags[i][j] != 1) {
          return false;
        }
      }
    }
    return true;
  }

  // Steps each non-empty cell's sprite frame (cellFrame) down towards the
  // frame of its current value, one frame every few ticks (cellTimer).
  private static void advanceTimers() {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        if (cellFlags[i][j] != 0) {
          // Frames only count down, so a value that rises leaves the frame where it is.
          int targetFrame = frameOf(cellFlags[i][j] & 0xFF);
          if (cellFrame[i][j] > targetFrame) {
            cellTimer[i][j] += GameUtil.scaledInt(1);
            // When a value drops from 3 to 2, the frame goes from 29 to 19: ten steps of four
            // timer units each.
            if (cellTimer[i][j] > 3) {
              cellTimer[i][j] = 0;
              --cellFrame[i][j];
            }
          }
        }
      }
    }
  }

  // Decay the global board rise: while raising, subtract a small
  // per-frame step from topOffset. Once the offset underflows zero, snap
  // to zero and decrement riseLimit; when that hits zero, stop raising.
  private static void shiftRise() {
    if (raising) {
      topOffset -= GameUtil.scaledInt(10);
      if (topOffset < 0) {
        topOffset = 0;
        // Counts only the updates where the offset is already clamped at 0.
        if (--riseLimit == 0) {
          raising = false;
        }
      }
    }
  }
}
