/*
 * Runs a levels or arcade game frame by frame. It copies queued touches, updates the board unless
 * status holds the pause or a panel, draws the board and the HUD, then acts on status and on the
 * button pressed this frame. Status 2 deals again and returns to 6, 3 opens the next arcade stage
 * through 5, 9 draws the pause panel, 10 and 11 the result panels and 13 the rating prompt.
 * tryEnter starts a fresh game; resume comes back from help with everything kept. Any scene
 * request makes checkSceneChange fade out and switch.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.CellGrid2;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.ActionTimer;
import com.game.JewelsStar.hud.EventDispatcher;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PauseButton;
import com.game.JewelsStar.hud.PromptTimer;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.hud.StageScreen;
import com.game.JewelsStar.hud.StatusBar;
import com.game.JewelsStar.hud.TimeBonusBar;
import com.game.JewelsStar.hud.TimerHud;
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

/**
 * The game for modes 1 (levels) and 3 (arcade). The board, the HUD and the panels do the work; this
 * scene runs them each frame and acts on the status and on the panels' buttons. The board is left
 * alone while paused and while a panel (10, 11, 13) shows.
 */
public class MenuScene implements InputHandler {
	// Pause panel buttons, ScoreScene's too; quit shares id 6 with the result panels' leave button.
	static final int resumeId = 103;
	/**
	 * ScoreScene copies both ids and calls drawPausePanel, so changing these moves the pause
	 * buttons of both scenes.
	 */
	static final int helpId = 104;

	private void checkSceneChange() {
		if (GameState.currentScene != GameState.requestedScene) {
			if (GameState.fadeState != 2)
				fadeOut();
			if (GameState.fadeOutDone)
				GameApp.screen.switchTo(GameState.requestedScene);
		}
	}

	private void showGame() {
		Engine.spriteRenderer.loadTexture("game.tex", 0, 0);
		Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
		GameState.fadeState = 1;
	}

	private void fadeOut() {
		Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
		GameState.fadeState = 2;
	}

	/**
	 * The snapshot comes first, so every later step reads this frame's touches. checkSceneChange
	 * comes last, so a request made by a button this frame starts fading out at once.
	 */
	private void update() {
		MoreGames.getInstance().update();
		synchronized (this) {
			EventQueue.saveSnapshot();
		}
		GameUtil.updateTiming();
		// Only updating stops under a panel; CellGrid2.draw below still runs, so the board is
		// drawn behind the pause and result panels.
		if (isLive()) {
			Board.updateGame();
			CellGrid2.update();
		}
		CellGrid2.draw();
		SpritePool.updateAll();
		EventDispatcher.dispatchEvents();
		GameUtil.tickPenalty();
		StatusBar.drawHud();
		updateStatus();
		GameUtil.flushFlash();
		// After everything that pauses the timer in this frame.
		TimerHud.updateTimer();
		PauseButton.draw();
		SoundManager.flushSounds();
		checkSceneChange();
	}

	// Board.clearFirstGem sets 10 or 11 on every frame once the board is empty, so the board must
	// not run under a panel.
	private boolean isLive() {
		switch (GameState.status) {
		// Status 9 (pause) and 13 (rating prompt) hold the board still as well.
		case 9:
		case 10:
		case 11:
		case 13:
			return false;
		default:
			return true;
		}
	}

	private void updateStatus() {
		switch (GameState.status) {
		case 2:
			// No moves: deal again
			Board.resetBoard();
			// Moving on to 6 at once means status 2 is acted on for one frame only.
			GameUtil.setMode(6);
			break;
		case 3:
			// Arcade stage cleared; levelIndex has already moved on. The new bar starts from the
			// score reached.
			Board.resetBoard();
			GameState.timerBase = GameState.scoreBanked + GameState.scorePending;
			TimerHud.resetTimer();
			// The same status startGame sets, so a new stage opens like a new game but keeps its
			// score.
			GameUtil.setMode(5);
			break;
		case 9:
			TimerHud.pause();
			drawPausePanel();
			break;
		case 10:
			StageScreen.render();
			break;
		case 11:
			TimeBonusBar.draw();
			break;
		case 13:
			// The prompt stands between the level's end and the results, so it costs no time
			// bonus.
			TimerHud.pause();
			PromptTimer.showRatePrompt();
			break;
		}
		// Runs on every status, so a panel's button acts in the frame it fires.
		checkButtons();
	}

	/**
	 * The pause panel: it dims the screen like the other panels and shows three buttons, resume,
	 * help and quit, on the frames of start, help and leave. ScoreScene shows it too.
	 */
	static void drawPausePanel() {
		GameUtil.requestRedraw();
		ActionTimer.drawBlinkAndPress(resumeId, 372, 373, 160, 200, 6, true);
		ActionTimer.drawBlinkAndPress(helpId, 694, 23, 160, 260, 6, true);
		ActionTimer.drawBlinkAndPress(6, 377, 23, 160, 320, 6, true);
	}

	private void checkButtons() {
		ActionTimer.tick();
		switch (ActionTimer.lastId) {
		case 105:
		case 17:
			// Next level; past the world's last level it goes back to the map.
			if (GameState.levelIndex + 1 < GameData.levelSize(GameState.world)) {
				GameState.levelIndex++;
				restart();
			} else {
				GameUtil.requestScene(10);
			}
			break;
		case 102:
			// In mode 3, startGame sets levelIndex from arcadeStage again, so the run restarts
			// from the saved continue point.
			restart();
			break;
		case 6:
			// Mode 1 returns to scene 10; mode 3 returns to scene 3, the title.
			if (GameState.mode == 1)
				GameUtil.requestScene(10);
			else
				GameUtil.requestScene(3);
			break;
		case 201:
			// Each answer is stored and then moves on to status 10, so the results follow
			// whichever answer is picked; only answer 2 resets the prompt.
			GameData.setRatingAnswer(1);
			GameUtil.openJewelsStarStore();
			GameUtil.setMode(10);
			break;
		case 202:
			GameData.setRatingAnswer(2);
			PromptTimer.resetPrompt();
			GameUtil.setMode(10);
			break;
		case 203:
			GameData.setRatingAnswer(3);
			GameUtil.setMode(10);
			break;
		case resumeId:
			// Restores the status kept in prevMode rather than a fixed value.
			GameUtil.setMode(GameState.prevMode);
			break;
		case helpId:
			// Help opens at stage 4; coming back goes through resume, which keeps this board.
			HelpScene.configure(4, 0);
			GameUtil.requestScene(11);
			break;
		default:
			break;
		}
		ActionTimer.lastId = -1;
	}

	/**
	 * Mode 1 plays the level picked on the map against its best; mode 3 goes on from the saved
	 * stage and score against the top score.
	 */
	private void startGame() {
		// Both score halves are zeroed first, so a level always starts at 0. Mode 3 then sets
		// scoreBanked and timerBase back from arcadeScore, so the run's points return.
		GameState.scorePending = 0;
		GameState.scoreBanked = 0;
		switch (GameState.mode) {
		case 1:
			GameState.bestScore = GameData.getBest(GameState.levelIndex);
			break;
		case 3:
			GameData.copyToConfig();
			GameState.levelIndex = GameState.arcadeStage;
			GameState.scoreBanked = GameState.arcadeScore;
			GameState.timerBase = GameState.arcadeScore;
			GameState.bestScore = GameData.topScores[0];
			break;
		}
		// Runs after levelIndex and timerBase are set, because TimerHud.resetTimer works out the
		// goal from those two. Example: stage index 3 starting at 12000 gives 20400.
		Board.initLevel();
		TimerHud.resetTimer();
		GameUtil.setMode(5);
	}

	private void restart() {
		// Sprites are cleared before startGame, so nothing from the finished game stays on the new
		// board.
		SpritePool.resetAll();
		startGame();
	}

	/**
	 * Always returns true. currentScene is set before the game starts and fades in, so the first
	 * frame sees no pending switch.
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
		SoundManager.playBgm();
		return true;
	}

	/**
	 * Back from help (id 5): the board, the sprites and the status stay as they were.
	 */
	public void resume() {
		// Unlike tryEnter, leaves ActionTimer, SpritePool and the frame count alone and calls
		// neither startGame nor playBgm.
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
		// The back key pauses the play, resumes from the pause and leaves the result panels.
		case KeyEvent.KEYCODE_BACK:
			// Only status 6 pauses; during the banner (5) or the prompt (13) the key is taken with
			// nothing done.
			switch (GameState.status) {
			case 6:
				GameUtil.setMode(9);
				break;
			case 9:
				// Triggering the button's id sends the key down the same path in checkButtons as a
				// tap.
				ActionTimer.trigger(resumeId);
				break;
			case 10:
			case 11:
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
		// Touches are only queued here, under the lock saveSnapshot takes in update.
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
