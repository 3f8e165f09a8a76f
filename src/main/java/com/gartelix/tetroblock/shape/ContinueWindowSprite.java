/*
 * A window sprite holding two two-tile buttons placed in window-local coordinates scaled by the
 * given ratios. initByRatio creates the buttons and must run before any hit test, reset or draw. A
 * hit test turns tile 1 on for a pressed button, clearButtonPressed returns both to tile 0, and
 * drawing renders the window and then both buttons under the window's transform.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 显示“继续”和“新游戏”两个按钮的窗口图形
 */

public class ContinueWindowSprite extends Sprite {
	private TiledSprite mContinueSprite, mNewGameSprite;
	private final TiledTextureRegion mContinueTextureRegion;
	private final TiledTextureRegion mNewGameTextureRegion;

	public ContinueWindowSprite(float pX, float pY, final float pWidth, final float pHeight, final TextureRegion pTextureRegion,
			final TiledTextureRegion continueTextureRegion, final TiledTextureRegion newGameTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
		
		mContinueTextureRegion = continueTextureRegion;
		mNewGameTextureRegion = newGameTextureRegion;
	}
	
	public void initByRatio(float xr, float yr) {
		// With both ratios at 1, the continue button covers x 73.5 to 502.5 and y 90 to 174, and
		// the new game button covers y 218 to 302.
		mContinueSprite = new TiledSprite(73.5f * xr, 90 * yr, 429*xr, 84*yr, mContinueTextureRegion);
		mNewGameSprite = new TiledSprite(73.5f * xr, 218 * yr, 429*xr, 84*yr, mNewGameTextureRegion);
	}
	
	public boolean continueButtonPressed(float px, float py) {
		// The touch point is made relative to the window, matching the coordinates the buttons
		// were placed in; a touch at (300, 150) with the window at (100, 50) becomes (200, 100),
		// inside the continue button.
		float localX = px - getX();
		float localY = py - getY();
		boolean pressed = mContinueSprite.contains(localX, localY);
		if (pressed) {
			mContinueSprite.setCurrentTileIndex(1);
		}
		return pressed;
	}
	
	public boolean newGameButtonPressed(float px, float py) {
		float localX = px - getX();
		float localY = py - getY();
		boolean pressed = mNewGameSprite.contains(localX, localY);
		if (pressed) {
			mNewGameSprite.setCurrentTileIndex(1);
		}
		return pressed;
	}
	
	public void clearButtonPressed() {
		mContinueSprite.setCurrentTileIndex(0);
		mNewGameSprite.setCurrentTileIndex(0);
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		this.onInitDraw(pGL);
		
		// The buttons are drawn inside the same pushed matrix after the window's transformations,
		// so they move with the window; glPopMatrix then restores the state for later drawing.
		pGL.glPushMatrix();
		{
			this.onApplyVertices(pGL);
			onApplyTransformations(pGL);
			
			this.drawVertices(pGL, pCamera);
			
			this.mContinueSprite.onDraw(pGL, pCamera);
			
			this.mNewGameSprite.onDraw(pGL, pCamera);
		}
		pGL.glPopMatrix();
	}
}
