// Stand-in for AndEngine's Sound: a SoundPool sample.
package org.anddev.andengine.audio.sound;

import android.media.SoundPool;

public class Sound {
	private final SoundPool mSoundPool;
	private final int mSoundID;

	Sound(final SoundPool pSoundPool, final int pSoundID) {
		this.mSoundPool = pSoundPool;
		this.mSoundID = pSoundID;
	}

	/**
	 * This stub always plays once, at full volume and normal rate, and keeps no stream ID;
	 * AndEngine's Sound applies its set volumes, loop count and rate.
	 */
	public void play() {
		this.mSoundPool.play(this.mSoundID, 1, 1, 1, 0, 1);
	}
}
