/*
 * Adds up elapsed seconds across onUpdate calls. Once the total reaches the delay, it runs the
 * runnable and sets the flag that done() reports. set() swaps in a new delay and runnable and then
 * calls reset(), which zeroes the elapsed time and clears the flag, so one instance can be reused
 * for another wait.
 */
package org.anddev.andengine.engine.handler;

/**
 * Runs the runnable once the delay has passed and then reports itself as done.
 */
public class DelayUpdateHandler implements IUpdateHandler {

    /**
     * With a delay of zero or less, the first onUpdate with a non-negative elapsed time runs the
     * runnable.
     */
    private float    mDelaySeconds;
    private float    mTimePassed;

    private boolean  mDone = false;
    private Runnable mRunnable;

    // ===========================================================
    // Constructors
    // ===========================================================

    public DelayUpdateHandler(final float delaySeconds, final Runnable runnable) {
        mDelaySeconds = delaySeconds;
        mRunnable = runnable;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void set(final float delaySeconds, final Runnable runnable) {
        mDelaySeconds = delaySeconds;
        mRunnable = runnable;

        reset();
    }

    public Runnable getRunnable() {
        return this.mRunnable;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onUpdate(final float secondsElapsed) {
        this.mTimePassed += secondsElapsed;

        // Example: a delay of 0.5 with updates of 0.2 runs the runnable on the third call, at a
        // total of 0.6. The total is not cleared here, so each later call runs the runnable again
        // until reset() or set() is called.
        if(this.mTimePassed >= this.mDelaySeconds) {
            this.mRunnable.run();
            mDone = true;
        }
    }

    @Override
    public void reset() {
        this.mTimePassed = 0;
        mDone = false;
    }

    @Override
    public void enable() {
    }

    @Override
    public void disable() {
    }

    @Override
    public boolean done() {
        return mDone;
    }
}
