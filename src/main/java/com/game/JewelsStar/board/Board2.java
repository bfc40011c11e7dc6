package com.game.JewelsStar.board;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.hud.TimerHud;
import com.dalretec.gbd.Engine;

// Board logic for mode 2: cells hold blocks with a hit count, some of them
// carrying a bonus tier. Once rows 6-7 are cleared the board scrolls up,
// is shifted and gets refilled from row 10 downwards.
public class Board2 {
  private static int columns;
  public static final int[] comboSteps =
      new int[] {1, 2, 3, 4};
  /**
   * Low byte is the hits left and second byte the bonus tier; 0 means empty. Hit values must stay
   * within kindSprites (1-4) and tiers within bonusSprites and scoreSteps (1-8), because draw and
   * damageCell index those arrays directly.
   */
  private static int[][] kinds = new int[14][7];
  private static int[][] offsetX = new int[14][7];
  /**
   * Pixel position each cell is drawn at. swapCells moves it together with kinds, so a gem keeps
   * its on-screen position when it changes row.
   */
  private static int[][] offsetY = new int[14][7];
  private static final int[] kindSprites =
      new int[] {-1, 197, 192, 187, 207};
  private static final int[] bonusSprites =
      new int[] {-1, 547, 548, 551, 552, 555, 556, 559, 560};
  private static int rows;
  public static boolean busy = false;
  /**
   * 16.16 fixed point and never positive while scrolling: an 88 px scroll is stored as -(88 <<
   * 16).
   */
  private static int fallOffset = 0;
  private static int countdown = 0;
  private static int scoreGain = 0;
  private static int scrollRows = 0;
  private static int levelScore = 0;
  private static int gravityIndex = 0;
  private static int spawnIndex = 0;
  private static int stageIndex = 0;

  //@formatter:off
  public static final int[] scoreSteps =
      new int[] { 300, 600, 900, 1200, 1500, 1800, 2400, 3000 };
  /**
   * Each row is a score threshold followed by ten values picked at random. Rows ascend by
   * threshold and must end with the -1 row, where the index lookups stop.
   */
  private static final int[][] gravityTable = new int[][] {
      new int[] {
          20, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2
      },
      new int[] {
          40, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2
      },
      new int[] {
          60, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3
      },
      new int[] {
          80, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3
      },
      new int[] {
          100, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3
      },
      new int[] {
          120, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3
      },
      new int[] {
          140, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3
      },
      new int[] {
          160, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3
      },
      new int[] {
          180, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4
      },
      new int[] {
          200, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4
      },
      new int[] {
          220, 1, 2, 2, 2, 3, 3, 3, 3, 3, 4
      },
      new int[] {
          240, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4
      },
      new int[] {
          260, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4
      },
      new int[] {
          280, 1, 2, 2, 3, 3, 3, 3, 3, 4, 4
      },
      new int[] {
          300, 1, 2, 2, 3, 3, 3, 3, 4, 4, 4
      },
      new int[] {
          320, 1, 2, 3, 3, 3, 3, 4, 4, 4, 4
      },
      new int[] {
          340, 1, 2, 3, 3, 3, 4, 4, 4, 4, 4
      },
      new int[] {
          -1
      }
  };
  /**
   * Same layout as gravityTable; the values are bonus tiers 1-8.
   */
  private static final int[][] spawnTable = new int[][] {
      new int[] {
          50, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2
      },
      new int[] {
          100, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3
      },
      new int[] {
          150, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4
      },
      new int[] {
          200, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5
      },
      new int[] {
          250, 5, 5, 5, 5, 5, 6, 6, 6, 6, 6
      },
      new int[] {
          300, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7
      },
      new int[] {
          350, 7, 7, 7, 7, 7, 8, 8, 8, 8, 8
      },
      new int[] {
          -1
      }
  };
  /**
   * Threshold, then goal. The first row's threshold is never compared, so the goal is 5 below 140
   * and 6 from 140 on.
   */
  private static final int[][] stageTable = new int[][] {
      new int[] {
          80, 5
      },
      new int[] {
          140, 6
      },
      new int[] {
          -1
      }
  };
  //@formatter:on

  // Sets up the grid for mode 2: rows 0-5 stay empty, the remaining rows
  // are filled, and cells 1-3 of row 5 are filled as well.
  public static void start() {
    if (GameState.mode == 2) {
      busy = false;
      fallOffset = 0;
      countdown = 0;
      scoreGain = 0;
      scrollRows = 0;
      levelScore = 0;
      gravityIndex = 0;
      spawnIndex = 0;
      stageIndex = 0;
      // Must be set before fillRows, which loops over rows and columns.
      columns = Board.columns;
      rows = Board.rows;
      // The table indices were just reset to 0, so the first fill draws from the first rows of
      // gravityTable and spawnTable.
      fillRows(false, 0, 6);
      fillRows(true, 6, rows);
      fillCell(true, 5, 1);
      fillCell(true, 5, 2);
      fillCell(true, 5, 3);
    }
  }

  // Chip the cell at the given position by `value` hits, playing a sound
  // and queueing effects at the cell. A cell whose remaining hits drop to 0
  // is removed. The low byte of the kind holds the remaining hits, the
  // second byte the bonus tier.
  public static void damageCell(int value, int row, int col) {
    // Rows from 10 on are the refill area and cannot be damaged. Out-of-grid coordinates are
    // ignored, which damageNeighbors relies on.
    if (GameState.mode == 2
        && row >= 0
        && row < rows
        && col >= 0
        && col < columns
        && row < 10
        && kinds[row][col] != 0) {
      int hits = getHits(row, col);
      if (hits != 0) {
        int remaining = hits - value;
        // Excess damage clamps to 0, so the cell is emptied instead of keeping a negative count.
        if (remaining < 0) {
          remaining = 0;
        }
        SoundManager.playSound(10);
        // Read before the cell is changed, because emptying it sets kinds to 0.
        int tier = (kinds[row][col] & 0xFF00) >> 8;
        // Bonus cell: queue the tier effect and its score step
        if (tier != 0) {
          GameApp.moves.addFull(40, 68, tier, 0, offsetX[row][col],
              offsetY[row][col]);
          // Tiers start at 1, so tier t queues scoreSteps[t - 1]; tier 3 queues 900.
          GameApp.moves.addFull(40, 51, scoreSteps[tier - 1], 0,
              offsetX[row][col], offsetY[row][col]);
        }
        // Queue one effect plus a burst of 4 to 6 more at this cell
        GameApp.moves.addFull(40, 63, 0, 0, offsetX[row][col],
            offsetY[row][col]);
        int burst = GameUtil.randomBelow(3) + 4;
        while (burst != 0) {
          // Every effect in the burst carries the hits left.
          GameApp.moves.addFull(40, 64, remaining, 0, offsetX[row][col],
              offsetY[row][col]);
          burst--;
        }
        if (remaining == 0) {
          fillCell(false, row, col);
        } else {
          // -256 clears only the low byte, so the bonus tier survives a partial hit.
          kinds[row][col] &= -256;
          kinds[row][col] |= remaining;
        }
      }
    }
  }

  // Exchange two cells in the grid.
  public static void swapCells(int row1, int col1, int row2, int col2) {
    int tmp, tmpX, tmpY;
    tmp = kinds[row1][col1];
    tmpX = offsetX[row1][col1];
    tmpY = offsetY[row1][col1];
    kinds[row1][col1] = kinds[row2][col2];
    offsetX[row1][col1] = offsetX[row2][col2];
    offsetY[row1][col1] = offsetY[row2][col2];
    kinds[row2][col2] = tmp;
    offsetX[row2][col2] = tmpX;
    offsetY[row2][col2] = tmpY;
  }

  // Populate one cell. When !withGem the cell is left empty (kinds = 0);
  // otherwise roll whether this cell holds a base gem (kind row in
  // gravityTable) or a bonus gem (kind row in spawnTable).
  private static void fillCell(boolean withGem, int row, int col) {
    // The position is reset even for an empty cell, so a later gem starts from the cell's own
    // spot.
    offsetX[row][col] = Board.columnX(col);
    offsetY[row][col] = Board.rowY(row);
    if (!withGem) {
      kinds[row][col] = 0;
      return;
    }
    // One branch of four rolls gives a bonus cell with a single hit, its tier taken from
    // spawnTable.
    if (GameUtil.randomBelow(4) == 1) {
      kinds[row][col] = 1;
      // The +1 skips column 0, which holds the row's score threshold.
      kinds[row][col] |= spawnTable[spawnIndex][GameUtil.randomBelow(10) + 1]
          << 8;
    } else {
      kinds[row][col] =
          gravityTable[gravityIndex][GameUtil.randomBelow(10) + 1];
    }
  }

  // Returns true if the cell is currently empty and ready to receive
  // a dropped gem. Outside mode 2 every cell counts as free; rows past
  // the last row never do.
  public static boolean isFree(int row, int col) {
    boolean free = true;
    if (GameState.mode == 2) {
      if (row >= rows) {
        free = false;
      } else if (kinds[row][col] != 0) {
        free = false;
      }
    }
    return free;
  }

  // Re-evaluates the gravity/spawn/stage table indices against the current
  // score and lets the gems fall.
  public static void refresh() {
    // levelScore must be set first, because the three index lookups read it. It includes the gain
    // of a scroll still in progress.
    levelScore = getTotalScore();
    gravityIndex = getGravityIndex();
    spawnIndex = getSpawnIndex();
    stageIndex = getStageIndex();
    applyGravity();
  }

  // Damage the four orthogonal neighbors of the cell at (row, col) if
  // that cell holds a gem.
  public static void damageNeighbors(int row, int col) {
    // damageCell bounds-checks each neighbor, so edge cells need no special case here.
    if (Board.getGemType(row, col) != 0) {
      damageCell(1, row + 1, col);
      damageCell(1, row - 1, col);
      damageCell(1, row, col + 1);
      damageCell(1, row, col - 1);
    }
  }

  // Fill rows [from, to) across every column with optionally-bonus gems.
  private static void fillRows(boolean withGem, int from, int to) {
    for (int i = from; i < to; i++) {
      for (int j = 0; j < columns; j++) {
        fillCell(withGem, i, j);
      }
    }
  }

  // Render every non-empty cell, plus a separate bonus sprite overlay on
  // top of the base gem for cells carrying a bonus tier.
  public static void draw() {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        if (kinds[i][j] != 0) {
          int x = offsetX[i][j] + GameState.shakeX;
          // fallOffset is negative while scrolling, so every gem is drawn shifted up by the
          // scrolled pixels.
          int y = offsetY[i][j] + GameState.shakeY + getFallOffset();
          int hits = getHits(i, j);
          Engine.spriteRenderer.drawSprite(kindSprites[hits], x, y, 1);
          int tier = (kinds[i][j] & 0xFF00) >> 8;
          // Drawn for tier 0 as well, with bonusSprites[0].
          Engine.spriteRenderer.drawSprite(bonusSprites[tier], x, y, 1);
        }
      }
    }
  }

  // True iff every cell in rows [from, to) is currently empty.
  private static boolean rowsEmpty(int from, int to) {
    for (int i = from; i < to; i++) {
      for (int j = 0; j < columns; j++) {
        if (kinds[i][j] != 0) {
          return false;
        }
      }
    }
    return true;
  }

  // The value of the current stage row of stageTable.
  public static int getGoal() {
    return stageTable[stageIndex][1];
  }

  // The low byte of the cell: its remaining hits.
  private static int getHits(int row, int col) {
    return kinds[row][col] & 0xFF;
  }

  // Per-frame state machine: once rows 6-7 are empty a countdown starts;
  // when it runs out (rows 8-9 being empty too doubles scrollRows) the board
  // scrolls up by `scrollRows * 44` px, then the rows are shifted and the bottom
  // rows refilled.
  public static void update() {
    if (!busy) {
      if (rowsEmpty(6, 8)) {
        // Must come before busy is set. startCountdown only arms the countdown while busy is false
        // or a countdown is already running.
        startCountdown();
        busy = true;
        GameApp.moves.add(40, 65, 0);
        // Scroll distance in 44 px steps; raised to 4 below if rows 8-9 are empty too.
        scrollRows = 2;
      }
    } else if (countdown > 0) {
      countdown -= GameUtil.scaledInt(1);
      if (countdown <= 0) {
        GameUtil.resetPenalty();
        if (rowsEmpty(8, 10)) {
          GameApp.moves.add(40, 67, 0);
          scrollRows = 4;
        } else {
          GameApp.moves.add(40, 66, 0);
        }
      }
    } else {
      Board.queuedMovesEnabled = false;
      TimerHud.pause();
      Board.updateSwapSlots();
      Board.clearPendingSwap();
      // Target in 16.16: 2 rows give 88 px and 4 rows give 176 px.
      int scrollTarget = scrollRows * 44 << 16;
      if (fallOffset == -scrollTarget) {
        for (int i = 0; i < scrollRows; i++) {
          for (int j = 0; j < columns; j++) {
            Board.clearCell(i, j);
          }
        }
        // Each row moves up by scrollRows rows in both Board and this grid, so the two grids stay
        // aligned.
        for (int i = scrollRows; i < rows; i++) {
          for (int j = 0; j < columns; j++) {
            Board.swapCells(i - scrollRows, j, i, j);
            swapCells(i - scrollRows, j, i, j);
          }
        }
        // Refills the rows from 10 on with new gems at the current table indices.
        fillRows(true, 10, rows);
        busy = false;
        // Bank the score gained from the scroll
        GameState.totalScore += getScoreGain();
        // Only reset after banking: getScoreGain reads fallOffset, so zeroing it first would bank
        // nothing.
        fallOffset = 0;
        return;
      }
      // 40960 is 0.625 px in 16.16, before scaling.
      fallOffset -= GameUtil.scaledInt(40960);
      // Clamped so the offset lands exactly on the target and the equality test above fires on the
      // next frame.
      if (fallOffset <= -scrollTarget) {
        fallOffset = -scrollTarget;
      }
    }
  }

  // (Re)start the countdown unless the board is already scrolling.
  public static void startCountdown() {
    // Does nothing while the board scrolls (busy with the countdown at 0). Otherwise the countdown
    // restarts at 90.
    if (countdown != 0 || !busy) {
      countdown = 90;
    }
  }

  // True iff the auto-dump run is still playing out.
  public static boolean isBusy() {
    return busy;
  }

  // Total banked score plus the in-flight gain.
  public static int getTotalScore() {
    return GameState.totalScore + getScoreGain();
  }

  // Score gained from the scroll: the scrolled pixels divided by 4.4.
  public static int getScoreGain() {
    /**
     * 算分
     */
    scoreGain = (int) (getFallOffset() / 4.4F);
    // The stored scoreGain stays negative while scrolling; only the returned value is positive. An
    // 88 px scroll gives about 20.
    return Math.abs(scoreGain);
  }

  // The current fall offset expressed in pixels (raw int is 16.16 fixed-point).
  public static int getFallOffset() {
    if (GameState.mode == 2) {
      // The arithmetic shift drops the fraction bits and keeps the sign. Outside mode 2 no scroll
      // gain is ever counted.
      return fallOffset >> 16;
    } else
      return 0;
  }

  // Pick the gravity tier row matching the current score band.
  private static int getGravityIndex() {
    int i = 0;
    // Row 0 is never compared, so scores below the second threshold still use it. A levelScore of
    // 130 stops at index 5, the row for 120.
    for (; gravityTable[i + 1][0] != -1
        && levelScore >= gravityTable[i + 1][0]; i++)
      ;
    return i;
  }

  // Pick the spawn tier row matching the current score band.
  private static int getSpawnIndex() {
    int i = 0;
    for (; spawnTable[i + 1][0] != -1
        && levelScore >= spawnTable[i + 1][0]; i++)
      ;
    return i;
  }

  // Pick the stage tier row matching the current score band.
  private static int getStageIndex() {
    int i = 0;
    for (; stageTable[i + 1][0] != -1
        && levelScore >= stageTable[i + 1][0]; i++)
      ;
    return i;
  }

  // Per-cell gravity: each non-empty cell slides downward; once its offset
  // reaches the row's y offset the gem moves into the row below if that
  // is empty, otherwise it is held at its row. Scans bottom-up so the lower
  // rows settle first to free space for stacked-up gems above.
  private static void applyGravity() {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        int row = rows - 1 - i;
        if (kinds[row][j] != 0) {
          // One step per call, so a gem moves at most one row per call.
          offsetY[row][j] += GameUtil.scaledInt(8);
          if (offsetY[row][j] >= Board.rowY(row)) {
            // The bottom row never moves down. A gem moved into row + 1 is not processed again in
            // this pass, since that row was already visited.
            if (row != rows - 1 && kinds[row + 1][j] == 0) {
              // offsetY moves with the gem, so it keeps sliding from its current pixel position
              // and is compared with the new row's y next time.
              swapCells(row, j, row + 1, j);
            } else {
              offsetY[row][j] = Board.rowY(row);
            }
          }
        }
      }
    }
  }
}
