/*
 * Runs a mineral game frame by frame. After copying queued touches it acts on status first: 2
 * deals again and plays on, 9 draws the shared pause panel, 10 the results, and any other status
 * updates and draws both boards. Then it runs sprites, events, the HUD and the buttons, and
 * switches scene once one is requested. Unlike MenuScene, one status switch both picks the panel
 * and decides whether the board runs. startGame opens at 14 rather than 5. tryEnter starts a new
 * game; resume comes back from help with everything kept.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.Board2;
import com.game.JewelsStar.board.CellGrid2;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.ActionTimer;
import com.game.JewelsStar.hud.EventDispatcher;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PauseButton;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.hud.StageScreen;
import com.game.JewelsStar.hud.StatusBar;
import com.game.JewelsStar.hud.TimerHud;
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

/**
 * The game for mode 2 (mineral): gems above, rock below, on the 7 x 14 board. Board and Board2, the
 * HUD and the result panel do the work; this scene runs them each frame and acts on the status and
 * on the panels' buttons. The board is left alone while paused (9) and under the results (10).
 */
public class ScoreScene implements InputHandler {
	// Pause panel buttons, MenuScene's; quit shares id 6 with the result panel's leave button.
	private static final int resumeId = MenuScene.resumeId;
	/**
	 * Taken from MenuScene, so the buttons drawPausePanel draws fire the ids this scene checks.
	 */
	private static final int helpId = MenuScene.helpId;

	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	private void showGame() {
		Engine.spriteRenderer.loadTexture("mineral.tex", 0, 0);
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
			// Shares the lock with onTouch's addEntry calls, so the copy and a new touch never
			// overlap.
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		switch (GameState.status) {
		case 2:
			// The no-moves banner has gone: deal the gems again and play on. The rock stays.
			Board.resetBoard();
			GameUtil.setMode(6);
			// Updated in the same frame, so the new deal is drawn in this frame too.
			updateBoard();
			break;
		case 9:
			TimerHud.pause();
			// Neither board is updated nor drawn here, unlike MenuScene, which still draws its
			// board under the pause.
			MenuScene.drawPausePanel();
			break;
		case 10:
			// Board.clearFirstGem sets 10 on every frame once the board is empty, so the board
			// does not run under the results.
			StageScreen.render();
			break;
		default:
			// 14, the start banner, and 6, play
			updateBoard();
			break;
		}
		// These run on every status, so sprites and events keep going under the pause and the
		// results.
		SpritePool.updateAll();
		EventDispatcher.dispatchEvents();
		GameUtil.tickPenalty();
		StatusBar.drawHud();
		checkButtons();
		GameUtil.flushFlash();
		// After everything that pauses the timer in this frame.
		TimerHud.updateTimer();
		PauseButton.draw();
		SoundManager.flushSounds();
		// Last, so a quit pressed this frame starts its fade-out at once.
		checkSceneChange();
	}

	private void updateBoard() {
		// The game logic runs before Board2 refreshes, and each grid is updated before it is
		// drawn, so the drawing shows this frame's state.
		Board.updateGame();
		Board2.refresh();
		Board2.draw();
		CellGrid2.update();
		CellGrid2.draw();
	}

	private void checkButtons() {
		ActionTimer.tick();
		switch (ActionTimer.lastId) {
		case 102:
			// Sprites are cleared before startGame, so nothing from the old game is left.
			SpritePool.resetAll();
			startGame();
			break;
		case 6:
			// Quit from the pause and leave from the results both go to scene 3, the title.
			GameUtil.requestScene(3);
			break;
		case resumeId:
			// Restores the status kept in prevMode rather than a fixed one.
			GameUtil.setMode(GameState.prevMode);
			break;
		case helpId:
			// Help opens at stage 6 here, where MenuScene uses 4.
			HelpScene.configure(6, 0);
			GameUtil.requestScene(11);
			break;
		default:
			break;
		}
		ActionTimer.lastId = -1;
	}

	/**
	 * Depth points (totalScore) and gems (scorePending) start at 0; the clock gets two minutes.
	 */
	private void startGame() {
		GameState.scorePending = 0;
		GameState.scoreBanked = 0;
		// totalScore is zeroed only by this scene; MenuScene.startGame leaves it as it is.
		GameState.totalScore = 0;
		Board.initLevel();
		TimerHud.resetTimer();
		// Status 14 falls into update's default case, so the board runs during the start banner.
		GameUtil.setMode(14);
	}

	/**
	 * Always returns true. currentScene is set before the game starts, so the first frame sees no
	 * pending switch.
	 */
	public boolean tryEnter() {
		GameState.frameCounter = 0;
		GameState.currentScene = GameState.requestedScene;
		EventQueue.clear();
		GameUtil.resetState();
		ActionTimer.reset();
		SpritePool.resetAll();
		startGame();
		showGame();
		// Scene 6 plays music track 2.
		SoundManager.playBgm();
		return true;
	}

	/**
	 * Back from help (id 7): the board, the sprites and the status stay as they were.
	 */
	public void resume() {
		// Unlike tryEnter, does not reset ActionTimer, SpritePool or the frame count, and neither
		// restarts the game nor the music.
		GameState.currentScene = GameState.requestedScene;
		EventQueue.clear();
		GameUtil.resetState();
		showGame();
	}

	@Override
	public void onFrame(float dt) {
		update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// The back key pauses the play, resumes from the pause and leaves the results.
		case KeyEvent.KEYCODE_BACK:
			// Only status 6 pauses; the key is taken with nothing done under 14 and 2.
			switch (GameState.status) {
			case 6:
				GameUtil.setMode(9);
				break;
			case 9:
				ActionTimer.trigger(resumeId);
				break;
			case 10:
				ActionTimer.trigger(6);
				break;
			default:
				break;
			}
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
