package com.gartelix.tetroblock;

import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gartelix.api.clientprompt.RateUtil;
import com.gartelix.api.util.ScreenUtil;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.scene.SceneEx;
import com.gartelix.tetroblock.shape.BackgroundSprite;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.CheckBoxSprite;
import com.gartelix.tetroblock.shape.ContinueWindowSprite;
import com.gartelix.tetroblock.shape.GameOverSprite;
import com.gartelix.tetroblock.shape.LevelUpSprite;
import com.gartelix.tetroblock.shape.PauseWindowSprite;
import com.gartelix.tetroblock.shape.RateWindowSprite;
import com.gartelix.tetroblock.shape.ScoreItemSprite;
import com.gartelix.tetroblock.shape.Top10Sprite;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import java.util.ArrayList;
import java.util.LinkedList;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {

	public int CAMERA_WIDTH;
	public int CAMERA_HEIGHT;

	public int TILE_SIZE;
	public int APPEND_GAME_REGION_LEFT;
	public int APPEND_GAME_REGION_TOP;

	int mState = 0;
	private String mFitRatioFitLan;
	private String mFitRatioDefLan;
	private String mDefRatioFitLan;
	private String mDefRatioDefLan;

	private LocationManager mLocationManager;
	private AdView mAdView;
	private RateUtil mRateHandler;
	private Options mOptions;
	private MusicManager mMusicManager;
	private ScoreManager mScoreMgr;
	private AdRequest mRequest;

	RateWindowSprite mRateWindowSprite;
	BackgroundSprite mGameBackgroundSprite;
	TiledSprite mPauseButtonSprite;
	private TiledSprite mPlayTouchSprite;
	private TiledSprite mPlayGestureSprite;
	private CheckBoxSprite mBgMusicCheckboxSprite;
	private CheckBoxSprite mSfxCheckboxSprite;
	private CheckBoxSprite mForecastCheckboxSprite;
	private CheckBoxSprite mShowGhostCheckboxSprite;
	private TiledSprite mShareSprite;
	private TiledSprite mStatisticSprite;
	private TiledSprite mStatisticBackButtonSprite;
	private TiledSprite mOptionsSprite;
	private TiledSprite mOptionsBackButtonSprite;
	private BgSprite mCombo2Sprite;
	private BgSprite mCombo3Sprite;
	private BgSprite mCombo4Sprite;
	private BgSprite mCombo5Sprite;
	BgSprite mWait1Sprite;
	BgSprite mWait2Sprite;
	BgSprite mWait3Sprite;
	private TiledSprite mLevelPlaySprite;
	private TiledSprite mLevelEntry1Sprite;
	private TiledSprite mLevelEntry2Sprite;
	private TiledSprite mLevelEntry3Sprite;
	private TiledSprite mLevelEntry4Sprite;
	private TiledSprite mLevelEntry5Sprite;
	private TiledSprite mLevelEntry6Sprite;
	private TiledSprite mLevelEntry7Sprite;
	private TiledSprite mLevelEntry8Sprite;
	private TiledSprite mLevelEntry9Sprite;
	private TiledSprite mLevelEntry10Sprite;
	private TiledSprite mLevelEntry11Sprite;
	private TiledSprite mLevelEntry12Sprite;
	private TiledSprite mLevelEntry13Sprite;
	private TiledSprite mLevelEntry14Sprite;
	private TiledSprite mLevelEntry15Sprite;
	private ContinueWindowSprite mContinueWindowSprite ;
	PauseWindowSprite mPauseWindowSprite ;
	GameOverSprite mGameOverSprite ;
	private LevelUpSprite mLevelUpSprite ;
	Top10Sprite mTop10Sprite ;

	private Sprite mMainBackgroundSprite;
	private Sprite mOptionsTitleSprite;
	private Sprite mOptionsBackgroundSprite;
	private Sprite mOptionsContentSprite;
	private Sprite mStatisticTitleSprite;
	private Sprite mStatisticBackgroundSprite;
	private Sprite mStatisticContentSprite;
	private Sprite mGrayShaderSprite;
	private Sprite mLevelSceneBgSprite;
	private Sprite mLevelModeSprite;

	private SceneEx mLevelScene;
	private SceneEx mMainScene;
	private SceneEx mGameScene;
	private SceneEx mScoreScene;
	private SceneEx mSettingScene;

	private BrickRegion mBrickRegion;
	private ControlLogic mControlLogic;

	private final ArrayList<ScoreItemSprite> mScore1to10Shapes = new ArrayList<ScoreItemSprite>(10);

	private ImageView mImageViewInfo;

	private String mShareFileName;

	/**
	 * Picks camera size, tile grid and asset folders from the screen ratio and language. Throws on
	 * a null ratio, a null or empty language, or a ratio other than SCREEN_15 and SCREEN_1667.
	 */
	private void initByScreen(ScreenUtil.SCREEN screenRadio, String linguaRadio) {
		if (screenRadio == null || linguaRadio == null || linguaRadio.length() == 0) {
			throw new RuntimeException("invalid input");
		}
		// Reset before appending so a second call does not stack folder prefixes.
		mFitRatioFitLan = "";
		mFitRatioDefLan = "";
		mDefRatioFitLan = "";
		mDefRatioDefLan = "";

		if (ScreenUtil.SCREEN.SCREEN_15 == screenRadio) {
			CAMERA_WIDTH = 640;
			CAMERA_HEIGHT = 960;
			TILE_SIZE = 40;
			// The left margin is always three tiles: 3 * 40 = 120 here and 3 * 45 = 135 below.
			APPEND_GAME_REGION_LEFT = 120;
			APPEND_GAME_REGION_TOP = 108;

			// Each path is the resolution folder followed by the language folder. For SCREEN_15
			// and "zh_CN" the results are "img640x960/zh/", "img640x960/en/", "img720x1200/zh/"
			// and "img720x1200/en/". The "Def" variants fall back to 720x1200 and English.
			mFitRatioFitLan += "img640x960/";
			mFitRatioDefLan += "img640x960/";
			mDefRatioFitLan += "img720x1200/";
			mDefRatioDefLan += "img720x1200/";
		} else if (ScreenUtil.SCREEN.SCREEN_1667 == screenRadio) {
			CAMERA_WIDTH = 720;
			CAMERA_HEIGHT = 1200;
			TILE_SIZE = 45;
			APPEND_GAME_REGION_LEFT = 135;
			APPEND_GAME_REGION_TOP = 202;

			mFitRatioFitLan += "img720x1200/";
			mFitRatioDefLan += "img720x1200/";
			mDefRatioFitLan += "img720x1200/";
			mDefRatioDefLan += "img720x1200/";
		} else {
			throw new RuntimeException("unknown screen ratio");
		}
		// Runs for both ratios, after the size fields are set.
		init1667Textures();

		// Any language string containing "zh" selects the Chinese folders and share image;
		// everything else gets English.
		if (TextUtils.isEmpty(linguaRadio) == false && ("zh".equals(linguaRadio) || linguaRadio.contains("zh") == true)) {
			mFitRatioFitLan += "zh/";
			mFitRatioDefLan += "en/";
			mDefRatioFitLan += "zh/";
			mDefRatioDefLan += "en/";
			mShareFileName = "share_cn.jpg";
		} else {
			mFitRatioFitLan += "en/";
			mFitRatioDefLan += "en/";
			mDefRatioFitLan += "en/";
			mDefRatioDefLan += "en/";
			mShareFileName = "share_en.jpg";
		}
	}

	private void handleBackKey() {
		// Runs on the engine update thread, so the scene change does not race the running frame.
		mEngine.runOnUpdateThread(mHandleBackKeyRunnable);
	}
	// ===========================================================
	// Methods
	// ===========================================================

	private void loadOptionsScene() {
		ILayer l = mSettingScene.getBottomLayer();
		l.addEntity(mOptionsBackgroundSprite);
		l.addEntity(mOptionsTitleSprite);
		l.addEntity(mOptionsContentSprite);
		l.addEntity(mBgMusicCheckboxSprite);
		l.addEntity(mSfxCheckboxSprite);
		l.addEntity(mForecastCheckboxSprite);
		l.addEntity(mShowGhostCheckboxSprite);
		l.addEntity(mOptionsBackButtonSprite);

		mSettingScene.setOnSceneTouchListener(mOptionsSceneOnTouchListener);
	}

	private void loadStatisticScene() {
		// Needs at least ten stored scores and exactly ten item sprites, or the lookups below
		// throw IndexOutOfBoundsException.
		udpateScoreItems();
		mScoreScene.getBottomLayer().addEntity(mStatisticBackgroundSprite);
		mScoreScene.getBottomLayer().addEntity(mStatisticTitleSprite);
		mScoreScene.getBottomLayer().addEntity(mStatisticContentSprite);
		for (int i = 0; i < 10; ++i) {
			ScoreItemSprite item = mScore1to10Shapes.get(i);
			mScoreScene.getBottomLayer().addEntity(item);
		}
		mScoreScene.getBottomLayer().addEntity(mStatisticBackButtonSprite);

		mScoreScene.setOnSceneTouchListener(mScoreSceneOnTouchListener);
	}

	private void udpateScoreItems() {
		LinkedList<ScoreManager.Score> scores = mScoreMgr.getScores();
		// Copies the top ten scores into the item sprites by rank, so the sprites must exist
		// before this runs.
		for (int i = 0; i < 10; ++i) {
			ScoreManager.Score score = scores.get(i);
			ScoreItemSprite si = mScore1to10Shapes.get(i);
			si.setName(score.getName());
			si.setScore(score.getValue());
		}
	}

	private void loadHelpScene() {

	}

	private void loadMainScene() {
		mMainScene.getBottomLayer().addEntity(mMainBackgroundSprite);
		mMainScene.getBottomLayer().addEntity(mPlayGestureSprite);
		mMainScene.getBottomLayer().addEntity(mPlayTouchSprite);
		mMainScene.getBottomLayer().addEntity(mStatisticSprite);
		mMainScene.getBottomLayer().addEntity(mOptionsSprite);
		mMainScene.getBottomLayer().addEntity(mShareSprite);

		// Entities draw in the order they are added. The gray shader goes after the menu buttons
		// and before the two popup windows, so it dims the menu but not the popups.
		mMainScene.getBottomLayer().addEntity(mGrayShaderSprite);
		mMainScene.getBottomLayer().addEntity(mContinueWindowSprite);
		mMainScene.getBottomLayer().addEntity(mRateWindowSprite);

		mMainScene.setOnSceneTouchListener(mMainSceneOnTouchListener);
	}

	private void loadLevelScene() {
		ILayer l = mLevelScene.getTopLayer();
		l.addEntity(mLevelSceneBgSprite);
		l.addEntity(mLevelModeSprite);
		l.addEntity(mLevelEntry1Sprite);
		l.addEntity(mLevelEntry2Sprite);
		l.addEntity(mLevelEntry3Sprite);
		l.addEntity(mLevelEntry4Sprite);
		l.addEntity(mLevelEntry5Sprite);
		l.addEntity(mLevelEntry6Sprite);
		l.addEntity(mLevelEntry7Sprite);
		l.addEntity(mLevelEntry8Sprite);
		l.addEntity(mLevelEntry9Sprite);
		l.addEntity(mLevelEntry10Sprite);
		l.addEntity(mLevelEntry11Sprite);
		l.addEntity(mLevelEntry12Sprite);
		l.addEntity(mLevelEntry13Sprite);
		l.addEntity(mLevelEntry14Sprite);
		l.addEntity(mLevelEntry15Sprite);
		l.addEntity(mLevelPlaySprite);

		mLevelScene.setOnSceneTouchListener(mLevelSceneTouchListener);
	}

	private void loadGameScene() {
		mGameScene.getBottomLayer().addEntity(mGameBackgroundSprite);
		mGameScene.getBottomLayer().addEntity(mPauseButtonSprite);
		mBrickRegion.addToScene(mGameScene.getBottomLayer());

		mGameScene.getTopLayer().addEntity(mWait3Sprite);
		mGameScene.getTopLayer().addEntity(mWait2Sprite);
		mGameScene.getTopLayer().addEntity(mWait1Sprite);
		mGameScene.getTopLayer().addEntity(mCombo2Sprite);
		mGameScene.getTopLayer().addEntity(mCombo3Sprite);
		mGameScene.getTopLayer().addEntity(mCombo4Sprite);
		mGameScene.getTopLayer().addEntity(mCombo5Sprite);
		mLevelUpSprite.addToScene(mGameScene.getTopLayer());
		// Same layering here: the shader covers the board, wait, combo and level-up overlays but
		// sits below the pause, game-over and top-10 windows.
		mGameScene.getTopLayer().addEntity(mGrayShaderSprite);
		mGameScene.getTopLayer().addEntity(mPauseWindowSprite);
		mGameScene.getTopLayer().addEntity(mGameOverSprite);
		mGameScene.getTopLayer().addEntity(mTop10Sprite);
	}


	@Override
	public void onLoadComplete() {
		// The engine starts first so the delayed task posted by showWaitLoading actually runs.
		mEngine.start();
		showWaitLoading();
		super.onLoadComplete();
	}

	void playBackgroundMusic(float delay) {
		if (mOptions.isMusicOn() == true) {
			// A delay of zero or less plays on the next update; otherwise the start waits for the
			// given delay.
			if (delay <= 0)
				mEngine.runOnUpdateThread(mPlayBgMusicRunnable);
			else 
				mEngine.postDelay(delay, mPlayBgMusicRunnable);
		}
	}

	void stopBackgroundMusic() {
		mMusicManager.releaseAll();
	}

	private void showWaitLoading() {
		mEngine.postDelay(0.4f, new Runnable() {

			@Override
			public void run() {
				// Views may only be changed on the UI thread. The scene switch below stays on the
				// engine thread.
				GameActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mImageViewInfo.setVisibility(View.INVISIBLE);
						loadAdmobAd();
					}
				});
				mEngine.setScene(mMainScene);
				mControlLogic.setGameReady(true);
				mState = 0;
				// show the rate prompt over the main scene
				if (mRateHandler.shouldRate(GameActivity.this)) {
					mGrayShaderSprite.enable();
					mRateWindowSprite.enable();
					// The state used while the rate window is open over the main scene.
					mState = 14;
				}
			}

		});
	}

	private void loadAdmobAd() {
		if (mAdView != null) {
			mRequest = new AdRequest();
			if (mLocationManager == null) {
				mAdView.loadAd(mRequest);
			} else {
				Location loc = null;
				// Exceptions are swallowed, so a missing provider or permission leaves loc null.
				// The ad then loads without a location.
				try {
					loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {}
				if (loc != null) {
					mRequest.setLocation(loc);
				}
				mAdView.loadAd(mRequest);

				if (mLocationListener != null) {
					try {
						// Asks for network updates at most every 60000 ms (one minute) or after
						// 0.5 m of movement.
						mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 
							60000, 
							(float)0.5, 
							mLocationListener);
					} catch (Exception e) {}
				}
			}
		}
	}
}
