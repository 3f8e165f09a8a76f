// Stand-in for AndEngine's VertexBuffer.
package org.anddev.andengine.opengl.vertex;

import org.anddev.andengine.opengl.buffer.BufferObject;

public class VertexBuffer extends BufferObject {
	public VertexBuffer(final int pByteCount, final int pDrawType) {
		super(pByteCount, pDrawType);
	}
}
