/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.core;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game, as AppView drives it: onStart once before the first frame, then update and
 * drawFrame each frame; onPause and onResume follow the activity.
 */
public interface AppListener {
	void update();

	void drawFrame();

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onPause();

	void onResume();

	void onStart();
}
