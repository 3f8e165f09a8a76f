// Stand-in for AndEngine's Texture: an atlas size; with no GL context it is never uploaded.
package org.anddev.andengine.opengl.texture;

import org.anddev.andengine.opengl.texture.source.ITextureSource;

public class Texture {
	private final int mWidth, mHeight;

	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	/** No GL texture exists. */
	public int getHardwareTextureID() {
		return 0;
	}

	/** A source and the atlas position that building gave it. */
	public static class TextureSourceWithLocation {
		private final ITextureSource mTextureSource;
		private int mTexturePositionX, mTexturePositionY;

		public TextureSourceWithLocation(final ITextureSource pTextureSource) {
			this.mTextureSource = pTextureSource;
		}

		public ITextureSource getTextureSource() {
			return this.mTextureSource;
		}

		public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
			this.mTexturePositionX = pTexturePositionX;
			this.mTexturePositionY = pTexturePositionY;
		}

		public int getTexturePositionX() {
			return this.mTexturePositionX;
		}

		public int getTexturePositionY() {
			return this.mTexturePositionY;
		}
	}
}
