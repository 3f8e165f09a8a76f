/*
 * Traces 1-(1-2x)^2 with x = elapsed/duration: 0 at the start, 1 halfway and 0 again at the end,
 * then scales it by pMaxValue and adds pMinValue.
 */
package org.anddev.andengine.entity.shape.modifier.ease;

public class CircularTransformBeginAndEndQuick implements IEaseFunction {
	@Override
	public float getPercentageDone(float pSecondsElapsed, float pDuration,
			float pMinValue, float pMaxValue) {
		float x = pSecondsElapsed / pDuration;
		return pMaxValue * (1 - (1 - 2 * x) * (1 - 2 * x)) + pMinValue;
	}
}
