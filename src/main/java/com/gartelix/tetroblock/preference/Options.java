/*
 * Wraps the default shared preferences for the sound, music, forecast, ghost and first-touch
 * flags, each true until written, and holds a game mode in memory. The sound and music checks
 * combine the stored flag with the device ringer mode, while the isSetting variants return only
 * the stored flag. Setters commit, so each value is written before the call returns.
 */
package com.gartelix.tetroblock.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class Options {

	// ===========================================================
	// Constants
	// ===========================================================
	private static final String SOUND = "sound";
	private static final String MUSIC = "music";
	private static final String FORECAST = "forecast";
	private static final String GHOST_SHOW = "ghost_show";
	private static final String FIRST_PLAY_TOUCH = "first_play_touch";

	// ===========================================================
	// Fields
	// ===========================================================

	SharedPreferences options;
	private final AudioManager mAudioManager;
	/**
	 * The constructor does not set these fields, so they keep Java defaults (0, false, null) until
	 * assigned from outside.
	 */
	public float density;
	public int densityDpi;
	public boolean largeScreen;
	public float ratio;
	public String language;
	public String languageFull;
	
	public static enum MODE {
		GESTURE, SELECT,
	}
	
	/**
	 * The mode is not stored in preferences, so each new Options starts in SELECT.
	 */
	private MODE mGameMode = MODE.SELECT;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public Options(Context context) {
		options = PreferenceManager.getDefaultSharedPreferences(context);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public void setGameMode(MODE mode) {
		mGameMode = mode;
	}
	
	public MODE getGameMode() {
		return mGameMode;
	}
	
	/**
	 * Only RINGER_MODE_NORMAL counts as on, so both silent and vibrate mute sound and music.
	 */
	public synchronized boolean isSysSoundOn() {
		return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
	
	/**
	 * For example, a stored flag of true with the ringer on vibrate gives false.
	 */
	public synchronized boolean isSoundOn() {
		boolean setOn = options.getBoolean(SOUND, true);
		boolean sysOn = isSysSoundOn();
		
		return setOn && sysOn;
	}
	
	public synchronized boolean isSettingSoundOn() {
		return options.getBoolean(SOUND, true);
	}
	
	public synchronized boolean isMusicOn() {
		boolean setOn = options.getBoolean(MUSIC, true);
		boolean sysOn = isSysSoundOn();
		
		return setOn && sysOn;
	}
	
	public synchronized boolean isSettingMusicOn() {
		return options.getBoolean(MUSIC, true);
	}
	
	public synchronized boolean isForecastOn() {
		return options.getBoolean(FORECAST, true);
	}
	
	public synchronized boolean isGhostShow() {
		return options.getBoolean(GHOST_SHOW, true);
	}

	public synchronized boolean isFirstPlayTouch() {
		return options.getBoolean(FIRST_PLAY_TOUCH, true);
	}
	
	public synchronized void setSound(boolean on) {
		options.edit().putBoolean(SOUND, on).commit();
	}
	
	public synchronized void setMusic(boolean on) {
		options.edit().putBoolean(MUSIC, on).commit();
	}

	public synchronized void setForecast(boolean on) {
		options.edit().putBoolean(FORECAST, on).commit();
	}
	
	public synchronized void setShowGhost(boolean on) {
		options.edit().putBoolean(GHOST_SHOW, on).commit();
	}
	
	/**
	 * This only ever writes false, so nothing in this class turns the flag back to true.
	 */
	public synchronized void setFirstPlayTouch() {
		options.edit().putBoolean(FIRST_PLAY_TOUCH, false).commit();
	}
}
