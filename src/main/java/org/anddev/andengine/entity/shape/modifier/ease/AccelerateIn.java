/*
 * Eases a value by passing the fraction elapsed/duration through Android's AccelerateInterpolator,
 * which for a factor f returns t raised to the power 2f, starting slowly and speeding up; the
 * result is multiplied by pMaxValue and pMinValue is added. The no-argument constructor uses the
 * 1.3 default.
 */
package org.anddev.andengine.entity.shape.modifier.ease;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class AccelerateIn implements IEaseFunction {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final float DEFAULT_FACTOR = 1.3f;

	// ===========================================================
	// Fields
	// ===========================================================

	private final Interpolator mInterpolator;

	// ===========================================================
	// Constructors
	// ===========================================================

	public AccelerateIn() {
		this(AccelerateIn.DEFAULT_FACTOR);
	}

	public AccelerateIn(final float factor) {
		// A factor of zero, a negative factor or NaN fails this test, so the default 1.3 is used
		// instead.
		this.mInterpolator = new AccelerateInterpolator(factor > 0 ? factor : AccelerateIn.DEFAULT_FACTOR);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getPercentageDone(final float pSecondsElapsed, final float pDuration, final float pMinValue, final float pMaxValue) {
		// Example with the default factor: 0.5 s of a 1 s duration gives 0.5^2.6 ≈ 0.165, so min 0
		// and max 10 return about 1.65.
		return pMaxValue * this.mInterpolator.getInterpolation(pSecondsElapsed / pDuration) + pMinValue;
	}
}
