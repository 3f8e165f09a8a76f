// Stand-in for AndEngine's GLShape: a shape with a vertex buffer; the constructor calls no vertex hook.
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.VertexBuffer;

public abstract class GLShape extends Shape {
	public GLShape(final float pX, final float pY) {
		super(pX, pY);
	}

	/** No engine buffer: subclasses that draw keep their own. */
	public VertexBuffer getVertexBuffer() {
		return null;
	}

	protected void onUpdateVertexBuffer() {
	}

	protected void updateVertexBuffer() {
		this.onUpdateVertexBuffer();
	}

	@Override
	protected void onApplyVertices(final GL10 pGL) {
		final VertexBuffer vertexBuffer = this.getVertexBuffer();
		if(vertexBuffer == null) {
			return;
		}
		if(GLHelper.EXTENSIONS_VERTEXBUFFEROBJECTS) {
			vertexBuffer.selectOnHardware((GL11) pGL);
			GLHelper.vertexZeroPointer((GL11) pGL);
		} else {
			GLHelper.vertexPointer(pGL, vertexBuffer.getFloatBuffer());
		}
	}
}
