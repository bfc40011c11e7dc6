/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd;

import android.view.View;

/**
 * Maps view pixels to game coordinates: the view shows the whole game area stretched over it. A
 * view not laid out yet (size 0) maps 1:1.
 */
public class Viewport {
	public final int gameWidth;
	public final int gameHeight;
	private final View view;

	public Viewport(View view, int gameWidth, int gameHeight) {
		this.view = view;
		this.gameWidth = gameWidth;
		this.gameHeight = gameHeight;
	}

	public float toGameX(float x) {
		int w = view.getWidth();
		return w > 0 ? x * gameWidth / w : x;
	}

	public float toGameY(float y) {
		int h = view.getHeight();
		return h > 0 ? y * gameHeight / h : y;
	}
}
