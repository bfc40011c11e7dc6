/*
 * Receives the renderer's fade callbacks and records them in GameState, where scenes poll
 * fadeInDone and fadeOutDone each frame; after a fade-out it also frees texture slots 0 and 1.
 */
package com.game.JewelsStar.scene;

import com.game.JewelsStar.data.GameState;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.TransitionListener;

class FadeListener implements TransitionListener {
	final SceneManager manager;

	FadeListener(SceneManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFadeInFinished() {
		GameState.fadeInDone = true;
		GameState.fadeOutDone = false;
	}

	@Override
	public void onFadeOutFinished() {
		GameState.fadeOutDone = true;
		GameState.fadeInDone = false;
		Engine.spriteRenderer.unloadTexture(0);
		Engine.spriteRenderer.unloadTexture(1);
	}
}
