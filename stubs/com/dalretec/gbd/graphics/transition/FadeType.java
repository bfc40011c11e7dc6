/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.graphics.transition;

/**
 * The fades SpriteRenderer.startFade runs.
 */
public enum FadeType {
	/** From a black screen to the picture. */
	FadeInFromBlack,
	/** From the picture to a black screen, which stays until the next fade in. */
	FadeOutToBlack
}
