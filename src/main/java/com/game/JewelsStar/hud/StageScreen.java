/*
 * Drives the end-of-stage screens, chosen by GameState.mode: 1 is the score tally, 2 is a
 * statistics page, and 3 is a top-score list. advance runs the matching init once and then saves
 * game data. render is called each frame and dispatches to the matching draw routine. The scoring
 * and list screens step through phases with setPhase, which resets phaseTimer. The same static
 * fields hold different values on each screen; for example, scoreStart is the best score in mode 1
 * but the max chain in mode 2.
 */
package com.game.JewelsStar.hud;

import com.MoreGames.API.Promotion;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.board.Board2;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.dalretec.gbd.Engine;

public class StageScreen {
	// 阶段：1=面板滑入 2=分数累加 3=星级 4=按钮滑入
	private static int phase;
	private static int panelX;
	private static int slideY;
	private static boolean slideDone;
	private static int phaseTimer;
	private static int sfxTimer;
	private static int scoreStart;
	private static int timeScore;
	private static int stageBonus;
	private static int tallyTotal;
	private static int totalScore;
	private static int starCount;
	private static int stepIndex;
	private static int retryMoves;
	private static int retryScore;
	/**
	 * X positions of the three star effects in phase 3, used in step order.
	 */
	private static final int[] slotX = {80, 160, 240};

	/**
	 * 根据当前模式调用对应的 init
	 */
	public static void advance() {
		switch (GameState.mode) {
		case 1:
			initScoring();
			GameData.save();
			break;
		case 2:
			initBonusTotal();
			GameData.save();
			break;
		case 3:
			initRetry();
			GameData.save();
			break;
		}
	}

	private static void setPhase(int f) {
		phaseTimer = 0;
		phase = f;
	}

	/**
	 * 根据当前模式调用对应的 render
	 */
	public static void render() {
		switch (GameState.mode) {
		case 1:
			renderScoring();
			break;
		case 2:
			renderBonusTotal();
			break;
		case 3:
			renderRetry();
			break;
		}
	}

	/**
	 * 初始化得分结算界面
	 */
	public static void initScoring() {
		stepIndex = 0;
		setPhase(1);
		panelX = -80;
		slideY = 100;
		slideDone = false;
		scoreStart = GameState.bestScore;
		// Progress is scaled and truncated; for example, a progress of 0.42 gives 42000.
		timeScore = (int) (TimerHud.getProgress() * 100000.0F);
		StatusBar.collectCoins();
		stageBonus = GameState.scoreBanked;
		tallyTotal = 0;
		totalScore = timeScore + stageBonus;
		// Stars are totalScore divided by a per-world threshold, clamped to 1 to 3. For example,
		// world 3 with 60000 gives 60000 / 25500 = 2 stars, and the default world with 20000 gives
		// 0, which is raised to 1.
		switch (GameState.world) {
		case 2:
			starCount = totalScore / 28500;
			break;
		case 3:
			starCount = totalScore / 25500;
			break;
		case 4:
			starCount = totalScore / 24000;
			break;
		default:
			starCount = totalScore / 31500;
		}
		if (starCount > 3) starCount = 3;
		if (starCount < 1) starCount = 1;
		// Records totalScore as computed here. The tally later drains timeScore and stageBonus but
		// never changes totalScore.
		GameData.recordLevelScore(GameState.levelIndex, totalScore, starCount);
	}

	/**
	 * 渲染得分结算界面
	 */
	public static void renderScoring() {
		GameUtil.requestRedraw();
		switch (phase) {
		case 1:
			slidePanelIn();
			break;
		case 2:
			tallyBonus();
			break;
		case 3:
			runStepEffects();
			break;
		case 4:
			slidePanelOut();
			drawButtons();
			break;
		}
		drawBanner();
		drawTotal();
		drawLabels();
	}

	// 阶段1：面板从左侧滑入
	private static void slidePanelIn() {
		// Phase 2 begins only when panelX lands exactly on 160.
		panelX = (int) (GameUtil.clampStep(panelX, 160.0, GameUtil.scaledInt(16)) + panelX);
		if (panelX == 160) setPhase(2);
	}

	// 阶段2：分数逐步累加到总分
	private static void tallyBonus() {
		if (phaseTimer < 64) {
			phaseTimer += GameUtil.scaledInt(1);
		} else {
			// Each tick moves an eased share of each remaining value into tallyTotal, capped at
			// what remains so neither goes negative. tallyTotal + timeScore + stageBonus therefore
			// always equals totalScore.
			int delta = GameUtil.easeStep(0, timeScore);
			if (delta > timeScore) delta = timeScore;
			tallyTotal += delta;
			timeScore -= delta;
			delta = GameUtil.easeStep(0, stageBonus);
			if (delta > stageBonus) delta = stageBonus;
			tallyTotal += delta;
			stageBonus -= delta;
			// If the last EventQueue snapshot holds any A entries, whatever remains is moved into
			// the total in one step.
			if (EventQueue.getSavedCount() != 0) {
				tallyTotal += timeScore;
				timeScore = 0;
				tallyTotal += stageBonus;
				stageBonus = 0;
			}
			// While anything is left to count, sound 7 plays once sfxTimer passes 3, that is,
			// about every fourth tick.
			if (timeScore != 0 || stageBonus != 0) {
				sfxTimer += GameUtil.scaledInt(1);
				if (sfxTimer > 3) {
					sfxTimer = 0;
					SoundManager.playSound(7);
				}
			}
			if (timeScore == 0 && stageBonus == 0) {
				// phaseTimer still holds the 64-tick wait, so the pause is 48 ticks on top of it.
				if (phaseTimer < 64 + 48) {
					phaseTimer += GameUtil.scaledInt(1);
				} else {
					setPhase(3);
				}
			}
		}
	}

	// 阶段3：逐步显示星级，最后进入阶段4
	private static void runStepEffects() {
		// Every 32 ticks, one step runs. Steps 0 to 2 spawn a star effect at slotX[step] if that
		// star was earned, so 2 stars give effects at x 80 and 160. Step 3 shows the promotion,
		// step 4 is a pause, and step 5 moves to phase 4.
		phaseTimer += GameUtil.scaledInt(1);
		if (phaseTimer >= 32) {
			phaseTimer = 0;
			switch (stepIndex) {
			case 0:
			case 1:
			case 2:
				if (stepIndex < starCount) {
					GameApp.moves.addFull(40, 56, 0, 0, slotX[stepIndex], 310);
				}
				break;
			case 3:
				Promotion.prepare();
				Promotion.show();
				break;
			case 5:
				setPhase(4);
				break;
			}
			stepIndex++;
		}
	}

	// 阶段4：按钮滑入
	private static void slidePanelOut() {
		// The buttons rise from slideY 100 to 0. slideDone becomes true only on reaching exactly 0
		// and is passed to each drawBlinkAndPress call.
		slideY = (int) (GameUtil.clampStep(slideY, 0.0, GameUtil.scaledInt(8)) + slideY);
		if (slideY == 0) slideDone = true;
	}

	private static void drawTotal() {
		// Mirrors panelX around x 160, so the total starts at 400 and slides in from the right
		// while the labels come from the left.
		Engine.spriteRenderer.drawSprite(374, 320 - panelX, 80, 6);
	}

	private static void drawLabels() {
		Engine.spriteRenderer.drawSprite(381, panelX - 60, 145, 6);
		Engine.spriteRenderer.drawSprite(382, panelX - 60, 180, 6);
		Engine.spriteRenderer.drawSprite(383, panelX - 60, 215, 6);
		Engine.spriteRenderer.drawSprite(380, panelX - 60, 250, 6);
		GameUtil.drawNumber(scoreStart, panelX + 20, 145, 12, 1, 1, SpriteTables.digitFont, 6);
		GameUtil.drawNumber(timeScore, panelX + 20, 180, 12, 1, 1, SpriteTables.digitFont, 6);
		GameUtil.drawNumber(stageBonus, panelX + 20, 215, 12, 1, 1, SpriteTables.digitFont, 6);
		GameUtil.drawNumber(tallyTotal, panelX + 30, 250, 16, 1, 1, SpriteTables.bigDigitFont, 6);
	}

	private static void drawBanner() {
		Engine.spriteRenderer.drawSprite(378, panelX - 80, 310, 6);
		Engine.spriteRenderer.drawSprite(378, panelX + 0, 310, 6);
		Engine.spriteRenderer.drawSprite(378, panelX + 80, 310, 6);
	}

	private static void drawButtons() {
		ActionTimer.drawBlinkAndPress(105, 375, 23, 160, slideY + 375, 6, slideDone);
		ActionTimer.drawBlinkAndPress(102, 376, 23, 80, slideY + 430, 6, slideDone);
		ActionTimer.drawBlinkAndPress(6, 377, 23, 240, slideY + 430, 6, slideDone);
	}

	/**
	 * 初始化统计结算界面
	 */
	private static void initBonusTotal() {
		// There is no setPhase here: renderBonusTotal ignores phase. It sets slideDone to true
		// every frame, so its buttons get true from the first frame.
		panelX = -80;
		scoreStart = GameData.maxChain;
		stageBonus = GameState.scorePending;
		retryMoves = GameData.maxCombo;
		retryScore = Board2.getTotalScore();
		GameData.recordMax(stageBonus, retryScore);
	}

	/**
	 * 渲染统计结算界面
	 */
	private static void renderBonusTotal() {
		GameUtil.requestRedraw();
		Engine.spriteRenderer.drawSprite(388, 160, 80, 6);
		panelX = (int) (GameUtil.clampStep(panelX, 160.0, GameUtil.scaledInt(16)) + panelX);
		slideDone = true;
		Engine.spriteRenderer.drawSprite(384, panelX - 70, 144, 6);
		Engine.spriteRenderer.drawSprite(385, panelX - 70, 176, 6);
		Engine.spriteRenderer.drawSprite(386, panelX - 70, 208, 6);
		Engine.spriteRenderer.drawSprite(380, panelX - 70, 290, 6);
		GameUtil.drawNumber(scoreStart, 320 - panelX + 40, 144, 12, 1, 5, SpriteTables.digitFont, 6);
		// drawNumber returns an x position, and the unit sprites below are placed 14 pixels past
		// it for the combo and score lines.
		int w1 = GameUtil.drawNumber(retryMoves, 320 - panelX + 40, 176, 12, 1, 5, SpriteTables.digitFont, 6);
		int w2 = GameUtil.drawNumber(retryScore, 320 - panelX + 40, 208, 12, 1, 5, SpriteTables.accentDigitFont, 6);
		GameUtil.drawNumber(stageBonus, 320 - panelX + 50, 290, 16, 1, 5, SpriteTables.bigDigitFont, 6);
		Engine.spriteRenderer.drawSprite(648, w1 + 14, 176, 6);
		Engine.spriteRenderer.drawSprite(647, w2 + 14, 208, 6);
		Engine.spriteRenderer.drawSprite(387, panelX - 70, 240, 6);
		TimerHud.drawClock(TimerHud.getElapsed(), 320 - panelX + 30, 240, 6);
		ActionTimer.drawBlinkAndPress(6, 377, 23, 80, 380, 6, slideDone);
		ActionTimer.drawBlinkAndPress(102, 376, 23, 240, 380, 6, slideDone);
	}

	/**
	 * 初始化高分榜界面
	 */
	private static void initRetry() {
		// The new score goes into GameData.topScores before the list is drawn. The list screen
		// uses only phases 1 and 4, since slideRetryIn jumps straight to 4.
		setPhase(1);
		panelX = -80;
		slideY = 100;
		slideDone = false;
		scoreStart = GameState.bestScore;
		stageBonus = GameState.scoreBanked;
		GameData.insertTopScore(stageBonus);
	}

	/**
	 * 渲染高分榜界面
	 */
	private static void renderRetry() {
		GameUtil.requestRedraw();
		Engine.spriteRenderer.drawSprite(660, 160, 80, 6);
		switch (phase) {
		case 1:
			slideRetryIn();
			break;
		case 4:
			slideRetryOut();
			drawRetryButtons();
			break;
		}
		drawLevelList();
	}

	private static void slideRetryIn() {
		panelX = (int) (GameUtil.clampStep(panelX, 160.0, GameUtil.scaledInt(16)) + panelX);
		if (panelX == 160) setPhase(4);
	}

	private static void slideRetryOut() {
		slideY = (int) (GameUtil.clampStep(slideY, 0.0, GameUtil.scaledInt(8)) + slideY);
		if (slideY == 0) slideDone = true;
	}

	private static void drawRetryButtons() {
		ActionTimer.drawBlinkAndPress(102, 376, 23, 240, slideY + 420, 6, slideDone);
		ActionTimer.drawBlinkAndPress(6, 377, 23, 80, slideY + 420, 6, slideDone);
	}

	private static void drawLevelList() {
		for (int i = 0; i < 10; i++) {
			// Any entry equal to stageBonus is hidden while frameCounter % 32 is below 8, so it
			// blinks off 8 frames in every 32. Duplicates of that value blink too.
			if (GameData.topScores[i] != stageBonus || GameState.frameCounter % 32 >= 8) {
				// Rows sit 20 pixels apart from y 140, so rank 10 is drawn at y 320.
				Engine.spriteRenderer.drawSprite(671, panelX - 100, i * 20 + 140, 6);
				GameUtil.drawNumber(i + 1, panelX - 80, i * 20 + 140, 12, 1, 1, SpriteTables.rankDigitFont, 6);
				GameUtil.drawNumber(GameData.topScores[i], panelX + 40, i * 20 + 140, 12, 1, 1, SpriteTables.digitFont, 6);
			}
		}
		Engine.spriteRenderer.drawSprite(380, panelX - 60, 360, 6);
		GameUtil.drawNumber(stageBonus, panelX + 30, 360, 16, 1, 1, SpriteTables.bigDigitFont, 6);
	}
}
