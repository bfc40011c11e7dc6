/*
 * Stand-in for the 2D engine (com.dalretec.gbd): only the members the game and AppActivity call.
 */
package com.dalretec.gbd.particles;

/**
 * The engine's particle system. The game only sets its limits and never emits, so nothing is
 * drawn.
 */
public class ParticleSystem {
	/** Sets the limits: particles in all, emitters, particles per emitter. None is emitted. */
	public void setup(int maxParticles, int maxEmitters, int maxPerEmitter) {
	}
}
