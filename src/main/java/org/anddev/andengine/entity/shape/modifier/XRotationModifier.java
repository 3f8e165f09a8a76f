/*
 * Writes rotation values that its superclass, BaseSingleValueSpanModifier, passes to two hooks
 * into a shape's X rotation. The modifier is built from a duration, a start rotation and an end
 * rotation. The four public constructors all end in the five-argument one, filling in a null
 * listener and an EaseLinear ease where none is given. The subclass only decides where each value
 * goes, and both hooks write the rotation they receive with setXRotation.
 */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ease.EaseLinear;
import org.anddev.andengine.entity.shape.modifier.ease.IEaseFunction;

public class XRotationModifier extends BaseSingleValueSpanModifier {
	// ===========================================================
	// Constructors
	// ===========================================================

	public XRotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		this(pDuration, pFromRotation, pToRotation, null, new EaseLinear());
	}

	public XRotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IEaseFunction pEaseFunction) {
		this(pDuration, pFromRotation, pToRotation, null, pEaseFunction);
	}

	public XRotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IShapeModifierListener pShapeModiferListener) {
		this(pDuration, pFromRotation, pToRotation, pShapeModiferListener, new EaseLinear());
	}

	public XRotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IShapeModifierListener pShapeModiferListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromRotation, pToRotation, pShapeModiferListener, pEaseFunction);
	}

	/**
	 * Used by clone. It passes the given modifier to the superclass copy constructor, so the new
	 * modifier takes its state from that one.
	 */
	protected XRotationModifier(final XRotationModifier pRotationModifier) {
		super(pRotationModifier);
	}

	@Override
	public XRotationModifier clone() {
		return new XRotationModifier(this);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onSetInitialValue(final IShape pShape, final float pRotation) {
		pShape.setXRotation(pRotation);
	}

	@Override
	protected void onSetValue(final IShape pShape, final float pPercentageDone, final float pRotation) {
		// pPercentageDone is not used here. The rotation passed in is set as it is.
		pShape.setXRotation(pRotation);
	}
}
