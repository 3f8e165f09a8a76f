/*
 * An animated sprite that can carry a second tiled region as a backdrop. Each draw renders the
 * backdrop first, using the same vertices and transforms, and then the main frame. Frame changes
 * are applied to both regions so they show the same tile index. When the backdrop is null, only
 * the main region is drawn and stepped.
 */
package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class BgAnimatedSprite extends AnimatedSprite {
	private final TiledTextureRegion mTiledTextureRegionBg;
	
	public BgAnimatedSprite(final float pX, final float pY, final float pTileWidth, final float pTileHeight, final TiledTextureRegion pTiledTextureRegion, final TiledTextureRegion pTiledTextureRegionBg) {
		super(pX, pY, pTileWidth, pTileHeight, pTiledTextureRegion);
		this.mTiledTextureRegionBg = pTiledTextureRegionBg;
	}
	
	//重写这个接口，背景和前景同时切换到指定的帧数。
	@Override
	public void setCurrentTileIndex(final int pTileIndex) {
		if (this.mTiledTextureRegionBg != null) this.mTiledTextureRegionBg.setCurrentTileIndex(pTileIndex);
		this.getTextureRegion().setCurrentTileIndex(pTileIndex);
	}
	
	@Override
	protected void onApplyTransformations(final GL10 pGL) { //重写这个interface
    	// Because translation is issued first, rotation and scale act in the sprite's local space
    	// before the move. Reordering these calls changes where the sprite lands.
    	this.applyTranslation(pGL); //位移
		this.applyRotation(pGL); //旋转
		this.applyScale(pGL);  //尺寸变化
	}
	
    @Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		this.onInitDraw(pGL);

		// The push and pop keep this sprite's translation, rotation and scale from carrying over
		// into later draws.
		pGL.glPushMatrix();
		{
			this.onApplyVertices(pGL);
			this.onApplyTransformations(pGL);

			//首先绘制背景图片，这里面就会设置blend设置，然后将结果通过blend设置放到缓存中。
			if (this.mTiledTextureRegionBg != null) {
			    // With this blend the screen becomes screen × (1 − source colour). Bright backdrop
			    // texels darken what is already drawn, and black ones leave it unchanged.
			    pGL.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
				this.mTiledTextureRegionBg.onApply(pGL);
				this.drawVertices(pGL, pCamera);
			}
			//然后绘制前部图片，然后在这里会和存在cache中的颜色进行混合，然后才会进行绘制。
			pGL.glBlendFunc(this.mSourceBlendFunction, this.mDestinationBlendFunction); //然后与前景进行混合
			this.getTextureRegion().onApply(pGL); //绑定texture
			this.drawVertices(pGL, pCamera);  //将顶点进行渲染。
		}
		pGL.glPopMatrix();
	}
}
