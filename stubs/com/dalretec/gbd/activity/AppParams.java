/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.activity;

import com.dalretec.gbd.core.DefaultConfig;

/**
 * The game area size AppActivity asks for, and the configuration (null: the default).
 */
public class AppParams {
	public int width;
	public int height;
	public DefaultConfig config;
}
