/*
 * Draws a rating prompt as a background sprite holding two tiled buttons, and answers whether a
 * touch point falls on either button. initByRatio creates the buttons and must be called before
 * drawing or hit testing. Both hit tests use a zone taller than the button, and neither changes
 * the button's tile.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class RateWindowSprite extends Sprite {


	private final TiledTextureRegion mOkBtnTextureRegion;
	private final TiledTextureRegion mNextTimeBtnTextureRegion;
	
	
	private TiledSprite mBtnOkSprite;
	private TiledSprite mBtnNextTimeSprite;
	
	
	
	
	public RateWindowSprite(float pX, float pY, float width,
			float height, TextureRegion pTextureRegion,
			TiledTextureRegion okBtnTextureRegion,
			TiledTextureRegion nextBtnTextureRegion) {
		super(pX, pY, width, height, pTextureRegion);
		
		this.mOkBtnTextureRegion = okBtnTextureRegion;
		this.mNextTimeBtnTextureRegion = nextBtnTextureRegion;
		
		
	}
	
	public void initByRatio(final float xr, final float yr){
		// Both buttons are 176 by 64 units on the same row at y 256, at x 88 and x 314, scaled by
		// xr and yr.
		mBtnOkSprite = new TiledSprite(88*xr,256*yr,176*xr,64*yr,mOkBtnTextureRegion);
		mBtnNextTimeSprite = new TiledSprite(314*xr,256*yr,176*xr,64*yr,mNextTimeBtnTextureRegion);
		
	}
	
	
	/**
	 * Tests a rectangle that spans the button's width and runs from one height above its top to
	 * two heights below it. With xr = yr = 1 the button is at (88, 256) with h 64, so relX 88 to
	 * 264 and relY 192 to 384 count, edges included.
	 */
	public boolean okButtonContains(final float px, final float py){
		final float relX = px - getX();
		final float relY = py - getY();
		
		final float h = mBtnOkSprite.getHeight();
		final float x1 = mBtnOkSprite.getX();
		final float y1 = mBtnOkSprite.getY() - h ; // extend click area to 3*h
		final float x2 = x1 + mBtnOkSprite.getWidth();
		final float y2 = mBtnOkSprite.getY()+ 2*h;
		
		return x1<=relX && relX<=x2 && y1<=relY && relY <= y2;
	}
	
	/**
	 * Same zone rule as okButtonContains, applied to the second button; at scale 1 that is relX
	 * 314 to 490.
	 */
	public boolean nextTimeButtonContains(final float px,final float py){
		final float relX = px - getX();
		final float relY = py - getY();
		
		final float h = mBtnNextTimeSprite.getHeight();
		final float x1 = mBtnNextTimeSprite.getX();
		final float y1 = mBtnNextTimeSprite.getY() -h; // extend click area to 3*h
		final float x2 = x1 + mBtnNextTimeSprite.getWidth();
		final float y2 = mBtnNextTimeSprite.getY()+ 2*h;
		
		return x1<=relX && relX<=x2 && y1<=relY && relY <= y2;
	}
	

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		onInitDraw(pGL);

		// The buttons are drawn between push and pop so they pick up the window's transform.
		pGL.glPushMatrix();
		this.onApplyVertices(pGL);

		this.onApplyTransformations(pGL);

		this.drawVertices(pGL, pCamera);
		
		this.mBtnOkSprite.onDraw(pGL, pCamera);
		this.mBtnNextTimeSprite.onDraw(pGL, pCamera);
		
		
		pGL.glPopMatrix();
	}
	

}
