/*
 * Runs the level-select screen: three stage buttons and two store buttons in a vertically
 * scrolling column, plus a side button and a gem-counter button. Each frame, updateFrame slides
 * the column in or out by GameState.status, draws everything, acts on the last pressed button id,
 * applies scrolling and finally checks for a scene change. Touch events are queued into EventQueue
 * under a lock on this, and the frame takes its snapshot under the same lock. A button that starts
 * a slide-out sets pendingState, which is requested once the column is hidden. The fade in
 * syncLevelState then performs the actual switch. init must run before the first frame.
 */
package com.game.JewelsStar.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.MoreGames.API.MoreGames;
import com.game.JewelsStar.GameApp;
import com.game.JewelsStar.InputHandler;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.game.JewelsStar.hud.ActionTimer;
import com.game.JewelsStar.hud.EventQueue;
import com.game.JewelsStar.hud.GameUtil;
import com.game.JewelsStar.hud.PauseButton;
import com.game.JewelsStar.hud.SoundManager;
import com.game.JewelsStar.sprite.SpritePool;
import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.transition.FadeType;

public class LevelScene implements InputHandler {
	
	/**
	 * Reassigned several times inside drawLevelPanel. The value left at the end (panelX ==
	 * SHOWN_X) is what onKeyDown reads for Back.
	 */
	private boolean touchEnabled; 
	private int score1, score2, score3;

	  /**
	   * Computed once in init from the scores and done flags, so they do not change while the
	   * screen is open.
	   */
	  private boolean stage1Locked;
	  private boolean stage2Locked;
	  private boolean stage3Locked;
	 private boolean stage1Done ;
	 private boolean stage2Done ;
	 private boolean stage3Done;
	 private int gemCount;
	 private int countdown;
	 /**
	  * The scene that slideOut requests when the column is fully hidden.
	  */
	 private int pendingState;
	 
	 /**
	  * Always kept within [SCROLL_MIN, ORIGIN] = [-370, 0] and added to every button's y.
	  */
	 private int scrollY;
	 private int panelX;
	 /**
	  * Used as the x of buttons 1, 3 and 16, while buttons 2 and 15 use 320 - panelY. At SHOWN_Y
	  * (160), both sides sit at x=160. At HIDDEN_Y (-350), one side is at -350 and the other at
	  * 670, so the rows enter from opposite edges.
	  */
	 private int panelY;
	 private final int HIDDEN_Y  = -350;
	 private final int SHOWN_Y   =  160;
	 private final int SLIDE_STEP_Y =  16;
	 
	 private final int HIDDEN_X  =  520;
	 private final int SHOWN_X   =  450;
	 private final int SLIDE_STEP_X =  8;
	 
	 private final int PANEL_OFFSET  =  140;
	 private final int ORIGIN        =  0;
	 private final int SCROLL_MIN    = -370;
	 private final int PROGRESS_RANGE = 261;
	 /**
	  * Ten frames passed to drawNumber as its digit table.
	  */
	 private final int[] DIGIT_FRAMES   = {497,498,499,500,501,502,503,504,505,506};
	 private final int[] BUTTON_FRAMES = {489, 490, 491, 492, 493};
	   private final int[] BUTTON_TOP_FRAMES = {509, 510, 511};
	   /**
	    * Entry 0 is never drawn, because row 0 is stage 1 and isStageLocked(1) is always false.
	    */
	   private final int[] BUTTON_LOCKED_FRAMES = {-1, 512, 513};
	 /**
	  * Panels 1–3 map to rows 0–2, and any other value except 15 and 16 takes the default case,
	  * which is the same as panel 1. For panel 1 at x=160, y=165: the button is drawn at (100,165)
	  * and its top sprite at (220,145). When unlocked, the score starts at (170,185), followed by
	  * a separator, the number 297 and a closing sprite.
	  */
	 private void drawLevelButton(int panel, int x, int y, int level) {

		    int row		     = 0;
		    int score     = this.score1;
		    boolean locked = this.stage1Locked;

		  
		      switch (panel) {
		        default:
		        case 1:
		          row = 0;
		          score  = this.score1;
		          locked = stage1Locked;
		          break;
		        case 2:
		          row = 1;
		          score  = this.score2;
		          locked = stage2Locked;
		          break;
		        case 3:
		          row = 2;
		          score  = score3;
		          locked = stage3Locked;
		          break;
		        case 15:
		          Engine.spriteRenderer.drawSprite(BUTTON_FRAMES[3], x - 60, y, level);
		          Engine.spriteRenderer.drawSprite(514, x + 50, y, level);
		          return;
		        case 16:
		          Engine.spriteRenderer.drawSprite(BUTTON_FRAMES[4], x - 60, y, level);
		          Engine.spriteRenderer.drawSprite(515, x + 50, y, level);
		          return;
		      }

		      Engine.spriteRenderer.drawSprite(BUTTON_FRAMES[row], x - 60, y, level);
		      Engine.spriteRenderer.drawSprite(BUTTON_TOP_FRAMES[row], x + 60, y - 20, level);

		      if (locked) {
		        Engine.spriteRenderer.drawSprite(494, x - 60, y, level);
		        Engine.spriteRenderer.drawSprite(BUTTON_LOCKED_FRAMES[row], x + 60, y + 20, level);
		      } else {
		        y += 20;
		        x += 10;
		        GameUtil.drawNumber(score, x, y, 12, 3, 1, DIGIT_FRAMES, level);
		        Engine.spriteRenderer.drawSprite(507, x + 34, y, level);
		        GameUtil.drawNumber(297, x + 45, y, 12, 3, 1, DIGIT_FRAMES, level);
		        Engine.spriteRenderer.drawSprite(508, x + 90, y, level);
		      }
		  }
		  
		  /**
		   * Stage 2 unlocks once stage 1 is done or score1 reaches 160; for example, score1=159
		   * with stage 1 not done keeps it locked. Stages 1 and 4 are never locked, and any other
		   * stage number is locked.
		   */
		  private boolean isStageLocked(int stage) {
		    switch (stage) {
		      case 2:
		        return !(this.stage1Done || this.score1 >= 160);
		      case 3:
		        return !(this.stage2Done || this.score2 >= 160);
		      case 1:
		      case 4:
		        return false;
		      default:
		        return true;
		    }
		  }
		  
		  public void init() {
			 
		    this.touchEnabled = false;
		  
		    this.scrollY    = 0;
		    this.panelY    = HIDDEN_Y;
		    this.panelX    = HIDDEN_X;
		
		    GameState.levelIndex		 = 0;
		    GameState.currentScene		 = GameState.requestedScene;
		    GameState.world      = 0;
		  
		    // The scores and done flags are loaded before the lock flags because isStageLocked
		    // reads them.
		    this.score1       = GameData.sumStars(1);
		    this.score2       = GameData.sumStars(2);
		    this.score3       = GameData.sumStars(3);
		    this.gemCount     = GameData.sumStars(4);
		    this.stage1Done    = GameData.isFreeSlot(1,98);
		    this.stage2Done    = GameData.isFreeSlot(2,98);
		    this.stage3Done    = GameData.isFreeSlot(3,98);
		    this.stage1Locked  = isStageLocked(1);
		    this.stage2Locked  = isStageLocked(2);
		    this.stage3Locked  = isStageLocked(3);
		    	
		    EventQueue.clear();
		    SpritePool.resetAll();
		  
		    // 32, 33 and 34 are the modes that updateFrame's switch maps to slideIn, idleStep and
		    // slideOut.
		    GameUtil.setMode(32);
		    enterScene();
		  }
		 

  
  private void syncLevelState() {
    // Nothing happens until requestedScene differs from currentScene. The fade-out starts once
    // (fadeState becomes 2), and the scene switches only after the fade finishes.
    if (GameState.currentScene == GameState.requestedScene) {
      return;
    }
    if (GameState.fadeState != 2) {
      exitScene();
    }
    if (GameState.fadeOutDone) {
      GameApp.screen.switchTo(GameState.requestedScene);
    }
  }
  
  private void enterScene() {
    Engine.spriteRenderer.loadTexture("levela.tex", 0, 0);
	Engine.spriteRenderer.startFade(FadeType.FadeInFromBlack, 0, 0.3F);
    GameState.fadeState = 1;
  }
  
  private void exitScene() {
	  Engine.spriteRenderer.startFade(FadeType.FadeOutToBlack, 0, 0.3F);
    GameState.fadeState = 2;
  }
  
  @Override
public void onFrame(float dt) {
    updateFrame();
  }
  
  private void updateFrame() {
	   
	    MoreGames.getInstance().update();
	  
	    // Shares the lock with onTouch, so events cannot be added while the snapshot is taken.
	    synchronized (this) {
	      EventQueue.saveSnapshot();
	    }
	  
	    GameUtil.updateTiming();
	    
	    // Slide the panels according to the current mode
	    switch (GameState.status) {
	      case 32:
	        slideIn();
	        break;
	      case 33:
	        idleStep();
	        break;
	      case 34:
	        slideOut();
	        break;
	    }
	    
	    drawDecor();
	    drawProgress();
	    drawLevelPanel();
	    handleSelection();
	    updateScroll();
	    
	    PauseButton.draw();
	    SoundManager.flushSounds();
	    
	    SpritePool.updateAll();
	  
	    // Check for state changes
	    syncLevelState();
	  }
	  
  private void drawDecor() {
	    Engine.spriteRenderer.drawSprite(487, 160, 42, 4);
	  
	    // Spawn an effect at a random spot near the top at random intervals
	    if (countdown-- == 0) {
	      countdown = GameUtil.randomBelow(30) + 40;
	      int x = GameUtil.randomBelow(256) + 30;
	      int y = GameUtil.randomBelow(34) + 24;
	      SpritePool.effects[0].spawn(11, x, y, 0, 0);
	    }
	  
	    Engine.spriteRenderer.drawSprite(43, 160, 0,   3);
	    Engine.spriteRenderer.drawSprite(44, 160, 490, 3);
	  }
	  
	  private void drawProgress() {
	    if (GameState.status == 33) {
	      // Scroll bar track
	    	Engine.spriteRenderer.drawSprite(495, 305, 100, 5);
	    	
	      // Thumb position follows the scroll offset
	      int fillW = (int) (((float) Math.abs(scrollY) / Math.abs(SCROLL_MIN)) * PROGRESS_RANGE);
	      Engine.spriteRenderer.drawSpriteEx(496, 305, fillW + 100, 5, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 2.0F, 0.0F, false, false);
	    }
	  }
	  
	  private void slideIn() {
		  // Each axis adds clampStep's result to its current value. Only panelY reaching SHOWN_Y
		  // exactly switches to mode 33; panelX is not checked.
		  panelX = (int) (GameUtil.clampStep(panelX, SHOWN_X, GameUtil.scaledInt(SLIDE_STEP_X)) + panelX);
		  panelY = (int) (GameUtil.clampStep(panelY, SHOWN_Y, GameUtil.scaledInt(SLIDE_STEP_Y)) + panelY);

		    if (panelY == SHOWN_Y) {
		      GameUtil.setMode(33);
		    }
	  }
	  
	  private void idleStep() {
		 
	  }
	  
	  private void slideOut() {
		  panelX = (int) (GameUtil.clampStep(panelX, HIDDEN_X, GameUtil.scaledInt(SLIDE_STEP_X)) + panelX);
		  panelY = (int) (GameUtil.clampStep(panelY, HIDDEN_Y, GameUtil.scaledInt(SLIDE_STEP_Y)) + panelY);

		    // Runs on every frame in which panelY stays at HIDDEN_Y, so requestScene can be called
		    // more than once.
		    if (panelY == HIDDEN_Y) {
		      GameUtil.requestScene(pendingState);
		    }
	  }
	 
	  private void drawLevelPanel() {
		    // Stage and store buttons accept touches only when the column is fully shown and
		    // hasActiveLock is true.
		    touchEnabled = false;
		    if (panelY == SHOWN_Y && GameUtil.hasActiveLock()) {
		      touchEnabled = true;
		    }
		    
		   // Rows start at 165 and are 140 apart. At scrollY=-370, the last row (725) lands at
		   // 355.
		   int y1=165+scrollY; 

		   ActionTimer.drawBlinkIfInRange(9,  488,488,panelY,			y1,	1, touchEnabled);
		   drawLevelButton(1,panelY, y1, 1);
		    
		   int y2=305+scrollY;
		   
		   ActionTimer.drawBlinkIfInRange(10,  488,488,320 - panelY,			y2,	1, touchEnabled);
		   drawLevelButton(2,320 - panelY,y2,1);
		  
		   int y3=445+scrollY;
		   
		   ActionTimer.drawBlinkIfInRange(11,  488,488,panelY,			y3,	1, touchEnabled);
		    drawLevelButton(3,panelY,y3,1);
		   
		   int y4=585+scrollY;
		    
		    ActionTimer.drawBlinkIfInRange(15,  488,488,320 - panelY,			y4,	1, touchEnabled);
		    drawLevelButton(15,320 - panelY,y4,1);
		    
		    int y5=725+scrollY;
		    
		    ActionTimer.drawBlinkIfInRange(16,  488,488,panelY,			y5,	1, touchEnabled);
		    drawLevelButton(16,panelY,y5,1);

		    // The gem-counter button is always touchable but drawn only when the total score is at
		    // least 200. unitW shifts sprite 677 right by 3 once gemCount has three digits.
		    touchEnabled = true;
		    if (GameData.totalScore() >= 200) {
		      int px = panelX + 10;
		      ActionTimer.drawBlinkAndPress(12,  675,676,70,	    			 px,	3, touchEnabled);
		      int unitW  = (gemCount > 99) ? 3 : 0;
		      Engine.spriteRenderer.drawSprite(688, 10 + 25, px+ 23, 3);
		      GameUtil.drawNumber(gemCount, 10 + 46, px+ 23, 10, 2, 5, SpriteTables.worldTotalDigits, 3);
		    
		      Engine.spriteRenderer.drawSprite(677, 70 + unitW, px + 23, 3);
		      GameUtil.drawNumber(150,80 + 10,px + 23,10,2,5,SpriteTables.worldTotalDigits, 3);
		    }

		    touchEnabled = false;
		    if (panelX == SHOWN_X) {
		      touchEnabled = true;
		    }

		    ActionTimer.drawBlinkAndPress(14,  24,23,250,			panelX,	3, touchEnabled);
	  }
	 
	  
	  /**
	   * Button 14 returns to state 3, and buttons 9–12 select worlds 1–4 and go to state 10; a
	   * press on a locked stage is ignored. Buttons 15 and 16 open stores without sliding out.
	   * lastId is reset to -1 so each press is handled once.
	   */
	  private void handleSelection() {
	    ActionTimer.tick();

	    switch (ActionTimer.lastId) {
	      case 14:
	        pendingState = 3;
	        GameUtil.setMode(34);
	        break;
	      case 9:
	      	pendingState = 10;
	        GameState.world = 1;
	        GameUtil.setMode(34);
	        break;
	      case 10:
	        if (!isStageLocked(2)) {
	          pendingState = 10;
	          GameState.world = 2;
	          GameUtil.setMode(34);
	        }
	        break;
	      case 11:
	        if (!isStageLocked(3)) {
	          pendingState = 10;
	          GameState.world = 3;
	          GameUtil.setMode(34);
	        }
	        break;
	      case 12:
	        // isStageLocked(4) always returns false, so this branch always proceeds.
	        if (!isStageLocked(4)) {
	          pendingState = 10;
	          GameState.world = 4;
	          GameUtil.setMode(34);
	        }
	        break;
	      case 15:
	        GameUtil.openDragonGemStore();
	        GameData.shareGame();
	        break;
	      case 16:
	        GameUtil.openJewelsLegendStore();
	        break;
	    }

	    ActionTimer.lastId = -1;
	  }
	  
	  private void updateScroll() {
		    GameUtil.updateMoveY();
		    // For example, scrollY=-360 minus a current value of 20 gives -380, which is clamped
		    // to -370.
		    scrollY -= GameUtil.currentValue();
		    if (scrollY > ORIGIN) {
		      scrollY = ORIGIN;
		    }
		    if (scrollY < SCROLL_MIN) {
		      scrollY = SCROLL_MIN;
		    }
		  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  switch (keyCode) {
	      case KeyEvent.KEYCODE_BACK:
	        // Back presses the side button only while it is touchable, but it is consumed (returns
	        // true) either way.
	        if (touchEnabled) {
	          ActionTimer.trigger(14);
	        }
	        return true;
	    }
		  return false;
	  }

	  @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
	    return false;
	  }
	  
	  @Override
	  public boolean onTouch(MotionEvent touch) {
		    // Down, move and up are queued as A, B and C entries with truncated coordinates.
		    // Returning false leaves the event unconsumed.
		    if (touch.getAction() == MotionEvent.ACTION_DOWN) {
		      int x = (int)touch.getX();
		      int y = (int)touch.getY();
		      synchronized (this) {
		        EventQueue.addEntryA(x, y);
		      }
		    } else if (touch.getAction() == MotionEvent.ACTION_MOVE) {
		      int x = (int)touch.getX();
		      int y = (int)touch.getY();
		      synchronized (this) {
		        EventQueue.addEntryB(x, y);
		      }
		    } else if (touch.getAction() == MotionEvent.ACTION_UP) {
		      int x = (int)touch.getX();
		      int y = (int)touch.getY();
		      synchronized (this) {
		        EventQueue.addEntryC(x, y);
		      }
		    }
		    return false;
		  }

}
