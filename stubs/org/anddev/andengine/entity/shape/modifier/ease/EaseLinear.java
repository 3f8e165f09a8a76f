// Stand-in for AndEngine's EaseLinear.
package org.anddev.andengine.entity.shape.modifier.ease;

public class EaseLinear implements IEaseFunction {
	@Override
	public float getPercentageDone(final float pSecondsElapsed, final float pDuration, final float pMinValue, final float pMaxValue) {
		return pMaxValue * (pSecondsElapsed / pDuration) + pMinValue;
	}
}
