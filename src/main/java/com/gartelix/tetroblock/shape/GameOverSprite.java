/*
 * Draws a game-over panel over a background texture, with digit sprites for the player's score,
 * best score and level, plus retry and main-menu buttons. The setters clamp a value and raise a
 * dirty flag, and onManagedUpdate rebuilds each dirty digit row, so a new value shows only after
 * the next update. Digit sprites are pooled per texture: a rebuild moves the old digits into that
 * texture's recycle bin and draws new ones from it. initByRatio must run before any update or
 * draw, because it sizes the digits and creates the button sprites. Touch tests work in scene
 * coordinates, switch a hit button to tile 1, and the clear methods set it back to tile 0.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.util.Helpers;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GameOverSprite extends Sprite {
	private static final String TAG = "GameOverShape";
	
	/**
	 * Digit sprites now on screen for each value, stored least significant digit first because the
	 * update loops peel digits off with % 10.
	 */
	private final ArrayList<Number> mLevelElem = new ArrayList<Number>();
	private final ArrayList<Number> mYourScoreElem = new ArrayList<Number>();
	private final ArrayList<Number> mBestScoreElem = new ArrayList<Number>();
	// for recycling
	private final ArrayList<Number> mYellowNumRecycleBin = new ArrayList<Number>();
	private final ArrayList<Number> mWhiteNumRecycleBin = new ArrayList<Number>();
	private final ArrayList<Number> mWhiteSmallNumRecycleBin = new ArrayList<Number>();
	/**
	 * Texture regions kept from the constructor, since the digit and button sprites are created
	 * later in initByRatio and the pool methods.
	 */
	private final TiledTextureRegion mNumYellowTextureRegion;
	private final TiledTextureRegion mNumWhiteTextureRegion;
	private final TiledTextureRegion mNumWhiteSmallTextureRegion;
	private final TiledTextureRegion mGameOverRetryTextureRegion;
	private final TiledTextureRegion mGameOverMainMenuTextureRegion;
	private TiledSprite mRetrySprite;
	private TiledSprite mMainMenuSprite;
	/**
	 * Layout values scaled by initByRatio from a reference layout; they stay 0 until it runs.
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
	
	/**
	 * Pending values, each paired with a flag that tells onManagedUpdate to rebuild that row.
	 */
	private int mYourScore;
	private boolean mYourScoreChanged;
	private int mBestScore;
	private boolean mBestScoreChanged;
	private int mYourLevel;
	private boolean mYourLevelChanged;
	
	public GameOverSprite(float pX, float pY, float width, float height, TextureRegion textureRegion,
			TiledTextureRegion numYellowTextureRegion,
			TiledTextureRegion numWhiteTextureRegion,
			TiledTextureRegion numWhiteTextureRegionSmall,
			TiledTextureRegion gameOverMainMenuTextureRegion,
			TiledTextureRegion gameOverRetryTextureRegion) {
		super(pX, pY, width, height, textureRegion);
		
		mNumYellowTextureRegion = numYellowTextureRegion;
		mNumWhiteTextureRegion = numWhiteTextureRegion;
		mNumWhiteSmallTextureRegion = numWhiteTextureRegionSmall;
		mGameOverRetryTextureRegion = gameOverRetryTextureRegion;
		mGameOverMainMenuTextureRegion = gameOverMainMenuTextureRegion;
	}
	
	/**
	 * Drops shown and pooled digits alike, so the next rebuild creates fresh Number sprites; the
	 * dirty flags are left unchanged.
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
	 * Multiplies reference sizes by the x and y ratios, e.g. xr = 2 makes a yellow digit 54 wide
	 * and puts the score's rightmost digit at x = 952.
	 */
	public void initByRatio(float xr, float yr) {
		NUM_YELLOW_WIDTH = 27 * xr;
		NUM_YELLOW_HEIGHT = 36 * yr;
		NUM_WHITE_WIDTH = 24 * xr;
		NUM_WHITE_HEIGHT = 27 * yr;
		NUM_WHITE_SMALL_WIDTH = 15 * xr;
		NUM_WHITE_SMALL_HEIGHT = 21 * yr;
		YOUR_SCORE_START_X = 476 * xr;
		YOUR_SCORE_START_Y = 294 * yr;
		BEST_SCORE_START_X = 482 * xr;
		BEST_SCORE_START_Y = 348 * yr;
		APPEND_LEVEL_LEFT = 450 * xr;
		LEVEL_DISPLAY_AREA_WIDTH = 53 * xr;
		LEVEL_APPEND_TOP = 235.5f * yr;
		// Button positions are relative to the panel, which is why the touch tests subtract the
		// panel position first.
		mRetrySprite = new TiledSprite(74 * xr, 440 * yr, 429 * xr, 84 * yr, mGameOverRetryTextureRegion);
		mMainMenuSprite = new TiledSprite(74 * xr, 566 * yr, 429 * xr, 84 * yr, mGameOverMainMenuTextureRegion);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends the button textures as premultiplied alpha.
		mRetrySprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mMainMenuSprite.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		onInitDraw(pGL);

		// Digits and buttons are drawn inside the panel's pushed transform, so their
		// panel-relative positions follow the panel; the pop keeps the transform from leaking into
		// later draws.
		pGL.glPushMatrix();

		this.onApplyVertices(pGL);
		this.onApplyTransformations(pGL);

		this.drawVertices(pGL, pCamera);
		for (Number num : mLevelElem){
			num.draw(pGL, pCamera);
		}
		for (Number num : mYourScoreElem){
			num.draw(pGL, pCamera);
		}
		for (Number num : mBestScoreElem){
			num.draw(pGL, pCamera);
		}
		mRetrySprite.onDraw(pGL, pCamera);
		mMainMenuSprite.onDraw(pGL, pCamera);

		pGL.glPopMatrix();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Rebuilds happen here on the update pass, never in the setters, so draw only ever sees
		// finished rows.
		updateYourScore();
		updateBestScore();
		updateYourLevel();
	}
	
	public void setYourScore(int score){
		// Negative scores show as 0; setYourLevel likewise raises anything below 1 to 1.
		mYourScore = score < 0 ? 0 : score;
		mYourScoreChanged = true;
	}
	
	public void setBestScore(int score){
		mBestScore = score < 0 ? 0 : score;
		mBestScoreChanged = true;
	}
	
	public void setYourLevel(int level){
		mYourLevel = level < 1 ? 1 : level;
		mYourLevelChanged = true;
	}
	
	/**
	 * 
	 * @param px in scene coordinate
	 * @param py in scene coordinate
	 */
	public boolean retryButtonContains(float px, float py){
		// Subtracts only the panel position to reach the panel-local space the button was placed
		// in.
		px -= getX();
		py -= getY();
		Debug.i(TAG, "input px: " + px + ", py: " + py);
		Debug.i(TAG, "retry button, left: " + mRetrySprite.getX() + ", top: " + mRetrySprite.getY() 
				+ ", right: " + (mRetrySprite.getX() + mRetrySprite.getWidth())
				+ ", bottom: " + (mRetrySprite.getY() + mRetrySprite.getHeight()));
		boolean retb = mRetrySprite.contains(px, py);
		if (retb){
			// Tile 1 is the pressed look; it stays until clearRetryPress is called.
			mRetrySprite.setCurrentTileIndex(1);
		}
		
		return retb;
	}
	
	/**
	 * 
	 * @param px in scene coordinate
	 * @param py in scene coordinate
	 */
	public boolean mainMenuButtonContains(float px, float py){
		px -= getX();
		py -= getY();
		boolean retb = mMainMenuSprite.contains(px, py);
		if (retb){
			// Same pressed-state rule as the retry button, reset by clearMainMenuPress.
			mMainMenuSprite.setCurrentTileIndex(1);
		}
		
		return retb;
	}
	
	public void clearRetryPress(){
		mRetrySprite.setCurrentTileIndex(0);
	}
	
	public void clearMainMenuPress(){
		mMainMenuSprite.setCurrentTileIndex(0);
	}
	
///////////////////////////////////////////////////////////////////
// For Internal use	
	private void updateYourScore() {
		if (mYourScoreChanged){
			mYourScoreChanged = false;
			int numberCount = Helpers.getNumberCount(mYourScore);
			// A negative count stops the rebuild before any digit is recycled.
			if (numberCount < 0) {
				throw new RuntimeException("score number count < 0: " + numberCount);
			}
			
			// recycle the number elements
			for (Number num : mYourScoreElem) {
				mYellowNumRecycleBin.add(num);
			}
			mYourScoreElem.clear();
			// Peeks only to learn the digit width; if the pool is empty the peek adds a new digit,
			// which the first getYellowNum in the loop then takes.
			Number num = peekYellowNum();
			final float xStep = num.getWidth();
			// The start X is where the least significant digit goes, and each later digit moves
			// one width left, so 305 gives 5 at X, 0 at X − w and 3 at X − 2w.
			float posX = YOUR_SCORE_START_X; // right align
			int iv = 0;
			int tmpScore = mYourScore;
			// A do-while so a score of 0 still draws one digit.
			do {
				iv = tmpScore % 10;
				num = getYellowNum();
				num.setValue(iv);
				num.setPosition(posX, YOUR_SCORE_START_Y);
				mYourScoreElem.add(num);
				
				tmpScore /= 10;
				posX -= xStep;
			} while (tmpScore > 0);
		}
	}
	
	/**
	 * Same right-aligned rebuild as the player's score, using the white pool and the best-score
	 * position.
	 */
	private void updateBestScore(){
		if (mBestScoreChanged){
			mBestScoreChanged = false;
			int numberCount = Helpers.getNumberCount(mBestScore);
			if (numberCount < 0) {
				throw new RuntimeException("score number count < 0: " + numberCount);
			}
			
			// recycle the number elements
			for (Number num : mBestScoreElem) {
				mWhiteNumRecycleBin.add(num);
			}
			mBestScoreElem.clear();
			Number num = peekWhiteNum();
			final float xStep = num.getWidth();
			float posX = BEST_SCORE_START_X; // right align
			int iv = 0;
			int tmpScore = mBestScore;
			do {
				iv = tmpScore % 10;
				num = getWhiteNum();
				num.setValue(iv);
				num.setPosition(posX, BEST_SCORE_START_Y);
				mBestScoreElem.add(num);
				
				tmpScore /= 10;
				posX -= xStep;
			} while (tmpScore > 0);
		}
	}
	
	/**
	 * Like the score rebuilds, but centres the digits in the level area instead of right-aligning
	 * them.
	 */
	private void updateYourLevel(){
		if (mYourLevelChanged){
			mYourLevelChanged = false;
			int numberCount = Helpers.getNumberCount(mYourLevel);
			if (numberCount < 0) {
				throw new RuntimeException("level number count < 0: " + numberCount);
			}
			
			// recycle the number elements
			for (Number num : mLevelElem) {
				mWhiteSmallNumRecycleBin.add(num);
			}
			mLevelElem.clear();
			Number num = peekWhiteSmallNum();
			final float xStep = num.getWidth();
			// Centres numberCount digit widths in the area, e.g. width 53, digit 15, count 2 gives
			// padding (53 − 30) / 2 = 11.5.
			final float leftPadding = (LEVEL_DISPLAY_AREA_WIDTH - xStep * numberCount) / 2;
			// Starts at the rightmost slot: with the numbers above, the units digit sits at left +
			// 26.5 and the tens digit at left + 11.5.
			float posX = APPEND_LEVEL_LEFT + leftPadding + (numberCount - 1) * xStep;
			int iv = 0;
			int tmpLevel = mYourLevel;
			do {
				iv = tmpLevel % 10;
				num = getWhiteSmallNum();
				num.setValue(iv);
				num.setPosition(posX, LEVEL_APPEND_TOP);
				mLevelElem.add(num);
				
				tmpLevel /= 10;
				posX -= xStep;
			} while (tmpLevel > 0);
		}
	}
	
	
	/**
	 * Returns the top of the pool without removing it; the get methods below remove it, so peek
	 * followed by get hands out the same sprite.
	 */
	private Number peekYellowNum(){
		Number ret;
		if (mYellowNumRecycleBin.size() > 0){
			ret = mYellowNumRecycleBin.get(mYellowNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumYellowTextureRegion);
			mYellowNumRecycleBin.add(ret);
		}
		return ret;
	}

	/**
	 * Pops from the end of the pool and only allocates a new sprite when the pool is empty.
	 */
	private Number getYellowNum(){
		Number ret;
		if (mYellowNumRecycleBin.size() > 0){
			ret = mYellowNumRecycleBin.remove(mYellowNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumYellowTextureRegion);
		}
		return ret;
	}

	private Number peekWhiteNum(){
		Number ret;
		if (mWhiteNumRecycleBin.size() > 0){
			ret = mWhiteNumRecycleBin.get(mWhiteNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_WIDTH, NUM_WHITE_HEIGHT, mNumWhiteTextureRegion);
			mWhiteNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	private Number getWhiteNum(){
		Number ret;
		if (mWhiteNumRecycleBin.size() > 0){
			ret = mWhiteNumRecycleBin.remove(mWhiteNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_WIDTH, NUM_WHITE_HEIGHT, mNumWhiteTextureRegion);
		}
		return ret;
	}

	private Number peekWhiteSmallNum(){
		Number ret;
		if (mWhiteSmallNumRecycleBin.size() > 0){
			ret = mWhiteSmallNumRecycleBin.get(mWhiteSmallNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_SMALL_WIDTH, NUM_WHITE_SMALL_HEIGHT, mNumWhiteSmallTextureRegion);
			mWhiteSmallNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	private Number getWhiteSmallNum(){
		Number ret;
		if (mWhiteSmallNumRecycleBin.size() > 0){
			ret = mWhiteSmallNumRecycleBin.remove(mWhiteSmallNumRecycleBin.size() - 1);
		} else {
			ret = new Number(0, 0, NUM_WHITE_SMALL_WIDTH, NUM_WHITE_SMALL_HEIGHT, mNumWhiteSmallTextureRegion);
		}
		return ret;
	}
}
