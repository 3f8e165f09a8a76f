package com.gartelix.tetroblock;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartelix.api.clientprompt.RateUtil;
import com.gartelix.api.clientprompt.ShareUtil;
import com.gartelix.api.util.ApiHelpers;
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
import com.gartelix.tetroblock.texture.TetrisTiledTextureRegion;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.XRotationModifier;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {
	static final boolean _GOOGLE = true;
	static final float PLAY_BACKGROUND_MISC_DELAY = 1.5f;

	static final int STATE_MAIN = 0;
	static final int STATE_MAIN_STATISTIC = 2;
	static final int STATE_TOP_STATISTIC = 3;
	static final int STATE_GAME = 4;
	static final int STATE_PAUSE = 5;
	static final int STATE_CONTINUE_OR_NEW = 6;
	static final int STATE_SELECT_LEVEL = 7;
	static final int STATE_OPTIONS = 9;
	static final int STATE_GAMEOVER = 10;
	static final int STATE_TOP_10 = 11;
	static final int STATE_TOP_10_INPUT_NAME = 12;
	static final int STATE_GAME_SHOW_OPTIONS = 13;
	static final int STATE_RATE = 14;

	/**
	 * The engine posts this with a delay. The inner runnable forwards the visibility change to the
	 * UI thread, because views may only be changed there. The inner instance is created once and
	 * reused on every post.
	 */
	private final Runnable mUnShowAdRunnable = new Runnable() {
		private final Runnable _unShowAdUiRunnable = new Runnable() {
			@Override
			public void run() {
				mAdView.setVisibility(View.INVISIBLE);
			}
		};

		@Override
		public void run() {
			runOnUiThread(_unShowAdUiRunnable);
		}
	};

	public static final int VERTICAL_TILE_ENTRY_NUM = 20;

	public static final int HORIZONTAL_TILE_ENTRY_NUM = 10;

	/**
	 * 10 columns by 20 rows gives 200 cells.
	 */
	public static final int TILE_ENTRY_COUNT = HORIZONTAL_TILE_ENTRY_NUM * VERTICAL_TILE_ENTRY_NUM;

	public static final int TILE_CNT = 6;

	public static final int ONE_LEVEL_GOAL = 10;

	private static final float AD_SWITCH_DELAY = 1.0f;

	private static final int AD_REFRESH_INTERVAL = 20;

	public static final int ORIGINAL_CAMERA_HEIGHT = 480;

	private static final int ORIGINAL_CAMERA_WIDTH = 320;

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int LARGE_SCREEN_VALVE_WIDTH = 800;

	private static final int AD_BANNER_HEIGHT_BASE = 50;

	private int AD_BANNER_HEIGHT;

	private static final String KILL_BY_SYS = "tetro_kill_by_sys";

	private static final float CHECK_BOX_SLOP = 30.0f;

	protected static final String GOOGLE_PACKAGE_NAME = "com.gamempire.tetriz";

	private static final String LANGUAGE_ZH = "zh";

	private static final float MAIN_BUTTON_SLOP = 76.0f;

	protected static final String TAG = "GameActivity";

	public int CAMERA_WIDTH;

	public int CAMERA_HEIGHT;

	public int TILE_SIZE;

	public int APPEND_GAME_REGION_LEFT;

	public int APPEND_GAME_REGION_TOP;

	// ===========================================================
	// Fields
	// ===========================================================

	int mState = STATE_MAIN;

	/** Polls a few times for the screenshot file and shares it once it exists. */
	private class _screenShotCheckRunnable implements Runnable {
		/**
		 * Each request gets up to five checks 0.1 s apart, about half a second in total. If the
		 * file has not appeared by then, the runnable stops without sharing. A null or blank path
		 * leaves _chkFile null, and no check is ever made.
		 */
		private static final int _TOTAL_CHK_COUNT = 5;
		private int _count = 0;
		/**
		 * This is resolved once, when the activity's field is initialised, so later path changes
		 * are not seen here. The share step reads the path again.
		 */
		private File _chkFile;

		public _screenShotCheckRunnable() {
			String fileName = ApiHelpers.getGamempireScreenShotFilePath();
			if (fileName != null && fileName.trim().length() != 0) {
				_chkFile = new File(fileName);
				_count = 0;
			} else {
				_chkFile = null;
			}
		}

		/**
		 * Call this before each new post. Otherwise a previous request that used up its five
		 * checks leaves this one with none.
		 */
		public void reset() {
			_count = 0;
		}

		@Override
		public void run() {
			if (_chkFile != null && _count < _TOTAL_CHK_COUNT) {
				if (_chkFile.exists()) {
					runOnUiThread(mShareScreenShotRunnable);
				} else {
					_count++;
					mEngine.postDelay(0.1f, this);
				}
			}
		}
	}

	private BuildableTexture mBackgroundTexture;
	private TextureRegion mBackgroundTextureRegion;
	private TiledTextureRegion mBackTextureRegion;
	private TiledTextureRegion mTouchTextureRegion;
	private TiledTextureRegion mMainMenuButtonTextureRegion;

	private TiledTextureRegion mGestureTextureRegion;
	private TiledTextureRegion mTrailTextureRegion;

	private TiledTextureRegion mDel1TexRegion;
	private TiledTextureRegion mDel2TexRegion;
	private TiledTextureRegion mDel3TexRegion;
	private TiledTextureRegion mDel4TexRegion;

	private BuildableTexture mContentBuildableTexture;

	private BuildableTexture mNotificationBuildableTexture;
	private TextureRegion mRateBgTextureRegion;
	private TextureRegion mContinueWindowTextureRegion;

	private BuildableTexture mSupplementBuildableTexture;
	private TiledTextureRegion mBrickTextureRegion;
	private TiledTextureRegion mCollideTextureRegion;

	private TetrisTiledTextureRegion mWhiteCubeTextureRegion;

	private BuildableTexture mDefaultTexture1;
	private TextureRegion mGrayShaderTextureRegion;
	private TetrisTiledTextureRegion mLightTextureRegionBg;
	private TiledTextureRegion mCheckBoxTextureRegion;

	private BuildableTexture mDefaultTexture2;

	private TextureRegion mOptionsContentTextureRegion;

	private TextureRegion mStatisticContentTextureRegion;

	private TextureRegion mTitleTextureRegion;

	private MusicManager mMusicManager;

	private AdView mAdView;
	private RelativeLayout.LayoutParams adTopLayoutParams;
	private boolean mHasEnoughHeightForAd;
	private String mFitRatioFitLan;
	private String mFitRatioDefLan;
	private String mDefRatioFitLan;
	private String mDefRatioDefLan;

	private Location mUserLocation;

	private Camera camera;
	private BrickRegion mBrickRegion;
	private String mDataFilePath;
	private int mDisplayHeight;
	private int mDisplayWidth;
	private String mFontPath;
	BackgroundSprite mGameBackgroundSprite;
	private SceneEx mGameScene;
	private ImageView mImageViewInfo;
	private View mInputNameView;
	private SceneEx mLevelScene;
	private SceneEx mMainScene;
	private String mMusicPath;
	private XRotationModifier mNotifyWindowShowModifier;
	private Options mOptions;
	private RateUtil mRateHandler;
	RateWindowSprite mRateWindowSprite;
	private AdRequest mRequest;
	private SceneEx mScoreScene;
	public ScreenUtil.SCREEN mScreen;
	private SceneEx mSettingScene;
	private String mSoundPath;
	private TiledSprite mStatisticBackButtonSprite;
	private TiledTextureRegion mStatisticTextureRegion;
	private TiledTextureRegion mOptionsTextureRegion;
	private TiledTextureRegion mShareTextureRegion;
	private ViewGroup.LayoutParams mSurfaceViewLayoutParams;
	private boolean mWriteProgressToFileWhenScreenOff;
	private boolean mPlayGesturePressed;

	private boolean mRateNextTimePressed;
	BgSprite mWait1Sprite;
	BgSprite mWait2Sprite;
	BgSprite mWait3Sprite;
	TiledSprite mPauseButtonSprite;
	PauseWindowSprite mPauseWindowSprite;
	private Sprite mGrayShaderSprite;
	private ContinueWindowSprite mContinueWindowSprite;

	private TiledSprite mOptionsSprite;
	private TiledSprite mStatisticSprite;
	private TiledSprite mPlayTouchSprite;
	private TiledSprite mPlayGestureSprite;
	private TiledSprite mShareSprite;
	private Sprite mMainBackgroundSprite;

	private TiledTextureRegion mResumeButtonTextureRegion;
	private TiledTextureRegion mPauseButtonTextureRegion;
	private TiledTextureRegion mPauseNewGameButtonTextureRegion;
	private TiledTextureRegion mPauseOptionsButtonTextureRegion;

	private TiledTextureRegion mNewGameButtonTextureRegion;
	private TiledTextureRegion mContinueButtonTextureRegion;
	private TextureRegion mPauseWindowTextureRegion;
	private TiledTextureRegion mNextTimeTextureRegion;

	private TextureRegion mGameOverTop10TextureRegion;
	private TiledTextureRegion mGameOverRetryTextureRegion;

	private TiledTextureRegion mLevelPlayTextureRegion;

	private Sprite mOptionsBackgroundSprite;
	private TiledSprite mOptionsBackButtonSprite;
	private CheckBoxSprite mBgMusicCheckboxSprite;
	private CheckBoxSprite mSfxCheckboxSprite;
	private CheckBoxSprite mForecastCheckboxSprite;
	private CheckBoxSprite mShowGhostCheckboxSprite;

	private Sprite mStatisticBackgroundSprite;
	private Sprite mStatisticContentSprite;
	private Sprite mStatisticTitleSprite;

	private Sprite mOptionsTitleSprite;
	private Sprite mOptionsContentSprite;
	private Sprite mLevelModeSprite;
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
	private Sprite mLevelSceneBgSprite;

	private BgSprite mCombo2Sprite;
	private BgSprite mCombo3Sprite;
	private BgSprite mCombo4Sprite;
	private BgSprite mCombo5Sprite;
	private TextureRegion mCombo2TextureRegion;
	private TextureRegion mCombo3TextureRegion;
	private TextureRegion mCombo4TextureRegion;
	private TextureRegion mCombo5TextureRegion;
	private IShapeModifier mComboAlphaModifier;
	private IShapeModifier mComboScaleModifier;

	private ShapePool mShapePool;
	private boolean mPlayTouchPressed;
	private boolean mSharePressed;
	private boolean mStatisticPressed;
	private boolean mOptionsPressed;
	private boolean mBgMusicCheckBoxPressed;
	private boolean mSfxCheckBoxPressed;
	private boolean mForecastCheckBoxPressed;
	private boolean mShowGhostCheckBoxPressed;

	private boolean mContinueButtonPressed;
	private boolean mNewGameButtonPressed;
	private boolean mStatisticBackButtonPressed;
	private boolean mOptionsBackButtonPressed;
	private boolean mRateOkPressed;

	Top10Sprite mTop10Sprite;
	GameOverSprite mGameOverSprite;

	/**
	 * The list is preallocated for ten entries and still grows if more are added.
	 */
	private final ArrayList<ScoreItemSprite> mScore1to10Shapes = new ArrayList<ScoreItemSprite>(10);
	private int mLevel = -1;
	private int mScore = -1;
	private int mGoal = -1;

	private TiledTextureRegion mLevel1TextureRegion;
	private TiledTextureRegion mLevel2TextureRegion;
	private TiledTextureRegion mLevel3TextureRegion;
	private TiledTextureRegion mLevel4TextureRegion;
	private TiledTextureRegion mLevel5TextureRegion;
	private TiledTextureRegion mLevel6TextureRegion;
	private TiledTextureRegion mLevel7TextureRegion;
	private TiledTextureRegion mLevel8TextureRegion;
	private TiledTextureRegion mLevel9TextureRegion;
	private TiledTextureRegion mLevel10TextureRegion;
	private TiledTextureRegion mLevel11TextureRegion;
	private TiledTextureRegion mLevel12TextureRegion;
	private TiledTextureRegion mLevel13TextureRegion;
	private TiledTextureRegion mLevel14TextureRegion;
	private TiledTextureRegion mLevel15TextureRegion;

	private ScoreManager mScoreMgr;
	private ControlLogic mControlLogic;

	private TextureRegion mWait1TextureRegion;
	private TextureRegion mWait2TextureRegion;
	private TextureRegion mWait3TextureRegion;
	private IShapeModifier mWaitShowAlphaModifier;
	int mWaitStep = 3;

	@SuppressWarnings("unused")
	private Texture mGrayFontTexture;
	@SuppressWarnings("unused")
	private Font mGrayFont;
	private Texture mWhiteFontTexture;
	private Font mWhiteFont;
	private TextureRegion mNameInputBoxTextureRegion;

	private static final float NOTIFY_BUTTON_WIDTH = 60;
	private Sound mWaitStepSound;

	/** 动画FrameLength */
	public static final int ANIMATION_FRAMELENGTH = 600;
	Sound mGameOverSound;
	private Sound mLevelUpSound;

	private Sound mReadySound;
	Sound mAddSound;
	private Sound mDelete1Sound;
	private Sound mDelete2Sound;
	Sound mRotateSound;
	Sound mShapeSelectSound;
	Sound mMoveSound;
	Sound mDropSound;
	Sound mHoldSound;
	private String mShareFileName;

	private IShapeModifier mLevelUpAlphaModifier;

	private IShapeModifier mLevelUpMoveModifier;
	private TextureRegion mLevelUpTextureRegion;

	private LevelUpSprite mLevelUpSprite;

	/**
	 * These are the two strings handed to mInsertScoreRunnable. Index 0 goes to insertScore as it
	 * is, and index 1 is parsed as the score. Fill both before posting the runnable.
	 */
	private final String[] m2PairValues = new String[2];

	private TiledTextureRegion mOkBtnTextureRegion;
	private TiledTextureRegion mNumberWhiteTextureRegion;
	private TiledTextureRegion mNumberWhiteSmallTextureRegion;
	private TiledTextureRegion mNumberYellowTextureRegion;
	private LocationManager mLocationManager;

	/**
	 * Every callback is empty, so ad loads and failures are not acted upon.
	 */
	private final AdListener mAdListener = new AdListener() {
		@Override
		public void onReceiveAd(Ad ad) {
		}

		@Override
		public void onPresentScreen(Ad ad) {
		}

		@Override
		public void onLeaveApplication(Ad ad) {
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		}

		@Override
		public void onDismissScreen(Ad ad) {
		}
	};

	private final Runnable mRequestScreenShotRunnable = new Runnable() {
		@Override
		public void run() {
			// Order matters: the counter is reset before the first check is posted, and that check
			// runs 0.1 s after the request.
			mEngine.requestScreenShot();
			mScreenShotCheckRunnable.reset();
			mEngine.postDelay(0.1f, mScreenShotCheckRunnable);
		}
	};

	private final _screenShotCheckRunnable mScreenShotCheckRunnable = new _screenShotCheckRunnable();

	private final Runnable mShareScreenShotRunnable = new Runnable() {
		@Override
		public void run() {
			String top10ShareSubject = getString(R.string.share_subject_top10);
			String stringContent = getShareContentForTop10();
			// The path is read again at share time and is the same path the check runnable waited
			// on.
			String fileAbsDir = ApiHelpers.getGamempireScreenShotFilePath();
			ShareUtil.shareImageWithAbsDir(GameActivity.this, top10ShareSubject, stringContent, fileAbsDir);
		}
	};

	private final View.OnClickListener mNotifyViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetController();
			mImageViewInfo.setVisibility(View.INVISIBLE);
			// Dropping the reference lets the image be collected, and System.gc() only requests a
			// collection.
			mImageViewInfo = null;
			System.gc();
		}
	};

	private final View.OnTouchListener mNotifyViewTouchListener = new View.OnTouchListener() {
		private boolean _moved;
		private boolean _okButtonPressed;
		private float _px;
		private float _py;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float px = event.getX();
			float py = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					_px = px;
					_py = py;
					_moved = false;
					_okButtonPressed = false;
					notifyImageHandleDown(px, py);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Cancel is handled the same as up. The image closes only when the finger went
					// down on the button and never moved past the threshold.
					if (!_moved && _okButtonPressed) {
						resetController();
						mImageViewInfo.setVisibility(View.INVISIBLE);
						mImageViewInfo = null;
						System.gc();
					}
					break;
				case MotionEvent.ACTION_MOVE: {
					float deltaX = px - _px;
					float deltaY = py - _py;
					// The 60 threshold is measured in raw view pixels and is not scaled by the
					// ratio. Once it is crossed, the press stays cancelled for the rest of the
					// gesture, even if the finger returns.
					if ((float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 60.0f) {
						_moved = true;
						_okButtonPressed = false;
					}
					break;
				}
				default:
					break;
			}
			// Returning true consumes every event, so this listener keeps receiving the move and
			// up events of the gesture.
			return true;
		}

		/** Checks whether the touch lands on the OK button of the notification image. */
		private void notifyImageHandleDown(float px, float py) {
			// Touch coordinates arrive in view pixels, and dividing by mOptions.ratio maps them
			// into camera units. The button is a 60-unit square flush with the right edge, with
			// its top at 0.5611111 of the camera height. With a 320x480 camera it spans x 260..320
			// and y about 269.3..329.3.
			float x = px / mOptions.ratio;
			float y = py / mOptions.ratio;
			float left = CAMERA_WIDTH - NOTIFY_BUTTON_WIDTH;
			float right = left + NOTIFY_BUTTON_WIDTH;
			float top = 0.5611111f * CAMERA_HEIGHT;
			float bottom = top + NOTIFY_BUTTON_WIDTH;
			_okButtonPressed = left <= x && x <= right && top <= y && y <= bottom;
			if (_okButtonPressed && mOptions.isSoundOn()) {
				mShapeSelectSound.play();
			}
		}
	};

	private final Runnable mFinishUiRunnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	private final Runnable mHandleBackKeyRunnable = new Runnable() {
		@Override
		public void run() {
			switch (mState) {
				case STATE_MAIN:
					// finish() is posted to the UI thread rather than called directly. Any state
					// not listed also finishes the activity.
					runOnUiThread(mFinishUiRunnable);
					break;
				case STATE_MAIN_STATISTIC:
					switchToMainScene();
					break;
				case STATE_TOP_STATISTIC:
					unshowScores();
					clearScoreLevel();
					switchToLevelScene();
					break;
				case STATE_GAME:
					showPauseWindow(true);
					break;
				case STATE_PAUSE:
					hidePauseWindow();
					// When the screen has no spare height for the banner, the ad is hidden again a
					// quarter second after the pause window closes.
					if (!mHasEnoughHeightForAd) {
						runOnEngineUpdateThreadDelay(0.25f, mUnShowAdRunnable);
					}
					mState = STATE_GAME;
					break;
				case STATE_CONTINUE_OR_NEW:
					hideContinueWindow();
					mState = STATE_MAIN;
					break;
				case STATE_SELECT_LEVEL:
					switchToMainScene();
					break;
				case STATE_OPTIONS:
					switchToMainScene();
					break;
				case STATE_GAMEOVER:
					hidePauseWindow();
					hideGameOverWindow();
					unshowScores();
					// The pending flag and old data are cleared before returning to the main
					// scene, so the finished game is not kept as a pending game.
					mBrickRegion.setHasPendingGame(false);
					mBrickRegion.clearOldData();
					switchToMainScene();
					break;
				case STATE_TOP_10:
					hidePauseWindow();
					handleTop10Ok(null);
					break;
				case STATE_TOP_10_INPUT_NAME:
					// An empty name is passed when the input is left with back. The view is hidden
					// only after the entry has been handled.
					handleUserInputName("");
					hideTop10NameInputView();
					break;
				case STATE_GAME_SHOW_OPTIONS:
					switchToGameSceneAsPaused();
					break;
				case STATE_RATE:
					handleRateNextTime();
					break;
				default:
					runOnUiThread(mFinishUiRunnable);
					break;
			}
		}
	};

	private final Runnable mRateGoRunnable = new Runnable() {
		@Override
		public void run() {
			// The rating page is opened for this app's own package name, read when the runnable
			// runs.
			RateUtil.goRate(GameActivity.this, getPackageName());
		}
	};

	private final Runnable mInsertScoreRunnable = new Runnable() {
		@Override
		public void run() {
			// Element 1 must hold a decimal integer, or Integer.valueOf throws
			// NumberFormatException. The scores are written to file before the on-screen items are
			// refreshed.
			mScoreMgr.insertScore(m2PairValues[0], Integer.valueOf(m2PairValues[1]));
			mScoreMgr.writeToFile();
			udpateScoreItems();
		}
	};

	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The fix is stored and the load runnable run only while mOnGetLocationLoadAdRunnable
			// is non-null. Otherwise location updates are ignored.
			if (mOnGetLocationLoadAdRunnable != null) {
				mUserLocation = location;
				runOnUiThread(mOnGetLocationLoadAdRunnable);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

}
