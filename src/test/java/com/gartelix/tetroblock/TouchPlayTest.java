package com.gartelix.tetroblock;

import static com.gartelix.tetroblock.GameDriver.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.TetrisShape;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A touch (select) mode game from the main menu, then the rules under it (SCREEN_15: tiles of 40, board at 120,108,
 * cell index = row * 10 + column). The board is set on the game's BrickRegion before Play where a rule needs one.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchPlayTest {
	private GameDriver driver;
	private ControlLogic logic;
	private BrickRegion region;
	private int tile, left, top;

	@After
	public void close() {
		if (driver != null) {
			driver.controller.pause().stop().destroy();
		}
	}

	@Test
	public void playsATouchGameFromTheMainMenu() {
		open();
		driver.tap(200, 526); // Play (touch)
		assertEquals("level", driver.sceneName());
		driver.tap(320, 876); // Play
		assertEquals("game", driver.sceneName());
		View picture = driver.field("mImageViewInfo");
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertFalse(new Options(RuntimeEnvironment.getApplication()).isFirstPlayTouch());
		tap(picture);
		assertEquals(View.INVISIBLE, picture.getVisibility());
		driver.advance(2500); // 3, 2, 1
		assertNull(current());
		List<TetrisShape> spots = waitForSpots(null);

		// Each piece goes onto the best spot shown, until a line clears.
		int placed = 0;
		int score = 0;
		while (score == 20 * placed && placed < 15) {
			TetrisShape piece = current();
			int[] cells = dropOnto(spots.get(0));
			spots = waitForSpots(piece);
			placed++;
			score = driver.field("mScore");
			for (int cell : cells) {
				assertTrue(score > 20 * placed || region.getOccupy()[cell]);
			}
		}
		assertTrue("a line cleared", score > 20 * placed);
		assertEquals(4, driver.game.mState);
	}

	@Test
	public void offersGarbageSpotsOnlyWhenNothingElseFits() {
		startTouchGame(IntStream.range(10, 20).filter(c -> c != 14).toArray()); // row 1 but its column 4
		assertFalse(buffer().isEmpty());
		for (Object spot : buffer()) { // each fills the gap and clears row 1, or keeps out of row 0
			int[] cells = cellsOf(spot);
			assertTrue(Arrays.stream(cells).anyMatch(c -> c == 14) || Arrays.stream(cells).noneMatch(c -> c >= 0 && c < 10));
		}

		region.add(14, 0); // row 1 full: every spot now rests on it in row 0
		TetrisShape held = current();
		driver.tap(50, 800); // hold: the spots of the next piece are computed on this board
		waitForSpots(held);
		assertFalse(buffer().isEmpty());
		for (Object spot : buffer()) {
			assertTrue(Arrays.stream(cellsOf(spot)).anyMatch(c -> c >= 0 && c < 10));
			assertEquals(-1, score(spot));
		}
	}

	@Test
	public void keepsTheTwelveSpotsOfBestBoardScore() {
		startTouchGame();
		int index = current().getIndex();
		List<Integer> all = new ArrayList<Integer>(); // every floor spot of the piece on the empty board
		for (int degree = 0; degree < (index == 3 || index == 4 ? 180 : 360); degree += 90) {
			int[] base = cells(index, left + 4 * tile, top + 10 * tile, degree);
			int low = 0, minCol = 9, maxCol = 0;
			for (int c : base) {
				low = Math.max(low, c / 10);
				minCol = Math.min(minCol, c % 10);
				maxCol = Math.max(maxCol, c % 10);
			}
			for (int dx = -minCol; dx <= 9 - maxCol; dx++) {
				int[] spot = base.clone();
				for (int i = 0; i < spot.length; i++) {
					spot[i] += (19 - low) * 10 + dx;
				}
				all.add(boardScore(spot));
			}
		}
		Collections.sort(all);
		assertEquals(12, buffer().size());
		for (int i = 0; i < 12; i++) {
			Object spot = buffer().get(i);
			assertEquals(boardScore(cellsOf(spot)), score(spot));
			assertEquals(all.get(i).intValue(), score(spot));
		}
	}

	@Test
	public void showsNonAdjacentSpotsAndTheNextSetOnAPressElsewhere() {
		startTouchGame();
		checkShownSet(0);
		boolean[] shown = new boolean[buffer().size()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = read(buffer().get(i), "_enabled");
		}
		float portion = read(logic, "mWaitPortion");
		press(580, 800); // beside the board, clear of hold and pause
		driver.advance(20);
		assertTrue("gives back countdown time", (float) read(logic, "mWaitPortion") < portion);
		int next = 1;
		while (shown[next]) {
			next++;
		}
		assertEquals(next, (int) read(logic, "mSelectOffset"));
		checkShownSet(next);

		// A shape taken again from the pool shows the rotation it is given.
		for (int index = 0; index < 11; index++) {
			for (int degree = 0; degree < 360; degree += 90) {
				TetrisShape shape = (TetrisShape) call("getNewShape", index, true);
				shape.rotateToDegree(degree);
				call("recycleShape", shape);
				shape = (TetrisShape) call("getNewShape", index, true);
				shape.setPosition(left + 4 * tile, top + 10 * tile);
				shape.rotateToDegree(degree);
				assertArrayEquals(index + " at " + degree, sorted(shape.getTileIndex()), drawnCells(shape));
				call("recycleShape", shape);
			}
		}
	}

	@Test
	public void replaysThePathStepByStepOntoTheChosenSpot() {
		int[] cells = dropOnto(startTouchGame(150, 151, 152, 153, 154, 155).get(0)); // under a roof that no piece can complete
		for (int cell : cells) {
			assertTrue(region.getOccupy()[cell]);
		}
	}

	@Test
	public void computesTheNextSpotsOnTheBoardAfterTheClear() {
		open();
		for (int col = 1; col < 10; col++) {
			region.add(20 + col, 0); // row 2 but its column 0
		}
		for (int row = 3; row < 20; row++) {
			region.add(row * 10, 0); // column 0 under it
		}
		// The next piece's spots are computed on the board predicted for the chosen spot.
		TetrisShape line = (TetrisShape) call("getNewShape", 3, true);
		line.setPosition(left - tile, top + 2 * tile);
		line.rotateToDegree(90);
		assertArrayEquals(new int[] { 0, 10, 20 }, sorted(line.getTileIndex())); // upright in column 0, rows 0 to 2
		boolean[] predicted = region.getOccupyAfter(line).clone();
		call("onAddShape", line); // locks it and clears row 2
		assertArrayEquals(predicted, region.getOccupy());
	}

	@Test
	public void takesAShownSpotWhenTheCountdownFills() {
		new Options(RuntimeEnvironment.getApplication()).setFirstPlayTouch();
		open();
		driver.tap(200, 526); // Play (touch)
		driver.tap(494, 744); // level 15: the countdown fills in about a second
		driver.tap(320, 876); // Play
		List<TetrisShape> spots = waitForSpots(null);
		List<int[]> shown = new ArrayList<int[]>();
		for (TetrisShape spot : spots) {
			shown.add(sorted(spot.getTileIndex()));
		}
		TetrisShape piece = current();
		driver.advance(200);
		for (TetrisShape spot : spots) {
			assertTrue("the fill rises", (int) read(spot, "mUpPartPointLen") > 0);
		}
		for (int i = 0; i < 200 && current() == piece; i++) {
			driver.advance(20);
		}
		int[] board = IntStream.range(0, 200).filter(c -> region.getOccupy()[c]).toArray();
		assertTrue(shown.stream().anyMatch(cells -> Arrays.equals(cells, board)));

		// A full countdown fills every tile of a spot, whatever its shape and rotation.
		for (int index = 0; index < 11; index++) {
			for (int degree = 0; degree < 360; degree += 90) {
				TetrisShape shape = (TetrisShape) call("getNewShape", index, true);
				shape.setPosition(left + 4 * tile, top + 10 * tile);
				shape.rotateToDegree(degree);
				shape.setUpPartPortion(1f);
				assertEquals(index + " at " + degree, 4 * shape.getTileCount(), (int) read(shape, "mUpPartPointLen"));
				call("recycleShape", shape);
			}
		}
	}

	@Test
	public void holdsOncePerPieceAndSwapsWithTheNextPiece() {
		List<TetrisShape> spots = startTouchGame();
		TetrisShape first = current();
		press(spots.get(0));
		driver.advance(40);
		driver.tap(50, 800); // the hold box: not while the piece drops
		waitForSpots(first);
		assertNull(read(logic, "mHoldShape"));

		TetrisShape second = current();
		TetrisShape third = read(logic, "mNextShape");
		driver.tap(50, 800);
		spots = waitForSpots(second);
		assertSame(second, read(logic, "mHoldShape"));
		assertSame(third, current());
		assertEquals(third.getIndex(), spots.get(0).getIndex());
		driver.tap(50, 800); // once per piece
		assertSame(third, current());

		press(spots.get(0));
		waitForSpots(third);
		TetrisShape fourth = current();
		driver.tap(50, 800); // the held piece comes back in place of this one
		spots = waitForSpots(fourth);
		assertSame(second, current());
		assertSame(fourth, read(logic, "mHoldShape"));
		assertEquals(second.getIndex(), spots.get(0).getIndex());
	}

	@Test
	public void nearTheEndDealsOnlyTheFirstSevenShapesAndWeighsClearsTwentyFourFold() {
		startTouchGame();
		assertEquals((short) -3, call("getComboScore", 2));
		boolean seven = false;
		for (int i = 0; i < 300; i++) {
			seven |= (int) call("getNextRandomShapeIndex") >= 7;
		}
		assertTrue(seven);

		for (int col = 0; col < 7; col++) {
			region.add(7, col, 0); // a row of the top eight holds 7 cells
		}
		call("checkNearEnd");
		assertEquals((short) -72, call("getComboScore", 2));
		for (int i = 0; i < 300; i++) {
			assertTrue((int) call("getNextRandomShapeIndex") < 7);
		}
	}

	@Test
	public void showsTheFirstPlayPictureOnce() {
		open();
		driver.tap(200, 526); // Play (touch)
		driver.tap(320, 876); // Play
		View picture = driver.field("mImageViewInfo");
		assertEquals(View.VISIBLE, picture.getVisibility());
		driver.advance(5000);
		assertNull("no countdown under the picture", current());
		tap(picture);
		waitForSpots(null);

		driver.back(); // pause
		driver.tap(320, 486); // New game
		assertEquals("level", driver.sceneName());
		driver.tap(320, 876); // Play
		assertEquals(View.INVISIBLE, picture.getVisibility());
		waitForSpots(null);
	}

	private void open() {
		driver = new GameDriver(GameDriver.SCREEN_15);
		logic = driver.field("mControlLogic");
		region = driver.field("mBrickRegion");
		tile = driver.game.TILE_SIZE;
		left = driver.game.APPEND_GAME_REGION_LEFT;
		top = driver.game.APPEND_GAME_REGION_TOP;
	}

	/** Starts a level 1 touch game, past the first-play picture, on a board holding these cells. */
	private List<TetrisShape> startTouchGame(int... board) {
		new Options(RuntimeEnvironment.getApplication()).setFirstPlayTouch();
		open();
		driver.tap(200, 526); // Play (touch)
		for (int cell : board) {
			region.add(cell, 0);
		}
		driver.tap(320, 876); // Play
		return waitForSpots(null);
	}

	/**
	 * Runs the game until a piece other than the previous one shows its spots. The update thread itself sleeps
	 * until ControlLogic's PosComputeThread has computed them.
	 */
	private List<TetrisShape> waitForSpots(TetrisShape previous) {
		for (int i = 0; i < 400; i++) {
			List<TetrisShape> spots = read(logic, "mIniPositionShapes");
			if (current() != null && current() != previous && !(boolean) read(logic, "mAutoDrop")
					&& !spots.isEmpty() && spots.get(0).isVisible()) {
				return spots;
			}
			driver.advance(20);
		}
		throw new AssertionError("no spots shown");
	}

	/**
	 * Presses the spot and follows the piece frame by frame until it locks: one step down, left or
	 * right at a time, never into the stack, ending on the spot. Returns the spot's cells.
	 */
	private int[] dropOnto(TetrisShape spot) {
		TetrisShape piece = current();
		float x = spot.getX(), y = spot.getY(), rotation = spot.getRotation();
		int[] cells = spot.getTileIndex().clone();
		float px = piece.getX(), py = piece.getY(), rotated = piece.getRotation();
		press(spot);
		for (int i = 0; i < 300 && current() == piece; i++) {
			driver.advance(20);
			if (current() == piece) {
				float dx = Math.abs(piece.getX() - px), dy = piece.getY() - py;
				assertTrue("one step at a time", dy >= 0 && dx + dy <= tile);
				for (int cell : piece.getTileIndex()) {
					assertFalse(cell >= 0 && region.getOccupy()[cell]);
				}
				px = piece.getX();
				py = piece.getY();
				rotated = piece.getRotation();
			}
		}
		assertTrue(current() != piece);
		assertEquals(x, px, 0.01f);
		assertEquals(y, py, 0.01f);
		assertEquals(rotation, rotated, 0.01f);
		return cells;
	}

	private void checkShownSet(int offset) {
		List<TetrisShape> shapes = read(logic, "mIniPositionShapes");
		List<int[]> shown = new ArrayList<int[]>();
		List<int[]> hidden = new ArrayList<int[]>();
		for (Object spot : buffer()) {
			if ((boolean) read(spot, "_enabled")) {
				TetrisShape shape = shapes.get(shown.size());
				assertEquals((float) read(spot, "_px"), shape.getX(), 0.01f);
				assertEquals((float) read(spot, "_py"), shape.getY(), 0.01f);
				assertEquals((float) read(spot, "_degree"), shape.getRotation(), 0.01f);
				assertArrayEquals(sorted(cellsOf(spot)), drawnCells(shape));
				shown.add(cellsOf(spot));
			} else {
				hidden.add(cellsOf(spot));
			}
		}
		assertEquals(shapes.size(), shown.size());
		assertTrue((boolean) read(buffer().get(offset), "_enabled"));
		for (int i = 0; i < shown.size(); i++) {
			for (int j = i + 1; j < shown.size(); j++) {
				assertFalse(adjacent(shown.get(i), shown.get(j)));
			}
		}
		for (int[] cells : hidden) {
			assertTrue(shown.stream().anyMatch(s -> adjacent(s, cells)));
		}
	}

	/** The board score as ControlLogic's rule gives it, away from the end, with these cells added. */
	private int boardScore(int[] cells) {
		boolean[] board = region.getOccupy().clone();
		for (int cell : cells) {
			board[cell] = true;
		}
		int score = 0, full = 0;
		boolean[] fullRow = new boolean[20];
		for (int row = 0; row < 20; row++) {
			int runs = 0;
			fullRow[row] = true;
			for (int col = 0; col < 10; col++) {
				if (!board[row * 10 + col]) {
					fullRow[row] = false;
					runs += (col == 0 || board[row * 10 + col - 1]) ? 1 : 0;
				}
			}
			score += fullRow[row] ? -1 : runs;
			full += fullRow[row] ? 1 : 0;
		}
		for (int col = 0; col < 10; col++) {
			boolean block = false;
			for (int row = 0; row < 20; row++) {
				if (board[row * 10 + col]) {
					block |= !fullRow[row];
				} else if (block) {
					score += 2;
				}
			}
		}
		return score + (full > 4 ? 0 : new int[] { 0, -1, -3, -5, -6 }[full]);
	}

	private static boolean adjacent(int[] a, int[] b) {
		for (int x : a) {
			for (int y : b) {
				int d = Math.abs(x - y);
				if (d == 0 || d == 10 || (d == 1 && Math.floorDiv(x, 10) == Math.floorDiv(y, 10))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The cells the shape's drawn tiles cover. */
	private int[] drawnCells(TetrisShape shape) {
		float[] v = shape.getCoords();
		int[] cells = new int[v.length / 8];
		for (int q = 0; q < cells.length; q++) {
			float x = Math.min(v[q * 8], v[q * 8 + 4]), y = Math.min(v[q * 8 + 1], v[q * 8 + 3]);
			cells[q] = Math.round((shape.getY() + y - top) / tile) * 10 + Math.round((shape.getX() + x - left) / tile);
		}
		return sorted(cells);
	}

	private int[] cells(int index, float x, float y, float degree) {
		TetrisShape shape = (TetrisShape) call("getNewShape", index, true);
		shape.setPosition(x, y);
		int[] cells = shape.getTileIndex(degree).clone();
		call("recycleShape", shape);
		return cells;
	}

	private int[] cellsOf(Object spot) {
		return cells(current().getIndex(), read(spot, "_px"), read(spot, "_py"), read(spot, "_degree"));
	}

	private static int score(Object spot) {
		return (short) read(spot, "_score");
	}

	private List<Object> buffer() {
		return read(logic, "mCheckPositionBuffer");
	}

	private TetrisShape current() {
		return read(logic, "mCurrentShape");
	}

	private void press(TetrisShape spot) {
		for (int cell : spot.getTileIndex()) {
			if (cell >= 0) {
				press(left + (cell % 10 + 0.5f) * tile, top + (cell / 10 + 0.5f) * tile);
				return;
			}
		}
	}

	private void press(float x, float y) {
		driver.touch(MotionEvent.ACTION_DOWN, x, y);
		driver.touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		driver.advance(100);
	}

	private static int[] sorted(int[] cells) {
		int[] copy = cells.clone();
		Arrays.sort(copy);
		return copy;
	}

	/** Calls a private method of the game's ControlLogic. */
	private Object call(String name, Object... args) {
		try {
			for (Method method : ControlLogic.class.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(logic, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
