/*
 * Draws a pause window as one background sprite holding four stacked tiled button sprites (resume,
 * new game, options, main menu), and turns touch points into button hits. initByRatio must run
 * before any draw or hit test, because it is what creates the four button sprites. Each *Pressed
 * method tests one button against a point made relative to the window and, on a hit, switches that
 * button to tile 1. The matching clear* method puts it back to tile 0, so the caller pairs the two
 * calls. Drawing applies the window's own transform first, so the buttons move with it.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PauseWindowSprite extends Sprite{
	
	/**
	 * Texture regions for the four buttons, kept until initByRatio builds the sprites from them.
	 */
	private final TiledTextureRegion mResumeTextureRegion;
	private final TiledTextureRegion mNewGameTextureRegion;
	private final TiledTextureRegion mOptionsTextureRegion;
	private final TiledTextureRegion mMainMenuTextureRegion;
	
	
	/**
	 * Null until initByRatio runs; positions are relative to the window, not to the scene.
	 */
	private TiledSprite mResumeSprite;
	private TiledSprite mNewGameSprite;
	private TiledSprite mOptionsSprite;
	private TiledSprite mMainMenuSprite;

	public PauseWindowSprite(float pX, float pY,float width, float height,
			TextureRegion pTextureRegion, final TiledTextureRegion resumeTextureRegion,
			final TiledTextureRegion newGameTextureRegion,
			final TiledTextureRegion optionsTextureRegion,final TiledTextureRegion mainMenuTextureRegion) {
		super(pX, pY,width, height,pTextureRegion);
		this.mResumeTextureRegion = resumeTextureRegion;
		this.mNewGameTextureRegion = newGameTextureRegion;
		this.mOptionsTextureRegion = optionsTextureRegion;
		this.mMainMenuTextureRegion = mainMenuTextureRegion;
		
	}
	
	/**
	 * Scales a fixed layout by xr and yr: each button is 428 by 84 units at x 74, with tops 126
	 * units apart. With xr = yr = 0.5, resume sits at (37, 46) and is 214 by 42.
	 */
	public void initByRatio(final float xr, final float yr){
		final float width = 428;
		final float height = 84;
		mResumeSprite = new TiledSprite(
				74 * xr, 92 * yr, width * xr, height * yr, mResumeTextureRegion);
		mNewGameSprite = new TiledSprite( 
				74 * xr, 218 * yr, width * xr, height * yr, mNewGameTextureRegion);
		mOptionsSprite = new TiledSprite(
				74 * xr, 344 * yr, width * xr, height * yr, mOptionsTextureRegion);
		mMainMenuSprite =  new TiledSprite( 
				74 * xr, 470 * yr, width * xr, height * yr, mMainMenuTextureRegion);
		
		
		// A source factor of GL_ONE expects textures whose colours are premultiplied by alpha.
		mResumeSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mNewGameSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mOptionsSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMainMenuSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	/**
	 * 
	 * @param px
	 * @param py 
	 * @return true:resume button has been pressed
	 */
	public boolean resumeButtonPressed(final float px, final float py){
		// Subtracting the window's position puts the point in the same space as the button
		// sprites.
		final float relX = px - getX();
		final float relY = py - getY();
		boolean retb =  mResumeSprite.contains(relX, relY);
		
		if(retb){
			// resume button is pressed
			mResumeSprite.setCurrentTileIndex(1);
		}
		return retb;
	}
	
	/**
	 * 
	 * @param px
	 * @param py 
	 * @return true:new game button has been pressed
	 */
	public boolean newGameButtonPressed(final float px, final float py){
		final float relX = px - getX();
		final float relY = py - getY();
		boolean retb = mNewGameSprite.contains(relX, relY);
		if(retb){
			// new game button is pressed
			mNewGameSprite.setCurrentTileIndex(1);
		}
		return retb;
	}
	/**
	 * 
	 * @param px
	 * @param py 
	 * @return true:options button has been pressed
	 */
	public boolean optionsButtonPressed(final float px, final float py){
		final float relX = px - getX();
		final float relY = py - getY();
		boolean retb =  mOptionsSprite.contains(relX, relY);
		if(retb){
			// options button is pressed
			mOptionsSprite.setCurrentTileIndex(1);
		}
		return retb;
	}
	
	/**
	 * 
	 * @param px
	 * @param py 
	 * @return true:main menu button has been pressed
	 */
	public boolean mainMenuButtonPressed(final float px, final float py){
		final float relX = px - getX();
		final float relY = py - getY();
		boolean retb =  mMainMenuSprite.contains(relX, relY);
		if(retb){
			// main menu button is pressed
			mMainMenuSprite.setCurrentTileIndex(1);
		}
		return retb;
	}
	
	/**
	 * Restores the unpressed tile; nothing else in this class resets it.
	 */
	public void clearResumeButtonPressed(){
		this.mResumeSprite.setCurrentTileIndex(0);
	}
	
	public void clearNewGameButtonPressed(){
		this.mNewGameSprite.setCurrentTileIndex(0);
	}
	
	public void clearOptionsButtonPressed(){
		this.mOptionsSprite.setCurrentTileIndex(0);
	}
	
	public void clearMainMenuButtonPressed(){
		this.mMainMenuSprite.setCurrentTileIndex(0);
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		onInitDraw(pGL);

		// The buttons are drawn between push and pop, so they inherit the window's transform,
		// which is why their coordinates are window-relative. The pop keeps that transform from
		// reaching entities drawn later.
		pGL.glPushMatrix();
		this.onApplyVertices(pGL);

		this.onApplyTransformations(pGL);

		this.drawVertices(pGL, pCamera);
		
		this.mResumeSprite.onDraw(pGL, pCamera);
		this.mNewGameSprite.onDraw(pGL, pCamera);
		this.mOptionsSprite.onDraw(pGL, pCamera);
		this.mMainMenuSprite.onDraw(pGL, pCamera);
		
		pGL.glPopMatrix();
	}
	

}
