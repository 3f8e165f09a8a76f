package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Leaving and coming back: pause and resume, a new process, a top-10 entry kept, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private static final float[] PLAY_GESTURE = { 446, 526 }, LEVEL_1 = { 153, 288 }, LEVEL_15 = { 494, 744 },
			LEVEL_PLAY = { 320, 876 }, PAUSE_OPTIONS = { 320, 598 }, CONTINUE = { 320, 435 }, NAME_BOX = { 320, 563 };

	@Test
	public void leavingDuringPlaySavesTheGameAndComingBackDeletesIt() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		startGame(driver, LEVEL_1);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());

		driver.controller.pause();
		assertEquals("0 1 10 0", Files.readAllLines(file("occupy_file").toPath()).get(0));
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());

		driver.controller.resume();
		assertFalse(file("occupy_file").exists());
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());
		driver.advance(300);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());

		tap(driver, PAUSE_OPTIONS);
		assertEquals(13, driver.game.mState);
		driver.controller.pause();
		assertTrue(file("occupy_file").exists());
		driver.controller.resume();
		assertFalse(file("occupy_file").exists());
	}

	@Test
	public void aGameLeftWhenTheProcessDiedContinuesWithItsBoardAndNumbers() {
		GameDriver first = new GameDriver(GameDriver.SCREEN_15);
		startGame(first, LEVEL_15);
		for (int i = 0; i < 50 && board(first).isEmpty(); i++) {
			first.advance(100);
		}
		first.controller.pause().stop();
		String board = board(first);
		assertFalse(board.isEmpty());
		int score = first.field("mScore");

		GameDriver next = new GameDriver(GameDriver.SCREEN_15);
		tap(next, PLAY_GESTURE);
		assertEquals(6, next.game.mState);
		assertTrue(next.<Shape>field("mContinueWindowSprite").isVisible());
		tap(next, CONTINUE);
		assertEquals("game", next.sceneName());
		assertEquals(4, next.game.mState);
		assertEquals(board, board(next));
		assertEquals(score, (int) next.<Integer>field("mScore"));
		assertEquals(15, (int) next.<Integer>field("mLevel"));
		assertEquals(150, (int) next.<Integer>field("mGoal"));
		first.controller.destroy();
	}

	@Test
	public void aTop10EntryIsKeptWhenTheProcessDies() throws IOException {
		GameDriver driver = gameOver();
		assertEquals(11, driver.game.mState);
		int score = driver.field("mScore");
		tap(driver, NAME_BOX);
		EditText name = driver.game.findViewById(R.id.input_text);
		name.setText("Ann");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Bundle state = new Bundle();
		driver.controller.pause().saveInstanceState(state).stop();

		GameActivity next = Robolectric.buildActivity(GameActivity.class).setup(state).get();
		driver.advance(500);
		assertEquals("Ann " + score, Files.readAllLines(file("score_file").toPath()).get(0));
		Object first = LifecycleTest.<List<?>>read(next, "mScore1to10Shapes").get(0);
		assertEquals("Ann", LifecycleTest.<String>read(first, "mName"));
		assertEquals(score, (int) read(first, "mScore"));
		assertEquals(0, next.mState);
	}

	@Test
	public void backOnTheMainMenuFinishesAndDestroyReleasesEverything() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		Thread thread = read(driver.field("mControlLogic"), "mNextPosComputeThread");
		LocationManager location = (LocationManager) driver.game.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(thread.isAlive());
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

		driver.back();
		assertTrue(driver.game.isFinishing());
		driver.controller.pause().stop().destroy();
		assertFalse(thread.isAlive());
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
		assertNull(driver.field("mAdView"));
	}

	private static void tap(GameDriver driver, float[] point) {
		driver.tap(point[0], point[1]);
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getDir("data_file", Context.MODE_PRIVATE), name);
	}

	/** Play (gesture) → the level entry → Play, then time until the 3-2-1 countdown is over and a piece is in play. */
	private static void startGame(GameDriver driver, float[] level) {
		tap(driver, PLAY_GESTURE);
		tap(driver, level);
		tap(driver, LEVEL_PLAY);
		for (int i = 0; i < 60 && read(driver.field("mControlLogic"), "mCurrentShape") == null; i++) {
			driver.advance(100);
		}
	}

	/** Continues a saved level-1 gesture game whose rows 1-19 are full but for column 0; the first piece ends it. */
	private static GameDriver gameOver() throws IOException {
		StringBuilder saved = new StringBuilder("0 1 10 0\r\n");
		for (int cell = 10; cell < 200; cell++) {
			if (cell % 10 != 0) {
				saved.append(cell % 6).append(' ').append(cell).append("\r\n");
			}
		}
		Files.write(file("occupy_file").toPath(), saved.append(' ').toString().getBytes("UTF-8"));
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		tap(driver, PLAY_GESTURE);
		tap(driver, CONTINUE);
		for (int i = 0; i < 150 && driver.game.mState == 4; i++) {
			driver.advance(100);
		}
		return driver;
	}

	/** The board's cells, "colour cell" a line, rows top to bottom. */
	private static String board(GameDriver driver) {
		StringBuilder cells = new StringBuilder();
		Object[] rows = read(driver.field("mBrickRegion"), "mRows");
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; rows[r] != null && c < 10; c++) {
				Object cell = ((Object[]) read(rows[r], "_data"))[c];
				if (cell != null) {
					cells.append((int) read(cell, "_texture_index")).append(' ').append(r * 10 + c).append('\n');
				}
			}
		}
		return cells.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T read(Object target, String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
