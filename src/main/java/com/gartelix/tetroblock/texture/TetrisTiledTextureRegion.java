/*
 * A TiledTextureRegion whose texture buffer is a static-draw ShapeTiledTextureRegionBuffer. The
 * region exposes that buffer's left-top corner, width, height and raw float buffer.
 */
package com.gartelix.tetroblock.texture;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.texture.region.buffer.TextureRegionBuffer;

public class TetrisTiledTextureRegion extends TiledTextureRegion {

    public TetrisTiledTextureRegion(Texture pTexture, int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight, int pTileColumns, int pTileRows) {
        super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight, pTileColumns, pTileRows);
    }

    @Override
    protected TextureRegionBuffer onCreateTextureRegionBuffer() {
        return new ShapeTiledTextureRegionBuffer(this, GL11.GL_STATIC_DRAW);
    }

    public float getLeftTopX() {
        // Each getter casts the buffer made in onCreateTextureRegionBuffer. This holds only while
        // getTextureBuffer returns that buffer.
        return ((ShapeTiledTextureRegionBuffer) getTextureBuffer()).getLeftTopX();
    }

    public float getLeftTopY() {
        return ((ShapeTiledTextureRegionBuffer) getTextureBuffer()).getLeftTopY();
    }

    public float getRatioWidth() {
        return ((ShapeTiledTextureRegionBuffer) getTextureBuffer()).getWidth();
    }

    public float getRatioHeight() {
        return ((ShapeTiledTextureRegionBuffer) getTextureBuffer()).getHeight();
    }

    public FloatBuffer getTextureFloatBuffer() {
        // This returns the buffer's FloatBuffer itself through the field rather than a copy, so
        // writes to it change the region's texture coordinates.
        return mTextureRegionBuffer.getFloatBuffer();
    }
}
