// Stand-in for AndEngine's TextureRegionFactory: regions sized from their sources and placed when the atlas is built.
package org.anddev.andengine.opengl.texture.region;

import android.content.Context;

import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.util.Callback;

public class TextureRegionFactory {
	public static TextureRegion createFromAsset(final BuildableTexture pBuildableTexture, final Context pContext, final String pAssetPath) {
		return createFromSource(pBuildableTexture, new AssetTextureSource(pContext, pAssetPath));
	}

	public static TiledTextureRegion createTiledFromAsset(final BuildableTexture pBuildableTexture, final Context pContext, final String pAssetPath, final int pTileColumns, final int pTileRows) {
		final ITextureSource textureSource = new AssetTextureSource(pContext, pAssetPath);
		return place(pBuildableTexture, textureSource, new TiledTextureRegion(pBuildableTexture, 0, 0, textureSource.getWidth(), textureSource.getHeight(), pTileColumns, pTileRows));
	}

	public static TextureRegion createFromSource(final BuildableTexture pBuildableTexture, final ITextureSource pTextureSource) {
		return place(pBuildableTexture, pTextureSource, new TextureRegion(pBuildableTexture, 0, 0, pTextureSource.getWidth(), pTextureSource.getHeight()));
	}

	private static <T extends TextureRegion> T place(final BuildableTexture pBuildableTexture, final ITextureSource pTextureSource, final T pTextureRegion) {
		// The source is kept on the region so that setNewTexture can swap it later; AndEngine's
		// TextureRegion holds no source of its own.
		pTextureRegion.mTextureSource = pTextureSource;
		pBuildableTexture.addTextureSource(pTextureSource, new Callback<Texture.TextureSourceWithLocation>() {
			@Override
			public void onCallback(final Texture.TextureSourceWithLocation pCallbackValue) {
				pTextureRegion.setTexturePosition(pCallbackValue.getTexturePositionX(), pCallbackValue.getTexturePositionY());
			}
		});
		return pTextureRegion;
	}
}
