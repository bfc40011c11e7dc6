/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.graphics.transition;

/**
 * Told by SpriteRenderer when a fade has finished, after the frame that completed it.
 */
public interface TransitionListener {
	void onFadeInFinished();

	void onFadeOutFinished();
}
