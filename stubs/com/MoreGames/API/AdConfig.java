/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

/**
 * Ad settings. Holds only what the game sets.
 */
public class AdConfig {

	/** Set by the activity when the game area is the small 320 x 480 one. */
	public static boolean smallScreen = false;
}
