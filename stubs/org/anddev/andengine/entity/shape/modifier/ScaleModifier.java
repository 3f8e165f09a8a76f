// Stand-in for AndEngine's ScaleModifier: eases a shape's uniform scale.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ease.IEaseFunction;

public class ScaleModifier extends BaseSingleValueSpanModifier {
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IEaseFunction pEaseFunction) {
		super(pDuration, pFromScale, pToScale, null, pEaseFunction);
	}

	@Override
	protected void onSetInitialValue(final IShape pShape, final float pScale) {
		pShape.setScale(pScale);
	}

	@Override
	protected void onSetValue(final IShape pShape, final float pPercentageDone, final float pScale) {
		pShape.setScale(pScale);
	}
}
