/*
 * Checks the splash, the title buttons, the exit from the title and the options switches by
 * driving the game through GameDriver from a fresh start. No wait is made before each test, so the
 * splash timings start from the game's start. toTitle adds the 4 s that reach the title. Some
 * tests call game.start() to begin again from the splash within one test, either to reset the
 * scene or to show that saved choices come back.
 */
package com.game.JewelsStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretec.gbd.Engine;
import com.game.JewelsStar.data.GameState;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Start, title, options and exit, played through main. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class TitleTest {
	private GameDriver game;

	@Before
	public void start() {
		game = new GameDriver(System.out);
	}

	private void toTitle() {
		// From a fresh start, 4 s of frames bring the game to the title.
		game.waitFor(4000);
		assertEquals("CardScene", game.scene());
	}

	@Test
	public void splashFadesInLoadsTheSheetAndGivesWayToTheTitle() {
		// At 1 s the splash has finished its fade-in, and at 2.8 s it is still showing. The title
		// follows by 6.8 s.
		game.waitFor(1000);
		assertEquals("SplashScene", game.scene());
		assertTrue(GameState.fadeInDone);
		game.waitFor(1800);
		assertEquals("SplashScene", game.scene());
		toTitle();
		assertTrue(Engine.spriteRenderer.wasDrawn(690));
	}

	@Test
	public void eachTitleButtonReachesItsScene() throws Exception {
		// Each entry holds the tap's y at x 160, the scene expected, and the mode it should set,
		// or null where the mode is not checked.
		String[][] buttons = { { "170", "LevelScene", "1" }, { "230", "MenuScene", "3" },
				{ "290", "ScoreScene", "2" }, { "350", "OptionsScene", null }, { "410", "HelpScene", null } };
		for (String[] b : buttons) {
			// The game starts over for each button, so every tap is made on a fresh title.
			game.start();
			toTitle();
			game.run("tap 160 " + b[0]);
			game.waitFor(1500);
			assertEquals(b[1], game.scene());
			if (b[2] != null)
				assertEquals(Integer.parseInt(b[2]), GameState.mode);
		}
		// The loop ends in HelpScene, and the back key from there returns to the title.
		game.run("key back");
		game.waitFor(1500);
		assertEquals("the help scene returns to the title", "CardScene", game.scene());
	}

	@Test
	public void backKeyOnTheTitleSavesAndEndsTheProcess() throws Exception {
		toTitle();
		// from API 24 on, Android refuses a save file that other apps may read
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		game.run("key back");
		game.waitFor(1000);
		// The back key on the title ends the process with exit status 0 once the save file is
		// written.
		assertEquals(Integer.valueOf(0), game.exitStatus);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "JewelsStar.ini").exists());
	}

	@Test
	public void optionsSwitchMusicAndSoundAndKeepTheChoice() throws Exception {
		toTitle();
		game.run("tap 160 350");
		game.waitFor(1500);
		// In options, y 200 switches the music. Turning it off leaves the title track on channel 0
		// silenced rather than stopped, which the log shows as "silence 0".
		game.run("tap 160 200");
		game.waitFor(500);
		assertFalse(Engine.audio.isMusicEnabled());
		assertTrue(Engine.audio.log.contains("silence 0"));
		assertTrue(Engine.spriteRenderer.wasDrawn(9));
		// The log size marks where to start, so only lines logged after the second tap are
		// searched.
		int heard = Engine.audio.log.size();
		game.run("tap 160 200");
		game.waitFor(500);
		assertTrue("music heard again", Engine.audio.log.subList(heard, Engine.audio.log.size())
				.contains("music 0 audio/bgm_music1.mp3 loop"));
		// The third tap leaves music off. Y 280 then switches sound off, on, and off again, so
		// both are off on leaving.
		game.run("tap 160 200");
		game.waitFor(500);
		game.run("tap 160 280");
		game.waitFor(500);
		assertFalse(Engine.audio.isSoundEnabled());
		assertTrue(Engine.spriteRenderer.wasDrawn(8));
		game.run("tap 160 280");
		game.waitFor(500);
		assertTrue("sound back on", Engine.audio.isSoundEnabled());
		game.run("tap 160 280");
		game.waitFor(500);
		game.run("key back");
		game.waitFor(1500);
		assertEquals("CardScene", game.scene());

		// After a restart both switches are still off, so the choice was kept across the start.
		// The options screen shows the same two sprites it drew when they were turned off above.
		game.start();
		toTitle();
		assertFalse(Engine.audio.isMusicEnabled());
		assertFalse(Engine.audio.isSoundEnabled());
		game.run("tap 160 350");
		game.waitFor(1500);
		assertTrue(Engine.spriteRenderer.wasDrawn(9));
		assertTrue(Engine.spriteRenderer.wasDrawn(8));
	}
}
