package com.gartelix.tetroblock;

import android.opengl.GLES20;
import android.view.View;
import android.widget.EditText;
import com.gartelix.api.clientprompt.ShareUtil;
import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BackgroundSprite;
import com.gartelix.tetroblock.shape.CheckBoxSprite;
import com.gartelix.tetroblock.shape.ContinueWindowSprite;
import com.gartelix.tetroblock.shape.GameOverSprite;
import com.gartelix.tetroblock.shape.LevelUpSprite;
import com.gartelix.tetroblock.shape.PauseWindowSprite;
import com.gartelix.tetroblock.shape.RateWindowSprite;
import com.gartelix.tetroblock.shape.ScoreItemSprite;
import com.gartelix.tetroblock.shape.Top10Sprite;
import org.anddev.andengine.entity.shape.modifier.AlphaModifier;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ease.BeginAndEndQuickMiddleSlowNotCircle;
import org.anddev.andengine.entity.shape.modifier.ease.CircularTransformBeginAndEndQuick;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {
    // layout object size
    public int APPEND_GAME_REGION_TOP;
    public int CAMERA_WIDTH;
    public int TILE_SIZE;

    // textures
    private TiledTextureRegion mBackTextureRegion;
    private TiledTextureRegion mGestureTextureRegion;
    private TiledTextureRegion mOptionsTextureRegion;
    private TextureRegion mOptionsContentTextureRegion;
    private TiledTextureRegion mCheckBoxTextureRegion;

    private TextureRegion mContinueWindowTextureRegion;
    private TiledTextureRegion mContinueButtonTextureRegion;
    private TiledTextureRegion mNewGameButtonTextureRegion;
    private TextureRegion mPauseWindowTextureRegion;
    private TiledTextureRegion mResumeButtonTextureRegion;
    private TiledTextureRegion mPauseNewGameButtonTextureRegion;
    private TiledTextureRegion mPauseOptionsButtonTextureRegion;
    private TiledTextureRegion mPauseButtonTextureRegion;
    private TiledTextureRegion mOkBtnTextureRegion;
    private TiledTextureRegion mMainMenuButtonTextureRegion;
    private TiledTextureRegion mNextTimeTextureRegion;
    private TextureRegion mRateBgTextureRegion;

    private TiledTextureRegion mLevelPlayTextureRegion;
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
    private TextureRegion mLevelUpTextureRegion;

    // number texture
    private TiledTextureRegion mNumberYellowTextureRegion;
    private TiledTextureRegion mNumberWhiteTextureRegion;
    private TiledTextureRegion mNumberWhiteSmallTextureRegion;

    // game over window
    private TextureRegion mGameOverTop10TextureRegion;
    private TiledTextureRegion mGameOverRetryTextureRegion;
    GameOverSprite mGameOverSprite;

    // instance objects
    private int mScore = -1;
    private Options mOptions;
    private ControlLogic mControlLogic;

    // rates
    RateWindowSprite mRateWindowSprite;
    private TextureRegion mNameInputBoxTextureRegion;

    // background
    BackgroundSprite mGameBackgroundSprite;

    // gesture
    private TiledSprite mPlayTouchSprite;
    private TiledSprite mPlayGestureSprite;

    // options scene
    private TiledSprite mOptionsBackButtonSprite;
    private Sprite mOptionsTitleSprite;
    private Sprite mOptionsContentSprite;
    private CheckBoxSprite mBgMusicCheckboxSprite;
    private CheckBoxSprite mSfxCheckboxSprite;
    private CheckBoxSprite mForecastCheckboxSprite;

    // main scene
    private TiledSprite mOptionsSprite;

    // level mode scene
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

    // level up animation
    private LevelUpSprite mLevelUpSprite;
    private IShapeModifier mLevelUpMoveModifier;
    private IShapeModifier mLevelUpAlphaModifier;

    // pause button
    TiledSprite mPauseButtonSprite;

    // continue window
    private ContinueWindowSprite mContinueWindowSprite;

    // record the combo count and display
    private BgSprite mCombo2Sprite;
    private BgSprite mCombo3Sprite;
    private BgSprite mCombo4Sprite;
    private BgSprite mCombo5Sprite;

    private TextureRegion mCombo2TextureRegion;
    private TextureRegion mCombo3TextureRegion;
    private TextureRegion mCombo4TextureRegion;
    private TextureRegion mCombo5TextureRegion;

    // pause window
    PauseWindowSprite mPauseWindowSprite;

    private void initSprite1667() {
        mPlayTouchSprite = new TiledSprite(81.0f, 513.0f, 276.0f, 276.0f, mTouchTextureRegion);
        mPlayGestureSprite = new TiledSprite(363.0f, 513.0f, 276.0f, 276.0f, mGestureTextureRegion);

        // The options, statistic and share buttons share one row. Large screens shift that row
        // down by half a unit.
        float tmpH = 990.0f;
        if (mOptions.largeScreen) {
            tmpH += 0.5f;
        }
        mOptionsSprite = new TiledSprite(117.0f, tmpH, 105.0f, 96.0f, mOptionsTextureRegion);
        mStatisticSprite = new TiledSprite(306.0f, tmpH, 105.0f, 96.0f, mStatisticTextureRegion);
        mShareSprite = new TiledSprite(495.0f, tmpH, 105.0f, 96.0f, mShareTextureRegion);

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
        // Additive blending (source times alpha plus destination), so the banner brightens what
        // lies under it instead of covering it.
        mLevelUpSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        final float fromX = mLevelUpSprite.getX();
        final float toX = fromX;
        // The banner rises from twenty tiles below the top offset up to the offset itself. With
        // TILE_SIZE 50 and APPEND_GAME_REGION_TOP 100 it moves from y 1100 to y 100 while x stays
        // fixed.
        final float fromY = TILE_SIZE * 20 + APPEND_GAME_REGION_TOP;
        final float toY = APPEND_GAME_REGION_TOP;
        mLevelUpMoveModifier = new MoveModifier(1.6f, fromX, toX, fromY, toY, new BeginAndEndQuickMiddleSlowNotCircle());
        // Kept attached after finishing so onLevelUp can reset and replay it. If it were removed,
        // later level-ups would show the sprite without motion.
        mLevelUpMoveModifier.setRemoveWhenFinished(false);
        // The listener hangs on the alpha modifier. At 1.8 s it outlasts the 1.6 s move, so its
        // end is the end of the whole banner animation.
        mLevelUpAlphaModifier = new AlphaModifier(1.8f, 0.0f, 1.0f, mLevelUpModifierListener, new CircularTransformBeginAndEndQuick());
        // Kept attached for the same reason as the move modifier: onLevelUp resets both modifiers
        // for every level-up.
        mLevelUpAlphaModifier.setRemoveWhenFinished(false);
        mLevelUpSprite.addShapeModifier(mLevelUpMoveModifier);
        mLevelUpSprite.addShapeModifier(mLevelUpAlphaModifier);
        mLevelUpSprite.disable();

        mGameOverSprite = new GameOverSprite(72.0f, 281.5f, 576.0f, 753.0f, mGameOverTop10TextureRegion, mNumberYellowTextureRegion, mNumberWhiteTextureRegion, mNumberWhiteSmallTextureRegion, mMainMenuButtonTextureRegion, mGameOverRetryTextureRegion);
        // This blend mode expects colors already multiplied by alpha. The top-10 sprite uses the
        // same mode because the two share one texture region.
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

        // All combo badges share one position for the same reason.
        mCombo2Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo2TextureRegion);
        mCombo3Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo3TextureRegion);
        mCombo4Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo4TextureRegion);
        mCombo5Sprite = new BgSprite(168.0f, 498.0f, 384.0f, 138.0f, null, mCombo5TextureRegion);

        // middle column x, second and third row y of the level entries
        tmpH = 300.0f;
        float tmpH1 = 459.0f;
        float tmpH2 = 603.0f;
        if (mOptions.largeScreen) {
            tmpH = 302.0f;
            tmpH1 = 464.5f;
            tmpH2 = 606.5f;
        }
        mLevelModeSprite = new Sprite(0.0f, 106.0f, CAMERA_WIDTH, 135.0f, mTitleTextureRegion);
        mLevelPlaySprite = new TiledSprite(106.0f, 1040.0f, 508.0f, 84.0f, mLevelPlayTextureRegion);

        mLevelEntry1Sprite = new TiledSprite(105.0f, 321.0f, 135.0f, 69.0f, mLevel1TextureRegion);
        mLevelEntry2Sprite = new TiledSprite(tmpH, 321.0f, 135.0f, 69.0f, mLevel2TextureRegion);
        mLevelEntry3Sprite = new TiledSprite(492.0f, 321.0f, 135.0f, 69.0f, mLevel3TextureRegion);

        mLevelEntry4Sprite = new TiledSprite(105.0f, tmpH1, 135.0f, 69.0f, mLevel4TextureRegion);
        mLevelEntry5Sprite = new TiledSprite(tmpH, tmpH1, 135.0f, 69.0f, mLevel5TextureRegion);
        mLevelEntry6Sprite = new TiledSprite(492.0f, tmpH1, 135.0f, 69.0f, mLevel6TextureRegion);

        mLevelEntry7Sprite = new TiledSprite(105.0f, tmpH2, 135.0f, 69.0f, mLevel7TextureRegion);
        mLevelEntry8Sprite = new TiledSprite(tmpH, tmpH2, 135.0f, 69.0f, mLevel8TextureRegion);
        mLevelEntry9Sprite = new TiledSprite(492.0f, tmpH2, 135.0f, 69.0f, mLevel9TextureRegion);

        mLevelEntry10Sprite = new TiledSprite(105.0f, 747.0f, 135.0f, 69.0f, mLevel10TextureRegion);
        mLevelEntry11Sprite = new TiledSprite(tmpH, 747.0f, 135.0f, 69.0f, mLevel11TextureRegion);
        mLevelEntry12Sprite = new TiledSprite(492.0f, 747.0f, 135.0f, 69.0f, mLevel12TextureRegion);

        mLevelEntry13Sprite = new TiledSprite(105.0f, 888.0f, 135.0f, 69.0f, mLevel13TextureRegion);
        mLevelEntry14Sprite = new TiledSprite(tmpH, 888.0f, 135.0f, 69.0f, mLevel14TextureRegion);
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

        // Ten rows 71.1 apart start at y 279. The last begins at 918.9 and ends near 990, inside
        // the statistic content box (279 to 995).
        final float itemH = 71.1f;
        for (int i = 0; i < 10; i++) {
            ScoreItemSprite itemSprite = new ScoreItemSprite(this, 69.0f, 279.0f + i * itemH);
            itemSprite.initByRatio(1, 1);
            mScore1to10Shapes.add(itemSprite);
        }
    }

    @SuppressWarnings("deprecation")
    private void showGameOverInfo() {
        if (mScoreMgr.isInTop10(mScore)) {
            Debug.i("GameActivity", "show top10 window");

            // The game-over and top-10 sprites share mGameOverTop10TextureRegion. The texture must
            // be swapped to the matching image before the sprite is enabled, or the other window's
            // background is drawn.
            mGameOverTop10TextureRegion.setNewTexture(getAssetPath("top10_bg.png"));
            mTop10Sprite.setYourScore(mScore);
            mTop10Sprite.setYourLevel(mLevel);
            // The best score shown is the larger of the stored best and this game's score. With a
            // stored best of 5000 and a score of 6200, the window shows 6200.
            int bestScore = mScoreMgr.getBestScore();
            if (mScore > bestScore) {
                bestScore = mScore;
            }
            mTop10Sprite.setBestScore(bestScore);
            // One show modifier is shared by several windows. It is reset before each use so the
            // animation starts from its beginning rather than its finished state.
            mNotifyWindowShowModifier.reset();
            mTop10Sprite.addShapeModifier(mNotifyWindowShowModifier);
            // Starts at 90 degrees about X, the rotation the show modifier begins from.
            mTop10Sprite.setXRotation(90);
            mTop10Sprite.enable();
            // State 11 is the top-10 window. The name-input view (state 12) returns to it.
            mState = 11;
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
            // State 10 is the plain game-over window.
            mState = 10;
        }
    }

    /**
     * Also hides the gray shade, which covers the game behind the window.
     */
    void hideGameOverWindow() {
        mGameOverSprite.disable();
        mGrayShaderSprite.disable();
    }

    /**
     * This touches Android views directly, so it must run on the UI thread. Focus is requested
     * before the soft keyboard is shown so the keyboard attaches to the name box.
     */
    void showTop10NameInputView() {
        mInputNameView.setVisibility(View.VISIBLE);
        mInputNameView.bringToFront();
        EditText nameInputEdtBox = (EditText) mInputNameView.findViewById(R.id.input_text);
        nameInputEdtBox.requestFocus();
        ShowSoftInput(nameInputEdtBox);
        mInputNameView.requestLayout();
        mState = 12;
    }

    void hideTop10NameInputView() {
        // The view is hidden later on the UI thread, while mState goes back to 11 at once.
        runOnUiThread(mHideNameInputViewRunnable);
        mState = 11;
    }

    /**
     * No-op when no rate handler is set.
     */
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
     * Both modifiers are rewound before enabling, so each level-up replays the full rise and
     * fade-in from the start.
     */
    private void onLevelUp() {
        if (mOptions.isSoundOn()) {
            mLevelUpSound.play();
        }
        mLevelUpMoveModifier.reset();
        mLevelUpAlphaModifier.reset();
        mLevelUpSprite.enable();
    }

    /**
     * Puts all fifteen level entries back on tile 0 so no entry is left looking selected.
     */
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
     * Unlike the pause window, this does not enable the gray shade. The state is left unchanged
     * here.
     */
    private void showContinueWindow() {
        mNotifyWindowShowModifier.reset();
        mContinueWindowSprite.addShapeModifier(mNotifyWindowShowModifier);
        mContinueWindowSprite.setXRotation(90);
        mContinueWindowSprite.enable();
    }

    /**
     * Pressed button looks are cleared first so the window does not reopen with a button still
     * shown as pressed.
     */
    private void hideContinueWindow() {
        mContinueWindowSprite.clearButtonPressed();
        mContinueWindowSprite.disable();
    }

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
        // State 5 is the paused state.
        mState = 5;
        // show ad after a short delay
        runOnEngineUpdateThreadDelay(1.0f, mShowAdRunnable);
    }

    void hidePauseWindow() {
        mPauseWindowSprite.disable();
        mGrayShaderSprite.disable();
    }

    /**
     * Only acts when mHasEnoughHeightForAd is false. The ad is then hidden a quarter second later
     * on the engine update thread.
     */
    void hideAdIfNoEnoughHeight() {
        if (!mHasEnoughHeightForAd) {
            runOnEngineUpdateThreadDelay(0.25f, mUnShowAdRunnable);
        }
    }

    /**
     * The delay is in seconds, and the runnable runs on the engine's update thread, not the UI
     * thread.
     */
    void runOnEngineUpdateThreadDelay(float delayInSecond, Runnable runnable) {
        mEngine.postDelay(delayInSecond, runnable);
    }

    private void switchToStatisticScene(boolean fromMainScene) {
        mBackgroundTextureRegion.setNewTexture(getAssetPath("inner_bg.jpg"));
        mTitleTextureRegion.setNewTexture(getAssetPath("statistic_title.jpg"));

        mEngine.setScene(mScoreScene);

        // State 2 means the statistics were opened from the main scene and 3 from elsewhere. The
        // caller's choice is kept for later handling.
        mState = fromMainScene ? 2 : 3;
    }

    private void handleShareRequest() {
        final String subject = getString(R.string.share_game_title);
        final String content = getShareContent();
        ShareUtil.shareImage(GameActivity.this, subject, content, mShareFileName);
    }

    private String getShareContent() {
        // The share name is wrapped in '#' on both sides before it is put into the share text.
        final String name = "#" + getText(R.string.share_name) + "#";
        final String device = android.os.Build.MODEL;
        final String content = ShareUtil.getShareContentInfo(getResources(), R.string.share_content, name, device, getAppLink());
        return content;
    }

    /**
     * Same as getShareContent but built from the top-10 share string resource.
     */
    private String getShareContentForTop10() {
        final String name = "#" + getText(R.string.share_name) + "#";
        final String device = android.os.Build.MODEL;
        final String content = ShareUtil.getShareContentInfo(getResources(), R.string.share_content_top10, name, device, getAppLink());
        return content;
    }

    /**
     * The store link is built from this app's own package name, so it follows the installed
     * package.
     */
    private String getAppLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /**
     * As with the pause window, an ad is requested one second after the switch.
     */
    void switchToOptionsScene(boolean fromMainScene) {
        runOnEngineUpdateThreadDelay(1.0f, mShowAdRunnable);

        // Options are refreshed before the scene is shown so the controls reflect the current
        // settings.
        updateOptions();

        mBackgroundTextureRegion.setNewTexture(getAssetPath("inner_bg.jpg"));
        mTitleTextureRegion.setNewTexture(getAssetPath("options_title.jpg"));
        mEngine.setScene(mSettingScene);
        // State 9 means options were opened from the main scene and 13 from elsewhere.
        if (fromMainScene) {
            mState = 9;
        } else {
            mState = 13;
        }
    }
}
