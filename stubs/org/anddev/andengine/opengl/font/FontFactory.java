// Stand-in for AndEngine's FontFactory: the default typeface at the given size.
package org.anddev.andengine.opengl.font;

import android.content.Context;
import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.Texture;

public class FontFactory {
	public static Font createDefaultFromAsset(final Texture pTexture, final Context pContext, final float pSize, final boolean pAntiAlias, final int pColor) {
		return new Font(Typeface.DEFAULT, pSize, pAntiAlias, pColor);
	}
}
