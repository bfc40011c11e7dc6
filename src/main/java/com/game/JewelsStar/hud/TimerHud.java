/*
 * Runs the level timer HUD for three GameState.mode values: modes 1 and 2 count down from
 * limitTime on wall-clock milliseconds, and mode 3 fills a bar as points arrive. resetTimer sets
 * up the mode, updateTimer advances and draws it once per frame, and adjustTime, addBonusTime and
 * addProgress feed it time or points. The countdown is kept as startTime against now: granted time
 * moves startTime forward a slice per frame out of pendingTime, and a paused frame slides
 * startTime so the pause does not count. Reaching zero in status 6 turns on Board's bonus flag.
 */
package com.game.JewelsStar.hud;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.Board2;
import com.dalretec.gbd.Engine;

public class TimerHud {

	private static long startTime;
	private static long nowTime;
	private static long elapsedTime;
	private static long remainingTime;
	/**
	 * Unpaused wall-clock ms since resetTimer, summed in accumulate and returned by getElapsed.
	 */
	private static long accumulatedTime;
	private static long lastTick;
	/**
	 * Granted ms not yet applied; drainPendingTime moves it into startTime a slice at a time.
	 */
	private static long pendingTime;
	/**
	 * Countdown length in ms for modes 1 and 2.
	 */
	private static long limitTime;
	private static long penaltyTick;
	private static boolean paused;
	private static int shakeTicks;
	private static int flashTicks;
	private static float progress;
	private static int baseValue;
	private static int targetValue;
	private static int progressValue;
	private static int goalValue;
	/**
	 * Multiplier for the mode 3 goal, indexed by levelIndex; level 10 and above use the last
	 * entry.
	 */
	private static float[] stepScales = new float[] { 2.0F, 1.9F, 1.8F, 1.7F,
			1.6F, 1.5F, 1.4F, 1.3F, 1.3F, 1.3F, 1.3F };

	public static void resetTimer() {
		shakeTicks = 0;
		flashTicks = 0;
		penaltyTick = 0L;
		accumulatedTime = 0L;

		switch (GameState.mode) {
		case 1:

			switch (GameState.world) {
			case 1:
				// Mode 1 limits shrink with the level. Example: world 1 at level 10 gives 300000 -
				// 8000 = 292000 ms. A world outside 1 to 4 keeps the previous limitTime.
				limitTime = (300000 - GameState.levelIndex * 800);
				break;
			case 4:
				limitTime = (240000 - GameState.levelIndex * 600);
				break;
			case 2:
				limitTime = (270000 - GameState.levelIndex * 700);
				break;
			case 3:
				limitTime = (240000 - GameState.levelIndex * 600);
			}

			startCountdown();
			break;
		case 2:
			limitTime = 120000L;
			startCountdown();
			break;
		case 3:
			// Mode 3 starts no countdown; its goal is scale times timerBase, at least 5000.
			// Example: level 2 with timerBase 4000 gives 1.8 × 4000 = 7200.
			float scale = stepScales[10];

			if (GameState.levelIndex < 10)
				scale = stepScales[GameState.levelIndex];

			baseValue = GameState.timerBase;
			targetValue = (int) (scale * baseValue);

			if (targetValue < 5000)
				targetValue = 5000;

			progressValue = 0;
			goalValue = 0;
		}
	}

	// bar is drawn as left cap, middle and right cap
	private static void drawBar(float progress) {
		// Fills 235 px at full progress. From 16 px up, both caps are 8 px and the middle takes
		// the rest; below that, the width is split between the caps. Example: progress 0.05 gives
		// 11 px, drawn as 5 and 6, and progress 0.5 gives 117 px, drawn as 8, 101, 8.
		int width = (int) (235.0F * progress);
		int width3 = 8;

		int width1;
		if (width >= 16) {
			width1 = 8;
			width -= 16;
		} else {
			width1 = width / 2;
			width3 = width - width1;
			width = 0;
		}

		GameUtil.drawDigitsTable(width1, 70, 458, SpriteTables.timeBarLeft, 5);
		GameUtil.drawDigitsTable(width, 70 + width1, 458, SpriteTables.timeBarMiddle, 5);
		GameUtil.drawDigitsTable(width3, 70 + width1 + width, 458, SpriteTables.timeBarRight, 5);
	}

	public static void adjustTime(int seconds) {
		// The added time stays pending until drainPendingTime drains it. In mode 2 the limit is
		// rebuilt from the remaining time plus the pending time, never under two minutes;
		// elapsedTime holds the remaining time during this step.
		pendingTime += seconds * 1000;

		if (GameState.mode == 2) {
			sampleNow();
			lastTick = nowTime;
			elapsedTime = limitTime - (nowTime - startTime);
			// Example: 50000 ms remaining plus 10000 pending gives 60000, which is raised to
			// 120000, and startTime is then set so 50000 still remains; the grant arrives later
			// through drainPendingTime. Only a sum above 120000 raises the remaining time here, by
			// the excess.
			limitTime = limitTime + startTime + pendingTime - nowTime;

			if (limitTime < 120000L)
				limitTime = 120000L;

			startTime = nowTime - 120000L + elapsedTime;
		}
	}

	public static void playMessage(int x, int y, int value) {
		if (GameState.mode == 3)
			GameApp.moves.addFull(40, 59, value, 0, x, y);
	}

	public static void drawClock(long ms, int x, int y, int layer) {
		int minutes = (int) (ms / 60000L);
		// Example: 95000 ms shows 01:35; more than 99 minutes wraps through % 10.
		int seconds = (int) ((ms - minutes * 60000) / 1000L);
		Engine.spriteRenderer.drawSprite(SpriteTables.digitSprites[minutes / 10 % 10], x + 0, y,
				layer);
		Engine.spriteRenderer.drawSprite(SpriteTables.digitSprites[minutes % 10], x + 10, y, layer);
		Engine.spriteRenderer.drawSprite(652, x + 17, y, layer);
		Engine.spriteRenderer.drawSprite(SpriteTables.digitSprites[seconds / 10 % 10], x + 22, y,
				layer);
		Engine.spriteRenderer.drawSprite(SpriteTables.digitSprites[seconds % 10], x + 32, y, layer);
	}

	public static void updateTimer() {

		// Pending time drains before the countdown is sampled, so granted time shows on the same
		// frame. In status 10, mode 1 skips everything, icons included, while mode 2 only freezes
		// its countdown.
		switch (GameState.mode) {
		case 1:
			if (GameState.status == 10)
				return;

			drainPendingTime();
			updateCountdown();
			drawDefaultBar();
			updateWarningFlash();
			paused = false;
			break;
		case 2:
			if (GameState.status != 10) {
				drainPendingTime();
				updateCountdown();
			}

			drawTimerBar();
			drawCountdownWarning();
			paused = false;
			break;
		case 3:
			updateCollectMode();
		}

		drawTimerIcons();

		// paused is cleared after every frame, so pause() holds for one updateTimer call and must
		// be repeated to keep the countdown still.
		paused = false;
	}

	public static void addProgress(int points) {
		goalValue += points;
		// Makes drawTimerIcons show the flash icon for one frame.
		flashTicks = 1;
	}

	public static long getElapsed() {
		return accumulatedTime;
	}

	public static void pause() {
		paused = true;
	}

	public static void addBonusTime() {
		// Grants a 36th of the limit, with integer division. Example: 120000 gives 3333 ms.
		pendingTime += limitTime / 12L / 3L;
	}

	public static boolean isWarning() {
		boolean result = false;

		// No warning while granted time is still draining; otherwise it warns with 26 to 29 whole
		// seconds left and with under 10, including 0.
		if (pendingTime == 0L) {
			int seconds = (int) (remainingTime / 1000L);

			if (seconds < 30 && seconds > 25)
				result = true;

			if (seconds < 10)
				result = true;
		}

		return result;
	}

	public static float getProgress() {
		return progress;
	}

	public static void startAndTick() {
		// With paused set, accumulate slides startTime by the time since lastTick instead of
		// counting it, so that gap drops out of both the countdown and getElapsed.
		paused = true;
		sampleNow();
		accumulate();
		paused = false;
	}

	private static void restartCountdown() {
		pendingTime = 0L;
		// Sets elapsed to exactly limitTime, so the next update finds progress below 0 again,
		// which pins the countdown at zero; pending time is dropped.
		startTime = System.currentTimeMillis() - limitTime;
		lastTick = System.currentTimeMillis();
	}

	private static void startCountdown() {
		pendingTime = 0L;
		startTime = System.currentTimeMillis();
		lastTick = System.currentTimeMillis();
	}

	private static void updateCountdown() {
		sampleNow();
		accumulate();
		elapsedTime = nowTime - startTime;
		// Example: limit 120000 with 30000 elapsed gives 90000 remaining and progress 0.75.
		remainingTime = limitTime - elapsedTime;
		progress = (float) remainingTime / limitTime;

		if (progress < 0.0F) {
			progress = 0.0F;
			remainingTime = 0L;
			restartCountdown();
		}

		// Progress above 1 means startTime has moved past now, for example after drainPendingTime, so
		// the countdown restarts at the full limit.
		if (progress > 1.0F) {
			progress = 1.0F;
			startCountdown();
		}

		// At zero, the bonus is turned on only in status 6 and never on a paused frame; mode 2
		// also waits until Board2 is not busy. While pinned at zero, this check repeats each
		// frame.
		if (progress == 0.0F && !paused && GameState.status == 6
				&& (GameState.mode != 2 || !Board2.isBusy()))
			Board.setBonusActive(true);
	}

	private static void sampleNow() {
		nowTime = System.currentTimeMillis();
	}

	// while paused the start time moves along so the countdown does not advance
	private static void accumulate() {
		if (!paused) {
			accumulatedTime += (nowTime - lastTick);
			lastTick = nowTime;
		} else {
			startTime += (nowTime - lastTick);
			lastTick = nowTime;
		}
	}

	private static void drainPendingTime() {
		// Only in status 6: mode 1 moves 5000 ms per frame from pending into startTime and mode 2
		// moves 333 ms, which adds them to the remaining time; pendingTime is then clamped at 0.
		if (GameState.status == 6 && pendingTime != 0L) {
			switch (GameState.mode) {
			case 1:
				pendingTime -= GameUtil.scaledInt(5000);
				startTime += GameUtil.scaledInt(5000);
				if (GameState.frameCounter % 16 > 8)
					flashTicks = 1;
				break;
			case 2:
				pendingTime -= GameUtil.scaledInt(333);
				startTime += GameUtil.scaledInt(333);
			}

			if (pendingTime < 0L) {
				pendingTime = 0L;
			}
		}
	}

	private static void blinkWarning() {
		int seconds = (int) (remainingTime / 1000L);

		// Under 10 seconds the repeating sound stops; otherwise sound 13 plays about every 25
		// frames.
		if (seconds < 10)
			return;

		penaltyTick += GameUtil.scaledInt(1);

		if (penaltyTick > 24L) {
			penaltyTick = 0L;
			SoundManager.playSound(13);
		}
	}

	private static void drawTimerIcons() {
		// Each counter is set to 1 by its trigger and counted down here, so each icon shows for
		// one frame per trigger.
		if (shakeTicks != 0) {
			shakeTicks -= 1;
			Engine.spriteRenderer.drawSprite(293, 70, 458, 5);
		}

		if (flashTicks != 0) {
			flashTicks -= 1;
			Engine.spriteRenderer.drawSprite(268, 70, 458, 5);
		}
	}

	private static void drawDefaultBar() {
		Engine.spriteRenderer.drawSprite(292, 30, 458, 5);
		Engine.spriteRenderer.drawSprite(267, 70, 458, 5);
		drawBar(progress);
	}

	private static void updateWarningFlash() {
		if (GameState.status == 6 && isWarning()) {
			// frameCounter % 16 above 8 holds for 7 of every 16 frames, which makes the blink.
			if (GameState.frameCounter % 16 > 8)
				shakeTicks = 1;

			blinkWarning();
		}
	}

	private static void drawTimerBar() {
		drawClock(remainingTime, 15, 470, 4);
		drawProgressBar();
	}

	private static void drawProgressBar() {
		// Same cap layout as drawBar, with 227 px at full, 10 px caps and the bar starting at x
		// 73.
		int width = (int) (227.0F * progress);
		int width3 = 10;

		int width1;
		if (width >= 20) {
			width1 = 10;
			width -= 20;
		} else {
			width1 = width / 2;
			width3 = width - width1;
			width = 0;
		}

		int offsetX = 73;
		GameUtil.drawDigitsTable(width1, offsetX, 460, SpriteTables.clockBarLeft, 5);
		offsetX += width1;

		GameUtil.drawDigitsTable(width, offsetX, 460, SpriteTables.clockBarMiddle, 5);
		offsetX += width;

		GameUtil.drawDigitsTable(width3, offsetX, 460, SpriteTables.clockBarRight, 5);
	}

	private static void drawCountdownWarning() {
		if (GameState.status == 6 && isWarning()) {
			if (GameState.frameCounter % 16 > 8)
				Engine.spriteRenderer.drawSprite(518, 160, 490, 5);

			blinkWarning();
		}
	}

	private static void updateCollectMode() {
		Engine.spriteRenderer.drawSprite(659, 35, 464, 5);
		Engine.spriteRenderer.drawSprite(267, 70, 458, 5);
		// progressValue eases toward goalValue in easeStep steps, and progress is measured
		// against targetValue - baseValue.
		progressValue += GameUtil.easeStep(0, goalValue - progressValue);
		// Example: a goal of 500 from 0 at scale 1 steps by 12 per frame; with targetValue 7200
		// and baseValue 4000, the bar is full at 3200.
		progress = (float) progressValue / (targetValue - baseValue);

		if (progress < 0.0F)
			progress = 0.0F;

		if (progress > 1.0F)
			progress = 1.0F;

		// Queues the completion move only while Board.quietMode is off, and this branch asks Board
		// to turn it on.
		if (!Board.quietMode && !paused && progress == 1.0F
				&& GameState.status == 6) {
			Board.setQuietMode(true);
			GameApp.moves.add(40, 62, 0);
		}

		drawBar(progress);
	}
}
