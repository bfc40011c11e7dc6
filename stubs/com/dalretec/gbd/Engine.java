/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd;

import com.dalretec.gbd.activity.AppHost;
import com.dalretec.gbd.activity.AppView;
import com.dalretec.gbd.audio.SoundManager;
import com.dalretec.gbd.files.assets.AssetManager;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.dalretec.gbd.graphics.texture.TextureManager;
import com.dalretec.gbd.input.InputManager;
import com.dalretec.gbd.particles.ParticleSystem;
import com.dalretec.gbd.utils.FrameTimer;

/**
 * The engine's subsystems, one static field each. AppActivity.initGame fills them, AppView sets
 * the viewport; the particle system exists from the start, since main sets it up without anyone
 * creating it.
 */
public class Engine {
	public static AssetManager assets;
	public static AppView appView;
	public static TextureManager textures;
	public static SoundManager audio;
	public static InputManager input;
	public static FrameTimer frameTimer;
	/** The activity; callers cast it to Activity or Context. */
	public static AppHost activity;
	public static SpriteRenderer spriteRenderer;
	public static Viewport viewport;
	public static ParticleSystem particles = new ParticleSystem();
}
