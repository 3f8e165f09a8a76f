package com.gartelix.tetroblock;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.ContinueWindowSprite;
import com.gartelix.tetroblock.shape.LevelUpSprite;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.sprite.BgSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {
	private Options mOptions;

	// countdown step shown before the game starts
	int mWaitStep = 3;

	// shape texture and regions -- holds screen shapes
	private BrickRegion mBrickRegion;
	private ControlLogic mControlLogic;

	// the currently selected level
	private int mLevel = -1;
	
	// the old score retrieved and new one calculated in the game, just keep
	// both of them for future usage
	private int mScore = -1;

	// used for location service to load ads
	private AdView mAdView;
	private AdRequest mRequest;
	
	private LocationManager mLocationManager;
	private Location mUserLocation;
	/**
	 * Runs once a location is known. The ad request carries the user's location only when both the
	 * location and the ad view exist. Either way the location listener is unregistered and both
	 * fields are nulled, so any later run skips the removal.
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
	
	// state variables
	int mState = 0;
	
	// sound resources
	Sound mShapeSelectSound;
	private Sound mReadySound;
	private Sound mWaitStepSound;
	
	// bg music
	private MusicManager mMusicManager;
	// anywhere, anytime, play the music if it is necessary
	private final Runnable mPlayBgMusicRunnable = new Runnable() {
		@Override
		public void run() {
			// Only one background music entity is kept. A run while one already exists returns
			// early so two tracks never play over each other.
			if (mMusicManager.hasEntity()) {
				Debug.w("GameActivity", "have bg music, do not re-create again, return simply.");
				return;
			}
			
			int music_id = R.raw.bg_main;
			// A load failure is only printed, which leaves the game without music instead of
			// throwing into the caller.
			try {
				Music mBgMusic = MusicFactory.createMusicFromResource(mMusicManager, GameActivity.this, music_id);
				mBgMusic.setLooping(true);
				mBgMusic.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private int getMusicIdByState() {
			int musicId = -1;
			switch (mState) {
			case 4:
			case 5:
			case 13:
				mOptions.getGameMode();
				break;
			case 10:
			case 11:
			default:
				musicId = R.raw.bg_main;
				break;
			}
			return musicId;
		}
	};
	
	// main scene sprites
	private TiledSprite mPlayGestureSprite;
	private boolean mPlayGesturePressed;
	private TiledSprite mPlayTouchSprite;
	private boolean mPlayTouchPressed;
	private TiledSprite mShareSprite;
	private boolean mSharePressed;
	private TiledSprite mOptionsSprite;
	private boolean mOptionsPressed;
	private TiledSprite mStatisticSprite;
	private boolean mStatisticPressed;
	private ContinueWindowSprite mContinueWindowSprite;
	private boolean mContinueButtonPressed;
	private boolean mNewGameButtonPressed;
	private boolean mRateOkPressed;
	private boolean mRateNextTimePressed;
	private Sprite mGrayShaderSprite;

	// level scene sprites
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
	private TiledSprite mLevelPlaySprite;
	
	// game scene sprites
	private LevelUpSprite mLevelUpSprite;

	// combo sprites
	private BgSprite mCombo2Sprite;
	private BgSprite mCombo3Sprite;
	private BgSprite mCombo4Sprite;
	private BgSprite mCombo5Sprite;

	// wait scene sprites
	BgSprite mWait3Sprite;
	BgSprite mWait2Sprite;
	BgSprite mWait1Sprite;
	private IShapeModifier mWaitShowAlphaModifier; // for show alpha
	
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
	 * The level-up banner is hidden before the control logic is told the new level, so the banner
	 * is gone once play continues.
	 */
	private final IShapeModifier.IShapeModifierListener mLevelUpModifierListener = new IShapeModifier.IShapeModifierListener() {
		@Override
		public void onModifierFinished(IShapeModifier pShapeModifier, IShape pShape) {
			mLevelUpSprite.disable();
			mControlLogic.onLevelUp(mLevel);
		}
	};
	
	/**
	 * Whichever combo banner was shown, all four are disabled when its fade ends.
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
	 * Drives the countdown from mWaitStep, which starts at 3. Each finished fade hides the current
	 * digit, resets the shared alpha modifier so it can run again, shows the next digit and
	 * decrements the step. For example, 3 to 2, then 2 to 1, and the third finish starts the game.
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
	 * After the game-over animation, the board is grayed and the result shown. The ad is posted to
	 * the engine update thread and the music continues.
	 */
	private final BrickRegion.IGameOverAnimationListener mBrickRegionGameOverAnimationListener = new BrickRegion.IGameOverAnimationListener() {
		@Override
		public void onAnimationFinish() {
			Debug.i("GameActivity", "BrickRegion game over animation, onAnimationFinish() called");

			mGrayShaderSprite.enable();
			showGameOverInfo();
			// show ad
			runOnEngineUpdateThreadDelay(1, mShowAdRunnable);
			// continue sound
			playBackgroundMusic(5);
		}
	};
	
	/**
	 * Touch handling for the level picker. Entries select a level, and the play button starts the
	 * game on release.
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
				// Touching an entry plays the select sound only if it picked a different level.
				// The play button is checked only when no entry was hit.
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
				// Dragging off a pressed play button cancels the press. Otherwise a drag across
				// entries reselects the level under the finger.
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
			// ACTION_UP and ACTION_CANCEL are handled alike. Either one starts the game if the
			// play button is still pressed.
			case TouchEvent.ACTION_UP:	// fall through
			case TouchEvent.ACTION_CANCEL:
				if (_levelPlayPressed) {
					// The goal is ten times the level. For example, level 7 gives a goal of 70.
					switchToGameScene(mScore, mLevel, mLevel * 10, mOptions.getGameMode());
					_levelPlayPressed = false;
					mLevelPlaySprite.setCurrentTileIndex(0);
				}
				break;
			default:
				break;
			}
			return true;
		}
		
		// Returns true only when the touched entry differs from the current level. A point outside
		// every entry returns false and leaves the highlight unchanged. Other highlights are
		// cleared before one entry is marked.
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
	 * Main menu touch handling. A button acts on release only if the finger never moved more than
	 * 76 from the down point.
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
				// A cancelled drag swallows the release, so no button fires.
				if (_moved) {
					break;
				}
				// At most one pressed flag acts, checked in this order.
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
					// Resumes the saved game with the stored score, level, goal and mode.
					switchToGameScene(mBrickRegion.getSavedScore(), mBrickRegion.getSavedLevel(), mBrickRegion.getSavedGoal(), mBrickRegion.getSaveMode());
				} else if (mNewGameButtonPressed) {
					// Starting fresh drops the saved game before the player picks a level.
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
				// Every pressed flag is cleared before mainSceneHandleDown marks the button under
				// the finger. This keeps a flag left from an earlier touch from firing.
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
				// Straight-line distance from the down point. For example, dx 60 and dy 50 give
				// about 78.1, which is over 76 and cancels the press.
				float square = (float) Math.sqrt(dx * dx + dy * dy);
				// a drag beyond this distance cancels any pressed button
				if (square > 76.0f) {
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
		
		private void clearMainButtonPressed() {
			mPlayGestureSprite.setCurrentTileIndex(0);
			mPlayTouchSprite.setCurrentTileIndex(0);
			mShareSprite.setCurrentTileIndex(0);
			mStatisticSprite.setCurrentTileIndex(0);
			mOptionsSprite.setCurrentTileIndex(0);
			
			mContinueWindowSprite.clearButtonPressed();
		}
		
		// The chosen mode is stored before the pending-game check, so it applies whichever path
		// follows.
		private void handlePlayClick(Options.MODE gameMode) {
			Debug.i("GameActivity", "handlePlayClick(), has pending game: " + mBrickRegion.hasPendingGame());
			mOptions.setGameMode(gameMode);
			
			// A saved game is offered only when it was played in the same mode. A saved game in
			// the other mode is discarded.
			if (mBrickRegion.hasPendingGame()) {
				Options.MODE savedMode = mBrickRegion.getSaveMode();
				if (savedMode == gameMode) {
					// has pending game, let the player choose
					showContinueWindow();
					// State 6 marks the continue window as open while the player chooses.
					mState = 6;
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
	 * Posted to the engine update thread. Making the ad view visible is handed to the UI thread,
	 * because Android views may only be changed there.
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
			// No ad is shown while mState is 4. Every other state shows it.
			switch (mState) {
			case 4:
				// no ad in this state
				break;
			default:
				GameActivity.this.runOnUiThread(_showAdUiRunnable);
				break;
			}
		}
	};
}
