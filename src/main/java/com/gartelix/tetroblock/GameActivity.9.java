package com.gartelix.tetroblock;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.scene.SceneEx;
import com.gartelix.tetroblock.shape.BackgroundSprite;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.CheckBoxSprite;
import com.gartelix.tetroblock.shape.ContinueWindowSprite;
import com.gartelix.tetroblock.shape.RateWindowSprite;
import com.gartelix.tetroblock.util.Helpers;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {

	/** members */
	/* 场景 */
	private boolean mHasEnoughHeightForAd;
	private SceneEx mMainScene;
	private SceneEx mScoreScene;
	private SceneEx mLevelScene;
	private SceneEx mGameScene;

	/* 背景 */
	private TextureRegion mBackgroundTextureRegion;
	BackgroundSprite mGameBackgroundSprite;
	/* 主场景 */
	private TextureRegion mTitleTextureRegion;
	private TiledSprite mPlayGestureSprite;
	private TiledSprite mPlayTouchSprite;
	private TiledSprite mStatisticSprite;
	private TiledSprite mOptionsSprite;
	private TiledSprite mShareSprite;
	private TiledSprite mLevelEntry1Sprite;


	private boolean mPlayGesturePressed;
	private boolean mPlayTouchPressed;
	private boolean mStatisticPressed;
	private boolean mSharePressed;
	private boolean mOptionsPressed;
	/* 游戏场景 */
	private ControlLogic mControlLogic;
	private BrickRegion mBrickRegion;

	// 配置选项
	private Options mOptions;
	/* 窗口 */
	RateWindowSprite mRateWindowSprite;
	private ContinueWindowSprite mContinueWindowSprite;
	private boolean mRateOkPressed;
	private boolean mRateNextTimePressed;
	private boolean mContinueButtonPressed;
	private boolean mNewGameButtonPressed;

	int mWaitStep = 3;

	// 状态
	private int mLevel = -1;
	private int mScore = -1;
	private int mGoal = -1;
	int mState = 0;
	

	private String mFitRatioFitLan;
	private String mFitRatioDefLan;
	private String mDefRatioFitLan;
	private String mDefRatioDefLan;
	private String mSoundPath;
	private String mMusicPath;
	private String mFontPath;
	private String mDataFilePath;


    private ImageView mImageViewInfo;
	private final View.OnClickListener mNotifyViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// On the first touch-mode game the controller reset is put off until the notice is
			// tapped, so play does not start underneath the notice.
			resetController();
			mImageViewInfo.setVisibility(View.INVISIBLE);
			// The notice view is dropped after one use, and the gc call asks the runtime to
			// reclaim its bitmap.
			mImageViewInfo = null;
			System.gc();
		}
	};

	private final Runnable mUnShowAdRunnable = new Runnable() {
		private final Runnable _unShowAdUiRunnable = new Runnable() {
			@Override
			public void run() {
				mAdView.setVisibility(View.INVISIBLE);
			}
		};

		@Override
		public void run() {
			// This runnable is posted on the engine update thread, but view visibility must be
			// changed on the UI thread, so it hands off again.
			runOnUiThread(_unShowAdUiRunnable);
		}
	};

	private void updateOptions() {
		mSfxCheckboxSprite.setChecked(mOptions.isSettingSoundOn());
		mBgMusicCheckboxSprite.setChecked(mOptions.isSettingMusicOn());
		mForecastCheckboxSprite.setChecked(mOptions.isForecastOn());
		mShowGhostCheckboxSprite.setChecked(mOptions.isGhostShow());
	}

	private void switchToGameSceneAsPaused() {
		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("game.jpg"));
		mEngine.setScene(mGameScene);
		// Paused entry keeps score, level and goal and does not reset the controller.
		mState = 5;
		mBrickRegion.deleteOccupyFile();
	}

	private void switchToGameScene(int score, int level, int goal,
			Options.MODE gameMode) {
		// Hide the advertisement when there is not enough height for it
		if (!mHasEnoughHeightForAd) {
			runOnUpdateThread(mUnShowAdRunnable);
		}

		mBrickRegion.deleteOccupyFile();

		mScore = score;
		mLevel = level;
		mGoal = goal;

		mOptions.setGameMode(gameMode);

		Debug.i("GameActivity", "continue game, mode: " + mOptions.getGameMode()
				+ ", score: " + mScore + ", level: " + mLevel + ", goal: "
				+ mGoal);

		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("game.jpg"));
		// Clears handlers left on the game scene from the previous round before it becomes active
		// again.
		mGameScene.clearUpdateHandlers();// 让场景中注册的handler清除
		mEngine.setScene(mGameScene);

		mState = 4;

		// The notice is shown only once, for touch mode, and the first-play flag is set before it
		// is displayed. Every other path resets the controller at once.
		if (Options.MODE.SELECT == gameMode && mOptions.isFirstPlayTouch()) {
			mOptions.setFirstPlayTouch();

			mImageViewInfo.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViewInfo.setImageBitmap(Helpers.loadBitmap(this,
					getAssetPath("touch_notify.jpg")));
			mImageViewInfo.setVisibility(View.VISIBLE);
			mImageViewInfo.bringToFront();
			mImageViewInfo.requestLayout();
			mImageViewInfo.setOnClickListener(mNotifyViewClickListener);
		} else {
			mControlLogic.reset();
		}
	}

	void unshowScores() {

		mGameBackgroundSprite.setLevel(-1);
		mGameBackgroundSprite.setScore(-1);
		mGameBackgroundSprite.setGoal(-1);
	}

	void switchToMainScene() {
		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("main_bg.jpg"));
		mEngine.setScene(mMainScene);
		mState = 0;

		// Show the advertisement again shortly after returning to the main menu
		runOnEngineUpdateThreadDelay(1f, mShowAdRunnable);
	}

	void clearScoreLevel() {
		mScore = 0;
		mLevel = -1;
	}

	int getCurrentScore() {
		return mScore;
	}

	int getCurrentLevel() {
		return mLevel;
	}

	int getCurrentGoal() {
		return mGoal;
	}

	void switchToLevelScene() {
		Debug.i("GameActivity", "switchToLevelScene()");
		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("inner_bg.jpg"));
		if (Options.MODE.GESTURE == mOptions.getGameMode()) {
			mTitleTextureRegion
					.setNewTexture(getAssetPath("select_gesture.jpg"));
		} else {
			mTitleTextureRegion
					.setNewTexture(getAssetPath("select_touch.jpg"));
		}
		mEngine.setScene(mLevelScene);
		mState = 7;
		clearAllLevelPressed();
		// Level selection always starts with the first entry highlighted and level 1 chosen.
		mLevelEntry1Sprite.setCurrentTileIndex(1);
		mLevel = 1;
	}

	private void handleScoreSceneBack() {
		// State 2 came from the main menu and state 3 from level selection. Any other state is
		// treated as a programming error.
		switch (mState) {
		case 2:
			switchToMainScene();
			break;
		case 3:
			unshowScores();
			// Score goes back to 0 but level goes to -1, matching the initial unset level.
			clearScoreLevel();
			switchToLevelScene();
			break;
		default:
			throw new RuntimeException("invalid statistic state");
		}
	}

	/**
	 * Only the first sprite that contains the point is marked pressed and swaps to tile 1. The
	 * method returns true whether or not anything was hit.
	 */
	private boolean mainSceneHandleDown(float pX, float pY) {
		switch (mState) {
		case 0:
			if (mPlayGestureSprite.contains(pX, pY)) {
				mPlayGestureSprite.setCurrentTileIndex(1);
				mPlayGesturePressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (mPlayTouchSprite.contains(pX, pY)) {
				mPlayTouchSprite.setCurrentTileIndex(1);
				mPlayTouchPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (mStatisticSprite.contains(pX, pY)) {
				mStatisticSprite.setCurrentTileIndex(1);
				mStatisticPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (mOptionsSprite.contains(pX, pY)) {
				mOptionsSprite.setCurrentTileIndex(1);
				mOptionsPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (mShareSprite.contains(pX, pY)) {
				mShareSprite.setCurrentTileIndex(1);
				mSharePressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			}
			break;
		case 6:
			if (mContinueWindowSprite.continueButtonPressed(pX, pY)) {
				mContinueButtonPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (mContinueWindowSprite.newGameButtonPressed(pX, pY)) {
				mNewGameButtonPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			}
			break;
		case 14:
			handleRateStatePress(pX, pY);
			break;
		}
		return true;
	}

	private void handleRateStatePress(float pX, float pY) {
		// Checks the state again, so calls made outside state 14 do nothing.
		if (14 == mState) {
			final RateWindowSprite rwSprite = mRateWindowSprite;
			if (rwSprite.okButtonContains(pX, pY)) {
				mRateOkPressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			} else if (rwSprite.nextTimeButtonContains(pX, pY)) {
				mRateNextTimePressed = true;
				if(mOptions.isSoundOn()){
					mShapeSelectSound.play();
				}
			}
		}
	}

	public interface IScore {
		void onAddDownScore();

		void onAddLineDeleteScore(int delLineCnt, int delLineScore);
	}

	void showWaitAnimations() {
		// All three countdown sprites are hidden first. The "3" sprite then appears after a 1
		// second delay, with its sound when sound is on.
		mWaitStep = 3;
		mWait3Sprite.disable();
		mWait2Sprite.disable();
		mWait1Sprite.disable();
		mWaitShowAlphaModifier.reset();
		mEngine.postDelay(1f, mShowWaitAnimationsRunnable);
	}

	private final Runnable mShowWaitAnimationsRunnable = new Runnable() {
		@Override
		public void run() {
			if(mOptions.isSoundOn()){
				mWaitStepSound.play();
			}
			mWait3Sprite.enable();
		}
	};

	Sound mShapeSelectSound;

	private Sound mDelete1Sound;

	private Sound mDelete2Sound;

	BgSprite mWait1Sprite;

	BgSprite mWait2Sprite;

	BgSprite mWait3Sprite;

	private BgSprite mCombo4Sprite;

	private BgSprite mCombo3Sprite;

	private BgSprite mCombo2Sprite;

	private BgSprite mCombo5Sprite;

	private TiledTextureRegion mBrickTextureRegion;

	private IShapeModifier mWaitShowAlphaModifier;

	private IShapeModifier mComboScaleModifier;

	private IShapeModifier mComboAlphaModifier;

	private TiledTextureRegion mNumberYellowTextureRegion;

	private TiledTextureRegion mNumberWhiteTextureRegion;

	private Font mWhiteFont;

	private Font mGrayFont;

	private CheckBoxSprite mSfxCheckboxSprite;

	private CheckBoxSprite mBgMusicCheckboxSprite;

	private CheckBoxSprite mForecastCheckboxSprite;
	private CheckBoxSprite mShowGhostCheckboxSprite;

	void showCombo(int comboCnt) {
		// A count of 0 or 1 shows nothing. Counts of 5 and above all use the five-combo sprite.
		if (comboCnt > 1) {
			mCombo2Sprite.disable();
			mCombo3Sprite.disable();
			mCombo4Sprite.disable();
			mCombo5Sprite.disable();

			// The modifiers are reset before a sprite is enabled, so a repeated combo replays its
			// animation from the start.
			mComboScaleModifier.reset();
			mComboAlphaModifier.reset();
			switch (comboCnt) {
			case 2:
				mCombo2Sprite.enable();
				break;
			case 3:
				mCombo3Sprite.enable();
				break;
			case 4:
				mCombo4Sprite.enable();
				break;
			default:
				mCombo5Sprite.enable();
			}
		}
	}

	private void startTetris() {
		// The score panel gets its values before the game logic starts at mLevel.
		mGameBackgroundSprite.setLevel(mLevel);
		mGameBackgroundSprite.setScore(mScore);
		mGameBackgroundSprite.setGoal(mGoal);

		mControlLogic.startGame(mLevel);
	}

	String getAssetPath(String assetFileName) {
		// An empty or null name throws instead of probing the bare directory prefixes.
		if (TextUtils.isEmpty(assetFileName)) {
			throw new RuntimeException("input file name is empty");
		}

		// Assets are looked up in this order: fit ratio with fit language, fit ratio with default
		// language, default ratio with fit language, then default ratio with default language. The
		// first path that opens is returned; if none opens, a RuntimeException is thrown.
		String path = mFitRatioFitLan + assetFileName;
		AssetManager am = getAssets();
		InputStream is = null;
		try {
			is = am.open(path);
		} catch (IOException e) {
			path = mFitRatioDefLan + assetFileName;
			try {
				is = am.open(path);
			} catch (IOException e1) {
				path = mDefRatioFitLan + assetFileName;
				try {
					is = am.open(path);
				} catch (IOException e2) {
					path = mDefRatioDefLan + assetFileName;
					try {
						is = am.open(path);
					} catch (IOException e3) {
						throw new RuntimeException("could not find asset file: "
								+ assetFileName);
					}
				}
			}
		}

		// The stream is opened only to check that the file exists, so it is closed here and only
		// the path is returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	String getSoundPath(String soundPath) {
		// Plain prefix concatenation with no existence check, unlike getAssetPath.
		return mSoundPath + soundPath;
	}

	String getMusicPath(String musicPath) {
		return mMusicPath + musicPath;
	}

	String getFontPath(String fontPath) {
		return mFontPath + fontPath;
	}

	private void loadOutWelcomeScene() {
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mMainScene.setLoadEffect(false);
				mMainScene.enableLoadingEffect(true);
			}
		});
	}

	private void resetController() {
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mControlLogic.reset();
			}
		});
	}

	private void loadOutScoreScene() {
		mEngine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				mScoreScene.setLoadEffect(false);
				mScoreScene.enableLoadingEffect(true);
			}
		});
	}

	public Sound getDelete1Sound() {
		return mDelete1Sound;
	}

	public Sound getDelete2Sound() {
		return mDelete2Sound;
	}

	public TiledTextureRegion getNumberYellowTextureRegion() {
		return mNumberYellowTextureRegion;
	}
	public TiledTextureRegion getNumberWhiteTextureRegion() {
		return mNumberWhiteTextureRegion;
	}

	public Font getWhiteFont() {
		return mWhiteFont;
	}
	public Font getGrayFont() {
		return mGrayFont;
	}

	public TiledTextureRegion getBrickRegionTextureRegion() {
		return mBrickTextureRegion;
	}

	public String getDataFilePath() {

		// The path is computed once and cached. A trailing slash is added so that callers can
		// append file names directly.
		if (TextUtils.isEmpty(mDataFilePath)) {
            File dir = this.getDir("data_file",Context.MODE_PRIVATE);
			String tmpStr = dir.getAbsolutePath();
			if (!tmpStr.endsWith("/")) {
				mDataFilePath = tmpStr + "/";
			} else {
				mDataFilePath = tmpStr;
			}
		}

		return mDataFilePath;
	}

	@SuppressWarnings("unused")
	private enum SCENE {
		WELCOME, STATISTIC, SETTING, GAME, HELP
	}

}
