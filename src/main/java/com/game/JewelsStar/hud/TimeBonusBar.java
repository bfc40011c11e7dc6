/*
 * A mode 1 panel of buttons that slide in from both sides, plus a timer that opens the MoreGames
 * screen once. reset must run at level start to rewind the slide, clear the timer and read whether
 * the level has a bonus slot. draw then runs each frame: it advances the timer and the slide and
 * draws two or three buttons through ActionTimer. Both methods do nothing outside mode 1.
 */
package com.game.JewelsStar.hud;

import com.MoreGames.API.MoreGamesApi;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.dalretec.gbd.Engine;

public class TimeBonusBar {
    private static boolean slideDone;
    private static int elapsed;
    private static int slideOffset;
    private static boolean levelHasBonus;
    private static boolean timeUp;

    public TimeBonusBar() {
    }

    public static void reset() {
        if (GameState.mode == 1) {
            slideOffset = -200;
            slideDone = false;
            // Looks up the slot for the 1-based level number.
            levelHasBonus = GameData.isFreeSlot(GameState.world, GameState.levelIndex + 1);
            elapsed = 0;
            timeUp = false;
        }

    }

    public static void draw() {
        if (GameState.mode == 1) {
            updateTimer();
            GameUtil.requestRedraw();
            Engine.spriteRenderer.drawFrame(388, 160, 146, 6);
            // Slides toward 0 by a frame-scaled step. Buttons become pressable only once it
            // arrives, because slideDone is passed as the enabled flag.
            slideOffset = (int) (slideOffset + GameUtil.clampStep(slideOffset, 0.0D, GameUtil.scaledInt(16)));
            if (slideOffset == 0) {
                slideDone = true;
            }

            if (levelHasBonus) {
                // Buttons alternate between 160 - offset and 160 + offset. At the starting offset
                // of -200 they sit at x 360 and -40 and enter from opposite sides.
                ActionTimer.drawBlinkAndPress(102, 376, 23, 160 - slideOffset, 230, 6, slideDone);
                ActionTimer.drawBlinkAndPress(17, 389, 23, slideOffset + 160, 290, 6, slideDone);
                ActionTimer.drawBlinkAndPress(6, 377, 23, 160 - slideOffset, 350, 6, slideDone);
            } else {
                ActionTimer.drawBlinkAndPress(102, 376, 23, slideOffset + 160, 235, 6, slideDone);
                ActionTimer.drawBlinkAndPress(6, 377, 23, 160 - slideOffset, 310, 6, slideDone);
            }

        }
    }

    private static void updateTimer() {
        // Once elapsed reaches 1000 frame-scaled units, timeUp is set, so the MoreGames calls
        // happen only once per reset.
        if (!timeUp) {
            elapsed += GameUtil.scaledInt(1);
            if (elapsed < 1000.0F) {
                return;
            }

            timeUp = true;
            MoreGamesApi.prepare();
            MoreGamesApi.show();
        }
    }
}
