/*
 * Draws a results panel over its own background texture: the level, the player's score, the best
 * score, a centered name, a name input box, and OK and share buttons. Setters store a clamped
 * value and raise a dirty flag, and onManagedUpdate rebuilds only the changed pieces on the next
 * frame. initByRatio must run before the first update and draw, because it sets every layout value
 * and creates the three child sprites that drawing uses. Digit sprites come from one recycle pool
 * per style and go back to it when a value changes. Touch tests turn screen coordinates into this
 * sprite's local space before hit-testing a child.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.R;
import com.gartelix.tetroblock.util.Helpers;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class Top10Sprite extends Sprite {
	private static final String TAG = "Top10Shape";
	
	/**
	 * Layout values, all set by initByRatio by scaling a fixed reference layout by the x or y
	 * ratio; they stay zero until it runs.
	 */
	private float NUM_YELLOW_WIDTH;
	private float NUM_YELLOW_HEIGHT;
	private float NUM_WHITE_WIDTH;
	private float NUM_WHITE_HEIGHT;
	private float NUM_WHITE_SMALL_WIDTH;
	private float NUM_WHITE_SMALL_HEIGHT;
	private float YOUR_SCORE_START_X;
	private float YOUR_SCORE_START_Y;
	private float BEST_SCORE_START_X;
	private float BEST_SCORE_START_Y;
	private float APPEND_LEVEL_LEFT;
	private float LEVEL_DISPLAY_AREA_WIDTH;
	private float LEVEL_APPEND_TOP;
	private float APPEND_NAME_LEFT;
	private float NAME_DISPLAY_AREA_WIDTH;
	private float APPEND_NAME_Y;
	
	/**
	 * Digit sprites now shown for each value, from the least to the most significant digit.
	 */
	private final ArrayList<Number> mLevelElem = new ArrayList<Number>();
	private final ArrayList<Number> mYourScoreElem = new ArrayList<Number>();
	private final ArrayList<Number> mBestScoreElem = new ArrayList<Number>();
	
	/**
	 * Spare digit sprites for each style; the last element of a list is the next one reused.
	 */
	private final ArrayList<Number> mYellowNumRecycleBin = new ArrayList<Number>();
	private final ArrayList<Number> mWhiteNumRecycleBin = new ArrayList<Number>();
	private final ArrayList<Number> mWhiteSmallNumRecycleBin = new ArrayList<Number>();
	
	private final TiledTextureRegion mNumYellowTextureRegion;
	private final TiledTextureRegion mNumWhiteTextureRegion;
	private final TiledTextureRegion mNumWhiteSmallTextureRegion;
	
	private final TextureRegion mNameInputEditBoxTextureRegion;
	private final TiledTextureRegion mOkTextureRegion;
	private final TiledTextureRegion mShareTextureRegion;
	
	private Sprite mNameInputSprite;
	private TiledSprite mOkSprite;
	private TiledSprite mShareSprite;
	
	private String mName;
	private int mYourScore;
	private int mBestScore;
	private int mYourLevel;
	
	/**
	 * Dirty flags that the update methods clear when they rebuild the matching display.
	 */
	private boolean mNameChanged;
	private boolean mYourScoreChanged;
	private boolean mBestScoreChanged;
	private boolean mYourLevelChanged;
	
	private final GameActivity mGameActivity;
	private Text mNameText;
	
	/**
	 * Set only by setName, so getName gives "--" while the name is still the initial tip text.
	 */
	private boolean mNameEverChanged;

	public Top10Sprite(final float pX, final float pY, final float pWidth, final float pHeight,
			final TextureRegion pTextureRegion,
			final TiledTextureRegion pNumYellowTextureRegion, final TiledTextureRegion pNumWhiteTextureRegion,
			final TiledTextureRegion pNumWhiteTextureRegionSmall, 
			final TextureRegion pNameInputEditBoxTextureRegion, final TiledTextureRegion pOkTextureRegion,
			final TiledTextureRegion pShareTextureRegion, final GameActivity gameActivity) {
		super(pX, pY, pWidth, pHeight, pTextureRegion);
		
		mNumYellowTextureRegion = pNumYellowTextureRegion;
		mNumWhiteTextureRegion = pNumWhiteTextureRegion;
		mNumWhiteSmallTextureRegion = pNumWhiteTextureRegionSmall;
		mGameActivity = gameActivity;
		mNameInputEditBoxTextureRegion = pNameInputEditBoxTextureRegion;
		mOkTextureRegion = pOkTextureRegion;
		mShareTextureRegion = pShareTextureRegion;
		
		// The tip text is the first name shown; the raised flag makes the first update build its
		// Text.
		mName = gameActivity.getResources().getText(R.string.input_name_tip).toString();
		mNameChanged = true;
	}

	/**
	 * Empties the shown and pooled digit lists but leaves the dirty flags, name text and buttons
	 * alone, so digits come back only after a later setter call.
	 */
	public void clear() {
		mLevelElem.clear();
		mYourScoreElem.clear();
		mBestScoreElem.clear();
		mYellowNumRecycleBin.clear();
		mWhiteNumRecycleBin.clear();
		mWhiteSmallNumRecycleBin.clear();
	}
	
	/**
	 * Example: with xRatio 2, the rightmost digit of your score sits at x 956, and the name area
	 * starts at x 152 and is 844 wide.
	 */
	public void initByRatio(final float xRatio, final float yRatio) {
		NUM_YELLOW_WIDTH = 27.0f * xRatio;
		NUM_YELLOW_HEIGHT = 36.0f * yRatio;
		NUM_WHITE_WIDTH = 24.0f * xRatio;
		NUM_WHITE_HEIGHT = 27.0f * yRatio;
		NUM_WHITE_SMALL_WIDTH = 15.0f * xRatio;
		NUM_WHITE_SMALL_HEIGHT = 21.0f * yRatio;
		YOUR_SCORE_START_X = 478.0f * xRatio;
		YOUR_SCORE_START_Y = 283.0f * yRatio;
		BEST_SCORE_START_X = 480.0f * xRatio;
		BEST_SCORE_START_Y = 336.0f * yRatio;
		APPEND_LEVEL_LEFT = 451.0f * xRatio;
		LEVEL_DISPLAY_AREA_WIDTH = 53.0f * xRatio;
		LEVEL_APPEND_TOP = 225.0f * yRatio;
		APPEND_NAME_LEFT = 76.0f * xRatio;
		NAME_DISPLAY_AREA_WIDTH = 422.0f * xRatio;
		APPEND_NAME_Y = 417.0f * yRatio;
		
		mNameInputSprite = new Sprite(75.0f * xRatio, 394.0f * yRatio, 429.0f * xRatio, 
				75.0f * yRatio, mNameInputEditBoxTextureRegion);
		mOkSprite = new TiledSprite(198.0f * xRatio, 495.0f * yRatio, 
				180.0f * xRatio, 66.0f * yRatio, mOkTextureRegion);
		mShareSprite = new TiledSprite(234.0f * xRatio, 597.0f * yRatio, 
				105.0f * xRatio, 96.0f * yRatio, mShareTextureRegion);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the blend for textures whose colours are already
		// multiplied by alpha.
		mOkSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mShareSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// Repeats the base sprite's drawing steps, then draws the children inside the same pushed
		// matrix, so their positions are relative to this sprite and move with it; items drawn
		// later cover earlier ones.
		super.onInitDraw(pGL);
		pGL.glPushMatrix();
		super.onApplyVertices(pGL);
		super.onApplyTransformations(pGL);
		this.drawVertices(pGL, pCamera);
		
		for (Number num : mLevelElem) {
			num.draw(pGL, pCamera);
		}
		
		for (Number num : mYourScoreElem) {
			num.draw(pGL, pCamera);
		}
		
		for (Number num : mBestScoreElem) {
			num.draw(pGL, pCamera);
		}
		
		mNameInputSprite.onDraw(pGL, pCamera);
		
		// Stays null until the first update has run updateName.
		if (mNameText != null)
			mNameText.onDraw(pGL, pCamera);
		
		mOkSprite.onDraw(pGL, pCamera);
		mShareSprite.onDraw(pGL, pCamera);
		
		pGL.glPopMatrix();
	}
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// The update methods run after the base update, and each does work only when its own flag
		// is set.
		super.onManagedUpdate(pSecondsElapsed);
		
		updateName();
		updateYourScore();
		updateBestScore();
		updateYourLevel();
	}
	
	public void setName(final String pName) {
		mName = pName;
		mNameChanged = true;
		mNameEverChanged = true;
	}
	
	public String getName() {
		// Returns "--" until setName has been called at least once.
		return mNameEverChanged ? mName : "--";
	}
	
	public void setYourScore(final int score) {
		// Negative scores are shown as 0.
		mYourScore = (score < 0 ? 0 : score);
		mYourScoreChanged = true;
	}
	
	public void setBestScore(final int score) {
		mBestScore = (score < 0 ? 0 : score);
		mBestScoreChanged = true;
	}
	
	public void setYourLevel(final int level) {
		// Levels below 1 are shown as 1.
		mYourLevel = (level < 1 ? 1 : level);
		mYourLevelChanged = true;
	}
	
	public boolean nameInputSpriteContains(final float px, final float py) {
		// Only this sprite's position is subtracted, because the children are placed in its local
		// coordinates.
		final float relX = px - this.getX();
		final float relY = py - this.getY();
		return mNameInputSprite.contains(relX, relY);
	}
	
	public boolean okButtonContains(final float px, final float py) {
		final float relX = px - this.getX();
		final float relY = py - this.getY();
		final boolean touch = mOkSprite.contains(relX, relY);
		
		// Tile 1 is the pressed look; clearOkButtonPress sets tile 0 again, and a miss leaves the
		// tile as it was.
		if (touch) {
			mOkSprite.setCurrentTileIndex(1);
		}
		
		return touch;
	}
	
	public boolean shareButtonContains(final float px, final float py) {
		final float relX = px - this.getX();
		final float relY = py - this.getY();
		
		// Logs the local touch point and the button bounds for checking hit tests.
		Debug.i(TAG , "input px: " + relX + ", py: " + relY);
		Debug.i(TAG , "share button, left: " + mShareSprite.getX() + ", top: " + mShareSprite.getY()
				+ ", right: " + (mShareSprite.getX() + mShareSprite.getWidth()) 
				+ ", bottom: " + (mShareSprite.getY() + mShareSprite.getHeight()));
		final boolean touch = mShareSprite.contains(relX, relY);
		
		if (touch) {
			// Shows the pressed tile until clearSharePress resets it.
			mShareSprite.setCurrentTileIndex(1);
		}
		
		return touch;
	}
	
	public void clearOkButtonPress() {
		mOkSprite.setCurrentTileIndex(0);
	}
	
	public void clearSharePress() {
		mShareSprite.setCurrentTileIndex(0);
	}
	
	private void updateName() {
		if (mNameChanged) {
			mNameChanged = false;
			// A new Text is built on each change and centred in the name area: a width of 200 at
			// xRatio 1 gives x = 76 + (422 - 200) / 2 = 187.
			mNameText = new Text(0, 0, mGameActivity.getGrayFont(), mName, HorizontalAlign.CENTER);
			mNameText.setPosition(APPEND_NAME_LEFT 
					+ (NAME_DISPLAY_AREA_WIDTH - mNameText.getWidth()) / 2, APPEND_NAME_Y);
		}
	}
	
	private void updateYourScore() {
		if (mYourScoreChanged) {
			mYourScoreChanged = false;
			
			final int numberCount = Helpers.getNumberCount(mYourScore);
			// A negative count from Helpers.getNumberCount throws instead of drawing.
			if (numberCount < 0) {
				throw new RuntimeException("score number count < 0: " + numberCount);
			}
			
			// Shown digits go back to the pool first, so the loop below reuses them instead of
			// allocating.
			for (Number num : mYourScoreElem) {
				mYellowNumRecycleBin.add(num);
			}
			mYourScoreElem.clear();
			
			// Peeking keeps at least one sprite in the pool and only reads its width to space the
			// digits.
			Number num = peekYellowNum();
			final float numWidth = num.getWidth();
			float posX = YOUR_SCORE_START_X;
			
			int tmpScore = mYourScore;
			
			// Digits are placed from right to left, so the number is right-aligned; do-while makes
			// a score of 0 still produce one digit. Example: 407 puts 7 at START_X, 0 one width to
			// the left, and 4 two widths to the left.
			do {
				final int digit = tmpScore % 10;
				num = getYellowNum();
				num.setValue(digit);
				num.setPosition(posX, YOUR_SCORE_START_Y);
				mYourScoreElem.add(num);
				
				tmpScore /= 10;
				posX -= numWidth;
			} while (tmpScore > 0);
		}
	}
	
	private void updateBestScore() {
		if (mBestScoreChanged) {
			mBestScoreChanged = false;
			
			final int numberCount = Helpers.getNumberCount(mBestScore);
			if (numberCount < 0) {
				throw new RuntimeException("score number count < 0: " + numberCount);
			}
			
			for (Number num : mBestScoreElem) {
				mWhiteNumRecycleBin.add(num);
			}
			mBestScoreElem.clear();
			
			// Same scheme as your score, using the white pool and BEST_SCORE_START_X.
			Number num = peekWhiteNum();
			final float numWidth = num.getWidth();
			float posX = BEST_SCORE_START_X;
			
			int tmpScore = mBestScore;
			
			do {
				final int digit = tmpScore % 10;
				num = getWhiteNum();
				num.setValue(digit);
				num.setPosition(posX, BEST_SCORE_START_Y);
				mBestScoreElem.add(num);
				
				tmpScore /= 10;
				posX -= numWidth;
			} while (tmpScore > 0);
		}
	}
	
	private void updateYourLevel() {
		if (mYourLevelChanged) {
			mYourLevelChanged = false;
			
			final int numberCount = Helpers.getNumberCount(mYourLevel);
			if (numberCount < 0) {
				throw new RuntimeException("level number count < 0: " + numberCount);
			}
			
			for (Number num : mLevelElem) {
				mWhiteSmallNumRecycleBin.add(num);
			}
			mLevelElem.clear();
			
			Number num = peekWhiteSmallNum();
			final float numWidth = num.getWidth();
			// The level is centred in its area, and posX then moves to the rightmost slot. Example
			// at xRatio 1 with a width of 15 and a count of 2: 451 + (53 - 30) / 2 = 462.5, then
			// +15 gives 477.5 for the ones digit and 462.5 for the tens digit.
			final float numbersWidth = numWidth * numberCount;
			float posX = APPEND_LEVEL_LEFT + (LEVEL_DISPLAY_AREA_WIDTH - numbersWidth) / 2;
			
			posX += (numberCount - 1) * numWidth;
			
			int tmpLevel = mYourLevel;
			
			// Like the score loop, at least one digit is always placed, right to left.
			do {
				final int digit = tmpLevel % 10;
				num = getWhiteSmallNum();
				num.setValue(digit);
				num.setPosition(posX, LEVEL_APPEND_TOP);
				mLevelElem.add(num);
				
				tmpLevel /= 10;
				posX -= numWidth;
			} while (tmpLevel > 0);
		}
	}
	
	private Number peekYellowNum() {
		// Returns the last pooled sprite without removing it; when the pool is empty it creates
		// one and leaves it in the pool, so the next get reuses it.
		Number ret;
		if (mYellowNumRecycleBin.size() > 0) {
			ret = mYellowNumRecycleBin.get(mYellowNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumYellowTextureRegion);
			mYellowNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	private Number getYellowNum() {
		// Removes and returns the last pooled sprite; a sprite created here is not added to the
		// pool until a later rebuild recycles it.
		Number ret;
		if (mYellowNumRecycleBin.size() > 0) {
			ret = mYellowNumRecycleBin.remove(mYellowNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumYellowTextureRegion);
		}
		return ret;
	}
	
	/**
	 * Same peek rule as the yellow pool, at the white digit size.
	 */
	private Number peekWhiteNum() {
		Number ret;
		if (mWhiteNumRecycleBin.size() > 0) {
			ret = mWhiteNumRecycleBin.get(mWhiteNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_WIDTH, NUM_WHITE_HEIGHT, mNumWhiteTextureRegion);
			mWhiteNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	/**
	 * Same take-or-create rule as getYellowNum, for the white pool.
	 */
	private Number getWhiteNum() {
		Number ret;
		if (mWhiteNumRecycleBin.size() > 0) {
			ret = mWhiteNumRecycleBin.remove(mWhiteNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_WIDTH, NUM_WHITE_HEIGHT, mNumWhiteTextureRegion);
		}
		return ret;
	}
	
	/**
	 * Same peek rule for the small white digits used by the level.
	 */
	private Number peekWhiteSmallNum() {
		Number ret;
		if (mWhiteSmallNumRecycleBin.size() > 0) {
			ret = mWhiteSmallNumRecycleBin.get(mWhiteSmallNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_SMALL_WIDTH, NUM_WHITE_SMALL_HEIGHT, mNumWhiteSmallTextureRegion);
			mWhiteSmallNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	/**
	 * Same take-or-create rule for the small white pool.
	 */
	private Number getWhiteSmallNum() {
		Number ret;
		if (mWhiteSmallNumRecycleBin.size() > 0) {
			ret = mWhiteSmallNumRecycleBin.remove(mWhiteSmallNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_SMALL_WIDTH, NUM_WHITE_SMALL_HEIGHT, mNumWhiteSmallTextureRegion);
		}
		return ret;
	}

}
