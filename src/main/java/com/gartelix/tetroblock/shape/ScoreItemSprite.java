/*
 * Renders one leaderboard row as two text objects, a name and a score, each centred in its own
 * column. setName and setScore only store the value and raise a flag. The next update rebuilds the
 * matching Text, so a change shows from the following frame. initByRatio supplies the column
 * offsets and widths, which stay 0 until it is called. The shape has no geometry of its own: its
 * size and coordinate methods return 0 or null and it is never culled, so only the texts it draws
 * are visible.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * show name and score on the leader board
 *
 */
public class ScoreItemSprite extends Shape {
	private static final String TAG = "ScoreItemSprite";
	
	private float APPEND_SCORE_LEFT;
	
	private float DISPLAY_NAME_AREA_WIDTH;
	private float DISPLAY_SCORE_AREA_WIDTH;
	
	private final Font mFont;
	private float NUM_WHITE_WIDTH;
	private float NUM_WHITE_HEIGHT;
	private float APPEND_NAME_Y;
	private float APPEND_NAME_LEFT;
	private final TiledTextureRegion mNumberWhiteTextureRegion;
	
	private int mScore;
	private String mName;
	private Text mScoreText;
	private Text mNameText;
	private final GameActivity mGameActivity;
	private boolean mNameChanged;
	private boolean mScoreChanged;

	
	/**
	 * Turns off physics updates and takes the white font from the activity for the texts built
	 * later.
	 */
	public ScoreItemSprite(GameActivity gameActivity, float pX, float pY){
		super(pX,pY);
		mGameActivity = gameActivity;
		this.setUpdatePhysics(false);
		mNumberWhiteTextureRegion = mGameActivity.getNumberWhiteTextureRegion();
		mFont = mGameActivity.getWhiteFont();
		
		
	}
	
	/**
	 * The name column starts at 186 and is 267 wide, and the score column starts at 450 and is 192
	 * wide. Both texts sit 17.4 below the row's y, and all values scale by xr and yr.
	 */
	public void initByRatio(final float xr, final float yr){
		APPEND_SCORE_LEFT = 450 * xr;
		
		DISPLAY_SCORE_AREA_WIDTH = 192 * xr;
		APPEND_NAME_Y = 17.4f * yr;
		APPEND_NAME_LEFT = 186 * xr;
		DISPLAY_NAME_AREA_WIDTH = 267 * xr;
		NUM_WHITE_WIDTH = 24 * xr;
		NUM_WHITE_HEIGHT = 27 * yr;
	}
	
	/**
	 * set player name
	 * @param name
	 */
	public void setName(final String name){
		this.mName = name;
		mNameChanged = true;
	}
	
	/**
	 * set player score
	 * @param score
	 */
	public void setScore(final int score){
		this.mScore = score;
		mScoreChanged = true;
	}
	
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		// Each Text stays null until the first update after its set call, so each is checked
		// before drawing. The row's own transform is not applied here.
		if(this.mNameText != null)
			mNameText.onDraw(pGL, pCamera);
		if(this.mScoreText != null)
			this.mScoreText.onDraw(pGL, pCamera);
	}
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Rebuilds the name and then the score, each only when its flag is set.
		updateName();
		updateScore();
	}
	private void updateName() {
		if(this.mNameChanged){
			mNameChanged = false;
			// The Text is created at the origin first, because its width is needed to centre it.
			mNameText = new Text(0, 0, mFont,
					mName, HorizontalAlign.CENTER);
			
			// x centres the text in the name column and ignores the row's own x, while y adds the
			// row's y. With xr = 1 and a text 100 wide, x = 186 + (267 - 100) / 2 = 269.5.
			mNameText.setPosition(APPEND_NAME_LEFT + (DISPLAY_NAME_AREA_WIDTH-mNameText.getWidth())/2 , getY()+APPEND_NAME_Y  );
		}
		
	}
	private void updateScore() {
		if(this.mScoreChanged){
			mScoreChanged = false;
			mScoreText = new Text(0, 0, mFont,
					String.valueOf(mScore), HorizontalAlign.CENTER);
			
			// Same centring in the score column: at xr = 1 a text 48 wide gets x = 450 + (192 -
			// 48) / 2 = 522.
			mScoreText.setPosition(APPEND_SCORE_LEFT + (DISPLAY_SCORE_AREA_WIDTH-mScoreText.getWidth())/2, getY()+APPEND_NAME_Y );
		}
	}
	
	
	
	
	
	
	@Override
	protected boolean isCulled(Camera pCamera) {
		return false;
	}

	
	
	
	public float[] getSceneCenterCoordinates() {
		return null;
	}

	public float getWidth() {
		return 0;
	}

	public float getHeight() {
		return 0;
	}

	@Override
	public float getBaseWidth() {
		return 0;
	}

	@Override
	public float getBaseHeight() {
		return 0;
	}


	/**
	 * Collision and containment tests always return false, so the row takes no touches.
	 */
	public boolean collidesWith(IShape pOtherShape) {
		return false;
	}

	public boolean contains(float pX, float pY) {
		return false;
	}

	
	
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		return null;
	}

	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		return null;
	}
	
	
	public void clear() {
		
	}
	@Override
	protected void onApplyVertices(GL10 pGL) {
		
	}
	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		
	}
}
