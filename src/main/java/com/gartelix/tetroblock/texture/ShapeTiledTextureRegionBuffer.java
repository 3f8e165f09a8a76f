package com.gartelix.tetroblock.texture;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.buffer.TextureRegionBuffer;

/**
 * Texture coordinates of a tiled region's current tile, repeated for each square a shape draws
 * (up to six, each as LT, LB, RT, RB), so one texture pointer serves every square.
 */
public class ShapeTiledTextureRegionBuffer extends TextureRegionBuffer {
    private static final int MAX_SQUARES = 6;

    public ShapeTiledTextureRegionBuffer(final TextureRegion pTextureRegion, final int pDrawType) {
        super(pTextureRegion, pDrawType, MAX_SQUARES);
    }

    /**
     * Normalised (0..1) left-top corner and size of the current tile.
     */
    public float getLeftTopX() {
        return mX1;
    }

    public float getLeftTopY() {
        return mY1;
    }

    public float getWidth() {
        return mX2 - mX1;
    }

    public float getHeight() {
        return mY2 - mY1;
    }
}
