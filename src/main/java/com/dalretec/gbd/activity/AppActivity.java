/*
 * Hosts the engine in a fullscreen activity and loads the native libraries when the class is
 * loaded. initGame creates the asset, audio, texture, sprite and input subsystems, stores them in
 * Engine's static fields, and puts the engine's view inside a RelativeLayout that becomes the
 * content view. The lifecycle callbacks pause, stop or hide the render view depending on the API
 * level. When the activity is finishing or destroyed, they dispose of the engine and the
 * subsystems and kill the process. initGame must run before any of these callbacks, because they
 * use engine and the Engine fields without further checks.
 */
package com.dalretec.gbd.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.audio.SoundManager;
import com.dalretec.gbd.core.AppListener;
import com.dalretec.gbd.core.DefaultConfig;
import com.dalretec.gbd.core.Resumable;
import com.dalretec.gbd.files.assets.AssetManager;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.dalretec.gbd.graphics.texture.TextureManager;
import com.dalretec.gbd.utils.FrameTimer;
import com.dalretec.gbd.input.InputManager;
import com.dalretec.gbd.utils.Logger;
import com.dalretec.gbd.utils.NativeLoader;

public class AppActivity extends Activity implements AppHost {
	static {
		NativeLoader.load();
	}

	protected AppView engine;
	protected AssetManager assets;
	protected TextureManager textures;
	protected SpriteRenderer spriteBatch;
	protected SoundManager audio;
	protected InputManager input;
	protected Handler handler;
	protected RelativeLayout rootLayout;
	/**
	 * Used only below API 8. onResume reads it to choose start() over resume(). The finishing path
	 * and the below-7 pause path clear it, so the next resume starts the view fresh.
	 */
	private boolean resumed = false;

	/**
	 * Full width, wrap-content height and centred. A subclass can override this to place the
	 * engine view differently.
	 */
	protected android.widget.FrameLayout.LayoutParams createRootParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	/**
	 * Forwards to initGame with alpha fixed at 1 and blue taken from g. For example, r=10 and g=20
	 * reach initGame as a=1, r=10, g=20, b=20.
	 */
	public void startGame(AppActivity main, AppListener listener, int width, int height,
			 int r, int g) {
		int b;
		b = g;
		int a;
		a = 1;
		initGame(main, listener, width, height, a, r, g, b);
	}

	public void initGame(AppActivity main, AppListener listener, int width, int height, int a,
			int r, int g, int b) {
		final AppParams aparams = new AppParams();
		aparams.width = width;
		aparams.height = height;
		assets = new AssetManager(this.getAssets());
		this.handler = new Handler();
		audio = new SoundManager();
		textures = new TextureManager();
		spriteBatch = new SpriteRenderer();
		input = new InputManager();

		// Falls back to DefaultConfig when aparams.config is null.
		engine = new AppView(main, listener, aparams, (aparams.config == null) ? new DefaultConfig() : aparams.config);
		// Register the subsystems with the engine
		Engine.assets = this.assets;
	    Engine.appView = engine;
		Engine.textures = this.textures;
		Engine.audio = this.audio;
		Engine.input = this.input;
		Engine.frameTimer = new FrameTimer();
		Engine.activity = this;
		
		spriteBatch.configure(a, r, g, b);
		Engine.spriteRenderer = this.spriteBatch;
		
		spriteBatch.setMargins(-30, -30, 30, 30);

		// requestWindowFeature must come before setContentView. If content is already shown, the
		// platform throws, and the catch only logs it so setup continues.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			Logger.log(
					"AndroidApplication Content already displayed, cannot request FEATURE_NO_TITLE"
							+ e);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);

		View view = engine.getView();

		rootLayout.addView(view,createRootParams());
	}
	
	/**
	 * Reads the subsystems through Engine's static fields rather than this activity's fields, so
	 * it depends on initGame having assigned them.
	 */
	protected void releaseResources() {
		Engine.audio.dispose();
		Engine.input.dispose();
		Engine.textures.dispose();
		Engine.frameTimer.dispose();
	}

	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

	@Override
	public void exitApp() {
		
		System.exit(0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		
		super.onConfigurationChanged(config);
	}
	
	@Override
	protected void onDestroy() {
		// The engine is disposed first, then its subsystems, and the process is killed only after
		// super.onDestroy.
		engine.dispose();
		
		releaseResources();
		super.onDestroy();
	
		android.os.Process.killProcess(android.os.Process.myPid());
		
	}

	@Override
	protected void onPause() {
		
		// SDK is parsed as an int. API 7 pauses the render view; below 7 it stops and textures are
		// invalidated; above 7 the GLSurfaceView is hidden.
		int version = Integer.parseInt(Build.VERSION.SDK);
		// A finishing activity stops or pauses the render view, releases everything and kills the
		// process instead of pausing.
		if (isFinishing()) {
		
			if(engine != null && engine.renderView != null) {
				if (engine.renderView instanceof Resumable){
					((Resumable) engine.renderView).stop();
				}
				if (engine.renderView instanceof GLSurfaceView){
					((GLSurfaceView) engine.renderView).onPause();
					
				}
					
			}
		
			resumed =false;
		
			engine.dispose();
			releaseResources();
			
			android.os.Process.killProcess(android.os.Process.myPid());
			
		} else {
		
			if(engine != null && engine.renderView != null) {
			
				if(version==7) {
					if (engine.renderView instanceof Resumable){
						((Resumable) engine.renderView).pause();
					}
				} else if(version<7) {
					if (engine.renderView instanceof Resumable){
						((Resumable) engine.renderView).stop();
					}
					resumed =false;
					Engine.textures.invalidate();
				} else {
					if (engine.renderView instanceof GLSurfaceView){
						((GLSurfaceView) engine.renderView).setVisibility(View.GONE);
					}
				}
			}
		
			// Every non-finishing pause pauses the engine and audio, whatever the API level.
			engine.pause();	
	     	Engine.audio.pause();
		}	
		
		super.onPause();
		
	}

	@Override
	protected void onResume() {
	
		int version = Integer.parseInt(Build.VERSION.SDK);
		// Below API 8, the view is started if the last pause stopped it and resumed otherwise.
		// From API 8 up, the GLSurfaceView hidden in onPause is made visible again.
		if(version<8){
	
			if(engine != null && engine.renderView != null) {
				if(!resumed){
				
				if (engine.renderView instanceof Resumable){
					((Resumable) engine.renderView).start();
				}	
				} else {
				 
					if (engine.renderView instanceof Resumable){
						((Resumable) engine.renderView).resume();
					}	
					
				}
				
			}
		
			resumed =true;
		}	else {
			
			if (engine.renderView instanceof GLSurfaceView){
				((GLSurfaceView) engine.renderView).setVisibility(View.VISIBLE);
				
			}
			
		}
	
		SpriteRenderer.current=null;
		Engine.audio.resume();
		engine.resume();
	     
		super.onResume();
	}
	
}
