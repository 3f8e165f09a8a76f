// Stand-in for AndEngine's TiledSprite: the current tile lives in the (shared) TiledTextureRegion.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TiledSprite extends Sprite {
	public TiledSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		// A null region gives a 0 by 0 sprite here; AndEngine reads its tile size and throws.
		this(pX, pY, pTiledTextureRegion == null ? 0 : pTiledTextureRegion.getTileWidth(), pTiledTextureRegion == null ? 0 : pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	public TiledSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	@Override
	public TiledTextureRegion getTextureRegion() {
		return (TiledTextureRegion) super.getTextureRegion();
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.getTextureRegion().setCurrentTileIndex(pTileIndex);
	}

	protected int getTileCount() {
		return this.getTextureRegion().getTileCount();
	}
}
