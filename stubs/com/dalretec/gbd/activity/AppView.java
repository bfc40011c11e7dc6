/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.Viewport;
import com.dalretec.gbd.core.AppListener;
import com.dalretec.gbd.core.DefaultConfig;

/**
 * The game loop and the view the game is shown in. While resumed it runs a frame every 16 ms on
 * the main looper: the listener's onStart once before the first frame, then update and drawFrame,
 * then the renderer finishes the frame (fades advance by the time since the last frame, and the
 * frame's draws become what the screen shows). The view itself is a plain View; the picture is
 * kept by SpriteRenderer, which can write it to a PNG.
 */
public class AppView {
	/** Milliseconds between frames. */
	private static final int FRAME_MS = 16;

	public View renderView;
	private final AppListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private boolean running;
	private long lastFrame;
	private int surfaceWidth = -1;
	private int surfaceHeight = -1;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running)
				return;
			runFrame();
			if (running)
				handler.postDelayed(this, FRAME_MS);
		}
	};

	public AppView(AppActivity activity, AppListener listener, AppParams params, DefaultConfig config) {
		this.listener = listener;
		renderView = new View(activity);
		Engine.viewport = new Viewport(renderView, params.width, params.height);
	}

	public View getView() {
		return renderView;
	}

	private void runFrame() {
		if (renderView.getWidth() != surfaceWidth || renderView.getHeight() != surfaceHeight) {
			surfaceWidth = renderView.getWidth();
			surfaceHeight = renderView.getHeight();
			listener.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
		}
		if (!started) {
			started = true;
			listener.onStart();
		}
		listener.update();
		listener.drawFrame();
		long now = System.currentTimeMillis();
		Engine.spriteRenderer.finishFrame((now - lastFrame) / 1000.0F);
		lastFrame = now;
	}

	/** Stops the frames; the listener hears onPause. */
	public void pause() {
		if (running) {
			running = false;
			handler.removeCallbacks(frame);
		}
		listener.onPause();
	}

	/** Starts the frames (the first one 16 ms from now); the listener hears onResume. */
	public void resume() {
		listener.onResume();
		if (!running) {
			running = true;
			lastFrame = System.currentTimeMillis();
			handler.postDelayed(frame, FRAME_MS);
		}
	}

	/** Stops the frames for good. */
	public void dispose() {
		running = false;
		handler.removeCallbacks(frame);
	}
}
