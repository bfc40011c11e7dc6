/*
 * Static HUD helpers: frame timing that turns elapsed time into a whole-frame multiplier (scale),
 * sprite number and bar drawing, touch hit tests over EventQueue events, mode and scene switches
 * through GameState, sound and music toggles, and a drag tracker. updateTiming should run each
 * frame before anything that calls scaled or scaledInt. The drag tracker keeps its state in shared
 * statics. updateMoveX or updateMoveY read the queued events, currentValue then records and
 * returns the movement, and a release either zeroes bonusValue or sets it to the average recorded
 * delta, which currentValue then decays.
 */
package com.game.JewelsStar.hud;

import android.content.Intent;
import android.net.Uri;

import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.math.MathUtils;

public class GameUtil {

	/**
	 * pendingDelta through comboActive, with history, historyCount and bonusValue, are the drag
	 * tracker's shared state; updateMoveX and updateMoveY write it, and currentValue,
	 * hasActiveLock and recomputeAverage read it.
	 */
	private static int pendingDelta = 0;
	private static int comboSum = 0;
	private static int lastCount = 0;
	private static int prevCount = 0;
	private static int lastIndex = 0;
	private static int prevIndex = 0;
	private static int idleTicks = 0;
	public static int historyCount = 0;
	private static boolean changed = false;
	private static boolean comboActive = false;
	public static int bonusValue = 0;
	public static int[] history = new int[10];
	/**
	 * Fraction of a 60 fps frame carried between updateTiming calls; scale holds the whole frames
	 * counted on the last call and is 0 until updateTiming first runs.
	 */
	private static float frameRemainder;
	private static float scale;
	/**
	 * Unit offsets for four diagonal directions, indexed by penalty % 4 in tickPenalty.
	 */
	private static int[] dirX = new int[] { -1, 1, 1, -1 };
	private static int[] dirY = new int[] { -1, -1, 1, 1 };

	/**
	 * Returns the signed step that moves currentValue toward targetValue by at most stepValue,
	 * landing exactly on the target when it is closer. Example: (5, 0, 1) gives -1, (0.4, 0, 1)
	 * gives -0.4, and equal values give 0.
	 */
	public static double clampStep(double currentValue, double targetValue,
			double stepValue) {
		double step;
		if (currentValue > targetValue) {
			if (currentValue - targetValue < stepValue)
				step = -(currentValue - targetValue);
			else
				step = -stepValue;
		} else {
			if (targetValue - currentValue < stepValue)
				step = targetValue - currentValue;
			else
				step = stepValue;
		}
		return step;
	}

	public static float scaled(float v) {
		return scale * v;
	}

	/**
	 * The step grows with the positive gap targetValue - currentValue: 0 under 1, 1 up to 10, then
	 * adding 1, 10, 100, 1000 and 10000 past each power of ten, times the frame count. Example:
	 * gap 500 gives 12, or 24 when scale is 2.
	 */
	public static int easeStep(int currentValue, int targetValue) {
		int value = 1;
		if (targetValue - currentValue < 1)
			value = 0;
		if (targetValue - currentValue > 10)
			value++;
		if (targetValue - currentValue > 100)
			value += 10;
		if (targetValue - currentValue > 1000)
			value += 100;
		if (targetValue - currentValue > 10000)
			value += 1000;
		if (targetValue - currentValue > 100000)
			value += 10000;
		return scaledInt(value);
	}

	/**
	 * Draws the absolute value right to left, one digitTable sprite per digit, at most 8 digits,
	 * padded with zeros to digitCount. Align 1 puts the leftmost digit at startX, 2 the rightmost,
	 * and 5 centres the span on startX; any other align draws nothing and returns 0. Otherwise it
	 * returns the x of the ones digit. Example: 42, digitCount 3, spacing 10, align 1, startX 100
	 * draws 0 at 100, 4 at 110, 2 at 120 and returns 120. A zero with digitCount 0 draws no digit.
	 */
	public static int drawNumber(int number, int startX, int startY,
			int spacing, int digitCount, int align, int[] digitTable,
			int layer) {
		int offsetX = 0;
		int n = Math.abs(number);
		int len = digitCount(n);

		if (len < digitCount)
			len = digitCount;

		len--;

		switch (align) {
		case 1:
			offsetX = startX + len * spacing;

			for (int i = 0; i < 8; i++) {
				if (n != 0 || i < digitCount) {
					int idx = n % 10;
					n /= 10;
					Engine.spriteRenderer.drawSprite(digitTable[idx], offsetX - i
							* spacing, startY, layer);
				}
			}
			break;
		case 5:
			offsetX = startX + (len * spacing) / 2;

			for (int i = 0; i < 8; i++) {
				if (n != 0 || i < digitCount) {
					int idx = n % 10;
					n /= 10;
					Engine.spriteRenderer.drawSprite(digitTable[idx], offsetX - i
							* spacing, startY, layer);
				}
			}
			break;
		case 2:
			offsetX = startX;

			for (int i = 0; i < 8; i++) {
				if (n != 0 || i < digitCount) {
					int idx = n % 10;
					n /= 10;
					Engine.spriteRenderer.drawSprite(digitTable[idx], offsetX - i
							* spacing, startY, layer);
				}
			}
			break;
		}

		return offsetX;
	}

	/**
	 * Digit spacing here uses scale. The loop always draws at least one digit and stops only once
	 * the value has run out and digitCount digits are drawn. i lives outside the switch so the
	 * suffix follows the last digit; with any other align only the suffix is drawn, at startX -
	 * digitStep.
	 */
	public static void drawNumberScaled(int number, int startX, int startY,
			int spacing, int digitCount, int align, int[] digitTable,
			int layer, float alpha, float scale, int suffixTile) {
		int offsetX = 0;
		int n = Math.abs(number);
		int len = digitCount(n);

		if (len < digitCount)
			len = digitCount;

		len--;

		float digitStep = spacing * scale;
		int i;
		switch (align) {
		case 1:
			// Example: 7, digitCount 2, spacing 10, scale 1.5, startX 100 gives digitStep 15 and
			// offsetX 115; 7 is drawn at 115 and 0 at 100, the loop stops with i at 1, and the
			// suffix lands at 85.
			offsetX = (int) (startX + len * digitStep);

			for (i = 0; i < 8; i++) {
				int idx = n % 10;
				n /= 10;
				Engine.spriteRenderer.drawSpriteScaled(digitTable[idx], offsetX - i
						* digitStep, startY, layer, 1.0F, 1.0F, 1.0F, alpha, scale,
						scale, 0.0F, false, false);
				if (n == 0 && i >= digitCount - 1)
					break;
			}
			break;
		case 5:
			offsetX = (int) (startX + len * digitStep / 2.0F);

			for (i = 0; i < 8; i++) {
				int idx = n % 10;
				n /= 10;
				Engine.spriteRenderer.drawSpriteScaled(digitTable[idx], offsetX - i
						* digitStep, startY, layer, 1.0F, 1.0F, 1.0F, alpha, scale,
						scale, 0.0F, false, false);
				if (n == 0 && i >= digitCount - 1)
					break;
			}
			break;
		case 2:
			offsetX = startX;

			for (i = 0; i < 8; i++) {
				int idx = n % 10;
				n /= 10;
				Engine.spriteRenderer.drawSpriteScaled(digitTable[idx], offsetX - i
						* digitStep, startY, layer, 1.0F, 1.0F, 1.0F, alpha, scale,
						scale, 0.0F, false, false);
				if (n == 0 && i >= digitCount - 1)
					break;
			}
			break;
		default:
			offsetX = startX;
			i = 0;
			break;
		}

		// the suffix tile goes one slot past the last drawn digit
		Engine.spriteRenderer.drawSpriteScaled(suffixTile, offsetX - ++i * digitStep,
				startY, layer, 1.0F, 1.0F, 1.0F, alpha, scale, scale, 0.0F,
				false, false);
	}

	public static void drawMusicButton(int x, int y, int layer,
			boolean enabled) {
		// Reads the live music setting on each draw so GameData.musicOn follows changes made
		// elsewhere; only the second argument to drawBlinkAndPress differs between on and off.
		GameData.musicOn = Engine.audio.isMusicEnabled();

		if (GameData.musicOn)
			ActionTimer.drawBlinkAndPress(7, 5, 6, x, y, layer,
					enabled);
		else
			ActionTimer.drawBlinkAndPress(7, 9, 6, x, y, layer,
					enabled);
	}

	public static void drawDigitsTable(int total, int startX, int startY,
			int[][] table, int layer) {
		int offsetX = startX;

		if (total > 0) {
			// each row is {sprite, width}; a sprite of 0xFFFF ends the table
			for (int i = 0; total != 0; i++) {
				if (table[i][0] == '\uFFFF')
					break;
				int sprite = table[i][0];
				int width = table[i][1];
				// Greedy fill: draws as many copies of the current row's sprite as fit, then moves
				// to the next row. Example: total 23 with rows of width 16, 4 and 1 draws one 16,
				// one 4 and three 1s. Every width must be positive or this loop never ends, and
				// the table needs its sentinel row whenever total might not reach 0.
				while (total >= width) {
					Engine.spriteRenderer.drawSprite(sprite, offsetX, startY, layer);
					total -= width;
					offsetX += width;
				}
			}
		}
	}

	public static void updateTiming() {

		// Clamps the delta to the 30 to 60 fps range before converting it to frames; both tests
		// check the unclamped dt.
		float dt = com.dalretec.gbd.utils.FrameTimer.getDeltaTime();

		if (dt > 0.0333F)
			com.dalretec.gbd.utils.FrameTimer.setDelta(0.0333F);

		if (dt < 0.0167F)
			com.dalretec.gbd.utils.FrameTimer.setDelta(0.0167F);

		// count whole 60 fps frames elapsed, keeping the fraction for the next call
		frameRemainder += com.dalretec.gbd.utils.FrameTimer.getDeltaTime() * 1.0F / 0.0167F;

		// Example: dt 0.025 adds about 1.5 frames per call, so successive calls give scale 1, 1, 2
		// as the fraction carries over; frameCounter advances by the same whole count.
		scale = (int) frameRemainder;
		frameRemainder -= scale;
		GameState.frameCounter = (int) (GameState.frameCounter + scale);
	}

	public static void setMode(int mode) {

		// The outgoing status is kept in prevMode, and frameCounter restarts so the new mode
		// counts from frame 0; only modes 14, 5, 10 and 11 take an extra action.
		GameState.prevMode = GameState.status;
		GameState.status = mode;
		GameState.frameCounter = 0;

		switch (GameState.status) {
		case 14:
			GameApp.moves.add(40, 69, 0);
			return;
		case 5:
			GameApp.moves.add(40, 61, 0);
			return;
		case 10:
			StageScreen.advance();
			return;
		case 11:
			TimeBonusBar.reset();
			return;
		}
	}

	/**
	 * Returns true at the first saved A event whose coordinates hit the sprite frame drawn at x,
	 * y, and false when none does.
	 */
	public static boolean hitTestPress(int frame, int x, int y) {
		boolean result = false;

		for (int i = 0; i < EventQueue.getSavedCount(); i++) {
			if (EventQueue.isFlaggedA(i)) {
				int touchX = EventQueue.getArgA1(i);
				int touchY = EventQueue.getArgA2(i);
				if (Engine.spriteRenderer.hitTest(touchX, touchY, 2, 2, 2, 2, frame, x, y))
					return true;
			}
		}
		return result;
	}

	public static void openJewelsStarStore() {

		// Opens the store listing for the package id in this market URI through an ACTION_VIEW
		// intent; Engine.activity must be an Activity or the cast throws.
		Uri uri = Uri.parse("market://details?id=com.game.JewelsStar");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// The store opens in its own task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		((android.app.Activity) Engine.activity).startActivity(goToMarket);
	}

	/**
	 * Only records the scene and resets frameCounter; nothing here changes the scene.
	 */
	public static void requestScene(int scene) {
		GameState.frameCounter = 0;
		GameState.requestedScene = scene;
	}

	public static void drawSoundButton(int x, int y, int layer,
			boolean enabled) {
		// Same pattern as drawMusicButton, for the sound setting.
		GameData.soundOn = Engine.audio.isSoundEnabled();

		if (GameData.soundOn)
			ActionTimer.drawBlinkAndPress(8, 4, 6, x, y, layer,
					enabled);
		else
			ActionTimer.drawBlinkAndPress(8, 8, 6, x, y, layer,
					enabled);
	}

	/**
	 * Same scan as hitTestPress, over the C events.
	 */
	public static boolean hitTestRelease(int frame, int x, int y) {
		boolean result = false;

		for (int i = 0; i < EventQueue.getSavedCountC(); i++) {
			if (EventQueue.isFlaggedC(i)) {
				int touchX = EventQueue.getArgC1(i);
				int touchY = EventQueue.getArgC2(i);
				if (Engine.spriteRenderer.hitTest(touchX, touchY, 2, 2, 2, 2, frame, x, y))
					return true;
			}
		}
		return result;
	}

	/**
	 * Truncates toward zero. Example: scale 2 turns 333 into 666.
	 */
	public static int scaledInt(int v) {
		return (int) (scale * v);
	}

	public static void openDragonGemStore() {

		Uri uri = Uri.parse("market://details?id=com.game.DragonGem");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		((android.app.Activity) Engine.activity).startActivity(goToMarket);
	}

	/**
	 * nextInt(max * 2) % max reaches each result in [0, max) from exactly two draws, so the spread
	 * stays even. Example: for max 3, draws 0 to 5 map to 0, 1, 2, 0, 1, 2. A max above
	 * Integer.MAX_VALUE / 2 makes max * 2 negative, and nextInt throws.
	 */
	public static int randomBelow(int max) {
		if (max <= 0)
			return 0;
		return MathUtils.random.nextInt(max * 2) % max;
	}

	public static void openJewelsLegendStore() {

		Uri uri = Uri.parse("market://details?id=com.game.JewelsLegend");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		((android.app.Activity) Engine.activity).startActivity(goToMarket);
	}

	public static void toggleMusicSetting() {
		// Reads the live state and flips it; turning music on also plays sound 3.
		GameData.musicOn = Engine.audio.isMusicEnabled();

		if (!GameData.musicOn) {
			Engine.audio.setMusicEnabled(true);
			SoundManager.playSound(3);
		} else {
			Engine.audio.setMusicEnabled(false);
		}
	}

	public static void pushHistory(int value) {

		// Keeps only the newest 10 values. When full, it shifts every entry one slot left,
		// dropping history[0], and writes at index 9. Example: after pushes of 1 to 12, the array
		// holds 3 to 12.
		if (historyCount >= 10) {
			for (int i = 0; i < 9; i++)
				history[i] = history[i + 1];

			historyCount = 9;
		}

		history[historyCount] = value;
		historyCount++;
	}

	public static int digitCount(int number) {
		int s = 0;
		int n = Math.abs(number);

		// The do-while always counts one digit, so 0 gives 1, and the sign is ignored, so -450
		// gives 3.
		do {
			s++;
			n /= 10;
		} while (n != 0);

		return s;
	}

	public static void toggleSoundSetting() {
		GameData.soundOn = Engine.audio.isSoundEnabled();

		// Turning sound on also re-enables SoundManager and starts background music; turning it
		// off zeroes the volume before disabling.
		if (!GameData.soundOn) {
			SoundManager.setEnabled(true);
			Engine.audio.setSoundEnabled(true);
			SoundManager.playBgm();
		} else {
			Engine.audio.setVolume(0);
			Engine.audio.setSoundEnabled(false);
		}
	}

	public static void requestRedraw() {
		GameState.flashPending = true;
	}

	public static void flushFlash() {

		// Draws 36 copies of sprite 262 every 16 px from y 0 to 560 at x 160, then clears the
		// flag, so one request draws once.
		if (GameState.flashPending) {
			for (int i = 0; i < 36; i++)
				Engine.spriteRenderer.drawSprite(262, 160, i * 16, 5);
			GameState.flashPending = false;
		} else {
			return;
		}
	}

	public static void tickPenalty() {
		// Shake offsets reset on every call, so they are non-zero only on ticks where the penalty
		// steps down.
		GameState.shakeX = 0;
		GameState.shakeY = 0;

		if (GameState.penalty > 0) {
			GameState.penaltyTicks += scaledInt(1);

			if (GameState.penaltyTicks > 3) {
				GameState.penaltyTicks = 0;
				// About every four frames the penalty drops by the frame count and the shake jumps
				// to a 2 px diagonal chosen by penalty % 4. Example: 15 drops to 14, and 14 % 4 is
				// 2, giving (2, 2).
				GameState.penalty -= scaledInt(1);

				if (GameState.penalty < 0)
					GameState.penalty = 0;

				GameState.shakeX = dirX[GameState.penalty % 4] * 2;
				GameState.shakeY = dirY[GameState.penalty % 4] * 2;
			}
		}
	}

	public static void resetPenalty() {

		// Refills only below 10, so a penalty of 10 or more keeps its value.
		if (GameState.penalty < 10)
			GameState.penalty = 15;
	}

	public static void resetState() {
		// Clears the tracker but leaves comboSum and idleTicks as they are; comboSum is zeroed
		// again by the next A event in updateMoveX or updateMoveY.
		lastCount = 0;
		prevCount = 0;
		lastIndex = 0;
		prevIndex = 0;
		pendingDelta = 0;
		changed = false;
		historyCount = 0;
		bonusValue = 0;
		comboActive = false;
	}

	public static boolean updateMoveY() {
		// Tracks a drag on the second event argument; currentValue reads what this leaves, so call
		// this first each frame. comboActive stays true until the drag moves more than 12 units
		// net. A release then zeroes bonusValue, otherwise bonusValue becomes the average recorded
		// delta. Returns whether a gesture is still in progress.
		pendingDelta = 0;

		for (int i = 0; i < EventQueue.getSavedCount(); i++) {
			if (EventQueue.isFlaggedA(i)) {
				lastCount = EventQueue.getArgA2(i);
				changed = true;
				prevCount = lastCount;
				historyCount = 0;
				bonusValue = 0;
				comboSum = 0;
				comboActive = true;
			}
		}

		for (int i = 0; i < EventQueue.getSavedCountB(); i++) {
			if (EventQueue.isFlaggedB(i)) {
				lastCount = EventQueue.getArgB2(i);
				changed = true;
				// prevCount only advances after the loops, so several B events in one call are
				// each measured from the same prevCount, and pendingDelta keeps the last. Example:
				// prevCount 100 and lastCount 94 give 6.
				pendingDelta = prevCount - lastCount;
				comboSum += pendingDelta;

				if (Math.abs(comboSum) > 12)
					comboActive = false;
			}
		}

		for (int i = 0; i < EventQueue.getSavedCountC(); i++) {
			if (EventQueue.isFlaggedC(i)) {
				if (comboActive)
					bonusValue = 0;
				else
					recomputeAverage();

				changed = false;
				break;
			}
		}

		prevCount = lastCount;
		return changed;
	}

	/**
	 * Same as updateMoveY but tracks the first event argument.
	 */
	public static boolean updateMoveX() {
		pendingDelta = 0;

		for (int i = 0; i < EventQueue.getSavedCount(); i++) {
			if (EventQueue.isFlaggedA(i)) {
				lastIndex = EventQueue.getArgA1(i);
				changed = true;
				prevIndex = lastIndex;
				historyCount = 0;
				bonusValue = 0;
				comboSum = 0;
				comboActive = true;
			}
		}

		for (int i = 0; i < EventQueue.getSavedCountB(); i++) {
			if (EventQueue.isFlaggedB(i)) {
				lastIndex = EventQueue.getArgB1(i);
				changed = true;
				// Example: prevIndex 40 and lastIndex 55 give -15, which alone pushes comboSum
				// past 12 and ends comboActive.
				pendingDelta = prevIndex - lastIndex;
				comboSum += pendingDelta;

				if (Math.abs(comboSum) > 12)
					comboActive = false;
			}
		}

		for (int i = 0; i < EventQueue.getSavedCountC(); i++) {
			if (EventQueue.isFlaggedC(i)) {
				if (comboActive)
					bonusValue = 0;
				else
					recomputeAverage();

				changed = false;
				break;
			}
		}

		prevIndex = lastIndex;
		return changed;
	}

	public static int currentValue() {
		int result = 0;

		// While a gesture is live, it records pendingDelta and returns it once the drag has left
		// the 12-unit zone, or 0 inside it. After release it returns bonusValue, which decays by 1
		// toward 0 every 8 frames. Example: an average of 5 reads 5, then 4 about 8 frames later.
		if (changed) {
			pushHistory(pendingDelta);
			if (!comboActive)
				result = pendingDelta;
			else
				result = 0;
		} else {
			idleTicks += scaledInt(1);

			if (idleTicks >= 8) {
				idleTicks = 0;
				bonusValue = (int) (bonusValue + clampStep(bonusValue, 0.0D, 1.0D));
			}

			result = bonusValue;
		}

		return result;
	}

	public static boolean isChanged() {
		return changed;
	}

	public static boolean hasActiveLock() {
		boolean result = false;

		// True when a C event is queued while comboActive still holds, which means the gesture
		// ended within 12 units net; a release leaves comboActive unchanged, so calling this
		// before or after updateMoveX or updateMoveY gives the same answer.
		for (int i = 0; i < EventQueue.getSavedCountC(); i++) {
			if (EventQueue.isFlaggedC(i) && comboActive)
				return true;
		}

		return result;
	}

	private static void recomputeAverage() {
		int sum = 0;

		for (int i = 0; i < historyCount; i++)
			sum += history[i];

		// The integer division happens before the multiply by 1.0, so the average truncates toward
		// zero. Example: history 5, 6, 8 gives 19 / 3 = 6, and an empty history gives 0.
		if (historyCount == 0 || sum == 0)
			bonusValue = 0;
		else
			bonusValue = (int) (sum / historyCount * 1.0D);
	}

}
