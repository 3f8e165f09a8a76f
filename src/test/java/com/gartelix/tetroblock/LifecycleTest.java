/*
 * Drives GameActivity through lifecycle calls with GameDriver and checks what survives: the
 * occupy_file save written on pause and removed on resume, a game continued by a fresh driver
 * after stop, a top-10 name carried into a new activity through a saved Bundle, and what destroy
 * releases.
 */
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

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Leaving and coming back: pause and resume, a new process, a top-10 entry kept, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/**
	 * Camera points on SCREEN_15 for the level 1 and level 15 entries, the pause window's Options
	 * button and the top-10 window's name box.
	 */
	private static final float[] LEVEL_1 = { 153, 288 }, LEVEL_15 = { 494, 744 },
			PAUSE_OPTIONS = { 320, 598 }, NAME_BOX = { 320, 563 };

	@Test
	public void leavingDuringPlaySavesTheGameAndComingBackDeletesIt() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.startGame(LEVEL_1);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());

		driver.controller.pause();
		// The save's first line holds score, level and goal, then a 0, so a fresh level 1 game
		// gives 0, 1 and 10.
		assertEquals("0 1 10 0", Files.readAllLines(GameDriver.dataFile("occupy_file").toPath()).get(0));
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());

		driver.controller.resume();
		assertFalse(GameDriver.dataFile("occupy_file").exists());
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());
		// Music comes back only after the 300 ms of advancing, not at the resume call itself.
		driver.advance(300);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());

		driver.tap(PAUSE_OPTIONS);
		// From the pause window's options, in state 13, leaving still saves and coming back still
		// deletes the save.
		assertEquals(13, driver.game.mState);
		driver.controller.pause();
		assertTrue(GameDriver.dataFile("occupy_file").exists());
		driver.controller.resume();
		assertFalse(GameDriver.dataFile("occupy_file").exists());
	}

	@Test
	public void aGameLeftWhenTheProcessDiedContinuesWithItsBoardAndNumbers() {
		GameDriver first = new GameDriver(GameDriver.SCREEN_15);
		first.startGame(LEVEL_15);
		// A fresh board reads as empty, so play for up to 50 steps of 100 ms until a piece has
		// landed.
		for (int i = 0; i < 50 && first.board().isEmpty(); i++) {
			first.advance(100);
		}
		// Stopping without destroying stands for the process being killed; the board and score are
		// read after that.
		first.controller.pause().stop();
		String board = first.board();
		assertFalse(board.isEmpty());
		int score = first.field("mScore");

		new GameDriver(GameDriver.SCREEN_15).continueGame(score, board);
		first.controller.destroy();
	}

	@Test
	public void aTop10EntryIsKeptWhenTheProcessDies() throws IOException {
		GameDriver driver = GameDriver.gameOver();
		assertEquals(11, driver.game.mState);
		int score = driver.field("mScore");
		driver.tap(NAME_BOX);
		EditText name = driver.game.findViewById(R.id.input_text);
		name.setText("Ann");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Bundle state = new Bundle();
		// The name is confirmed before the state is saved, and the next activity is built from
		// that Bundle.
		driver.controller.pause().saveInstanceState(state).stop();

		GameActivity next = Robolectric.buildActivity(GameActivity.class).setup(state).get();
		driver.advance(500);
		// Each score_file line is a name, a space and the score.
		assertEquals("Ann " + score, Files.readAllLines(GameDriver.dataFile("score_file").toPath()).get(0));
		Object first = GameDriver.<List<?>>read(next, "mScore1to10Shapes").get(0);
		assertEquals("Ann", GameDriver.<String>read(first, "mName"));
		assertEquals(score, (int) GameDriver.read(first, "mScore"));
		assertEquals(0, next.mState);
	}

	@Test
	public void backOnTheMainMenuFinishesAndDestroyReleasesEverything() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		Thread thread = GameDriver.read(driver.field("mControlLogic"), "mNextPosComputeThread");
		LocationManager location = (LocationManager) driver.game.getSystemService(Context.LOCATION_SERVICE);
		// Right after start the next-position thread runs and a location listener is registered;
		// destroy must end both.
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
}
