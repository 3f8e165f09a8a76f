// Stand-in for AndEngine's buffer object: a direct FloatBuffer; no hardware upload.
package org.anddev.andengine.opengl.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public class BufferObject {
	private final FloatBuffer mFloatBuffer;

	public BufferObject(final int pByteCount, final int pDrawType) {
		this.mFloatBuffer = ByteBuffer.allocateDirect(pByteCount).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public FloatBuffer getFloatBuffer() {
		return this.mFloatBuffer;
	}

	/**
	 * No-op here; AndEngine's binds and uploads the buffer.
	 */
	public void selectOnHardware(final GL11 pGL11) {
	}
}
