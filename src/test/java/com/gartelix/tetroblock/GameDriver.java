package com.gartelix.tetroblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game in Robolectric and drives it as a user does: touches on the surface view at
 * camera points, the Back key, and time on the main Looper.
 */
final class GameDriver {
	/** 640x960 pixels: ScreenUtil.SCREEN_15, camera 640x960. */
	static final String SCREEN_15 = "w320dp-h480dp-port-xhdpi";
	/** 720x1280 pixels: ScreenUtil.SCREEN_1667, camera 720x1200. */
	static final String SCREEN_1667 = "w360dp-h640dp-port-xhdpi";

	/** The length Robolectric's media player gives every track: longer than a test runs, so a looping track does not pile up restarts on the Looper. */
	static final int MUSIC_MILLIS = 3_600_000;

	final ActivityController<GameActivity> controller;
	final GameActivity game;

	GameDriver(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MUSIC_MILLIS, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		advance(1000);
	}

	/** Runs the main Looper for that much time, in frames of 20 ms, letting the game's own thread work between them. */
	void advance(long millis) {
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.yield();
		}
	}

	RenderSurfaceView surface() {
		return find(game.getWindow().getDecorView());
	}

	private static RenderSurfaceView find(View view) {
		if (view instanceof RenderSurfaceView) {
			return (RenderSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RenderSurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Sends one touch event at a camera point, in the surface view's pixels. */
	void touch(int action, float cameraX, float cameraY) {
		RenderSurfaceView view = surface();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				cameraX * view.getWidth() / game.CAMERA_WIDTH, cameraY * view.getHeight() / game.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float cameraX, float cameraY) {
		touch(MotionEvent.ACTION_DOWN, cameraX, cameraY);
		advance(60);
		touch(MotionEvent.ACTION_UP, cameraX, cameraY);
		advance(200);
	}

	void back() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		advance(200);
	}

	<T> T field(String name) {
		return read(game, name);
	}

	/** A field of any object, looked up through its superclasses. */
	@SuppressWarnings("unchecked")
	static <T> T read(Object target, String name) {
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

	void tap(float[] point) {
		tap(point[0], point[1]);
	}

	/** Play (gesture) → the level entry → Play, then time until the 3-2-1 countdown is over and a piece is in play. */
	void startGame(float[] level) {
		tap(446, 526);
		tap(level);
		tap(320, 876);
		for (int i = 0; i < 60 && read(field("mControlLogic"), "mCurrentShape") == null; i++) {
			advance(100);
		}
	}

	/** Play (gesture) on the main menu, then Continue on its window: the saved game at level 15 is in play again. */
	void continueGame(int score, String board) {
		tap(446, 526);
		assertEquals(6, game.mState);
		assertTrue(this.<Shape>field("mContinueWindowSprite").isVisible());
		tap(320, 435);
		assertEquals("game", sceneName());
		assertEquals(4, game.mState);
		assertEquals(score, (int) this.<Integer>field("mScore"));
		assertEquals(15, (int) this.<Integer>field("mLevel"));
		assertEquals(150, (int) this.<Integer>field("mGoal"));
		assertEquals(board, board());
	}

	/** A file of the game's private data folder, as getDataFilePath names it. */
	static File dataFile(String name) {
		return new File(RuntimeEnvironment.getApplication().getDir("data_file", Context.MODE_PRIVATE), name);
	}

	/**
	 * Saves a gesture game at level 1 whose rows 1-19 are full but for column 0, then starts and continues it:
	 * the first piece locks in row 0 and the game is over. Returns once the game-over or top-10 window is up.
	 */
	static GameDriver gameOver() throws IOException {
		StringBuilder saved = new StringBuilder("0 1 10 0\r\n");
		for (int cell = 10; cell < 200; cell++) {
			if (cell % 10 != 0) {
				saved.append(cell % 6).append(' ').append(cell).append("\r\n");
			}
		}
		Files.write(dataFile("occupy_file").toPath(), saved.append(' ').toString().getBytes("UTF-8"));
		GameDriver driver = new GameDriver(SCREEN_15);
		driver.tap(446, 526);
		driver.tap(320, 435);
		for (int i = 0; i < 150 && driver.game.mState == 4; i++) {
			driver.advance(100);
		}
		return driver;
	}

	/** The board's cells as occupy_file lists them: "colour cell" a line, rows top to bottom. */
	String board() {
		StringBuilder cells = new StringBuilder();
		Object[] rows = read(field("mBrickRegion"), "mRows");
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

	/** The name of the game's scene on screen: main, level, game, score, options, or none. */
	String sceneName() {
		Object scene = this.<Engine>field("mEngine").getScene();
		for (String name : new String[] { "main", "level", "game", "score", "setting" }) {
			if (scene != null && scene == field("m" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Scene")) {
				return name;
			}
		}
		return "none";
	}
}
