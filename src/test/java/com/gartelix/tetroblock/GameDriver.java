package com.gartelix.tetroblock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.engine.Engine;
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

	final ActivityController<GameActivity> controller;
	final GameActivity game;

	GameDriver(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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

	@SuppressWarnings("unchecked")
	<T> T field(String name) {
		try {
			Class<?> type = game.getClass();
			while (true) {
				try {
					Field f = type.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(game);
				} catch (NoSuchFieldException e) {
					type = type.getSuperclass();
					if (type == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
