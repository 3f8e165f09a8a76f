/*
 * Loads an asset image as an ARGB_8888 bitmap and multiplies each pixel's alpha, red, green and
 * blue by the red value of the matching pixel in a second asset image, scaled to 0..1.
 * onLoadBitmap decodes the asset and picks a mutable target, which is either the decoded bitmap or
 * a copy of it. It passes both bitmaps to transformPerStencil, which reads from the source and
 * writes into the target. If the stencil cannot be opened or has a different size, the target
 * keeps the asset's pixels. An IOException on the asset itself yields null.
 */
package com.gartelix.tetroblock.texture.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.gartelix.api.util.Debug;

import java.io.IOException;
import java.io.InputStream;

import org.anddev.andengine.opengl.texture.source.AssetTextureSource;
import org.anddev.andengine.util.EngineDebug;
import org.anddev.andengine.util.StreamUtils;

/**
 * Asset texture source whose pixels are scaled by the red channel of a stencil image.
 */
public class TetrisAssetTextureSource extends AssetTextureSource {
    private static final String TAG = "TetrisAssetTextureSource";

    /**
     * Asset path of the stencil image. Only its red channel is read, and its width and height must
     * match the texture's or no scaling happens.
     */
    private final String mStencilImgPath;

    // ===========================================================
    // Constructors
    // ===========================================================

    public TetrisAssetTextureSource(final Context pContext, final String pAssetPath, final String stencilImgPath) {
        super(pContext, pAssetPath);
        mStencilImgPath = stencilImgPath;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public Bitmap onLoadBitmap() {
        // Stays null when opening the asset throws, so callers get null in that case.
        Bitmap retBmp = null;
        InputStream in = null;

        try {
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            in = this.mContext.getAssets().open(this.mAssetPath);

            Bitmap bmp = BitmapFactory.decodeStream(in, null, decodeOptions);

            // BitmapFactory normally decodes to an immutable bitmap, and setPixel needs a mutable
            // one. In that case a mutable ARGB_8888 copy becomes the target, so the texture keeps
            // its pixels when no stencil applies, and the pixels are still read from bmp.
            if (bmp.isMutable()) {
                retBmp = bmp;
            } else {
                retBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            }

            // When bmp is already mutable, both arguments are the same bitmap. Each pixel is read
            // before that same pixel is written, so the result is the same as with a separate
            // copy.
            transformPerStencil(retBmp, bmp);

            // Only the decoded original is recycled, after the stencil pass has finished reading
            // from it. The returned bitmap is not recycled in this method.
            if (bmp != retBmp) {
                Debug.i(TAG, "recycle inMutable bitmap");
                bmp.recycle();
            }
        } catch (final IOException e) {
            EngineDebug.e("Failed loading Bitmap in AssetTextureSource. AssetPath: " + this.mAssetPath, e);
        } finally {
            // Closes the asset stream whether decoding succeeded or threw.
            StreamUtils.closeStream(in);
        }

        return retBmp;
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void transformPerStencil(Bitmap retBmp, Bitmap srcBmp) {
        // With a missing target or source there is nothing to scale, so the target is left as it
        // is.
        if (retBmp == null || srcBmp == null) {
            return;
        }

        // Checked only when Java assertions are enabled. Both bitmaps come from the same decode in
        // onLoadBitmap.
        assert retBmp.getWidth() == srcBmp.getWidth()
        && retBmp.getHeight() == srcBmp.getHeight();

        InputStream in = null;
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            in = this.mContext.getAssets().open(mStencilImgPath);
        } catch (final IOException e) {
            StreamUtils.closeStream(in);
            Debug.e(TAG, "could not open: " + mStencilImgPath);
            return;
        }

        Bitmap stencilBmp = BitmapFactory.decodeStream(in, null, decodeOptions);

        // A size mismatch would index outside one of the bitmaps in the loop below, so the stencil
        // is freed and the pass is skipped.
        if (retBmp.getWidth() != stencilBmp.getWidth()
        || retBmp.getHeight() != stencilBmp.getHeight()) {
            Debug.e(TAG, "image to transform does not have the same size as stencil image");
            stencilBmp.recycle();
            StreamUtils.closeStream(in);
            return;
        }

        float a;
        int oldColor, alpha, newColor, red, green, blue;
        int height = stencilBmp.getHeight();
        int width = stencilBmp.getWidth();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Example: stencil red 51 gives a = 0.2, so a source pixel with alpha 255, red
                // 200, green 100 and blue 50 becomes 51, 40, 20 and 10 after truncation. Red 255
                // keeps the pixel, and red 0 makes it fully transparent black.
                a = Color.red(stencilBmp.getPixel(x, y)) / 255f;
                oldColor = srcBmp.getPixel(x, y);
                alpha = (int) (Color.alpha(oldColor) * a);
                red = (int) (Color.red(oldColor) * a);
                green = (int) (Color.green(oldColor) * a);
                blue = (int) (Color.blue(oldColor) * a);

                newColor = Color.argb(alpha, red, green, blue);

                retBmp.setPixel(x, y, newColor);
            }
        }

        // Frees the stencil's pixel memory once the pass ends, so it is not kept between loads.
        stencilBmp.recycle();
        StreamUtils.closeStream(in);
    }

    /**
     * Inverts red, green and blue and keeps alpha. For example, alpha 200 with red 10, green 20
     * and blue 30 becomes alpha 200 with 245, 235 and 225.
     */
    private int reverseColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, 255 - red, 255 - green, 255 - blue);
    }
}
