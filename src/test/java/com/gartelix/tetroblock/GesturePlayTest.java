package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.TetrisShape;

import java.lang.reflect.Field;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturePlayTest {
	private GameDriver driver;

	@Test
	public void playsFromTheMainMenuToGameOver() throws Exception {
		driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(446, 526); // Play (gesture)
		assertEquals("level", driver.sceneName());
		driver.tap(153, 516); // level 7
		driver.tap(320, 876); // Play
		assertEquals("game", driver.sceneName());
		assertEquals(4, driver.game.mState);

		// the 3-2-1 countdown, then the first piece
		driver.advance(3000);
		assertNull(current());
		for (int i = 0; i < 50 && current() == null; i++) {
			driver.advance(100);
		}
		TetrisShape piece = current();
		float y = piece.getY();
		driver.advance(2000); // one cell per 0.82^6 = 0.30 s
		float cells = (piece.getY() - y) / 40;
		assertTrue(cells >= 5 && cells <= 7);

		float rotation = piece.getRotation();
		driver.tap(320, 500);
		assertNotEquals(rotation, piece.getRotation(), 0.5f);

		// a drag of one column, at a finger's pace: the game times the finger by the wall clock
		float x = piece.getX();
		driver.touch(MotionEvent.ACTION_DOWN, 320, 500);
		Thread.sleep(40);
		driver.advance(40);
		driver.touch(MotionEvent.ACTION_MOVE, 280, 500);
		driver.touch(MotionEvent.ACTION_UP, 280, 500);
		driver.advance(100);
		assertEquals(x - 40, piece.getX(), 0.5f);

		flick();
		assertEquals(7 * 20, (int) driver.<Integer>field("mScore"));

		// hard drops until the stack reaches row 0
		for (int i = 0; i < 60 && driver.game.mState == 4; i++) {
			flick();
		}
		for (int i = 0; i < 100 && driver.game.mState == 4; i++) {
			driver.advance(100);
		}
		// the particles have filled every empty cell, then the game-over or top-10 window shows
		assertTrue(driver.game.mState == 10 || driver.game.mState == 11);
		BrickRegion region = driver.field("mBrickRegion");
		for (int i = 0; i < 200; i++) {
			assertTrue(region.checkOccupied(i));
		}
		assertTrue(driver.<Shape>field(driver.game.mState == 10 ? "mGameOverSprite" : "mTop10Sprite").isVisible());
		driver.controller.pause().stop().destroy();
	}

	private TetrisShape current() throws Exception {
		Field field = ControlLogic.class.getDeclaredField("mCurrentShape");
		field.setAccessible(true);
		return (TetrisShape) field.get(driver.field("mControlLogic"));
	}

	/** A downward flick on the board: a hard drop; the next piece comes 0.1 s later. */
	private void flick() {
		driver.touch(MotionEvent.ACTION_DOWN, 320, 300);
		driver.advance(20);
		driver.touch(MotionEvent.ACTION_MOVE, 320, 360);
		driver.advance(20);
		driver.touch(MotionEvent.ACTION_UP, 320, 420);
		driver.advance(200);
	}
}
