/*
 * Eases with Android's BounceInterpolator, whose curve climbs to 1 and rebounds several times near
 * the end before settling at 1.
 */
package org.anddev.andengine.entity.shape.modifier.ease;

import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

public class BounceIn implements IEaseFunction {
	// ===========================================================
	// Fields
	// ===========================================================

	private final Interpolator mInterpolator;

	// ===========================================================
	// Constructors
	// ===========================================================

	public BounceIn() {
		this.mInterpolator = new BounceInterpolator();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getPercentageDone(final float pSecondsElapsed, final float pDuration, final float pMinValue, final float pMaxValue) {
		// The fraction elapsed/duration is the interpolator input, and the output is scaled by
		// pMaxValue and shifted by pMinValue. At 0 s the result is pMinValue, and after the full
		// duration it is pMaxValue plus pMinValue.
		return pMaxValue * this.mInterpolator.getInterpolation(pSecondsElapsed / pDuration) + pMinValue;
	}
}
