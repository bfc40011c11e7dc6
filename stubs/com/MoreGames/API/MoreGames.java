/*
 * Stand-in for the ad and promotion service (com.MoreGames.API): only the members the game
 * calls, doing nothing visible beyond what each comment says.
 */
package com.MoreGames.API;

/**
 * The "more games" overlay. It shows nothing, so the settings the game gives it change nothing.
 */
public class MoreGames {

	private static MoreGames instance;

	private MoreGames() {
	}

	/** Called by the splash scene; makes the one instance. */
	public static void prepare() {
		getInstance();
	}

	public static MoreGames getInstance() {
		if (instance == null)
			instance = new MoreGames();
		return instance;
	}

	public void setEnabled(boolean enabled) {
	}

	/** The scene id the game switches to when the overlay asks to leave. */
	public void setExitScene(int sceneId) {
	}

	/** Called once per frame by the scenes; there is no overlay to run. */
	public void update() {
	}
}
