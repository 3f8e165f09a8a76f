/*
 * Robolectric tests that starting the game on each screen setting picks that screen's camera size
 * and settles on the main menu, with the info picture hidden and the game's state at 0.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * This helper serves both screens; each run ends by pausing, stopping and destroying the
	 * activity through its controller.
	 */
	private static void reachesMainMenu(String screen, int cameraWidth, int cameraHeight) {
		GameDriver driver = new GameDriver(screen);
		assertEquals(cameraWidth, driver.game.CAMERA_WIDTH);
		assertEquals(cameraHeight, driver.game.CAMERA_HEIGHT);
		assertEquals(View.INVISIBLE, driver.<View>field("mImageViewInfo").getVisibility());
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		driver.controller.pause().stop().destroy();
	}

	@Test
	public void startsOnTheMainMenu() {
		// The camera's height is 1.5 times its width here.
		reachesMainMenu(GameDriver.SCREEN_15, 640, 960);
	}

	@Test
	public void startsOnTheMainMenuOfTheTallScreen() {
		// Here the height is about 1.667 times the width.
		reachesMainMenu(GameDriver.SCREEN_1667, 720, 1200);
	}
}
