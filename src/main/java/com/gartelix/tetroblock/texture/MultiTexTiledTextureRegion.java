/*
 * A tiled texture region that samples the same tile cell from two textures at once, through GL
 * texture units 0 and 1. updateTextureRegionBuffer caches normalized corner coordinates for both
 * textures from the current tile column and row. onApply binds both textures and emits those
 * cached coordinates per unit. Texture 0 is placed by the region's own texture position, and
 * texture 1 by a separate pixel offset; both share one tile size.
 */
package com.gartelix.tetroblock.texture;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class MultiTexTiledTextureRegion extends TiledTextureRegion {

    /**
     * The superclass gets a null texture, so these two are the only textures this region samples.
     */
    private final Texture mTexture0, mTexture1;

    /**
     * These are the normalized (0 to 1) corners of the current tile in texture 0, refreshed by
     * updateTextureRegionBuffer.
     */
    private float mTex0X1;
    private float mTex0Y1;
    private float mTex0X2;
    private float mTex0Y2;

    /**
     * These are the same corners in texture 1, computed from mTexture1PositionX/Y instead of the
     * region's own position.
     */
    private float mTex1X1;
    private float mTex1Y1;
    private float mTex1X2;
    private float mTex1Y2;

    /**
     * This becomes true after the first onApply enables both units, so that setup runs once per
     * instance and is never repeated.
     */
    private boolean mInit;
    private int mTexture1PositionX, mTexture1PositionY;

    public MultiTexTiledTextureRegion(Texture pTexture0, Texture pTexture1, int pTexture0PositionX, int pTexture0PositionY, int pTexture1PositionX,
            int pTexture1PositionY, int pWidth, int pHeight, int pTileColumns, int pTileRows) {
        // The width and height describe the full tiled area, which is split into pTileColumns by
        // pTileRows cells shared by both textures.
        super(null, pTexture0PositionX, pTexture0PositionY, pWidth, pHeight, pTileColumns, pTileRows);
        mTexture0 = pTexture0;
        mTexture1 = pTexture1;
        mTexture1PositionX = pTexture1PositionX;
        mTexture1PositionY = pTexture1PositionY;
    }

    /**
     * This is a no-op, so the region sets up no texture buffer of its own; the coordinates come
     * from the cached fields instead.
     */
    @Override
    protected void initTextureBuffer() {}

    public void setTexture1Position(int pX, int pY) {
        mTexture1PositionX = pX;
        mTexture1PositionY = pY;
        // The cached coordinates are recomputed at once so that the next onApply uses the new
        // offset.
        this.updateTextureRegionBuffer();
    }

    @Override
    public void onApply(final GL10 pGL) {
        if (!mInit) {
            pGL.glActiveTexture(GL10.GL_TEXTURE0);
            pGL.glEnable(GL10.GL_TEXTURE_2D);
            pGL.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);

            pGL.glActiveTexture(GL10.GL_TEXTURE1);
            pGL.glEnable(GL10.GL_TEXTURE_2D);
            pGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
            mInit = true;
        }
        // Both textures are bound on every apply, since other sprites bind theirs in between.
        pGL.glActiveTexture(GL10.GL_TEXTURE0);
        pGL.glBindTexture(GL10.GL_TEXTURE_2D, this.mTexture0.getHardwareTextureID());
        pGL.glActiveTexture(GL10.GL_TEXTURE1);
        pGL.glBindTexture(GL10.GL_TEXTURE_2D, this.mTexture1.getHardwareTextureID());

        // The four corners are emitted in the order (X1,Y1), (X1,Y2), (X2,Y1), (X2,Y2), each
        // texture 0 coordinate paired with the matching texture 1 coordinate.
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE0, this.mTex0X1, this.mTex0Y1, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE1, this.mTex1X1, this.mTex1Y1, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE0, this.mTex0X1, this.mTex0Y2, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE1, this.mTex1X1, this.mTex1Y2, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE0, this.mTex0X2, this.mTex0Y1, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE1, this.mTex1X2, this.mTex1Y1, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE0, this.mTex0X2, this.mTex0Y2, 0, 1);
        pGL.glMultiTexCoord4f(GL10.GL_TEXTURE1, this.mTex1X2, this.mTex1Y2, 0, 1);
    }

    @Override
    protected void updateTextureRegionBuffer() {
        // All eight values depend on the current tile column and row, so they must be recomputed
        // whenever the tile or either offset changes.
        this.mTex0X1 = this.getTex0X1();
        this.mTex0X2 = this.getTex0X2();
        this.mTex0Y1 = this.getTex0Y1();
        this.mTex0Y2 = this.getTex0Y2();

        this.mTex1X1 = this.getTex1X1();
        this.mTex1X2 = this.getTex1X2();
        this.mTex1Y1 = this.getTex1Y1();
        this.mTex1Y2 = this.getTex1Y2();
    }

    protected float getTex0X1() {
		// The pixel left edge of the current tile is divided by the texture width. For example,
		// with position 0, column 2, tile width 32 and texture width 256, X1 = 64/256 = 0.25 and
		// X2 = 96/256 = 0.375.
		final float absTexturePositionX = this.getTexturePositionX() + this.getCurrentTileColumn() * this.getTileWidth();
        return absTexturePositionX / mTexture0.getWidth();
    }

    protected float getTex0X2() {
		final float absTexturePositionX = this.getTexturePositionX() + this.getCurrentTileColumn() * this.getTileWidth();
        return (absTexturePositionX + this.getTileWidth()) / mTexture0.getWidth();
    }

    protected float getTex0Y1() {
		final float absTexturePositionY = this.getTexturePositionY() + this.getCurrentTileRow() * this.getTileHeight();
        return absTexturePositionY / mTexture0.getHeight();
    }

    protected float getTex0Y2() {
		final float absTexturePositionY = this.getTexturePositionY() + this.getCurrentTileRow() * this.getTileHeight();
        return (absTexturePositionY + this.getTileHeight()) / mTexture0.getHeight();
    }

    protected float getTex1X1() {
		// The texture 1 getters use mTexture1PositionX/Y and texture 1's own size. The tile width
		// and height are shared, so a tile covers the same pixel span in both textures.
		final float absTexturePositionX = mTexture1PositionX + this.getCurrentTileColumn() * this.getTileWidth();
		return absTexturePositionX / mTexture1.getWidth();
	}

	protected float getTex1X2() {
		final float absTexturePositionX = mTexture1PositionX + this.getCurrentTileColumn() * this.getTileWidth();
		return (absTexturePositionX + this.getTileWidth()) / mTexture1.getWidth();
	}

	protected float getTex1Y1() {
		final float absTexturePositionY = mTexture1PositionY + this.getCurrentTileRow() * this.getTileHeight();
		return absTexturePositionY / mTexture1.getHeight();
	}

	protected float getTex1Y2() {
		final float absTexturePositionY = mTexture1PositionY + this.getCurrentTileRow() * this.getTileHeight();
		return (absTexturePositionY + this.getTileHeight()) / mTexture1.getHeight();
	}

}
