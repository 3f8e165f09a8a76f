// Stand-in for AndEngine's TimerHandler: one-shot or auto-reset timer; reset() re-arms and re-enables it.
package org.anddev.andengine.engine.handler.timer;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private float mTimerSeconds;
	private float mSecondsPassed;
	private boolean mTimerCallbackTriggered;
	private boolean mEnabled = true;
	private final boolean mAutoReset;
	private final ITimerCallback mTimerCallback;

	public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
		this(pTimerSeconds, false, pTimerCallback);
	}

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		this.mTimerSeconds = pTimerSeconds;
		this.mAutoReset = pAutoReset;
		this.mTimerCallback = pTimerCallback;
	}

	public float getTime() {
		return this.mTimerSeconds;
	}

	public void setTime(final float pTimerSeconds) {
		this.mTimerSeconds = pTimerSeconds;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if(!this.mEnabled || this.mTimerCallbackTriggered) {
			return;
		}
		this.mSecondsPassed += pSecondsElapsed;
		if(this.mSecondsPassed >= this.mTimerSeconds) {
			if(this.mAutoReset) {
				this.mSecondsPassed -= this.mTimerSeconds;
			} else {
				// Marked before the callback, so a reset() inside the callback re-arms the timer.
				this.mTimerCallbackTriggered = true;
			}
			this.mTimerCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		this.mSecondsPassed = 0;
		this.mTimerCallbackTriggered = false;
		this.mEnabled = true;
	}

	@Override
	public void enable() {
		this.mEnabled = true;
	}

	@Override
	public void disable() {
		this.mEnabled = false;
	}

	/** Stays false: an expired one-shot timer stays registered until reset() re-arms it. */
	@Override
	public boolean done() {
		return false;
	}
}
