/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.core;

/**
 * The engine configuration AppView runs with when the activity gives none. The stand-in has no
 * settings to hold.
 */
public class DefaultConfig {
}
