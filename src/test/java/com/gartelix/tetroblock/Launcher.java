/*
 * Runs the game under Robolectric in wall-clock time: a GameDriver for the chosen screen is
 * advanced 20 ms after each 20 ms sleep until the deadline, then the final scene, state and camera
 * size are printed and the activity is paused, stopped and destroyed.
 */
package com.gartelix.tetroblock;

import com.gartelix.api.util.Debug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would and lets it run in real time:
 * mvn -q test -Dtest=Launcher [-Dlauncher.seconds=3] [-Dlauncher.screen=1667]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws InterruptedException {
		ShadowLog.stream = System.out;
		Debug._debug = true;
		// Any value but 1667, or none, picks SCREEN_15.
		boolean tall = "1667".equals(System.getProperty("launcher.screen"));
		GameDriver driver = new GameDriver(tall ? GameDriver.SCREEN_1667 : GameDriver.SCREEN_15);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 3);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			driver.advance(20);
		}
		System.out.println("On screen: the " + driver.sceneName() + " scene, state " + driver.game.mState
				+ ", camera " + driver.game.CAMERA_WIDTH + "x" + driver.game.CAMERA_HEIGHT);
		driver.controller.pause().stop().destroy();
	}
}
