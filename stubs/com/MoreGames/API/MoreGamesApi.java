/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

/**
 * The prompt shown after a level's time is up. Nothing is shown.
 */
public class MoreGamesApi {

	public static void prepare() {
	}

	public static void show() {
	}
}
