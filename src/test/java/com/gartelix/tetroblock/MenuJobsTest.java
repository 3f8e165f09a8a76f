/*
 * Exercises the menus by tapping camera points through GameDriver and reading the activity's state
 * number, scene name and private fields by reflection. Each test starts a fresh driver; saveGame
 * writes an occupy_file beforehand to stand for a game left earlier, and the helpers at the end
 * pull the falling shape, the previews and a sprite's tile out of the running game. The tests also
 * pin the occupy_file text that leaving writes and the score_file text the statistics scene reads.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import java.io.IOException;
import java.nio.file.Files;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.CheckBoxSprite;

/** Level select, pause window, continue or new game, options and statistics, by touches (camera points from initSprite15). */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
	/**
	 * PLAY_GESTURE and PLAY_TOUCH are the main menu's two play buttons, one per control mode; the
	 * game saveGame writes belongs to the gesture one.
	 */
	private static final float[] PLAY_GESTURE = { 446, 526 }, PLAY_TOUCH = { 200, 526 }, OPTIONS = { 153, 807 },
			STATISTICS = { 323, 807 }, LEVEL_1 = { 153, 288 }, LEVEL_7 = { 153, 516 }, LEVEL_15 = { 494, 744 },
			LEVEL_PLAY = { 320, 876 }, BACK_BUTTON = { 320, 878 }, PAUSE_BUTTON = { 582, 56 }, RESUME = { 320, 374 },
			PAUSE_NEW_GAME = { 320, 486 }, PAUSE_OPTIONS = { 320, 598 }, PAUSE_MAIN_MENU = { 320, 710 },
			CONTINUE_NEW_GAME = { 320, 548 }, MUSIC_BOX = { 513, 327 }, SOUND_BOX = { 513, 454 },
			FORECAST_BOX = { 513, 580 }, GHOST_BOX = { 513, 706 };

	@Test
	public void levelSelectPicksOneEntryAndPlayStartsAtThatLevel() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(PLAY_GESTURE);
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
		// Entry 1 is preselected: tile 1 marks the chosen entry, tile 0 the others.
		assertEquals(1, tile(driver, "mLevelEntry1Sprite"));

		// Picking an entry moves the mark rather than adding one. The goal is ten times the level
		// in every file and test here: 7 gives 70, as 1 gives 10, 2 gives 20 and 15 gives 150.
		driver.tap(LEVEL_7);
		assertEquals(7, (int) driver.<Integer>field("mLevel"));
		assertEquals(1, tile(driver, "mLevelEntry7Sprite"));
		assertEquals(0, tile(driver, "mLevelEntry1Sprite"));

		driver.tap(LEVEL_PLAY);
		assertEquals("game", driver.sceneName());
		assertEquals(4, driver.game.mState);
		assertEquals(7, (int) driver.<Integer>field("mLevel"));
		assertEquals(70, (int) driver.<Integer>field("mGoal"));
	}

	@Test
	public void pauseWindowHoldsTheGameAndLeadsToOptionsAndTheMainMenu() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.startGame(LEVEL_1);
		driver.tap(PAUSE_BUTTON);
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());
		assertTrue(driver.<Shape>field("mGrayShaderSprite").isVisible());
		// The falling shape's y is taken while paused; it must not move in 1500 ms of paused time,
		// but must move in the same time once resumed.
		float y = current(driver).getY();
		driver.advance(1500);
		assertEquals(y, current(driver).getY(), 0);

		driver.tap(RESUME);
		assertEquals(4, driver.game.mState);
		assertFalse(driver.<Shape>field("mPauseWindowSprite").isVisible());
		assertFalse(driver.<Shape>field("mGrayShaderSprite").isVisible());
		driver.advance(1500);
		assertNotEquals(y, current(driver).getY(), 0);

		driver.tap(PAUSE_BUTTON);
		driver.tap(PAUSE_OPTIONS);
		assertEquals("setting", driver.sceneName());
		assertEquals(13, driver.game.mState);
		// Back from options opened in the pause window returns to the paused game in state 5,
		// while back from the main menu's options returns to the main menu.
		driver.tap(BACK_BUTTON);
		assertEquals("game", driver.sceneName());
		assertEquals(5, driver.game.mState);
		assertTrue(driver.<Shape>field("mPauseWindowSprite").isVisible());

		driver.tap(PAUSE_MAIN_MENU);
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
		assertEquals("0 1 10 0", Files.readAllLines(GameDriver.dataFile("occupy_file").toPath()).get(0));
	}

	@Test
	public void continueRestoresTheSavedGameAndPauseNewGameDropsIt() throws IOException {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.startGame(LEVEL_15);
		// Up to 5 seconds of play until a piece lands, so the saved board has cells.
		for (int i = 0; i < 50 && driver.board().isEmpty(); i++) {
			driver.advance(100);
		}
		driver.tap(PAUSE_BUTTON);
		String board = driver.board();
		assertFalse(board.isEmpty());
		int score = driver.field("mScore");
		driver.tap(PAUSE_MAIN_MENU);
		// The whole file is the header line, the board's lines, then a single space; carriage
		// returns are dropped so the comparison holds whether lines end in CRLF or not.
		assertEquals(score + " 15 150 0\n" + board + " ", new String(Files.readAllBytes(GameDriver.dataFile("occupy_file").toPath())).replace("\r", ""));

		driver.continueGame(score, board);
		assertFalse(driver.<Shape>field("mContinueWindowSprite").isVisible());

		driver.tap(PAUSE_BUTTON);
		driver.tap(PAUSE_NEW_GAME);
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
		// New game from the pause window drops the pending game, clears the board and opens the
		// level list.
		assertFalse(driver.<BrickRegion>field("mBrickRegion").hasPendingGame());
		assertEquals("", driver.board());
	}

	@Test
	public void continueWindowNewGameDropsTheSavedGame() throws IOException {
		saveGame();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(PLAY_GESTURE);
		// With a saved game, gesture play opens the continue window, state 6, instead of the level
		// list.
		assertEquals(6, driver.game.mState);
		driver.tap(CONTINUE_NEW_GAME);
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
		assertFalse(driver.<Shape>field("mContinueWindowSprite").isVisible());
		assertEquals("", driver.board());

		// Back to the menu and gesture play again goes straight to the level list, showing the
		// save is gone.
		driver.back();
		driver.tap(PLAY_GESTURE);
		assertEquals(7, driver.game.mState);
	}

	@Test
	public void playInTheOtherModeDropsTheSavedGame() throws IOException {
		saveGame();
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		// The other mode's play button skips the continue window and discards the gesture-mode
		// save.
		driver.tap(PLAY_TOUCH);
		assertEquals("level", driver.sceneName());
		assertEquals(7, driver.game.mState);
		assertFalse(driver.<BrickRegion>field("mBrickRegion").hasPendingGame());
		assertEquals("", driver.board());
	}

	@Test
	public void optionsBoxesFlipThePreferenceAndItsEffect() {
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());
		driver.tap(OPTIONS);
		assertEquals("setting", driver.sceneName());
		assertEquals(9, driver.game.mState);
		String[] boxes = { "mBgMusicCheckboxSprite", "mSfxCheckboxSprite", "mForecastCheckboxSprite", "mShowGhostCheckboxSprite" };
		for (String box : boxes) {
			assertTrue(box, driver.<CheckBoxSprite>field(box).isChecked());
		}

		for (float[] box : new float[][] { MUSIC_BOX, SOUND_BOX, FORECAST_BOX, GHOST_BOX }) {
			driver.tap(box);
		}
		for (String box : boxes) {
			assertFalse(box, driver.<CheckBoxSprite>field(box).isChecked());
		}
		// A new Options reads the stored preferences, so this proves each tap was saved and not
		// only drawn.
		Options stored = new Options(RuntimeEnvironment.getApplication());
		assertFalse(stored.isSettingMusicOn());
		assertFalse(stored.isSettingSoundOn());
		assertFalse(stored.isForecastOn());
		assertFalse(stored.isGhostShow());
		assertFalse(driver.<MusicManager>field("mMusicManager").hasEntity());

		driver.tap(BACK_BUTTON);
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);

		driver.startGame(LEVEL_1);
		// With forecast off both next previews are hidden, and with ghost off the falling shape
		// draws no shadow.
		assertFalse(preview(driver, "mNextShape").isVisible());
		assertFalse(preview(driver, "mNext3Shape").isVisible());
		assertFalse(GameDriver.read(current(driver), "mDrawShadow"));

		driver.tap(PAUSE_BUTTON);
		driver.tap(PAUSE_OPTIONS);
		// Turning these boxes back on from the pause window acts on the running game at once:
		// music plays, previews show and the shadow is drawn, while sound stays off.
		driver.tap(MUSIC_BOX);
		driver.tap(FORECAST_BOX);
		driver.tap(GHOST_BOX);
		assertTrue(driver.<MusicManager>field("mMusicManager").hasEntity());
		assertTrue(preview(driver, "mNextShape").isVisible());
		assertTrue(preview(driver, "mNext3Shape").isVisible());
		assertTrue(GameDriver.read(current(driver), "mDrawShadow"));
	}

	@Test
	public void statisticsShowTheBestScoresFromTheFileInOrder() throws IOException {
		// Three unsorted CRLF lines, one with a name holding a space.
		Files.write(GameDriver.dataFile("score_file").toPath(), "Bo 300\r\nAl Lee 1200\r\nCy 50\r\n".getBytes("UTF-8"));
		GameDriver driver = new GameDriver(GameDriver.SCREEN_15);
		driver.tap(STATISTICS);
		assertEquals("score", driver.sceneName());
		assertEquals(2, driver.game.mState);
		StringBuilder rows = new StringBuilder();
		for (Object item : driver.<Iterable<?>>field("mScore1to10Shapes")) {
			rows.append(GameDriver.read(item, "mName") + " " + GameDriver.read(item, "mScore") + ";");
		}
		// Rows come sorted by score, highest first, with the spaced name kept whole, and the list
		// is padded to ten with yourname 0.
		assertEquals("Al Lee 1200;Bo 300;Cy 50;" + "yourname 0;".repeat(7), rows.toString());

		driver.tap(BACK_BUTTON);
		assertEquals("main", driver.sceneName());
		assertEquals(0, driver.game.mState);
	}

	/** A game in gesture mode saved as occupy_file before the start: score 40, level 2, goal 20, two cells in the bottom row. */
	private static void saveGame() throws IOException {
		// Lines end in CRLF and the file ends with a space, as the save written by leaving a game
		// does.
		Files.write(GameDriver.dataFile("occupy_file").toPath(), "40 2 20 0\r\n3 190\r\n5 191\r\n ".getBytes("UTF-8"));
	}

	private static Shape current(GameDriver driver) {
		return GameDriver.read(driver.field("mControlLogic"), "mCurrentShape");
	}

	private static Shape preview(GameDriver driver, String name) {
		return GameDriver.read(driver.field("mControlLogic"), name);
	}

	private static int tile(GameDriver driver, String sprite) {
		// 1 marks the selected level entry and 0 the rest, as the level tests assert.
		return driver.<TiledSprite>field(sprite).getTextureRegion().getCurrentTileIndex();
	}
}
