/*
 * Shows a sprite with a background region through the engine's BgSprite and adds itself to a given
 * layer. Its overrides of position, drawing, enable and disable only pass through to the
 * superclass.
 */
package com.gartelix.tetroblock.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class LevelUpSprite extends BgSprite{
    public LevelUpSprite(float pX, float pY, float width, float height,
                         TextureRegion textureRegionBg, TextureRegion textureRegion) {
        super(pX, pY, width, height, textureRegionBg, textureRegion);
    }

    /**
     * The sprite does not keep the layer, so removing it is up to the caller.
     */
    public void addToScene(ILayer layer) {
        layer.addEntity(this);
    }

    @Override
    public void setPosition(float pX, float pY) {
        super.setPosition(pX, pY);
    }

    @Override
    protected void onManagedDraw(GL10 pGL, Camera pCamera) {
        super.onManagedDraw(pGL, pCamera);
    }

    @Override
    public void disable() {
        super.disable();
    }

    @Override
    public void enable() {
        super.enable();
    }
}
