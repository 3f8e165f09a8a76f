package com.gartelix.tetroblock;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.scene.SceneEx;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.GameOverSprite;
import com.gartelix.tetroblock.shape.Top10Sprite;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {
	private static final String SCORE_KEY = "tetro_kill_by_sys";
	
	/*** --------01 ads component below--------- ***/
	private AdView mAdView;
	private AdRequest mRequest;
	private Location mUserLocation;
	private LocationManager mLocationManager;
	/*** --------01 ads component above--------- ***/
	
	/*** --------02 texture component below--------- ***/
	private Texture mGrayFontTexture;
	private Texture mWhiteFontTexture;
	private BuildableTexture mBackgroundTexture;//texture for the background
	private BuildableTexture mContentBuildableTexture;
	
	private BuildableTexture mDefaultTexture1;
	private BuildableTexture mDefaultTexture2;
	
	private BuildableTexture mSupplementBuildableTexture;
	private BuildableTexture mNotificationBuildableTexture;
	/*** --------texture component above--------- ***/
	
	private MusicManager mMusicManager;
	private Options mOptions;
	private ScoreManager mScoreMgr;
	private BrickRegion mBrickRegion;
	private ShapePool mShapePool;
	
	/** --------scene component below--------- **/
	private SceneEx mMainScene, mLevelScene, mGameScene, mScoreScene, mSettingScene;
	GameOverSprite mGameOverSprite;
	Top10Sprite mTop10Sprite;
	/*** --------scene component above--------- ***/
	
	
	/*** --------03 data component below--------- ***/
	private final String[] m2PairValues = new String[2];//key value pair
	//integer
	private int mLevel = -1, mScore = -1, mGoal=-1;
	//boolean
	private boolean mWriteProgressToFileWhenScreenOff;
	/*** --------data component above--------- ***/
	
	private ControlLogic mControlLogic;
	
	int mState = 0;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//if it is killed by system, it would contains an object whose
		//value is a pair. And the first one string value is
		//character name, and the second one string value is just a
		//number.
		final Object score = savedInstanceState.get(SCORE_KEY);
		// No entry means the activity was not restored after a save in state 11 or 12. Otherwise
		// the value must be a String array of at least two items.
		if(score!=null){
			String[] temp = (String[])score;
			this.m2PairValues[0] = temp[0];
			this.m2PairValues[1] = temp[1];
			// The score is inserted on the update thread, not the UI thread, after the pair has
			// been copied into m2PairValues.
			runOnUpdateThread(mInsertScoreRunnable);
			//after cache the score, remove it
			savedInstanceState.remove(SCORE_KEY);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save the character name and the score as a pair
		//in case it is killed by system
		if(mState == 11 || mState == 12){
			this.m2PairValues[0] = mTop10Sprite.getName();
			this.m2PairValues[1] = String.valueOf(this.mScore);
			outState.putStringArray(SCORE_KEY, this.m2PairValues);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// make sure the music resume
		playBackgroundMusic(0.2f);
		
		// The flag is set only when progress was written during onPause. Resuming deletes that
		// file, so it survives only if the process ends before the next resume.
		if(mWriteProgressToFileWhenScreenOff){
			mBrickRegion.deleteOccupyFile();
			mWriteProgressToFileWhenScreenOff = false;
		}
	}
	
	@Override
	protected void onPause() {
		// for saving the game state when the slide the screen
		saveGameProgressWhenScreenOff();
		
		// stop the music
		stopBackgroundMusic();
		
		// In state 4 the pause window is shown with false before the base class pauses.
		if(mState == 4){
			showPauseWindow(false);
		}
		try{
			Thread.currentThread();
			// This delays super.onPause by 30 ms. An interruption only prints the trace, and
			// pausing continues.
			Thread.sleep(30);
		}catch(InterruptedException i){
			i.printStackTrace();
		}
		super.onPause();
	}

	/******************************** Methods ***************************************/
	
	private void saveGameProgressWhenScreenOff(){
		// Only states 4, 5 and 13 write progress. The last argument is 0 in gesture mode and 1 in
		// any other mode.
		switch(mState){
		case 4:
		case 5:
		case 13:
			// save progress to file
			mBrickRegion.updateFile(mScore, 
					mLevel, 
					mGoal, 
					(mOptions.getGameMode()==Options.MODE.GESTURE)?0:1);
			// set flag
			mWriteProgressToFileWhenScreenOff = true;
			break;
		default:
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mControlLogic.clear();
		mControlLogic = null;
		mScoreMgr.clear();
		mBrickRegion.clear();
		clearScoreItems();
		mGameOverSprite.clear();
		mTop10Sprite.clear();
		mMainScene.clearAll();
		mLevelScene.clearAll();
		mScoreScene.clearAll();
		mSettingScene.clearAll();
		mGameScene.clearAll();
		mShapePool.clear();
		mMusicManager.releaseAll();
		// Updates are removed only when both the listener and the manager exist.
		if(mLocationListener!=null){
			if(mLocationManager!=null){
				mLocationManager.removeUpdates(mLocationListener);
				mLocationManager = null;
			}
			mLocationListener = null;
		}
		mAdView.destroy();
		mRequest = null;
		mAdView = null;
		mUserLocation = null;
	}
	
	private void init1667Textures(){
		//init the supplement textures
		this.mContentBuildableTexture = new BuildableTexture(1024, 2048, TextureOptions.BILINEAR);
		
		this.mNotificationBuildableTexture = new BuildableTexture(1024, 1024, TextureOptions.BILINEAR);
		this.mBackgroundTexture = new BuildableTexture(1024, 2048, TextureOptions.BILINEAR);
		this.mSupplementBuildableTexture = new BuildableTexture(1024, 1024, TextureOptions.BILINEAR);
		
		this.mDefaultTexture1 = new BuildableTexture(1024, 1024);
		this.mDefaultTexture2 = new BuildableTexture(2048, 1024);
		
		//font textures, doubled on large screens
		int w = 256, h = 256;
		// On large screens the font textures are 512 by 512, otherwise 256 by 256.
		if(mOptions.largeScreen){
			w*=2;
			h*=2;
		}
		//two texture, one gray, other is white
		mWhiteFontTexture = new Texture(w, h, TextureOptions.REPEATING_BILINEAR);
		mGrayFontTexture = new Texture(w, h, TextureOptions.REPEATING_BILINEAR);
	}
}
