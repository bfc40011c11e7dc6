/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.utils;

/**
 * Would load the engine's native library. The stand-in is plain Java: there is no native library,
 * and load says so and loads nothing.
 */
public class NativeLoader {
	public static void load() {
		Logger.log("NativeLoader: no native library in the engine stand-in, nothing loaded");
	}
}
