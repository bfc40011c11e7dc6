/*
 * Android activity that starts the engine with a GameApp and forwards key and touch events to it.
 * onCreate picks the game-area height from the screen, sets up engine audio and particles, then
 * starts ads; onPause and onResume drive the ad manager's lifecycle.
 */
package com.game.JewelsStar;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.AdConfig;
import com.MoreGames.API.AdManager;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.activity.AppActivity;

public class main extends AppActivity {

	private GameApp gameApp = null;
    
	// default on creation. We start and initialize our game here
		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
            // Created before startGame, which is handed this instance.
            gameApp = new GameApp();
			
			// screens up to 480 pixels high get a 320x480 game area
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			if (metrics.heightPixels <= 480) {
				AdConfig.smallScreen = true;
				startGame(this, gameApp, 320, 480, 2, 1024);
			}
			else startGame(this, gameApp, 320, 534, 2, 1024);
			
			Engine.audio.setup(1, 8, 25);
			Engine.particles.setup(2000, 4, 50);
	        AdManager.init(this);
        	AdManager.start();
	        AdManager.show();     
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return gameApp.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return gameApp.onKeyUp(keyCode, event);
		}
	
		@Override
		protected void onPause() {
			super.onPause();
			// A finishing activity shuts the ad manager down, while a temporary pause only pauses
			// it until onResume resumes it.
			if (isFinishing())
				AdManager.exit();
			else
				AdManager.pause();
			
		}
		
		@Override
		protected void onResume() {		
			super.onResume();
			AdManager.resume();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// GameApp converts the touch to game-area coordinates before the scenes handle it.
			return gameApp.onTouch(event);
		}
		
		
}
