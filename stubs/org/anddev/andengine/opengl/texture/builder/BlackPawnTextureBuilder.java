// Stand-in for AndEngine's BlackPawnTextureBuilder: a simple shelf packer (tallest first, rows left to right).
package org.anddev.andengine.opengl.texture.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.Texture.TextureSourceWithLocation;

public class BlackPawnTextureBuilder implements ITextureBuilder {
	@Override
	public void pack(final Texture pTexture, final List<TextureSourceWithLocation> pTextureSources) throws TextureSourcePackingException {
		final ArrayList<TextureSourceWithLocation> sorted = new ArrayList<TextureSourceWithLocation>(pTextureSources);
		Collections.sort(sorted, new Comparator<TextureSourceWithLocation>() {
			@Override
			public int compare(final TextureSourceWithLocation pA, final TextureSourceWithLocation pB) {
				return pB.getTextureSource().getHeight() - pA.getTextureSource().getHeight();
			}
		});
		int x = 0, y = 0, rowHeight = 0;
		for(final TextureSourceWithLocation source : sorted) {
			final int width = source.getTextureSource().getWidth(), height = source.getTextureSource().getHeight();
			if(x + width > pTexture.getWidth()) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			if(x + width > pTexture.getWidth() || y + height > pTexture.getHeight()) {
				throw new TextureSourcePackingException("Sources do not fit into " + pTexture.getWidth() + "x" + pTexture.getHeight());
			}
			source.setTexturePosition(x, y);
			// Sources are placed edge to edge here, while AndEngine's BlackPawnTextureBuilder
			// leaves the spacing passed to its constructor between them.
			x += width;
			rowHeight = Math.max(rowHeight, height);
		}
	}
}
