/*
 * Vertex buffer whose float contents are replaced as a whole from an array.
 */
package com.gartelix.tetroblock.buffer;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import org.anddev.andengine.opengl.vertex.VertexBuffer;

public class TetrisVertexBuffer extends VertexBuffer {
	private static final String TAG = "TetrisVertexBuffer";
	
	public TetrisVertexBuffer(final int pByteCount, final int pDrawType) {
		super(pByteCount, pDrawType);
	}

	public void onUpdate(final float[] pBufferData) {
		final FloatBuffer floatBuffer = this.getFloatBuffer();
		// Writing starts at index 0, and the position is reset afterwards so readers start at the
		// first value. An array larger than the buffer throws BufferOverflowException.
		floatBuffer.position(0);
		floatBuffer.put(pBufferData);
		floatBuffer.position(0);
	}
}
