// Stand-in for AndEngine's MusicManager: the live Music tracks made with it.
package org.anddev.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	private final ArrayList<Music> mMusics = new ArrayList<Music>();

	public synchronized boolean hasEntity() {
		return !this.mMusics.isEmpty();
	}

	synchronized void add(final Music pMusic) {
		this.mMusics.add(pMusic);
	}

	/** Stops and releases every track. */
	public synchronized void releaseAll() {
		for(final Music music : this.mMusics) {
			music.release();
		}
		this.mMusics.clear();
	}
}
