/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.input;

/**
 * Input reaches the game through the activity's key and touch callbacks; the stand-in holds
 * nothing to release.
 */
public class InputManager {
	public void dispose() {
	}
}
