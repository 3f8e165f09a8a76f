// Stand-in for AndEngine's SoundFactory: loads an asset into the engine's SoundPool.
package org.anddev.andengine.audio.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundFactory {
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		// This stub opens the path exactly as given; AndEngine's factory first adds the base path
		// set with setAssetBasePath.
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(pAssetPath);
		try {
			return new Sound(pSoundManager.mSoundPool, pSoundManager.mSoundPool.load(assetFileDescriptor, 1));
		} finally {
			assetFileDescriptor.close();
		}
	}

	/** The engine's sound pool. */
	public static class SoundManager {
		private final SoundPool mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}
}
