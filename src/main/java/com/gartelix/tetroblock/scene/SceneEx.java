/*
 * Scene that can fade its drawing colour up to white or down to black before it behaves normally.
 * While a fade runs, each draw frame moves red, green and blue by 0.1 and sets them as the GL
 * colour, and updates are suspended. Choose the direction with setLoadEffect, then start the fade
 * with enableLoadingEffect(true). When the colour reaches its end, the fade stops and the
 * listener, if set, is told which direction finished.
 */
package com.gartelix.tetroblock.scene;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.util.GLHelper;

public class SceneEx extends Scene {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final float DELTA_LUMINANCE = 0.1f;

	// ===========================================================
	// Fields
	// ===========================================================
	private float mRed;
	private float mGreen;
	private float mBlue;
	/**
	 * Starts true, so a new scene draws and updates normally until a fade is enabled.
	 */
	private boolean mIsLoadingDone = true;
	private boolean mLoadingIn = true;

	// ===========================================================
	// Constructors
	// ===========================================================
	public SceneEx(final int pLayerCount) {
		super(pLayerCount);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		if(!this.mIsLoadingDone) {
			if(this.mLoadingIn) {
				this.mRed += DELTA_LUMINANCE;
				this.mGreen += DELTA_LUMINANCE;
				this.mBlue += DELTA_LUMINANCE;
				// Only red is checked because all three channels are always set together. A
				// fade-in from 0 takes about ten frames, and one begun at 1 ends on its first
				// frame.
				if(this.mRed >= 1) {
					this.mRed = 1;
					this.mGreen = 1;
					this.mBlue = 1;

					// This is set before the callback, so the listener can start another fade from
					// inside it.
					this.mIsLoadingDone = true;
					if(this.mOnLoadCompleteListener != null) {
						// pLoadingIn is true after a fade-in and false after a fade-out.
						this.mOnLoadCompleteListener.onLoadComplete(this, true);
					}
				}
			} else {
				this.mRed -= DELTA_LUMINANCE;
				this.mGreen -= DELTA_LUMINANCE;
				this.mBlue -= DELTA_LUMINANCE;
				if(this.mRed <= 0) {
					this.mRed = 0;
					this.mGreen = 0;
					this.mBlue = 0;

					this.mIsLoadingDone = true;
					if(this.mOnLoadCompleteListener != null) {
						this.mOnLoadCompleteListener.onLoadComplete(this, false);
					}
				}
			}
			GLHelper.setColor(pGL, this.mRed, this.mGreen, this.mBlue, 1);
		}

		super.onManagedDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Skipping the superclass update freezes the scene's children during a fade, while drawing
		// continues.
		if(this.mIsLoadingDone) {
			super.onManagedUpdate(pSecondsElapsed);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void enableLoadingEffect(boolean enable) {
		// Passing false ends a running fade at its current colour without calling the listener.
		this.mIsLoadingDone = !enable;
	}
	
	public void setLoadEffect(boolean in) {
		this.mLoadingIn = in;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface IOnLoadCompleteListener {
		public void onLoadComplete(final Scene pScene, final boolean pLoadingIn);
	}

	private IOnLoadCompleteListener mOnLoadCompleteListener;

	public void setOnLoadCompleteListener(final IOnLoadCompleteListener pOnLoadCompleteListener) {
		this.mOnLoadCompleteListener = pOnLoadCompleteListener;
	}
}
