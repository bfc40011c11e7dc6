/*
 * Shows the help pages for a chosen stage and, once the player presses the button, requests the
 * next scene. configure sets the static stage and variant before enter resets scroll, slide and
 * frame state and starts a fade-in. Each frame, update snapshots the touch queue and steps a small
 * state machine (32 slides the button in, 33 idles, 34 slides it out). It then draws the title and
 * button, lets stage 3 drag between two 320-pixel pages, and checks for presses. Once
 * GameState.requestedScene differs from the current scene, it fades out and switches.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.ActionTimer;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PauseButton;
import com.game.JewelsStar.hud.SoundManager;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

public class HelpScene implements InputHandler {
	/**
	 * Only 3 enables the title and page dragging; startLevel maps 3 to scene 3, 4 to 5 and 6 to 7,
	 * and any other value requests nothing.
	 */
	public static int stage;
	/**
	 * 0 selects button ids 14, 24 and 23; any other value selects 15, 372 and 373.
	 */
	public static int variant = 0;
	private static final int[][] spriteIds = { { 365, 366, 367 }, { 368, 369, 370 } };
	private int state;
	private boolean ready;
	private int scrollY;
	/**
	 * X position of the button, moved between hiddenX 520 and shownX 460.
	 */
	private int slidePos;
	private final int hiddenX = 520;
	private final int shownX = 460;
	private final int slideSpeed = 8;
	private final int scrollSpeed = 8;

	public static void configure(int i, int j) {
		stage = i;
		variant = j;
	}

	/**
	 * fadeState 2 marks a running fade-out, so later frames do not restart it; the switch waits
	 * until FadeListener sets fadeOutDone.
	 */
	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	private void showHelp() {
		Engine.spriteRenderer.loadTexture("help_arcade.tex", 0, 0);
		Engine.spriteRenderer.loadTexture("help_mineral.tex", 1, 0);
		// Page 1 sits 320 below page 0, so scrollY 0 shows page 0 and -320 shows page 1.
		Engine.spriteRenderer.setTextureOffset(0, scrollY);
		Engine.spriteRenderer.setTextureOffset(1, scrollY + 320);
		Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
		GameState.fadeState = 1;
	}

	private void fadeOut() {
		Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
		GameState.fadeState = 2;
	}

	private void update() {
		MoreGames.getInstance().update();
		// Locks the same object as the adds in onTouch, so a snapshot never interleaves with a
		// queued touch.
		synchronized (this) {
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		switch (state) {
		case 32:
			slideIn();
			break;
		case 33:
			idle();
			break;
		case 34:
			slideOut();
			break;
		}
		drawTitle();
		scrollHelp();
		onIdle();
		drawButton();
		checkButtons();
		PauseButton.draw();
		SoundManager.flushSounds();
		checkSceneChange();
	}

	private void drawTitle() {
		int i;
		if (stage == 3) {
			// Cycles 0, 1, 2, changing every 8 frames; frameCounter 20 gives 20 / 8 = 2 and 2 % 3
			// = 2.
			i = GameState.frameCounter / 8 % 3;
			// Each side sprite appears only while the pages rest exactly at one end, never during
			// a drag.
			if (scrollY == -320)
				Engine.spriteRenderer.drawSprite(spriteIds[0][i], 30, 77, 4);
			Engine.spriteRenderer.drawSprite(371, 160, 77, 4);
			if (scrollY == 0)
				Engine.spriteRenderer.drawSprite(spriteIds[1][i], 290, 77, 4);
		}
	}

	private void slideIn() {
		slidePos += GameUtil.clampStep(slidePos, shownX, GameUtil.scaledInt(slideSpeed));
		// State changes only once slidePos equals shownX exactly.
		if (slidePos == shownX)
			state = 33;
	}

	private void idle() {
	}

	private void slideOut() {
		slidePos += GameUtil.clampStep(slidePos, hiddenX, GameUtil.scaledInt(slideSpeed));
		// startLevel runs on every frame of state 34 after arrival, so the request repeats until
		// the fade-out switches scenes.
		if (slidePos == hiddenX)
			startLevel();
	}

	private void drawButton() {
		// True only while the button is fully shown, so the back key is ignored during either
		// slide.
		ready = false;
		if (slidePos == shownX)
			ready = true;
		if (variant == 0)
			ActionTimer.drawBlinkAndPress(14, 24, 23, 80, slidePos, 3, ready);
		else
			ActionTimer.drawBlinkAndPress(15, 372, 373, 80, slidePos, 3, ready);
	}

	private void checkButtons() {
		ActionTimer.tick();
		// Ids 14 and 15 belong to the two variants and both start the slide-out; lastId is cleared
		// afterwards so one press acts once.
		switch (ActionTimer.lastId) {
		case 14:
		case 15:
			state = 34;
			break;
		default:
			break;
		}
		ActionTimer.lastId = -1;
	}

	private void startLevel() {
		switch (stage) {
		case 3:
			GameUtil.requestScene(3);
			break;
		case 4:
			GameUtil.requestScene(5);
			break;
		case 6:
			GameUtil.requestScene(7);
			break;
		}
	}

	private void scrollHelp() {
		if (stage == 3) {
			GameUtil.updateMoveX();
			scrollY -= GameUtil.currentValue();
			// Snap the two help pages to a full page once the drag has ended
			if (!GameUtil.isChanged() && scrollY % 320 != 0) {
				// With no motion left, the pages snap by half: scrollY -200 is below -160 and gets
				// +8, while -100 gets -8.
				if (GameUtil.bonusValue == 0) {
					if (scrollY < -160)
						GameUtil.bonusValue = scrollSpeed;
					else
						GameUtil.bonusValue = -scrollSpeed;
				}
				// Residual values smaller than 8 in magnitude are raised to 8 so the snap keeps
				// moving.
				if (GameUtil.bonusValue > 0 && GameUtil.bonusValue < scrollSpeed)
					GameUtil.bonusValue = scrollSpeed;
				if (GameUtil.bonusValue < 0 && GameUtil.bonusValue > -scrollSpeed)
					GameUtil.bonusValue = -scrollSpeed;
			}
			// Keeps scrollY within -320 to 0 after any drag or snap.
			if (scrollY > 0)
				scrollY = 0;
			if (scrollY < -320)
				scrollY = -320;
			Engine.spriteRenderer.setTextureOffset(0, scrollY);
			Engine.spriteRenderer.setTextureOffset(1, scrollY + 320);
		}
	}

	private void onIdle() {
	}

	public void enter() {
		switch (stage) {
		case 6:
			// Stage 6 opens on the second page.
			scrollY = -320;
			break;
		default:
			scrollY = 0;
			break;
		}
		GameState.frameCounter = 0;
		slidePos = hiddenX;
		state = 32;
		// Matching the scenes keeps checkSceneChange idle until a new request.
		GameState.currentScene = GameState.requestedScene;
		EventQueue.clear();
		GameUtil.resetState();
		showHelp();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The back key is reported as handled even when the button is not ready.
		case KeyEvent.KEYCODE_BACK:
			// Id 14 is handled by checkButtons in both variants.
			if (ready)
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
		// Down, move and up go to separate queue entries; the event is always reported unhandled.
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
