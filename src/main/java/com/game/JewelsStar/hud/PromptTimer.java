package com.game.JewelsStar.hud;

import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.dalretec.gbd.Engine;

public class PromptTimer {

	private static long lastCheck;
	private static boolean shown;

	public static void resetPrompt() {
		lastCheck = System.currentTimeMillis();
		shown = false;
	}

	/**
	 * Prompts at most once per resetPrompt, after 30 whole minutes and only when ratingAnswer is
	 * neither 1 nor 3; it also switches to mode 13.
	 */
	public static boolean shouldPrompt() {
		boolean result = false;

		if (!shown && GameData.ratingAnswer != 1
				&& GameData.ratingAnswer != 3) {
			long now = System.currentTimeMillis();

			// prompt once after 30 minutes
			if ((now - lastCheck) / 60000L >= 30L) {
				shown = true;
				GameUtil.setMode(13);
				result = true;
			}
		}

		return result;
	}

	public static void showRatePrompt() {
		GameState.flashPending = true;
		Engine.spriteRenderer.drawSprite(485, 160, 232, 6);
		ActionTimer.drawBlinkAndPress(201, -1, 486, 64, 298, 6, true);
		ActionTimer.drawBlinkAndPress(202, -1, 486, 160, 298, 6, true);
		ActionTimer.drawBlinkAndPress(203, -1, 486, 256, 298, 6, true);
	}
}
