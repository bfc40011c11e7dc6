/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.graphics.texture;

/**
 * Owns the GPU copies of the textures. The stand-in draws on no GPU, so there is nothing to free
 * or to reload: SpriteRenderer keeps the images it loaded.
 */
public class TextureManager {
	public void dispose() {
	}

	/** Marks the GPU copies lost (an old SDK's pause); the stand-in has none. */
	public void invalidate() {
	}
}
