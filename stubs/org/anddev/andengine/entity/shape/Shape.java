// Stand-in for AndEngine's Shape: position, scale, rotation, colour, visibility, physics and modifiers; draws through GL10 only if given one.
package org.anddev.andengine.entity.shape;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.opengl.util.GLHelper;

public abstract class Shape implements IShape, IEntity {
	protected float mX, mY;
	private float mInitialX, mInitialY;
	protected float mRotation;
	private float mXRotation;
	private float mScale = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected int mSourceBlendFunction = GL10.GL_SRC_ALPHA, mDestinationBlendFunction = GL10.GL_ONE_MINUS_SRC_ALPHA;
	protected float mVelocityY, mAccelerationY;
	private boolean mUpdatePhysics = true;
	private boolean mVisible = true;
	private boolean mIgnoreUpdate;
	private final ArrayList<IShapeModifier> mShapeModifiers = new ArrayList<IShapeModifier>();

	public Shape(final float pX, final float pY) {
		this.mX = this.mInitialX = pX;
		this.mY = this.mInitialY = pY;
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public abstract float getBaseWidth();

	public abstract float getBaseHeight();

	public abstract boolean collidesWith(IShape pOtherShape);

	public abstract boolean contains(float pX, float pY);

	public abstract float[] convertSceneToLocalCoordinates(float pX, float pY);

	public abstract float[] convertLocalToSceneCoordinates(float pX, float pY);

	public abstract float[] getSceneCenterCoordinates();

	protected abstract boolean isCulled(Camera pCamera);

	protected abstract void onApplyVertices(GL10 pGL);

	protected abstract void drawVertices(GL10 pGL, Camera pCamera);

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	/** Sets where reset() returns to, and moves there. */
	public void setIniPosition(final float pX, final float pY) {
		this.mInitialX = pX;
		this.mInitialY = pY;
		this.setPosition(pX, pY);
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	@Override
	public void setXRotation(final float pXRotation) {
		this.mXRotation = pXRotation;
	}

	@Override
	public void setScale(final float pScale) {
		this.mScale = pScale;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
		this.mSourceBlendFunction = pSourceBlendFunction;
		this.mDestinationBlendFunction = pDestinationBlendFunction;
	}

	public void setUpdatePhysics(final boolean pUpdatePhysics) {
		this.mUpdatePhysics = pUpdatePhysics;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public boolean isIgnoreUpdate() {
		return this.mIgnoreUpdate;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	/** Shown and updated again. */
	public void enable() {
		this.mVisible = true;
		this.mIgnoreUpdate = false;
	}

	/** Hidden and frozen (no physics, modifiers or animation), but still in its layer. */
	public void disable() {
		this.mVisible = false;
		this.mIgnoreUpdate = true;
	}

	/** Back to the initial position, at rest. */
	public void reset() {
		// Only position and vertical motion are restored here; AndEngine's Shape reset also sets
		// rotation and scale back.
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.resetPhysics();
	}

	public void resetPhysics() {
		this.mVelocityY = 0;
		this.mAccelerationY = 0;
	}

	public void addShapeModifier(final IShapeModifier pShapeModifier) {
		synchronized(this.mShapeModifiers) {
			this.mShapeModifiers.add(pShapeModifier);
		}
	}

	public void clearShapeModifiers() {
		synchronized(this.mShapeModifiers) {
			this.mShapeModifiers.clear();
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if(!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Only the Y axis moves here; AndEngine's Shape also applies X velocity and acceleration
		// and angular velocity.
		if(this.mUpdatePhysics) {
			this.mVelocityY += this.mAccelerationY * pSecondsElapsed;
			this.mY += this.mVelocityY * pSecondsElapsed;
		}
		final IShapeModifier[] shapeModifiers;
		synchronized(this.mShapeModifiers) {
			shapeModifiers = this.mShapeModifiers.toArray(new IShapeModifier[0]);
		}
		for(final IShapeModifier shapeModifier : shapeModifiers) {
			shapeModifier.onUpdate(pSecondsElapsed, this);
			if(shapeModifier.isFinished() && shapeModifier.isRemoveWhenFinished()) {
				synchronized(this.mShapeModifiers) {
					this.mShapeModifiers.remove(shapeModifier);
				}
			}
		}
	}

	@Override
	public void onDraw(final GL10 pGL, final Camera pCamera) {
		if(this.mVisible && !this.isCulled(pCamera)) {
			this.onManagedDraw(pGL, pCamera);
		}
	}

	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		this.onInitDraw(pGL);
		pGL.glPushMatrix();
		this.onApplyVertices(pGL);
		this.onApplyTransformations(pGL);
		this.drawVertices(pGL, pCamera);
		pGL.glPopMatrix();
	}

	protected void onInitDraw(final GL10 pGL) {
		GLHelper.setColor(pGL, this.mRed, this.mGreen, this.mBlue, this.mAlpha);
		GLHelper.blendFunction(pGL, this.mSourceBlendFunction, this.mDestinationBlendFunction);
	}

	protected void onApplyTransformations(final GL10 pGL) {
		this.applyTranslation(pGL);
		this.applyRotation(pGL);
		this.applyScale(pGL);
	}

	protected void applyTranslation(final GL10 pGL) {
		pGL.glTranslatef(this.mX, this.mY, 0);
	}

	protected void applyRotation(final GL10 pGL) {
		final float centerX = this.getBaseWidth() / 2, centerY = this.getBaseHeight() / 2;
		pGL.glTranslatef(centerX, centerY, 0);
		pGL.glRotatef(this.mRotation, 0, 0, 1);
		pGL.glRotatef(this.mXRotation, 1, 0, 0);
		pGL.glTranslatef(-centerX, -centerY, 0);
	}

	protected void applyScale(final GL10 pGL) {
		pGL.glTranslatef(this.mScaleCenterX, this.mScaleCenterY, 0);
		pGL.glScalef(this.mScale, this.mScale, 1);
		pGL.glTranslatef(-this.mScaleCenterX, -this.mScaleCenterY, 0);
	}
}
