/*
 * Drives the game through GameDriver in a Robolectric run. Each test starts the app, waits four
 * seconds for the title and seeds MathUtils.random with 5 so boards repeat. It then taps, drags
 * and presses back while reading GameState, Board, GameData and TimerHud. waitUntil polls in 16 ms
 * steps and fails with its message when time runs out. Board states are forced through Board's
 * setters, and TimerHud's private fields are read by name through GameDriver.read.
 */
package com.game.JewelsStar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.math.MathUtils;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.hud.TimerHud;
import com.game.JewelsStar.scene.HelpScene;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Arcade (mode 3), from the title's arcade button: the stage banner, the bar that fills with points
 * and moves the run to the next stage, the end when no move is left with the top-ten list, and the
 * pause panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class ArcadeTest {
	private GameDriver game;

	@Before
	public void start() {
		game = new GameDriver(System.out);
		// The seed is set after the start-up wait, so the first board a test deals is the same on
		// every run.
		game.waitFor(4000);
		MathUtils.random.setSeed(5);
	}

	private void waitUntil(String what, BooleanSupplier done, int ms) {
		// Polls in steps of 16 ms, about one frame, up to ms. The assertion checks once more, so a
		// condition met on the last step still passes.
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 16)
			game.waitFor(16);
		assertTrue(what, done.getAsBoolean());
	}

	/** Taps arcade on the title and waits for play on a board at rest. */
	private void startArcade() throws Exception {
		// The title's buttons start at y 170, 60 apart, so the second one, arcade, is at 230.
		game.run("tap 160 230", 0);
		waitUntil("play on a board at rest", this::boardAtRest, 8000);
	}

	private boolean boardAtRest() {
		// Status 6 is play; quietMode is set once the bar is full and the stage is ending, so such
		// a board is not counted as at rest.
		if (GameState.status != 6 || Board.quietMode)
			return false;
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 7; col++)
				if (Board.getGemType(row, col) == 0 || Board.getCellState(row, col) != 512)
					return false;
		return true;
	}

	private boolean boardEmpty() {
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 7; col++)
				if (Board.getGemType(row, col) != 0)
					return false;
		return true;
	}

	/**
	 * Types run along the diagonals, so no swap makes three in a line. The hint of the board before
	 * is dropped, as a move would drop it.
	 */
	private void layBoardWithoutMoves() {
		Board.clearPendingSwap();
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 7; col++) {
				// Special bits are cleared first, so only the plain types written next are left.
				Board.clearSpecialBits(row, col);
				// Example: row 0 reads 1 to 7, and row 1 starts at 2 and wraps round to 1.
				Board.setGemType((row + col) % 7 + 1, row, col);
			}
	}

	/** Plays the move the game's own hint finds, as a player would. */
	private void playHintedMove() {
		// The wait also ends if the bar fills or play stops, as no move needs playing then.
		waitUntil("a hint", () -> Board.hasPendingSwap || Board.quietMode || GameState.status != 6, 8000);
		if (Board.hasPendingSwap && !Board.quietMode && GameState.status == 6)
			game.drag(Board.columnX(Board.swapCol1), Board.rowY(Board.swapRow1),
					Board.columnX(Board.swapCol2), Board.rowY(Board.swapRow2));
	}

	private int score() {
		// Both halves together, as MenuScene sums them for the next stage's bar.
		return GameState.scoreBanked + GameState.scorePending;
	}

	private void assertBanner(int tens, int ones) {
		// The banner digits are frames 473 plus the digit, so stage 01 draws 473 and 474.
		assertTrue("stage banner", Engine.spriteRenderer.wasDrawn(473 + tens));
		assertTrue("stage banner", Engine.spriteRenderer.wasDrawn(473 + ones));
	}

	/** The rows of the result list shown on screen now (frame 671 starts a row, 20 apart from 140). */
	private Set<Integer> listRows() {
		Set<Integer> rows = new HashSet<Integer>();
		// Reads the renderer's private list of shown sprites by reflection; a row at y 200 maps to
		// (200 - 140) / 20 = 3.
		for (Object d : (List<?>) GameDriver.field(Engine.spriteRenderer.getClass(), "shown", Engine.spriteRenderer))
			if ((Integer) GameDriver.field(d.getClass(), "frame", d) == 671)
				rows.add((Math.round((Float) GameDriver.field(d.getClass(), "y", d)) - 140) / 20);
		return rows;
	}

	@Test
	public void arcadeStartsAtStageOneOrAtTheSavedContinuePoint() throws Exception {
		game.run("tap 160 230", 1200);
		assertEquals("MenuScene", game.scene());
		assertEquals(3, GameState.mode);
		assertEquals(5, GameState.status);
		assertBanner(0, 1);
		assertEquals(0, score());
		waitUntil("play on a board at rest", this::boardAtRest, 8000);
		assertEquals(7, Board.columns);
		assertEquals(9, Board.rows);
		Set<Integer> types = new HashSet<Integer>();
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 7; col++)
				types.add(Board.getGemType(row, col));
		// With seed 5 the first board shows all seven plain types.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5, 6, 7)), types);

		// a continue point at stage 4 with 12000, saved and loaded by a new start
		GameData.arcadeStage = 3;
		GameData.arcadeScore = 12000;
		GameData.save();
		// Saved first, so when game.start starts the app again the point is loaded back from
		// storage.
		game.start();
		game.waitFor(4000);
		game.run("tap 160 230", 1200);
		assertBanner(0, 4);
		assertEquals(3, GameState.levelIndex);
		assertEquals(12000, score());
		// The goal is 1.7 times the start at stage index 3: 12000 gives 20400.
		assertEquals(20400, GameDriver.read(TimerHud.class, "targetValue"));
	}

	@Test
	public void fullBarClearsTheBoardKeepsTheContinuePointAndRaisesTheNextGoal() throws Exception {
		startArcade();
		playHintedMove();
		waitUntil("points fly into the bar", () -> GameDriver.read(TimerHud.class, "goalValue") > 0, 3000);
		assertTrue(score() > 0);
		assertTrue(TimerHud.getProgress() > 0);

		// At most 80 hinted moves; quietMode turns on when the bar fills.
		for (int moves = 0; moves < 80 && !Board.quietMode; moves++)
			playHintedMove();
		assertTrue("the bar is full", Board.quietMode);
		game.waitFor(16);
		int reached = score();
		// A stage's goal is never under 5000, so the bar cannot fill below that.
		assertTrue(reached >= 5000);
		// The continue point moves to stage index 1 with the score reached as soon as the bar
		// fills, before the banner.
		assertEquals(1, GameData.arcadeStage);
		assertEquals(reached, GameData.arcadeScore);

		boolean banner = false;
		for (int t = 0; t < 5000 && GameState.status == 6; t += 16) {
			game.waitFor(16);
			// Checked on every frame while play lasts, since the banner may show only briefly.
			banner |= Engine.spriteRenderer.wasDrawn(658);
		}
		assertTrue("stage clear banner", banner);
		assertEquals(reached, score());
		assertEquals(5, GameState.status);
		assertEquals(1, GameState.levelIndex);
		game.waitFor(600);
		assertBanner(0, 2);
		assertEquals(0.0F, TimerHud.getProgress(), 0.0F);
		assertEquals(reached, GameDriver.read(TimerHud.class, "baseValue"));
		// Stage index 1 uses 1.9 times the score reached, cut to an int as TimerHud's value is.
		assertEquals((int) (1.9F * reached), GameDriver.read(TimerHud.class, "targetValue"));
		waitUntil("play at stage 2", this::boardAtRest, 8000);
	}

	@Test
	public void noMovesEndsTheRunWithTheSavedTopTenThenAgainOrLeave() throws Exception {
		// a continue point at stage 2 with 450, and a list where 450 is fourth
		GameData.arcadeStage = 1;
		GameData.arcadeScore = 450;
		int[] list = { 900, 800, 700, 400, 300, 200, 100, 50, 40, 30 };
		System.arraycopy(list, 0, GameData.topScores, 0, 10);
		startArcade();
		assertEquals(1, GameState.levelIndex);
		assertEquals(450, score());

		// On a board with no moves, the point is cleared within one frame of noMovesLeft, while
		// status stays 6 for the banner.
		layBoardWithoutMoves();
		waitUntil("no moves found", () -> Board.noMovesLeft, 2000);
		game.waitFor(16);
		assertEquals("the continue point is gone", 0, GameData.arcadeStage);
		assertEquals(0, GameData.arcadeScore);
		assertEquals("the banner first", 6, GameState.status);
		waitUntil("the results", () -> GameState.status == 10, 8000);
		assertTrue("the board emptied", boardEmpty());
		// 450 enters at index 3, and 30 leaves the ten checked.
		assertArrayEquals(new int[] { 900, 800, 700, 450, 400, 300, 200, 100, 50, 40 },
				Arrays.copyOf(GameData.topScores, 10));

		// the new score's row blinks, the others stay
		game.waitFor(1000);
		// Over 40 frames, any row missing from some frame counts as hidden; only row 3, the new
		// score's, may vanish.
		Set<Integer> hidden = new HashSet<Integer>();
		for (int i = 0; i < 40; i++) {
			game.waitFor(16);
			Set<Integer> rows = listRows();
			for (int row = 0; row < 10; row++)
				if (!rows.contains(row))
					hidden.add(row);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(3)), hidden);

		// The results' again button is at (240, 420) and the leave button at (80, 420).
		game.run("tap 240 420", 0);
		waitUntil("again, from stage 1", () -> GameState.status == 5, 1000);
		// The point was cleared, so again starts at stage index 0 with 0.
		assertEquals(0, GameState.levelIndex);
		assertEquals(0, score());

		waitUntil("play on a board at rest", this::boardAtRest, 8000);
		layBoardWithoutMoves();
		waitUntil("the results", () -> GameState.status == 10, 10000);
		game.waitFor(1500);
		game.run("tap 80 420", 1500);
		assertEquals("CardScene", game.scene());

		// the list and the cleared continue point were saved
		game.start();
		game.waitFor(4000);
		assertArrayEquals(new int[] { 900, 800, 700, 450, 400, 300, 200, 100, 50, 40 },
				Arrays.copyOf(GameData.topScores, 10));
		assertEquals(0, GameData.arcadeStage);
	}

	@Test
	public void pauseOpensHelpThatReturnsToThePausedBoardAndQuitGoesToTheTitle() throws Exception {
		startArcade();
		playHintedMove();
		waitUntil("play on a board at rest", this::boardAtRest, 8000);
		int reached = score();
		// Copies of cellFlags check that the board comes back from help untouched.
		int[][] board = new int[9][];
		for (int row = 0; row < 9; row++)
			board[row] = Arrays.copyOf(Board.cellFlags[row], 7);

		// The pause panel's rows are at y 200, 260 and 320: resume, help and quit.
		game.run("key back", 500);
		assertEquals(9, GameState.status);
		game.run("tap 160 260", 1500);
		assertEquals("HelpScene", game.scene());
		assertEquals(4, HelpScene.stage);
		game.run("tap 80 460", 1500);
		assertEquals("MenuScene", game.scene());
		assertEquals(9, GameState.status);
		assertEquals(reached, score());
		for (int row = 0; row < 9; row++)
			assertArrayEquals(board[row], Arrays.copyOf(Board.cellFlags[row], 7));

		game.run("tap 160 200", 500);
		assertEquals(6, GameState.status);
		game.run("key back", 500);
		game.run("tap 160 320", 1500);
		assertEquals("CardScene", game.scene());
	}

	@Test
	public void barGoalGrowsWithStageAndScoreAndAFullBarEndsTheStageOnce() throws Exception {
		startArcade();
		// {stage index, score at the stage's start, goal}: the factor falls from 2.0 to 1.3 at
		// stage 7 and stays; never under 5000
		int[][] cases = { { 0, 0, 5000 }, { 0, 2000, 5000 }, { 0, 4000, 8000 }, { 2, 3000, 5400 },
				{ 9, 10000, 13000 }, { 14, 10000, 13000 } };
		for (int[] c : cases) {
			GameState.levelIndex = c[0];
			GameState.timerBase = c[1];
			TimerHud.resetTimer();
			assertEquals(c[2], GameDriver.read(TimerHud.class, "targetValue"));
		}

		// the bar measures points against goal minus start: 1200 of 2400 is half
		GameState.levelIndex = 2;
		GameState.timerBase = 3000;
		TimerHud.resetTimer();
		TimerHud.addProgress(1200);
		// The long wait gives the bar time to show the added points.
		game.waitFor(4000);
		assertEquals(0.5F, TimerHud.getProgress(), 0.0F);
		assertFalse(Board.quietMode);

		// full, and more: the stage ends once, one stage on
		TimerHud.addProgress(2400);
		game.waitFor(1000);
		assertTrue(Board.quietMode);
		assertEquals(1.0F, TimerHud.getProgress(), 0.0F);
		// Stage index 2 ends, so the point saved is the next index, 3.
		assertEquals(3, GameData.arcadeStage);
		waitUntil("the next stage", () -> GameState.status == 5, 5000);
		game.waitFor(3000);
		assertEquals(3, GameState.levelIndex);
	}

	@Test
	public void continuePointIsKeptAtStageEndsAndClearedWhenNoMovesAreLeft() throws Exception {
		startArcade();
		GameState.levelIndex = 4;
		GameState.scoreBanked = 7000;
		GameState.scorePending = 500;
		// The move queued here ends the stage within one frame: the point becomes index 5 with
		// 7000 + 500 = 7500.
		GameApp.moves.add(40, 62, 0);
		game.waitFor(16);
		assertEquals(5, GameData.arcadeStage);
		assertEquals(7500, GameData.arcadeScore);

		// leave at the next stage and come back: the run goes on from stage 6 with 7500
		waitUntil("play at the next stage", () -> GameState.levelIndex == 5 && boardAtRest(), 10000);
		game.run("key back", 500);
		game.run("tap 160 320", 1500);
		assertEquals("CardScene", game.scene());
		startArcade();
		assertEquals(5, GameState.levelIndex);
		assertEquals(7500, score());
		// Stage index 5 uses 1.5, so 7500 gives 11250.
		assertEquals(11250, GameDriver.read(TimerHud.class, "targetValue"));

		// no moves left: leaving now starts again at stage 1 with nothing
		GameApp.moves.add(40, 54, 0);
		game.waitFor(16);
		game.run("key back", 500);
		game.run("tap 160 320", 1500);
		// No wait is given after the tap; the wait below is for the switch to MenuScene.
		game.run("tap 160 230", 0);
		waitUntil("arcade again", () -> game.scene().equals("MenuScene"), 2000);
		assertEquals(0, GameState.levelIndex);
		assertEquals(0, score());
	}

	@Test
	public void topScoreIsPlacedInOrderAndTheSixteenthDropsOut() {
		int[] list = { 900, 800, 700, 400, 300, 200, 100, 50, 40, 30, 20, 10, 9, 8, 7, 6 };
		System.arraycopy(list, 0, GameData.topScores, 0, 16);
		GameData.insertTopScore(1000);
		// Sixteen entries are kept though only ten are shown; 1000 goes in first and 6 drops off
		// the end.
		assertArrayEquals(new int[] { 1000, 900, 800, 700, 400, 300, 200, 100, 50, 40, 30, 20, 10, 9, 8, 7 },
				GameData.topScores);
		GameData.insertTopScore(400);
		// The new 400 sits beside the old one, and 7 drops off.
		assertArrayEquals(new int[] { 1000, 900, 800, 700, 400, 400, 300, 200, 100, 50, 40, 30, 20, 10, 9, 8 },
				GameData.topScores);
		// below the ten shown: the list on screen stays as it was
		GameData.insertTopScore(5);
		assertEquals(5, GameData.topScores[15]);
		assertEquals(50, GameData.topScores[9]);
	}

	@Test
	public void aBoardWithOneMoveOrATypeEightGemLeftPlaysOn() throws Exception {
		startArcade();
		// one move: row 0 reads 1 2 1, and the 1 below the 2 can move up
		layBoardWithoutMoves();
		Board.setGemType(1, 0, 0);
		Board.setGemType(2, 0, 1);
		Board.setGemType(1, 0, 2);
		Board.setGemType(1, 1, 1);
		// Two seconds give the hint search time to run on the changed board.
		game.waitFor(2000);
		assertFalse(Board.noMovesLeft);
		assertTrue("the hint found it", Board.hasPendingSwap);

		// a type 8 gem is a move on its own
		layBoardWithoutMoves();
		Board.setGemType(8, 4, 3);
		game.waitFor(2000);
		assertFalse(Board.noMovesLeft);
		// Status 6 means play goes on with no end banner.
		assertEquals(6, GameState.status);
	}
}
