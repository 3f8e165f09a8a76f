/*
 * Presses Back in each screen state and checks the resulting mState, the scene on screen, which
 * windows show and what gets stored. Menus lead back to the main menu, and in play Back toggles
 * the pause window. Back also closes the options and continue windows, leaves the game over
 * without the game, saves a top-10 entry under dashes and counts as "next time" on the rate
 * window.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;
import java.nio.file.Files;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.gartelix.tetroblock.shape.BrickRegion;

/** The Back key in each state mHandleBackKeyRunnable lists (main → finish is in LifecycleTest). */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
	/**
	 * Camera points of the buttons on SCREEN_15 (640x960); a layout change there means new points.
	 */
	private static final float[] PLAY_GESTURE = { 446, 526 }, OPTIONS = { 153, 807 }, STATISTICS = { 323, 807 },
			LEVEL_1 = { 153, 288 }, LEVEL_PLAY = { 320, 876 }, PAUSE_OPTIONS = { 320, 598 }, PAUSE_MAIN_MENU = { 320, 710 },
			CONTINUE = { 320, 435 }, NAME_BOX = { 320, 563 };

	@Test
	public void backFromStatisticsLevelSelectAndOptionsGoesToTheMainMenu() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		float[][] buttons = { STATISTICS, PLAY_GESTURE, OPTIONS };
		// Expected states by index: statistics 2, level select 7, options 9.
		int[] states = { 2, 7, 9 };
		for (int i = 0; i < buttons.length; i++) {
			driver.tap(buttons[i]);
			assertEquals(states[i], driver.game.mState);
			driver.back();
			assertEquals("main", driver.sceneName());
			assertEquals(0, driver.game.mState);
		}
	}

	@Test
	public void backPausesAndResumesPlayLeavesPauseOptionsAndClosesTheContinueWindow() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(PLAY_GESTURE);
		driver.tap(LEVEL_1);
		driver.tap(LEVEL_PLAY);
		// 4500 ms covers the 3-2-1 countdown, so a piece is in play when Back arrives.
		driver.advance(4500);
		driver.back();
		// State 5 is paused; the second Back returns to play (4) and hides both the pause window
		// and the gray shader.
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());
		driver.back();
		assertEquals(4, driver.game.mState);
		assertFalse(driver.<Shape>field("mPauseWindowSprite").isVisible());
		assertFalse(driver.<Shape>field("mGrayShaderSprite").isVisible());

		// From the pause, the options state is 13; Back there returns to the game scene, still
		// paused.
		driver.back();
		driver.tap(PAUSE_OPTIONS);
		assertEquals(13, driver.game.mState);
		driver.back();
		assertEquals("game", driver.sceneName());
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());

		// Leaving through the pause menu keeps the game, so Play now opens the continue window
		// (state 6), which Back closes.
		driver.tap(PAUSE_MAIN_MENU);
		driver.tap(PLAY_GESTURE);
		assertEquals(6, driver.game.mState);
		driver.back();
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mContinueWindowSprite").isVisible());
	}

	@Test
	public void backOnGameOverGoesToTheMainMenuWithoutTheGame() throws IOException {
		// Ten entries of 1000 keep the game-over score out of the top 10, so the plain game-over
		// window (state 10) shows.
		Files.write(GameDriver.dataFile("score_file").toPath(), "A 1000\r\n".repeat(10).getBytes("UTF-8"));
		GameDriver driver = GameDriver.gameOver();
		assertEquals(10, driver.game.mState);
		driver.back();
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mGameOverSprite").isVisible());
		// Back discards the game: no pending game is left to continue.
		assertFalse(driver.<BrickRegion>field("mBrickRegion").hasPendingGame());
	}

	@Test
	public void backOnTheTop10WindowSavesTheEntryAsDashesAndStatisticsGoBackToLevelSelect() throws IOException {
		GameDriver driver = GameDriver.gameOver();
		// Here the score enters the top 10, so the top-10 window (state 11) shows; the name box
		// opens the name input as state 12.
		assertEquals(11, driver.game.mState);
		int score = driver.field("mScore");
		driver.tap(NAME_BOX);
		assertEquals(12, driver.game.mState);
		assertEquals(View.VISIBLE, driver.<View>field("mInputNameView").getVisibility());
		driver.back();
		assertEquals(11, driver.game.mState);
		assertEquals(View.INVISIBLE, driver.<View>field("mInputNameView").getVisibility());

		// Back on the top-10 window saves the score under "--" as the first line and shows
		// statistics (state 3); Back there goes to the level select (7).
		driver.back();
		assertEquals("score", driver.sceneName());
		assertEquals(3, driver.game.mState);
		assertEquals("-- " + score, Files.readAllLines(GameDriver.dataFile("score_file").toPath()).get(0));
		driver.back();
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
	}

	@Test
	public void backOnTheRateWindowMeansNextTime() {
		// A resolvable view intent plus a stored launch_count of 2 makes this start open the rate
		// window (state 14).
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), new ResolveInfo());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putInt("launch_count", 2).commit();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		assertEquals(14, driver.game.mState);
		driver.back();
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mRateWindowSprite").isVisible());
		// Back is taken as rate-next-time: delay_count is stored as 2, where the default read here
		// would be 1.
		assertEquals(2, preferences.getInt("delay_count", 1));
	}
}
