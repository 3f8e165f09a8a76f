/*
 * Draws one falling tile sprite that speeds up under constant gravity and fades in as it drops.
 * Each update checks the board cell under its bottom edge through BrickRegion. Once that cell is
 * outside the region or occupied, the particle reports its tile to BrickRegion and then either
 * restarts with a fresh speed and tile, or is disabled.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;

public class FallParticle extends TiledSprite {
	private static final String TAG = "FallParticle";
	private final Random mRandom = new Random();
	
	private static final int INI_FALL_SPEED_BASE = 666;
	private static final float ALPHA_INIT = 0.3f;
	private static final float FADE_IN = 0.4f;
	private static final float GRAVITY = 1000f;
	
	private final int APPEND_GAME_REGION_LEFT;
	private final int APPEND_GAME_REGION_TOP;
	private final TiledTextureRegion mTextureRegion;
	private final BrickRegion mBrickRegion;
	private final int INI_FALL_SPEED;
	private final int TILE_SIZE;
	private int mTileIndex;

	public FallParticle(float pX, float pY, float width, float height,
						TiledTextureRegion pTiledTextureRegion, BrickRegion brickRegion, GameActivity cameraActivity) {
		super(pX, pY, width, height, pTiledTextureRegion);
		this.APPEND_GAME_REGION_LEFT = cameraActivity.APPEND_GAME_REGION_LEFT;
		this.APPEND_GAME_REGION_TOP = cameraActivity.APPEND_GAME_REGION_TOP;
		this.TILE_SIZE = cameraActivity.TILE_SIZE;
		// The base speed scales with screen height. A camera twice the original height gives 1332.
		// Multiplying before dividing keeps the integer result exact.
		this.INI_FALL_SPEED = cameraActivity.CAMERA_HEIGHT * INI_FALL_SPEED_BASE / GameActivity.ORIGINAL_CAMERA_HEIGHT;
		mTextureRegion = pTiledTextureRegion;
		mBrickRegion = brickRegion;
		this.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		setUpdatePhysics(true);
	}

	public void setTileIndex(int index) {
		mTileIndex = index;
	}

	@Override
	protected void onInitDraw(final GL10 pGL) {
		GLHelper.setColor(pGL, this.mRed, this.mGreen, this.mBlue, this.mAlpha);
		GLHelper.blendFunction(pGL, mSourceBlendFunction, mDestinationBlendFunction);
	}
	
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// The tile index is set on the texture region just before drawing, so the particle draws
		// its own tile whatever index another user of the region set last.
		mTextureRegion.setCurrentTileIndex(mTileIndex);
		super.onManagedDraw(pGL, pCamera);
		// Color is reset to opaque white afterwards, so this particle's alpha does not tint later
		// draws.
		GLHelper.setColor(pGL, 1, 1, 1, 1);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (isIgnoreUpdate()) {
			throw new RuntimeException("mIgnoreUpdate is true but still call onManagedUpdate()!");
		}
		// Alpha starts at 0.3 and rises 0.4 per update while below 1: 0.3, then 0.7, then 1.1.
		if (couldFall()) {
			super.onManagedUpdate(pSecondsElapsed);
			if (mAlpha < 1f) {
				mAlpha += FADE_IN;
			}
		} else {
			if (mBrickRegion.addSelfEmpty(mTileIndex)) {
				reset();
			} else {
				disable();
			}
		}
	}

	private boolean couldFall() {
		// Tests the cell that contains the sprite's bottom edge, relative to the game region. For
		// example, a bottom edge 95 px down with a 32 px tile gives row 2.
		final int yChkPosIni = Math.round(getY() + getHeight() - APPEND_GAME_REGION_TOP);
		final int xChkPos = Math.round(getX() - APPEND_GAME_REGION_LEFT);
		
		int xIndex = xChkPos / TILE_SIZE;
		int yIndex = yChkPosIni / TILE_SIZE;
		return !mBrickRegion.indexOutOfRegion(xIndex, yIndex) && !mBrickRegion.checkOccupied(xIndex, yIndex);
	}

	@Override
	public void reset() {
		super.reset();
		init();
	}

	public void init() {
		long curTime = System.currentTimeMillis();
		// Speed is INI_FALL_SPEED ± (time mod a third of it). With 666 that gives 445 to 887.
		// INI_FALL_SPEED must be at least 3, or the modulo divides by zero.
		mVelocityY = (curTime % 2 == 0 ? 1 : -1 ) * (int)(curTime % (INI_FALL_SPEED / 3)) + INI_FALL_SPEED;
		mAccelerationY = GRAVITY;
		mTileIndex = mRandom.nextInt(6);
		mAlpha = ALPHA_INIT;
	}
	
}
