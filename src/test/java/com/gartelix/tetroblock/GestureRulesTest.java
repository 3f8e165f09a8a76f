package com.gartelix.tetroblock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.FallParticle;
import com.gartelix.tetroblock.shape.TetrisShape;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under a gesture-mode game (SCREEN_15: tiles of 40, board at 120,108), cell index = row * 10 + column.
 * The game is started by touches at level 1; the board and the piece are then set on its ControlLogic and BrickRegion.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {
	private static final int LINE = 3, LONG_LINE = 4;
	private GameDriver driver;
	private ControlLogic logic;
	private BrickRegion region;

	@Test
	public void movesStopAtWallsAndBlocks() {
		start();
		piece(LINE); // cells 4..6 of row 0
		logic.moveLeft(9);
		assertCells(0, 1, 2);
		logic.moveRight(9);
		assertCells(7, 8, 9);
		region.add(3, 0);
		logic.moveLeft(9);
		assertCells(4, 5, 6);

		// a flat long line at a wall turns upright; when it then cannot shift, its drop distance is still its own
		region.clearOldData();
		fill(159);
		TetrisShape line = piece(LONG_LINE);
		logic.moveRight(1);
		down(line, 10); // cells 105..109, 4 rows above the block
		fill(98);
		logic.moveRight(1);
		assertCells(67, 77, 87, 97, 107);
		assertEquals(9, line.getDropDistance());

		region.clearOldData();
		fill(150);
		line = piece(LONG_LINE);
		logic.moveLeft(4);
		down(line, 10); // cells 100..104
		fill(91);
		logic.moveLeft(1);
		assertCells(62, 72, 82, 92, 102);
		assertEquals(9, line.getDropDistance());
	}

	@Test
	public void rotationKicksAndARefusedRotation() {
		start();
		// an upright long line at the left wall is pushed two columns right to lie flat
		piece(LONG_LINE);
		logic.rotate();
		logic.moveLeft(9);
		assertCells(-40, -30, -20, -10, 0);
		logic.rotate();
		assertCells(0, 1, 2, 3, 4);

		// an upright short line on the floor is lifted one row before any sideways shift
		fill(194);
		TetrisShape line = piece(LINE);
		logic.rotate();
		line.dropStraight();
		assertCells(175, 185, 195);
		logic.rotate();
		assertCells(184, 185, 186);

		// in a well six rows deep nothing fits: the line stays upright where it is
		fill(144, 146, 154, 156, 164, 166, 174, 176, 184, 186, 196);
		line = piece(LINE);
		logic.rotate();
		line.dropStraight();
		logic.rotate();
		assertEquals(90, line.getRotation(), 0);
		assertCells(175, 185, 195);
	}

	@Test
	public void aHardDropLandsOnTheStackAndAClearDropsTheRowsAbove() {
		start();
		fill(155);
		TetrisShape line = piece(LINE);
		assertEquals(14, line.getDropDistance()); // the ghost's row
		flick();
		assertNotSame(line, current());
		assertBoard(144, 145, 146, 155);

		// rows 17 and 19 clear; row 18 drops one row and row 16 two
		region.clearOldData();
		fillRows(17, 17, 0);
		fillRows(19, 19, 0);
		fill(183, 185, 167);
		piece(LINE);
		logic.rotate();
		logic.moveLeft(9);
		flick();
		assertBoard(187, 190, 193, 195);
	}

	@Test
	public void scoresEachPieceAndEachClearWithTheCombo() {
		start();
		fillRows(18, 19, 0, 1, 2);
		dropLineAtLeft();
		assertEquals(20 + 100, score());
		dropLineAtLeft(); // the second clear in a row counts twice
		assertEquals(120 + 20 + 2 * 100, score());
		assertTrue(driver.<Shape>field("mCombo2Sprite").isVisible());
		dropLineAtLeft(); // no clear: the combo ends
		assertEquals(340 + 20, score());
		fillRows(18, 18, 0, 1, 2);
		dropLineAtLeft();
		assertEquals(360 + 20 + 100, score());
		assertEquals(10 - 3, (int) driver.<Integer>field("mGoal"));
	}

	@Test
	public void theGoalCarriesOverAndTheLevelUpSpeedsGravity() {
		start();
		set(driver.game, "mGoal", 2);
		TimerHandler gravity = GameDriver.read(logic, "mDropOneCellUpdateHandler");
		assertEquals(1f, gravity.getTime(), 0.001f);
		fillRows(17, 19, 0);
		piece(LINE);
		logic.rotate();
		logic.moveLeft(9);
		flick(); // three lines at level 1
		assertEquals(20 + 3 * 100, score());
		assertEquals(2, (int) driver.<Integer>field("mLevel"));
		assertEquals(10 - 1, (int) driver.<Integer>field("mGoal"));
		assertTrue(driver.<Shape>field("mLevelUpSprite").isVisible());
		driver.advance(2000); // the banner ends
		assertFalse(driver.<Shape>field("mLevelUpSprite").isVisible());
		assertEquals(0.82f, gravity.getTime(), 0.001f);

		// a level-up during the banner's rise replays the rise from the bottom (y 908) to the top (y 108)
		for (int wait : new int[] {800, 100}) {
			set(driver.game, "mGoal", 1);
			fillRows(17, 19, 0);
			piece(LINE);
			logic.rotate();
			logic.moveLeft(9);
			flick();
			driver.advance(wait);
		}
		assertTrue(driver.<Shape>field("mLevelUpSprite").getY() > 508);
	}

	@Test
	public void holdsOncePerPiece() {
		start();
		TetrisShape first = current();
		TetrisShape next = GameDriver.read(logic, "mNextShape");
		pressHold();
		assertSame(first, GameDriver.read(logic, "mHoldShape"));
		assertSame(next, current());
		pressHold(); // refused: this piece came from a hold
		assertSame(first, GameDriver.read(logic, "mHoldShape"));
		assertSame(next, current());

		flick();
		TetrisShape third = current();
		pressHold(); // a new piece may hold again: it swaps with the held one
		assertSame(third, GameDriver.read(logic, "mHoldShape"));
		assertSame(first, current());
	}

	@Test
	public void theGameEndsWhenRowZeroHoldsACellAfterTheClears() {
		start();
		// the line reaches row 0 but clears row 2, so rows 0 and 1 drop and the game goes on
		fillRows(2, 2, 0);
		for (int row = 3; row < 20; row++) {
			fill(row * 10);
		}
		piece(LINE);
		logic.rotate();
		logic.moveLeft(9);
		flick();
		assertFalse(region.isRegionFull());
		assertFalse(GameDriver.<Boolean>read(logic, "mGameOver"));
		assertEquals(4, driver.game.mState);

		// rows 1..19 miss only column 9: the line lands in row 0 and the game is over
		fillRows(1, 19, 0, 9);
		piece(LINE);
		fling();
		for (int i = 0; i < 20 && !GameDriver.<Boolean>read(logic, "mGameOver"); i++) {
			driver.advance(20);
		}
		assertTrue(region.isRegionFull());
		// the particles start hidden on row 0, each above a free cell
		List<FallParticle> particles = GameDriver.read(region, "mParticles");
		for (FallParticle particle : particles) {
			assertEquals(108, particle.getY(), 0);
			int column = (int) (particle.getX() - 120) / 40;
			assertFalse(region.checkOccupied(column, 0));
		}
		assertEquals(0, visible(particles));
		driver.advance(100);
		int released = visible(particles); // one every 50 ms
		assertTrue(released >= 1 && released <= 2);
		// the cells fill from the bottom up
		assertTrue(region.checkOccupied(199));
		assertFalse(region.checkOccupied(19));
		for (int i = 0; i < 100 && driver.game.mState == 4; i++) {
			driver.advance(100);
		}
		for (int i = 0; i < 200; i++) {
			assertTrue(region.checkOccupied(i));
		}
		assertTrue(driver.game.mState == 10 || driver.game.mState == 11);

		// at the next game over the particles are again let go one every 50 ms
		region.clearOldData(); // as Retry does
		fill(5);
		region.onGameOver();
		driver.advance(100);
		assertTrue(visible(particles) <= 2);
	}

	@After
	public void stop() {
		driver.controller.pause().stop().destroy();
	}

	private void start() {
		driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(446, 526); // Play (gesture)
		driver.tap(320, 876); // Play, at level 1
		logic = driver.field("mControlLogic");
		region = driver.field("mBrickRegion");
		for (int i = 0; i < 100 && current() == null; i++) {
			driver.advance(100);
		}
	}

	private TetrisShape current() {
		return GameDriver.read(logic, "mCurrentShape");
	}

	/** Makes a new piece of that kind, flat, the falling piece at the spawn place. */
	private TetrisShape piece(int kind) {
		TetrisShape shape = call(logic, "getNewShape", kind, false);
		call(logic, "initCurrentShape", shape, Options.MODE.GESTURE);
		return shape;
	}

	private void dropLineAtLeft() {
		piece(LINE);
		logic.moveLeft(9);
		flick();
	}

	private static void down(TetrisShape shape, int rows) {
		for (int i = 0; i < rows; i++) {
			shape.moveDownOneCell();
		}
	}

	private void fill(int... cells) {
		for (int cell : cells) {
			region.add(cell, 0);
		}
	}

	private void fillRows(int first, int last, int... holes) {
		for (int row = first; row <= last; row++) {
			for (int column = 0; column < 10; column++) {
				if (Arrays.binarySearch(holes, column) < 0) {
					region.add(row, column, 0);
				}
			}
		}
	}

	private void assertCells(int... cells) {
		int[] tiles = current().getTileIndex().clone();
		Arrays.sort(tiles);
		assertArrayEquals(cells, tiles);
	}

	private void assertBoard(int... cells) {
		for (int i = 0; i < 200; i++) {
			assertEquals("cell " + i, Arrays.binarySearch(cells, i) >= 0, region.checkOccupied(i));
		}
	}

	private int score() {
		return driver.<Integer>field("mScore");
	}

	private static int visible(List<FallParticle> particles) {
		int count = 0;
		for (FallParticle particle : particles) {
			count += particle.isVisible() ? 1 : 0;
		}
		return count;
	}

	private void touch(int action, float y) {
		driver.touch(action, 320, y);
	}

	/** A downward flick on the board: a hard drop. */
	private void fling() {
		touch(MotionEvent.ACTION_DOWN, 300);
		driver.advance(20);
		touch(MotionEvent.ACTION_MOVE, 360);
		driver.advance(20);
		touch(MotionEvent.ACTION_UP, 420);
	}

	/** A hard drop, and the 0.1 s until the clear and the next piece. */
	private void flick() {
		fling();
		driver.advance(200);
	}

	private void pressHold() {
		driver.tap(50, 800);
	}

	@SuppressWarnings("unchecked")
	private static <T> T call(Object target, String name, Object... args) {
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return (T) method.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	private static Field field(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}


	private static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
