// Stand-in for AndEngine's AlphaModifier: eases a shape's alpha.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ease.IEaseFunction;

public class AlphaModifier extends BaseSingleValueSpanModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IShapeModifierListener pShapeModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromAlpha, pToAlpha, pShapeModifierListener, pEaseFunction);
	}

	@Override
	protected void onSetInitialValue(final IShape pShape, final float pAlpha) {
		pShape.setAlpha(pAlpha);
	}

	@Override
	protected void onSetValue(final IShape pShape, final float pPercentageDone, final float pAlpha) {
		pShape.setAlpha(pAlpha);
	}
}
