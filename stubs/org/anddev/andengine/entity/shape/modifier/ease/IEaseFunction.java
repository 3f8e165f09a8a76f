// Stand-in for AndEngine's IEaseFunction: modifiers call getPercentageDone(elapsed, duration, 0, 1).
package org.anddev.andengine.entity.shape.modifier.ease;

public interface IEaseFunction {
	float getPercentageDone(float pSecondsElapsed, float pDuration, float pMinValue, float pMaxValue);
}
