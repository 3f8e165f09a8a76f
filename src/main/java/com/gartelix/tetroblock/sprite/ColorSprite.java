/*
 * A textureless sprite that draws a flat rectangle in its own color and blend mode. After each
 * draw it resets the GL color to opaque white.
 */
package com.gartelix.tetroblock.sprite;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.util.GLHelper;

public class ColorSprite extends Sprite {

    public ColorSprite(float pX, float pY, float pWidth, float pHeight) {
        // The texture region is null, so this sprite only ever draws in its own color; physics
        // updates are turned off at construction.
        super(pX, pY, pWidth, pHeight, null);
        setUpdatePhysics(false);
    }

    @Override
    protected void onInitDraw(final GL10 pGL) {
        GLHelper.setColor(pGL, this.mRed, this.mGreen, this.mBlue, this.mAlpha);
        GLHelper.blendFunction(pGL, this.mSourceBlendFunction, this.mDestinationBlendFunction);
    }

    @Override
    protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
        super.onManagedDraw(pGL, pCamera);
        // The GL color is global state, so it is reset here to keep the next thing drawn from
        // being tinted.
        GLHelper.setColor(pGL, 1.0f, 1.0f, 1.0f, 1.0f);
    }

}
