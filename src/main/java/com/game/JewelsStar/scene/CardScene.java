/*
 * Runs the title screen. Each frame it draws five buttons, stacked from y 170 and 60 apart, and
 * turns the press it reads into a game mode plus a scene request. Once the requested scene differs
 * from the current one, it fades out and switches. Touches arrive on another call path and go into
 * EventQueue under a lock on this scene; each frame copies them out under the same lock before
 * anything reads input. enter must run before the first frame, since it sets currentScene, clears
 * input and starts the fade-in.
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
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

/**
 * Title screen: one button for each game type, options and help. The buttons take touches only
 * once the fade-in has finished and no other scene has been asked for.
 */
public class CardScene implements InputHandler {
	/**
	 * Each frame's index gives its button id (index + 1) and its y; the fifth, index 4, sits at
	 * 170 + 4 * 60 = 410.
	 */
	private static final int[] buttonFrames = { 690, 691, 692, 693, 694 };
	private static final int blinkFrame = 23;
	private static final int firstY = 170;
	private static final int rowHeight = 60;

	/**
	 * The first frame after a request starts the fade-out and sets fadeState to 2. Later frames
	 * skip that step and only wait for fadeOutDone before switching.
	 */
	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	private void showTitle() {
		Engine.spriteRenderer.loadTexture("title.tex", 0, 0);
		Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
		GameState.fadeState = 1;
	}

	private void fadeOut() {
		Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
		GameState.fadeState = 2;
	}

	private void update() {
		MoreGames.getInstance().update();
		// Locks the same object as the addEntry calls in onTouch, so copying the queue and adding
		// to it never run at once.
		synchronized (this) {
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		drawButtons();
		checkButtons();
		PauseButton.draw();
		SoundManager.flushSounds();
		SpritePool.updateAll();
		// Runs last, so a scene asked for by a button in this frame starts its fade-out in the
		// same frame.
		checkSceneChange();
	}

	/**
	 * Passed to every button and used to gate the back key, so during a fade or a pending switch
	 * they are told the screen is not ready.
	 */
	private boolean isReady() {
		return GameState.fadeInDone && GameState.currentScene == GameState.requestedScene;
	}

	private void drawButtons() {
		boolean ready = isReady();
		// Button ids 1 to 5 follow the frames: levels, arcade, mineral, options, help.
		for (int i = 0; i < buttonFrames.length; i++)
			ActionTimer.drawBlinkAndPress(i + 1, buttonFrames[i], blinkFrame, 160, firstY + i * rowHeight, 3,
					ready);
	}

	private void checkButtons() {
		ActionTimer.tick();
		switch (ActionTimer.lastId) {
		case 1:
			GameState.mode = 1;
			GameUtil.requestScene(13);
			break;
		case 2:
			GameState.mode = 3;
			GameUtil.requestScene(4);
			break;
		case 3:
			GameState.mode = 2;
			GameUtil.requestScene(6);
			break;
		case 4:
			GameUtil.requestScene(8);
			break;
		case 5:
			HelpScene.configure(3, 0);
			GameUtil.requestScene(11);
			break;
		default:
			break;
		}
		// Cleared after reading, so the next frame sees no press unless a new one is recorded.
		ActionTimer.lastId = -1;
	}

	/**
	 * currentScene takes requestedScene first, so checkSceneChange sees nothing pending and does
	 * not fade straight back out.
	 */
	public void enter() {
		GameState.frameCounter = 0;
		GameState.currentScene = GameState.requestedScene;
		EventQueue.clear();
		GameUtil.resetState();
		ActionTimer.reset();
		SpritePool.resetAll();
		showTitle();
		SoundManager.playBgm();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The back key leaves the game through scene 12, which saves first.
		case KeyEvent.KEYCODE_BACK:
			if (isReady())
				GameUtil.requestScene(12);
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
		// Returns false for every touch; the scene reacts to touches only through the queued
		// entries.
		return false;
	}
}
