package org.anddev.andengine.entity.sprite;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;

/**
 * A rectangle that first darkens the framebuffer with a background texture, then blends the
 * foreground texture onto the same vertices.
 */
public class BgSprite extends BaseRectangle {
	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final String TAG = "BgSprite";
	
	// ===========================================================
	// Fields
	// ===========================================================
	private final TextureRegion mTextureRegion;
	private final TextureRegion mTextureRegionBg;
    
	/**
	 * @param px the initial X-Position of this {@link Sprite}.
	 * @param py the initial Y-Position of this {@link Sprite}.
	 * @param textureRegionBg the background {@link TextureRegion} to use.
	 * @param textureRegion the {@link TextureRegion} to use.
	 */
	public BgSprite(final float px, final float py,
			final TextureRegion textureRegionBg,
			final TextureRegion textureRegion) {
		// This constructor reads its size from textureRegion, so it must not be null here, even
		// though drawing skips a null region.
		super(px, py, textureRegion.getWidth(), textureRegion.getHeight());

		this.mTextureRegion = textureRegion;
		this.mTextureRegionBg = textureRegionBg;
		// ONE/ONE adds the foreground onto what the background pass left. Example: framebuffer
		// 0.8, background texel 1.0 gives 0, then foreground 0.6 gives 0.6.
		setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
	}

	/**
	 * @param px the initial X-Position of this {@link Sprite}.
	 * @param py the initial Y-Position of this {@link Sprite}.
	 * @param width the width of this {@link Sprite}.
	 * @param height the height of this {@link Sprite}.
	 * @param textureRegionBg the background {@link TextureRegion} to use.
	 * @param textureRegion the {@link TextureRegion} to use.
	 */
	public BgSprite(final float px, final float py, final float width,
			final float height,
			final TextureRegion textureRegionBg,
			final TextureRegion textureRegion) {

		super(px, py, width, height);

		this.mTextureRegion = textureRegion;
		this.mTextureRegionBg = textureRegionBg;
		setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
	}


	public TextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}
	
	public TextureRegion getTextureRegionBg() {
		return this.mTextureRegionBg;
	}
	
    @Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		pGL.glPushMatrix();
		{
			this.onApplyVertices(pGL);
			this.onApplyTransformations(pGL);
			//温馨提示：该属性改变既可以设置背景透明效果。
			if (Math.abs(this.mAlpha  - 1) > 0.01f) {
				pGL.glColor4f(this.mAlpha, this.mAlpha, this.mAlpha, this.mAlpha);
			} 
			
			if(this.mTextureRegionBg != null ) {
				this.mTextureRegionBg.onApply(pGL);  //会先绑定底部图片
				// The blend mode is set before drawVertices, since it applies only to draws issued
				// after it.
				GLHelper.blendFunction(pGL, GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
				this.drawVertices(pGL, pCamera);  //将顶点进行渲染
			}
			
			if(this.mTextureRegion != null) {  
				this.mTextureRegion.onApply(pGL);
				GLHelper.blendFunction(pGL, this.mSourceBlendFunction, this.mDestinationBlendFunction);
				this.drawVertices(pGL, pCamera);  //将顶点进行渲染
			}
			// Resets to opaque white so the alpha tint does not carry into later draws.
			pGL.glColor4f(1, 1, 1, 1);

		}
		pGL.glPopMatrix();
	}

	
}
