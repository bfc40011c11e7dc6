/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

import android.content.Context;

/**
 * The ad banner's life cycle. No ad is fetched or shown; the activity calls these from its own
 * life cycle.
 */
public class AdManager {

	/** Called once from the activity's onCreate. */
	public static void init(Context context) {
	}

	public static void start() {
	}

	public static void show() {
	}

	/** Called from the activity's onPause when it is not finishing. */
	public static void pause() {
	}

	public static void resume() {
	}

	/** Called from the activity's onPause when it is finishing. */
	public static void exit() {
	}
}
