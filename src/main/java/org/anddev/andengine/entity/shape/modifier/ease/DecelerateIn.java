/*
 * Eases with Android's DecelerateInterpolator, which for a factor f returns 1-(1-t)^(2f), so the
 * curve moves fast at first and slows as it nears 1. The result is multiplied by pMaxValue and
 * pMinValue is added.
 */
package org.anddev.andengine.entity.shape.modifier.ease;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class DecelerateIn implements IEaseFunction {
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

	public DecelerateIn() {
		this(DecelerateIn.DEFAULT_FACTOR);
	}
	
	public DecelerateIn(final float factor) {
		// A non-positive or NaN factor never reaches the interpolator; 1.3 is used instead.
		this.mInterpolator = new DecelerateInterpolator(factor > 0 ? factor : DecelerateIn.DEFAULT_FACTOR);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getPercentageDone(final float pSecondsElapsed, final float pDuration, final float pMinValue, final float pMaxValue) {
		// Example with factor 1.3: halfway gives 1-0.5^2.6 ≈ 0.835, so min 0 and max 10 return
		// about 8.35.
		return pMaxValue * this.mInterpolator.getInterpolation(pSecondsElapsed / pDuration) + pMinValue;
	}
}
