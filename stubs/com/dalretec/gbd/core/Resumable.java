/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.core;

/**
 * A render view that AppActivity starts, stops, pauses and resumes with the activity.
 */
public interface Resumable {
	void start();

	void stop();

	void pause();

	void resume();
}
