package com.gartelix.tetroblock;
import android.content.Context;
import android.location.LocationManager;
import android.opengl.GLES20;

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
import com.gartelix.tetroblock.texture.TetrisTiledTextureRegion;
import org.anddev.andengine.audio.music.MusicManager;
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
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {

    private Options mOptions;

    private RateUtil mRateHandler;

    private boolean mWriteProgressToFileWhenScreenOff;

    /**
     * Every full-screen sprite takes its size from these, so they must be set before gameInit
     * runs.
     */
    public int CAMERA_WIDTH;
    public int CAMERA_HEIGHT;

    /**
     * The level-up travel distance is 20 of these.
     */
    public int TILE_SIZE;

    // 后pannel left 和top从左上角向右下角增加，所以）
    public int APPEND_GAME_REGION_LEFT;
    public int APPEND_GAME_REGION_TOP;

    public ScreenUtil.SCREEN mScreen;

    private SceneEx mMainScene;
    private SceneEx mLevelScene;
    private SceneEx mScoreScene;
    private SceneEx mSettingScene;
    private SceneEx mGameScene;

    private ShapePool mShapePool;

    private ControlLogic mControlLogic;

    private BrickRegion mBrickRegion;
    private TiledTextureRegion mBrickTextureRegion;
    private TiledTextureRegion mTrailTextureRegion;
    private TetrisTiledTextureRegion mLightTextureRegionBg;
    private TiledTextureRegion mCollideTextureRegion;
    private TiledTextureRegion mDel1TexRegion;
    private TiledTextureRegion mDel2TexRegion;
    private TiledTextureRegion mDel3TexRegion;
    private TiledTextureRegion mDel4TexRegion;

    private ScoreManager mScoreMgr;
    private MusicManager mMusicManager;
    private LocationManager mLocationManager;

    private TextureRegion mBackgroundTextureRegion;
    private Sprite mMainBackgroundSprite;
    BackgroundSprite mGameBackgroundSprite;
    private Sprite mOptionsBackgroundSprite;
    private Sprite mStatisticBackgroundSprite;
    private Sprite mGrayShaderSprite;
    private TextureRegion mGrayShaderTextureRegion;
    private Sprite mLevelSceneBgSprite;

    /* press to start */
    private TiledSprite mPlayTouchSprite;

    private TiledSprite mOptionsSprite;
    private TiledSprite mStatisticSprite;
    private TiledSprite mShareSprite;

    private TiledTextureRegion mGameOverRetryTextureRegion;
    GameOverSprite mGameOverSprite;

    /* game over ===> top10 */
    private TextureRegion mGameOverTop10TextureRegion;

    private TiledTextureRegion mContinueButtonTextureRegion;

    /* continue button */
    private TextureRegion mContinueWindowTextureRegion;
    private ContinueWindowSprite mContinueWindowSprite;


    /* some texture which need to caculated by screen 15 */
    private BgSprite mCombo2Sprite;
    private BgSprite mCombo3Sprite;
    private BgSprite mCombo4Sprite;
    private BgSprite mCombo5Sprite;
    private TextureRegion mCombo2TextureRegion;
    private TextureRegion mCombo3TextureRegion;
    private TextureRegion mCombo4TextureRegion;
    private TextureRegion mCombo5TextureRegion;
    BgSprite mWait1Sprite;
    BgSprite mWait2Sprite;
    BgSprite mWait3Sprite;

    private TiledSprite mPlayGestureSprite;
    private TiledTextureRegion mGestureTextureRegion;

    /* level */
    private Sprite mLevelModeSprite;

    // level 1 - 15
    private TiledSprite mLevelEntry1Sprite;
    private TiledTextureRegion mLevel1TextureRegion;

    private TiledSprite mLevelEntry2Sprite;
    private TiledTextureRegion mLevel2TextureRegion;

    private TiledSprite mLevelEntry3Sprite;
    private TiledTextureRegion mLevel3TextureRegion;

    private TiledTextureRegion mLevel4TextureRegion;

    private TiledTextureRegion mLevel5TextureRegion;

    private TiledTextureRegion mLevel6TextureRegion;

    private TiledTextureRegion mLevel7TextureRegion;

    private TiledTextureRegion mLevel8TextureRegion;

    private TiledTextureRegion mLevel9TextureRegion;

    private TiledSprite mLevelEntry10Sprite;
    private TiledTextureRegion mLevel10TextureRegion;

    private TiledSprite mLevelEntry11Sprite;
    private TiledTextureRegion mLevel11TextureRegion;

    private TiledSprite mLevelEntry12Sprite;
    private TiledTextureRegion mLevel12TextureRegion;

    private TiledSprite mLevelEntry13Sprite;
    private TiledTextureRegion mLevel13TextureRegion;

    private TiledSprite mLevelEntry14Sprite;
    private TiledTextureRegion mLevel14TextureRegion;

    private TiledSprite mLevelEntry15Sprite;
    private TiledTextureRegion mLevel15TextureRegion;

    /* options */
    private Sprite mOptionsContentSprite;
    private TiledTextureRegion mCheckBoxTextureRegion;
    private TiledTextureRegion mBackTextureRegion;

    private CheckBoxSprite mBgMusicCheckboxSprite;
    private CheckBoxSprite mSfxCheckboxSprite;
    private CheckBoxSprite mForecastCheckboxSprite;
    private CheckBoxSprite mShowGhostCheckboxSprite;

    /* statistic */
    private Sprite mStatisticContentSprite;

    private XRotationModifier mNotifyWindowShowModifier;

    private IShapeModifier mWaitShowAlphaModifier;
    private IShapeModifier mComboScaleModifier;
    private IShapeModifier mComboAlphaModifier;

    private void gameInit() {

        // The game scene is created with 2, every menu scene with 1.
        this.mMainScene = new SceneEx(1);
        this.mLevelScene = new SceneEx(1);
        this.mScoreScene = new SceneEx(1);
        this.mSettingScene = new SceneEx(1);
        this.mGameScene = new SceneEx(2);

        this.mGameBackgroundSprite = new BackgroundSprite(this, 0, 0,
                CAMERA_WIDTH,
                CAMERA_HEIGHT, this.mBackgroundTextureRegion);

        // One over zero replaces the destination outright and ignores alpha, which suits the
        // opaque full-screen background drawn first.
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

        // Saved data is loaded before ControlLogic is built, so the region already holds it when
        // it is handed over below.
        this.mBrickRegion.loadSavedData();

        this.mControlLogic = new ControlLogic(this, this.mEngine,
                this.mOptions, this.mGameScene, this.mBrickRegion,
                this.mShapePool, this.mScoreListener);

        // Runs only after mGameBackgroundSprite and mControlLogic exist, because initSprite15
        // calls initFor15Screen on both. It must also come before the blend setup below, which
        // uses sprites this branch creates.
        if (ScreenUtil.SCREEN.SCREEN_15 == this.mScreen) {
            this.initSprite15();
        } else if (ScreenUtil.SCREEN.SCREEN_1667 == this.mScreen) {
            this.initSprite1667();
        } else {
            // Any screen other than SCREEN_15 or SCREEN_1667 stops start-up here, since every
            // sprite used below would still be null.
            throw new RuntimeException("invalid screen: " + this.mScreen);

        }

        // for sprite blend
        this.mPlayTouchSprite.setBlendFunction(GLES20.GL_ONE,
                GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Like the touch sprite above, this uses one over one-minus-source-alpha, the blend for
        // premultiplied-alpha textures. Straight-alpha art would show bright fringes with it.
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

        // Flips a window in from edge-on: X rotation goes from 90 to 0 degrees in 0.18 s, slowing
        // toward the end.
        this.mNotifyWindowShowModifier = new XRotationModifier(
                0.18f, 90, 0, new DecelerateIn());

        // Full-screen gray overlay, built in the disabled state.
        this.mGrayShaderSprite = new Sprite(0,
                0, CAMERA_WIDTH, CAMERA_HEIGHT,
                this.mGrayShaderTextureRegion);
        this.mGrayShaderSprite.disable();

        this.mWaitShowAlphaModifier = new AlphaModifier(1, 1, 0,
                this.mWaitShowModifierListener, new AccelerateIn());
        // Kept attached after it finishes so the same instance can be replayed each time a wait
        // sprite is shown.
        this.mWaitShowAlphaModifier.setRemoveWhenFinished(false);

        this.mWait3Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        this.mWait2Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        this.mWait1Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);

        // One modifier instance is shared by all three wait sprites, so restarting or resetting it
        // affects every one of them. Each fades alpha from 1 to 0 over one second, easing in.
        this.mWait3Sprite.addShapeModifier(this.mWaitShowAlphaModifier);
        this.mWait2Sprite.addShapeModifier(this.mWaitShowAlphaModifier);
        this.mWait1Sprite.addShapeModifier(this.mWaitShowAlphaModifier);

        // The wait and combo sprites all start disabled; the modifiers attached above run when
        // they are shown.
        this.mWait3Sprite.disable();
        this.mWait2Sprite.disable();
        this.mWait1Sprite.disable();

        this.mComboScaleModifier = new ScaleModifier(
                0.5f, 0, 1, new DecelerateOverShootIn());
        this.mComboScaleModifier.setRemoveWhenFinished(false);

        this.mComboAlphaModifier = new AlphaModifier(1, 0, 1,
                this.mComboAlphaModifierListener,
                new CircularTransformBeginAndEndQuick());

        this.mComboAlphaModifier.setRemoveWhenFinished(false);

        // Source alpha over one is additive blending: the overlay can only brighten what lies
        // beneath it.
        this.mCombo2Sprite.setBlendFunction(
                GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE);
        // Takes the sprite's position at this moment, so it has to stay after the sprite is built
        // in initSprite15. Moving the sprite later leaves this center where it was.
        this.mCombo2Sprite.setScaleCenter(this.mCombo2Sprite.getX(),
                this.mCombo2Sprite.getY());

        // The scale and alpha modifiers are single instances shared by all four combo sprites.
        // Scale runs from 0 to 1 over 0.5 s with overshoot, while alpha runs from 0 to 1 over 1 s.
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

        // Scores are kept under the activity's data file path.
        this.mScoreMgr = new ScoreManager(this.getDataFilePath());

        this.mMusicManager = new MusicManager();

        this.mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mRateHandler = new RateUtil(this, 3);
        // Counts this launch once per gameInit.
        mRateHandler.addLaunchCount();

        // Cleared on every init, so it stays false until something sets it again.
        mWriteProgressToFileWhenScreenOff = false;
    }

    /**
     * Hard-coded layout for SCREEN_15. X positions and widths match multiples of 0.888, the factor
     * also passed to initFor15Screen and initByRatio: 72 × 0.888 = 63.936 and 576 × 0.888 =
     * 511.488. Many y values and heights match the second factor, 0.81: 135 × 0.81 = 109.35.
     */
    private void initSprite15() {
        /* sprite */
        this.mPlayTouchSprite = new TiledSprite(80,
                405.5f, 241, 241, this.mTouchTextureRegion);

        this.mPlayGestureSprite = new TiledSprite(326,
                405.5f, 241, 241, this.mGestureTextureRegion);

        this.mOptionsSprite = new TiledSprite(111,
                769, 84, 76.8f, this.mOptionsTextureRegion);

        // On large screens this button and the share button move half a unit to the right.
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

        // Passes 0.888 for both axes, unlike the 0.81 vertical factor given to the background and
        // control logic.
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

        // Rises twenty tile rows, at constant x, up to the top of the game region over 1.6 s. For
        // example, with TILE_SIZE 30 and APPEND_GAME_REGION_TOP 100 it travels from y 700 to y
        // 100. Both fields must be set before gameInit.
        this.mLevelUpMoveModifier = new MoveModifier(1.6f, mLevelUpSprite.getX(), mLevelUpSprite.getX(),
                APPEND_GAME_REGION_TOP + TILE_SIZE * 20, APPEND_GAME_REGION_TOP, new BeginAndEndQuickMiddleSlowNotCircle());
        this.mLevelUpMoveModifier.setRemoveWhenFinished(false);

        // The fade-in lasts 1.8 s, 0.2 s longer than the move. It carries the level-up listener;
        // the move modifier has none.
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

        // Shares the frame texture and number fonts of the game-over window above, with nearly the
        // same bounds.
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

        // The three countdown sprites share one rectangle, so they stack in the same spot and
        // differ only by texture.
        this.mWait3Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait3TextureRegion);

        this.mWait2Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait2TextureRegion);

        this.mWait1Sprite = new BgSprite(200, 288, 240, 160,
                null, this.mWait1TextureRegion);

        // All four combo sprites share one rectangle and differ only by texture.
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
        // Entries form three columns 170.496 apart (x 93.24, 263.736, 434.232) and five rows at y
        // 260, 376, 488, 604 and 716. Entry n sits in row (n - 1) / 3, column (n - 1) % 3.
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

        // Ten rows start at the top of the statistic content sprite. Row 9 starts at 225.99 + 9 ×
        // 57.591 = 744.309, and the tenth row ends at 801.9, inside the sprite's bottom edge at
        // 225.99 + 579.96 = 805.95.
        float scoreStartY = 225.99f;
        float step = 57.591f;
        ScoreItemSprite scoreItem;
        for (int i = 0; i < 10; i++) {
            scoreItem = new ScoreItemSprite(this, 61.272f, scoreStartY + i * step);
            scoreItem.initByRatio(0.888f, 0.81f);
            this.mScore1to10Shapes.add(scoreItem);
        }

    }
}
