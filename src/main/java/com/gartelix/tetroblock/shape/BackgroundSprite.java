/*
 * Draws a background image and overlays three integers, level, score and goal, as rows of digit
 * sprites. The setters only store a value and raise that row's changed flag; the next
 * onManagedUpdate rebuilds each flagged row, and onManagedDraw draws the background and then every
 * digit. Digit sprites move between the three row lists and one shared recycle list, so a redraw
 * reuses earlier sprites before creating new ones. One of the two initFor methods has to run
 * before the first update, because layout and new digit sprites read the fields they set.
 */
package com.gartelix.tetroblock.shape;

import android.app.Activity;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.util.Helpers;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 显示背景图形
 */

public class BackgroundSprite extends Sprite {
	private static final String TAG = "ScoreRegion";
	private final TiledTextureRegion mNumberTextureRegion;
	private GameActivity mGameActivity;
	
	private int mLevel = 1;
	private int mScore = 0;
	private int mGoal = 0;
	private float APPEND_LEVEL_GOAL_LEFT;
	private float DISPLAY_LEVEL_GOAL_AREA_WIDTH;
	private float APPEND_SCORE_LEFT;
	private float APPEND_LEVEL_Y;
	private float APPEND_GOAL_Y;
	
	private float APPEND_SCORE_Y;
	private float DISPLAY_SCORE_AREA_WIDTH;
	
	
	private float NUM_YELLOW_WIDTH;
	private float NUM_YELLOW_HEIGHT;
	
	/**
	 * Shared pool for the three rows: a rebuild returns a row's old sprites here and then takes
	 * sprites back from its end.
	 */
	private final ArrayList<Number> mNumRecycleBin = new ArrayList<Number>();
	private final ArrayList<Number> mLevelElem = new ArrayList<Number>();
	private final ArrayList<Number> mScoreElem = new ArrayList<Number>();
	private final ArrayList<Number> mGoalElem = new ArrayList<Number>();
	/**
	 * The three flags start false, so no digits appear until a setter is called, even though the
	 * level starts at 1.
	 */
	private boolean mGoalChanged;
	private boolean mScoreChanged;
	private boolean mLevelChanged;
	
	public BackgroundSprite(Activity gameActivity, final float pX, final float pY, float width, float height, final TextureRegion pTextureRegion) {
		super(pX, pY, width, height, pTextureRegion);
		mGameActivity = (GameActivity)gameActivity;
		this.setUpdatePhysics(false);
		mNumberTextureRegion = mGameActivity.getNumberYellowTextureRegion();
	}
	
	public void clear() {
		mNumRecycleBin.clear();
		mLevelElem.clear();
		mScoreElem.clear();
		mGoalElem.clear();
		
		mGameActivity = null;
	}
	
	/**
	 * Sets the offsets of the level, goal and score areas and the digit size for this screen
	 * shape. The two arguments are not read.
	 */
	public void initFor15Screen(float xr, float yr) {
		APPEND_LEVEL_GOAL_LEFT = 16.5f;
		DISPLAY_LEVEL_GOAL_AREA_WIDTH = 72;
		APPEND_LEVEL_Y = 195;
		APPEND_GOAL_Y = 354;
		APPEND_SCORE_LEFT = 117;
		APPEND_SCORE_Y = 39;
		DISPLAY_SCORE_AREA_WIDTH = 404;
		
		NUM_YELLOW_WIDTH = 24f;
		NUM_YELLOW_HEIGHT = 28.8f;
	}
	
	public void initFor1667Screen() {
		APPEND_LEVEL_GOAL_LEFT = 36;
		APPEND_SCORE_LEFT = 132;
		DISPLAY_SCORE_AREA_WIDTH = 456;
		DISPLAY_LEVEL_GOAL_AREA_WIDTH = 54;
		APPEND_LEVEL_Y = 315;
		APPEND_SCORE_Y = 120;
		APPEND_GOAL_Y = 498;
		
		NUM_YELLOW_WIDTH = 27f;
		NUM_YELLOW_HEIGHT = 36f;
	}
	
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// The background is drawn first so the digits, drawn after it in level, score, goal order,
		// lie on top.
		super.onManagedDraw(pGL, pCamera);
		for (int i=0; i<mLevelElem.size(); i++) {
			Number tmp = mLevelElem.get(i);
			tmp.draw(pGL, pCamera);
		}
		for (int i=0; i<mScoreElem.size(); i++) {
			Number tmp = mScoreElem.get(i);
			tmp.draw(pGL, pCamera);
		}
		for (int i=0; i<mGoalElem.size(); i++) {
			Number tmp = mGoalElem.get(i);
			tmp.draw(pGL, pCamera);
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Rows are rebuilt only here, at most once per update, and only when their flag is set.
		this.updateLevel();
		this.updateScore();
		this.updateGoal();
	}
	
	private void updateLevel() {
		if (!mLevelChanged) {
			return;
		}
		// The flag is cleared and the old digits go back to the pool before layout, so the new
		// digits can reuse them.
		mLevelChanged = false;
		for (Number num: mLevelElem) {
			mNumRecycleBin.add(num);
		}
		mLevelElem.clear();
		// A negative level leaves the row empty.
		if (mLevel < 0) {
			return;
		}
		int numberCount = Helpers.getNumberCount(mLevel);
		if (numberCount < 0) {
			throw new RuntimeException("level number count < 0: "+numberCount);
		}
		// get from recycle bin, or create a new one.
		Number num = peekNum();
		float numWidth = num.getWidth();
		float totalWidth = numWidth * numberCount;
		// Centres the digits in the area; with digit width 24 and a count of 2, totalWidth is 48,
		// firstPosX is 16.5 + (72 - 48) / 2 = 28.5, and the units digit starts at 52.5.
		float firstPosX = APPEND_LEVEL_GOAL_LEFT + (DISPLAY_LEVEL_GOAL_AREA_WIDTH-totalWidth)/2;
		float posX = firstPosX + (numberCount-1)*numWidth;
		int tmpLv = mLevel;
		// ready to display level, set y position
		float tmpY = getY() + APPEND_LEVEL_Y;
		// display from lowest digit
		do {
			int iv = tmpLv % 10;
			// get from recycle bin, or create a new one.
			num = getNum();
			num.setValue(iv);
			// ready to display level, set x position
			num.setPosition(getX() + posX, tmpY);
			mLevelElem.add(num);
			tmpLv /= 10;
			posX -= numWidth;
		} while (tmpLv>0);
	}
	
	/**
	 * Same steps as updateLevel, but using the score area's left edge, width and y offset.
	 */
	private void updateScore() {
		if (!mScoreChanged) {
			return;
		}
		mScoreChanged = false;
		for (Number num: mScoreElem) {
			mNumRecycleBin.add(num);
		}
		mScoreElem.clear();

		if (mScore < 0) {
			return;
		}
		int numberCount = Helpers.getNumberCount(mScore);
		if (numberCount < 0) {
			throw new RuntimeException("score number count < 0: "+numberCount);
		}

		Number num = peekNum();
		float numWidth = num.getWidth();
		
		float totalWidth = numWidth * numberCount;
		// With the 1667 layout, digit width 27 and a count of 3, firstPosX is 132 + (456 - 81) / 2
		// = 319.5 and the units digit sits at 373.5.
		float firstPosX = APPEND_SCORE_LEFT + (DISPLAY_SCORE_AREA_WIDTH-totalWidth)/2;
		float posX = firstPosX + (numberCount-1)*numWidth;
		
		int tmpScore = mScore;
		// display from lowest digit
		do {
			int iv = tmpScore % 10;
			// get from recycle bin, or create a new one.
			num = getNum();
			num.setValue(iv);
			// ready to display score, set x position
			num.setPosition(getX() + posX, getY()+APPEND_SCORE_Y);
			mScoreElem.add(num);
			tmpScore /= 10;
			posX -= numWidth;
		} while (tmpScore>0);
	}
	
	/**
	 * Same steps as updateLevel, sharing the level's horizontal area but placed at the goal's y
	 * offset.
	 */
	private void updateGoal() {
		if (!mGoalChanged) {
			return;
		}
		mGoalChanged = false;
		// reset goal, clear last
		for (Number num: mGoalElem) {
			mNumRecycleBin.add(num);
		}
		mGoalElem.clear();
		
		if (mGoal < 0) {
			return;
		}
		int numberCount = Helpers.getNumberCount(mGoal);
		if (numberCount < 0) {
			throw new RuntimeException("goal number count < 0: "+numberCount);
		}

		// get from recycle bin, or create a new one.
		Number num = peekNum();
		float numWidth = num.getWidth();
		
		float totalWidth = numWidth * numberCount;
		float firstPosX = APPEND_LEVEL_GOAL_LEFT + (DISPLAY_LEVEL_GOAL_AREA_WIDTH-totalWidth)/2;
		float posX = firstPosX + (numberCount-1)*numWidth;
		
		int tmpLine = mGoal;
		// display from lowest digit
		do {
			int iv = tmpLine % 10;
			// get from recycle bin, or create a new one.
			num = getNum();
			num.setValue(iv);
			// ready to display goal, set x,y position
			num.setPosition(getX()+posX, getY()+APPEND_GOAL_Y);
			mGoalElem.add(num);
			tmpLine /= 10;
			posX -= numWidth;
		} while (tmpLine>0);
	}
	
	// peek from recycle bin (but not remove it!)
	private Number peekNum() {
		Number ret;
		if (mNumRecycleBin.size() > 0) {
			ret = mNumRecycleBin.get(mNumRecycleBin.size()-1);
		} else {
			ret = new Number(0f, 0f, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumberTextureRegion);
			mNumRecycleBin.add(ret);
		}
		return ret;
	}
	
	/**
	 * Removes from the end, the same end peekNum reads, and creates a sprite only when the pool is
	 * empty.
	 */
	private Number getNum() {
		Number ret;
		if (this.mNumRecycleBin.size() > 0) {
			ret = this.mNumRecycleBin.remove(mNumRecycleBin.size()-1);
		} else {
			ret = new Number(0f, 0f, NUM_YELLOW_WIDTH, NUM_YELLOW_HEIGHT, mNumberTextureRegion);
		}
		return ret;
	}
	
	/**
	 * Layout waits for the next update; setting an unchanged value still rebuilds the row.
	 */
	public void setLevel(int lv) {
		mLevel = lv;
		mLevelChanged = true;
	}
	
	public void setScore(int score) {
		mScore = score;
		mScoreChanged = true;
	}
	
	public void setGoal(int goal) {
		mGoal = goal;
		mGoalChanged = true;
	}

}
