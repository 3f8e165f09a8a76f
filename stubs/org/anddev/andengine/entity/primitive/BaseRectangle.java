// Stand-in for AndEngine's BaseRectangle: an axis-aligned rectangle shape.
package org.anddev.andengine.entity.primitive;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.GLShape;
import org.anddev.andengine.entity.shape.IShape;

public class BaseRectangle extends GLShape {
	private final float mBaseWidth, mBaseHeight;
	private float mWidth, mHeight;

	public BaseRectangle(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = this.mBaseWidth = pWidth;
		this.mHeight = this.mBaseHeight = pHeight;
	}

	@Override
	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	@Override
	public float getBaseWidth() {
		return this.mBaseWidth;
	}

	@Override
	public float getBaseHeight() {
		return this.mBaseHeight;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// Tests the unrotated, unscaled box only, where AndEngine's rectangle check works on the
		// shape's transformed corners.
		return this.mX <= pX && pX <= this.mX + this.mWidth && this.mY <= pY && pY <= this.mY + this.mHeight;
	}

	@Override
	public boolean collidesWith(final IShape pOtherShape) {
		if(!(pOtherShape instanceof BaseRectangle)) {
			return false;
		}
		final BaseRectangle other = (BaseRectangle) pOtherShape;
		return this.mX < other.mX + other.mWidth && other.mX < this.mX + this.mWidth && this.mY < other.mY + other.mHeight && other.mY < this.mY + this.mHeight;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		return new float[] {pX - this.mX, pY - this.mY};
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		return new float[] {pX + this.mX, pY + this.mY};
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return new float[] {this.mX + this.mWidth / 2, this.mY + this.mHeight / 2};
	}

	@Override
	protected boolean isCulled(final Camera pCamera) {
		return false;
	}

	@Override
	protected void drawVertices(final GL10 pGL, final Camera pCamera) {
		pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
