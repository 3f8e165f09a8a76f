/*
 * Handles a two-layer sprite built from tiled regions. It inherits BgSprite's drawing, which puts
 * a background region under a foreground region, and adds tile operations that act on both layers
 * together. Each operation changes the background first and the foreground second, skipping any
 * layer whose region is null.
 */
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class BgTiledSprite extends BgSprite {


	public BgTiledSprite(final float px, final float py, final float width, final float height,
			final TiledTextureRegion textureRegionBg, final TiledTextureRegion textureRegion) {
		super(px, py, width, height , textureRegionBg, textureRegion);  
	}
	
	
	@Override
	public TiledTextureRegion getTextureRegion() {
		final TextureRegion textureRegion = super.getTextureRegion();
		// The constructor only accepts TiledTextureRegion instances, so this downcast holds for
		// the regions it stores, and a null region is returned as null.
		return (textureRegion != null) ? (TiledTextureRegion) textureRegion : null;
	}
	
	@Override
	public TiledTextureRegion getTextureRegionBg() {
		final TextureRegion textureRegionBg = super.getTextureRegionBg();
		return (textureRegionBg != null) ? (TiledTextureRegion) textureRegionBg : null;
	}
	
	public int getCurrentTileIndex() {
		TiledTextureRegion tmpTextureRegion =  this.getTextureRegion();
		// Only the foreground is read. With no foreground region the result is 0, even if a
		// background region exists.
		return tmpTextureRegion != null ? tmpTextureRegion.getCurrentTileIndex() : 0;
	}

	/**
	 * @param pTileIndex inbetween 0 and the tile count that this {@link TiledTextureRegion} was defined with.
	 */
	public void setCurrentTileIndex(final int pTileIndex) {
		TiledTextureRegion tmpTextureRegion =  this.getTextureRegionBg();
		if (tmpTextureRegion != null) tmpTextureRegion.setCurrentTileIndex(pTileIndex);
		
		tmpTextureRegion = this.getTextureRegion();
		if (tmpTextureRegion != null) tmpTextureRegion.setCurrentTileIndex(pTileIndex);
		
	}
	
 
	/**
	 * @param pTileColumn the tile column of this {@link TiledTextureRegion}.
	 * @param pTileRow the tile row of this {@link TiledTextureRegion}.
	 */
	public void setCurrentTileIndex(final int pTileColumn, final int pTileRow) {
		TiledTextureRegion tmpTextureRegion =  this.getTextureRegionBg();
		if (tmpTextureRegion != null) tmpTextureRegion.setCurrentTileIndex(pTileColumn, pTileRow);

		tmpTextureRegion = this.getTextureRegion();
		if (tmpTextureRegion != null) tmpTextureRegion.setCurrentTileIndex(pTileColumn, pTileRow);
	}

	/**
	 * Calls nextTile once on each layer that is present, background first.
	 */
	public void nextTile() {
		TiledTextureRegion tmpTextureRegion =  this.getTextureRegionBg();
		if (tmpTextureRegion != null) tmpTextureRegion.nextTile();

		tmpTextureRegion = this.getTextureRegion();
		if (tmpTextureRegion != null) tmpTextureRegion.nextTile();

	}




}
