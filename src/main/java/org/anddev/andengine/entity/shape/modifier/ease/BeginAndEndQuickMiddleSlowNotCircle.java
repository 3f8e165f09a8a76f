package org.anddev.andengine.entity.shape.modifier.ease;

public class BeginAndEndQuickMiddleSlowNotCircle implements IEaseFunction {
	// ===========================================================
	// Fields
	// ===========================================================

	private float mLast = 0;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getPercentageDone(float pSecondsElapsed, float pDuration,
			float pMinValue, float pMaxValue) {
		float x = pSecondsElapsed / pDuration;
		// At x=0 the cube is -1 and the curve gives 0. At x=1 it is 0.512, and dividing by 1.512
		// makes the curve end at exactly 1.
		float ret = pMaxValue * (((1.8f * x - 1f) * (1.8f * x - 1f) * (1.8f * x - 1f) + 1f) / 1.512f) + pMinValue;
		// Small steps are held at the last value; the stored value resets once it reaches 1. A
		// value below the stored one starts a new run, after a reset or stop before the end.
		if (ret >= mLast && ret - mLast < 0.006f) {
			ret = mLast;
		} else {
			mLast = ret;
			if (Math.abs(mLast - 1) < 0.01f) {
				mLast = 0;
			}
		}
		return ret;
	}
}
