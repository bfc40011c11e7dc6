/*
 * Shows the logo on entry, loads the sprite sheet once the fade-in has finished, and after at
 * least three seconds fades out and switches to scene 3. enter resets the shown flag and start
 * time and begins the fade-in. update then polls GameState.fadeInDone and fadeOutDone, which
 * FadeListener sets.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

public class SplashScene implements InputHandler {
	private boolean shown;
	private long startTime;
	private long now;

	private void checkTimeout() {
		// The timeout is checked only after the sprite sheet has loaded; the switch waits for
		// fadeOutDone and always targets id 3 rather than GameState.requestedScene.
		if (shown && isExpired()) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(3);
		}
	}

	private void showLogo() {
		Engine.spriteRenderer.loadTexture("logo.tex", 0, 0);
		Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
		GameState.fadeState = 1;
		MoreGames.prepare();
	}

	private void fadeOut() {
		Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
		GameState.fadeState = 2;
	}

	private void update() {
		synchronized (this) {
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		loadOnce();
		checkTimeout();
	}

	private void loadOnce() {
		// shown limits loading to once per entry, and only after the fade-in completes.
		if (GameState.fadeInDone && !shown) {
			shown = true;
			SceneManager.loadSpriteSheet();
		}
	}

	private void resetTimer() {
		// Wall-clock milliseconds, compared in isExpired.
		startTime = System.currentTimeMillis();
	}

	// The logo stays for at least three seconds
	private boolean isExpired() {
		now = System.currentTimeMillis();
		return now - startTime > 3000;
	}

	public void enter() {
		shown = false;
		resetTimer();
		// Matching the scenes here means later requests start from a settled state.
		GameState.currentScene = GameState.requestedScene;
		showLogo();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Touches are queued as in the other scenes, though this scene only snapshots them in
		// update.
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
