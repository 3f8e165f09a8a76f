// Stand-in for AndEngine's Engine: update loop on the main Looper (Robolectric's clock drives it), no renderer.
package org.anddev.andengine.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gartelix.api.util.ApiHelpers;

import java.util.ArrayList;

import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.DelayUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;

public class Engine {
	private static final long TICK_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final ArrayList<DelayUpdateHandler> mDelayHandlers = new ArrayList<DelayUpdateHandler>();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundFactory.SoundManager mSoundManager = new SoundFactory.SoundManager();
	private volatile Scene mScene;
	private boolean mRunning;
	private long mLastTickMillis;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = (now - Engine.this.mLastTickMillis) / 1000f;
			Engine.this.mLastTickMillis = now;
			Engine.this.mHandler.postDelayed(this, TICK_MILLIS);
			Engine.this.onUpdate(secondsElapsed);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public Camera getCamera() {
		return this.mEngineOptions.getCamera();
	}

	/** Starts ticking; a second call while running does nothing. */
	public void start() {
		if(!this.mRunning) {
			this.mRunning = true;
			this.mLastTickMillis = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLIS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	/** Runs the runnable once, at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized(this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	/** Runs the runnable once after the delay; belongs to the engine, so it runs with any scene or none. */
	public void postDelay(final float pSeconds, final Runnable pRunnable) {
		synchronized(this.mDelayHandlers) {
			this.mDelayHandlers.add(new DelayUpdateHandler(pSeconds, pRunnable));
		}
	}

	private void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized(this.mUpdateThreadRunnables) {
			runnables = this.mUpdateThreadRunnables.toArray(new Runnable[0]);
			this.mUpdateThreadRunnables.clear();
		}
		for(final Runnable runnable : runnables) {
			runnable.run();
		}
		final DelayUpdateHandler[] delayHandlers;
		synchronized(this.mDelayHandlers) {
			delayHandlers = this.mDelayHandlers.toArray(new DelayUpdateHandler[0]);
		}
		for(final DelayUpdateHandler delayHandler : delayHandlers) {
			delayHandler.onUpdate(pSecondsElapsed);
			if(delayHandler.done()) {
				synchronized(this.mDelayHandlers) {
					this.mDelayHandlers.remove(delayHandler);
				}
			}
		}
		final Scene scene = this.mScene;
		if(scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	/** Hands a touch in camera coordinates to the current scene; false while no scene is set. */
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final Scene scene = this.mScene;
		return scene != null && scene.onSceneTouchEvent(pTouchEvent);
	}

	/** Nothing is rendered, so the shot is a black picture of the camera's size, written as JPEG. */
	public void requestScreenShot() {
		final String path = ApiHelpers.getGamempireScreenShotFilePath();
		if(path != null) {
			final Bitmap bitmap = Bitmap.createBitmap((int) this.getCamera().getWidth(), (int) this.getCamera().getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLACK);
			ApiHelpers.savePic(bitmap, 90, path);
			bitmap.recycle();
		}
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundFactory.SoundManager getSoundManager() {
		return this.mSoundManager;
	}

	/** No GL context: textures are not uploaded. */
	public static class TextureManager {
		public void loadTextures(final Texture... pTextures) {
		}
	}

	/** No GL context: fonts are not uploaded. */
	public static class FontManager {
		public void loadFont(final Font pFont) {
		}
	}
}
