/*
 * Owns one instance of every scene and forwards frames, keys and touches to the current one. init
 * loads saved data and sound, registers FadeListener with the renderer and enters the splash
 * scene. switchTo maps a scene id to that scene's entry method before making it current. For ids 4
 * and 6 the scene becomes current only if its tryEnter returns true, and id 12 saves data and
 * exits the app. Scenes change scene by calling switchTo once their fade-out has finished.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.PromptTimer;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.utils.FrameTimer;

public class SceneManager implements InputHandler {
	private InputHandler current;
	private SplashScene splashScene;
	private HelpScene helpScene;
	private CardScene cardScene;
	private LevelMapScene mapScene;
	private MenuScene menuScene;
	private ScoreScene scoreScene;
	private OptionsScene optionsScene;
	private LevelScene levelScene;
	private FadeListener fadeListener;

	public SceneManager() {
		current = null;
		splashScene = new SplashScene();
		helpScene = new HelpScene();
		cardScene = new CardScene();
		mapScene = new LevelMapScene();
		menuScene = new MenuScene();
		scoreScene = new ScoreScene();
		optionsScene = new OptionsScene();
		levelScene = new LevelScene();
		fadeListener = new FadeListener(this);
		SpritePool.initPool();
	}

	public static void loadSpriteSheet() {
		Engine.spriteRenderer.loadAnimation("image/sprite.act");
		// Loads images 0 through 52, 53 in all, before finishLoading.
		for (int i = 0; i <= 52; i++)
			Engine.spriteRenderer.loadImage(i);
		Engine.spriteRenderer.finishLoading();
	}

	public void init() {
		GameData.load();
		SoundManager.load();
		SoundManager.applySettings();
		Engine.spriteRenderer.setTransitionListener(fadeListener);
		// The splash scene, id 2, runs first.
		switchTo(2);
		MoreGames.getInstance().setEnabled(true);
		MoreGames.getInstance().setExitScene(12);
		PromptTimer.resetPrompt();
		GameState.gameStarted = false;
	}

	@Override
	public void onFrame(float dt) {
		// current is null until init, so frames and input arriving earlier are dropped.
		if (current != null)
			current.onFrame(dt);
	}

	public final void switchTo(int sceneId) {
		switch (sceneId) {
		case 2:
			splashScene.enter();
			setCurrent(splashScene);
			break;
		case 3:
			cardScene.enter();
			setCurrent(cardScene);
			break;
		case 4:
			// If tryEnter returns false, the previous scene stays current.
			if (menuScene.tryEnter())
				setCurrent(menuScene);
			break;
		case 5:
			menuScene.resume();
			setCurrent(menuScene);
			break;
		case 6:
			if (scoreScene.tryEnter())
				setCurrent(scoreScene);
			break;
		case 7:
			scoreScene.resume();
			setCurrent(scoreScene);
			break;
		case 8:
			optionsScene.enter();
			setCurrent(optionsScene);
			break;
		case 10:
			mapScene.enter();
			setCurrent(mapScene);
			break;
		case 11:
			helpScene.enter();
			setCurrent(helpScene);
			break;
		case 13:
			levelScene.init();
			setCurrent(levelScene);
			break;
		case 12:
			// Saves before exit; no scene is made current.
			GameData.save();
			Engine.activity.exitApp();
		}
	}

	public final void setCurrent(InputHandler inputHandler) {
		current = inputHandler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return current != null ? current.onKeyDown(keyCode, event) : false;
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if (current != null)
			current.onTouch(event);
		// Touches are always reported unhandled, whatever the scene returns.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return current != null ? current.onKeyUp(keyCode, event) : false;
	}

	public final void updateFrame() {
		// The frame delta is passed on to onFrame. The scenes shown ignore it.
		float dt = FrameTimer.getDeltaTime();
		if (current != null)
			current.onFrame(dt);
	}
}
