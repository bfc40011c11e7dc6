/*
 * Receives the engine's lifecycle, frame and input callbacks and hands them to one static
 * SceneManager. Frame pacing lives in drawFrame, which ticks the HUD timer and FrameTimer, raises
 * GameState.frameDrawn and then sleeps briefly. onResume restarts FrameTimer and flags
 * GameState.resumed.
 */
package com.game.JewelsStar;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.TimerHud;
import com.game.JewelsStar.scene.SceneManager;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.core.AppListener;
import com.dalretec.gbd.math.MathUtils;
import com.dalretec.gbd.utils.FrameTimer;
import com.dalretec.gbd.utils.Logger;

import javax.microedition.khronos.opengles.GL10;

public class GameApp implements AppListener{

	public static boolean paused = false;
	public static SceneManager screen;
    public static MoveList moves;

	public GameApp(){
		// screen and moves are static, so constructing a second GameApp replaces the instances
		// that other classes read.
		screen = new SceneManager();
        moves = new MoveList();
		// Seeding from the nanosecond clock gives each launch a different random sequence.
		MathUtils.random.setSeed(System.nanoTime());
	}
	
	@Override
	public void update() {
		screen.updateFrame();	
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return screen.onKeyDown(keyCode, event);
	}

	public boolean onTouch(MotionEvent event) {
		// The event's coordinates are rewritten in place, from screen pixels to game-area units,
		// before the scene manager sees them.
		event.setLocation(Engine.viewport.toGameX(event.getX()),
								   Engine.viewport.toGameY(event.getY()));
		return screen.onTouch(event);
	}

	@Override
	public void onPause() {
		
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return screen.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		GameState.resumed = true;
		FrameTimer.resume();	
	}

	@Override
	public void drawFrame() {
		TimerHud.startAndTick();
		
		GameState.frameDrawn = true;
		FrameTimer.tick();
		
		// short pause after each frame
		try {Thread.sleep(6);} catch (InterruptedException e) {e.printStackTrace();}
	}

	@Override
	public void onStart() {
		screen.init();
		Logger.setEnabled(false);
	}
	
	
	
}
