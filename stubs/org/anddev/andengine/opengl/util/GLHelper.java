// Stand-in for AndEngine's GLHelper: thin GL10 calls; with no GL context the engine never calls them.
package org.anddev.andengine.opengl.util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {
	public static boolean EXTENSIONS_VERTEXBUFFEROBJECTS = false;

	/**
	 * glColor4f is called every time here, while AndEngine's GLHelper skips the call when the
	 * colour has not changed.
	 */
	public static void setColor(final GL10 pGL, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		pGL.glColor4f(pRed, pGreen, pBlue, pAlpha);
	}

	public static void blendFunction(final GL10 pGL, final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		pGL.glBlendFunc(pSourceBlendFunction, pDestinationBlendFunction);
	}

	public static void vertexZeroPointer(final GL11 pGL11) {
		pGL11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	public static void vertexPointer(final GL10 pGL, final FloatBuffer pVertices) {
		pGL.glVertexPointer(2, GL10.GL_FLOAT, 0, pVertices);
	}
}
