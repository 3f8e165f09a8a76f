// Stand-in for AndEngine's AssetTextureSource: reads the asset's real size (bounds only) when made.
package org.anddev.andengine.opengl.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.util.EngineDebug;
import org.anddev.andengine.util.StreamUtils;

public class AssetTextureSource implements ITextureSource {
	protected final Context mContext;
	protected final String mAssetPath;
	private final int mWidth, mHeight;

	public AssetTextureSource(final Context pContext, final String pAssetPath) {
		this.mContext = pContext;
		this.mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		this.decode(options);
		this.mWidth = Math.max(0, options.outWidth);
		this.mHeight = Math.max(0, options.outHeight);
	}

	/** The same context, another asset. */
	public AssetTextureSource withAssetPath(final String pAssetPath) {
		// AndEngine's AssetTextureSource has no such method. The new source measures the new asset
		// again, while a region sized from the old asset keeps its old width and height.
		return new AssetTextureSource(this.mContext, pAssetPath);
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	public Bitmap onLoadBitmap() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return this.decode(options);
	}

	private Bitmap decode(final BitmapFactory.Options pOptions) {
		InputStream in = null;
		try {
			in = this.mContext.getAssets().open(this.mAssetPath);
			return BitmapFactory.decodeStream(in, null, pOptions);
		} catch(final IOException e) {
			EngineDebug.e("Failed loading asset: " + this.mAssetPath, e);
			return null;
		} finally {
			StreamUtils.closeStream(in);
		}
	}
}
