/*
 * Drives the world select, the level map and the help pages from the title through GameDriver,
 * after 4 s of splash. sceneField reaches into the current scene to read private ints such as
 * scrollY. Saved progress is set in GameData before the title is left, so the world select and map
 * draw from it. The store panels' taps are checked through the intents the driver records and the
 * last web request.
 */
package com.game.JewelsStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.MoreGames.API.WebHelper;
import com.dalretec.gbd.Engine;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** World select, level map and help, reached from the title and played through main. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class WorldAndMapTest {
	private GameDriver game;

	@Before
	public void start() {
		game = new GameDriver(System.out);
		game.waitFor(4000);
	}

	private int sceneField(String name) {
		// The scene is found by reading GameApp.screen's private current field. The named field is
		// then read from that scene, whatever its class, and must be numeric.
		Object scene = GameDriver.field(GameApp.screen.getClass(), "current", GameApp.screen);
		return ((Number) GameDriver.field(scene.getClass(), name, scene)).intValue();
	}

	@Test
	public void worldSelectOpensWorldsByTheirRuleAndStorePanels() throws Exception {
		// run takes a command and then a wait in ms.
		game.run("tap 160 170", 2000);
		assertEquals("LevelScene", game.scene());
		assertFalse("no world 4 button below 200", Engine.spriteRenderer.wasDrawn(675));
		game.run("tap 160 305", 1500);
		assertEquals("world 2 is locked", "LevelScene", game.scene());

		// scrolled to the end, the two store panels
		game.run("drag 160 420 160 40", 1500);
		game.run("tap 160 215", 500);
		// Each tap starts an activity, and the driver records them in order, so index 0 is the
		// first panel and 1 the second.
		assertEquals("market://details?id=com.game.DragonGem", game.started.get(0).getData().toString());
		assertTrue(WebHelper.lastRequest.contains("pd=com.game.JewelsStar"));
		game.run("tap 160 355", 500);
		assertEquals("market://details?id=com.game.JewelsLegend", game.started.get(1).getData().toString());

		game.run("key back", 2000);
		assertEquals("CardScene", game.scene());

		// 160 stars in world 1 open world 2; saved totals of 200 show the world 4 button
		for (int i = 0; i < 80; i++)
			GameData.level1Stars[i] = 2;
		GameData.totalLevel1 = 100;
		GameData.totalLevel2 = 100;
		game.run("tap 160 170", 2000);
		assertTrue(Engine.spriteRenderer.wasDrawn(675));
		game.run("tap 160 305", 2000);
		assertEquals("LevelMapScene", game.scene());
		assertEquals(2, GameState.world);
		game.run("key back", 2000);
		assertEquals("LevelScene", game.scene());
		// The world 4 button sits low and to the left of the world select.
		game.run("tap 70 460", 2000);
		assertEquals("LevelMapScene", game.scene());
		assertEquals(4, GameState.world);
	}

	@Test
	public void levelMapScrollsShowsPlayedLevelsAndOpensTheFirstThreeUnplayed() throws Exception {
		// Level 1's score, best and stars are set before the map is opened, so its row should draw
		// as played.
		GameData.level1Score[0] = 900;
		GameData.level1Best[0] = 990;
		GameData.level1Stars[0] = 2;
		game.run("tap 160 170", 2000);
		game.run("tap 160 165", 2000);
		assertEquals("LevelMapScene", game.scene());
		assertEquals(1, GameState.world);
		assertTrue("score, best", Engine.spriteRenderer.wasDrawn(34));
		assertTrue("stars", Engine.spriteRenderer.wasDrawn(37));

		// drags stop at the ends of the hundred rows
		for (int i = 0; i < 30; i++)
			game.drag(160, 400, 160, 60);
		game.waitFor(1500);
		assertEquals(-(100 * 58 - 386 - 4), sceneField("scrollY"));
		for (int i = 0; i < 30; i++)
			game.drag(160, 60, 160, 400);
		game.waitFor(1500);
		assertEquals(0, sceneField("scrollY"));

		// rows: level 1 played, 2 to 4 open, 5 locked
		game.run("tap 160 344", 1500);
		assertEquals("LevelMapScene", game.scene());
		game.run("tap 160 286", 1500);
		assertEquals("MenuScene", game.scene());
		assertEquals(3, GameState.levelIndex);
	}

	@Test
	public void levelMapBackReturnsToTheWorldSelect() throws Exception {
		game.run("tap 160 170", 2000);
		game.run("tap 160 165", 2000);
		// The tap near the bottom right of the map returns to the world select.
		game.run("tap 256 450", 2000);
		assertEquals("LevelScene", game.scene());
	}

	@Test
	public void helpPagesSnapAndBackReturnsToTheTitle() throws Exception {
		game.run("tap 160 410", 1500);
		assertEquals("HelpScene", game.scene());
		// A 100 px drag is less than half of a 320 px page, so the help snaps back to 0. A 200 px
		// drag passes half and settles one page on, at -320.
		game.run("drag 250 240 150 240", 1500);
		assertEquals("less than half a page snaps back", 0, sceneField("scrollY"));
		game.run("drag 250 240 50 240", 1500);
		assertEquals(-320, sceneField("scrollY"));
		game.run("tap 80 460", 1500);
		assertEquals("CardScene", game.scene());
	}
}
