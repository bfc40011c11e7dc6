/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

/**
 * The promotion shown on the results screen. Nothing is shown.
 */
public class Promotion {

	public static void prepare() {
	}

	public static void show() {
	}
}
