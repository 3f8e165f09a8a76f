// Stand-in for AndEngine's ITextureBuilder: places sources in an atlas.
package org.anddev.andengine.opengl.texture.builder;

import java.util.List;

import org.anddev.andengine.opengl.texture.Texture;

public interface ITextureBuilder {
	void pack(Texture pTexture, List<Texture.TextureSourceWithLocation> pTextureSources) throws TextureSourcePackingException;

	public static class TextureSourcePackingException extends Exception {
		public TextureSourcePackingException(final String pMessage) {
			super(pMessage);
		}
	}
}
