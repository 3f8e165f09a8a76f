// Stand-in for AndEngine's MusicFactory: a MediaPlayer for a raw resource, kept by the given manager.
package org.anddev.andengine.audio.music;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicFactory {
	public static Music createMusicFromResource(final MusicManager pMusicManager, final Context pContext, final int pMusicResID) throws IOException {
		final MediaPlayer mediaPlayer = MediaPlayer.create(pContext, pMusicResID);
		if(mediaPlayer == null) {
			throw new IOException("Cannot play music resource " + pMusicResID);
		}
		final Music music = new Music(mediaPlayer);
		pMusicManager.add(music);
		return music;
	}
}
