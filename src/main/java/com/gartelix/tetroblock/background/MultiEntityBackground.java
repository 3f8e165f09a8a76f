/*
 * Fills the screen with a solid background colour, then draws extra entities over it in the order
 * they were added. The entities are only drawn here and never updated, so any change to them must
 * come from elsewhere.
 */
package com.gartelix.tetroblock.background;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.background.ColorBackground;

public class MultiEntityBackground extends ColorBackground {
	// ===========================================================
	// Fields
	// ===========================================================
	private final ArrayList<IEntity> mEntities = new ArrayList<IEntity>();

	// ===========================================================
	// Constructors
	// ===========================================================

    public MultiEntityBackground() {
        super();
    }

    public MultiEntityBackground(final float pRed, final float pGreen, final float pBlue) {
		super(pRed, pGreen, pBlue);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onDraw(final GL10 pGL, final Camera pCamera) {
		// The colour fill runs first, so the entities are drawn after it and not covered by it.
		super.onDraw(pGL, pCamera);
		for (int i = 0; i < mEntities.size(); i++) {
			mEntities.get(i).onDraw(pGL, pCamera);
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void clear() {
		mEntities.clear();
	}

	/**
	 * Duplicates are allowed, and an entity added twice is drawn twice each frame.
	 */
	public void addEntity(final IEntity pEntity) {
		mEntities.add(pEntity);
	}
}
