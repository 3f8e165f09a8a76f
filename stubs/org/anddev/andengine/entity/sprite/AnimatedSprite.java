// Stand-in for AndEngine's AnimatedSprite: steps frames while updated, only through setCurrentTileIndex and getTileCount.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private int mFrameCount;
	private boolean mLoop;
	private IAnimationListener mAnimationListener;
	private boolean mAnimationRunning;
	private float mAnimationMillis;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion);
	}

	/** Plays all tiles, one duration each. */
	public AnimatedSprite animate(final long[] pFrameDurations, final boolean pLoop, final IAnimationListener pAnimationListener) {
		return this.animate(pFrameDurations, 0, this.getTileCount() - 1, pLoop, pAnimationListener);
	}

	/** Plays tiles pFirstTileIndex..pLastTileIndex, one duration each. */
	public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		return this.animate(pFrameDurations, pFirstTileIndex, pLastTileIndex, pLoop, null);
	}

	private AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop, final IAnimationListener pAnimationListener) {
		this.mFrameDurations = pFrameDurations;
		this.mFirstTileIndex = pFirstTileIndex;
		// The durations array is not checked against this frame count, unlike AndEngine, which
		// throws IllegalArgumentException when their lengths differ.
		this.mFrameCount = pLastTileIndex - pFirstTileIndex + 1;
		this.mLoop = pLoop;
		this.mAnimationListener = pAnimationListener;
		this.rewind();
		return this;
	}

	private void rewind() {
		this.mAnimationMillis = 0;
		this.mAnimationRunning = this.mFrameDurations != null;
		if(this.mAnimationRunning) {
			this.setCurrentTileIndex(this.mFirstTileIndex);
		}
	}

	/** Also rewinds the animation to its first frame and plays it again. */
	@Override
	public void reset() {
		super.reset();
		this.rewind();
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if(!this.mAnimationRunning) {
			return;
		}
		this.mAnimationMillis += pSecondsElapsed * 1000;
		long totalMillis = 0;
		for(int i = 0; i < this.mFrameCount; i++) {
			totalMillis += this.mFrameDurations[i];
		}
		if(this.mAnimationMillis >= totalMillis) {
			if(!this.mLoop) {
				this.mAnimationRunning = false;
				this.setCurrentTileIndex(this.mFirstTileIndex + this.mFrameCount - 1);
				if(this.mAnimationListener != null) {
					this.mAnimationListener.onAnimationEnd(this);
				}
				return;
			}
			this.mAnimationMillis %= totalMillis;
		}
		int frame = 0;
		for(long frameEnd = this.mFrameDurations[0]; this.mAnimationMillis >= frameEnd; frameEnd += this.mFrameDurations[frame]) {
			frame++;
		}
		this.setCurrentTileIndex(this.mFirstTileIndex + frame);
	}

	public static interface IAnimationListener {
		void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}
}
