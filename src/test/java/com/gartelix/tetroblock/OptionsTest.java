/*
 * Checks that Options joins each stored setting with the ringer mode: sound reads off once its
 * setting is off, music still reads on in a new Options after that, and vibrate mode turns music
 * off while its stored setting stays on.
 */
package com.gartelix.tetroblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.gartelix.tetroblock.preference.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	@Test
	public void soundAndMusicNeedTheSettingAndANormalRinger() {
		Context ctx = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		Options options = new Options(ctx);
		assertTrue(options.isSoundOn());
		assertTrue(options.isMusicOn());

		options.setSound(false);
		assertFalse(options.isSoundOn());
		assertTrue(new Options(ctx).isMusicOn());

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(options.isMusicOn());
		assertTrue(options.isSettingMusicOn());
	}
}
