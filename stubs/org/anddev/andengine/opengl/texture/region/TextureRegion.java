// Stand-in for AndEngine's TextureRegion: a rectangle of an atlas and its texture-coordinate buffer; nothing is bound without GL.
package org.anddev.andengine.opengl.texture.region;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.buffer.TextureRegionBuffer;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class TextureRegion {
	private final Texture mTexture;
	private int mTexturePositionX, mTexturePositionY;
	private final int mWidth, mHeight;
	protected TextureRegionBuffer mTextureRegionBuffer;
	ITextureSource mTextureSource;

	public TextureRegion(final Texture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.initTextureBuffer();
	}

	/** Only creates the buffer; its coordinates are filled once the region has its atlas position. */
	protected void initTextureBuffer() {
		this.mTextureRegionBuffer = this.onCreateTextureRegionBuffer();
		BufferObjectManager.getActiveInstance().loadBufferObject(this.mTextureRegionBuffer);
	}

	protected TextureRegionBuffer onCreateTextureRegionBuffer() {
		return new TextureRegionBuffer(this, GL11.GL_STATIC_DRAW);
	}

	public TextureRegionBuffer getTextureBuffer() {
		return this.mTextureRegionBuffer;
	}

	protected void updateTextureRegionBuffer() {
		if(this.mTextureRegionBuffer != null) {
			this.mTextureRegionBuffer.update();
		}
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.updateTextureRegionBuffer();
	}

	/** Swaps the region's picture for another asset of the same size, in the same atlas slot. */
	public void setNewTexture(final String pAssetPath) {
		this.mTextureSource = ((AssetTextureSource) this.mTextureSource).withAssetPath(pAssetPath);
	}

	/** No GL context: nothing to bind. */
	public void onApply(final GL10 pGL) {
	}
}
