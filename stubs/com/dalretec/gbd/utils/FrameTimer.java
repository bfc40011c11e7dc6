/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.utils;

/**
 * The frame time: the game calls tick() once a frame, and the delta is the seconds between the
 * last two ticks, read from System.currentTimeMillis(). resume() restarts the measure, so a pause
 * does not count as one long frame. setDelta overrides the delta until the next tick.
 */
public class FrameTimer {
	private static long lastTick = System.currentTimeMillis();
	private static float delta;

	public static void tick() {
		long now = System.currentTimeMillis();
		delta = (now - lastTick) / 1000.0F;
		lastTick = now;
	}

	public static void resume() {
		lastTick = System.currentTimeMillis();
	}

	/** Seconds between the last two ticks. */
	public static float getDeltaTime() {
		return delta;
	}

	public static void setDelta(float seconds) {
		delta = seconds;
	}

	/** Nothing to release: the timer is the static state above. */
	public void dispose() {
	}
}
