/*
 * A two-tile button sprite that can carry a background sprite drawn beneath it. setPressed
 * switches both sprites between tile 0 (released) and tile 1 (pressed). setBg must be called
 * before setPressed or clearPressed, because those set the background's tile without a null check.
 * Once attached, the background is excluded from updates and is drawn by its owner.
 */
package com.gartelix.tetroblock.sprite;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TetrisTiledSprite extends TiledSprite {

    private TetrisTiledSprite mBg;
    private boolean mIsPressed;

    public TetrisTiledSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pTiledTextureRegion);
        this.setIgnoreUpdate(false);
    }

    public void setBg(TetrisTiledSprite bg) {
        mBg = bg;
        // The background is drawn through its owner's onManagedDraw, so its own updates are
        // switched off.
        bg.setIgnoreUpdate(true);
    }

    @Override
    protected void onManagedDraw(GL10 pGL, Camera pCamera) {
        if (mBg != null) {
            // The background draws first so it ends up underneath this sprite's tile.
            mBg.onManagedDraw(pGL, pCamera);
        }
        super.onManagedDraw(pGL, pCamera);
    }

    public TetrisTiledSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTiledTextureRegion) {
        super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
    }

    @Override
    public boolean contains(float pX, float pY) {
        float x = this.getX();
        float y = this.getY();
        float w = this.getWidth();
        float h = this.getHeight();

        // All four edges are inclusive: with x=10 and w=20, any pX from 10 to 30 hits.
        return ((x <= pX) && (pX <= x + w) && (y <= pY) && (pY <= y + h));
    }

    public void setPressed(boolean pressed) {
        mIsPressed = pressed;
        this.setCurrentTileIndex(pressed ? 1 : 0);
        // This throws if setBg was never called.
        mBg.setCurrentTileIndex(pressed ? 1 : 0);
    }

    public boolean isPressed() {
        return mIsPressed;
    }

    public void clearPressed() {
        setPressed(false);
    }

}
