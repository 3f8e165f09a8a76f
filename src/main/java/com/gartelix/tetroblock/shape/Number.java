/*
 * Draws one decimal digit by selecting tile mValue of its tiled texture right before rendering,
 * while setValue keeps the value within 0 to 9. The constants are width and height pairs that
 * callers can pass to the constructor.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * A single-digit sprite; mValue picks the tile and starts at 0 until setValue is called.
 */
public class Number extends TiledSprite {
    public static final float NUM_WHITE_WIDTH_15 = 12;
    public static final float NUM_WHITE_HEIGHT_15 = 14;

    public static final float NUM_YELLOW_WIDTH_15 = 12;
    public static final float NUM_YELLOW_HEIGHT_15 = 16;

    public static final float NUM_WHITE_WIDTH_1667 = 24;
    public static final float NUM_WHITE_HEIGHT_1667 = 27;

    public static final float NUM_YELLOW_WIDTH_1667 = 27;
    public static final float NUM_YELLOW_HEIGHT_1667 = 36;

    public static final float NUM_WHITE_SMALL_WIDTH_15 = 9;
    public static final float NUM_WHITE_SMALL_HEIGHT_15 = 10.8f;

    public static final float NUM_WHITE_SMALL_WIDTH_1667 = 15;
    public static final float NUM_WHITE_SMALL_HEIGHT_1667 = 21;

    private int mValue;

    public Number(float pX, float pY, float width, float height, TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, width, height, pTiledTextureRegion);
        // Stops per-frame updates for this entity.
        setIgnoreUpdate(true);
    }

    /**
     * The tile is set immediately before onDraw, so the digit shown is whatever mValue holds at
     * draw time, regardless of what the texture region showed before.
     */
    public void draw(GL10 pGL, Camera pCamera) {
        getTextureRegion().setCurrentTileIndex(mValue);
        onDraw(pGL, pCamera);
    }

    /**
     * Values outside 0 to 9 throw before assignment, so the previous digit stays.
     */
    public void setValue(final int v) {
        if (v < 0 || v > 9) {
            throw new RuntimeException("invalid value: " + v);
        }
        mValue = v;
    }

    @Override
    public String toString() {
        // Produces text such as "7, (10.0, 20.0)".
        return new StringBuilder().append(mValue).append(", ").append("(").append(getX()).append(", ").append(getY()).append(")").toString();
    }

}
