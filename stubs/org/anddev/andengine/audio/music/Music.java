// Stand-in for AndEngine's Music: a MediaPlayer track.
package org.anddev.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {
	private final MediaPlayer mMediaPlayer;

	Music(final MediaPlayer pMediaPlayer) {
		this.mMediaPlayer = pMediaPlayer;
	}

	public void setLooping(final boolean pLooping) {
		this.mMediaPlayer.setLooping(pLooping);
	}

	public void play() {
		this.mMediaPlayer.start();
	}

	void release() {
		this.mMediaPlayer.release();
	}
}
