// Stand-in for AndEngine's TextureRegionBuffer: the region's current-tile texture coordinates (LT, LB, RT, RB), once per quad the buffer holds.
package org.anddev.andengine.opengl.texture.region.buffer;

import java.nio.FloatBuffer;

import org.anddev.andengine.opengl.buffer.BufferObject;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class TextureRegionBuffer extends BufferObject {
	private static final int FLOATS_PER_QUAD = 8;

	protected final TextureRegion mTextureRegion;
	/** Normalised texture coordinates of the current tile's left-top and right-bottom corners. */
	protected float mX1, mY1, mX2, mY2;

	public TextureRegionBuffer(final TextureRegion pTextureRegion, final int pDrawType) {
		this(pTextureRegion, pDrawType, 1);
	}

	protected TextureRegionBuffer(final TextureRegion pTextureRegion, final int pDrawType, final int pQuadCount) {
		super(pQuadCount * FLOATS_PER_QUAD * 4, pDrawType);
		this.mTextureRegion = pTextureRegion;
	}

	public synchronized void update() {
		final TextureRegion region = this.mTextureRegion;
		final Texture texture = region.getTexture();
		if(texture == null) {
			return;
		}
		int x = region.getTexturePositionX(), y = region.getTexturePositionY(), width = region.getWidth(), height = region.getHeight();
		if(region instanceof TiledTextureRegion) {
			final TiledTextureRegion tiled = (TiledTextureRegion) region;
			width = tiled.getTileWidth();
			height = tiled.getTileHeight();
			x += tiled.getCurrentTileColumn() * width;
			y += tiled.getCurrentTileRow() * height;
		}
		// No flipping is applied here; AndEngine's buffer swaps these coordinates for a region
		// flipped horizontally or vertically.
		this.mX1 = (float) x / texture.getWidth();
		this.mY1 = (float) y / texture.getHeight();
		this.mX2 = (float) (x + width) / texture.getWidth();
		this.mY2 = (float) (y + height) / texture.getHeight();
		final FloatBuffer floatBuffer = this.getFloatBuffer();
		floatBuffer.position(0);
		while(floatBuffer.remaining() >= FLOATS_PER_QUAD) {
			floatBuffer.put(new float[] {this.mX1, this.mY1, this.mX1, this.mY2, this.mX2, this.mY1, this.mX2, this.mY2});
		}
		floatBuffer.position(0);
	}
}
