/*
 * Plays the game's mineral mode end to end through a GameDriver, which feeds it taps, drags, keys
 * and waits in game time. Every test first waits out the splash and fixes the random seed. play()
 * then taps the title's third button and waits until the run has begun. Helpers read the game's
 * own state: rock() copies Board2's static grid, timeLeft reads TimerHud, waitWhileScrolling
 * samples the gems while Board2 is busy, and music scans the audio log. Tests set gems or chip
 * rock directly through Board and Board2, then check the rock, gem and depth counts, the timer,
 * the saved bests and the scene changes.
 */
package com.game.JewelsStar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.math.MathUtils;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.Board2;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SpriteTables;
import com.game.JewelsStar.hud.TimerHud;
import com.game.JewelsStar.scene.HelpScene;
import com.game.JewelsStar.sprite.SpriteBehavior;
import com.game.JewelsStar.sprite.SpritePool;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Mineral (mode 2): gems above, rock below on the 7 x 14 board, played through main. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class MineralTest {
	// A new driver for each test, made in start(), so no game state carries over through it.
	private GameDriver game;

	@Before
	public void start() {
		game = new GameDriver(System.out);
		// Four seconds of frames take a fresh game past the splash to the title, the same wait
		// TitleTest uses to reach CardScene.
		game.waitFor(4000);
		// the same deal on every run
		MathUtils.random.setSeed(6);
	}

	/** From the title's mineral button to play, past the start banner. */
	private void play() throws Exception {
		// In TitleTest, y 290 is the title button that leads to ScoreScene in mode 2.
		game.run("tap 160 290");
		// One second reaches the scene with status 14, and three more reach 6, as the first test
		// checks step by step.
		game.waitFor(4000);
		assertEquals(6, GameState.status);
	}

	/** Board2's cells: low byte the hits left, second byte the bonus tier, 0 no rock. */
	private static int[][] rock() {
		// GameDriver.field is given no instance, so kinds is read as a static field of Board2.
		int[][] kinds = (int[][]) GameDriver.field(Board2.class, "kinds", null);
		// Each row is cloned, because a shallow copy would share rows with the game, and a
		// "before" copy would change along with the board.
		int[][] copy = new int[kinds.length][];
		for (int r = 0; r < kinds.length; r++)
			copy[r] = kinds[r].clone();
		return copy;
	}

	private static long timeLeft() {
		return GameDriver.read(TimerHud.class, "remainingTime");
	}

	/** Runs frames until the scroll ends; returns the gem types as they were on its last frame. */
	private int[][] waitWhileScrolling() {
		// The board is 14 rows by 7 columns, and every cell is sampled each frame.
		int[][] gems = new int[14][7];
		// The cap of 1000 frames, about 16 s, makes a scroll that never ends fail the check below
		// instead of hanging the test. The sample is taken before each wait, so the grid returned
		// is the one from the last frame that was still busy. If nothing is busy on entry, the
		// grid stays all zeros.
		for (int i = 0; i < 1000 && Board2.isBusy(); i++) {
			for (int r = 0; r < 14; r++)
				for (int c = 0; c < 7; c++)
					gems[r][c] = Board.getGemType(r, c);
			game.waitFor(16);
		}
		assertFalse(Board2.isBusy());
		return gems;
	}

	/** The player leaves the game for longer than the two minutes and comes back. */
	private void timeUp() throws Exception {
		game.run("pause");
		// 121 s is one second past the two minutes, so the clock has run out by the time the game
		// resumes.
		game.waitFor(121000);
		game.run("resume");
		game.waitFor(2000);
		// Status 10 is what the tests treat as the end of the run, before they check the results.
		assertEquals(10, GameState.status);
	}

	private static boolean music(String track) {
		// Only the last line that starts with "music 0" counts, so an earlier track on channel 0
		// never matches. "silence" and "stop" lines are skipped. An empty log gives false.
		String last = null;
		for (String line : Engine.audio.log)
			if (line.startsWith("music 0"))
				last = line;
		return last != null && last.contains(track);
	}

	@Test
	public void titleStartsMineralWithTheBannerThenGemsAboveRockBelowAndTheHud() throws Exception {
		// maxChain holds the best gem count, as the time-up test shows, so the HUD's best should
		// read 700.
		GameData.maxChain = 700;
		game.run("tap 160 290");
		game.waitFor(1000);
		assertEquals("ScoreScene", game.scene());
		assertEquals(2, GameState.mode);
		// One second after the tap the status is 14 and the banner is up; play() expects 6 three
		// seconds later.
		assertEquals(14, GameState.status);
		assertTrue("start banner", Engine.spriteRenderer.wasDrawn(483));
		assertTrue(music("bgm_music2"));
		game.waitFor(3000);
		assertEquals(6, GameState.status);
		// Row 1 must hold a gem in every column, and rows 6 to 13, the lower eight, must be all
		// rock.
		for (int c = 0; c < 7; c++) {
			assertTrue(Board.getGemType(1, c) > 0);
			for (int r = 6; r < 14; r++)
				assertFalse("rock at " + r + ", " + c, Board2.isFree(r, c));
		}
		assertTrue(Engine.spriteRenderer.wasDrawn(197) || Engine.spriteRenderer.wasDrawn(192));
		// depth 0, gems 0 and the best, 700
		assertArrayEquals(new int[] { 28, 22 }, Engine.spriteRenderer.lastPosition(SpriteTables.hudDepthDigits[0]));
		assertArrayEquals(new int[] { 120, 23 }, Engine.spriteRenderer.lastPosition(SpriteTables.hudScoreDigits[0]));
		assertArrayEquals(new int[] { 205, 22 }, Engine.spriteRenderer.lastPosition(SpriteTables.hudBestDigits[7]));
		// The bounds are a window rather than an exact value, since frames are timed by the clock
		// and about four seconds have passed.
		assertTrue("the two minutes run", timeLeft() < 120000 && timeLeft() > 110000);
	}

	@Test
	public void aMatchNextToRockChipsIt() throws Exception {
		play();
		// gem types 6 and 7 never come in mineral's first band, so only this match forms
		Board.setGemType(6, 5, 4);
		Board.setGemType(6, 5, 5);
		Board.setGemType(7, 5, 6);
		Board.setGemType(6, 4, 6);
		int[][] before = rock();
		// The drag is 44 px down in column 6, one cell. It swaps (4,6) and (5,6), so row 5 reads
		// 6, 6, 6 in columns 4 to 6.
		game.run("drag 292 194 292 238");
		game.waitFor(100);
		int[][] after = rock();
		// These are the rock cells next to the matched three: the three below them in row 6, and
		// (5,3) to the left, which holds rock with seed 6.
		int[][] next = { { 6, 4 }, { 6, 5 }, { 6, 6 }, { 5, 3 } };
		for (int[] cell : next)
			assertEquals((before[cell[0]][cell[1]] & 0xFF) - 1, after[cell[0]][cell[1]] & 0xFF);
		assertEquals("rock under no match keeps its hits", before[6][2], after[6][2]);
	}

	@Test
	public void damageChipsOneHitAtATimeOnlyNextToGemsAndNeverTheRefillRows() throws Exception {
		play();
		int[][] k = rock();
		// With seed 6, (5,3) holds no gem, so damageNeighbors around it must leave the grid as it
		// was.
		assertEquals("no gem at 5, 3, so no damage around it", 0, Board.getGemType(5, 3));
		Board2.damageNeighbors(5, 3);
		assertArrayEquals(k, rock());

		int row = 6, col = 0;
		// The loop searches row by row from (6,0) for the first rock with at least two hits, so
		// that one hit leaves it standing.
		while ((k[row][col] & 0xFF) < 2)
			if (++col == 7) {
				col = 0;
				row++;
			}
		// The cell must lie in rows 6 to 9, since damage in rows 10 to 13 is ignored, as the end
		// of this test shows.
		assertTrue(row < 10);
		Board2.damageCell(1, row, col);
		// The whole value drops by one. With two or more hits left, only the low byte changes, so
		// the bonus tier in the second byte is kept.
		assertEquals(k[row][col] - 1, rock()[row][col]);
		Board2.damageCell(5, row, col);
		assertTrue("too many hits just empty it", Board2.isFree(row, col));

		// Four hits on the corner cells of rows 10 and 13 leave both unchanged.
		Board2.damageCell(4, 10, 0);
		Board2.damageCell(4, 13, 6);
		assertEquals(k[10][0], rock()[10][0]);
		assertEquals(k[13][6], rock()[13][6]);
	}

	@Test
	public void bonusRockSendsItsGemFlyingToTheGemCount() throws Exception {
		play();
		int[][] k = rock();
		int row = 6, col = 0;
		// The loop searches for the first rock whose second byte, the bonus tier, is nonzero.
		while (k[row][col] >> 8 == 0)
			if (++col == 7) {
				col = 0;
				row++;
			}
		assertTrue(row < 10);
		int tier = k[row][col] >> 8;
		Board2.damageCell(1, row, col);
		game.waitFor(16);
		// The gem count is read one frame after the hit, while the gem is still in flight, before
		// it is added.
		int gems = GameState.scorePending;
		assertEquals("a gem flies", 1, flyingGems());
		game.waitFor(2000);
		assertEquals(0, flyingGems());
		// Once the gem lands, the count grows by the step for its tier. Tier 1, for example, adds
		// scoreSteps[0].
		assertEquals(gems + Board2.scoreSteps[tier - 1], GameState.scorePending);
	}

	private static int flyingGems() {
		int n = 0;
		// Pool sprites and their effects share an index. A visible sprite whose effect has
		// stateKind 27 is what the test counts as a flying gem.
		for (int i = 0; i < SpritePool.sprites.length; i++)
			if (SpritePool.sprites[i].visible
					&& ((Number) GameDriver.field(SpriteBehavior.class, "stateKind", SpritePool.effects[i])).intValue() == 27)
				n++;
		return n;
	}

	@Test
	public void clearRowsScrollTwoOrFourRowsForDepthNewRockAndTime() throws Exception {
		play();
		long left = timeLeft();
		// row 5's rock too, or it would fall into the cleared rows
		for (int r = 5; r < 8; r++)
			for (int c = 0; c < 7; c++)
				Board2.damageCell(4, r, c);
		// Half a second after the rock is cleared, Board2 reports itself busy, as it is during the
		// countdown before the scroll.
		game.waitFor(500);
		assertTrue("the countdown runs", Board2.isBusy());
		assertEquals(0, GameState.totalScore);
		int[][] gems = waitWhileScrolling();
		// Depth rises by 10 a row: the two rows cleared here give 20, and the four below give 40
		// more, 60 in all.
		assertEquals(20, GameState.totalScore);
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++)
				assertEquals("gems two rows up at " + r + ", " + c, gems[r + 2][c], Board.getGemType(r, c));
		for (int r = 6; r < 14; r++)
			for (int c = 0; c < 7; c++)
				assertFalse("rock at " + r + ", " + c, Board2.isFree(r, c));
		game.waitFor(2000);
		// The test's message says 30 s, but the check allows 20, since wall time passes during the
		// scroll and the waits.
		assertTrue("30 s more", timeLeft() > left + 20000);

		left = timeLeft();
		for (int r = 6; r < 10; r++)
			for (int c = 0; c < 7; c++)
				Board2.damageCell(4, r, c);
		game.waitFor(500);
		waitWhileScrolling();
		assertEquals("four rows", 60, GameState.totalScore);
		game.waitFor(6000);
		// 100 s are expected, and the 85 s bound leaves room for the time that passes during the
		// scroll and the 6 s wait.
		assertTrue("100 s more", timeLeft() > left + 85000);
	}

	@Test
	public void timeUpClearsTheGemsShowsAndSavesTheBestsThenAgainOrLeave() throws Exception {
		play();
		// The bests are set below and above the run's figures. The 900 gems beat 500, while the
		// depth of 60 does not beat 100.
		GameData.maxChain = 500;
		GameData.maxCombo = 100;
		GameState.scorePending = 900;
		GameState.totalScore = 60;
		timeUp();
		for (int r = 0; r < 14; r++)
			for (int c = 0; c < 7; c++)
				assertEquals(0, Board.getGemType(r, c));
		assertTrue("result panel", Engine.spriteRenderer.wasDrawn(388));
		assertTrue(TimerHud.getElapsed() >= 120000);
		assertEquals("gems beat the best", 900, GameData.maxChain);
		assertEquals("depth did not", 100, GameData.maxCombo);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "JewelsStar.ini").exists());

		// The right-hand button at y 380 plays again. It goes back to status 14 with gems and
		// depth zeroed.
		game.run("tap 240 380");
		game.waitFor(1000);
		assertEquals("again", 14, GameState.status);
		assertEquals(0, GameState.scorePending);
		assertEquals(0, GameState.totalScore);
		game.waitFor(3000);
		assertEquals(6, GameState.status);
		timeUp();
		// The left-hand button leaves to the title, where the title music plays again.
		game.run("tap 80 380");
		game.waitFor(1500);
		assertEquals("CardScene", game.scene());
		assertTrue(music("bgm_music1"));

		// The driver starts the game again from the splash, and the best of 900 must still be
		// there.
		game.start();
		game.waitFor(4000);
		assertEquals("saved", 900, GameData.maxChain);
	}

	@Test
	public void noMovesShowsTheBannerAndDealsNewGemsOverTheSameRock() throws Exception {
		play();
		// no two cells within two steps in a line share a type, so no swap makes three
		for (int r = 0; r < 14; r++)
			for (int c = 0; c < 7; c++)
				if (Board.getGemType(r, c) > 0)
					Board.setGemType((c + 3 * r) % 7 + 1, r, c);
		Board.clearPendingSwap();
		int[][] k = rock();
		// Within a second the game finds no moves left and shows the banner. Five seconds later it
		// is back in play.
		game.waitFor(1000);
		assertTrue(Board.noMovesLeft);
		assertTrue("banner", Engine.spriteRenderer.wasDrawn(430));
		game.waitFor(5000);
		assertEquals(6, GameState.status);
		assertFalse(Board.noMovesLeft);
		// Every free cell in rows 1 to 5 is dealt a type from 1 to 5, so types 6 and 7 do not
		// appear.
		for (int r = 1; r < 6; r++)
			for (int c = 0; c < 7; c++)
				if (Board2.isFree(r, c))
					assertTrue("new deal at " + r + ", " + c, Board.getGemType(r, c) > 0 && Board.getGemType(r, c) < 6);
		assertArrayEquals(k, rock());
	}

	@Test
	public void backPausesHelpReturnsToThePauseAndQuitLeaves() throws Exception {
		play();
		int[][] k = rock();
		game.run("key back");
		// The back key pauses at once, with no wait, so the status and time are read straight
		// away.
		assertEquals(9, GameState.status);
		long left = timeLeft();
		game.waitFor(2000);
		// Whole seconds are compared, so the clock must not move by a second during the two paused
		// seconds.
		assertEquals("the clock stops", left / 1000, timeLeft() / 1000);
		assertTrue("resume button", Engine.spriteRenderer.wasDrawn(372));

		// From the pause, y 260 opens help at stage 6. Back returns to the same scene, still
		// paused, with the rock untouched.
		game.run("tap 160 260");
		game.waitFor(1500);
		assertEquals("HelpScene", game.scene());
		assertEquals(6, HelpScene.stage);
		game.run("key back");
		game.waitFor(1500);
		assertEquals("ScoreScene", game.scene());
		assertEquals(7, GameState.currentScene);
		assertEquals(9, GameState.status);
		assertArrayEquals(k, rock());

		// Y 200 resumes, and after 2.5 s the clock has run more than a second below the paused
		// value.
		game.run("tap 160 200");
		game.waitFor(2500);
		assertEquals(6, GameState.status);
		assertTrue("the clock runs again", timeLeft() < left - 1000);
		game.run("key back");
		// The pause takes effect with no wait, so y 320 on it can be tapped at once, and it quits
		// to the title.
		game.run("tap 160 320");
		game.waitFor(1500);
		assertEquals("CardScene", game.scene());
	}
}
