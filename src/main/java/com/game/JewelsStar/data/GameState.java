/*
 * Keeps every value the scenes share between frames as public static fields, with no methods, so
 * all scenes, the board and the HUD read and write one copy. The scenes compare currentScene with
 * requestedScene each frame to decide when to fade out and switch. They set fadeState to 1 when a
 * fade-in starts and to 2 when a fade-out starts.
 */
package com.game.JewelsStar.data;

/**
 * Shared run-time state of the game, read and written by the scenes, the board and the HUD. mode
 * is the game type (1 levels, 2 mineral, 3 arcade); status is what GameUtil.setMode sets.
 */
public class GameState {

	public static int mode = 0;
	public static int status = 0;
	public static int prevMode = 0;
	public static int world = 0;
	public static int levelIndex = 0;
	public static int scorePending = 0;
	public static int scoreBanked = 0;
	public static int bestScore = 0;
	public static int timerBase = 0;
	public static int totalScore = 0;
	public static int frameCounter = 0;
	public static int shakeX = 0;
	public static int shakeY = 0;
	public static int penalty = 0;
	public static int penaltyTicks = 0;
	public static boolean flashPending = false;
	public static int requestedScene = 0;
	public static int currentScene = 0;
	public static int fadeState = 0;
	public static boolean fadeInDone = false;
	public static boolean fadeOutDone = false;
	public static boolean dataLoaded = false;
	public static boolean gameStarted = false;
	public static boolean resumed = false;
	public static boolean frameDrawn = false;
	public static int arcadeStage = 0;
	public static int arcadeScore = 0;
}
