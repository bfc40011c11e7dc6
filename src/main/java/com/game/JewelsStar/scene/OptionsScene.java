/*
 * Runs the options screen. Each frame it draws the music and sound toggles at x 160 and a back
 * button, and turns this frame's press into a setting change. Once a scene is requested, it fades
 * out and switches. The toggles change the settings at once; only button 14, or the back key
 * through it, calls GameData.save and then asks for scene 3. enter must run first, so currentScene
 * matches and the fade-in starts.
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

/**
 * Options screen: button 7 switches the music and button 8 the sound effects, each showing its
 * new state. Back saves the choice and returns to the title.
 */
public class OptionsScene implements InputHandler {
	private static final int toggleX = 160;

	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	private void showOptions() {
		Engine.spriteRenderer.loadTexture("options.tex", 0, 0);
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
			// Locks the same object as onTouch, so copying the queue never overlaps an addEntry
			// call.
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		drawButtons();
		checkButtons();
		PauseButton.draw();
		SoundManager.flushSounds();
		SpritePool.updateAll();
		// Last, so the back button's request starts fading out in the frame it is pressed.
		checkSceneChange();
	}

	private boolean isReady() {
		// True only after the fade-in ends and while no switch is waiting; it reaches every button
		// and the back key.
		return GameState.fadeInDone && GameState.currentScene == GameState.requestedScene;
	}

	private void drawButtons() {
		boolean ready = isReady();
		GameUtil.drawMusicButton(toggleX, 200, 3, ready);
		GameUtil.drawSoundButton(toggleX, 280, 3, ready);
		// Id 14 is the back button; onKeyDown triggers the same id, so the back key saves as well.
		ActionTimer.drawBlinkAndPress(14, 24, 23, 256, 450, 3, ready);
	}

	private void checkButtons() {
		ActionTimer.tick();
		switch (ActionTimer.lastId) {
		case 7:
			GameUtil.toggleMusicSetting();
			break;
		case 8:
			GameUtil.toggleSoundSetting();
			break;
		case 14:
			// The save runs only here, once, on leaving, not on each toggle.
			GameData.save();
			GameUtil.requestScene(3);
			break;
		default:
			break;
		}
		// Cleared after reading, so one press acts on one frame.
		ActionTimer.lastId = -1;
	}

	/**
	 * Unlike the title's enter, this one makes no playBgm call.
	 */
	public void enter() {
		GameState.frameCounter = 0;
		GameState.currentScene = GameState.requestedScene;
		EventQueue.clear();
		GameUtil.resetState();
		ActionTimer.reset();
		SpritePool.resetAll();
		showOptions();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The back key works as the back button.
		case KeyEvent.KEYCODE_BACK:
			// Without isReady, the key could save and request the title during a fade or while a
			// switch waits.
			if (isReady())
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
		// Returns false for every touch; input reaches the scene only through the queue.
		return false;
	}
}
