/*
 * Draws the top HUD for the current game mode and moves pending points into the banked score.
 * Modes 1 and 3 draw the level, score and best-score panels unless status is 10. Mode 2 draws its
 * own layout with the board total, the pending points and GameData.maxChain. In modes 1 and 3,
 * drawScore transfers a step of the pending points each frame so the shown score counts up;
 * collectCoins transfers the rest at once.
 */
package com.game.JewelsStar.hud;

import com.game.JewelsStar.board.Board2;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.dalretec.gbd.Engine;

public class StatusBar {
    public StatusBar() {
    }

    public static void drawHud() {
        switch (GameState.mode) {
            case 1:
            case 3:
                if (GameState.status != 10) {
                    drawLevelIcon();
                    drawScore();
                    drawTarget();
                }
                break;
            case 2:
                Engine.spriteRenderer.drawFrame(516, 160, 0, 3);
                Engine.spriteRenderer.drawFrame(649, 56, 22, 4);
                GameUtil.drawNumber(Board2.getTotalScore(), 28, 22, 12, 1, 5, SpriteTables.hudDepthDigits, 4);
                GameUtil.drawNumber(GameState.scorePending, 120, 23, 12, 1, 5, SpriteTables.hudScoreDigits, 4);
                GameUtil.drawNumber(GameData.maxChain, 217, 22, 12, 1, 5, SpriteTables.hudBestDigits, 4);
                Engine.spriteRenderer.drawFrame(546, 160, 348, 4);
                Engine.spriteRenderer.drawFrame(517, 160, 490, 3);
        }

    }

    public static void collectCoins() {
        // Moves everything at once, leaving the animated tally in drawScore nothing more to add.
        GameState.scoreBanked += GameState.scorePending;
        GameState.scorePending = 0;
    }

    private static void drawLevelIcon() {
        Engine.spriteRenderer.drawFrame(263, 30, 11, 4);
        // Mode 1 shows a world icon for worlds 1 to 4 (other worlds get none) plus the level
        // number; mode 3 shows only the number. Both display levelIndex + 1, so index 0 shows as
        // 1.
        if (GameState.mode == 1) {
            switch (GameState.world) {
                case 1:
                    Engine.spriteRenderer.drawFrame(587, 15, 28, 4);
                    break;
                case 2:
                    Engine.spriteRenderer.drawFrame(588, 15, 28, 4);
                    break;
                case 3:
                    Engine.spriteRenderer.drawFrame(589, 15, 28, 4);
                    break;
                case 4:
                    Engine.spriteRenderer.drawFrame(646, 15, 28, 4);
            }

            Engine.spriteRenderer.drawFrame(651, 27, 28, 4);
            GameUtil.drawNumber(GameState.levelIndex + 1, 39, 28, 12, 2, 1, SpriteTables.hudLevelDigits, 4);
        }

        if (GameState.mode == 3) {
            GameUtil.drawNumber(GameState.levelIndex + 1, 27, 28, 12, 2, 1, SpriteTables.hudLevelDigits, 4);
        }

    }

    private static void drawScore() {
        // Runs before drawing, so the number shown already includes this frame's step.
        moveCoinsToScore();
        Engine.spriteRenderer.drawFrame(264, 120, 11, 4);
        GameUtil.drawNumber(GameState.scoreBanked, 120, 28, 12, 1, 5, SpriteTables.hudScoreDigits, 4);
    }

    private static void moveCoinsToScore() {
        // Whatever step easeStep returns, pending and banked keep the same sum.
        int step = GameUtil.easeStep(0, GameState.scorePending);
        GameState.scoreBanked += step;
        GameState.scorePending -= step;
    }

    private static void drawTarget() {
        Engine.spriteRenderer.drawFrame(265, 216, 11, 4);
        GameUtil.drawNumber(GameState.bestScore, 216, 28, 10, 1, 5, SpriteTables.hudBestDigits, 4);
    }
}
