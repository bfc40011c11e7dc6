/*
 * Runs a pool of short-lived animated effects, each SpriteBehavior driving the AnimatedSprite at
 * the same index in two parallel arrays shared by all instances. spawn claims the first sprite
 * that is not visible and stores the kind number with its phase and param arguments. It then
 * starts the sprite, registers the behavior as its listener, and calls applyState to load that
 * kind's frame table, velocity table and palette. Each onUpdate runs updateState, which switches
 * on the same kind number to move, scale, fade or draw the effect and to change game state such as
 * board cells, score, timer or game mode. An effect ends with deactivate, which clears active and
 * stops its sprite.
 */
package com.game.JewelsStar.sprite;

import android.view.MotionEvent;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.Board2;
import com.game.JewelsStar.board.CellGrid2;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PromptTimer;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.hud.TimerHud;
import com.dalretec.gbd.Engine;

/**
 * Each instance is both the listener of one sprite slot and a spawner for the whole pool, because
 * it holds the shared sprite and behavior arrays.
 */
public class SpriteBehavior
  implements SpriteListener
{
  /**
   * Each kind pairs a frame set, holding one array of image ids per sequence, with a *Block table
   * handed to setVelocityTable; the row counts of a pair usually match.
   */
  private static final int[][] baseBlock = { { 0, 0, 0, 0, 0, 0, 6553, 8 } };
  private static final int[] baseCycle = { 172, 173, 174, 175, 176, 177, 178, 179 };
  private static final int[][] baseCycleSet = { baseCycle };
  private static final int[][] altBlock = { { 0, 0, 0, 0, 0, 0, 3276, 12 } };
  private static final int[] altCycle = { 180, 180, 180, 180, 180, 180, 181, 182, 183, 184, 185, 186 };
  private static final int[][] altCycleSet = { altCycle };
  private static final int[][] idleBlock = { { 0, 0, 0, 0, 0, 0, 3276, 8 } };
  /**
   * An image id of -1 is the value the update code writes to imageId to hide a sprite; kinds 3, 4,
   * 8 and 18 use all -1 cycles and draw their visuals in their own update methods, and kind 14
   * does so in its first and last sequences.
   */
  public static final int[] emptyCycle = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static final int[][] emptyCycleSet = { emptyCycle };
  /**
   * Four rows of seven frames; updateRowSprites picks a row with frameIndex % 4 and draws entries
   * phase through param, so both must stay within 0 to 6.
   */
  public static final int[][] rowFrames = { { 337, 338, 339, 340, 341, 342, 343 }, { 344, 345, 346, 347, 348, 349, 350 }, { 351, 352, 353, 354, 355, 356, 357 }, { 358, 359, 360, 361, 362, 363, 364 } };
  public static final int[] noneCycle = { -1, -1, -1, -1, -1, -1, -1, -1 };
  public static final int[][] noneCycleSet = { noneCycle };
  private static final int[][] idleBlockSet1 = { { 0, 0, 0, 0, 0, 0, 3276, 8 } };
  /**
   * Same layout as rowFrames but nine frames per row, so updateColumnSprites needs phase and param
   * within 0 to 8.
   */
  public static final int[][] columnFrames = { { 301, 302, 303, 304, 305, 306, 307, 308, 309 }, { 310, 311, 312, 313, 314, 315, 316, 317, 318 }, { 319, 320, 321, 322, 323, 324, 325, 326, 327 }, { 328, 329, 330, 331, 332, 333, 334, 335, 336 } };
  private static final int[] tapCycle = { 208 };
  private static final int[] tapCycleAlt = { 215, 216, 217, 218, 219 };
  private static final int[][] tapCycleSet = { tapCycle, tapCycleAlt };
  private static final int[][] tapBlock = { { 0, 0, 0, 0, 0, 0, 3276, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 5 } };
  private static final int[] dropCycle = { 209 };
  private static final int[] dropCycleAlt = { 210, 211, 212, 213, 214 };
  private static final int[][] dropCycleSet = { dropCycle, dropCycleAlt };
  private static final int[][] dropBlock = { { 0, 0, 0, 0, 0, 0, 3276, 1 }, { 0, 0, 0, 0, 0, 0, 6553, 5 } };
  private static final int[] blankCycle = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  private static final int[][] blankCycleSet = { blankCycle, blankCycle, blankCycle };
  private static final int[][] blankBlock = { { 0, 0, 0, 0, 0, 0, 3276, 10 }, { 0, 0, 0, 0, 0, 0, 4369, 10 }, { 0, 0, 0, 0, 0, 0, 3276, 10 } };
  public static final int[] spinCycle = { 414 };
  public static final int[][] spinCycleSet = { spinCycle, spinCycle, spinCycle, spinCycle };
  private static final int[][] spinBlock = { { 0, 0, 0, 0, 0, 0, 65536, 1 }, { 0, 0, 0, 0, 0, 0, 65536, 1 }, { 0, 0, 0, 0, 0, 0, 65536, 1 } };
  private static final int[] fallCycle = { 414, 414, 414, 414, 414, 414, 414, 414, 414, 414 };
  private static final int[][] fallCycleSet = { fallCycle, fallCycle, fallCycle, fallCycle };
  private static final int[][] fallBlock = { { 0, 0, 0, 0, 0, 0, 65536, 1 }, { 0, 0, 0, 0, 0, 0, 65536, 1 }, { 0, 0, 0, 0, 0, 0, 65536, 2 } };
  private static final int[] pulseCycle = { 390, 391, 392, 393, 394, 395, 395, 394, 393, 392, 391, 390 };
  private static final int[] pulseCycleAlt = { 396, 397, 398, 399, 400, 401, 401, 400, 399, 398, 397, 396 };
  private static final int[][] pulseCycleSet = { pulseCycle, pulseCycleAlt };
  private static final int[][] pulseBlock = { { 0, 0, 0, 0, 0, 0, 6553, 11 }, { 0, 0, 0, 0, 0, 0, 6553, 11 } };
  private static final int[] flyCycle = { 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413 };
  private static final int[][] flyCycleSet = { flyCycle };
  private static final int[][] flyBlock = { { 0, 0, 0, 0, 0, 0, 10922, 11 } };
  private static final int[] seekCycle = { 430 };
  private static final int[][] seekCycleSet = { seekCycle, seekCycle, seekCycle, seekCycle };
  private static final int[][] seekBlock = { { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 } };
  private static final int[] launchCycleA = { -1 };
  private static final int[] launchCycleB = { 431, 432, 433, 434, 435, 436, 437, 438, 439, 440 };
  private static final int[] launchCycleC = { -1 };
  private static final int[][] launchCycleSet = { launchCycleA, launchCycleB, launchCycleC };
  private static final int[][] launchBlock = { { 0, 0, 0, 0, 0, 0, 3276, 1 }, { 0, 0, 0, 0, 0, 0, 3276, 10 }, { 0, 0, 0, 0, 0, 0, 3276, 1 } };
  /**
   * Also read directly by updateLaunch as homingCycle[phase - 1], so kind 15 needs phase from 1 to
   * 9.
   */
  private static final int[] homingCycle = { 45, 46, 47, 48, 49, 50, 51, 52, 414 };
  private static final int[][] homingCycleSet = { homingCycle, homingCycle };
  private static final int[][] homingBlock = { { 0, 0, 0, 0, 0, 0, 10922, 1 }, { 0, 0, 0, 0, 0, 0, 10922, 1 } };
  private static final int[] waveCycle = { 441, 442, 443, 444, 445, 446, 447, 448 };
  private static final int[][] waveCycleSet = { waveCycle };
  private static final int[][] waveBlock = { { 0, 0, 0, 0, 0, 0, 3276, 8 } };
  private static final int[] scrollCycle = { 441, 442, 443, 444, 445, 446, 447, 448 };
  private static final int[][] scrollCycleSet = { scrollCycle };
  private static final int[][] scrollBlock = { { 0, 0, 0, 0, 0, 0, 3276, 8 } };
  private static final int[] waitCycle = { -1 };
  private static final int[][] waitCycleSet = { waitCycle, waitCycle, waitCycle };
  private static final int[][] waitBlock = { { 0, 0, 0, 0, 0, 0, 10922, 1 }, { 0, 0, 0, 0, 0, 0, 10922, 1 }, { 0, 0, 0, 0, 0, 0, 10922, 1 } };
  private static final int[] slideCycle = { 472, 472, 472, 472, 472, 472, 472, 472 };
  private static final int[][] slideCycleSet = { slideCycle, slideCycle };
  private static final int[][] slideBlock = { { 0, 0, 0, 0, 0, 0, 32768, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 8 } };
  private static final int[] fadeCycle = { 472, 472, 472, 472, 472, 472, 472, 472 };
  private static final int[][] fadeCycleSet = { fadeCycle, fadeCycle };
  private static final int[][] fadeBlock = { { 0, 0, 0, 0, 0, 0, 32768, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 8 } };
  private static final int[] countCycle = { 483, 483, 483, 483, 483, 483, 483, 483 };
  private static final int[][] countCycleSet = { countCycle, countCycle };
  private static final int[][] countBlock = { { 0, 0, 0, 0, 0, 0, 32768, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 8 } };
  private static final int[] bounceCycle = { 563, 564, 565, 566, 567 };
  private static final int[][] bounceCycleSet = { bounceCycle };
  private static final int[][] bounceBlock = { { 0, 0, 0, 0, 0, 0, 8192, 5 } };
  private static final int[] sparkCycleA = { 568, 569, 570, 571, 572 };
  private static final int[] sparkCycleB = { 573, 574, 575, 576, 577 };
  private static final int[] sparkCycleC = { 578, 579, 580, 581, 582 };
  /**
   * The sequence comes from the spawn phase (0 to 3) in applyState; updateRandomFly then picks one
   * of its five frames at random, and the fourth entry reuses the first array.
   */
  private static final int[][] sparkCycleSet = { sparkCycleA, sparkCycleB, sparkCycleC, sparkCycleA };
  private static final int[][] sparkBlock = { { 0, 0, 0, 0, 0, 0, 10922, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 5 }, { 0, 0, 0, 0, 0, 0, 10922, 5 } };
  private static final int[] crossCycleA = { 583 };
  private static final int[] crossCycleB = { 584 };
  private static final int[] crossCycleC = { 585 };
  private static final int[][] crossCycleSet = { crossCycleA, crossCycleB, crossCycleC };
  private static final int[][] crossBlock = { { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 }, { 0, 0, 0, 0, 0, 0, 8192, 1 } };
  private static final int[] gemCycleA = { 547, 549 };
  private static final int[] gemCycleB = { 548, 550 };
  private static final int[] gemCycleC = { 551, 553 };
  private static final int[] gemCycleD = { 552, 554 };
  private static final int[] gemCycleE = { 555, 557 };
  private static final int[] gemCycleF = { 556, 558 };
  private static final int[] gemCycleG = { 559, 561 };
  private static final int[] gemCycleH = { 560, 562 };
  /**
   * Eight two-frame sequences selected by phase - 1 for kind 27, so phase must be 1 to 8;
   * updateSeek later pins the sprite to element 1 of its sequence.
   */
  private static final int[][] gemCycleSet = { gemCycleA, gemCycleB, gemCycleC, gemCycleD, gemCycleE, gemCycleF, gemCycleG, gemCycleH };
  private static final int[][] gemBlock = { { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 }, { 0, 0, 0, 0, 0, 0, 8192, 2 } };
  /**
   * Opacity used only by updateGrow when drawing its number; spawn resets it to 0.
   */
  private float alpha;
  /**
   * Per-kind argument from spawn: a board column for kinds 6 and 7, a board row for kind 9, the
   * last drawn frame for kinds 3 and 4, a hold counter for 24 to 26, a chosen image for 23, or the
   * score value for 27.
   */
  private int param;
  /**
   * Second per-kind argument: a board row for kinds 6 and 7, a column for 9, the first drawn frame
   * for 3 and 4, a stage or frame counter for 13 and 24 to 26, a sequence for 23, a 1-based index
   * for 15 and 27, a progress amount for 17, or the number shown by 8 and 18.
   */
  private int phase;
  /**
   * Pixel coordinates (sprite position >> 16) cached at the start of each updateState; the homing
   * and seek kinds test these cached values.
   */
  private int posX;
  private int posY;
  /**
   * Draw scale for kinds that draw images themselves (8, 14, 18); spawn resets it to 0, which
   * updatePulse treats as its first-update signal.
   */
  private float scale;
  /**
   * Set by spawn and cleared by deactivate; spawn decides slot reuse from sprite visibility, not
   * from this flag.
   */
  protected boolean active;
  /**
   * Shared with every other instance and parallel to sprites: behaviors[i] drives sprites[i].
   */
  protected SpriteBehavior[] behaviors;
  protected AnimatedSprite[] sprites;
  /**
   * The slot this behavior drives; spawn rebinds it to sprites[i] for the chosen index.
   */
  protected AnimatedSprite sprite;
  /**
   * Selects both the tables in applyState and the branch in updateState; 5 and numbers outside 1
   * to 27 do nothing in either switch.
   */
  private int stateKind;

  /**
   * Starts inactive; the given sprite is only a first binding, since spawn rebinds it.
   */
  public SpriteBehavior(AnimatedSprite[] sprites, SpriteBehavior[] behaviors, AnimatedSprite sprite)
  {
    this.sprite = sprite;
    this.sprites = sprites;
    this.behaviors = behaviors;
    this.active = false;
  }

  /**
   * Loads the tables for stateKind into sprites[index]; it reads behaviors[index].phase, so spawn
   * must store phase before calling it. Unknown kinds leave the sprite as started.
   */
  private void applyState(int stateKind, int index)
  {
    switch (stateKind)
    {
    case 1:
      this.sprites[index].setFrameTable(baseCycleSet);
      this.sprites[index].setVelocityTable(baseBlock);
      this.sprites[index].paletteIndex = 4;
      break;
    case 2:
      this.sprites[index].setFrameTable(altCycleSet);
      this.sprites[index].setVelocityTable(altBlock);
      this.sprites[index].paletteIndex = 4;
      break;
    case 3:
      this.sprites[index].setFrameTable(emptyCycleSet);
      this.sprites[index].setVelocityTable(idleBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 4:
      this.sprites[index].setFrameTable(noneCycleSet);
      this.sprites[index].setVelocityTable(idleBlockSet1);
      this.sprites[index].paletteIndex = 6;
      break;
    case 6:
      this.sprites[index].setFrameTable(tapCycleSet);
      this.sprites[index].setVelocityTable(tapBlock);
      this.sprites[index].paletteIndex = 2;
      break;
    case 7:
      this.sprites[index].setFrameTable(dropCycleSet);
      this.sprites[index].setVelocityTable(dropBlock);
      this.sprites[index].paletteIndex = 2;
      break;
    case 8:
      this.sprites[index].setFrameTable(blankCycleSet);
      this.sprites[index].setVelocityTable(blankBlock);
      this.sprites[index].paletteIndex = 4;
      break;
    case 9:
      this.sprites[index].setFrameTable(spinCycleSet);
      this.sprites[index].setVelocityTable(spinBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 10:
      this.sprites[index].setFrameTable(fallCycleSet);
      this.sprites[index].setVelocityTable(fallBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 11:
      this.sprites[index].setFrameTable(pulseCycleSet);
      this.sprites[index].setVelocityTable(pulseBlock);
      this.sprites[index].paletteIndex = 4;
      // Kind 11 picks one of its two pulse sequences at random.
      if (GameUtil.randomBelow(2) == 1)
      {
        this.sprites[index].setSequence(1, 0);
        break;
      }
      this.sprites[index].setSequence(0, 0);
      break;
    case 12:
      this.sprites[index].setFrameTable(flyCycleSet);
      this.sprites[index].setVelocityTable(flyBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 13:
      this.sprites[index].setFrameTable(seekCycleSet);
      this.sprites[index].setVelocityTable(seekBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 14:
      this.sprites[index].setFrameTable(launchCycleSet);
      this.sprites[index].setVelocityTable(launchBlock);
      this.sprites[index].paletteIndex = 6;
      break;
    case 15:
      this.sprites[index].setFrameTable(homingCycleSet);
      this.sprites[index].setVelocityTable(homingBlock);
      this.sprites[index].paletteIndex = 4;
      break;
    case 16:
      this.sprites[index].setFrameTable(waveCycleSet);
      this.sprites[index].setVelocityTable(waveBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 17:
      this.sprites[index].setFrameTable(scrollCycleSet);
      this.sprites[index].setVelocityTable(scrollBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 18:
      this.sprites[index].setFrameTable(waitCycleSet);
      this.sprites[index].setVelocityTable(waitBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 19:
      this.sprites[index].setFrameTable(slideCycleSet);
      this.sprites[index].setVelocityTable(slideBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 20:
      this.sprites[index].setFrameTable(fadeCycleSet);
      this.sprites[index].setVelocityTable(fadeBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 21:
      this.sprites[index].setFrameTable(countCycleSet);
      this.sprites[index].setVelocityTable(countBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 22:
      this.sprites[index].setFrameTable(bounceCycleSet);
      this.sprites[index].setVelocityTable(bounceBlock);
      this.sprites[index].paletteIndex = 5;
      break;
    case 23:
      this.sprites[index].setFrameTable(sparkCycleSet);
      this.sprites[index].setVelocityTable(sparkBlock);
      this.sprites[index].paletteIndex = 5;
      // The spawn phase picks the spark sequence, so kind 23 needs phase 0 to 3.
      this.sprites[index].setSequence(this.behaviors[index].phase, 0);
      break;
    case 24:
      this.sprites[index].setFrameTable(crossCycleSet);
      this.sprites[index].setVelocityTable(crossBlock);
      this.sprites[index].paletteIndex = 5;
      this.sprites[index].setSequence(0, 0);
      break;
    case 25:
      this.sprites[index].setFrameTable(crossCycleSet);
      this.sprites[index].setVelocityTable(crossBlock);
      this.sprites[index].paletteIndex = 5;
      this.sprites[index].setSequence(1, 0);
      break;
    case 26:
      this.sprites[index].setFrameTable(crossCycleSet);
      this.sprites[index].setVelocityTable(crossBlock);
      this.sprites[index].paletteIndex = 5;
      this.sprites[index].setSequence(2, 0);
      break;
    case 27:
      this.sprites[index].setFrameTable(gemCycleSet);
      this.sprites[index].setVelocityTable(gemBlock);
      this.sprites[index].paletteIndex = 5;
      // Example: phase 3 selects gemCycleC and Board2.scoreSteps[2], which replaces the param
      // given to spawn and is later added to GameState.scorePending by updateSeek.
      this.sprites[index].setSequence(this.behaviors[index].phase - 1, 0);
      this.behaviors[index].param = Board2.scoreSteps[this.behaviors[index].phase - 1];
      break;
    default:
      break;
    }
  }

  /**
   * Kinds 11, 12, 22 and 23 are the ones spawn keeps out of the last ten slots.
   */
  private boolean isTimedState(int stateKind)
  {
    boolean timed;
    switch (stateKind)
    {
    case 11:
    case 12:
    case 22:
    case 23:
      timed = true;
      break;
    default:
      timed = false;
      break;
    }
    return timed;
  }

  /**
   * Drives kind 10 while holding the timer paused on every update: sequence 0 resets the penalty
   * once, sequence 1 spins and grows toward scale 5 while drifting to 160,240 px, and sequence 2
   * keeps spinning and fading until the animation ends and the game mode changes.
   */
  private void updateBounce()
  {
    TimerHud.pause();
    switch (this.sprite.currentSequence)
    {
    case 0:
      GameUtil.resetPenalty();
      this.sprite.setSequence(1, 0);
      break;
    case 1:
    {
      this.sprite.rotation += GameUtil.scaledInt(4);
      this.sprite.scaleX += GameUtil.scaled(0.1F);
      if (this.sprite.scaleX > 5.0F)
      {
        this.sprite.scaleX = 5.0F;
        this.sprite.setSequence(2, 0);
      }
      double startX = this.sprite.posX;
      // clampStep's result is used as an offset added to the old position; 10485760 and 15728640
      // are 160 and 240 px in 16.16.
      this.sprite.posX = (int)(GameUtil.clampStep(this.sprite.posX, 10485760.0D, GameUtil.scaledInt(262144)) + startX);
      double startY = this.sprite.posY;
      this.sprite.posY = (int)(GameUtil.clampStep(this.sprite.posY, 15728640.0D, GameUtil.scaledInt(262144)) + startY);
      break;
    }
    case 2:
      this.sprite.rotation += GameUtil.scaledInt(2);
      this.sprite.scaleX += GameUtil.scaled(0.05F);
      if (this.sprite.colorA > 0.0F)
        this.sprite.colorA -= GameUtil.scaled(0.01F);
      if (this.sprite.isAnimationEnded())
      {
        // Mode 13 when PromptTimer asks for a prompt, otherwise mode 10; deactivate runs in both
        // cases.
        if (PromptTimer.shouldPrompt())
          GameUtil.setMode(13);
        else
          GameUtil.setMode(10);
        deactivate();
      }
      break;
    default:
      break;
    }
    // Kept equal to scaleX on every path so the sprite scales uniformly.
    this.sprite.scaleY = this.sprite.scaleX;
  }

  /**
   * Kind 19 slides right 12 px per step (786432 is 12 << 16) and is held at 114 px until the
   * animation ends, then slides back left and, once below -64 px, sets mode 6 and ends.
   */
  private void updateCountdown()
  {
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.sprite.posX += GameUtil.scaledInt(786432);
      if (this.sprite.posX > 7471104)
        this.sprite.posX = 7471104;
      if (this.sprite.isAnimationEnded())
        this.sprite.setSequence(1, 0);
      break;
    case 1:
      this.sprite.posX -= GameUtil.scaledInt(786432);
      if (this.sprite.posX < -4194304)
      {
        GameUtil.setMode(6);
        deactivate();
      }
      break;
    default:
      break;
    }
    // Recomputed after the move so the digits follow this update's position.
    this.posX = (this.sprite.posX >> 16);
    this.posY = (this.sprite.posY >> 16);
    // Draws the one-based level as two digits, with digit 0 in the tens place below 10. Example:
    // levelIndex 11 gives level 12, digits 1 and 2; levelIndex 4 gives 0 and 5.
    int level = GameState.levelIndex + 1;
    int tens = level / 10 % 10;
    int ones = level % 10;
    int shownTens = level >= 10 ? tens : 0;
    // x is mirrored as 320 - posX, so the digits move left while the sprite moves right.
    Engine.spriteRenderer.drawImage(SpriteTables.levelDigits[shownTens], 320 - this.posX + 2, this.posY, 4);
    Engine.spriteRenderer.drawImage(SpriteTables.levelDigits[ones], 320 - this.posX + 36, this.posY, 4);
  }

  /**
   * Kinds 24 to 26 use phase as their own stage counter, so spawning with phase 0 runs the whole
   * sequence: rise 0.5 px per step, grow to 1.5, shrink back to 1.0, hold until param passes 60,
   * then fade out and end.
   */
  private void updateFadeIn()
  {
    this.sprite.posY -= GameUtil.scaledInt(32768);
    switch (this.phase)
    {
    case 0:
      this.sprite.scaleX += GameUtil.scaled(0.03F);
      if (this.sprite.scaleX > 1.5F)
      {
        this.sprite.scaleX = 1.5F;
        this.phase = 1;
      }
      break;
    case 1:
      this.sprite.scaleX -= GameUtil.scaled(0.02F);
      if (this.sprite.scaleX < 1.0F)
      {
        this.sprite.scaleX = 1.0F;
        this.phase = 2;
        this.param = 0;
      }
      break;
    case 2:
      this.param += GameUtil.scaledInt(1);
      if (this.param > 60)
        this.phase = 3;
      break;
    case 3:
      this.sprite.colorA -= GameUtil.scaled(0.01F);
      if (this.sprite.colorA < 0.0F)
      {
        this.sprite.colorA = 0.0F;
        deactivate();
        return;
      }
      break;
    default:
      break;
    }
    this.sprite.scaleY = this.sprite.scaleX;
  }

  /**
   * Kind 13 opens vertically from scaleY 0 to 1, holds while phase counts to 160, then closes;
   * sequence 2 is skipped. On closing during status 6 it adds moves in modes 1 and 2 or turns on
   * the board bonus in mode 3.
   */
  private void updateFallIn()
  {
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.sprite.scaleY = 0.0F;
      // phase is reused here as a frame counter, so the value passed to spawn is discarded.
      this.phase = 0;
      this.sprite.setSequence(1, 0);
      break;
    case 1:
    {
      double startScale = this.sprite.scaleY;
      // Same offset pattern as the position steps, with scaleY 1.0 as the target.
      this.sprite.scaleY = (float)(GameUtil.clampStep(this.sprite.scaleY, 1.0D, GameUtil.scaled(0.05F)) + startScale);
      this.phase += GameUtil.scaledInt(1);
      if (this.phase >= 160)
        this.sprite.setSequence(3, 0);
      break;
    }
    case 3:
      this.sprite.scaleY -= GameUtil.scaled(0.05F);
      if (this.sprite.scaleY < 0.0F)
      {
        deactivate();
        if (GameState.status == 6)
        {
          switch (GameState.mode)
          {
          case 1:
          case 2:
            GameApp.moves.add(40, 55, 0);
            break;
          case 3:
            Board.setBonusActive(true);
            break;
          default:
            break;
          }
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Kind 8 shows the number in phase, rising 0.5 px per step: it grows to scale 1 at full opacity,
   * waits for the animation, then fades alpha to 0 and ends. Its frames are all -1, so the number
   * is drawn here.
   */
  private void updateGrow()
  {
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.scale += GameUtil.scaled(0.05F);
      this.alpha = 1.0F;
      if (this.scale >= 1.0F)
      {
        this.scale = 1.0F;
        this.sprite.setSequence(1, 0);
      }
      break;
    case 1:
      if (this.sprite.isAnimationEnded())
        this.sprite.setSequence(2, 0);
      break;
    case 2:
      this.alpha -= GameUtil.scaled(0.05F);
      if (this.alpha <= 0.0F)
      {
        this.alpha = 0.0F;
        deactivate();
      }
      break;
    default:
      break;
    }
    this.sprite.posY -= GameUtil.scaledInt(32768);
    // Modes 1 and 3 use popDigits with 10 * scale, mode 2 uses popDigitsAlt with 14 * scale; other
    // modes draw nothing.
    switch (GameState.mode)
    {
    case 1:
    case 3:
      GameUtil.drawNumberScaled(this.phase, this.sprite.posX >> 16, this.sprite.posY >> 16, (int)(10.0F * this.scale), 1, 5, SpriteTables.popDigits, this.sprite.paletteIndex, this.alpha, this.scale, -1);
      break;
    case 2:
      GameUtil.drawNumberScaled(this.phase, this.sprite.posX >> 16, this.sprite.posY >> 16, (int)(14.0F * this.scale), 1, 5, SpriteTables.popDigitsAlt, this.sprite.paletteIndex, this.alpha, this.scale, 650);
      break;
    default:
      break;
    }
  }

  /**
   * Kind 17: on the first update with zero velocity it aims straight at 160,458 px (30015488 is
   * 458 << 16), at 5 px in 16.16 times 60; the velocity is then nonzero, so the heading is set
   * only once. Past y 458 it adds phase to the timer progress and ends.
   */
  private void updateHomingLeft()
  {
    if ((this.sprite.velX == 0) && (this.sprite.velY == 0))
    {
      double angle = Math.atan2(30015488 - this.sprite.posY, 10485760 - this.sprite.posX);
      this.sprite.velX = (int)(Math.cos(angle) * 327680.0D * 60.0D);
      this.sprite.velY = (int)(Math.sin(angle) * 327680.0D * 60.0D);
    }
    if (this.posY > 458)
    {
      TimerHud.addProgress(this.phase);
      deactivate();
    }
  }

  /**
   * Kind 16 follows the same path as updateHomingLeft but grants bonus time instead of progress
   * when it passes y 458.
   */
  private void updateHomingRight()
  {
    if ((this.sprite.velX == 0) && (this.sprite.velY == 0))
    {
      double angle = Math.atan2(30015488 - this.sprite.posY, 10485760 - this.sprite.posX);
      this.sprite.velX = (int)(Math.cos(angle) * 327680.0D * 60.0D);
      this.sprite.velY = (int)(Math.sin(angle) * 327680.0D * 60.0D);
    }
    if (this.posY > 458)
    {
      TimerHud.addBonusTime();
      deactivate();
    }
  }

  /**
   * Kind 15 shows the fixed image homingCycle[phase - 1], set on every update with flag 0x4000 set
   * and bits 0x3000 cleared. Sequence 0 launches it with a random sideways direction: 60 px
   * sideways, 480 px up and 1440 px downward acceleration, in 16.16; it ends once below 480 px.
   */
  private void updateLaunch()
  {
    this.sprite.stateFlags |= 0x4000;
    int frame = this.phase - 1;
    this.sprite.imageId = homingCycle[frame];
    this.sprite.stateFlags &= ~0x3000;
    switch (this.sprite.currentSequence)
    {
    case 0:
      if (GameUtil.randomBelow(2) == 1)
        this.sprite.velX = GameUtil.scaledInt(3932160);
      else
        this.sprite.velX = -GameUtil.scaledInt(3932160);
      this.sprite.velY = -GameUtil.scaledInt(31457280);
      this.sprite.accelY = GameUtil.scaledInt(94371840);
      this.sprite.setSequence(1, 12288);
      break;
    case 1:
      if (this.posY > 480)
        deactivate();
      break;
    default:
      break;
    }
  }

  /**
   * Kind 14: spawn leaves scale at 0, so the first update sets it to 7, and later updates shrink
   * it by 0.4 until below 1, when it clamps, moves to sequence 1 and plays sound 8. Image 379 is
   * drawn here at palette + 1 on every update.
   */
  private void updatePulse()
  {
    switch (this.sprite.currentSequence)
    {
    case 0:
      if (this.scale == 0.0F)
      {
        this.scale = 7.0F;
        break;
      }
      this.scale -= GameUtil.scaled(0.4F);
      if (this.scale < 1.0F)
      {
        this.scale = 1.0F;
        this.sprite.setSequence(1, 0);
        SoundManager.playSound(8);
      }
      break;
    case 1:
      if (this.sprite.isAnimationEnded())
        this.sprite.setSequence(2, 0);
      break;
    default:
      break;
    }
    Engine.spriteRenderer.drawImageTransformed(379, this.sprite.posX >> 16, this.sprite.posY >> 16, this.sprite.paletteIndex + 1, 1.0F, 1.0F, 1.0F, 1.0F, this.scale, this.scale, 0.0F, false, false);
  }

  /**
   * Kind 23: while velocity and acceleration are all zero it rolls a random arc: velX 30 to 59 px
   * with random sign, velY -180, -240 or -300 px, accelY 1080 or 1260 px, all in 16.16, and picks
   * one spark frame, which is forced into imageId on each update until the animation ends.
   */
  private void updateRandomFly()
  {
    if ((this.sprite.velX == 0) && (this.sprite.velY == 0) && (this.sprite.accelY == 0))
    {
      // + binds tighter than <<, so this is (randomBelow(30) + 30) << 16.
      this.sprite.velX = GameUtil.randomBelow(30) + 30 << 16;
      this.sprite.velY = -((GameUtil.randomBelow(3) + 3) * 60) << 16;
      this.sprite.accelY = (GameUtil.randomBelow(2) + 6) * 60 * 3 << 16;
      if (GameUtil.randomBelow(2) == 1)
        this.sprite.velX = (-this.sprite.velX);
      this.param = sparkCycleSet[this.sprite.currentSequence][GameUtil.randomBelow(5)];
    }
    this.sprite.imageId = this.param;
    this.sprite.stateFlags &= ~0x3000;
    if (!this.sprite.isAnimationEnded())
      return;
    deactivate();
  }

  /**
   * Kind 3 draws row frames phase through param inclusive at x 163 on each update, requesting a
   * redraw, and ends with its animation. Example: phase 2 and param 4 draw three images from row
   * frameIndex % 4.
   */
  private void updateRowSprites()
  {
    GameUtil.requestRedraw();
    for (int i = this.phase; i <= this.param; i++)
    {
      Engine.spriteRenderer.drawImage(rowFrames[this.sprite.frameIndex % 4][i], 163, this.sprite.posY >> 16, this.sprite.paletteIndex);
    }
    if (!this.sprite.isAnimationEnded())
      return;
    deactivate();
  }

  /**
   * Kind 20 slides in to 114 px, waits for the animation, then keeps sliding right; image 658 is
   * drawn 125 px right of the sprite.
   */
  private void updateScroll()
  {
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.sprite.posX += GameUtil.scaledInt(786432);
      if (this.sprite.posX > 7471104)
        this.sprite.posX = 7471104;
      if (this.sprite.isAnimationEnded())
        this.sprite.setSequence(1, 0);
      break;
    case 1:
      this.sprite.posX += GameUtil.scaledInt(786432);
      // Leaves right past 336 px, then switches to mode 3 and advances GameState.levelIndex exactly
      // once, since the slot deactivates.
      if (this.sprite.posX > 22020096)
      {
        GameUtil.setMode(3);
        GameState.levelIndex++;
        deactivate();
      }
      break;
    default:
      break;
    }
    this.posX = (this.sprite.posX >> 16);
    this.posY = (this.sprite.posY >> 16);
    Engine.spriteRenderer.drawImage(658, this.posX + 125, this.posY, 4);
  }

  /**
   * Kind 27 flies once toward 120,22 px (7864320 and 1441792 in 16.16) at the homing speed; above
   * y 22 it adds its score value to GameState.scorePending and ends. When the animation ends, flag
   * 0x4000 is set and the image pinned to frame 1 of the current sequence.
   */
  private void updateSeek()
  {
    if ((this.sprite.velX == 0) && (this.sprite.velY == 0))
    {
      double angle = Math.atan2(1441792 - this.sprite.posY, 7864320 - this.sprite.posX);
      this.sprite.velX = (int)(Math.cos(angle) * 327680.0D * 60.0D);
      this.sprite.velY = (int)(Math.sin(angle) * 327680.0D * 60.0D);
    }
    if (this.posY < 22)
    {
      GameState.scorePending += this.param;
      deactivate();
    }
    if (!this.sprite.isAnimationEnded())
      return;
    this.sprite.stateFlags |= 0x4000;
    this.sprite.imageId = this.sprite.frameTable[this.sprite.currentSequence][1];
  }

  /**
   * Kind 21 moves right 12 px per step in both sequences; sequence 0 holds it at 160 px until the
   * animation ends, and sequence 1 sets mode 6 and ends once past 384 px.
   */
  private void updateSlide()
  {
    this.sprite.posX += GameUtil.scaledInt(786432);
    switch (this.sprite.currentSequence)
    {
    case 0:
      if (this.sprite.posX > 10485760)
        this.sprite.posX = 10485760;
      if (this.sprite.isAnimationEnded())
        this.sprite.setSequence(1, 0);
      break;
    case 1:
      if (this.sprite.posX > 25165824)
      {
        GameUtil.setMode(6);
        deactivate();
      }
      break;
    default:
      break;
    }
  }

  /**
   * Kind 9 pauses the timer on each update, starts at scale 10, then spins and shrinks while
   * moving to the board cell at column phase, row param. At scale 1 it resets the penalty, asks
   * Board to spawn a gem there, plays sound 8, and ends after its last animation.
   */
  private void updateSpinCross()
  {
    TimerHud.pause();
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.sprite.scaleX = 10.0F;
      this.sprite.scaleY = 10.0F;
      this.sprite.setSequence(1, 0);
      break;
    case 1:
    {
      this.sprite.rotation += GameUtil.scaledInt(4);
      this.sprite.scaleX -= GameUtil.scaled(0.1F);
      if (this.sprite.scaleX < 1.0F)
      {
        this.sprite.scaleX = 1.0F;
        GameUtil.resetPenalty();
        Board.spawnGem(this.param, this.phase);
        this.sprite.setSequence(2, 0);
        SoundManager.playSound(8);
      }
      this.sprite.scaleY = this.sprite.scaleX;
      // Board coordinates are in pixels, so they are shifted into 16.16 before stepping.
      int targetX = Board.columnX(this.phase) << 16;
      int targetY = Board.rowY(this.param) << 16;
      double startX = this.sprite.posX;
      this.sprite.posX = (int)(GameUtil.clampStep(this.sprite.posX, targetX, GameUtil.scaledInt(262144)) + startX);
      double startY = this.sprite.posY;
      this.sprite.posY = (int)(GameUtil.clampStep(this.sprite.posY, targetY, GameUtil.scaledInt(262144)) + startY);
      break;
    }
    case 2:
      if (this.sprite.isAnimationEnded())
        deactivate();
      break;
    default:
      break;
    }
  }

  /**
   * Kind 7 stays on board cell row phase, column param, plus shake and the grid's top offset, and
   * is hidden while the grid is not showing. It waits for cell flag 2048, then plays sound 10 and
   * clears 3072 (2048 | 1024); when its animation ends it clears 1024 and finishes.
   */
  private void updateSwap()
  {
    if (!CellGrid2.showing)
      this.sprite.imageId = -1;
    // positions are 16.16 fixed point
    this.sprite.posX = Board.columnX(this.param) + GameState.shakeX + CellGrid2.getTopOffset() << 16;
    // + binds tighter than <<, so the whole sum is shifted.
    this.sprite.posY = Board.rowY(this.phase) + GameState.shakeY << 16;
    switch (this.sprite.currentSequence)
    {
    case 0:
      // hasFlag takes the flag first, while clearFlag takes it last.
      if (CellGrid2.hasFlag(2048, this.phase, this.param))
      {
        SoundManager.playSound(10);
        CellGrid2.clearFlag(this.phase, this.param, 3072);
        this.sprite.setSequence(1, 0);
      }
      break;
    case 1:
      if (this.sprite.isAnimationEnded())
      {
        CellGrid2.clearBits(1024, this.phase, this.param);
        deactivate();
      }
      break;
    default:
      break;
    }
  }

  /**
   * Kind 6 mirrors updateSwap with flag 512 and sound 11, clearing 768 (512 | 256) and then 256.
   */
  private void updateTapPress()
  {
    if (!CellGrid2.showing)
      this.sprite.imageId = -1;
    this.sprite.posX = Board.columnX(this.param) + GameState.shakeX + CellGrid2.getTopOffset() << 16;
    this.sprite.posY = Board.rowY(this.phase) + GameState.shakeY << 16;
    switch (this.sprite.currentSequence)
    {
    case 0:
      if (CellGrid2.hasFlag(512, this.phase, this.param))
      {
        SoundManager.playSound(11);
        CellGrid2.clearFlag(this.phase, this.param, 768);
        this.sprite.setSequence(1, 0);
      }
      break;
    case 1:
      if (this.sprite.isAnimationEnded())
      {
        CellGrid2.clearBits(256, this.phase, this.param);
        deactivate();
      }
      break;
    default:
      break;
    }
  }

  /**
   * Kind 22 does nothing beyond ending with its animation.
   */
  private void updateWait()
  {
    if (!this.sprite.isAnimationEnded())
      return;
    deactivate();
  }

  /**
   * Kind 18 rises 1 px per step, grows to 1.5, shrinks to 1.0, then fades colorA and ends. It
   * draws two centered lines itself: images 449 and 450 with phase, and below them image 451 with
   * phase * 100.
   */
  private void updateWave()
  {
    this.sprite.posY -= GameUtil.scaledInt(65536);
    switch (this.sprite.currentSequence)
    {
    case 0:
      this.scale += GameUtil.scaled(0.08F);
      if (this.scale > 1.5F)
      {
        this.scale = 1.5F;
        this.sprite.setSequence(1, 0);
      }
      break;
    case 1:
      this.scale -= GameUtil.scaled(0.08F);
      if (this.scale < 1.0F)
      {
        this.scale = 1.0F;
        this.sprite.setSequence(2, 0);
      }
      break;
    case 2:
      this.sprite.colorA -= GameUtil.scaled(0.02F);
      if (this.sprite.colorA < 0.0F)
      {
        this.sprite.colorA = 0.0F;
        deactivate();
        return;
      }
      break;
    default:
      break;
    }
    // Each line is centered on posX over a width of 120 or 110 times scale. Example: scale 1 and
    // posX 160 give x1 100, x2 175, x3 190, and on the second line x4 105, x5 125.
    float halfWidth = 120.0F * this.scale / 2.0F;
    // Uses the pixel position cached at the start of updateState, before this step's 1 px rise.
    int y = this.posY;
    int x1 = (int)(this.posX + 0.0F * this.scale - halfWidth);
    Engine.spriteRenderer.drawImageTransformed(449, x1, y, this.sprite.paletteIndex, 1.0F, 1.0F, 1.0F, this.sprite.colorA, this.scale, this.scale, 0.0F, false, false);
    int x2 = (int)(this.posX + 75.0F * this.scale - halfWidth);
    Engine.spriteRenderer.drawImageTransformed(450, x2, y, this.sprite.paletteIndex, 1.0F, 1.0F, 1.0F, this.sprite.colorA, this.scale, this.scale, 0.0F, false, false);
    int x3 = (int)(this.posX + 90.0F * this.scale - halfWidth);
    GameUtil.drawNumberScaled(this.phase, x3, y, 20, 1, 1, SpriteTables.waveDigits, this.sprite.paletteIndex, this.sprite.colorA, this.scale, -1);
    float halfWidth2 = 110.0F * this.scale / 2.0F;
    int y2 = (int)(this.posY + 25.0F * this.scale);
    int x4 = (int)(this.posX + 0.0F * this.scale - halfWidth2);
    Engine.spriteRenderer.drawImageTransformed(451, x4, y2, this.sprite.paletteIndex, 1.0F, 1.0F, 1.0F, this.sprite.colorA, this.scale, this.scale, 0.0F, false, false);
    int x5 = (int)(this.posX + 20.0F * this.scale - halfWidth2);
    GameUtil.drawNumberScaled(this.phase * 100, x5, y2, 20, 1, 1, SpriteTables.waveDigits, this.sprite.paletteIndex, this.sprite.colorA, this.scale, -1);
  }

  /**
   * Shared exit for every kind; spawn decides reuse by the sprite's visible flag, not by active.
   */
  public final void deactivate()
  {
    this.active = false;
    this.sprite.stop();
  }

  /**
   * Effects take no touch input.
   */
  @Override
  public void onTouch(MotionEvent event)
  {
  }

  /**
   * Claims the first slot whose sprite is not visible and sets up the behavior at that index, not
   * necessarily this one. If no slot is free, or fewer than ten exist for a timed kind, nothing is
   * spawned and no error is raised.
   */
  public void spawn(int stateKind, int x, int y, int phase, int param)
  {
    int arrSize = this.sprites.length;
    // timed states leave the last ten slots free
    if (isTimedState(stateKind))
      arrSize -= 10;

    for (int arrIndex = 0; arrIndex < arrSize; arrIndex++)
    {
      if (!sprites[arrIndex].visible)
      {
        behaviors[arrIndex].active = true;
        behaviors[arrIndex].stateKind = stateKind;
        behaviors[arrIndex].phase = phase;
        behaviors[arrIndex].param = param;
        behaviors[arrIndex].scale = 0.0F;
        behaviors[arrIndex].alpha = 0.0F;
        behaviors[arrIndex].sprite = sprites[arrIndex];
        // applyState runs last because it reads the phase stored above and overrides the sequence
        // chosen at start.
        sprites[arrIndex].start(x, y, 0);
        sprites[arrIndex].setListener(behaviors[arrIndex]);
        applyState(stateKind, arrIndex);
        break;
      }
    }
  }

  /**
   * delta is not used; per-step amounts go through GameUtil.scaled and scaledInt instead.
   */
  @Override
  public void onUpdate(float delta)
  {
    updateState();
  }

  /**
   * During status 9 every effect is hidden and none advances. Otherwise pixel positions are cached
   * and the kind selects its update; kinds 1, 2, 11 and 12 only end with their animation.
   */
  private void updateState() {
    if (GameState.status == 9) {
      sprite.imageId = -1;
    } else {
      posX = (sprite.posX >> 16);
      posY = (sprite.posY >> 16);
      switch (stateKind) {
        case 1:
          if (sprite.isAnimationEnded()) {
            deactivate();
          }
          break;
        case 2:
          if (sprite.isAnimationEnded()) {
            deactivate();
          }
          break;
        case 3:
          updateRowSprites();
          break;
        case 4:
          updateColumnSprites();
          break;
        case 6:
          updateTapPress();
          break;
        case 7:
          updateSwap();
          break;
        case 8:
          updateGrow();
          break;
        case 9:
          updateSpinCross();
          break;
        case 10:
          updateBounce();
          break;
        case 11:
          if (sprite.isAnimationEnded()) {
            deactivate();
          }
          break;
        case 12:
          if (sprite.isAnimationEnded()) {
            deactivate();
          }
          break;
        case 13:
          updateFallIn();
          break;
        case 14:
          updatePulse();
          break;
        case 15:
          updateLaunch();
          break;
        case 16:
          updateHomingRight();
          break;
        case 17:
          updateHomingLeft();
          break;
        case 18:
          updateWave();
          break;
        case 19:
          updateCountdown();
          break;
        case 20:
          updateScroll();
          break;
        case 21:
          updateSlide();
          break;
        case 22:
          updateWait();
          break;
        case 23:
          updateRandomFly();
          break;
        case 24:
        case 25:
        case 26:
          updateFadeIn();
          break;
        case 27:
          updateSeek();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Kind 4 works like updateRowSprites, but draws column frames phase through param at the
   * sprite's x and a fixed y of 240.
   */
  private void updateColumnSprites() {
    GameUtil.requestRedraw();
    int i = phase;
    while (i <= param)
    {
      Engine.spriteRenderer.drawImage(columnFrames[sprite.frameIndex % 4][i], sprite.posX >> 16, 240, sprite.paletteIndex);
      i++;
    }
    if (!sprite.isAnimationEnded()) return;
    deactivate();
  }
}
