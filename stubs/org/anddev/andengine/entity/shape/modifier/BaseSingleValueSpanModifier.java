// Stand-in for AndEngine's BaseSingleValueSpanModifier: eases one value from..to over a duration, then tells its listener once.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.ease.IEaseFunction;

public abstract class BaseSingleValueSpanModifier implements IShapeModifier {
	private final float mDuration, mFromValue, mToValue;
	private final IShapeModifierListener mShapeModifierListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted, mFinished;
	private boolean mRemoveWhenFinished = true;

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromValue, final float pToValue, final IShapeModifierListener pShapeModifierListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
		this.mShapeModifierListener = pShapeModifierListener;
		this.mEaseFunction = pEaseFunction;
	}

	protected BaseSingleValueSpanModifier(final BaseSingleValueSpanModifier pModifier) {
		this(pModifier.mDuration, pModifier.mFromValue, pModifier.mToValue, pModifier.mShapeModifierListener, pModifier.mEaseFunction);
	}

	protected abstract void onSetInitialValue(IShape pShape, float pValue);

	protected abstract void onSetValue(IShape pShape, float pPercentageDone, float pValue);

	@Override
	public void onUpdate(final float pSecondsElapsed, final IShape pShape) {
		if(this.mFinished) {
			return;
		}
		if(!this.mStarted) {
			this.mStarted = true;
			this.onSetInitialValue(pShape, this.mFromValue);
		}
		this.mSecondsElapsed = Math.min(this.mSecondsElapsed + pSecondsElapsed, this.mDuration);
		// The eased fraction is not clamped: it may overshoot 1 or come back to 0.
		final float percentageDone = this.mEaseFunction.getPercentageDone(this.mSecondsElapsed, this.mDuration, 0, 1);
		this.onSetValue(pShape, percentageDone, this.mFromValue + (this.mToValue - this.mFromValue) * percentageDone);
		if(this.mSecondsElapsed >= this.mDuration) {
			// Finished before the listener runs, so a reset() inside the listener replays the modifier.
			this.mFinished = true;
			if(this.mShapeModifierListener != null) {
				this.mShapeModifierListener.onModifierFinished(this, pShape);
			}
		}
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return this.mRemoveWhenFinished;
	}

	@Override
	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		this.mRemoveWhenFinished = pRemoveWhenFinished;
	}
}
