/*
 * Runs a falling-block puzzle game on AndEngine. The load callbacks run in order: onLoadEngine
 * measures the display and picks a design resolution and asset folders, onLoadResources packs
 * textures and loads sounds, onLoadScene builds five scenes and their sprites, and onLoadComplete
 * starts the engine and later shows the main scene. The int field mState records which scene or
 * overlay is showing. Each scene's touch listener, the back-key runnable and the lifecycle
 * callbacks read it to decide what an input means, and the scene-switch methods set it. Score,
 * level and goal sit in mScore, mLevel and mGoal, which the IScore listener updates for the board
 * region. Work moves between the engine update thread (runOnUpdateThread, postDelay) and the
 * Android UI thread (runOnUiThread), and ShapePool keeps spare block shapes for reuse.
 */
package com.gartelix.tetroblock;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLES20;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelix.api.clientprompt.RateUtil;
import com.gartelix.api.clientprompt.ShareUtil;
import com.gartelix.api.util.ApiHelpers;
import com.gartelix.api.util.Debug;
import com.gartelix.api.util.ScreenUtil;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.scene.SceneEx;
import com.gartelix.tetroblock.shape.BackgroundSprite;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.CheckBoxSprite;
import com.gartelix.tetroblock.shape.ContinueWindowSprite;
import com.gartelix.tetroblock.shape.CounterSevenShape;
import com.gartelix.tetroblock.shape.CounterZShape;
import com.gartelix.tetroblock.shape.CubicLeftPlusShape;
import com.gartelix.tetroblock.shape.CubicLeftShape;
import com.gartelix.tetroblock.shape.CubicRightPlusShape;
import com.gartelix.tetroblock.shape.CubicRightShape;
import com.gartelix.tetroblock.shape.GameOverSprite;
import com.gartelix.tetroblock.shape.LSmallShape;
import com.gartelix.tetroblock.shape.LevelUpSprite;
import com.gartelix.tetroblock.shape.LineLongShape;
import com.gartelix.tetroblock.shape.LineShortShape;
import com.gartelix.tetroblock.shape.PauseWindowSprite;
import com.gartelix.tetroblock.shape.RateWindowSprite;
import com.gartelix.tetroblock.shape.ScoreItemSprite;
import com.gartelix.tetroblock.shape.SevenShape;
import com.gartelix.tetroblock.shape.TetrisShape;
import com.gartelix.tetroblock.shape.Top10Sprite;
import com.gartelix.tetroblock.shape.ZShape;
import com.gartelix.tetroblock.texture.TetrisTextureRegionFactory;
import com.gartelix.tetroblock.texture.TetrisTiledTextureRegion;
import com.gartelix.tetroblock.util.Helpers;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.AlphaModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.shape.modifier.XRotationModifier;
import org.anddev.andengine.entity.shape.modifier.ease.AccelerateIn;
import org.anddev.andengine.entity.shape.modifier.ease.BeginAndEndQuickMiddleSlowNotCircle;
import org.anddev.andengine.entity.shape.modifier.ease.CircularTransformBeginAndEndQuick;
import org.anddev.andengine.entity.shape.modifier.ease.DecelerateIn;
import org.anddev.andengine.entity.shape.modifier.ease.DecelerateOverShootIn;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.builder.BlackPawnTextureBuilder;
import org.anddev.andengine.opengl.texture.builder.ITextureBuilder;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * The base activity calls onLoadEngine before onSetContentView, and onSetContentView depends on
 * that order because it reads mSurfaceViewLayoutParams, mOptions and AD_BANNER_HEIGHT, which
 * onLoadEngine sets.
 */
public class GameActivity extends BaseGameActivity {
	static final boolean _GOOGLE = true;
	static final float PLAY_BACKGROUND_MISC_DELAY = 1.5f;

	/**
	 * Values stored in mState. The code only compares them for equality in switches and == tests,
	 * so the gaps in the numbering carry no meaning.
	 */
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
	 * This runnable is posted on the engine thread by the delay helpers. It forwards to the UI
	 * thread because the AdView is an Android view, and its visibility may only be changed on the
	 * UI thread.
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

	/**
	 * The board is 10 columns by 20 rows, so TILE_ENTRY_COUNT is 200 cells. The row count also
	 * gives the board height used for the level-up animation: 20 rows times TILE_SIZE.
	 */
	public static final int VERTICAL_TILE_ENTRY_NUM = 20;

	public static final int HORIZONTAL_TILE_ENTRY_NUM = 10;

	public static final int TILE_ENTRY_COUNT = HORIZONTAL_TILE_ENTRY_NUM * VERTICAL_TILE_ENTRY_NUM;

	/**
	 * This equals the tile count the brick texture is split into in onLoadResources (6 by 1).
	 */
	public static final int TILE_CNT = 6;

	/**
	 * Lines to clear per level. The level scene starts a game with goal mLevel * 10, so level 3
	 * starts needing 30 lines. After each level up the goal resets to 10 minus any overflow lines.
	 */
	public static final int ONE_LEVEL_GOAL = 10;

	private static final float AD_SWITCH_DELAY = 1.0f;

	private static final int AD_REFRESH_INTERVAL = 20;

	public static final int ORIGINAL_CAMERA_HEIGHT = 480;

	private static final int ORIGINAL_CAMERA_WIDTH = 320;

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int LARGE_SCREEN_VALVE_WIDTH = 800;

	/**
	 * Banner height in density-independent units. onLoadEngine scales it by the display density
	 * into AD_BANNER_HEIGHT.
	 */
	private static final int AD_BANNER_HEIGHT_BASE = 50;

	/**
	 * Pixel height of the banner, ceil(50 * density). For example, density 1.5 gives 75 and
	 * density 2.625 gives ceil(131.25) = 132. onSetContentView passes it to the base class to
	 * decide whether the banner fits above the game surface.
	 */
	private int AD_BANNER_HEIGHT;

	private static final String KILL_BY_SYS = "tetro_kill_by_sys";

	/**
	 * A drag longer than this many scene units drops a pending check-box press in the options
	 * scene. It is shorter than MAIN_BUTTON_SLOP, so a check box cancels sooner than the back
	 * button.
	 */
	private static final float CHECK_BOX_SLOP = 30.0f;

	protected static final String GOOGLE_PACKAGE_NAME = "com.gamempire.tetriz";

	/**
	 * initByScreen matches this against the locale language either exactly or as a substring, and
	 * on a match switches the preferred asset folder to "zh/".
	 */
	private static final String LANGUAGE_ZH = "zh";

	/**
	 * A drag longer than this many scene units between DOWN and the current MOVE cancels a pending
	 * button press in the main, statistic and options scenes.
	 */
	private static final float MAIN_BUTTON_SLOP = 76.0f;

	protected static final String TAG = "GameActivity";

	/**
	 * Design resolution in scene units, set by initByScreen to 640x960 or 720x1200. The camera,
	 * full-screen sprites and the font scale all use it.
	 */
	public int CAMERA_WIDTH;

	public int CAMERA_HEIGHT;

	/**
	 * Side of one board cell in scene units: 40 on the 640-wide layout and 45 on the 720-wide one.
	 */
	public int TILE_SIZE;

	/**
	 * Scene coordinates of the board's top-left corner. Pooled shapes are created at this origin.
	 * With 10 cells of 40 units starting at 120, the board spans x 120 to 520 on the 640-wide
	 * layout.
	 */
	public int APPEND_GAME_REGION_LEFT;

	public int APPEND_GAME_REGION_TOP;

	// ===========================================================
	// Fields
	// ===========================================================

	int mState = STATE_MAIN;

	/** Polls a few times for the screenshot file and shares it once it exists. */
	private class ScreenShotCheckRunnable implements Runnable {
		/**
		 * With 0.1 s between checks, run gives up after five missed looks and shares nothing.
		 */
		private static final int _TOTAL_CHK_COUNT = 5;
		private int _count = 0;
		/**
		 * Null when ApiHelpers returns no path or a blank one. run then does nothing, so sharing
		 * the top-10 screenshot never happens.
		 */
		private File _chkFile;

		public ScreenShotCheckRunnable() {
			String fileName = ApiHelpers.getGamempireScreenShotFilePath();
			if (fileName != null && fileName.trim().length() != 0) {
				_chkFile = new File(fileName);
				_count = 0;
			} else {
				_chkFile = null;
			}
		}

		/**
		 * Must be called before each new screenshot. After one timed-out wait the counter stays at
		 * 5, and the next run would return at once.
		 */
		public void reset() {
			_count = 0;
		}

		@Override
		public void run() {
			// The file is probed once per call. When it exists, sharing is handed to the UI thread
			// and the chain stops. Otherwise the runnable re-posts itself to the engine after 0.1
			// s.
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

	/**
	 * Atlas for the scene backgrounds, wait countdown images, number strips, level buttons and
	 * main-menu buttons. onLoadResources packs it at 1024x2048.
	 */
	private BuildableTexture mBackgroundTexture;
	/**
	 * Shared by the game, main, statistic, options and level background sprites. Each scene switch
	 * calls setNewTexture on it, so all these sprites show whichever image was set last.
	 */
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

	/**
	 * Atlas for the statistic content, rate background, play buttons, combo and level-up badges
	 * and the brick tiles.
	 */
	private BuildableTexture mContentBuildableTexture;

	private BuildableTexture mNotificationBuildableTexture;
	private TextureRegion mRateBgTextureRegion;
	private TextureRegion mContinueWindowTextureRegion;

	private BuildableTexture mSupplementBuildableTexture;
	/**
	 * Brick tiles split 6 by 1. Pooled shapes are switched back to this region whenever they are
	 * handed out, which undoes any ghost texture from an earlier use.
	 */
	private TiledTextureRegion mBrickTextureRegion;
	private TiledTextureRegion mCollideTextureRegion;

	/**
	 * Two-tile white cube image that ShapePool gives to ghost shapes in place of the brick tiles.
	 */
	private TetrisTiledTextureRegion mWhiteCubeTextureRegion;

	private BuildableTexture mDefaultTexture1;
	private TextureRegion mGrayShaderTextureRegion;
	private TetrisTiledTextureRegion mLightTextureRegionBg;
	private TiledTextureRegion mCheckBoxTextureRegion;

	private BuildableTexture mDefaultTexture2;

	private TextureRegion mOptionsContentTextureRegion;

	private TextureRegion mStatisticContentTextureRegion;

	/**
	 * Shared by the level, options and statistic title sprites. switchToLevelScene,
	 * switchToOptionsScene and switchToStatisticScene each swap its image before showing their
	 * scene.
	 */
	private TextureRegion mTitleTextureRegion;

	/**
	 * Holds the looping background music. Its hasEntity check stops a second track from starting,
	 * and releaseAll stops and frees the music.
	 */
	private MusicManager mMusicManager;

	/**
	 * Created in onSetContentView, hidden and shown through mUnShowAdRunnable and mShowAdRunnable,
	 * and destroyed and nulled in onDestroy.
	 */
	private AdView mAdView;
	private RelativeLayout.LayoutParams adTopLayoutParams;
	/**
	 * True when the display leaves room for the banner above the game surface. The surface is then
	 * bottom-aligned and the banner stays visible during play. When false, the banner would
	 * overlap the surface, so entering play hides it.
	 */
	private boolean mHasEnoughHeightForAd;
	/**
	 * Four folder prefixes that getAssetPath tries in this order: fitting resolution with fitting
	 * language, fitting resolution in English, default 720x1200 with fitting language, and default
	 * 720x1200 in English.
	 */
	private String mFitRatioFitLan;
	private String mFitRatioDefLan;
	private String mDefRatioFitLan;
	private String mDefRatioDefLan;

	/**
	 * Location from the first update after loadAdmobAd registered the listener. It is attached to
	 * one more ad request and cleared in onDestroy.
	 */
	private Location mUserLocation;

	private Camera camera;
	private BrickRegion mBrickRegion;
	/**
	 * Cache for getDataFilePath. Once set it always ends with "/".
	 */
	private String mDataFilePath;
	/**
	 * Display size in pixels. getXMoveCellDist and getFlingDownValveDist use it to turn tile sizes
	 * into touch distances.
	 */
	private int mDisplayHeight;
	private int mDisplayWidth;
	private String mFontPath;
	/**
	 * Game background that also draws the score, level and goal. unshowScores writes -1 to all
	 * three.
	 */
	BackgroundSprite mGameBackgroundSprite;
	private SceneEx mGameScene;
	/**
	 * First shows the loading image over the surface, then is reused for the one-time touch-mode
	 * hint. The hint's click listener sets it to null after hiding it.
	 */
	private ImageView mImageViewInfo;
	/**
	 * Name-entry dialog inflated from a layout. It stays in the view tree and is only made visible
	 * or invisible.
	 */
	private View mInputNameView;
	private SceneEx mLevelScene;
	private SceneEx mMainScene;
	private String mMusicPath;
	/**
	 * One flip-in animation (0.18 s, X rotation 90 to 0) shared by the continue, pause, game-over
	 * and top-10 windows. Each user resets it and sets its own rotation to 90 before enabling.
	 */
	private XRotationModifier mNotifyWindowShowModifier;
	/**
	 * Created in onLoadEngine. It holds the display facts (density, large screen, language, ratio)
	 * as well as the saved sound, music, forecast, ghost and mode settings.
	 */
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
	/**
	 * Set when onPause wrote in-game progress to the board's file. onResume then calls
	 * deleteOccupyFile and clears the flag, so the deletion happens once per pause.
	 */
	private boolean mWriteProgressToFileWhenScreenOff;
	/**
	 * Like the other *Pressed flags below, this remembers which button a DOWN hit. The matching UP
	 * acts on it unless a drag past the slop has cleared it.
	 */
	private boolean mPlayGesturePressed;

	private boolean mRateNextTimePressed;
	/**
	 * Countdown sprites for 3, 2 and 1. They share mWaitShowAlphaModifier, and
	 * mWaitShowModifierListener enables them one after another.
	 */
	BgSprite mWait1Sprite;
	BgSprite mWait2Sprite;
	BgSprite mWait3Sprite;
	TiledSprite mPauseButtonSprite;
	PauseWindowSprite mPauseWindowSprite;
	/**
	 * Full-screen dimming sprite added to both the main scene's bottom layer and the game scene's
	 * top layer. Windows are added after it, so they draw above the dim.
	 */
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

	/**
	 * Combo badges for 2, 3, 4 and 5-or-more. They share one position, one scale modifier and one
	 * alpha modifier, and showCombo enables at most one at a time.
	 */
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
	 * Ten score rows. Row i shows the i-th entry from ScoreManager.getScores(). initSprite15 or
	 * initSprite1667 adds exactly ten rows.
	 */
	private final ArrayList<ScoreItemSprite> mScore1to10Shapes = new ArrayList<ScoreItemSprite>(10);
	/**
	 * -1 until a game is set up. switchToLevelScene sets 1 and the level entries set 1 to 15. A
	 * level up during play increments it with no upper bound in this class.
	 */
	private int mLevel = -1;
	/**
	 * Running score of the current game. Points use the level at the moment lines are cleared.
	 */
	private int mScore = -1;
	/**
	 * Lines still to clear before the next level. mScoreListener lowers it and refills it to 10
	 * minus any overflow on a level up.
	 */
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
	/**
	 * One 1-second fade from opaque to clear, shared by the three countdown sprites. Each time it
	 * finishes, mWaitShowModifierListener moves mWaitStep on and resets it for the next sprite.
	 */
	private IShapeModifier mWaitShowAlphaModifier;
	/**
	 * Countdown position: 3, then 2, then 1. showWaitAnimations sets it back to 3.
	 */
	int mWaitStep = 3;

	@SuppressWarnings("unused")
	private Texture mGrayFontTexture;
	@SuppressWarnings("unused")
	private Font mGrayFont;
	/**
	 * 256x256, or 512x512 on large screens, sized in initTextures.
	 */
	private Texture mWhiteFontTexture;
	private Font mWhiteFont;
	private TextureRegion mNameInputBoxTextureRegion;

	/**
	 * Side of the square OK hit area on the hint image, in scene units.
	 */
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
	/**
	 * "share_cn.jpg" or "share_en.jpg", chosen in initByScreen from the language.
	 */
	private String mShareFileName;

	/**
	 * The level-up badge rises over 1.6 s while fading over 1.8 s. The listener on the longer
	 * alpha modifier ends the effect.
	 */
	private IShapeModifier mLevelUpAlphaModifier;

	private IShapeModifier mLevelUpMoveModifier;
	private TextureRegion mLevelUpTextureRegion;

	private LevelUpSprite mLevelUpSprite;

	/**
	 * Index 0 holds the player name and index 1 the score as a decimal string. onSaveInstanceState
	 * writes this same array into the bundle, and onRestoreInstanceState copies a saved pair back
	 * into it.
	 */
	private final String[] mSavedNameAndScore = new String[2];

	private TiledTextureRegion mOkBtnTextureRegion;
	private TiledTextureRegion mNumberWhiteTextureRegion;
	private TiledTextureRegion mNumberWhiteSmallTextureRegion;
	private TiledTextureRegion mNumberYellowTextureRegion;
	/**
	 * Obtained in gameInit. mOnGetLocationLoadAdRunnable sets it to null after the first location
	 * update, so later loadAdmobAd calls take the no-location path.
	 */
	private LocationManager mLocationManager;

	/**
	 * Every callback is empty, so ad load failures and clicks have no effect on game state.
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

	/**
	 * Runs on the update thread. It asks the engine for a screenshot, resets the check counter,
	 * and starts polling for the file 0.1 s later.
	 */
	private final Runnable mRequestScreenShotRunnable = new Runnable() {
		@Override
		public void run() {
			mEngine.requestScreenShot();
			mScreenShotCheckRunnable.reset();
			mEngine.postDelay(0.1f, mScreenShotCheckRunnable);
		}
	};

	/**
	 * Declared after mRequestScreenShotRunnable but only read when that runnable runs, by which
	 * time all field initializers have finished.
	 */
	private final ScreenShotCheckRunnable mScreenShotCheckRunnable = new ScreenShotCheckRunnable();

	/**
	 * Runs on the UI thread once the screenshot file exists. It shares that file with the top-10
	 * subject and text.
	 */
	private final Runnable mShareScreenShotRunnable = new Runnable() {
		@Override
		public void run() {
			String top10ShareSubject = getString(R.string.share_subject_top10);
			String stringContent = getShareContentForTop10();
			String fileAbsDir = ApiHelpers.getGamempireScreenShotFilePath();
			ShareUtil.shareImageWithAbsDir(GameActivity.this, top10ShareSubject, stringContent, fileAbsDir);
		}
	};

	/**
	 * Dismisses the touch-mode hint. The controller reset goes to the update thread, and dropping
	 * the ImageView reference lets its bitmap be collected; System.gc only asks for that.
	 */
	private final View.OnClickListener mNotifyViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			resetController();
			mImageViewInfo.setVisibility(View.INVISIBLE);
			mImageViewInfo = null;
			System.gc();
		}
	};

	/**
	 * Treats a tap on the hint image's OK area as a dismissal. A drag over 60 pixels after DOWN
	 * cancels it, and the listener consumes every event it receives.
	 */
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
					// This distance is in raw view pixels, unlike the hit test below, which
					// converts to scene units first.
					if ((float) Math.sqrt(deltaX * deltaX + deltaY * deltaY) > 60.0f) {
						_moved = true;
						_okButtonPressed = false;
					}
					break;
				}
				default:
					break;
			}
			return true;
		}

		/** Checks whether the touch lands on the OK button of the notification image. */
		private void notifyImageHandleDown(float px, float py) {
			// View pixels become scene units by dividing by mOptions.ratio, which onLoadEngine
			// sets to the display density. For example, a touch at x 1200 with density 2 lands at
			// scene x 600.
			float x = px / mOptions.ratio;
			float y = py / mOptions.ratio;
			float left = CAMERA_WIDTH - NOTIFY_BUTTON_WIDTH;
			float right = left + NOTIFY_BUTTON_WIDTH;
			// On a 640x960 layout the OK area spans x 580 to 640 and y 0.5611111 * 960 = 538.7 to
			// 598.7.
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

	/**
	 * Runs on the engine update thread via handleBackKey, and maps the current mState to a back
	 * action.
	 */
	private final Runnable mHandleBackKeyRunnable = new Runnable() {
		@Override
		public void run() {
			switch (mState) {
				case STATE_MAIN:
					// Finishing the activity is handed to the UI thread because this runnable runs
					// on the engine thread.
					runOnUiThread(mFinishUiRunnable);
					break;
				case STATE_MAIN_STATISTIC:
					switchToMainScene();
					break;
				// Same path as the statistic scene's back button when it was opened from the
				// top-10 flow: clear the board readouts, forget the score, and return to level
				// selection.
				case STATE_TOP_STATISTIC:
					unshowScores();
					clearScoreLevel();
					switchToLevelScene();
					break;
				case STATE_GAME:
					// Back during play opens the pause window with its flip animation, which also
					// sets STATE_PAUSE and schedules the banner.
					showPauseWindow(true);
					break;
				case STATE_PAUSE:
					// Resumes play. The banner is hidden after 0.25 s only when it would overlap
					// the surface.
					hidePauseWindow();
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
				// Leaving the game-over window discards the saved game before returning to the
				// menu.
				case STATE_GAMEOVER:
					hidePauseWindow();
					hideGameOverWindow();
					unshowScores();
					mBrickRegion.setHasPendingGame(false);
					mBrickRegion.clearOldData();
					switchToMainScene();
					break;
				case STATE_TOP_10:
					hidePauseWindow();
					// handleTop10Ok replaces the null name with "--", so pressing back on the
					// top-10 window stores the score under that name and opens the statistics.
					handleTop10Ok(null);
					break;
				case STATE_TOP_10_INPUT_NAME:
					// Back while typing sets the name on the sprite to "--" without storing the
					// score, and returns to STATE_TOP_10.
					handleUserInputName("");
					hideTop10NameInputView();
					break;
				case STATE_GAME_SHOW_OPTIONS:
					switchToGameSceneAsPaused();
					break;
				case STATE_RATE:
					handleRateNextTime();
					break;
				// Reached only if mState holds a value that none of the cases above list.
				default:
					runOnUiThread(mFinishUiRunnable);
					break;
			}
		}
	};

	/**
	 * Posted to the UI thread because RateUtil.goRate starts another screen.
	 */
	private final Runnable mRateGoRunnable = new Runnable() {
		@Override
		public void run() {
			RateUtil.goRate(GameActivity.this, getPackageName());
		}
	};

	/**
	 * Integer.valueOf throws NumberFormatException if the restored score string is not a number.
	 * The list is written to file and the rows refreshed only after a successful insert.
	 */
	private final Runnable mInsertScoreRunnable = new Runnable() {
		@Override
		public void run() {
			mScoreMgr.insertScore(mSavedNameAndScore[0], Integer.valueOf(mSavedNameAndScore[1]));
			mScoreMgr.writeToFile();
			updateScoreItems();
		}
	};

	/**
	 * Not final, because mOnGetLocationLoadAdRunnable and onDestroy set it to null after
	 * unregistering it. It stores the location and hands the ad reload to the UI thread.
	 */
	LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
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

	/**
	 * Loads a new ad request carrying the fresh location, then unregisters the listener and drops
	 * the manager. The location therefore feeds exactly one extra request.
	 */
	private final Runnable mOnGetLocationLoadAdRunnable = new Runnable() {
		@Override
		public void run() {
			if (mUserLocation != null && mAdView != null) {
				mRequest = new AdRequest();
				mRequest.setLocation(mUserLocation);
				mAdView.loadAd(mRequest);
			}
			if (mLocationManager != null) {
				if (mLocationListener != null) {
					mLocationManager.removeUpdates(mLocationListener);
				}
				mLocationListener = null;
				mLocationManager = null;
			}
		}
	};

	// anywhere, anytime, play the music if it is necessary
	private final Runnable mPlayBgMusicRunnable = new Runnable() {
		@Override
		public void run() {
			// This guard makes playBackgroundMusic safe to call repeatedly. For example, onResume
			// and the game-over listener can both call it without starting two tracks; only
			// releaseAll clears the entity.
			if (mMusicManager.hasEntity()) {
				Debug.w("GameActivity", "have bg music, do not re-create again, return simply.");
				return;
			}
			
			// Any failure creating or starting the track is only printed, and the game continues
			// without music.
			try {
				Music bgMusic = MusicFactory.createMusicFromResource(mMusicManager, GameActivity.this, R.raw.bg_main);
				bgMusic.setLooping(true);
				bgMusic.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private int getMusicIdByState() {
			int musicId = -1;
			switch (mState) {
			case STATE_GAME:
			case STATE_PAUSE:
			case STATE_GAME_SHOW_OPTIONS:
				mOptions.getGameMode();
				break;
			case STATE_GAMEOVER:
			case STATE_TOP_10:
			default:
				musicId = R.raw.bg_main;
				break;
			}
			return musicId;
		}
	};
	
	/**
	 * These four runnables are posted to the update thread from the options listener, so changes
	 * to the controller's forecast and ghost display happen on the engine thread.
	 */
	private final Runnable mVisibleNextShapeRunnable = new Runnable() {
		@Override
		public void run() {
			mControlLogic.setNextShapesVisibility(true);
		}
	};
	
	private final Runnable mInVisibleNextShapeRunnable = new Runnable() {
		@Override
		public void run() {
			mControlLogic.setNextShapesVisibility(false);
		}
	};
	
	private final Runnable mUnshowGhostRunnable = new Runnable() {
		@Override
		public void run() {
			mControlLogic.setShowGhostPieces(false);
		}
	};
	
	private final Runnable mShowGhostRunnable = new Runnable() {
		@Override
		public void run() {
			mControlLogic.setShowGhostPieces(true);
		}
	};
	
	/**
	 * Attached to the 1.8 s alpha modifier, which outlasts the 1.6 s move. The badge is therefore
	 * fully done before the controller hears the new level from mLevel.
	 */
	private final IShapeModifier.IShapeModifierListener mLevelUpModifierListener = new IShapeModifier.IShapeModifierListener() {
		@Override
		public void onModifierFinished(IShapeModifier pShapeModifier, IShape pShape) {
			mLevelUpSprite.disable();
			mControlLogic.onLevelUp(mLevel);
		}
	};
	
	/**
	 * Disables all four badges because the listener does not know which one showCombo enabled.
	 */
	private final IShapeModifier.IShapeModifierListener mComboAlphaModifierListener = new IShapeModifier.IShapeModifierListener() {
		@Override
		public void onModifierFinished(IShapeModifier pShapeModifier, IShape pShape) {
			mCombo2Sprite.disable();
			mCombo3Sprite.disable();
			mCombo4Sprite.disable();
			mCombo5Sprite.disable();
		}
	};

	/**
	 * Sequence after showWaitAnimations: the "3" fade ends, then "2" shows and the step drops to
	 * 2; the "2" fade ends, then "1" shows and the step drops to 1; the "1" fade ends, the ready
	 * sound plays and startTetris runs. Each step resets the shared modifier so the next sprite
	 * fades from the start.
	 */
	private final IShapeModifier.IShapeModifierListener mWaitShowModifierListener = new IShapeModifier.IShapeModifierListener() {
		@Override
		public void onModifierFinished(IShapeModifier pShapeModifier, IShape pShape) {
			switch (mWaitStep) {
			case 1:
				mWait1Sprite.disable();
				mWaitShowAlphaModifier.reset();

				if (mOptions.isSoundOn()) {
					mReadySound.play();
				}
				startTetris();
				break;
			case 2:
				mWait2Sprite.disable();
				mWaitShowAlphaModifier.reset();
				mWait1Sprite.enable();
				mWaitStep--;

				if (mOptions.isSoundOn()) {
					mWaitStepSound.play();
				}
				break;
			case 3:
				mWait3Sprite.disable();
				mWaitShowAlphaModifier.reset();
				mWait2Sprite.enable();
				mWaitStep--;

				if (mOptions.isSoundOn()) {
					mWaitStepSound.play();
				}
				break;
			}
		}
	};

	/**
	 * After the game-over animation, the board is grayed and the result shown in place of a pause
	 * window opened during the animation. The ad is posted to the engine update thread and the
	 * music continues.
	 */
	private final BrickRegion.IGameOverAnimationListener mBrickRegionGameOverAnimationListener = new BrickRegion.IGameOverAnimationListener() {
		@Override
		public void onAnimationFinish() {
			Debug.i("GameActivity", "BrickRegion game over animation, onAnimationFinish() called");

			mPauseWindowSprite.disable();
			mGrayShaderSprite.enable();
			showGameOverInfo();
			// show ad
			runOnEngineUpdateThreadDelay(1, mShowAdRunnable);
			// continue sound
			playBackgroundMusic(5);
		}
	};
	
	/**
	 * On the level scene, DOWN or a drag over an entry selects that level and plays the select
	 * sound only when the level changes. The Play button shows pressed from DOWN until UP, or
	 * until the finger leaves it.
	 */
	private final Scene.IOnSceneTouchListener mLevelSceneTouchListener = new Scene.IOnSceneTouchListener() {
		private boolean _levelPlayPressed;
		
		@Override
		public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
			int action = event.getAction();
			float px = event.getX();
			float py = event.getY();
			switch (action) {
			case TouchEvent.ACTION_DOWN:
				if (levelSceneHandlePosition(px, py)) {
					if (mOptions.isSoundOn()) {
						mShapeSelectSound.play();
					}
				} else if (mLevelPlaySprite.contains(px, py)) {
					mLevelPlaySprite.setCurrentTileIndex(1);
					_levelPlayPressed = true;
					if (mOptions.isSoundOn()) {
						mShapeSelectSound.play();
					}
				}
				break;
			case TouchEvent.ACTION_MOVE:
				// Leaving the Play button cancels it at once, with no slop distance, unlike the
				// other scenes.
				if (_levelPlayPressed) {
					if (!mLevelPlaySprite.contains(px, py)) {
						_levelPlayPressed = false;
						mLevelPlaySprite.setCurrentTileIndex(0);
					}
				} else if (levelSceneHandlePosition(px, py)) {
					if (mOptions.isSoundOn()) {
						mShapeSelectSound.play();
					}
				}
				break;
			case TouchEvent.ACTION_UP:	// fall through
			case TouchEvent.ACTION_CANCEL:
				if (_levelPlayPressed) {
					// Both UP and CANCEL start the game. The goal is level * 10 lines, so level 4
					// starts with goal 40. mScore carries the value set before this scene,
					// normally 0.
					switchToGameScene(mScore, mLevel, mLevel * ONE_LEVEL_GOAL, mOptions.getGameMode());
					_levelPlayPressed = false;
					mLevelPlaySprite.setCurrentTileIndex(0);
				}
				break;
			default:
				break;
			}
			return true;
		}
		
		// Tests entries 1 to 15 in order and the first hit wins. It clears every highlight,
		// highlights the hit entry and stores its level. It returns true only when mLevel changed,
		// and a touch that hits no entry changes nothing.
		private boolean levelSceneHandlePosition(float px, float py) {
			boolean levelChanged = false;
			
			if (mLevelEntry1Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry1Sprite.setCurrentTileIndex(1);
				if (1 != mLevel) {
					levelChanged = true;
				}
				mLevel = 1;
			} else if (mLevelEntry2Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry2Sprite.setCurrentTileIndex(1);
				if (2 != mLevel) {
					levelChanged = true;
				}
				mLevel = 2;
			} else if (mLevelEntry3Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry3Sprite.setCurrentTileIndex(1);
				if (3 != mLevel) {
					levelChanged = true;
				}
				mLevel = 3;
			} else if (mLevelEntry4Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry4Sprite.setCurrentTileIndex(1);
				if (4 != mLevel) {
					levelChanged = true;
				}
				mLevel = 4;
			} else if (mLevelEntry5Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry5Sprite.setCurrentTileIndex(1);
				if (5 != mLevel) {
					levelChanged = true;
				}
				mLevel = 5;
			} else if (mLevelEntry6Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry6Sprite.setCurrentTileIndex(1);
				if (6 != mLevel) {
					levelChanged = true;
				}
				mLevel = 6;
			} else if (mLevelEntry7Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry7Sprite.setCurrentTileIndex(1);
				if (7 != mLevel) {
					levelChanged = true;
				}
				mLevel = 7;
			} else if (mLevelEntry8Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry8Sprite.setCurrentTileIndex(1);
				if (8 != mLevel) {
					levelChanged = true;
				}
				mLevel = 8;
			} else if (mLevelEntry9Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry9Sprite.setCurrentTileIndex(1);
				if (9 != mLevel) {
					levelChanged = true;
				}
				mLevel = 9;
			} else if (mLevelEntry10Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry10Sprite.setCurrentTileIndex(1);
				if (10 != mLevel) {
					levelChanged = true;
				}
				mLevel = 10;
			} else if (mLevelEntry11Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry11Sprite.setCurrentTileIndex(1);
				if (11 != mLevel) {
					levelChanged = true;
				}
				mLevel = 11;
			} else if (mLevelEntry12Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry12Sprite.setCurrentTileIndex(1);
				if (12 != mLevel) {
					levelChanged = true;
				}
				mLevel = 12;
			} else if (mLevelEntry13Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry13Sprite.setCurrentTileIndex(1);
				if (13 != mLevel) {
					levelChanged = true;
				}
				mLevel = 13;
			} else if (mLevelEntry14Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry14Sprite.setCurrentTileIndex(1);
				if (14 != mLevel) {
					levelChanged = true;
				}
				mLevel = 14;
			} else if (mLevelEntry15Sprite.contains(px, py)) {
				clearAllLevelPressed();
				mLevelEntry15Sprite.setCurrentTileIndex(1);
				if (15 != mLevel) {
					levelChanged = true;
				}
				mLevel = 15;
			}
			return levelChanged;
		}
	}; 
	
	/**
	 * Main menu and its continue and rate overlays. DOWN clears every press flag and lets
	 * mainSceneHandleDown set at most one. A drag past MAIN_BUTTON_SLOP clears them all, and UP
	 * acts on the flag still set.
	 */
	private final Scene.IOnSceneTouchListener mMainSceneOnTouchListener = new Scene.IOnSceneTouchListener() {
		private boolean _moved;
		private float _px;
		private float _py;
		
		@Override
		public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
			int action = event.getAction();
			float px = event.getX();
			float py = event.getY();
			
			Debug.i("GameActivity", "main scene touch, action: " + action);

			switch (action) {
			case TouchEvent.ACTION_CANCEL:
			case TouchEvent.ACTION_UP:
				// A dragged gesture does nothing on UP, because MOVE already cleared the flags and
				// tile images.
				if (_moved) {
					break;
				}
				if (mPlayGesturePressed) {
					handlePlayClick(Options.MODE.GESTURE);

					mPlayGesturePressed = false;
					mPlayGestureSprite.setCurrentTileIndex(0);
				} else if (mPlayTouchPressed) {
					handlePlayClick(Options.MODE.SELECT);
					
					mPlayTouchPressed = false;
					mPlayTouchSprite.setCurrentTileIndex(0);
				} else if (mStatisticPressed) {
					mStatisticPressed = false;
					mStatisticSprite.setCurrentTileIndex(0);
					switchToStatisticScene(true);
				} else if (mSharePressed) {
					mSharePressed = false;
					mShareSprite.setCurrentTileIndex(0);
					handleShareRequest();
				} else if (mOptionsPressed) {
					mOptionsPressed = false;
					mOptionsSprite.setCurrentTileIndex(0);
					switchToOptionsScene(true);
				} else if (mContinueButtonPressed) {
					hideContinueWindow();
					switchToGameScene(mBrickRegion.getSavedScore(), mBrickRegion.getSavedLevel(), mBrickRegion.getSavedGoal(), mBrickRegion.getSaveMode());
				} else if (mNewGameButtonPressed) {
					// Starts fresh: score 0, level selection, and the saved game discarded.
					hideContinueWindow();
					mScore = 0;
					switchToLevelScene();
					mBrickRegion.setHasPendingGame(false);
					mBrickRegion.clearOldData();
				} else if (mRateOkPressed) {
					handleRateGo();
				} else if (mRateNextTimePressed) {
					handleRateNextTime();
				}
				break;
			case TouchEvent.ACTION_DOWN:
				_px = px;
				_py = py;
				_moved = false;
				// Clearing every flag first keeps a press left over from an earlier gesture from
				// firing on this gesture's UP.
				mPlayGesturePressed = false;
				mPlayTouchPressed = false;
				mStatisticPressed = false;
				mOptionsPressed = false;
				mSharePressed = false;
				
				mContinueButtonPressed = false;
				mNewGameButtonPressed = false;
				mRateOkPressed = false;
				mRateNextTimePressed = false;

				mainSceneHandleDown(px, py);
				break;
			case TouchEvent.ACTION_MOVE:
				float dx = px - _px;
				float dy = py - _py;
				float distance = (float) Math.sqrt(dx * dx + dy * dy);
				// a drag beyond this distance cancels any pressed button
				if (distance > MAIN_BUTTON_SLOP) {
					_moved = true;
					mPlayGesturePressed = false;
					mPlayTouchPressed = false;
					mStatisticPressed = false;
					mOptionsPressed = false;
					mSharePressed = false;
					mContinueButtonPressed = false;

					mNewGameButtonPressed = false;
					mRateOkPressed = false;
					mRateNextTimePressed = false;

					clearMainButtonPressed();
				}
				break;
			default:
				break;
			}

			return true;
		}
		
		// Tile 0 is the unpressed look of each main button. The continue window resets its own
		// button images.
		private void clearMainButtonPressed() {
			mPlayGestureSprite.setCurrentTileIndex(0);
			mPlayTouchSprite.setCurrentTileIndex(0);
			mShareSprite.setCurrentTileIndex(0);
			mStatisticSprite.setCurrentTileIndex(0);
			mOptionsSprite.setCurrentTileIndex(0);
			
			mContinueWindowSprite.clearButtonPressed();
		}
		
		// The mode is stored first because switchToLevelScene picks its title image from it and
		// the saved-game check compares against it. For example, with a saved gesture game,
		// tapping touch play discards it and starts a new game.
		private void handlePlayClick(Options.MODE gameMode) {
			Debug.i("GameActivity", "handlePlayClick(), has pending game: " + mBrickRegion.hasPendingGame());
			mOptions.setGameMode(gameMode);
			
			if (mBrickRegion.hasPendingGame()) {
				Options.MODE savedMode = mBrickRegion.getSaveMode();
				if (savedMode == gameMode) {
					// has pending game, let the player choose
					showContinueWindow();
					// STATE_CONTINUE_OR_NEW marks the continue window as open while the player
					// chooses.
					mState = STATE_CONTINUE_OR_NEW;
					return;
				} else {
					// clear the saved status, go to new game
					mBrickRegion.setHasPendingGame(false);
					mBrickRegion.clearOldData();
				}
			}
			mScore = 0;
			switchToLevelScene();
		}
	};
	
	/**
	 * The state is checked when the runnable runs, not when it was posted. If the player resumes
	 * within the 1 s delay after pausing, mState is STATE_GAME again and the banner stays hidden.
	 */
	private final Runnable mShowAdRunnable = new Runnable() {
		private final Runnable _showAdUiRunnable = new Runnable() {
			@Override
			public void run() {
				mAdView.setVisibility(View.VISIBLE);
			}
		};
		@Override
		public void run() {
			// No ad is shown while mState is STATE_GAME. Every other state shows it.
			switch (mState) {
			case STATE_GAME:
				// no ad in this state
				break;
			default:
				GameActivity.this.runOnUiThread(_showAdUiRunnable);
				break;
			}
		}
	};

	/**
	 * Implemented by mScoreListener, which gameInit passes to both BrickRegion and ControlLogic.
	 */
	public interface IScore {
		void onAddDownScore();
		void onAddLineDeleteScore(int lineCount, int comboCnt);
	}

	/////////for AD
	private static final String AD_ID = "YOUR_AD_UNIT_ID";

	/**
	 * Posted to the UI thread by hideTop10NameInputView, because a view's visibility may only
	 * change there.
	 */
	private final Runnable mHideNameInputViewRunnable = new Runnable() {
		@Override
		public void run() {
			mInputNameView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * The statistic scene has one button, Back. A drag past MAIN_BUTTON_SLOP cancels it, and UP
	 * without a drag runs handleScoreSceneBack.
	 */
	private final Scene.IOnSceneTouchListener mScoreSceneOnTouchListener = new Scene.IOnSceneTouchListener() {
		private float _px;
		private float _py;
		private boolean _moved;
		@Override
		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent sTouchEvent) {
			final int action = sTouchEvent.getAction();
			final float px = sTouchEvent.getX();
			final float py = sTouchEvent.getY();
			switch (action) {
			case TouchEvent.ACTION_DOWN:
				_px = px;
				_py = py;
				_moved = false;
				mStatisticBackButtonPressed = false;
				if (mStatisticBackButtonSprite.contains(px, py)) {
					mStatisticBackButtonPressed = true;
					mStatisticBackButtonSprite.setCurrentTileIndex(1);
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				break;
			case TouchEvent.ACTION_MOVE:
				final float dx = px - _px;
				final float dy = py - _py;
				final float dist = (float) Math.sqrt(dx * dx +dy * dy);
				if (dist > MAIN_BUTTON_SLOP) {
					_moved = true;
					mStatisticBackButtonPressed = false;
					mStatisticBackButtonSprite.setCurrentTileIndex(0);
				}
				break;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				if (!_moved  && mStatisticBackButtonPressed) {
					mStatisticBackButtonPressed = false;
					mStatisticBackButtonSprite.setCurrentTileIndex(0);
					handleScoreSceneBack();	
				}
			default:
				break;
			}

			return true;
		}
	};

	/**
	 * Tracks two drag limits separately: check-box presses are dropped after 30 scene units and
	 * the back button after 76. Each flag is cleared at most once per gesture.
	 */
	private final Scene.IOnSceneTouchListener mOptionsSceneOnTouchListener = new Scene.IOnSceneTouchListener() {
		private float _px;
		private float _py;
		private boolean _checkBoxMoved;
		private boolean _buttonMoved;
		@Override
		public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent sTouchEvent) {
			final int action = sTouchEvent.getAction();
			final float px = sTouchEvent.getX();
			final float py = sTouchEvent.getY();
			switch (action) {
			case TouchEvent.ACTION_DOWN:
				_px = px;
				_py = py;
				_buttonMoved = false;
				_checkBoxMoved = false;
				mBgMusicCheckBoxPressed = false;
				mSfxCheckBoxPressed = false;
				mForecastCheckBoxPressed = false;
				mShowGhostCheckBoxPressed = false;
				mOptionsBackButtonPressed = false;
				if (mBgMusicCheckboxSprite.contains(px, py)) {
					mBgMusicCheckBoxPressed = true;
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				else if (mSfxCheckboxSprite.contains(px, py)) {
					mSfxCheckBoxPressed = true;
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				else if (mForecastCheckboxSprite.contains(px, py)) {
					mForecastCheckBoxPressed = true;
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				else if (mShowGhostCheckboxSprite.contains(px, py)) {
					mShowGhostCheckBoxPressed = true;
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				else if (mOptionsBackButtonSprite.contains(px, py)) {
					mOptionsBackButtonPressed = true;
					mOptionsBackButtonSprite.setCurrentTileIndex(1);
					if (mOptions.isSoundOn())
						mShapeSelectSound.play();
				}
				break;
			case TouchEvent.ACTION_MOVE:
				final float dx = px - _px;
				final float dy = py - _py;
				final float dist = (float) Math.sqrt(dx * dx +dy * dy);
				if (dist > CHECK_BOX_SLOP && !_checkBoxMoved) {
					_checkBoxMoved = true;
					mBgMusicCheckBoxPressed = false;
					mSfxCheckBoxPressed = false;
					mForecastCheckBoxPressed = false;
					mShowGhostCheckBoxPressed = false;
				}
				if (dist > MAIN_BUTTON_SLOP && !_buttonMoved) {
					_buttonMoved = true;
					mOptionsBackButtonPressed = false;
					mOptionsBackButtonSprite.setCurrentTileIndex(0);
				}
				break;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				// The back button and a check box cannot both be pending, because DOWN sets at
				// most one flag.
				if (!_buttonMoved && mOptionsBackButtonPressed) {
					mOptionsBackButtonPressed = false;
					mOptionsBackButtonSprite.setCurrentTileIndex(0);
					// STATE_GAME_SHOW_OPTIONS is the only one that returns to the game as paused.
					// Every other state goes back to the main scene.
					if (STATE_GAME_SHOW_OPTIONS == mState) {
						switchToGameSceneAsPaused();
					}
					else {
						switchToMainScene();
					}
				}
				// Check boxes toggle on UP. Only the first pending box is acted on.
				if (!_checkBoxMoved) {
					if (mBgMusicCheckBoxPressed) {
						mBgMusicCheckBoxPressed = false;
						switchBgMusic();
					}
					else if (mSfxCheckBoxPressed) {
						mSfxCheckBoxPressed = false;
						switchSfx();
					}
					else if (mForecastCheckBoxPressed) {
						mForecastCheckBoxPressed = false;
						switchForecast();
					}
					else if (mShowGhostCheckBoxPressed) {
						mShowGhostCheckBoxPressed = false;
						switchShowGhost();
					}
				}
				break;
			default:
				break;
			}

			return true;
		}

		// Reads the box before flipping it. When music was on, it is released. When music was off,
		// it is started on the update thread, but only if mOptions.isSysSoundOn(). The inverse
		// value is then saved and shown even when no track started.
		private void switchBgMusic() {
			final boolean isChecked = mBgMusicCheckboxSprite.isChecked();
			if (isChecked)
				mMusicManager.releaseAll();
			else {
				if (mOptions.isSysSoundOn()) {
					mEngine.runOnUpdateThread(mPlayBgMusicRunnable);
				}
			}
			mBgMusicCheckboxSprite.setChecked(!isChecked);
			mOptions.setMusic(!isChecked);
		}

		// Flips the sound-effects setting and the box together, using the box's current state as
		// the source.
		private void switchSfx() {
			final boolean isChecked = mSfxCheckboxSprite.isChecked();
			mOptions.setSound(!isChecked);
			mSfxCheckboxSprite.setChecked(!isChecked);
		}

		// Takes the current value from mOptions, not from the sprite, then tells the controller on
		// the update thread to show or hide the next-shape preview.
		private void switchForecast() {
			final boolean forecastOn = mOptions.isForecastOn();
			mOptions.setForecast(!forecastOn);
			mForecastCheckboxSprite.setChecked(!forecastOn);
			if (forecastOn)
				mEngine.runOnUpdateThread(mInVisibleNextShapeRunnable);
			else
				mEngine.runOnUpdateThread(mVisibleNextShapeRunnable);
		}

		// Same pattern as switchForecast, for the ghost piece that marks where the falling shape
		// would land.
		private void switchShowGhost() {
			final boolean originalShowGhost = mOptions.isGhostShow();
			mOptions.setShowGhost(!originalShowGhost);
			mShowGhostCheckboxSprite.setChecked(!originalShowGhost);
			if (originalShowGhost)
				mEngine.runOnUpdateThread(mUnshowGhostRunnable);
			else
				mEngine.runOnUpdateThread(mShowGhostRunnable);
		}
	};

	/**
	 * Plays the tick and shows "3". From here the shared fade modifier and
	 * mWaitShowModifierListener drive the rest of the countdown.
	 */
	private final Runnable mShowWaitAnimationsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mOptions.isSoundOn())
				mWaitStepSound.play();
			mWait3Sprite.enable();
		}
	};

	/**
	 * Builds the window: a black RelativeLayout holding, from bottom to top, the render surface,
	 * the ad banner, the loading image and the hidden name-entry dialog. Later views draw above
	 * earlier ones.
	 */
	@Override
	protected void onSetContentView() {
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(Color.BLACK);

		// Create the layout params
		final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		// Create the SurfaceView
		this.mRenderSurfaceView = new RenderSurfaceView(this, mEngine);
		this.mRenderSurfaceView.applyRenderer();

		// Log the resolved width and height of the SurfaceView
		Debug.i("GameActivity", "by camera ratio, resolved real width: " + mSurfaceViewLayoutParams.width + ", height: " + mSurfaceViewLayoutParams.height 
				+ ", real-to-design ratio: " + mOptions.ratio + "mHasEnoughHeightForAd: " + mHasEnoughHeightForAd);

		// The base class decides whether the surface size leaves AD_BANNER_HEIGHT pixels for the
		// banner. The result picks the surface alignment below and whether play hides the banner.
		mHasEnoughHeightForAd = super.hasEnoughHeightForAd(mSurfaceViewLayoutParams, AD_BANNER_HEIGHT);

		// Add the surface view
		final RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(mSurfaceViewLayoutParams);
		// Centered vertically by default. Bottom alignment is used only when there is room, which
		// leaves the top strip free for the banner.
		int screen_align = RelativeLayout.CENTER_VERTICAL;
		if (mHasEnoughHeightForAd)
			screen_align = RelativeLayout.ALIGN_PARENT_BOTTOM;
		surfaceParams.addRule(screen_align);
		relativeLayout.addView(this.mRenderSurfaceView, surfaceParams);

		// Create AdView, and setup top and center horizontal within
		adTopLayoutParams = new RelativeLayout.LayoutParams(surfaceParams.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adTopLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adTopLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mAdView = new AdView(this, AdSize.BANNER, AD_ID);
		mAdView.setAdListener(mAdListener);
		mAdView.setLayoutParams(adTopLayoutParams);
		relativeLayout.addView(mAdView);

		// add loading info view
		mImageViewInfo = new ImageView(this);
		mImageViewInfo.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loading image uses the same size and alignment as the surface, so it covers it
		// exactly until showWaitLoading hides it.
		mImageViewInfo.setImageBitmap(Helpers.loadBitmap(this, getAssetPath("loading.jpg")));
		final RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(mSurfaceViewLayoutParams);
		loadingViewLayoutParams.addRule(screen_align);
		relativeLayout.addView(mImageViewInfo, loadingViewLayoutParams);

		// add top 10 input view
		mInputNameView = this.getLayoutInflater().inflate(R.layout.input_name_dlg, null);
		final RelativeLayout.LayoutParams top10Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.addView(mInputNameView, top10Params);
		mInputNameView.setVisibility(View.INVISIBLE);

		// Show content
		this.setContentView(relativeLayout, relativeLayoutLayoutParams);

		// Wires the name dialog's text box and OK button. It must run after mInputNameView is
		// inflated above.
		initTop10Views();
	}

	/**
	 * The keyboard action and the OK button follow the same path: read the text, clear the box,
	 * hide the keyboard, store the name on the top-10 sprite, and return to STATE_TOP_10. The
	 * score itself is stored only later, by handleTop10Ok.
	 */
	private void initTop10Views() {
		final EditText nameEditText = (EditText) mInputNameView.findViewById(R.id.input_text);
		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Debug.i("GameActivity", "onEditorAction, actionId: " + actionId);
				// IME_NULL is what the editor reports for an Enter key without a specific action,
				// so Enter and the Done key both submit.
				if (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_DONE == actionId)	{
					final String name = nameEditText.getText().toString();
					nameEditText.setText("");
					hideSoftInput(nameEditText);
					handleUserInputName(name);
					hideTop10NameInputView();
				}
				// Returns true for every action, including ones it ignores, so the editor's
				// default handling never runs.
				return true;
			}
		});
		final Button nameInputOkBtn = (Button) mInputNameView.findViewById(R.id.btn_ok);
		nameInputOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameEditText.getText().toString();
				nameEditText.setText("");
				handleUserInputName(name);
				hideTop10NameInputView();
				hideSoftInput(nameEditText);
			}		
		});
	}

	/**
	 * An empty or null name becomes "--". Only the sprite's displayed name changes.
	 */
	private void handleUserInputName(final String name) {
		final String s = TextUtils.isEmpty(name) ? "--" : name;
		mTop10Sprite.setName(s);		
	}

	/**
	 * Stores mScore of the finished game under the name, writes the list to file and refreshes the
	 * rows. It then discards the saved game, hides the dim and the top-10 window, clears the board
	 * readouts, and opens the statistics with STATE_TOP_STATISTIC so that Back leads to level
	 * selection.
	 */
	void handleTop10Ok(final String name) {
		final String s = TextUtils.isEmpty(name) ? "--" : name;
		mScoreMgr.insertScore(s, mScore);
		mScoreMgr.writeToFile();
		updateScoreItems();
		mBrickRegion.setHasPendingGame(false);
		mBrickRegion.clearOldData();
		mGrayShaderSprite.disable();
		mTop10Sprite.disable();
		unshowScores();
		switchToStatisticScene(false);
	}

	/**
	 * The screenshot is requested on the update thread. mRequestScreenShotRunnable then polls for
	 * the file and shares it.
	 */
	void handleTop10Share() {
		runOnUpdateThread(mRequestScreenShotRunnable);
	}

	/**
	 * Both rate choices close the overlay and return mState to STATE_MAIN.
	 */
	void handleRateNextTime() {
		mGrayShaderSprite.disable();
		mRateHandler.rateNextTime();
		mRateWindowSprite.disable();
		mState = STATE_MAIN;
	}

	/**
	 * Opens the rating page on the UI thread and records the rating with the rate helper.
	 */
	void handleRateGo() {
		this.runOnUiThread(mRateGoRunnable);
		mRateHandler.setRated();
		mGrayShaderSprite.disable();
		mRateWindowSprite.disable();
		mState = STATE_MAIN;
	}

	private String getDensityDpiName(final int densityDpi) {
		String resStr = "";
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			resStr = "high";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			resStr = "medium";
			break;
		case DisplayMetrics.DENSITY_LOW:
			resStr = "low";
			break;
		case DisplayMetrics.DENSITY_TV:
			resStr = "TV";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			resStr = "x-high";
			break;
		}
		return resStr;
	}
	/**
	 * Order matters: display metrics, then the screen class (an unsupported size throws), surface
	 * layout, Options, and the display facts on Options. initByScreen then sets the camera size
	 * and creates textures, and the camera is built from that size.
	 */
	@Override
	public Engine onLoadEngine() {
		// calculate rectangles used
		// get the CAMERA_WIDTH and CAMERA_HEIGHT, real-to-design ratio
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mScreen = ScreenUtil.getScreenResolution(displayMetrics);
		if (null == mScreen) {
			throw new RuntimeException("currently not support that screen size, pixelWidth: " + displayMetrics.widthPixels 
					+ ", pixelHeight: " + displayMetrics.heightPixels);
		}

		mSurfaceViewLayoutParams = ApiHelpers.createSurfaceViewLayoutParams(mScreen, displayMetrics);

		mOptions = new Options(this);

		mOptions.densityDpi = displayMetrics.densityDpi;
		mOptions.density = displayMetrics.density;
		// A width of 800 pixels or more counts as large. It doubles the font textures and nudges
		// some sprite positions.
		mOptions.largeScreen = displayMetrics.widthPixels >= LARGE_SCREEN_VALVE_WIDTH;
		mOptions.language = Locale.getDefault().getLanguage();
		mOptions.languageFull = Locale.getDefault().toString();
		// Must come after largeScreen is set, because initByScreen calls initTextures, which reads
		// it.
		initByScreen(mScreen, mOptions.language);

		// The scale for converting view pixels to scene units is the display density, set after
		// initByScreen. The hint's touch listener divides by it.
		mOptions.ratio = displayMetrics.density;
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;

		AD_BANNER_HEIGHT = (int) Math.ceil(AD_BANNER_HEIGHT_BASE * mOptions.density);


		// need to initialize CAMERA_WIDTH firstly
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// Sound and music are enabled so SoundFactory and MusicFactory can create assets in
		// onLoadResources and later.
		final EngineOptions engineOptions = new EngineOptions(camera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);
		mSoundPath = "snd/";
		mFontPath = "font/";

		return new Engine(engineOptions);
	}


	/**
	 * Score rules used by the board and controller. Each update writes the new values to the
	 * background sprite at once.
	 */
	private final IScore mScoreListener = new IScore() {
		@Override
		public void onAddDownScore() {
			// Each soft-drop step adds 20 points per level. At level 3 that is 60 per step.
			mScore += mLevel * 20;
			mGameBackgroundSprite.setScore(mScore);
		}

		@Override
		public void onAddLineDeleteScore(int lineCount, int comboCnt) {
			// Points scale with level, lines cleared and combo. For example, level 2 clearing 3
			// lines on a comboCnt of 2 scores 2*100*3*2 = 1200.
			mScore += mLevel * 100 * lineCount * getComboMagnify(comboCnt);
			mGameBackgroundSprite.setScore(mScore);

			// Overflow is carried into the next level. With goal 2 and 3 lines cleared, the
			// overflow is 1, the goal hits 0, the level rises and the goal becomes 10 - 1 = 9.
			// With goal 3 and 3 lines cleared, the new goal is 10. With goal 5 and 2 lines
			// cleared, the goal becomes 3.
			int lineDifference = 0;
			if (lineCount > mGoal) {
				lineDifference = lineCount - mGoal;
				mGoal = 0;
			}
			else
				mGoal -= lineCount;

			if (0 == mGoal) {
				mLevel++;
				mGoal = ONE_LEVEL_GOAL - lineDifference;
				onLevelUp();
				mGameBackgroundSprite.setLevel(mLevel);
			}
			mGameBackgroundSprite.setGoal(mGoal);
		}

		// A comboCnt of 0 or 1 is treated as no combo (factor 1). Higher values multiply the
		// score directly.
		private int getComboMagnify(int comboCnt) {
			return comboCnt <= 1 ? 1 : comboCnt;
		}
	};

	/**
	 * The same text as KILL_BY_SYS. It is the bundle key for the pending name and score pair.
	 */
	private static final String SCORE_KEY = "tetro_kill_by_sys";
	
	/**
	 * Android calls this only when recreating the activity from a saved state bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		//if it is killed by system, it would contains an object whose
		//value is a pair. And the first one string value is
		//character name, and the second one string value is just a
		//number.
		final Object savedPair = savedInstanceState.get(SCORE_KEY);
		// No entry means the activity was not restored after a save in STATE_TOP_10 or
		// STATE_TOP_10_INPUT_NAME. Otherwise the value must be a String array of at least two items.
		if(savedPair!=null){
			String[] temp = (String[])savedPair;
			this.mSavedNameAndScore[0] = temp[0];
			this.mSavedNameAndScore[1] = temp[1];
			// The score is inserted on the update thread, not the UI thread, after the pair has
			// been copied into mSavedNameAndScore.
			runOnUpdateThread(mInsertScoreRunnable);
			//after cache the score, remove it
			savedInstanceState.remove(SCORE_KEY);
		}
	}
	
	/**
	 * Only the top-10 states save, since only there is a finished score still waiting to be
	 * stored.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save the character name and the score as a pair
		//in case it is killed by system
		if(mState == STATE_TOP_10 || mState == STATE_TOP_10_INPUT_NAME){
			// The pair holds the name currently on the sprite and the score as text, for example
			// "12340".
			this.mSavedNameAndScore[0] = mTop10Sprite.getName();
			this.mSavedNameAndScore[1] = String.valueOf(this.mScore);
			outState.putStringArray(SCORE_KEY, this.mSavedNameAndScore);
		}
	}
	
	/**
	 * Music restarts 0.2 s after resume. The occupy file is deleted only when the matching onPause
	 * wrote progress.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// make sure the music resume
		playBackgroundMusic(0.2f);
		
		if(mWriteProgressToFileWhenScreenOff){
			mBrickRegion.deleteOccupyFile();
			mWriteProgressToFileWhenScreenOff = false;
		}
	}
	
	/**
	 * Progress is saved while mState still holds the in-game value. Music then stops, and an
	 * active game gets the pause window without animation, so returning shows the game paused.
	 */
	@Override
	protected void onPause() {
		// for saving the game state when the slide the screen
		saveGameProgressWhenScreenOff();
		
		// stop the music
		stopBackgroundMusic();
		
		// In STATE_GAME the pause window is shown with false before the base class pauses.
		if(mState == STATE_GAME){
			showPauseWindow(false);
		}
		try{
			Thread.sleep(30);
		}catch(InterruptedException i){
			i.printStackTrace();
		}
		super.onPause();
	}

	/******************************** Methods ***************************************/
	
	private void saveGameProgressWhenScreenOff(){
		// Only STATE_GAME, STATE_PAUSE and STATE_GAME_SHOW_OPTIONS write progress. The last argument
		// is 0 in gesture mode and 1 in any other mode.
		switch(mState){
		// STATE_GAME_SHOW_OPTIONS is included so that leaving from the in-game options screen
		// still saves the board.
		case STATE_GAME:
		case STATE_PAUSE:
		case STATE_GAME_SHOW_OPTIONS:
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

	/**
	 * Tears down in this order: controller, score list, board, score rows, result windows, all
	 * five scenes, the shape pool and the music. The location listener is unregistered if still
	 * registered, and the banner is destroyed.
	 */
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
		// Both references become null, so a later loadAdmobAd would not register again.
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
	
	/**
	 * Called from initByScreen, before onLoadResources adds images to these atlases. The two
	 * default atlases get no TextureOptions and use the library default.
	 */
	private void initTextures(){
		//init the supplement textures
		this.mContentBuildableTexture = new BuildableTexture(1024, 2048, TextureOptions.BILINEAR);
		
		this.mNotificationBuildableTexture = new BuildableTexture(1024, 1024, TextureOptions.BILINEAR);
		this.mBackgroundTexture = new BuildableTexture(1024, 2048, TextureOptions.BILINEAR);
		this.mSupplementBuildableTexture = new BuildableTexture(1024, 1024, TextureOptions.BILINEAR);
		
		this.mDefaultTexture1 = new BuildableTexture(1024, 1024);
		this.mDefaultTexture2 = new BuildableTexture(2048, 1024);
		
		//font textures, doubled on large screens
		int w = 256, h = 256;
		if(mOptions.largeScreen){
			w*=2;
			h*=2;
		}
		//two texture, one gray, other is white
		mWhiteFontTexture = new Texture(w, h, TextureOptions.REPEATING_BILINEAR);
		mGrayFontTexture = new Texture(w, h, TextureOptions.REPEATING_BILINEAR);
	}

	/**
	 * Each asset is added to its atlas, then every atlas is packed with the BlackPawn builder.
	 * Textures and fonts are then loaded into the engine, and the sounds are created. A packing
	 * failure is only logged and loading continues.
	 */
	@Override
	public void onLoadResources()
	{		
		/* Load graphics */	       
		this.mStatisticContentTextureRegion = TextureRegionFactory.createFromAsset(this.mContentBuildableTexture, this, getAssetPath("statistic_content.jpg"));
		this.mRateBgTextureRegion = TextureRegionFactory.createFromAsset(this.mContentBuildableTexture, this, getAssetPath("rate_bg.png"));
		this.mGestureTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mContentBuildableTexture, this, getAssetPath("play_gesture.png"), 2, 1);
		this.mTouchTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mContentBuildableTexture, this, getAssetPath("play_touch.png"), 2, 1);
		this.mCombo2TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo2.png"), getAssetPath("combo2_a.png"));
		this.mCombo3TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo3.png"), getAssetPath("combo3_a.png"));
		this.mCombo4TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo4.png"), getAssetPath("combo4_a.png"));
		this.mCombo5TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo5.png"), getAssetPath("combo5_a.png"));
		this.mLevelUpTextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("levelup.png"), getAssetPath("levelup_a.png"));
		this.mBrickTextureRegion = TetrisTextureRegionFactory.createTetrisTiledFromAsset(this.mContentBuildableTexture, this, getAssetPath("cube.png"), 6, 1);
		
		// Two-tile button images: the code shows tile 0 normally and tile 1 while pressed or
		// selected.
		this.mBackTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("back_button.png"), 2, 1);	
		this.mLevelPlayTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("level_play.png"), 2, 1);
		this.mContinueButtonTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("continue.png"), 2, 1);
		this.mGameOverRetryTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("game_over_retry.png"), 2, 1);	
		this.mMainMenuButtonTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("main_menu.png"), 2, 1);
		this.mNewGameButtonTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("new_game.png"), 2, 1);
		this.mResumeButtonTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("pause_resume.png"), 2, 1);
		this.mPauseOptionsButtonTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("pause_options.png"), 2, 1);
		this.mPauseNewGameButtonTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("pause_restart.png"), 2, 1);
		this.mTitleTextureRegion=TextureRegionFactory.createFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("select_gesture.jpg"));
		this.mOkBtnTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("ok.png"), 2, 1);
		this.mNextTimeTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("rate_next_time.png"), 2, 1);
		this.mCheckBoxTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mNotificationBuildableTexture, this, getAssetPath("check_box.png"), 2, 1);
		
		this.mBackgroundTextureRegion = TextureRegionFactory.createFromAsset(this.mBackgroundTexture, this, getAssetPath("main_bg.jpg"));
		this.mGameOverTop10TextureRegion = TextureRegionFactory.createFromAsset(this.mBackgroundTexture, this, getAssetPath("game_over_bg.png"));		

		this.mWait3TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mBackgroundTexture, this, getAssetPath("wait3.png"), getAssetPath("wait3_a.png"));
		this.mWait2TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mBackgroundTexture, this, getAssetPath("wait2.png"), getAssetPath("wait2_a.png"));
		this.mWait1TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mBackgroundTexture, this, getAssetPath("wait1.png"), getAssetPath("wait1_a.png"));
		
		this.mNumberYellowTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("num_yellow.png"), 10,1);
		this.mLevel1TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_1.png"),2,1);
		
		this.mLevel2TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_2.png"),2,1);
		this.mLevel3TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_3.png"),2,1);
		this.mLevel4TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_4.png"),2,1);
		this.mLevel5TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_5.png"),2,1);
		this.mLevel6TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_6.png"),2,1);
		this.mLevel7TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_7.png"),2,1);
		this.mLevel8TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_8.png"),2,1);
		this.mLevel9TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_9.png"),2,1);
		this.mLevel10TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_10.png"),2,1);
		this.mLevel11TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_11.png"),2,1);
		this.mLevel12TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_12.png"),2,1);
		this.mLevel13TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_13.png"),2,1);
		this.mLevel14TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_14.png"),2,1);
		this.mLevel15TextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("level_15.png"),2,1);
		this.mPauseButtonTextureRegion=TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("pause_button.png"), 2, 1);
		
		this.mNumberWhiteTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("num_white.png"), 10,1);	
		
		this.mStatisticTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("statistics.png"), 2,1);	
		this.mOptionsTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("options.png"), 2,1);	
		this.mShareTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("share.png"), 2,1);
		this.mNumberWhiteSmallTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mBackgroundTexture, this, getAssetPath("num_white_small.png"), 10,1);	
		
		this.mPauseWindowTextureRegion = TextureRegionFactory.createFromAsset(this.mDefaultTexture1,this, getAssetPath("pause_window.png"));
		this.mTrailTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture1,this, getAssetPath("trail.png"), 3,1);
		this.mWhiteCubeTextureRegion = TetrisTextureRegionFactory.createTetrisTiledFromAsset(this.mDefaultTexture1,this, getAssetPath("cube_anim.png"), 2,1);
		this.mGrayShaderTextureRegion = TextureRegionFactory.createFromAsset(this.mDefaultTexture1,this, getAssetPath("gray_shader.png"));
		
		this.mDel1TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete1.png"), 5,1);
		this.mDel2TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete2.png"), 5,1);
		this.mDel3TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete3.png"), 5,1);
		this.mDel4TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete4.png"), 5,1);
		this.mCollideTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("collide.png"), 5,1);
		this.mContinueWindowTextureRegion = TextureRegionFactory.createFromAsset(this.mDefaultTexture2, this, getAssetPath("continue_window.png"));
		this.mNameInputBoxTextureRegion=TextureRegionFactory.createFromAsset(this.mDefaultTexture2, this, getAssetPath("name_input_box.png"));
		this.mLightTextureRegionBg = TetrisTextureRegionFactory.createTetrisTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("cube_add_light.png"), 8, 1);	
		
		this.mOptionsContentTextureRegion = TextureRegionFactory.createFromAsset(this.mSupplementBuildableTexture, this, getAssetPath("options_content.jpg"));

		/* Create the fonts. */
		final float  scale=15* this.CAMERA_WIDTH/320f;
		this.mWhiteFont = FontFactory.createDefaultFromAsset(this.mWhiteFontTexture, this, scale, true, Color.WHITE);
		this.mGrayFont=FontFactory.createDefaultFromAsset(this.mGrayFontTexture, this, scale, true, Color.GRAY);
		
		final ITextureBuilder textureBuilder = new BlackPawnTextureBuilder();	
		try {
			this.mContentBuildableTexture.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}
		try {
			this.mNotificationBuildableTexture.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}
		try {
			this.mBackgroundTexture.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}

		try {
			this.mDefaultTexture1.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}
		try {
			this.mDefaultTexture2.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}
		try {
		this.mSupplementBuildableTexture.build(textureBuilder);
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			Debug.e(e);
		}
		
		this.mEngine.getTextureManager().loadTextures(this.mContentBuildableTexture, this.mNotificationBuildableTexture, this.mBackgroundTexture, this.mDefaultTexture2, this.mDefaultTexture1, this.mSupplementBuildableTexture, this.mWhiteFontTexture, this.mGrayFontTexture);
		this.mEngine.getFontManager().loadFont(mWhiteFont);
		this.mEngine.getFontManager().loadFont(mGrayFont);
		try {
			this.mWaitStepSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_321.ogg"));
			this.mReadySound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_game_start.ogg"));
			this.mDelete1Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_delete12.mp3"));
			this.mDelete2Sound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_delete34.mp3"));
			
			this.mLevelUpSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_levelup.mp3"));
			this.mHoldSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_hold.mp3"));
			this.mMoveSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_action.mp3"));
			this.mRotateSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_rotate.mp3"));
			
			this.mDropSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_drop.mp3"));
			this.mAddSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_add.mp3"));
			
			this.mGameOverSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_gameover.mp3"));
			this.mShapeSelectSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, getSoundPath("snd_shape_select.mp3"));
		} catch (final IOException e) {
			Debug.e("GameActivity", "failed to load sound", e);
		}	
	}

	/**
	 * Builds every scene up front and returns null. showWaitLoading sets the main scene 0.4 s
	 * after the engine starts. gameInit must run first because the load*Scene methods add the
	 * sprites it creates.
	 */
	@Override
	public Scene onLoadScene() 
	{
		gameInit();
        loadMainScene();		
		loadLevelScene();
		loadGameScene();
		loadStatisticScene();
		loadOptionsScene();
		loadHelpScene();
		
		return null;
	}
	
       
	/**
	 * Back is always consumed and handled on the update thread through mHandleBackKeyRunnable.
	 * Other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			handleBackKey();
			ret=true;
			break;
		default:
			ret=super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}


	public Options getOptions() {
		return mOptions;
	}

	
	/**
	 * Title and apology strings the base activity uses for its crash report.
	 */
	@Override
	protected String[] getBugReportInfo()
	{
		String[] bugInfo={  this.getString(R.string.crash_report_title),
												 this.getString(R.string.crash_apology) };					
		return  bugInfo;
	}
	

	/**
	 * One tile width in display pixels: TILE_SIZE / CAMERA_WIDTH * display width. For example, 40
	 * / 640 * 1080 = 67.5 pixels.
	 */
	float  getXMoveCellDist(){
		final float  textureCell=(float)this.TILE_SIZE/this.CAMERA_WIDTH;
		return  textureCell*this.mDisplayWidth;
	}
	
	/**
	 * Downward fling threshold: 0.6 of a tile height in pixels, or a full tile on large screens.
	 * For example, 0.6 * 40 / 960 * 1920 = 48 pixels.
	 */
	float  getFlingDownValveDist(){
		final float  scale=this.mOptions.largeScreen?1f:0.6f;
		final float textureCell=scale*this.TILE_SIZE/this.CAMERA_HEIGHT;
		return textureCell*this.mDisplayHeight;
	}

	/**
	 * Sets the design resolution, tile size, board origin and asset folder prefixes for the two
	 * supported screen classes, then creates the textures. Any other class, or an empty language,
	 * throws.
	 */
	private void initByScreen(ScreenUtil.SCREEN screenRatio, String language) {
		if (screenRatio == null || language == null || language.length() == 0) {
			throw new RuntimeException("invalid input");
		}
		// The prefixes are reset before appending, so each call builds them from scratch.
		mFitRatioFitLan = "";
		mFitRatioDefLan = "";
		mDefRatioFitLan = "";
		mDefRatioDefLan = "";

		if (ScreenUtil.SCREEN.SCREEN_15 == screenRatio) {
			CAMERA_WIDTH = 640;
			CAMERA_HEIGHT = 960;
			TILE_SIZE = 40;
			// A 10 by 20 board of 40-unit cells at (120, 108) covers x 120 to 520 and y 108 to
			// 908, inside the 640x960 camera.
			APPEND_GAME_REGION_LEFT = 120;
			APPEND_GAME_REGION_TOP = 108;

			mFitRatioFitLan += "img640x960/";
			mFitRatioDefLan += "img640x960/";
			mDefRatioFitLan += "img720x1200/";
			mDefRatioDefLan += "img720x1200/";
		} else if (ScreenUtil.SCREEN.SCREEN_1667 == screenRatio) {
			CAMERA_WIDTH = 720;
			CAMERA_HEIGHT = 1200;
			TILE_SIZE = 45;
			// A 10 by 20 board of 45-unit cells at (135, 202) covers x 135 to 585 and y 202 to
			// 1102, inside the 720x1200 camera.
			APPEND_GAME_REGION_LEFT = 135;
			APPEND_GAME_REGION_TOP = 202;

			mFitRatioFitLan += "img720x1200/";
			mFitRatioDefLan += "img720x1200/";
			mDefRatioFitLan += "img720x1200/";
			mDefRatioDefLan += "img720x1200/";
		} else {
			throw new RuntimeException("unknown screen ratio");
		}
		initTextures();

		// Only the two "fit language" prefixes switch to "zh/", and the others stay English. On
		// 640x960, "loading.jpg" is tried as "img640x960/zh/", then "img640x960/en/",
		// "img720x1200/zh/" and "img720x1200/en/".
		if (!TextUtils.isEmpty(language) && (LANGUAGE_ZH.equals(language) || language.contains(LANGUAGE_ZH))) {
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

	/**
	 * Moves back-key handling onto the engine update thread, where the scene and sprite changes it
	 * makes are applied.
	 */
	private void handleBackKey() {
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

	/**
	 * updateScoreItems runs first, so the rows hold data before they join the layer. It needs
	 * mScoreMgr.getScores() to return at least ten entries, or get(i) throws.
	 */
	private void loadStatisticScene() {
		updateScoreItems();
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

	/**
	 * Copies the name and value of the first ten scores into the ten row sprites, position by
	 * position.
	 */
	private void updateScoreItems() {
		LinkedList<ScoreManager.Score> scores = mScoreMgr.getScores();
		for (int i = 0; i < 10; ++i) {
			ScoreManager.Score score = scores.get(i);
			ScoreItemSprite si = mScore1to10Shapes.get(i);
			si.setName(score.getName());
			si.setScore(score.getValue());
		}
	}

	private void loadHelpScene() {

	}

	/**
	 * The dim and the two windows are added after the menu buttons, so when enabled they cover the
	 * buttons.
	 */
	private void loadMainScene() {
		mMainScene.getBottomLayer().addEntity(mMainBackgroundSprite);
		mMainScene.getBottomLayer().addEntity(mPlayGestureSprite);
		mMainScene.getBottomLayer().addEntity(mPlayTouchSprite);
		mMainScene.getBottomLayer().addEntity(mStatisticSprite);
		mMainScene.getBottomLayer().addEntity(mOptionsSprite);
		mMainScene.getBottomLayer().addEntity(mShareSprite);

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

	/**
	 * The game scene has two layers. The board sits in the bottom one. Overlays go on top in this
	 * order: countdown, combos, level-up, dim, pause window, game-over window and top-10 window.
	 * The result windows therefore draw above the dim.
	 */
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
		mGameScene.getTopLayer().addEntity(mGrayShaderSprite);
		mGameScene.getTopLayer().addEntity(mPauseWindowSprite);
		mGameScene.getTopLayer().addEntity(mGameOverSprite);
		mGameScene.getTopLayer().addEntity(mTop10Sprite);
	}


	/**
	 * The engine is started before showWaitLoading, whose delayed step runs on the engine's update
	 * loop.
	 */
	@Override
	public void onLoadComplete() {
		mEngine.start();
		showWaitLoading();
		super.onLoadComplete();
	}

	/**
	 * Does nothing when the music option is off. A delay of zero or less runs on the next update,
	 * and a positive delay is in seconds.
	 */
	void playBackgroundMusic(float delay) {
		if (mOptions.isMusicOn()) {
			if (delay <= 0)
				mEngine.runOnUpdateThread(mPlayBgMusicRunnable);
			else 
				mEngine.postDelay(delay, mPlayBgMusicRunnable);
		}
	}

	void stopBackgroundMusic() {
		mMusicManager.releaseAll();
	}

	/**
	 * 0.4 s after start, the UI thread hides the loading image and loads the banner, while the
	 * engine thread shows the main menu and marks the controller ready. If the rate helper asks
	 * for a prompt, the dim and rate window open and the state becomes STATE_RATE.
	 */
	private void showWaitLoading() {
		mEngine.postDelay(0.4f, new Runnable() {

			@Override
			public void run() {
				GameActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mImageViewInfo.setVisibility(View.INVISIBLE);
						loadAdmobAd();
					}
				});
				mEngine.setScene(mMainScene);
				mControlLogic.setGameReady(true);
				mState = STATE_MAIN;
				// show the rate prompt over the main scene
				if (mRateHandler.shouldRate(GameActivity.this)) {
					mGrayShaderSprite.enable();
					mRateWindowSprite.enable();
					mState = STATE_RATE;
				}
			}

		});
	}

	/**
	 * Without a location manager it loads a plain request. With one, it attaches the last known
	 * network location if any and loads, then registers for network updates (60000 ms, 0.5 m) so
	 * the first update triggers one more load. Exceptions from the location calls are swallowed.
	 */
	private void loadAdmobAd() {
		if (mAdView != null) {
			mRequest = new AdRequest();
			if (mLocationManager == null) {
				mAdView.loadAd(mRequest);
			} else {
				Location loc = null;
				try {
					loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (Exception e) {}
				if (loc != null) {
					mRequest.setLocation(loc);
				}
				mAdView.loadAd(mRequest);

				if (mLocationListener != null) {
					try {
						mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 
							60000, 
							0.5f, 
							mLocationListener);
					} catch (Exception e) {}
				}
			}
		}
	}

    /**
     * Creates the scenes, the board region, the controller and all sprites. Order matters: the
     * board and controller must exist before initSprite15 or initSprite1667 call initFor15Screen
     * or initFor1667Screen on the background and controller, and those sprites must exist before
     * the blend setup below.
     */
    private void gameInit() {

        this.mMainScene = new SceneEx(1);
        this.mLevelScene = new SceneEx(1);
        this.mScoreScene = new SceneEx(1);
        this.mSettingScene = new SceneEx(1);
        this.mGameScene = new SceneEx(2);

        this.mGameBackgroundSprite = new BackgroundSprite(this, 0, 0,
                CAMERA_WIDTH,
                CAMERA_HEIGHT, this.mBackgroundTextureRegion);

        // GL_ONE, GL_ZERO draws the source color as is and ignores what is underneath, so the
        // full-screen background is opaque.
        this.mGameBackgroundSprite.setBlendFunction(
                GLES20.GL_ONE, GLES20.GL_ZERO);

        this.mShapePool = new ShapePool();

        this.mBrickRegion = new BrickRegion(this,
                APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
                this.mBrickTextureRegion, this.mTrailTextureRegion,
                this.mLightTextureRegionBg, this.mCollideTextureRegion,
                this.mDel1TexRegion, this.mDel2TexRegion,
                this.mDel3TexRegion, this.mDel4TexRegion,
                this.mScoreListener);

        this.mBrickRegion
                .setGameOverAnimationListener(this.mBrickRegionGameOverAnimationListener);

        // Reads any saved game now, so hasPendingGame and the saved score, level, goal and mode
        // are ready when a play button is tapped.
        this.mBrickRegion.loadSavedData();

        this.mControlLogic = new ControlLogic(this, this.mEngine,
                this.mOptions, this.mGameScene, this.mBrickRegion,
                this.mShapePool, this.mScoreListener);

        if (ScreenUtil.SCREEN.SCREEN_15 == this.mScreen) {
            this.initSprite15();
        } else if (ScreenUtil.SCREEN.SCREEN_1667 == this.mScreen) {
            this.initSprite1667();
        } else {
            throw new RuntimeException("invalid screen: " + this.mScreen);

        }

        // for sprite blend
        this.mPlayTouchSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mPlayGestureSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mOptionsSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mStatisticSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mShareSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mBgMusicCheckboxSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mSfxCheckboxSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mForecastCheckboxSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mShowGhostCheckboxSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mNotifyWindowShowModifier = new XRotationModifier(
                0.18f, 90, 0, new DecelerateIn());

        this.mGrayShaderSprite = new Sprite(0,
                0, CAMERA_WIDTH, CAMERA_HEIGHT,
                this.mGrayShaderTextureRegion);
        this.mGrayShaderSprite.disable();

        // A 1-second fade from alpha 1 to 0. Because it is not removed when finished, reset can
        // replay it on the next countdown sprite.
        this.mWaitShowAlphaModifier = new AlphaModifier(1, 1, 0,
                this.mWaitShowModifierListener, new AccelerateIn());
        this.mWaitShowAlphaModifier.setRemoveWhenFinished(false);

        // GL_SRC_ALPHA, GL_ONE is additive blending, so the countdown brightens what lies under
        // it.
        this.mWait3Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        this.mWait2Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        this.mWait1Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        // The same modifier instance is attached to all three countdown sprites. Only the enabled
        // one is meant to be visible at a time.
        this.mWait3Sprite.addShapeModifier(this.mWaitShowAlphaModifier);
        this.mWait2Sprite.addShapeModifier(this.mWaitShowAlphaModifier);
        this.mWait1Sprite.addShapeModifier(this.mWaitShowAlphaModifier);

        this.mWait3Sprite.disable();
        this.mWait2Sprite.disable();
        this.mWait1Sprite.disable();

        // Combo badges grow from scale 0 to 1 in 0.5 s with overshoot, while alpha goes from 0 to
        // 1 over 1 s. The alpha listener then hides them.
        this.mComboScaleModifier = new ScaleModifier(
                0.5f, 0, 1, new DecelerateOverShootIn());
        this.mComboScaleModifier.setRemoveWhenFinished(false);

        this.mComboAlphaModifier = new AlphaModifier(1, 0, 1,
                this.mComboAlphaModifierListener,
                new CircularTransformBeginAndEndQuick());

        this.mComboAlphaModifier.setRemoveWhenFinished(false);

        this.mCombo2Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);
        this.mCombo2Sprite.setScaleCenter(this.mCombo2Sprite.getX(),
                this.mCombo2Sprite.getY());

        this.mCombo2Sprite.addShapeModifier(this.mComboScaleModifier);
        this.mCombo2Sprite.addShapeModifier(this.mComboAlphaModifier);

        this.mCombo3Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);
        this.mCombo3Sprite.setScaleCenter(this.mCombo3Sprite.getX(),
                this.mCombo3Sprite.getY());

        this.mCombo3Sprite.addShapeModifier(this.mComboScaleModifier);
        this.mCombo3Sprite.addShapeModifier(this.mComboAlphaModifier);

        this.mCombo4Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);
        this.mCombo4Sprite.setScaleCenter(this.mCombo4Sprite.getX(),
                this.mCombo4Sprite.getY());

        this.mCombo4Sprite.addShapeModifier(this.mComboScaleModifier);
        this.mCombo4Sprite.addShapeModifier(this.mComboAlphaModifier);

        this.mCombo5Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);
        this.mCombo5Sprite.setScaleCenter(this.mCombo5Sprite.getX(),
                this.mCombo5Sprite.getY());

        this.mCombo5Sprite.addShapeModifier(this.mComboScaleModifier);
        this.mCombo5Sprite.addShapeModifier(this.mComboAlphaModifier);

        this.mCombo2Sprite.disable();
        this.mCombo3Sprite.disable();
        this.mCombo4Sprite.disable();
        this.mCombo5Sprite.disable();

        this.mMainBackgroundSprite = new Sprite(0,
                0, CAMERA_WIDTH, CAMERA_HEIGHT, this.mBackgroundTextureRegion);

        this.mStatisticBackgroundSprite = new Sprite(0, 0,
                CAMERA_WIDTH, CAMERA_HEIGHT,
                this.mBackgroundTextureRegion);
        this.mStatisticBackgroundSprite.setBlendFunction(
                GLES20.GL_ONE, GLES20.GL_ZERO);

        this.mStatisticContentSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mOptionsBackgroundSprite = new Sprite(0, 0,
                CAMERA_WIDTH, CAMERA_HEIGHT, this.mBackgroundTextureRegion);
        this.mOptionsBackgroundSprite
                .setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);

        this.mOptionsContentSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mLevelSceneBgSprite = new Sprite(0, 0,
                CAMERA_WIDTH, CAMERA_HEIGHT, this.mBackgroundTextureRegion);
        this.mLevelSceneBgSprite
                .setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);

        // Scores are stored under the app's private data directory from getDataFilePath.
        this.mScoreMgr = new ScoreManager(this.getDataFilePath());

        this.mMusicManager = new MusicManager();

        this.mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Records this launch with the rate helper before showWaitLoading asks it whether to
        // prompt.
        mRateHandler = new RateUtil(this, 3);
        mRateHandler.addLaunchCount();

        mWriteProgressToFileWhenScreenOff = false;
    }

    /**
     * Layout for the 640x960 screen class. Many values are the 720x1200 layout times 0.888 (640 /
     * 720). For example, window x 72 becomes 63.936 and width 576 becomes 511.488.
     */
    private void initSprite15() {
        /* sprite */
        this.mPlayTouchSprite = new TiledSprite(80,
                405.5f, 241, 241, this.mTouchTextureRegion);

        this.mPlayGestureSprite = new TiledSprite(326,
                405.5f, 241, 241, this.mGestureTextureRegion);

        this.mOptionsSprite = new TiledSprite(111,
                769, 84, 76.8f, this.mOptionsTextureRegion);

        this.mStatisticSprite = new TiledSprite(this.mOptions.largeScreen ? 281.5f : 281,
                769, 84, 76.8f, this.mStatisticTextureRegion);

        this.mShareSprite = new TiledSprite(this.mOptions.largeScreen ? 449.5f : 449,
                769, 84, 76.8f, this.mShareTextureRegion);

        this.mGameBackgroundSprite.initFor15Screen(0.888f, 0.81f);
        this.mControlLogic.initFor15Screen(0.888f, 0.81f);

        this.mContinueWindowSprite = new ContinueWindowSprite(63.936f,
                317.52f, 511.488f, 346.32f,
                this.mContinueWindowTextureRegion,
                this.mContinueButtonTextureRegion,
                this.mNewGameButtonTextureRegion);

        this.mContinueWindowSprite.initByRatio(0.888f, 0.888f);
        this.mContinueWindowSprite.disable();

        this.mPauseWindowSprite = new PauseWindowSprite(63.936f,
                254.826f, 511.488f, 577.2f,
                this.mPauseWindowTextureRegion,
                this.mResumeButtonTextureRegion,
                this.mPauseNewGameButtonTextureRegion,
                this.mPauseOptionsButtonTextureRegion,
                this.mMainMenuButtonTextureRegion);

        this.mPauseWindowSprite.initByRatio(0.888f, 0.888f);
        this.mPauseWindowSprite.disable();

        this.mRateWindowSprite = new RateWindowSprite(63.936f,
                319.14f, 511.488f, 346.32f,
                this.mRateBgTextureRegion,
                this.mOkBtnTextureRegion,
                this.mNextTimeTextureRegion);

        this.mRateWindowSprite.initByRatio(0.888f, 0.888f);
        this.mRateWindowSprite.disable();

        /* back for options & statistic */
        this.mStatisticBackButtonSprite = new TiledSprite(94.128f, 844.02f,
                451.104f, 68.04f, this.mBackTextureRegion);

        /* level up */
        this.mLevelUpSprite = new LevelUpSprite(148, 0, 344, 120,
                null, this.mLevelUpTextureRegion);

        this.mLevelUpSprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        // The level-up badge travels from the board's bottom edge to its top edge: y 108 + 40 * 20
        // = 908 up to 108, over 1.6 s.
        this.mLevelUpMoveModifier = new MoveModifier(1.6f, mLevelUpSprite.getX(), mLevelUpSprite.getX(),
                APPEND_GAME_REGION_TOP + TILE_SIZE * VERTICAL_TILE_ENTRY_NUM, APPEND_GAME_REGION_TOP, new BeginAndEndQuickMiddleSlowNotCircle());
        this.mLevelUpMoveModifier.setRemoveWhenFinished(false);

        this.mLevelUpAlphaModifier = new AlphaModifier(1.8f, 0, 1, this.mLevelUpModifierListener, new CircularTransformBeginAndEndQuick());
        this.mLevelUpAlphaModifier.setRemoveWhenFinished(false);

        this.mLevelUpSprite.addShapeModifier(this.mLevelUpMoveModifier);
        this.mLevelUpSprite.addShapeModifier(this.mLevelUpAlphaModifier);

        this.mLevelUpSprite.disable();

        /* game over ==> top 10 */
        this.mGameOverSprite = new GameOverSprite(63.936f, 180f, 511.932f, 668.664f,
                this.mGameOverTop10TextureRegion, this.mNumberYellowTextureRegion,
                this.mNumberWhiteTextureRegion, this.mNumberWhiteSmallTextureRegion,
                this.mMainMenuButtonTextureRegion, this.mGameOverRetryTextureRegion);

        this.mGameOverSprite.setBlendFunction(
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mGameOverSprite.initByRatio(0.888f, 0.888f);
        this.mGameOverSprite.disable();

        this.mTop10Sprite = new Top10Sprite(63.936f, 180f, 511.932f, 667.776f,
                this.mGameOverTop10TextureRegion, this.mNumberYellowTextureRegion,
                this.mNumberWhiteTextureRegion, this.mNumberWhiteSmallTextureRegion,
                this.mNameInputBoxTextureRegion, this.mOkBtnTextureRegion,
                this.mShareTextureRegion, this);
        this.mTop10Sprite.setBlendFunction(
                GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        this.mTop10Sprite.initByRatio(0.888f, 0.888f);
        this.mTop10Sprite.disable();

        this.mPauseButtonSprite = new TiledSprite(528,
                29, 108f, 54f, this.mPauseButtonTextureRegion);

        this.mWait3Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait3TextureRegion);

        this.mWait2Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait2TextureRegion);

        this.mWait1Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait1TextureRegion);

        this.mCombo2Sprite = new BgSprite(147.408f, 403.38f,
                344.544f, 111.78f, null, this.mCombo2TextureRegion);

        this.mCombo3Sprite = new BgSprite(147.408f, 403.38f,
                344.544f, 111.78f, null, this.mCombo3TextureRegion);

        this.mCombo4Sprite = new BgSprite(147.408f, 403.38f,
                344.544f, 111.78f, null, this.mCombo4TextureRegion);

        this.mCombo5Sprite = new BgSprite(147.408f, 403.38f,
                344.544f, 111.78f, null, this.mCombo5TextureRegion);

        /* level */

        this.mLevelModeSprite = new Sprite(0, 93.15f, CAMERA_WIDTH,
                109.35f, this.mTitleTextureRegion);

        this.mLevelPlaySprite = new TiledSprite(94.128f, 842.4f,
                451.104f, 68.04f, this.mLevelPlayTextureRegion);

        // level 1 - 15
        this.mLevelEntry1Sprite = new TiledSprite(93.24f, 260,
                119.880005f, 55.89f, this.mLevel1TextureRegion);
        this.mLevelEntry2Sprite = new TiledSprite(263.736f, 260,
                119.880005f, 55.89f, this.mLevel2TextureRegion);
        this.mLevelEntry3Sprite = new TiledSprite(434.232f, 260,
                119.880005f, 55.89f, this.mLevel3TextureRegion);
        this.mLevelEntry4Sprite = new TiledSprite(93.24f, 376,
                119.880005f, 55.89f, this.mLevel4TextureRegion);
        this.mLevelEntry5Sprite = new TiledSprite(263.736f, 376,
                119.880005f, 55.89f, this.mLevel5TextureRegion);
        this.mLevelEntry6Sprite = new TiledSprite(434.232f, 376,
                119.880005f, 55.89f, this.mLevel6TextureRegion);
        this.mLevelEntry7Sprite = new TiledSprite(93.24f, 488,
                119.880005f, 55.89f, this.mLevel7TextureRegion);
        this.mLevelEntry8Sprite = new TiledSprite(263.736f, 488,
                119.880005f, 55.89f, this.mLevel8TextureRegion);
        this.mLevelEntry9Sprite = new TiledSprite(434.232f, 488,
                119.880005f, 55.89f, this.mLevel9TextureRegion);
        this.mLevelEntry10Sprite = new TiledSprite(93.24f, 604,
                119.880005f, 55.89f, this.mLevel10TextureRegion);
        this.mLevelEntry11Sprite = new TiledSprite(263.736f, 604,
                119.880005f, 55.89f, this.mLevel11TextureRegion);
        this.mLevelEntry12Sprite = new TiledSprite(434.232f, 604,
                119.880005f, 55.89f, this.mLevel12TextureRegion);
        this.mLevelEntry13Sprite = new TiledSprite(93.24f, 716,
                119.880005f, 55.89f, this.mLevel13TextureRegion);
        this.mLevelEntry14Sprite = new TiledSprite(263.736f, 716,
                119.880005f, 55.89f, this.mLevel14TextureRegion);
        this.mLevelEntry15Sprite = new TiledSprite(434.232f, 716,
                119.880005f, 55.89f, this.mLevel15TextureRegion);

        /* options */
        this.mOptionsTitleSprite = new Sprite(0, 93.15f, CAMERA_WIDTH,
                109.35f, this.mTitleTextureRegion);

        this.mOptionsContentSprite = new Sprite(63.048f, 251.91f, 519.48f,
                515.16f, this.mOptionsContentTextureRegion);

        this.mBgMusicCheckboxSprite = new CheckBoxSprite(
                479.96402f, 296.865f, 67.488f, 61.56f, this.mCheckBoxTextureRegion);

        this.mSfxCheckboxSprite = new CheckBoxSprite(
                479.96402f, 423.63f, 67.488f, 61.56f, this.mCheckBoxTextureRegion);

        this.mForecastCheckboxSprite = new CheckBoxSprite(
                479.96402f, 549.585f, 67.488f, 61.56f, this.mCheckBoxTextureRegion);

        this.mShowGhostCheckboxSprite = new CheckBoxSprite(
                479.96402f, 675.945f, 67.488f, 61.56f, this.mCheckBoxTextureRegion);

        this.mOptionsBackButtonSprite = new TiledSprite(94.128f, 844.02f,
                449.328f, 68.04f, this.mBackTextureRegion);

        /* statistic */
        this.mStatisticTitleSprite = new Sprite(0, 93.15f, CAMERA_WIDTH,
                109.35f, this.mTitleTextureRegion);

        this.mStatisticContentSprite = new Sprite(62.16f, 225.99f, 515.04f,
                579.96f, this.mStatisticContentTextureRegion);

        // Rows are 57.591 units apart, so row 9 starts at 225.99 + 9 * 57.591 = 744.309.
        float scoreStartY = 225.99f;
        float step = 57.591f;
        ScoreItemSprite scoreItem;
        for (int i = 0; i < 10; i++) {
            scoreItem = new ScoreItemSprite(this, 61.272f, scoreStartY + i * step);
            scoreItem.initByRatio(0.888f, 0.81f);
            this.mScore1to10Shapes.add(scoreItem);
        }

    }

    /**
     * Layout for the 720x1200 screen class. Ratios passed to initByRatio are 1 because this is the
     * unscaled layout.
     */
    private void initSprite1667() {
        mPlayTouchSprite = new TiledSprite(81.0f, 513.0f, 276.0f, 276.0f, mTouchTextureRegion);
        mPlayGestureSprite = new TiledSprite(363.0f, 513.0f, 276.0f, 276.0f, mGestureTextureRegion);

        // Large screens shift the bottom button row down half a unit.
        float buttonRowY = 990.0f;
        if (mOptions.largeScreen) {
            buttonRowY += 0.5f;
        }
        mOptionsSprite = new TiledSprite(117.0f, buttonRowY, 105.0f, 96.0f, mOptionsTextureRegion);
        mStatisticSprite = new TiledSprite(306.0f, buttonRowY, 105.0f, 96.0f, mStatisticTextureRegion);
        mShareSprite = new TiledSprite(495.0f, buttonRowY, 105.0f, 96.0f, mShareTextureRegion);

        mGameBackgroundSprite.initFor1667Screen();

        mControlLogic.initFor1667Screen();

        mContinueWindowSprite = new ContinueWindowSprite(72.0f, 392.0f, 576.0f, 390.0f, mContinueWindowTextureRegion, mContinueButtonTextureRegion, mNewGameButtonTextureRegion);
        mContinueWindowSprite.initByRatio(1, 1);
        mContinueWindowSprite.disable();

        mPauseWindowSprite = new PauseWindowSprite(72.0f, 394.6f, 576.0f, 650.0f, mPauseWindowTextureRegion, mResumeButtonTextureRegion, mPauseNewGameButtonTextureRegion, mPauseOptionsButtonTextureRegion, mMainMenuButtonTextureRegion);
        mPauseWindowSprite.initByRatio(1, 1);
        mPauseWindowSprite.disable();

        mRateWindowSprite = new RateWindowSprite(72.0f, 394.0f, 576.0f, 390.0f, mRateBgTextureRegion, mOkBtnTextureRegion, mNextTimeTextureRegion);
        mRateWindowSprite.initByRatio(1, 1);
        mRateWindowSprite.disable();

        mStatisticBackButtonSprite = new TiledSprite(106.0f, 1042.0f, 508.0f, 84.0f, mBackTextureRegion);

        mLevelUpSprite = new LevelUpSprite(171.0f, 0.0f, 381.0f, 135.0f, null, mLevelUpTextureRegion);
        mLevelUpSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        final float fromX = mLevelUpSprite.getX();
        final float toX = fromX;
        // The badge starts at 45 * 20 + 202 = 1102, the board's bottom edge, and rises to 202.
        final float fromY = TILE_SIZE * VERTICAL_TILE_ENTRY_NUM + APPEND_GAME_REGION_TOP;
        final float toY = APPEND_GAME_REGION_TOP;
        mLevelUpMoveModifier = new MoveModifier(1.6f, fromX, toX, fromY, toY, new BeginAndEndQuickMiddleSlowNotCircle());
        mLevelUpMoveModifier.setRemoveWhenFinished(false);
        mLevelUpAlphaModifier = new AlphaModifier(1.8f, 0.0f, 1.0f, mLevelUpModifierListener, new CircularTransformBeginAndEndQuick());
        mLevelUpAlphaModifier.setRemoveWhenFinished(false);
        mLevelUpSprite.addShapeModifier(mLevelUpMoveModifier);
        mLevelUpSprite.addShapeModifier(mLevelUpAlphaModifier);
        mLevelUpSprite.disable();

        mGameOverSprite = new GameOverSprite(72.0f, 281.5f, 576.0f, 753.0f, mGameOverTop10TextureRegion, mNumberYellowTextureRegion, mNumberWhiteTextureRegion, mNumberWhiteSmallTextureRegion, mMainMenuButtonTextureRegion, mGameOverRetryTextureRegion);
        mGameOverSprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mGameOverSprite.initByRatio(1, 1);
        mGameOverSprite.disable();

        mTop10Sprite = new Top10Sprite(72.0f, 291.0f, 576.0f, 752.0f, mGameOverTop10TextureRegion, mNumberYellowTextureRegion, mNumberWhiteTextureRegion, mNumberWhiteSmallTextureRegion, mNameInputBoxTextureRegion, mOkBtnTextureRegion, mShareTextureRegion, this);
        mTop10Sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mTop10Sprite.initByRatio(1, 1);
        mTop10Sprite.disable();

        mPauseButtonSprite = new TiledSprite(594.0f, 108.0f, 120.0f, 60.0f, mPauseButtonTextureRegion);

        // level play
        mWait3Sprite = new BgSprite(225.0f, 400.0f, 270.0f, 180.0f, null, mWait3TextureRegion);
        mWait2Sprite = new BgSprite(225.0f, 400.0f, 270.0f, 180.0f, null, mWait2TextureRegion);
        mWait1Sprite = new BgSprite(225.0f, 400.0f, 270.0f, 180.0f, null, mWait1TextureRegion);

        // All combo badges share one position and differ only by texture.
        mCombo2Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo2TextureRegion);
        mCombo3Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo3TextureRegion);
        mCombo4Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo4TextureRegion);
        mCombo5Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo5TextureRegion);

        // middle column x, second and third row y of the level entries
        float middleColumnX = 300.0f;
        float levelRow2Y = 459.0f;
        float levelRow3Y = 603.0f;
        if (mOptions.largeScreen) {
            middleColumnX = 302.0f;
            levelRow2Y = 464.5f;
            levelRow3Y = 606.5f;
        }
        mLevelModeSprite = new Sprite(0.0f, 106.0f, CAMERA_WIDTH, 135.0f, mTitleTextureRegion);
        mLevelPlaySprite = new TiledSprite(106.0f, 1040.0f, 508.0f, 84.0f, mLevelPlayTextureRegion);

        mLevelEntry1Sprite = new TiledSprite(105.0f, 321.0f, 135.0f, 69.0f, mLevel1TextureRegion);
        mLevelEntry2Sprite = new TiledSprite(middleColumnX, 321.0f, 135.0f, 69.0f, mLevel2TextureRegion);
        mLevelEntry3Sprite = new TiledSprite(492.0f, 321.0f, 135.0f, 69.0f, mLevel3TextureRegion);

        mLevelEntry4Sprite = new TiledSprite(105.0f, levelRow2Y, 135.0f, 69.0f, mLevel4TextureRegion);
        mLevelEntry5Sprite = new TiledSprite(middleColumnX, levelRow2Y, 135.0f, 69.0f, mLevel5TextureRegion);
        mLevelEntry6Sprite = new TiledSprite(492.0f, levelRow2Y, 135.0f, 69.0f, mLevel6TextureRegion);

        mLevelEntry7Sprite = new TiledSprite(105.0f, levelRow3Y, 135.0f, 69.0f, mLevel7TextureRegion);
        mLevelEntry8Sprite = new TiledSprite(middleColumnX, levelRow3Y, 135.0f, 69.0f, mLevel8TextureRegion);
        mLevelEntry9Sprite = new TiledSprite(492.0f, levelRow3Y, 135.0f, 69.0f, mLevel9TextureRegion);

        mLevelEntry10Sprite = new TiledSprite(105.0f, 747.0f, 135.0f, 69.0f, mLevel10TextureRegion);
        mLevelEntry11Sprite = new TiledSprite(middleColumnX, 747.0f, 135.0f, 69.0f, mLevel11TextureRegion);
        mLevelEntry12Sprite = new TiledSprite(492.0f, 747.0f, 135.0f, 69.0f, mLevel12TextureRegion);

        mLevelEntry13Sprite = new TiledSprite(105.0f, 888.0f, 135.0f, 69.0f, mLevel13TextureRegion);
        mLevelEntry14Sprite = new TiledSprite(middleColumnX, 888.0f, 135.0f, 69.0f, mLevel14TextureRegion);
        mLevelEntry15Sprite = new TiledSprite(492.0f, 888.0f, 135.0f, 69.0f, mLevel15TextureRegion);


        mOptionsTitleSprite = new Sprite(0.0f, 106.0f, CAMERA_WIDTH, 135.0f, mTitleTextureRegion);
        mOptionsContentSprite = new Sprite(71.0f, 311.0f, 585.0f, 636.0f, mOptionsContentTextureRegion);

        mBgMusicCheckboxSprite = new CheckBoxSprite(540.0f, 366.0f, 76.0f, 76.0f, mCheckBoxTextureRegion);
        mSfxCheckboxSprite = new CheckBoxSprite(540.0f, 522.0f, 76.0f, 76.0f, mCheckBoxTextureRegion);
        mForecastCheckboxSprite = new CheckBoxSprite(540.0f, 678.0f, 76.0f, 76.0f, mCheckBoxTextureRegion);
        mShowGhostCheckboxSprite = new CheckBoxSprite(540.0f, 835.5f, 76.0f, 76.0f, mCheckBoxTextureRegion);
        mOptionsBackButtonSprite = new TiledSprite(106.0f, 1042.0f, 506.0f, 84.0f, mBackTextureRegion);

        mStatisticTitleSprite = new Sprite(0.0f, 106.0f, CAMERA_WIDTH, 135.0f, mTitleTextureRegion);
        mStatisticContentSprite = new Sprite(70.0f, 279.0f, 580.0f, 716.0f, mStatisticContentTextureRegion);

        // Rows are 71.1 units apart, so row 9 starts at 279 + 9 * 71.1 = 918.9.
        final float itemH = 71.1f;
        for (int i = 0; i < 10; i++) {
            ScoreItemSprite itemSprite = new ScoreItemSprite(this, 69.0f, 279.0f + i * itemH);
            itemSprite.initByRatio(1, 1);
            mScore1to10Shapes.add(itemSprite);
        }
    }

    /**
     * A score that makes the top ten opens the top-10 window; otherwise the plain game-over window
     * opens. Both show the score, level and the larger of the stored best and this score. For
     * example, a stored best of 5000 with a score of 7000 shows 7000.
     */
    @SuppressWarnings("deprecation")
    private void showGameOverInfo() {
        if (mScoreMgr.isInTop10(mScore)) {
            Debug.i("GameActivity", "show top10 window");

            // Both windows draw from mGameOverTop10TextureRegion, so its image is swapped to the
            // right background before the window appears.
            mGameOverTop10TextureRegion.setNewTexture(getAssetPath("top10_bg.png"));
            mTop10Sprite.setYourScore(mScore);
            mTop10Sprite.setYourLevel(mLevel);
            int bestScore = mScoreMgr.getBestScore();
            if (mScore > bestScore) {
                bestScore = mScore;
            }
            mTop10Sprite.setBestScore(bestScore);
            mNotifyWindowShowModifier.reset();
            mTop10Sprite.addShapeModifier(mNotifyWindowShowModifier);
            // Starting at 90 degrees X rotation, edge-on, lets the shared modifier turn the window
            // flat to 0.
            mTop10Sprite.setXRotation(90);
            mTop10Sprite.enable();
            // STATE_TOP_10 is the top-10 window. The name-input view (STATE_TOP_10_INPUT_NAME)
            // returns to it.
            mState = STATE_TOP_10;
        } else {
            Debug.i("GameActivity", "show game over sprite");

            mGameOverTop10TextureRegion.setNewTexture(getAssetPath("game_over_bg.png"));
            mGameOverSprite.setYourScore(mScore);
            mGameOverSprite.setYourLevel(mLevel);
            int bestScore = mScoreMgr.getBestScore();
            if (mScore > bestScore) {
                bestScore = mScore;
            }
            mGameOverSprite.setBestScore(bestScore);
            mNotifyWindowShowModifier.reset();
            mGameOverSprite.addShapeModifier(mNotifyWindowShowModifier);
            mGameOverSprite.setXRotation(90);
            mGameOverSprite.enable();
            // STATE_GAMEOVER is the plain game-over window.
            mState = STATE_GAMEOVER;
        }
    }

    void hideGameOverWindow() {
        mGameOverSprite.disable();
        mGrayShaderSprite.disable();
    }

    /**
     * Brings the dialog above the surface, focuses the text box, asks for the keyboard without
     * forcing it, and sets the name-entry state.
     */
    void showTop10NameInputView() {
        mInputNameView.setVisibility(View.VISIBLE);
        mInputNameView.bringToFront();
        EditText nameInputEdtBox = (EditText) mInputNameView.findViewById(R.id.input_text);
        nameInputEdtBox.requestFocus();
        showSoftInput(nameInputEdtBox);
        mInputNameView.requestLayout();
        mState = STATE_TOP_10_INPUT_NAME;
    }

    void hideTop10NameInputView() {
        // The view is hidden later on the UI thread, while mState goes back to STATE_TOP_10 at
        // once.
        runOnUiThread(mHideNameInputViewRunnable);
        mState = STATE_TOP_10;
    }

    public void showSoftInput(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    private void setRated() {
        if (mRateHandler != null) {
            mRateHandler.setRated();
        }
    }

    private void clearScoreItems() {
        for (ScoreItemSprite sprite : mScore1to10Shapes) {
            sprite.clear();
        }
    }

    /**
     * Both modifiers are reset so the badge replays from the bottom, fully transparent, on every
     * level up.
     */
    private void onLevelUp() {
        if (mOptions.isSoundOn()) {
            mLevelUpSound.play();
        }
        mLevelUpMoveModifier.reset();
        mLevelUpAlphaModifier.reset();
        mLevelUpSprite.enable();
    }

    private void clearAllLevelPressed() {
        mLevelEntry1Sprite.setCurrentTileIndex(0);
        mLevelEntry2Sprite.setCurrentTileIndex(0);
        mLevelEntry3Sprite.setCurrentTileIndex(0);
        mLevelEntry4Sprite.setCurrentTileIndex(0);
        mLevelEntry5Sprite.setCurrentTileIndex(0);
        mLevelEntry6Sprite.setCurrentTileIndex(0);
        mLevelEntry7Sprite.setCurrentTileIndex(0);
        mLevelEntry8Sprite.setCurrentTileIndex(0);
        mLevelEntry9Sprite.setCurrentTileIndex(0);
        mLevelEntry10Sprite.setCurrentTileIndex(0);
        mLevelEntry11Sprite.setCurrentTileIndex(0);
        mLevelEntry12Sprite.setCurrentTileIndex(0);
        mLevelEntry13Sprite.setCurrentTileIndex(0);
        mLevelEntry14Sprite.setCurrentTileIndex(0);
        mLevelEntry15Sprite.setCurrentTileIndex(0);
    }

    /**
     * Flips the continue window in from edge-on using the shared modifier.
     */
    private void showContinueWindow() {
        mNotifyWindowShowModifier.reset();
        mContinueWindowSprite.addShapeModifier(mNotifyWindowShowModifier);
        mContinueWindowSprite.setXRotation(90);
        mContinueWindowSprite.enable();
    }

    private void hideContinueWindow() {
        mContinueWindowSprite.clearButtonPressed();
        mContinueWindowSprite.disable();
    }

    /**
     * onPause passes false so the window appears at once. The back key passes true for the flip.
     * Either way the banner is scheduled 1 s later, and mShowAdRunnable checks the state at that
     * time.
     */
    @SuppressWarnings("deprecation")
    void showPauseWindow(boolean showAnimation) {
        Debug.i("GameActivity", "show pause window");

        mGrayShaderSprite.enable();
        if (showAnimation) {
            mNotifyWindowShowModifier.reset();
            mPauseWindowSprite.addShapeModifier(mNotifyWindowShowModifier);
            mPauseWindowSprite.setXRotation(90);
        }
        mPauseWindowSprite.enable();
        mState = STATE_PAUSE;
        // show ad after a short delay
        runOnEngineUpdateThreadDelay(1.0f, mShowAdRunnable);
    }

    void hidePauseWindow() {
        mPauseWindowSprite.disable();
        mGrayShaderSprite.disable();
    }

    /**
     * Hides the banner after 0.25 s, and only when it would overlap the surface.
     */
    void hideAdIfNoEnoughHeight() {
        if (!mHasEnoughHeightForAd) {
            runOnEngineUpdateThreadDelay(0.25f, mUnShowAdRunnable);
        }
    }

    void runOnEngineUpdateThreadDelay(float delayInSecond, Runnable runnable) {
        mEngine.postDelay(delayInSecond, runnable);
    }

    /**
     * Uses the inner background and statistics title, then records where the scene was opened from
     * so Back can return there.
     */
    private void switchToStatisticScene(boolean fromMainScene) {
        mBackgroundTextureRegion.setNewTexture(getAssetPath("inner_bg.jpg"));
        mTitleTextureRegion.setNewTexture(getAssetPath("statistic_title.jpg"));

        mEngine.setScene(mScoreScene);

        // STATE_MAIN_STATISTIC means the statistics were opened from the main scene and
        // STATE_TOP_STATISTIC from elsewhere. The caller's choice is kept for later handling.
        mState = fromMainScene ? STATE_MAIN_STATISTIC : STATE_TOP_STATISTIC;
    }

    /**
     * Shares the language-specific image named in initByScreen with the game title and text from
     * getShareContent.
     */
    private void handleShareRequest() {
        final String subject = getString(R.string.share_game_title);
        final String content = getShareContent();
        ShareUtil.shareImage(GameActivity.this, subject, content, mShareFileName);
    }

    /**
     * The text combines the share name wrapped in "#", the device model, and the store page
     * address from getAppLink.
     */
    private String getShareContent() {
        final String name = "#" + getText(R.string.share_name) + "#";
        final String device = android.os.Build.MODEL;
        return ShareUtil.getShareContentInfo(getResources(), R.string.share_content, name, device, getAppLink());
    }

    private String getShareContentForTop10() {
        final String name = "#" + getText(R.string.share_name) + "#";
        final String device = android.os.Build.MODEL;
        return ShareUtil.getShareContentInfo(getResources(), R.string.share_content_top10, name, device, getAppLink());
    }

    /**
     * Builds the store details page address for this app's package name.
     */
    private String getAppLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * The banner is scheduled for 1 s later. updateOptions runs before the scene shows, so the
     * boxes match the saved settings.
     */
    void switchToOptionsScene(boolean fromMainScene) {
        runOnEngineUpdateThreadDelay(1.0f, mShowAdRunnable);

        updateOptions();

        mBackgroundTextureRegion.setNewTexture(getAssetPath("inner_bg.jpg"));
        mTitleTextureRegion.setNewTexture(getAssetPath("options_title.jpg"));
        mEngine.setScene(mSettingScene);
        // STATE_OPTIONS means options were opened from the main scene and STATE_GAME_SHOW_OPTIONS
        // from elsewhere.
        if (fromMainScene) {
            mState = STATE_OPTIONS;
        } else {
            mState = STATE_GAME_SHOW_OPTIONS;
        }
    }

	/**
	 * Sound and music boxes read the stored setting values (isSettingSoundOn, isSettingMusicOn).
	 * Forecast and ghost use the same getters as their toggles.
	 */
	private void updateOptions() {
		mSfxCheckboxSprite.setChecked(mOptions.isSettingSoundOn());
		mBgMusicCheckboxSprite.setChecked(mOptions.isSettingMusicOn());
		mForecastCheckboxSprite.setChecked(mOptions.isForecastOn());
		mShowGhostCheckboxSprite.setChecked(mOptions.isGhostShow());
	}

	/**
	 * Returns from in-game options to the game scene in STATE_PAUSE and calls deleteOccupyFile on
	 * the board.
	 */
	private void switchToGameSceneAsPaused() {
		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("game.jpg"));
		mEngine.setScene(mGameScene);
		mState = STATE_PAUSE;
		mBrickRegion.deleteOccupyFile();
	}

	/**
	 * Restores or starts a game from the given values. The first touch-mode game shows the hint
	 * image and leaves the controller reset to the hint's dismissal. Every other start resets the
	 * controller at once.
	 */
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
		mGameScene.clearUpdateHandlers();// 让场景中注册的handler清除
		mEngine.setScene(mGameScene);

		mState = STATE_GAME;

		// setFirstPlayTouch runs before the hint appears, so the hint shows once no matter how it
		// is dismissed.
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

	/**
	 * Writes -1 to the background's level, score and goal readouts.
	 */
	void unshowScores() {

		mGameBackgroundSprite.setLevel(-1);
		mGameBackgroundSprite.setScore(-1);
		mGameBackgroundSprite.setGoal(-1);
	}

	void switchToMainScene() {
		mBackgroundTextureRegion
				.setNewTexture(getAssetPath("main_bg.jpg"));
		mEngine.setScene(mMainScene);
		mState = STATE_MAIN;

		// Show the advertisement again shortly after returning to the main menu
		runOnEngineUpdateThreadDelay(1f, mShowAdRunnable);
	}

	/**
	 * Level -1 stays until switchToLevelScene selects level 1.
	 */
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

	/**
	 * Uses the gesture or touch title by mode, clears all level highlights and preselects level 1,
	 * so Play without a choice starts at level 1.
	 */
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
		mState = STATE_SELECT_LEVEL;
		clearAllLevelPressed();
		mLevelEntry1Sprite.setCurrentTileIndex(1);
		mLevel = 1;
	}

	private void handleScoreSceneBack() {
		// STATE_MAIN_STATISTIC came from the main menu and STATE_TOP_STATISTIC from level
		// selection. Any other state is treated as a programming error.
		switch (mState) {
		case STATE_MAIN_STATISTIC:
			switchToMainScene();
			break;
		case STATE_TOP_STATISTIC:
			unshowScores();
			clearScoreLevel();
			switchToLevelScene();
			break;
		default:
			throw new RuntimeException("invalid statistic state");
		}
	}

	/**
	 * Hit-tests by state: the five menu buttons in STATE_MAIN, the two window buttons in
	 * STATE_CONTINUE_OR_NEW, and the rate buttons in STATE_RATE. Other states ignore the touch. It
	 * always returns true.
	 */
	private boolean mainSceneHandleDown(float pX, float pY) {
		switch (mState) {
		case STATE_MAIN:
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
		case STATE_CONTINUE_OR_NEW:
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
		case STATE_RATE:
			handleRateStatePress(pX, pY);
			break;
		}
		return true;
	}

	/**
	 * Sets at most one of the OK and next-time flags. The main scene listener acts on it at UP.
	 */
	private void handleRateStatePress(float pX, float pY) {
		// Checks the state again, so calls made outside STATE_RATE do nothing.
		if (STATE_RATE == mState) {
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

	/**
	 * Resets the step and hides all three sprites before scheduling, so a restart in the middle of
	 * a countdown begins again at 3. "3" appears after 1 s.
	 */
	void showWaitAnimations() {
		mWaitStep = 3;
		mWait3Sprite.disable();
		mWait2Sprite.disable();
		mWait1Sprite.disable();
		mWaitShowAlphaModifier.reset();
		mEngine.postDelay(1f, mShowWaitAnimationsRunnable);
	}

	/**
	 * Counts of 1 or less show nothing. 2, 3 and 4 show their badge, and any larger count shows
	 * the combo-5 badge; for example, 7 shows it. Both modifiers are reset so the badge animates
	 * from the start.
	 */
	void showCombo(int comboCnt) {
		if (comboCnt > 1) {
			mCombo2Sprite.disable();
			mCombo3Sprite.disable();
			mCombo4Sprite.disable();
			mCombo5Sprite.disable();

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

	/**
	 * Draws the level, score and goal before the controller starts dropping shapes at mLevel.
	 */
	private void startTetris() {
		mGameBackgroundSprite.setLevel(mLevel);
		mGameBackgroundSprite.setScore(mScore);
		mGameBackgroundSprite.setGoal(mGoal);

		mControlLogic.startGame(mLevel);
	}

	/**
	 * Opens each candidate path in order and returns the first one the asset manager can open. The
	 * stream is only a presence check and is closed right away. Throws on an empty name or when
	 * none of the four folders has the file.
	 */
	String getAssetPath(String assetFileName) {
		if (TextUtils.isEmpty(assetFileName)) {
			throw new RuntimeException("input file name is empty");
		}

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

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Prefixes "snd/" from onLoadEngine.
	 */
	String getSoundPath(String soundPath) {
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

	/**
	 * Runs the controller reset on the engine update thread rather than the caller's thread.
	 */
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

	/**
	 * Computed on first call from the app's private directory "data_file" (Android's getDir
	 * prefixes the folder name with "app_"). A "/" is appended if missing, so callers can add a
	 * file name directly.
	 */
	public String getDataFilePath() {

		if (TextUtils.isEmpty(mDataFilePath)) {
            File dir = this.getDir("data_file",Context.MODE_PRIVATE);
			String dirPath = dir.getAbsolutePath();
			if (!dirPath.endsWith("/")) {
				mDataFilePath = dirPath + "/";
			} else {
				mDataFilePath = dirPath;
			}
		}

		return mDataFilePath;
	}

	@SuppressWarnings("unused")
	private enum SCENE {
		WELCOME, STATISTIC, SETTING, GAME, HELP
	}

	/**
	 * Counts how many shapes ShapePool has allocated rather than reused.
	 */
	public int mShapeNewCnt = 0;
	
	/**
	 * One spare list per shape type, used as a stack. A get takes the last spare or allocates a
	 * new shape, and a recycle keeps the shape while the list holds fewer than 6. Pooled shapes
	 * are reset and disabled but stay in the scene. A shape that does not fit is removed from the
	 * scene's bottom layer.
	 */
	class ShapePool
	{
		private static final int SHAPE_POOL_CAPACITY = 6;
		private final ArrayList<ZShape> _zShapePool = new ArrayList<ZShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CounterZShape> _counterZShapePool = new ArrayList<CounterZShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicLeftShape> _cubicLeftShapePool = new ArrayList<CubicLeftShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicRightShape> _cubicRightShapePool = new ArrayList<CubicRightShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LSmallShape> _lSmallShapePool = new ArrayList<LSmallShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LineShortShape> _lineShortShapePool = new ArrayList<LineShortShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LineLongShape> _lineLongShapePool = new ArrayList<LineLongShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<SevenShape> _sevenShapePool = new ArrayList<SevenShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CounterSevenShape> _counterSevenShapePool = new ArrayList<CounterSevenShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicLeftPlusShape> _cubicLeftPlusShapePool = new ArrayList<CubicLeftPlusShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicRightPlusShape> _cubicRightPlusShapePool = new ArrayList<CubicRightPlusShape>(SHAPE_POOL_CAPACITY);
		
		/**
		 * Empties every spare list without touching the shapes' scene membership.
		 */
		public void clear()
		{
			_zShapePool.clear();
			_counterZShapePool.clear();
			_cubicLeftShapePool.clear();
			_cubicRightShapePool.clear();
			_lSmallShapePool.clear();
			_lineShortShapePool.clear();
			_lineLongShapePool.clear();
			_sevenShapePool.clear();
			_counterSevenShapePool.clear();
			_cubicLeftPlusShapePool.clear();
			_cubicRightPlusShapePool.clear();
		}
		
		/**
		 * A null shape or scene, or an index with no case, is ignored.
		 */
		public void recycleShape(TetrisShape shape, Scene addToScene)
		{
			if(shape == null || addToScene == null)
				return;
			
			// The index must match the concrete class in the case below, or the cast throws
			// ClassCastException.
			switch(shape.getIndex())
			{
			case TetrisShape.SHAPE_Z:
				recycleZShape((ZShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_COUNTER_Z:
				recycleCounterZShape((CounterZShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_L_SMALL:
				recycleLSmallShape((LSmallShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_LINE_SHORT:
				recycleLineShortShape((LineShortShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_LINE_LONG:
				recycleLineLongShape((LineLongShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_SEVEN:
				recycleSevenShape((SevenShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_COUNTER_SEVEN:
				recycleCounterSevenShape((CounterSevenShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_CUBIC_RIGHT:
				recycleCubicRightShape((CubicRightShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_CUBIC_LEFT:
				recycleCubicLeftShape((CubicLeftShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_CUBIC_RIGHT_PLUS:
				recycleCubicRightPlusShape((CubicRightPlusShape)shape, addToScene);
				break;
			case TetrisShape.SHAPE_CUBIC_LEFT_PLUS:
				recycleCubicLeftPlusShape((CubicLeftPlusShape)shape, addToScene);
				break;
			default:
				break;
			}
		}
		
		/**
		 * A reused shape is switched back to the brick tiles, because it may have served as a
		 * ghost before. A new shape is made opaque with GL_ONE, GL_ZERO and counted in
		 * mShapeNewCnt.
		 */
		public ZShape getZShape(final boolean isGhost)
		{
			ZShape shape = null;
			if (_zShapePool.size() > 0) 
			{
				shape = _zShapePool.remove(_zShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new ZShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}

			// A ghost uses tile 0 of the white cube image in place of the brick tiles.
			if(isGhost)
			{
				shape.setTileIndex(0);				
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
					
			return shape;
		}
		
		/**
		 * With fewer than 6 spares the shape is reset, disabled and kept. Otherwise, if it is in
		 * the scene, it is removed from the bottom layer and dropped.
		 */
		private void recycleZShape(ZShape shape, final Scene addToScene)
		{
			if (_zShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_zShapePool.add(shape);
			} 
			else if(addToScene != null &&  shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CounterZShape.
		 */
		public CounterZShape getCounterZShape(final boolean isGhost)
		{
			CounterZShape shape = null;
			
			if (_counterZShapePool.size() > 0) 
			{
				shape = _counterZShapePool.remove(_counterZShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CounterZShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCounterZShape(CounterZShape shape, final Scene addToScene)
		{
			if (_counterZShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_counterZShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CubicLeftShape.
		 */
		public CubicLeftShape getCubicLeftShape(final boolean isGhost)
		{
			CubicLeftShape shape = null;

			if (_cubicLeftShapePool.size() > 0) 
			{
				shape = _cubicLeftShapePool.remove(_cubicLeftShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicLeftShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCubicLeftShape(CubicLeftShape shape, final Scene addToScene)
		{
			if (_cubicLeftShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicLeftShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CubicRightShape.
		 */
		public CubicRightShape getCubicRightShape(final boolean isGhost)
		{
			CubicRightShape shape = null;

			if (_cubicRightShapePool.size() > 0) 
			{
				shape = _cubicRightShapePool.remove(_cubicRightShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicRightShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCubicRightShape(CubicRightShape shape, final Scene addToScene)
		{
			if (_cubicRightShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicRightShapePool.add(shape);
			}
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for LSmallShape.
		 */
		public LSmallShape getLSmallShape(final boolean isGhost)
		{
			LSmallShape shape = null;

			if (_lSmallShapePool.size() > 0) 
			{
				shape = _lSmallShapePool.remove(_lSmallShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LSmallShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleLSmallShape(LSmallShape shape, Scene addToScene)
		{
			if (_lSmallShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lSmallShapePool.add(shape);
			}
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for LineShortShape.
		 */
		public LineShortShape getLineShortShape(final boolean isGhost)
		{
			LineShortShape shape = null;

			if (_lineShortShapePool.size() > 0) 
			{
				shape = _lineShortShapePool.remove(_lineShortShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LineShortShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleLineShortShape(LineShortShape shape, Scene addToScene)
		{
			if (_lineShortShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lineShortShapePool.add(shape);
			} 
			else if( addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for LineLongShape.
		 */
		public LineLongShape getLineLongShape(boolean isGhost)
		{
			LineLongShape shape = null;

			if (_lineLongShapePool.size() > 0) 
			{
				shape = _lineLongShapePool.remove(_lineLongShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LineLongShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleLineLongShape(LineLongShape shape, Scene addToScene)
		{
			if (_lineLongShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lineLongShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CubicLeftPlusShape.
		 */
		public CubicLeftPlusShape getCubicLeftPlusShape(final boolean isGhost)
		{
			CubicLeftPlusShape shape = null;

			if (_cubicLeftPlusShapePool.size() > 0) 
			{
				shape = _cubicLeftPlusShapePool.remove(_cubicLeftPlusShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicLeftPlusShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCubicLeftPlusShape(CubicLeftPlusShape shape, Scene addToScene)
		{
			if (_cubicLeftPlusShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicLeftPlusShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CubicRightPlusShape.
		 */
		public CubicRightPlusShape getCubicRightPlusShape(final boolean isGhost)
		{
			CubicRightPlusShape shape = null;

			if (_cubicRightPlusShapePool.size() > 0) 
			{
				shape = _cubicRightPlusShapePool.remove(_cubicRightPlusShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicRightPlusShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCubicRightPlusShape(CubicRightPlusShape shape, Scene addToScene)
		{
			if (_cubicRightPlusShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicRightPlusShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for SevenShape.
		 */
		public SevenShape getSevenShape(final boolean isGhost)
		{
			SevenShape shape = null;

			if (_sevenShapePool.size() > 0) 
			{
				shape = _sevenShapePool.remove(_sevenShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new SevenShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleSevenShape(SevenShape shape, Scene addToScene)
		{
			if (_sevenShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_sevenShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		/**
		 * Same get pattern as getZShape, for CounterSevenShape.
		 */
		public CounterSevenShape getCounterSevenShape(boolean isGhost)
		{
			CounterSevenShape shape = null;

			if (_counterSevenShapePool.size() > 0) 
			{
				shape = _counterSevenShapePool.remove(_counterSevenShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CounterSevenShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ZERO);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		/**
		 * Same recycle pattern as recycleZShape, capped at 6 spares.
		 */
		private void recycleCounterSevenShape(CounterSevenShape shape, Scene addToScene)
		{
			if (_counterSevenShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_counterSevenShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
	}
}
