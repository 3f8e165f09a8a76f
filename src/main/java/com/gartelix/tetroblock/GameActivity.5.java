package com.gartelix.tetroblock;

import android.graphics.Color;
import android.view.KeyEvent;
import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.texture.TetrisTextureRegionFactory;
import com.gartelix.tetroblock.texture.TetrisTiledTextureRegion;
import java.io.IOException;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.builder.BlackPawnTextureBuilder;
import org.anddev.andengine.opengl.texture.builder.ITextureBuilder;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity
{
	/**
	 * Set before onLoadResources and the distance helpers run; CAMERA_WIDTH and CAMERA_HEIGHT are
	 * divisors there and must not be zero.
	 */
	public int TILE_SIZE;

	public int CAMERA_WIDTH;

	public int CAMERA_HEIGHT;

	// ---------------[Options]
	private Options	 mOptions;

	// ---------------[Texture Related]
	private BuildableTexture mContentBuildableTexture;
	private BuildableTexture mNotificationBuildableTexture;
	private BuildableTexture mBackgroundTexture;
	private BuildableTexture mSupplementBuildableTexture;
	private BuildableTexture mDefaultTexture1;
	private BuildableTexture mDefaultTexture2;

	// ----------------[Font related]
	private Texture          mWhiteFontTexture;
	private Font              mWhiteFont;
	private Texture			mGrayFontTexture;
	private Font				mGrayFont;

	// ---------------[Sound related]
	Sound mShapeSelectSound;
	Sound mHoldSound;
	Sound mMoveSound;
	Sound mRotateSound;
	Sound mDropSound;
	Sound mAddSound;
	Sound mGameOverSound;
	private Sound mWaitStepSound;
	private Sound mReadySound;
	private Sound mDelete1Sound;
	private Sound mDelete2Sound;
	private Sound mLevelUpSound;

	// ---------------[TextureRegion Related]
	private TextureRegion     mOptionsContentTextureRegion;
	
	private TextureRegion mStatisticContentTextureRegion;
	private TextureRegion mRateBgTextureRegion;
	private TiledTextureRegion mGestureTextureRegion;
	private TiledTextureRegion mTouchTextureRegion;
	
	private TiledTextureRegion mMainMenuButtonTextureRegion;
	private TextureRegion mTitleTextureRegion;
	private TiledTextureRegion mStatisticTextureRegion;
	private TiledTextureRegion mOptionsTextureRegion;
	private TiledTextureRegion mShareTextureRegion;

	private TiledTextureRegion mPauseButtonTextureRegion;
	private TiledTextureRegion mGameOverRetryTextureRegion;
	private TextureRegion        mPauseWindowTextureRegion;
	private TextureRegion    mContinueWindowTextureRegion;
	
	private TextureRegion     mBackgroundTextureRegion;
	private TiledTextureRegion mNumberYellowTextureRegion;
	private TiledTextureRegion mNumberWhiteTextureRegion;
	private TiledTextureRegion mNumberWhiteSmallTextureRegion;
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
	
	private TiledTextureRegion mLevelPlayTextureRegion;
	
	private TextureRegion mNameInputBoxTextureRegion;
	private TextureRegion mGameOverTop10TextureRegion;
	private TextureRegion mLevelUpTextureRegion;
	private TextureRegion mCombo2TextureRegion;
	private TextureRegion mCombo5TextureRegion;
	private TextureRegion mCombo4TextureRegion;
	private TextureRegion mCombo3TextureRegion;
	private TextureRegion mWait3TextureRegion;
	private TextureRegion mWait2TextureRegion;
	private TextureRegion mWait1TextureRegion;
	private TiledTextureRegion mBrickTextureRegion;
	private TetrisTiledTextureRegion mWhiteCubeTextureRegion;
	private TetrisTiledTextureRegion mLightTextureRegionBg;
	private TextureRegion mGrayShaderTextureRegion;

	private TiledTextureRegion mBackTextureRegion;
	/**
	 * Screen size in pixels, used to turn camera-unit tile sizes into touch distances.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;

	private TiledTextureRegion mResumeButtonTextureRegion;
	private TiledTextureRegion mPauseOptionsButtonTextureRegion;
	private TiledTextureRegion mPauseNewGameButtonTextureRegion;
	private TiledTextureRegion mNewGameButtonTextureRegion;
	private TiledTextureRegion mContinueButtonTextureRegion;
	private TiledTextureRegion mCheckBoxTextureRegion;
	private TiledTextureRegion mNextTimeTextureRegion;
	private TiledTextureRegion mOkBtnTextureRegion;
	private TiledTextureRegion mTrailTextureRegion;
	private TiledTextureRegion mDel1TexRegion;
	private TiledTextureRegion mDel2TexRegion;
	private TiledTextureRegion mDel3TexRegion;
	private TiledTextureRegion mDel4TexRegion;
	private TiledTextureRegion mCollideTextureRegion;

	@Override
	public void onLoadResources()
	{		
		/* Load graphics */	       
		this.mStatisticContentTextureRegion = TextureRegionFactory.createFromAsset(this.mContentBuildableTexture, this, getAssetPath("statistic_content.jpg"));
		this.mRateBgTextureRegion = TextureRegionFactory.createFromAsset(this.mContentBuildableTexture, this, getAssetPath("rate_bg.png"));
		// The two trailing numbers are columns and rows: two frames side by side in one row.
		this.mGestureTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mContentBuildableTexture, this, getAssetPath("play_gesture.png"), 2, 1);
		this.mTouchTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mContentBuildableTexture, this, getAssetPath("play_touch.png"), 2, 1);
		// Each combo, level-up and wait image is paired with its "_a" stencil asset of the same
		// name.
		this.mCombo2TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo2.png"), getAssetPath("combo2_a.png"));
		this.mCombo3TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo3.png"), getAssetPath("combo3_a.png"));
		this.mCombo4TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo4.png"), getAssetPath("combo4_a.png"));
		this.mCombo5TextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("combo5.png"), getAssetPath("combo5_a.png"));
		this.mLevelUpTextureRegion = TetrisTextureRegionFactory.createFromAssetWithStencil(this.mContentBuildableTexture, this, getAssetPath("levelup.png"), getAssetPath("levelup_a.png"));
		this.mBrickTextureRegion = TetrisTextureRegionFactory.createTiledFromAsset_2(this.mContentBuildableTexture, this, getAssetPath("cube.png"), 6, 1);
		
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
		
		// Ten frames in one row.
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
		// Three frames in one row.
		this.mTrailTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture1,this, getAssetPath("trail.png"), 3,1);
		this.mWhiteCubeTextureRegion = TetrisTextureRegionFactory.createTiledFromAsset_2(this.mDefaultTexture1,this, getAssetPath("cube_anim.png"), 2,1);
		this.mGrayShaderTextureRegion = TextureRegionFactory.createFromAsset(this.mDefaultTexture1,this, getAssetPath("gray_shader.png"));
		
		// Five frames in one row, for each of the delete and collide strips.
		this.mDel1TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete1.png"), 5,1);
		this.mDel2TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete2.png"), 5,1);
		this.mDel3TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete3.png"), 5,1);
		this.mDel4TexRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("delete4.png"), 5,1);
		this.mCollideTextureRegion = TextureRegionFactory.createTiledFromAsset(this.mDefaultTexture2,this, getAssetPath("collide.png"), 5,1);
		this.mContinueWindowTextureRegion = TextureRegionFactory.createFromAsset(this.mDefaultTexture2, this, getAssetPath("continue_window.png"));
		this.mNameInputBoxTextureRegion=TextureRegionFactory.createFromAsset(this.mDefaultTexture2, this, getAssetPath("name_input_box.png"));
		// Eight frames in one row.
		this.mLightTextureRegionBg = TetrisTextureRegionFactory.createTiledFromAsset_2(this.mDefaultTexture2,this, getAssetPath("cube_add_light.png"), 8, 1);	
		
		this.mOptionsContentTextureRegion = TextureRegionFactory.createFromAsset(this.mSupplementBuildableTexture, this, getAssetPath("options_content.jpg"));

		/* Create the fonts. */
		final float  scale=15* this.CAMERA_WIDTH/320f;
		// Both fonts share the same size and anti-alias setting and differ only in colour and
		// texture.
		this.mWhiteFont = FontFactory.createDefaultFromAsset(this.mWhiteFontTexture, this, scale, true, Color.WHITE);
		this.mGrayFont=FontFactory.createDefaultFromAsset(this.mGrayFontTexture, this, scale, true, Color.GRAY);
		
		// Every region must be added to its atlas before that atlas is built; regions created
		// after build are not packed.
		final ITextureBuilder textureBuilder = new BlackPawnTextureBuilder();	
		// Each atlas is built in its own try, so a packing failure in one is only logged and the
		// other atlases are still built and loaded.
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
		
		// Only called after all builds, so each atlas is loaded with its packed layout; the two
		// font textures are loaded here too.
		this.mEngine.getTextureManager().loadTextures(this.mContentBuildableTexture, this.mNotificationBuildableTexture, this.mBackgroundTexture, this.mDefaultTexture2, this.mDefaultTexture1, this.mSupplementBuildableTexture, this.mWhiteFontTexture, this.mGrayFontTexture);
		// The fonts are registered after their textures are loaded.
		this.mEngine.getFontManager().loadFont(mWhiteFont);
		this.mEngine.getFontManager().loadFont(mGrayFont);
		// One try covers every sound: an IOException stops at the failing file, so it and every
		// sound after it stay null.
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

	@Override
	public Scene onLoadScene() 
	{
		// gameInit runs before any scene loader.
		gameInit();
        loadMainScene();		
		loadLevelScene();
		loadGameScene();
		loadStatisticScene();
		loadOptionsScene();
		loadHelpScene();
		
		return null;
	}
	
       
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to handleBackKey; returning true keeps the platform's
		// default back handling from running.
		boolean ret=false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			handleBackKey();
			ret=true;
			break;
		default:
			// Every other key keeps the default handling and its result.
			ret=super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}


	public Options getOptions() {
		return mOptions;
	}

	
	@Override
	protected String[] getBugReportInfo()
	{
		// Title first, apology second, both taken from string resources.
		String[] bugInfo={  this.getString(R.string.crash_report_title),
												 this.getString(R.string.crash_apology) };					
		return  bugInfo;
	}
	

	/**
	 * Width of one board column in screen pixels: a tile in camera units scaled by display over
	 * camera width. With TILE_SIZE 20, CAMERA_WIDTH 320 and a 480 px display, one column is
	 * 20/320*480 = 30 px.
	 */
	float  getXMoveCellDist(){
		// Divide as float, since TILE_SIZE over CAMERA_WIDTH in int arithmetic would give 0
		// whenever the tile is narrower than the camera.
		final float  textureCell=(float)this.TILE_SIZE/this.CAMERA_WIDTH;
		return  textureCell*this.mDisplayWidth;
	}
	
	/**
	 * Vertical distance in screen pixels a downward fling must travel to count, as a fraction of
	 * one tile's height. With TILE_SIZE 20, CAMERA_HEIGHT 480, an 800 px display and a small
	 * screen, it is 0.6*20/480*800 = 20 px; on a large screen, 33.3 px.
	 */
	float  getFlingDownValveDist(){
		// Reads mOptions, so this must not run before mOptions is assigned.
		final float  scale=this.mOptions.largeScreen?1f:0.6f;
		// scale is a float, so the product is float and the division by CAMERA_HEIGHT keeps its
		// fraction.
		final float textureCell=scale*this.TILE_SIZE/this.CAMERA_HEIGHT;
		return textureCell*this.mDisplayHeight;
	}

}
