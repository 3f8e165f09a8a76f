/*
 * Eases with Android's OvershootInterpolator, whose curve runs past 1 and then comes back to end
 * at exactly 1. The output is multiplied by pMaxValue and pMinValue is added.
 */
package org.anddev.andengine.entity.shape.modifier.ease;

import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class DecelerateOverShootIn implements IEaseFunction {
	// ===========================================================
	// Fields
	// ===========================================================

	private final Interpolator mInterpolator;

	// ===========================================================
	// Constructors
	// ===========================================================

	public DecelerateOverShootIn() {
		// A tension of 1.2 is lower than the interpolator's own default of 2, so the swing past
		// the end is smaller.
		this(1.2f);
	}
	
	/**
	 * Tension is not checked. With 0 the curve becomes (t-1)^3+1, which never passes 1.
	 */
	public DecelerateOverShootIn(final float tension) {
		this.mInterpolator = new OvershootInterpolator(tension); //添加overshoot效果，同时tension参数决定越过后反弹的幅度
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public float getPercentageDone(final float pSecondsElapsed, final float pDuration, final float pMinValue, final float pMaxValue) {
		return pMaxValue * this.mInterpolator.getInterpolation(pSecondsElapsed / pDuration) + pMinValue;
	}
}
