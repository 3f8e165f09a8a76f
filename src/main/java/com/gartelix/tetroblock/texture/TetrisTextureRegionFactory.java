/*
 * Static helpers that build tiled or stenciled texture regions from assets or texture sources and
 * register each source with a BuildableTexture. The tiled paths all end in
 * createTetrisTiledFromSource, which makes a TetrisTiledTextureRegion covering the source's full
 * size at 0,0. The region gets its real position later, from a callback that runs when the
 * buildable texture places the source. Until then, the returned region's position is 0,0.
 */
package com.gartelix.tetroblock.texture;

import android.content.Context;

import com.gartelix.tetroblock.texture.source.TetrisAssetTextureSource;

import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.util.Callback;

public class TetrisTextureRegionFactory extends TextureRegionFactory {

    /**
     * This is static, so it hides the base factory's method rather than overriding it; callers get
     * a TetrisTiledTextureRegion only when they call through this class.
     */
    public static TiledTextureRegion createTiledFromAsset(BuildableTexture pBuildTexture, Context pContext, String pAssetPath, int pTileColumns,
            int pTileRows) {
        return createTetrisTiledFromAsset(pBuildTexture, pContext, pAssetPath, pTileColumns, pTileRows);
    }

    public static TiledTextureRegion createTiledFromSource(BuildableTexture pBuildTexture, ITextureSource pTextureSource, int pTileColumns, int pTileRows) {
        return createTetrisTiledFromSource(pBuildTexture, pTextureSource, pTileColumns, pTileRows);
    }

    public static TetrisTiledTextureRegion createTetrisTiledFromAsset(BuildableTexture pBuildTexture, Context pContext, String pAssetPath, int pTileColumns,
            int pTileRows) {
        final ITextureSource textureSource = new AssetTextureSource(pContext, pAssetPath);

        return createTetrisTiledFromSource(pBuildTexture, textureSource, pTileColumns, pTileRows);
    }

    /**
     * The asset image and stencil image are combined in a TetrisAssetTextureSource, and the base
     * factory then makes a single, untiled region from it.
     */
    public static TextureRegion createFromAssetWithStencil(BuildableTexture pBuildTexture, Context pContext, String pAssetPath, String stencilImgPath) {
        final ITextureSource textureSource = new TetrisAssetTextureSource(pContext, pAssetPath, stencilImgPath);
        return TextureRegionFactory.createFromSource(pBuildTexture, textureSource);
    }

    public static TetrisTiledTextureRegion createTetrisTiledFromSource(BuildableTexture pBuildTexture, ITextureSource pTextureSource, final int pTileColumns,
            final int pTileRows) {
        // Position 0,0 holds until the callback below supplies where the source was actually
        // placed.
        final TetrisTiledTextureRegion tiledTextureRegion = new TetrisTiledTextureRegion(pBuildTexture, 0, 0, pTextureSource.getWidth(), pTextureSource
                .getHeight(), pTileColumns, pTileRows);

        pBuildTexture.addTextureSource(pTextureSource, new Callback<Texture.TextureSourceWithLocation>() {
            @Override
            public void onCallback(Texture.TextureSourceWithLocation pCallbackValue) {
                // The callback moves the region to the location the buildable texture chose for
                // this source.
                tiledTextureRegion.setTexturePosition(pCallbackValue.getTexturePositionX(), pCallbackValue.getTexturePositionY());
            }
        });

        return tiledTextureRegion;
    }

}
