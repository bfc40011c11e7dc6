/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.math;

import java.util.Random;

/**
 * The shared random generator; the game seeds it once at start.
 */
public class MathUtils {
	public static final Random random = new Random();
}
