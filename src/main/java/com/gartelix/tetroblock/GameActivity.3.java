package com.gartelix.tetroblock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelix.api.clientprompt.RateUtil;
import com.gartelix.api.util.ApiHelpers;
import com.gartelix.api.util.Debug;
import com.gartelix.api.util.ScreenUtil;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BackgroundSprite;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.CheckBoxSprite;
import com.gartelix.tetroblock.shape.RateWindowSprite;
import com.gartelix.tetroblock.shape.Top10Sprite;
import com.gartelix.tetroblock.util.Helpers;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import java.util.Locale;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {
	
	/**
	 * Callbacks that apply points for dropped pieces and cleared lines.
	 */
	public interface IScore {
		void onAddDownScore();
		void onAddLineDeleteScore(int lineCount, int deleteTime);
	}

	///////////for resolution
	public int CAMERA_WIDTH;
	public int CAMERA_HEIGHT;

	/////////for AD
	private static final String AD_ID = "YOUR_AD_UNIT_ID";
	private AdView mAdView;
	private int AD_BANNER_HEIGHT;
	private RelativeLayout.LayoutParams adTopLayoutParams;
	private View mInputNameView;
	private ImageView mImageViewInfo;

	////////for other
	private Camera camera;
	private boolean mHasEnoughHeightForAd;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private MusicManager mMusicManager;

	private Options mOptions;
	private ScoreManager mScoreMgr;
	
	private String mSoundPath;
	private String mFontPath;
	public ScreenUtil.SCREEN mScreen;
	private ViewGroup.LayoutParams mSurfaceViewLayoutParams;
	private RateUtil mRateHandler;
	
	private int mLevel = -1;
	private int mScore = -1;
	private int mGoal = -1;
	private BrickRegion mBrickRegion;
	
	//////////// Sprites
	private Sprite mGrayShaderSprite;
	Top10Sprite mTop10Sprite;
	BgSprite mWait3Sprite;
	BackgroundSprite mGameBackgroundSprite;
	private CheckBoxSprite mBgMusicCheckboxSprite;
	private CheckBoxSprite mSfxCheckboxSprite;
	private CheckBoxSprite mForecastCheckboxSprite;
	private CheckBoxSprite mShowGhostCheckboxSprite;
	private TiledSprite mOptionsBackButtonSprite;
	private TiledSprite mStatisticBackButtonSprite;
	RateWindowSprite mRateWindowSprite;

	//////////// pressed states
	private boolean mBgMusicCheckBoxPressed;
	private boolean mSfxCheckBoxPressed;
	private boolean mForecastCheckBoxPressed;
	private boolean mShowGhostCheckBoxPressed;
	private boolean mOptionsBackButtonPressed;
	private boolean mStatisticBackButtonPressed;
	
	/**
	 * The same checker instance is reused for every screenshot, so it is reset before being posted
	 * 0.1 seconds after the request.
	 */
	private final Runnable mRequestScreenShotRunnable = new Runnable() {
		@Override
		public void run() {
			mEngine.requestScreenShot();
			mScreenShotCheckRunnable.reset();
			mEngine.postDelay(0.1F, mScreenShotCheckRunnable);
		}		
	};
	private final Runnable mRateGoRunnable = new Runnable() {
		@Override
		public void run() {
			RateUtil.goRate(GameActivity.this, GameActivity.this.getPackageName());
		}
	};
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
	 * Android views may only be changed on the UI thread, so the visibility change is handed to it
	 * from whatever thread runs this.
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
			GameActivity.this.runOnUiThread(_unShowAdUiRunnable);
		}
		
	};
	private final Runnable mHideNameInputViewRunnable = new Runnable() {
		@Override
		public void run() {
			mInputNameView.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Every touch is consumed (returns true), so nothing falls through to other listeners.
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
				// Tile 1 shows the pressed look, and tile 0 restores the normal one.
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
				// A drag beyond 76 units cancels the back-button press, and releasing then does
				// nothing.
				if (dist > 76.0F) {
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
				// The else-if chain means at most one control is pressed per touch-down, checked
				// in this order.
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
				// Checkboxes drop their press after 30 units of drag. The back button tolerates
				// 76. Each cancel runs only once per gesture because of the moved flags.
				if (dist > 30.0F && !_checkBoxMoved) {
					_checkBoxMoved = true;
					mBgMusicCheckBoxPressed = false;
					mSfxCheckBoxPressed = false;
					mForecastCheckBoxPressed = false;
					mShowGhostCheckBoxPressed = false;
				}
				if (dist > 76.0F && !_buttonMoved) {
					_buttonMoved = true;
					mOptionsBackButtonPressed = false;
					mOptionsBackButtonSprite.setCurrentTileIndex(0);
				}
				break;
			case TouchEvent.ACTION_UP:
			case TouchEvent.ACTION_CANCEL:
				// The back button and a checkbox can't both fire from one gesture. Only one press
				// flag is set on ACTION_DOWN.
				if (!_buttonMoved && mOptionsBackButtonPressed) {
					mOptionsBackButtonPressed = false;
					mOptionsBackButtonSprite.setCurrentTileIndex(0);
					// State 13 is the only one that returns to the game as paused. Every other
					// state goes back to the main scene.
					if (13 == mState) {
						switchToGameSceneAsPaused();
					}
					else {
						switchToMainScene();
					}
				}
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

		// A checked box means music was on, so it is released. Turning it back on restarts
		// playback only when system sound allows it, but the option is still stored as on.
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
			mOptions.setMusic(isChecked ? false : true);
		}

		private void switchSfx() {
			final boolean isChecked = mSfxCheckboxSprite.isChecked();
			mOptions.setSound(!isChecked);
			mSfxCheckboxSprite.setChecked(!isChecked);
		}

		// This reads the stored option rather than the checkbox, so the sprite follows the option.
		// Visibility changes are posted to the update thread.
		private void switchForecast() {
			final boolean forcastOn = mOptions.isForecastOn();
			mOptions.setForecast(!forcastOn);
			mForecastCheckboxSprite.setChecked(!forcastOn);
			if (forcastOn)
				mEngine.runOnUpdateThread(mInVisibleNextShapeRunnable);
			else
				mEngine.runOnUpdateThread(mVisibleNextShapeRunnable);
		}

		// Like the forecast toggle, the stored option is the source of truth, and the engine
		// change runs on the update thread.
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
	int mState = 0;

	/**
	 * The step sound plays only when sound effects are enabled, but the animation always starts.
	 */
	private final Runnable mShowWaitAnimationsRunnable = new Runnable() {
		@Override
		public void run() {
			if (mOptions.isSoundOn())
				mWaitStepSound.play();
			mWait3Sprite.enable();
		}
	};
	
	Sound mShapeSelectSound;
	private Sound mWaitStepSound;

	@Override
	protected void onSetContentView() {
		final RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(0xFF000000);

		// Create the layout params
		final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		// Create the SurfaceView
		this.mRenderSurfaceView = new RenderSurfaceView(this, mEngine);
		this.mRenderSurfaceView.applyRenderer();

		// Log the resolved width and height of the SurfaceView
		Debug.i("GameActivity", "by camera ratio, resolved real width: " + mSurfaceViewLayoutParams.width + ", height: " + mSurfaceViewLayoutParams.height 
				+ ", real-to-design ratio: " + mOptions.ratio + "mHasEnoughHeightForAd: " + mHasEnoughHeightForAd);

		mHasEnoughHeightForAd = super.hasEnoughHeightForAd(mSurfaceViewLayoutParams, AD_BANNER_HEIGHT);

		// Add the surface view
		final RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(mSurfaceViewLayoutParams);
		// With room for the banner, the surface sits at the bottom, leaving the top for the ad.
		// Otherwise it is centered vertically.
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
		mImageViewInfo.setImageBitmap(Helpers.loadBitmap(this, getAssetPath("loading.jpg")));
		final RelativeLayout.LayoutParams loadingViewLayoutParams = new RelativeLayout.LayoutParams(mSurfaceViewLayoutParams);
		// The loading image uses the surface's size and alignment, so it covers exactly the game
		// area.
		loadingViewLayoutParams.addRule(screen_align);
		relativeLayout.addView(mImageViewInfo, loadingViewLayoutParams);

		// add top 10 input view
		mInputNameView = this.getLayoutInflater().inflate(R.layout.input_name_dlg, null);
		final RelativeLayout.LayoutParams top10Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		relativeLayout.addView(mInputNameView, top10Params);
		mInputNameView.setVisibility(View.INVISIBLE);

		// Show content
		this.setContentView(relativeLayout, relativeLayoutLayoutParams);

		initTop10Views();
	}

	private void initTop10Views() {
		final EditText nameEditText = (EditText) mInputNameView.findViewById(R.id.input_text);
		nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Debug.i("GameActivity", "onEditorAction, actionId: " + actionId);
				// IME_NULL covers the Enter key, and IME_ACTION_DONE the keyboard's done action.
				// The field is cleared so the next entry starts empty.
				if (actionId == EditorInfo.IME_NULL || EditorInfo.IME_ACTION_DONE == actionId)	{
					final String name = nameEditText.getText().toString();
					nameEditText.setText("");
					hideSoftInput(nameEditText);
					handleUserInputName(name);
					hideTop10NameInputView();
				}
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

	private void handleUserInputName(final String name) {
		// An empty name is shown as "--".
		final String s = TextUtils.isEmpty(name) ? "--" : name;
		mTop10Sprite.setName(s);		
	}

	/**
	 * The score is stored and written before the pending game is cleared. The name falls back to
	 * "--" the same way as the display name.
	 */
	void handleTop10Ok(final String name) {
		final String s = TextUtils.isEmpty(name) ? "--" : name;
		mScoreMgr.insertScore(s, mScore);
		mScoreMgr.writeToFile();
		udpateScoreItems();
		mBrickRegion.setHasPendingGame(false);
		mBrickRegion.clearOldData();
		mGrayShaderSprite.disable();
		mTop10Sprite.disable();
		unshowScores();
		switchToStatisticScene(false);
	}

	void handleTop10Share() {
		runOnUpdateThread(mRequestScreenShotRunnable);
	}

	/**
	 * Both rate choices close the overlay and return mState to 0.
	 */
	void handleRateNextTime() {
		mGrayShaderSprite.disable();
		mRateHandler.rateNextTime();
		mRateWindowSprite.disable();
		mState = 0;
	}

	void handleRateGo() {
		this.runOnUiThread(mRateGoRunnable);
		mRateHandler.setRated();
		mGrayShaderSprite.disable();
		mRateWindowSprite.disable();
		mState = 0;
	}

	/**
	 * Densities not listed here give an empty string.
	 */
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
	@Override
	public Engine onLoadEngine() {
		// calculate rectangles used
		// get the CAMERA_WIDTH and CAMERA_HEIGHT, real-to-design ratio
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mScreen = ScreenUtil.getScreenResolution(displayMetrics);
		// Screens that ScreenUtil cannot map stop start-up with an exception rather than running
		// with no layout.
		if (null == mScreen) {
			throw new RuntimeException("currently not support that screen size, pixelWidth: " + displayMetrics.widthPixels 
					+ ", pixelHeight: " + displayMetrics.heightPixels);
		}

		mSurfaceViewLayoutParams = ApiHelpers.createSurfaceViewLayoutParams(mScreen, displayMetrics);

		mOptions = new Options(this);

		mOptions.densityDpi = displayMetrics.densityDpi;
		mOptions.density = displayMetrics.density;
		// Counts as large when the display is at least 800 pixels wide.
		mOptions.largeScreen = displayMetrics.widthPixels >= 800;
		mOptions.language = Locale.getDefault().getLanguage();
		mOptions.languageFull = Locale.getDefault().toString();
		// Runs after density and language are stored in mOptions and before the camera is built
		// below.
		initByScreen(mScreen, mOptions.language);

		// The real-to-design ratio is the display density itself.
		mOptions.ratio = displayMetrics.density;
		mDisplayWidth = displayMetrics.widthPixels;
		mDisplayHeight = displayMetrics.heightPixels;

		// The banner is 50 dp tall, rounded up to whole pixels. At density 1.5 that is 75, and at
		// 1.33 it is 67.
		AD_BANNER_HEIGHT = (int) Math.ceil(50 * mOptions.density);


		// need to initialize CAMERA_WIDTH firstly
		camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		final EngineOptions engineOptions = new EngineOptions(camera);
		engineOptions.setNeedsSound(true);
		engineOptions.setNeedsMusic(true);
		mSoundPath = "snd/";
		mFontPath = "font/";

		return new Engine(engineOptions);
	}


	private final IScore mScoreListener = new IScore() {
		@Override
		public void onAddDownScore() {
			// Each down-score event adds 20 points per level, so level 3 adds 60.
			mScore += mLevel * 20;
			mGameBackgroundSprite.setScore(mScore);
		}

		@Override
		public void onAddLineDeleteScore(int lineCount, int deleteTime) {
			// Points scale with level, lines cleared and combo. For example, level 2 clearing 3
			// lines on a deleteTime of 2 scores 2*100*3*2 = 1200.
			mScore += mLevel * 100 * lineCount * getComboMagnify(deleteTime);
			mGameBackgroundSprite.setScore(mScore);

			// Lines beyond the remaining goal carry into the next level. For example, a goal of 2
			// and a 3-line clear gives lineDifference 1, and after the level-up the goal becomes
			// 10 - 1 = 9.
			int lineDifference = 0;
			if (lineCount > mGoal) {
				lineDifference = lineCount - mGoal;
				mGoal = 0;
			}
			else
				mGoal -= lineCount;

			// Only one level is gained per call. An exact clear resets the goal to a full 10.
			if (0 == mGoal) {
				mLevel++;
				mGoal = 10 - lineDifference;
				onLevelUp();
				mGameBackgroundSprite.setLevel(mLevel);
			}
			mGameBackgroundSprite.setGoal(mGoal);
			return;
		}

		// A deleteTime of 0 or 1 is treated as no combo (factor 1). Higher values multiply the
		// score directly.
		private int getComboMagnify(int comboCnt) {
			return comboCnt <= 1 ? 1 : comboCnt;
		}
	};

	public int mShapeNewCnt =0;

}
