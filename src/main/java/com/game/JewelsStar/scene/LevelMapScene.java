/*
 * Shows a scrollable list of levels for GameState.world with score, best and stars, and starts a
 * level or goes back when a button is pressed. enter sizes the list and scroll range, places the
 * scroll near the first empty slot and sets mode 32. Each frame, update slides the panel in (32),
 * handles drag scrolling and row hits (33), or slides out (34) and then requests nextState.
 * Drawing and click handling both recompute which rows are open through resetUnlocks and
 * tryUnlock, which share the unlockCount counter, so each pass resets it first. The scene switches
 * once a fade-out started by checkSceneChange finishes.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.ActionTimer;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PauseButton;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

public class LevelMapScene implements InputHandler {
	/**
	 * Row 0 serves the other worlds, row 1 serves world 4; the column alternates with row parity.
	 */
	private static final int[][] levelSprites = { { 19, 20 }, { 673, 674 } };
	/**
	 * One sprite per decimal digit, passed to drawNumber.
	 */
	private static final int[] digitSprites = { 25, 26, 27, 28, 29, 30, 31, 32, 33, 34 };
	/**
	 * Set by advanceRipple; scales the marker drawn on open rows with no score.
	 */
	private float pulseScale;
	private float pulsePhase;
	private int scrollY;
	/**
	 * Runs from -350 when hidden to 0 when shown; even rows move with it and odd rows against it,
	 * so rows slide in from both sides.
	 */
	private int panelOffset;
	private int spawnTimer;
	/**
	 * Counts the unplayed levels opened so far in the current pass.
	 */
	private int unlockCount;
	private int levelCount;
	/**
	 * Stored as a positive size; scrollY ranges from -minScroll up to maxScroll 0.
	 */
	private int minScroll;
	private int maxScroll;
	private int panelX;
	/**
	 * Scene requested after slide-out: 13 for the back button, 4 for a chosen level.
	 */
	private int nextState;
	private boolean atRest;
	private final int columns = 1;
	private final int topY = 85;
	private final int rowHeight = 58;
	private final int minVisibleY = 27;
	private final int maxVisibleY = 413;
	private final int startIndex = 1;
	private final int hiddenPanelX = -350;
	private final int shownPanelX = 0;
	private final int panelSpeed = 12;
	private final int offscreenX = 520;
	private final int restX = 450;
	private final int panelEase = 8;
	private final float trackScaleY = 1.077F;
	private final float barMaxHeight = 309.94702F;
	private final float barX = 314.0F;
	private final float barY = 85.0F;

	private void drawLevelRow(boolean unlocked, int i, int indent, int y) {
		int x;

		// With panelOffset -350 and indent 1, even rows start at x -349 and odd rows at x 351.
		if (i % 2 == 0)
			x = panelOffset + indent;
		else
			x = indent - panelOffset;
		if (GameState.world == 4)
			Engine.spriteRenderer.drawSprite(levelSprites[1][i % 2], x, y, 1);
		else
			Engine.spriteRenderer.drawSprite(levelSprites[0][i % 2], x, y, 1);
		Engine.spriteRenderer.drawSprite(35, x + 92, y + 16, 1);
		Engine.spriteRenderer.drawSprite(36, x + 194, y + 16, 1);
		if (unlocked) {
			Engine.spriteRenderer.drawSprite(21, x + 25, y + 27, 1);
			GameUtil.drawNumber(i + 1, x + 25, y + 25, 12, 1, 5, digitSprites, 1);
			GameUtil.drawNumber(GameData.getScore(i), x + 92, y + 37, 12, 1, 5, digitSprites, 1);
			GameUtil.drawNumber(GameData.getBest(i), x + 194, y + 37, 12, 1, 5, digitSprites, 1);
			if (GameData.getScore(i) == 0)
				Engine.spriteRenderer.drawSpriteEx(42, x + 294, y + 18, 2, 1.0F, 1.0F, 1.0F, 1.0F, pulseScale, pulseScale, 45.0F,
						false, false);
		} else {
			Engine.spriteRenderer.drawSprite(22, x + 25, y + 27, 1);
			Engine.spriteRenderer.drawSprite(39, x + 25, y + 25, 1);
			Engine.spriteRenderer.drawSprite(40, x + 92, y + 37, 1);
			Engine.spriteRenderer.drawSprite(40, x + 194, y + 37, 1);
		}
		// Fills the first s of three star slots with sprite 37 and the rest with 38; s 2 gives 37,
		// 37, 38.
		int s = GameData.getStars(i);
		for (int j = 0; j < 3; j++)
			if (s > j)
				Engine.spriteRenderer.drawSprite(37, x + 250 + j * 18, y + 28, 1);
			else
				Engine.spriteRenderer.drawSprite(38, x + 250 + j * 18, y + 28, 1);
	}

	private boolean isVisible(int y) {
		// Bounds are exclusive, so only rows with y from 28 to 412 are drawn or hit-tested.
		return y > minVisibleY && y < maxVisibleY;
	}

	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	// Played levels are always open; of the unplayed ones only the first three are
	private boolean tryUnlock(int i) {
		// Depends on call order within a pass: scores 10, 0, 0, 0, 0 open levels 0 to 3 and close
		// level 4.
		boolean flag = true;
		if (GameData.getScore(i) == 0)
			if (unlockCount < 3)
				unlockCount++;
			else
				flag = false;
		return flag;
	}

	private void showMap() {
		Engine.spriteRenderer.loadTexture("levela.tex", 0, 0);
		Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
		GameState.fadeState = 1;
	}

	private void fadeOut() {
		Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
		GameState.fadeState = 2;
	}

	private void update() {
		MoreGames.getInstance().update();
		synchronized (this) {
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		switch (GameState.status) {
		case 32:
			slideIn();
			break;
		case 33:
			scrollTick();
			break;
		case 34:
			slideOut();
			break;
		}
		advanceRipple(0.2F, 0.003F);
		drawBackground();
		drawLevels();
		drawProgress();
		spawnBubble();
		updateRest();
		handleClicks();
		PauseButton.draw();
		SoundManager.flushSounds();
		SpritePool.updateAll();
		checkSceneChange();
	}

	private void drawBackground() {
		if (GameState.world == 4)
			Engine.spriteRenderer.drawSprite(672, 160, 42, 4);
		else
			Engine.spriteRenderer.drawSprite(41, 160, 42, 4);
		Engine.spriteRenderer.drawSprite(43, 160, 0, 3);
		Engine.spriteRenderer.drawSprite(44, 160, 490, 3);
	}

	private void spawnBubble() {
		// Checks before decrementing, so a reload to 40 gives 41 frames until the next spawn.
		if (spawnTimer-- == 0) {
			int x;

			spawnTimer = GameUtil.randomBelow(30) + 40;
			if (GameState.world == 4)
				x = GameUtil.randomBelow(160) + 80;
			else
				x = GameUtil.randomBelow(260) + 30;
			int y = GameUtil.randomBelow(34) + 24;
			SpritePool.effects[0].spawn(11, x, y, 0, 0);
		}
	}

	private void slideIn() {
		// The button eases to restX 450 while rows slide to 0; mode 33 follows the rows alone,
		// whatever panelX is.
		panelX += GameUtil.clampStep(panelX, restX, GameUtil.scaledInt(panelEase));
		panelOffset += GameUtil.clampStep(panelOffset, shownPanelX, GameUtil.scaledInt(panelSpeed));
		if (panelOffset == shownPanelX)
			GameUtil.setMode(33);
	}

	private void scrollTick() {
		updateLevels();
	}

	private void slideOut() {
		panelX += GameUtil.clampStep(panelX, offscreenX, GameUtil.scaledInt(panelEase));
		panelOffset += GameUtil.clampStep(panelOffset, hiddenPanelX, GameUtil.scaledInt(panelSpeed));
		// Repeats every frame after arrival until the fade-out switches scenes.
		if (panelOffset == hiddenPanelX)
			GameUtil.requestScene(nextState);
	}

	private void updateRest() {
		// True only when panelX is exactly 450; it gates the back key and the button.
		atRest = false;
		if (panelX == restX)
			atRest = true;
		ActionTimer.drawBlinkAndPress(14, 24, 23, 256, panelX, 3, atRest);
	}

	private void handleClicks() {
		ActionTimer.tick();
		switch (ActionTimer.lastId) {
		case 14:
			nextState = 13;
			GameUtil.setMode(34);
			break;
		default:
			break;
		}
		// Resets so tryUnlock gives the same answers as in drawLevels; closed rows are skipped, so
		// their ids cannot start a level.
		resetUnlocks();
		for (int i = 0; i < levelCount; i++) {
			if (!tryUnlock(i))
				continue;
			// Row ids are i + 300, triggered in updateLevels.
			if (ActionTimer.lastId == i + 300) {
				GameState.levelIndex = i;
				nextState = 4;
				GameUtil.setMode(34);
			}
		}
		ActionTimer.lastId = -1;
	}

	private void updateLevels() {
		GameUtil.updateMoveY();
		scrollY -= GameUtil.currentValue();
		clampScroll();
		for (int i = 0; i < levelCount; i++) {
			// Row 3 with scrollY -116 sits at -116 + 85 + 174 = 143.
			int y = scrollY + topY + i * rowHeight;
			if (!isVisible(y))
				continue;
			ActionTimer.drawBlink(i + 300, -1, 18, 1, y, 2);
			// Rows trigger on a release over them, and only in mode 33.
			if (GameUtil.hasActiveLock() && GameUtil.hitTestRelease(19, 1, y))
				ActionTimer.trigger(i + 300);
		}
	}

	private void clampScroll() {
		if (scrollY > maxScroll)
			scrollY = maxScroll;
		// minScroll is positive, so the lower bound is its negation.
		if (scrollY < -minScroll)
			scrollY = -minScroll;
	}

	private void drawLevels() {
		int y = topY;
		resetUnlocks();
		for (int i = 0; i < levelCount; i++) {
			int y2 = scrollY + y;
			boolean unlocked = tryUnlock(i);
			if (isVisible(y2))
				drawLevelRow(unlocked, i, startIndex, y2);
			y += rowHeight;
		}
	}

	private void drawProgress() {
		if (GameState.status == 33) {
			Engine.spriteRenderer.drawSpriteEx(495, barX, topY, 5, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, trackScaleY, 0.0F, false, false);
			// Thumb offset is the scrolled fraction of barMaxHeight; at scrollY equal to
			// -minScroll it is about 309, placing the thumb near y 394.
			int y = (int) (Math.abs((float) scrollY) / Math.abs(minScroll) * barMaxHeight);
			Engine.spriteRenderer.drawSpriteAt(496, barX, y + barY, 5);
		}
	}

	private void resetUnlocks() {
		unlockCount = 0;
	}

	public void enter() {
		atRest = false;
		panelX = offscreenX;
		levelCount = GameData.levelSize(GameState.world);
		panelOffset = hiddenPanelX;
		// firstEmptySlot 5 gives -(5 - 2) * 58 = -174; the later clampScroll keeps this within
		// range.
		scrollY = -(GameData.firstEmptySlot(GameState.world) - 2) * rowHeight;
		maxScroll = 0;
		// 30 levels give 30 * 58 - 386 - 4 = 1350.
		minScroll = levelCount * rowHeight - (maxVisibleY - minVisibleY) - 4;
		GameState.frameCounter = 0;
		GameState.currentScene = GameState.requestedScene;
		clampScroll();
		EventQueue.clear();
		GameUtil.resetState();
		SpritePool.resetAll();
		// update dispatches on GameState.status, which drives the slide-in from here.
		GameUtil.setMode(32);
		showMap();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	public void advanceRipple(float frequency, float elapsedMs) {
		float half = frequency / 2.0F;
		// Triangle wave: with frequency 0.2, pulsePhase % 0.2 lies in [0, 0.2), so pulseScale
		// stays between 0.9 and 1.0.
		pulsePhase += GameUtil.scaled(elapsedMs);
		pulseScale = Math.abs(pulsePhase % frequency - half) - half + 1.0F;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Id 14 makes handleClicks choose scene 13 and start the slide-out.
			if (atRest)
				ActionTimer.trigger(14);
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			synchronized (this) {
				EventQueue.addEntryA(x, y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			synchronized (this) {
				EventQueue.addEntryB(x, y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			synchronized (this) {
				EventQueue.addEntryC(x, y);
			}
		}
		return false;
	}
}
