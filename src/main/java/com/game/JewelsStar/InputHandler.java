package com.game.JewelsStar;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Input receiver; onFrame takes the frame delta in seconds and returns nothing, unlike touch and
 * keys.
 */
public interface InputHandler {

	public boolean onTouch(MotionEvent event);
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public boolean onKeyUp(int keyCode, KeyEvent event);
	void onFrame(float dt);
	
}
