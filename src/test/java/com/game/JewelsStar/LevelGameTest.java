/*
 * Plays level scenarios of world 1 through GameDriver and checks game state, board cells and drawn
 * sprite frames. Each test starts a new driver and 4 s of frames, then reaches a level by taps on
 * the title, the menu and the map. Most tests rewrite the board directly through Board, CellGrid
 * and CellGrid2 and then swap by taps or drags. Helpers wait frame by frame for conditions with
 * time limits, so the order is always: wait until settled, rewrite the board, swap, wait for the
 * result. A cell counts as cleared when its layer value has dropped from the 2 that plainBoard set
 * to 1.
 */
package com.game.JewelsStar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalretec.gbd.Engine;
import com.dalretec.gbd.graphics.g2d.SpriteRenderer;
import com.game.JewelsStar.board.Board;
import com.game.JewelsStar.board.CellGrid;
import com.game.JewelsStar.board.CellGrid2;
import com.game.JewelsStar.data.GameData;
import com.game.JewelsStar.data.GameState;
import com.game.JewelsStar.data.SaveStore;
import com.game.JewelsStar.data.SpriteTables;
import com.game.JewelsStar.hud.StageScreen;
import com.game.JewelsStar.hud.TimerHud;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A level of world 1 played through main from the level map: start, swaps, the combo wave,
 * specials, the win and its results, time up, no moves, pause and the rating prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "com.game.JewelsStar", "com.dalretec.gbd", "com.MoreGames" })
public class LevelGameTest {
	private GameDriver game;

	@Before
	public void start() {
		// Each test gets a new driver, which resets statics and builds the activity, and 4 s of
		// frames run before the first command.
		game = new GameDriver(System.out);
		game.waitFor(4000);
	}

	private boolean waitUntil(BooleanSupplier done, int ms) {
		// The condition is checked before each 16 ms frame and once more at the end, so a limit of
		// 0 only reads it; the final value is returned for assertTrue.
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 16)
			game.waitFor(16);
		return done.getAsBoolean();
	}

	/** From the title to the map of world 1, then the level on map row i. */
	private void toLevel(int row) throws Exception {
		game.run("tap 160 170", 2000);
		game.run("tap 160 165", 2000);
		// Map rows lie 58 apart from 85 and are tapped 27 below their top: row 0 at y 112, row 2
		// at y 228.
		game.run("tap 160 " + (85 + row * 58 + 27), 0);
		assertTrue(waitUntil(() -> GameState.status == 6 && Board.levelComplete && settled(), 8000));
	}

	/** The player is away ms of game time: the activity pauses and the clock moves on. */
	private void away(long ms) throws Exception {
		game.run("pause");
		// The looper is idled directly rather than through waitFor, so no report runs and no
		// ExitTrap is caught during that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		game.run("resume");
	}

	private boolean settled() {
		// Both must hold: every cell in state 512 and Board's private hintTimer, read by
		// reflection, at -1.
		for (int r = 0; r < Board.rows; r++)
			for (int c = 0; c < Board.columns; c++)
				if (Board.getCellState(r, c) != 512)
					return false;
		return GameDriver.read(Board.class, "hintTimer") == -1;
	}

	private boolean anyCleared() {
		for (int r = 0; r < Board.rows; r++)
			for (int c = 0; c < Board.columns; c++)
				if (Board.getCellState(r, c) == 2048)
					return true;
		return false;
	}

	/** Pattern type of a cell: neighbours in a row differ, rows alternate by three, so no line of three. */
	private static int plain(int r, int c) {
		// A column repeats every two rows: (0,0) is 1, (1,0) is 4, (2,0) is 1 again, and (4,4) is
		// 1 + 16 % 6 = 5.
		return 1 + (3 * r + c) % 6;
	}

	/** A gem of a new type, without specials, its animation from the start. */
	private static void setGem(int type, int r, int c) {
		// Special bits are cleared before the type is set and the cell is filled, so none stays
		// from the gem that was there.
		Board.clearSpecialBits(r, c);
		Board.setGemType(type, r, c);
		CellGrid.fillCell(r, c);
	}

	/** Every gem but the star to the pattern, every cell to the given layers (two by default). */
	private void plainBoard() {
		plainBoard(2);
	}

	private void plainBoard(int layers) {
		for (int r = 0; r < Board.rows; r++)
			for (int c = 0; c < Board.columns; c++) {
				// Layers are set for every cell, the star's included; only the star gem, type 9,
				// keeps its type.
				CellGrid2.cellFlags[r][c] = layers;
				if (Board.getGemType(r, c) != 9)
					setGem(plain(r, c), r, c);
			}
	}

	private static int x(int c) {
		return Board.columnX(c);
	}

	private static int y(int r) {
		return Board.rowY(r);
	}

	private void swap(int r1, int c1, int r2, int c2) throws Exception {
		// The first tap selects and the second swaps; each tap runs its frames inside drag.
		game.run("tap " + x(c1) + " " + y(r1));
		game.run("tap " + x(c2) + " " + y(r2));
	}

	/** The cells whose layer the play has cleared since plainBoard, as "row,col". */
	private static Set<String> cleared() {
		Set<String> s = new TreeSet<String>();
		for (int r = 0; r < Board.rows; r++)
			for (int c = 0; c < Board.columns; c++)
				if (CellGrid2.cellFlags[r][c] == 1)
					s.add(r + "," + c);
		return s;
	}

	private static Set<String> cells(int... rc) {
		Set<String> s = new TreeSet<String>();
		for (int i = 0; i < rc.length; i += 2)
			s.add(rc[i] + "," + rc[i + 1]);
		return s;
	}

	/**
	 * Row 4 gets type 7 at columns 1 and 3 (the latter with flag) and at (3, 2); the swap of (3, 2)
	 * and (4, 2) makes three in row 4. Returns the cells cleared in the frame the match is made.
	 */
	private Set<String> matchWith(int flag) throws Exception {
		// The board must be at rest before it is rewritten.
		assertTrue(waitUntil(this::settled, 5000));
		plainBoard();
		// Type 7 lies outside the plain range 1 to 6, so these three make the only match: after
		// the swap row 4 reads 1 7 7 7 5 6 1.
		Board.setGemType(7, 4, 1);
		Board.setGemType(7, 4, 3);
		Board.setGemType(7, 3, 2);
		if (flag != 0)
			Board.addCellFlag(4, 3, flag);
		swap(3, 2, 4, 2);
		assertTrue(waitUntil(this::anyCleared, 1000));
		// Read on the first frame in which some cell is in state 2048.
		return cleared();
	}

	/** A special made from a line also clears one gem elsewhere (Board.addHintTime). */
	private static void assertClearedAndOneMore(Set<String> line) {
		Set<String> s = cleared();
		assertTrue(s.toString(), s.containsAll(line));
		// Exactly one cell beyond the line: a line of three gives a set of four.
		assertEquals(s.toString(), line.size() + 1, s.size());
	}

	private int starColumn() {
		// Only row 0 is searched; -1 while the star is elsewhere.
		for (int c = 0; c < Board.columns; c++)
			if (Board.getGemType(0, c) == 9)
				return c;
		return -1;
	}

	/**
	 * Wins the level as a player would: every cell's layer goes, the star gem drops into row 0,
	 * and a column gem matched under it clears its column so that the star falls to the bottom.
	 */
	private void win() throws Exception {
		assertTrue(waitUntil(this::settled, 5000));
		// Each cell is ticked until its low eight bits read 1 or less.
		for (int r = 0; r < Board.rows; r++)
			for (int c = 0; c < Board.columns; c++)
				while ((CellGrid2.cellFlags[r][c] & 255) > 1)
					CellGrid2.tick(r, c);
		assertTrue(waitUntil(() -> starColumn() >= 0 && settled(), 5000));
		int c = starColumn();
		// n is the swap partner beside the star: the column to its left, or column 1 when the star
		// is in column 0.
		int n = c == 0 ? 1 : c - 1;
		plainBoard(1);
		// Rows 7 and 8 of the star's column get type 7 and (6,n) a third; swapping it into (6,c)
		// lines three up under the star, and (7,c) carries 262144, the flag that
		// lineGemsClearTheirRowOrColumn shows clearing a column. plainBoard(1) keeps every layer
		// at the cleared value while the gems are reset.
		Board.setGemType(7, 8, c);
		Board.setGemType(7, 7, c);
		Board.setGemType(7, 6, n);
		Board.addCellFlag(7, c, 262144);
		swap(6, n, 6, c);
		// Status 10 and 13 both end a win; the rating test tells them apart.
		assertTrue(waitUntil(() -> GameState.status == 10 || GameState.status == 13, 8000));
	}

	private boolean resultButtonsLive() {
		// StageScreen's private static slideDone is taken as the sign that the result buttons
		// accept taps.
		return (Boolean) GameDriver.field(StageScreen.class, "slideDone", null);
	}

	/** Again on the results, then play once the board has settled. */
	private void again() throws Exception {
		assertTrue(waitUntil(this::resultButtonsLive, 15000));
		// x 80, y 430 is Again on the results.
		game.run("tap 80 430", 0);
		assertTrue(waitUntil(() -> GameState.status == 6 && settled(), 8000));
	}

	/** The game as newly installed: no save, a new process. */
	private void freshInstall() {
		// The save is deleted from the app's files dir and from SaveStore.saveDir when set, then a
		// new process starts so no loaded data stays.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "JewelsStar.ini").delete();
		if (SaveStore.saveDir != null)
			new File(SaveStore.saveDir, "JewelsStar.ini").delete();
		game.start();
		game.waitFor(4000);
	}

	private long timeLeft() {
		return GameDriver.read(TimerHud.class, "remainingTime");
	}

	@Test
	public void levelStartsRisingWithItsBannerThenPlaysWithHudAndTimer() throws Exception {
		// A stored best for level 1 that the HUD must show as the best score.
		GameData.level1Best[0] = 990;
		game.run("tap 160 170", 2000);
		game.run("tap 160 165", 2000);
		// Tapped with no frames after it, so status 5 is caught before it passes.
		game.run("tap 160 112", 0);
		assertTrue(waitUntil(() -> GameState.status == 5, 2000));
		assertTrue("the board rises", CellGrid2.getTopOffset() > 0);
		assertTrue(waitUntil(() -> Engine.spriteRenderer.wasDrawn(474), 3000));
		assertTrue("banner 01", Engine.spriteRenderer.wasDrawn(473));
		assertTrue(waitUntil(() -> GameState.status == 6, 6000));
		assertEquals(0, CellGrid2.getTopOffset());
		assertTrue(waitUntil(this::settled, 4000));
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				assertNotEquals(0, Board.getGemType(r, c));
		assertTrue("world 1", Engine.spriteRenderer.wasDrawn(587));
		assertEquals("level 01", 39, Engine.spriteRenderer.lastPosition(586)[0]);
		assertTrue("score", Engine.spriteRenderer.wasDrawn(264) && Engine.spriteRenderer.wasDrawn(616));
		assertEquals(990, GameState.bestScore);
		assertTrue("best 990", Engine.spriteRenderer.wasDrawn(615) && Engine.spriteRenderer.wasDrawn(606));
		assertTrue("timer bar", Engine.spriteRenderer.wasDrawn(292) && Engine.spriteRenderer.wasDrawn(275));
		// Two seconds of frames must take at least 1900 ms off the timer, allowing 100 ms.
		long left = timeLeft();
		game.waitFor(2000);
		assertTrue(left - timeLeft() >= 1900);
	}

	@Test
	public void tappedOrDraggedSwapClearsScoresAndRefills() throws Exception {
		toLevel(0);
		// A plain match of three clears exactly its three cells, with no extra one.
		assertEquals(cells(4, 1, 4, 2, 4, 3), matchWith(0));
		assertTrue(waitUntil(() -> GameState.scorePending + GameState.scoreBanked > 0, 500));
		assertTrue("popup", waitUntil(() -> Engine.spriteRenderer.wasDrawn(462), 500));
		assertTrue(waitUntil(this::settled, 3000));
		// Once settled, all pending points have moved into the banked score.
		assertTrue("score counted up", GameState.scoreBanked > 0 && GameState.scorePending == 0);
		for (int c = 1; c <= 3; c++)
			assertNotEquals("refilled", 0, Board.getGemType(4, c));

		int before = GameState.scoreBanked;
		plainBoard();
		// Column 0 gets 7s at rows 5 and 6 and (7,1) a 7; dragging (7,1) left to (7,0) completes
		// the column.
		Board.setGemType(7, 5, 0);
		Board.setGemType(7, 6, 0);
		Board.setGemType(7, 7, 1);
		game.drag(x(1), y(7), x(0), y(7));
		assertTrue(waitUntil(this::anyCleared, 1000));
		assertEquals(cells(5, 0, 6, 0, 7, 0), cleared());
		assertTrue(waitUntil(() -> GameState.scoreBanked > before, 2000));
	}

	/** How often frame is drawn in the frame the screen shows. */
	private static int draws(int frame) {
		int n = 0;
		// Walks the renderer's private list shown and counts entries whose private field frame
		// equals frame.
		for (Object d : (List<?>) GameDriver.field(SpriteRenderer.class, "shown", Engine.spriteRenderer))
			if ((Integer) GameDriver.field(d.getClass(), "frame", d) == frame)
				n++;
		return n;
	}

	@Test
	public void threeMatchesInARowShowTheComboWaveWithItsCountAndPoints() throws Exception {
		toLevel(0);
		plainBoard();
		// three columns of type 7, each made by a swap at row 7
		for (int c = 0; c < 7; c += 3) {
			Board.setGemType(7, 5, c);
			Board.setGemType(7, 6, c);
			// In column 6 the third gem sits in column 5, since there is no column 7.
			Board.setGemType(7, 7, c == 6 ? 5 : c + 1);
		}
		for (int c = 0; c < 7; c += 3) {
			game.drag(x(c == 6 ? 5 : c + 1), y(7), x(c), y(7));
			// The three swaps run one after another, 500 ms apart.
			game.waitFor(500);
		}
		assertTrue("combo wave", waitUntil(() -> draws(449) > 0, 2000));
		// a single-digit count and its hundreds: the zeros are the points' two alone
		assertEquals(2 * draws(449), draws(SpriteTables.waveDigits[0]));
	}

	@Test
	public void swapThatFormsNoLineSwapsBack() throws Exception {
		toLevel(0);
		plainBoard();
		// (4,3) is 4 and (4,4) is 5; exchanged, they line up with nothing, since plain types match
		// nowhere.
		swap(4, 3, 4, 4);
		game.waitFor(200);
		// 200 ms in, the gems are seen exchanged before they go back.
		assertEquals("swapped", plain(4, 3), Board.getGemType(4, 4));
		assertTrue(waitUntil(this::settled, 1000));
		assertEquals(plain(4, 3), Board.getGemType(4, 3));
		assertEquals(plain(4, 4), Board.getGemType(4, 4));
		assertTrue(cleared().isEmpty());
		// No points at all, since the process was reset at the start of the test.
		assertEquals(0, GameState.scorePending + GameState.scoreBanked);
	}

	@Test
	public void fourInARowLeavesABlockGemThatClearsItsThreeByThree() throws Exception {
		toLevel(0);
		plainBoard();
		// Row 4 gets 7s at columns 0, 1 and 3 and (3,2) a 7, so the swap makes four: 7 7 7 7 5 6
		// 1.
		Board.setGemType(7, 4, 0);
		Board.setGemType(7, 4, 1);
		Board.setGemType(7, 4, 3);
		Board.setGemType(7, 3, 2);
		swap(3, 2, 4, 2);
		assertTrue(waitUntil(this::anyCleared, 1000));
		assertClearedAndOneMore(cells(4, 0, 4, 1, 4, 3));
		// The gem swapped in is not cleared: (4,2) stays type 7 and gets flag 65536.
		assertEquals(7, Board.getGemType(4, 2));
		assertTrue(Board.hasCellFlag(65536, 4, 2));

		// matchWith(65536) puts that flag on (4,3); the match clears the 3×3 around it, rows 3 to
		// 5 and columns 2 to 4, plus (4,1) of the line, ten cells.
		assertEquals(cells(3, 2, 3, 3, 3, 4, 4, 1, 4, 2, 4, 3, 4, 4, 5, 2, 5, 3, 5, 4), matchWith(65536));
	}

	@Test
	public void fiveOrAnLMakeTheColourGemThatClearsTheOthersColour() throws Exception {
		toLevel(0);
		plainBoard();
		Board.setGemType(7, 4, 0);
		Board.setGemType(7, 4, 1);
		Board.setGemType(7, 4, 3);
		// Five in row 4, columns 0 to 4, once (3,2) is swapped down.
		Board.setGemType(7, 4, 4);
		Board.setGemType(7, 3, 2);
		swap(3, 2, 4, 2);
		assertTrue(waitUntil(this::anyCleared, 1000));
		assertClearedAndOneMore(cells(4, 0, 4, 1, 4, 3, 4, 4));
		// Type 8 is left where the swap ended.
		assertEquals(8, Board.getGemType(4, 2));

		assertTrue(waitUntil(this::settled, 5000));
		plainBoard();
		// An L: (4,0) and (4,1), the swapped gem at (4,2), and (5,2) and (6,2) below it.
		Board.setGemType(7, 4, 0);
		Board.setGemType(7, 4, 1);
		Board.setGemType(7, 5, 2);
		Board.setGemType(7, 6, 2);
		Board.setGemType(7, 3, 2);
		swap(3, 2, 4, 2);
		assertTrue(waitUntil(this::anyCleared, 1000));
		assertClearedAndOneMore(cells(4, 0, 4, 1, 5, 2, 6, 2));
		assertEquals(8, Board.getGemType(4, 2));

		// the colour gem swapped with a gem clears every gem of that gem's colour
		assertTrue(waitUntil(this::settled, 5000));
		plainBoard();
		Board.setGemType(8, 4, 3);
		// colour is the plain type of (4,4), 5; expected is every cell of that type in the pattern
		// plus (4,3), where the colour gem stood.
		int colour = plain(4, 4);
		Set<String> expected = new TreeSet<String>();
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				if (plain(r, c) == colour)
					expected.add(r + "," + c);
		expected.add("4,3");
		swap(4, 3, 4, 4);
		// Waits until at least as many layers are cleared, then requires exactly those cells.
		assertTrue(waitUntil(() -> cleared().size() >= expected.size(), 3000));
		assertEquals(expected, cleared());
	}

	@Test
	public void lineGemsClearTheirRowOrColumn() throws Exception {
		toLevel(0);
		// Flag 131072 on (4,3) clears all of row 4; flag 262144 clears column 3 plus the line's
		// other cells (4,1) and (4,2).
		assertEquals(cells(4, 0, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6), matchWith(131072));
		assertEquals(cells(0, 3, 1, 3, 2, 3, 3, 3, 4, 1, 4, 2, 4, 3, 5, 3, 6, 3, 7, 3, 8, 3),
				matchWith(262144));
	}

	@Test
	public void starGemAtTheBottomEndsTheLevelResultsAreSavedAndShownOnTheMapAfterARestart()
			throws Exception {
		toLevel(0);
		win();
		assertEquals(10, GameState.status);
		int score = GameData.level1Score[0];
		assertTrue(score > 90000);
		assertEquals(score, GameData.level1Best[0]);
		assertEquals(3, GameData.level1Stars[0]);
		assertTrue(waitUntil(this::resultButtonsLive, 15000));
		assertTrue("time bonus, score, total", Engine.spriteRenderer.wasDrawn(382)
				&& Engine.spriteRenderer.wasDrawn(383) && Engine.spriteRenderer.wasDrawn(380));
		// The tally on the results must end at the stored score.
		assertEquals("tallied", score, GameDriver.read(StageScreen.class, "tallyTotal"));

		// y 375 is Next on the results; win then plays level 2, index 1.
		game.run("tap 160 375", 0);
		assertTrue(waitUntil(() -> GameState.status == 6, 6000));
		assertEquals("next level", 1, GameState.levelIndex);
		win();
		assertTrue(waitUntil(this::resultButtonsLive, 15000));
		game.run("tap 240 430", 2000);
		assertEquals("LevelMapScene", game.scene());

		// A new process resets the statics, so the map shows level 1's score and level 2's stars
		// only if they were saved and read back.
		game.start();
		game.waitFor(4000);
		game.run("tap 160 170", 2000);
		game.run("tap 160 165", 2000);
		assertEquals(score, GameData.level1Score[0]);
		assertEquals(3, GameData.level1Stars[1]);
		assertTrue("stars on the map", Engine.spriteRenderer.wasDrawn(37));
	}

	@Test
	public void starsFollowTheTimeLeftAndOnlyRise() throws Exception {
		toLevel(0);
		// away for, stars of the result, stars kept
		int[][] plays = { { 60000, 2, 2 }, { 150000, 1, 2 }, { 0, 3, 3 } };
		for (int[] p : plays) {
			away(p[0]);
			win();
			assertEquals(p[1], GameDriver.read(StageScreen.class, "starCount"));
			assertEquals(p[2], GameData.level1Stars[0]);
			// Again replays the same level, so levelIndex stays 0 for the next play.
			again();
			assertEquals(0, GameState.levelIndex);
		}
	}

	@Test
	public void timeUpClearsTheGemsAndOffersAgainNextIfOpenAndTheMap() throws Exception {
		toLevel(0);
		// 300 s away runs the timer out, so status 11 follows.
		away(300000);
		assertTrue(waitUntil(() -> GameState.status == 11, 3000));
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				assertEquals(0, Board.getGemType(r, c));
		game.waitFor(1000);
		assertTrue("next is open", Engine.spriteRenderer.wasDrawn(389));
		// y 290 is Next, which leads to levelIndex 1 though level 1 was lost.
		game.run("tap 160 290", 0);
		assertTrue(waitUntil(() -> GameState.status == 6, 6000));
		assertEquals(1, GameState.levelIndex);

		// Back pauses, y 320 quits to the map, and map row 2 is level 3.
		game.run("key back", 200);
		game.run("tap 160 320", 2000);
		game.run("tap 160 " + (85 + 2 * 58 + 27), 0);
		assertTrue(waitUntil(() -> GameState.status == 6 && settled(), 8000));
		assertEquals(2, GameState.levelIndex);
		away(300000);
		assertTrue(waitUntil(() -> GameState.status == 11, 3000));
		game.waitFor(1000);
		// With Next absent, y 235 is Again and replays level 3, index 2.
		assertFalse("level 4 is locked", Engine.spriteRenderer.wasDrawn(389));
		game.run("tap 160 235", 0);
		assertTrue(waitUntil(() -> GameState.status == 6 && settled(), 8000));
		assertEquals("again", 2, GameState.levelIndex);
		away(300000);
		assertTrue(waitUntil(() -> GameState.status == 11, 3000));
		game.waitFor(1000);
		// y 310 leads back to the map.
		game.run("tap 160 310", 2000);
		assertEquals("LevelMapScene", game.scene());
	}

	@Test
	public void noMovesShowsTheBannerAndDealsAgain() throws Exception {
		toLevel(0);
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				setGem(1 + (r % 2) * 2 + (c + r / 2) % 2, r, c);
		assertTrue(waitUntil(() -> Board.noMovesLeft, 1000));
		game.waitFor(500);
		assertTrue("banner", Engine.spriteRenderer.wasDrawn(430));
		long left = timeLeft();
		assertTrue(waitUntil(() -> !Board.noMovesLeft, 5000));
		assertEquals(6, GameState.status);
		// The timer lost less than 100 ms while the banner and the new deal ran.
		assertTrue("the timer waited", left - timeLeft() < 100);
		assertTrue(waitUntil(this::settled, 5000));
		int changed = 0;
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				if (Board.getGemType(r, c) != 1 + (r % 2) * 2 + (c + r / 2) % 2)
					changed++;
		// More than 20 of the 63 cells must differ from the pattern after the new deal.
		assertTrue("dealt again", changed > 20);
	}

	@Test
	public void backKeyPausesWithResumeHelpAndQuit() throws Exception {
		toLevel(0);
		game.run("key back", 500);
		assertEquals(9, GameState.status);
		for (int f = 45; f <= 51; f++)
			assertFalse("board hidden", Engine.spriteRenderer.wasDrawn(f));
		long left = timeLeft();
		game.waitFor(2000);
		assertEquals("timer stopped", left, timeLeft());

		// From the pause menu y 260 opens help, 80 460 leaves help for the menu, and y 200 resumes
		// to status 6.
		game.run("tap 160 260", 1500);
		assertEquals("HelpScene", game.scene());
		game.run("tap 80 460", 1500);
		assertEquals("MenuScene", game.scene());
		assertEquals("still paused", 9, GameState.status);
		game.run("tap 160 200", 500);
		assertEquals(6, GameState.status);
		game.run("key back", 500);
		game.run("tap 160 320", 2000);
		assertEquals("LevelMapScene", game.scene());
	}

	@Test
	public void ratingPromptAfterThirtyMinutesAndItsThreeAnswers() throws Exception {
		// answer button x, what GameData records
		int[][] answers = { { 160, 2 }, { 64, 1 }, { 256, 3 } };
		for (int[] a : answers) {
			// Each answer starts from a new install, then 30 minutes pass before the level so the
			// prompt is due at the win.
			freshInstall();
			away(30 * 60000);
			toLevel(0);
			win();
			assertEquals(13, GameState.status);
			assertTrue(Engine.spriteRenderer.wasDrawn(485));
			int intents = game.started.size();
			// Only answer 1 starts an intent, the store page; the others start nothing.
			game.run("tap " + a[0] + " 298", 500);
			assertEquals(10, GameState.status);
			assertEquals(a[1], GameData.ratingAnswer);
			if (a[1] == 1)
				assertEquals("market://details?id=com.game.JewelsStar",
						game.started.get(intents).getData().toString());
			else
				assertEquals(intents, game.started.size());
			// For answer 2 an immediate replay shows no prompt, and after another 30 minutes it
			// shows again; after answers 1 and 3 it never returns.
			if (a[1] == 2) {
				again();
				win();
				assertEquals("later: not before another 30 minutes", 10, GameState.status);
			}
			away(30 * 60000);
			again();
			win();
			assertEquals(a[1] == 2 ? 13 : 10, GameState.status);
		}
	}
}
