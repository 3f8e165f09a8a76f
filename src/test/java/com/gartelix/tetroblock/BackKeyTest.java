package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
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
	private static final float[] PLAY_GESTURE = { 446, 526 }, OPTIONS = { 153, 807 }, STATISTICS = { 323, 807 },
			LEVEL_1 = { 153, 288 }, LEVEL_PLAY = { 320, 876 }, PAUSE_OPTIONS = { 320, 598 }, PAUSE_MAIN_MENU = { 320, 710 },
			CONTINUE = { 320, 435 }, NAME_BOX = { 320, 563 };

	@Test
	public void backFromStatisticsLevelSelectAndOptionsGoesToTheMainMenu() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		float[][] buttons = { STATISTICS, PLAY_GESTURE, OPTIONS };
		int[] states = { 2, 7, 9 };
		for (int i = 0; i < buttons.length; i++) {
			tap(driver, buttons[i]);
			assertEquals(states[i], driver.game.mState);
			driver.back();
			assertEquals("main", driver.sceneName());
			assertEquals(0, driver.game.mState);
		}
	}

	@Test
	public void backPausesAndResumesPlayLeavesPauseOptionsAndClosesTheContinueWindow() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		tap(driver, PLAY_GESTURE);
		tap(driver, LEVEL_1);
		tap(driver, LEVEL_PLAY);
		driver.advance(4500);
		driver.back();
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());
		driver.back();
		assertEquals(4, driver.game.mState);
		assertFalse(driver.<Shape>field("mPauseWindowSprite").isVisible());
		assertFalse(driver.<Shape>field("mGrayShaderSprite").isVisible());

		driver.back();
		tap(driver, PAUSE_OPTIONS);
		assertEquals(13, driver.game.mState);
		driver.back();
		assertEquals("game", driver.sceneName());
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());

		tap(driver, PAUSE_MAIN_MENU);
		tap(driver, PLAY_GESTURE);
		assertEquals(6, driver.game.mState);
		driver.back();
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mContinueWindowSprite").isVisible());
	}

	@Test
	public void backOnGameOverGoesToTheMainMenuWithoutTheGame() throws IOException {
		Files.write(new File(dataDir(), "score_file").toPath(), "A 1000\r\n".repeat(10).getBytes("UTF-8"));
		GameDriver driver = gameOver();
		assertEquals(10, driver.game.mState);
		driver.back();
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mGameOverSprite").isVisible());
		assertFalse(driver.<BrickRegion>field("mBrickRegion").hasPendingGame());
	}

	@Test
	public void backOnTheTop10WindowSavesTheEntryAsDashesAndStatisticsGoBackToLevelSelect() throws IOException {
		GameDriver driver = gameOver();
		assertEquals(11, driver.game.mState);
		int score = driver.field("mScore");
		tap(driver, NAME_BOX);
		assertEquals(12, driver.game.mState);
		assertEquals(View.VISIBLE, driver.<View>field("mInputNameView").getVisibility());
		driver.back();
		assertEquals(11, driver.game.mState);
		assertEquals(View.INVISIBLE, driver.<View>field("mInputNameView").getVisibility());

		driver.back();
		assertEquals("score", driver.sceneName());
		assertEquals(3, driver.game.mState);
		assertEquals("-- " + score, Files.readAllLines(new File(dataDir(), "score_file").toPath()).get(0));
		driver.back();
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
	}

	@Test
	public void backOnTheRateWindowMeansNextTime() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW), new ResolveInfo());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putInt("launch_count", 2).commit();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		assertEquals(14, driver.game.mState);
		driver.back();
		assertEquals(0, driver.game.mState);
		assertFalse(driver.<Shape>field("mRateWindowSprite").isVisible());
		assertEquals(2, preferences.getInt("delay_count", 1));
	}

	private static void tap(GameDriver driver, float[] point) {
		driver.tap(point[0], point[1]);
	}

	private static File dataDir() {
		return RuntimeEnvironment.getApplication().getDir("data_file", Context.MODE_PRIVATE);
	}

	/**
	 * Saves a gesture game at level 1 whose rows 1-19 are full but for column 0, then continues it:
	 * the first piece locks in row 0 and the game is over. Returns once the game-over or top-10 window is up.
	 */
	private static GameDriver gameOver() throws IOException {
		StringBuilder saved = new StringBuilder("0 1 10 0\r\n");
		for (int cell = 10; cell < 200; cell++) {
			if (cell % 10 != 0) {
				saved.append(cell % 6).append(' ').append(cell).append("\r\n");
			}
		}
		Files.write(new File(dataDir(), "occupy_file").toPath(), saved.append(' ').toString().getBytes("UTF-8"));
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		tap(driver, PLAY_GESTURE);
		tap(driver, CONTINUE);
		for (int i = 0; i < 150 && driver.game.mState == 4; i++) {
			driver.advance(100);
		}
		return driver;
	}
}
