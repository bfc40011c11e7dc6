/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.utils;

/**
 * Engine log lines, printed to standard output prefixed "log: " while enabled (the default).
 */
public class Logger {
	private static boolean enabled = true;

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static void log(String message) {
		if (enabled)
			System.out.println("log: " + message);
	}
}
