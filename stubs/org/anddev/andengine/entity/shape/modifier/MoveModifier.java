// Stand-in for AndEngine's MoveModifier: eases a shape's position; set(...) re-targets it.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ease.IEaseFunction;

public class MoveModifier extends BaseSingleValueSpanModifier {
	private float mFromX, mToX, mFromY, mToY;

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEaseFunction pEaseFunction) {
		super(pDuration, 0, 1, null, pEaseFunction);
		this.set(pFromX, pToX, pFromY, pToY);
	}

	public void set(final float pFromX, final float pToX, final float pFromY, final float pToY) {
		this.mFromX = pFromX;
		this.mToX = pToX;
		this.mFromY = pFromY;
		this.mToY = pToY;
	}

	@Override
	protected void onSetInitialValue(final IShape pShape, final float pPercentageDone) {
		pShape.setPosition(this.mFromX, this.mFromY);
	}

	@Override
	protected void onSetValue(final IShape pShape, final float pPercentageDone, final float pValue) {
		pShape.setPosition(this.mFromX + (this.mToX - this.mFromX) * pPercentageDone, this.mFromY + (this.mToY - this.mFromY) * pPercentageDone);
	}
}
