// Stand-in for AndEngine's BufferObjectManager: accepts buffers; with no GL context nothing is uploaded.
package org.anddev.andengine.opengl.buffer;

public class BufferObjectManager {
	private static final BufferObjectManager INSTANCE = new BufferObjectManager();

	public static BufferObjectManager getActiveInstance() {
		return INSTANCE;
	}

	public void loadBufferObject(final BufferObject pBufferObject) {
	}
}
