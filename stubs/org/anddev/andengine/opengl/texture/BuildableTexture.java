// Stand-in for AndEngine's BuildableTexture: collects sources, build() packs them and tells each caller its position.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.builder.ITextureBuilder;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.util.Callback;

public class BuildableTexture extends Texture {
	private final ArrayList<TextureSourceWithLocation> mTextureSources = new ArrayList<TextureSourceWithLocation>();
	private final ArrayList<Callback<TextureSourceWithLocation>> mCallbacks = new ArrayList<Callback<TextureSourceWithLocation>>();

	public BuildableTexture(final int pWidth, final int pHeight) {
		this(pWidth, pHeight, TextureOptions.BILINEAR);
	}

	public BuildableTexture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	public void addTextureSource(final ITextureSource pTextureSource, final Callback<TextureSourceWithLocation> pCallback) {
		this.mTextureSources.add(new TextureSourceWithLocation(pTextureSource));
		this.mCallbacks.add(pCallback);
	}

	/** Packs every source added so far; sources added later are not packed. */
	public void build(final ITextureBuilder pTextureBuilder) throws ITextureBuilder.TextureSourcePackingException {
		pTextureBuilder.pack(this, this.mTextureSources);
		for(int i = 0; i < this.mTextureSources.size(); i++) {
			this.mCallbacks.get(i).onCallback(this.mTextureSources.get(i));
		}
		this.mTextureSources.clear();
		this.mCallbacks.clear();
	}
}
