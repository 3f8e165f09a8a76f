/*
 * A two-tile sprite whose checked flag picks tile 1 when set and tile 0 when clear, applied at
 * each draw so a change shows on the next frame.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class CheckBoxSprite extends TiledSprite {
	private boolean mChecked;

	public CheckBoxSprite(float pX, float pY, float width, float height, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, width, height, pTiledTextureRegion);
	}
	
	public void setChecked(boolean checked) {
		mChecked = checked;
	}
	
	public void switchChecked() {
		mChecked = !mChecked;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// The tile index is set on the texture region itself right before drawing, so the region
		// reflects this sprite's flag at the moment it is drawn.
		this.getTextureRegion().setCurrentTileIndex(mChecked ? 1 : 0);
		super.onManagedDraw(pGL, pCamera);
	}
}
