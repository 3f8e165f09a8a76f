package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.ScoreItemSprite;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.anddev.andengine.entity.shape.Shape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameOverJobsTest {
	// Camera points on SCREEN_15 (initSprite15; windows at (63.936, 180) scaled by 0.888).
	private static final float CENTER_X = 320;
	private static final float RETRY_Y = 608;
	private static final float MAIN_MENU_Y = 720;
	private static final float NAME_BOX_Y = 563;
	private static final float OK_Y = 649;
	private static final float STATISTIC_BACK_Y = 878;

	@Test
	public void gameOverWindowShowsScoreLevelAndBestAndItsButtonsLeadOn() throws IOException {
		try (FileWriter w = new FileWriter(GameDriver.dataFile("score_file"))) {
			for (int i = 10; i >= 1; i--) {
				w.write("p" + i + " " + i * 100 + "\r\n");
			}
		}
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		playUntilGameOver(driver);
		assertWindow(driver, 10, driver.game.mGameOverSprite, "1000");

		driver.tap(CENTER_X, RETRY_Y);
		assertEquals(7, driver.game.mState);
		assertEquals("level", driver.sceneName());
		assertFalse(driver.game.mGameOverSprite.isVisible());

		driver.tap(CENTER_X, 876); // Play on the level select
		playUntilGameOver(driver);
		driver.tap(CENTER_X, MAIN_MENU_Y);
		assertEquals(0, driver.game.mState);
		assertEquals("main", driver.sceneName());
		assertFalse(driver.game.mGameOverSprite.isVisible());
	}

	@Test
	public void top10NameFromTheInputViewIsSavedByOkAndShownInTheStatistics() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		playUntilGameOver(driver);
		assertWindow(driver, 11, driver.game.mTop10Sprite, "20");

		driver.tap(CENTER_X, NAME_BOX_Y);
		View input = driver.field("mInputNameView");
		InputMethodManager ime = (InputMethodManager) driver.game.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertEquals(12, driver.game.mState);
		assertEquals(View.VISIBLE, input.getVisibility());
		assertTrue(shadowOf(ime).isSoftInputVisible());
		input.findViewById(R.id.btn_ok).performClick();
		driver.advance(100);
		assertEquals(11, driver.game.mState);
		assertEquals(View.INVISIBLE, input.getVisibility());
		assertFalse(shadowOf(ime).isSoftInputVisible());
		assertEquals("--", GameDriver.read(driver.game.mTop10Sprite, "mName"));

		driver.tap(CENTER_X, NAME_BOX_Y);
		EditText name = input.findViewById(R.id.input_text);
		name.setText("Ann");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		driver.advance(100);
		assertEquals(11, driver.game.mState);
		assertEquals(View.INVISIBLE, input.getVisibility());
		assertFalse(shadowOf(ime).isSoftInputVisible());
		assertEquals("Ann", GameDriver.read(driver.game.mTop10Sprite, "mName"));

		driver.tap(CENTER_X, OK_Y);
		assertEquals(3, driver.game.mState);
		assertEquals("score", driver.sceneName());
		assertEquals("Ann 20", Files.readAllLines(Paths.get(driver.game.getDataFilePath() + "score_file")).get(0));
		ScoreItemSprite first = driver.<List<ScoreItemSprite>>field("mScore1to10Shapes").get(0);
		assertEquals("Ann", GameDriver.read(first, "mName"));
		assertEquals(20, (int) GameDriver.read(first, "mScore"));

		driver.tap(CENTER_X, STATISTIC_BACK_Y);
		assertEquals(7, driver.game.mState);
		assertEquals("level", driver.sceneName());
	}

	@Test
	public void aPauseDuringTheGameOverFallGivesWayToTheGameOverWindow() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		playUntilGameOver(driver, false);
		assertEquals(4, driver.game.mState);
		driver.back(); // the pause window, while the particles fall
		for (int i = 0; i < 100 && driver.game.mState == 5; i++) {
			driver.advance(100);
		}
		assertEquals(11, driver.game.mState);
		assertFalse(driver.game.mPauseWindowSprite.isVisible());
	}

	static void playUntilGameOver(GameDriver driver) {
		playUntilGameOver(driver, true);
	}

	/**
	 * From the main menu, starts level 1 in gesture mode; in a started game, fills rows 1 to 19 but
	 * for column 9 through the running game's BrickRegion, so the first piece locks in row 0 and the
	 * game's own game-over chain (fall particles, then the window) runs. Returns once a window is up,
	 * or else once the game is over and the particles start to fall.
	 */
	static void playUntilGameOver(GameDriver driver, boolean toTheWindow) {
		if (driver.game.mState == 0) {
			driver.tap(446, 526); // Play (gesture)
			driver.tap(CENTER_X, 876); // Play on the level select
		}
		BrickRegion region = driver.field("mBrickRegion");
		for (int row = 1; row < 20; row++) {
			for (int col = 0; col < 9; col++) {
				region.add(row, col, 0);
			}
		}
		Object logic = driver.field("mControlLogic");
		for (int i = 0; i < 200 && driver.game.mState == 4 && (toTheWindow || !GameDriver.<Boolean>read(logic, "mGameOver")); i++) {
			driver.advance(100);
		}
	}

	/** The game is in that state, and its window is up with a score of 20 at level 1 and that best score. */
	private static void assertWindow(GameDriver driver, int state, Shape window, String best) {
		assertEquals(state, driver.game.mState);
		assertTrue(window.isVisible());
		assertEquals("20", digits(window, "mYourScoreElem"));
		assertEquals("1", digits(window, "mLevelElem"));
		assertEquals(best, digits(window, "mBestScoreElem"));
	}

	/** The number a window shows with its digit sprites (the list holds the ones digit first). */
	private static String digits(Object window, String field) {
		StringBuilder shown = new StringBuilder();
		for (Object digit : GameDriver.<List<?>>read(window, field)) {
			shown.insert(0, digit.toString().charAt(0));
		}
		return shown.toString();
	}
}
