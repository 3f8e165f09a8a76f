/*
 * Keeps the settled blocks of a 10-column by 20-row playfield as Row objects holding pooled Cell
 * sprites, with a parallel boolean map indexed row*10+col, and draws those cells itself while
 * reporting no size or hit area of its own. Landed pieces arrive through add, waitDelete records
 * runs of full rows in mDeleteBlocks, and deleteLine consumes them by shifting rows down and
 * starting a line-clear animation. getOccupyAfter previews the map after a shape lands by using
 * the same full-row logic on a scratch copy. The class also runs the drop effects (trail, cell
 * glow, bottom light), the falling particles and empty-cell fill after game over, and saving and
 * loading the grid to a text file.
 */
package com.gartelix.tetroblock.shape;

import android.app.Activity;

import com.gartelix.api.util.Debug;
import com.gartelix.api.util.ScreenUtil;
import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;
import com.gartelix.tetroblock.preference.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BgAnimatedSprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.VertexBuffer;
import org.anddev.andengine.util.StreamUtils;

public class BrickRegion extends Shape {

	public static final String TAG = "BrickRegion";
	/**
	 * Particle pacing used by getDrawCnt: 4 * elapsed ms / SPAN_PER_GROUP is elapsed / 50, so one
	 * particle is enabled every 50 ms and all MAX_PARTICLES (5 * 4 = 20) are enabled at 1000 ms.
	 */
	private static final int GROUP = 5;
	private static final int SPAN_PER_GROUP = 200;
	private static final int MAX_PARTICLES = GROUP * 4;
	/**
	 * File name joined directly to the activity's data path in updateFile, deleteOccupyFile and
	 * loadSavedData.
	 */
	private static final String OCCUPY_FILE = "occupy_file";
	public static final float DEL1_APPEND_HEIGHT = 33;
	public static final float DEL2_APPEND_HEIGHT = 36;
	public static final float DEL3_APPEND_HEIGHT = 43;
	public static final float DEL4_APPEND_HEIGHT = 56;


	/**
	 * Pools filled by Row.recycleAndReset and clearOldData or deleteBlock; get methods pop the
	 * last entry and create a new object only when the pool is empty.
	 */
	private final ArrayList<Cell> mCellRecycleBin = new ArrayList<Cell>();
	private final ArrayList<Row> mRowRecycleBin = new ArrayList<Row>();
	/**
	 * Slot i holds the row drawn i tiles below the region top, or null when nothing was ever
	 * placed there; a non-null row's own index must equal its slot, which add checks.
	 */
	private final Row[] mRows = new Row[20];
	/**
	 * add sets entries directly, but deleteBlock only moves Row objects, so after a clear this map
	 * is stale until getOccupy rebuilds it.
	 */
	private final boolean[] mOccupied = new boolean[200];
	// used for local calc purpose
	private final boolean[] mOccupiedTmp = new boolean[200];
	/**
	 * Set by deleteBlock; getOccupy rebuilds mOccupied from the rows and clears it.
	 */
	private boolean mNeedRefreshOccupy = true;
	private boolean mGameOver = false;
	/**
	 * Runs of consecutive full rows, ordered top to bottom, as found by the last getDeleteBlocks
	 * call; shared by waitDelete, deleteLine and getOccupyAfter.
	 */
	private final ArrayList<DeleteBlock> mDeleteBlocks = new ArrayList<DeleteBlock>(2);
	private final ArrayList<DeleteBlock> mDeleteBlockRecycleBin = new ArrayList<DeleteBlock>(5);
	private final TiledTextureRegion mCellTextureRegion;
	private final TiledTextureRegion mLightTextureRegionBg;
	private final TiledTextureRegion mDel1TextureRegion;
	private final TiledTextureRegion mDel2TextureRegion;
	private final TiledTextureRegion mDel3TextureRegion;
	private final TiledTextureRegion mDel4TextureRegion;
	private DeleteLineAnimation mDeleteLine;

	// from dropping tile shape : light
	private ShowAddLightAnimation mShowAddLightAnimation;
	private ShowDropBottomLightAnimation mShowDropBottomLightAnimation;
	private TrailAnimation mTrailAnimation;
	private final Random mRandom = new Random();
	private final ArrayList<FallParticle> mParticles = new ArrayList<>(MAX_PARTICLES);
	private IGameOverAnimationListener mGameOverAnimationListener;
	private boolean mStartFallAnimation;
	// waitDelete flag
	private boolean mWaitDelete;
	private IDeleteLineAnimationListener mDeleteLineAnimationListener;
	// contains game activity
	private GameActivity mGameActivity;
	private final Options mOptions;

	/**
	 * Milliseconds since onGameOver, used to decide how many particles are enabled.
	 */
	private long mTotalTime;

	/**
	 * The glow's end also hides the bottom light and rewinds both, so they are ready for the next
	 * landing.
	 */
	private final AnimatedSprite.IAnimationListener mShowDropLightAnimationListener = new AnimatedSprite.IAnimationListener() {

		@Override
		public void onAnimationEnd(final AnimatedSprite pAnimatedSprite) {
			disableShowDropLightAnimation();
			mShowAddLightAnimation.reset();
			mShowDropBottomLightAnimation.reset();
		}
	};

	/**
	 * Drop effects run in sequence: the trail plays first, and its end switches on the glow and
	 * bottom light unless a line clear is pending.
	 */
	private final AnimatedSprite.IAnimationListener mTrailAnimationListener = new AnimatedSprite.IAnimationListener() {

		@Override
		public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
			mTrailAnimation.disable();
			mTrailAnimation.reset();
			// prepare for next show drop light
			if (!mWaitDelete) {
				enableShowDropLightAnimation();
			}
		}
	};
	/**
	 * Filled by loadSavedData or the setters; mSavedMode stores 0 for GESTURE and 1 for any other
	 * mode.
	 */
	private boolean mHasPendingGame;
	private int mSavedScore = 0;
	private int mSavedLevel = 0;
	private int mSavedGoal = 0;
	private int mSavedMode = 0;

	/**
	 * mGameActivity and the four delete texture regions are assigned before DeleteLineAnimation is
	 * built, since its constructor reads the screen type and those regions; initParticles also
	 * needs mGameActivity.
	 */
	public BrickRegion(Activity activity, float pX, float pY,
			TiledTextureRegion cellTextureRegion,
			TiledTextureRegion trailTextureRegion,
			TiledTextureRegion lightTextureRegion,
			TiledTextureRegion collideTextureRegion,
			TiledTextureRegion del1TextureRegion,
			TiledTextureRegion del2TextureRegion,
			TiledTextureRegion del3TextureRegion,
			TiledTextureRegion del4TextureRegion,
			GameActivity.IScore iScore) {
		super(pX, pY);
		mGameActivity = (GameActivity) activity;
		mOptions = mGameActivity.getOptions();
		mCellTextureRegion = cellTextureRegion;
		mLightTextureRegionBg = lightTextureRegion;
		mDel1TextureRegion = del1TextureRegion;
		mDel2TextureRegion = del2TextureRegion;
		mDel3TextureRegion = del3TextureRegion;
		mDel4TextureRegion = del4TextureRegion;
		mDeleteLine = new DeleteLineAnimation();
		mShowAddLightAnimation = new ShowAddLightAnimation();
		// The bottom light's width starts at 0 and is set per landing by
		// setBottomLightPositionAndWidth; its height is 0.35 of a tile.
		mShowDropBottomLightAnimation = new ShowDropBottomLightAnimation(0, 0, 0, 0.35f * mGameActivity.TILE_SIZE, collideTextureRegion);
		// The height of 77 is replaced in showTrailLight by the drop distance in tiles.
		mTrailAnimation = new TrailAnimation(0, 0, mGameActivity.TILE_SIZE, 77, trailTextureRegion, null);

		// cache animation speed
		long[] tileLightFrameDuration = {22, 31, 37, 44, 37, 31, 26, 22};
		long[] bottomLightFrameDuration = {90, 80, 40, 30};
		long[] trailFrameDuration = {30, 28, 25};
		mTrailAnimation.animate(trailFrameDuration, false, mTrailAnimationListener);
		// Plays tiles 2 through 5 of the collide region, one duration each.
		mShowDropBottomLightAnimation.animate(bottomLightFrameDuration, 2, 5, false);
		mShowAddLightAnimation.animate(tileLightFrameDuration, false, mShowDropLightAnimationListener);
		// The map starts empty, and particles and drop lights start hidden until a landing or game
		// over turns them on.
		clearOccupy();
		initParticles();
		disableShowDropLightAnimation();
	}

	/**
	 * Empties pools and drops references to the animations and activity, so any later call that
	 * uses them will fail with a null reference.
	 */
	public void clear() {
		mCellRecycleBin.clear();
		mRowRecycleBin.clear();
		mDeleteBlocks.clear();
		mDeleteBlockRecycleBin.clear();
		mDeleteLine = null;
		mTrailAnimation = null;
		mShowAddLightAnimation = null;
		mShowDropBottomLightAnimation = null;
		mGameOverAnimationListener = null;
		mGameActivity = null;
	}

	public void setDeleteLineAnimationListener(IDeleteLineAnimationListener listener) {
		mDeleteLineAnimationListener = listener;
	}

	/**
	 * The region is added first and its effects after it, so in the layer's draw order the lights,
	 * trail and particles draw on top of the cells.
	 */
	public void addToScene(ILayer layer) {
		layer.addEntity(this);
		mDeleteLine.addToScene(layer);
		layer.addEntity(mTrailAnimation);
		layer.addEntity(mShowAddLightAnimation);
		layer.addEntity(mShowDropBottomLightAnimation);
		for (FallParticle fp : mParticles) {
			layer.addEntity(fp);
    }
  }

	/**
	 * indexArr holds the landed tile indices; the trail's height is set before initCoords because
	 * initCoords places each trail copy one height above its tile. With waitDelete set, the glow
	 * and bottom light are left unplaced since the trail's end will not enable them.
	 */
	public void showTrailLight(float deltaX, float deltaY, float[] vertexArr, int[] indexArr, int dropDistance, boolean waitDelete) {
		mTrailAnimation.setHeight((float) dropDistance * mGameActivity.TILE_SIZE);
		mTrailAnimation.initCoords(indexArr);
		mWaitDelete = waitDelete;
		if (!waitDelete) {
			mShowAddLightAnimation.setPositionAndVertexCoord(deltaX, deltaY, vertexArr);
			setBottomLightPositionAndWidth(mShowDropBottomLightAnimation, indexArr);
		}

		mTrailAnimation.enable();
	}

	public void showAddLight(float deltaX, float deltaY, float[] vertexArr) {
		mShowAddLightAnimation.setPositionAndVertexCoord(deltaX, deltaY, vertexArr);
		mShowAddLightAnimation.enable();
	}


	/**
	 * Finds the piece's lowest resting tile, whose cell below is off the grid or occupied, then
	 * the leftmost resting tile in that same row, and spans the light one tile past each end.
	 * Example: resting tiles 192 and 193 give maxConflictIndex 193 and leftMostIndex 192, so width
	 * is (1 + 1 + 2) = 4 tiles and px is one tile right of the region's left edge.
	 */
	private void setBottomLightPositionAndWidth(AnimatedSprite animSprite, int[] indexArr) {
		int i;
		int maxConflictIndex = -1;
		for (i = 0; i < indexArr.length; i++) {
			// The left operand of || is tested first, so checkOccupied is never given an index
			// past 199 and does not throw.
			final int belowIndex = indexArr[i] + 10;
			if ((indexOutOfRegion(belowIndex) || checkOccupied(belowIndex))
					&& indexArr[i] > maxConflictIndex) {
				maxConflictIndex = indexArr[i];
			}
		}

		final float width;
		final float px;
		// A tile in column 0 would give the same numbers through the general branch: width 3
		// tiles, starting one tile left of the region.
		if (maxConflictIndex % 10 != 0) {
			final int rowIndex = maxConflictIndex / 10;
			final int rowBegin = rowIndex * 10;
			final int rowEnd = rowBegin + 10 - 1;
			int leftMostIndex = maxConflictIndex;
			for (i = 0; i < indexArr.length; i++) {
				final int belowIndex = indexArr[i] + 10;
				if (rowBegin <= indexArr[i] && indexArr[i] <= rowEnd
						&& (indexOutOfRegion(belowIndex) || checkOccupied(belowIndex))
						&& indexArr[i] < leftMostIndex) {
					leftMostIndex = indexArr[i];
				}
			}
			width = ((maxConflictIndex - leftMostIndex + 1) + 2) * mGameActivity.TILE_SIZE;
			px = getX() + (leftMostIndex - rowBegin) * mGameActivity.TILE_SIZE - 1 * mGameActivity.TILE_SIZE;
		} else {
			width = 3 * mGameActivity.TILE_SIZE;
			px = getX() - 1 * mGameActivity.TILE_SIZE;
		}
		// Centers the light vertically on the bottom edge of the resting row; for row 19 that edge
		// is 20 tiles below the region top.
		final float py = getY() + (float) (maxConflictIndex / 10 + 1) * mGameActivity.TILE_SIZE - animSprite.getHeight() * 0.5f;
		animSprite.setPosition(px, py);
		animSprite.setWidth(width);
	}

	public void setGameOverAnimationListener(IGameOverAnimationListener listener) {
		mGameOverAnimationListener = listener;
	}

  /**
   * Fills the next empty cell, scanning from the bottom row up; when none is left it stops the
   * particle effect and tells the game-over listener, and returns false.
   */
  public boolean addSelfEmpty(int textureIndex) {
    boolean added = false;
    int index = getFirstEmptyIndex();
    if (index < 0 || index > 199) {
			disableAllParticles();
      mStartFallAnimation = false;
      if (mGameOverAnimationListener != null) {
				mGameOverAnimationListener.onAnimationFinish();
      }
    } else {
      add(index, textureIndex);
      added = true;
    }
    return added;
  }

	private void disableAllParticles() {
		for (FallParticle fp : mParticles) {
			fp.disable();
		}
	}

	public void add(int[] indices, int textureIndex) {
		for (int ix : indices) {
			add(ix, textureIndex);
		}
	}

	/**
	 * Only the upper bound is checked here; negative indices give a negative row or column (for
	 * example -15 gives col -5), which the three-argument add rejects.
	 */
	public void add(int index, int textureIndex) {
		if (index <= 199) {
			final int col = index % 10;
			final int row = index / 10;
			add(row, col, textureIndex);
		}
	}

	/**
	 * Out-of-range positions are ignored. The row object comes from the pool on first use, and the
	 * occupancy map is set at once, so it stays current for waitDelete without a rebuild.
	 */
	public void add(int row, int col, int textureIndex) {
		if (col < 0 || col > 9 || row < 0 || row > 19) {
			return;
		}

		Row curRow = mRows[row];
		if (curRow == null) {
			curRow = getRow();
			mRows[row] = curRow;
			curRow.setIndex(row);
		} else if (curRow.getIndex() != row) {
			throw new RuntimeException("index " + curRow.getIndex() + " must be the same to " + row);
		}
		curRow.add(col, textureIndex);

		// A duplicate is only logged; Row.add keeps the existing cell and gives it the new
		// texture.
		if (mOccupied[row * 10 + col]) {
			Debug.e(TAG, "FATAL ERROR! the new add position already occupied: row: " + row + ", col: " + col);
		}
		mOccupied[row * 10 + col] = true;
	}

	public boolean indexOutOfRegion(int index) {
		return index < 0 || index >= 200;
	}


	/**
	 * Both coordinates must be non-negative and y*10+x below 200: (3, 19) gives 193 and is inside,
	 * (0, 20) gives 200 and is outside.
	 */
	public boolean indexOutOfRegion(int x, int y) {
		return x < 0 || y < 0 || (y * 10 + x) >= 200;
	}


	/**
	 * Reads the Row objects rather than mOccupied, so the answer is current even while the map
	 * waits for a rebuild; out-of-range input throws instead of returning false.
	 */
	public boolean checkOccupied(int index) {
		if (index < 0 || index >= 200) {
			throw new RuntimeException("invalid index: " + index);
		}

		return checkOccupied(index % 10, index / 10);
	}

	public boolean checkOccupied(int x, int y) {
		if (x < 0 || y < 0 || indexOutOfRegion(x, y)) {
			throw new RuntimeException("invalid index, x: " + x + ", y: " + y);
		}

		Row r = mRows[y];
		return r != null && r.getCellAt(x) != null;
	}

	/**
	 * Returns the live internal array, not a copy, so callers must not write to it; the rebuild
	 * runs only after a line clear marked it stale.
	 */
	public boolean[] getOccupy() {
		if (mNeedRefreshOccupy) {
			mNeedRefreshOccupy = false;
			clearOccupy();
			for (int i = 0; i < 20; i++) {
				Row r = mRows[i];
				if (r != null) {
					for (int j = 0; j < 10; j++) {
						if (r.getCellAt(j) != null) {
							mOccupied[i * 10 + j] = true;
						}
					}
				}
			}
		}
		return mOccupied;
	}

	/**
	 * Copies mOccupied as it stands, without getOccupy's rebuild, into the reused scratch array
	 * and returns that array. It runs getDeleteBlocks and then recycles the blocks, so calling it
	 * between waitDelete and deleteLine discards the pending clear.
	 */
	public boolean[] getOccupyAfter(TetrisShape addShape) {
		if (addShape != null) {
			int i;
			// clone base map
			for (i = 0; i < mOccupied.length; i++) {
				mOccupiedTmp[i] = mOccupied[i];
			}

			// add shape
			final int[] indices = addShape.getTileIndex();
			for (i = 0; i < indices.length; i++) {
				final int tmpIx = indices[i];
				// Negative tile indices are skipped, as they lie outside the map.
				if (tmpIx >= 0) {
					mOccupiedTmp[tmpIx] = true;
				}
			}

			// handle delete
			getDeleteBlocks(mOccupiedTmp);
			if (mDeleteBlocks.size() > 0) {
				// Each block shifts every row above it down by its line count. Blocks are ordered
				// top to bottom, so shifting for an upper block never moves rows of a lower one.
				// Example: rows 18 and 19 full gives begin 18 and count 2, so row 17 moves to 19,
				// row 16 to 18, and so on up to row 0.
				for (i = 0; i < mDeleteBlocks.size(); i++) {
					final DeleteBlock bk = mDeleteBlocks.get(i);
					int fromLine = bk._lineBegin - 1;
					int toLine = fromLine + bk._lineCount;
					for (; fromLine >= 0; fromLine--) {
						copy(mOccupiedTmp, fromLine, toLine);
						// the vacated row is empty, as deleteBlock leaves it
						for (int k = fromLine * 10; k < fromLine * 10 + 10; k++) {
							mOccupiedTmp[k] = false;
						}
						toLine--;
					}
				}
				recycleDeleteBlocks();
			}
			return mOccupiedTmp;
		}
		return mOccupied;
	}

	/**
	 * Copies the ten entries of one row over another in the same array.
	 */
	private void copy(boolean[] occupied, int fromLineIndex, int toLineIndex) {
		if (occupied != null) {
			final int fromIndexStart = fromLineIndex * 10;
			final int toIndexStart = toLineIndex * 10;
			for (int i = 0; i < 10; i++) {
				occupied[toIndexStart + i] = occupied[fromIndexStart + i];
			}
		}
	}

	/**
	 * The grid counts as full once the top row holds any cell.
	 */
	public boolean isRegionFull() {
		Row r = mRows[0];
		return r != null && !r.empty();
	}

	/**
	 * Puts each particle at a top-row column, free if one exists, and resets the timer that
	 * onManagedUpdate uses to enable them in stages.
	 */
	public void onGameOver() {
		for (FallParticle fp : mParticles) {
			fp.init();
			fp.setIniPosition(getParticleRandomXPosition(), mGameActivity.APPEND_GAME_REGION_TOP);
		}
		mTotalTime = 0;
		mStartFallAnimation = true;
		mGameOver = true;
	}

	/**
	 * Returns every row and its cells to the pools; clearing the map here keeps it in step with
	 * the now empty rows.
	 */
	public void clearOldData() {
		for (int k = 0; k < 20; k++) {
			final Row row = mRows[k];
			if (row != null) {
				row.recycleAndReset();
				mRowRecycleBin.add(row);
				mRows[k] = null;
			}
		}
		clearOccupy();
	}

	private void clearOccupy() {
		for (int i = 0; i < mOccupied.length; i++) {
			mOccupied[i] = false;
		}
	}

	/**
	 * Pooled rows come back with index 0 from recycleAndReset; the caller sets the real index.
	 */
	private Row getRow() {
		Row row;
		if (mRowRecycleBin.size() > 0) {
			row = mRowRecycleBin.remove(mRowRecycleBin.size() - 1);

		} else {
			row = new Row(0);

		}
		return row;
	}

	/**
	 * Cells are not scene entities, so the region draws each row itself from top to bottom.
	 */
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {
		for (int i = 0; i < 20; i++) {
			Row row = mRows[i];
			if (row != null) {
				row.onDraw(pGL, pCamera);
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// Enables the first cnt particles on every frame; cnt only grows, so earlier particles
		// stay enabled.
		if (mStartFallAnimation) {
			mTotalTime += 1000 * pSecondsElapsed;
			final int cnt = (int) getDrawCnt(mTotalTime);
			for (int i = 0; i < cnt; i++) {
				mParticles.get(i).enable();
			}

		}
	}

	/**
	 * Also ends the staging: at 1000 ms or more it clears mStartFallAnimation and returns all 20.
	 * Example: 450 ms gives 4 * 450 / 200 = 9 particles.
	 */
	private long getDrawCnt(long totalTime) {
		long count;
		if (totalTime >= 1000) {
			mStartFallAnimation = false;
			count = MAX_PARTICLES;
		} else {
			count = (4 * totalTime) / SPAN_PER_GROUP;
		}
		return count;
	}

	/**
	 * Reads mOccupied directly and leaves the blocks found in mDeleteBlocks for the following
	 * deleteLine call.
	 */
	public boolean waitDelete() {
		getDeleteBlocks(mOccupied);
		return mDeleteBlocks.size() > 0;
	}

	/**
	 * Returns the total number of rows cleared, 0 when no block is pending.
	 */
	public int deleteLine() {
		return deleteBlock();
	}

	private void disableShowDropLightAnimation() {
		mShowAddLightAnimation.disable();
		mShowDropBottomLightAnimation.disable();
	}

	private void enableShowDropLightAnimation() {
		mShowAddLightAnimation.enable();
		mShowDropBottomLightAnimation.enable();
	}

	/**
	 * All particles share the grid's tile texture region and are built hidden; onManagedUpdate
	 * enables them after game over.
	 */
	private void initParticles() {
		final TiledTextureRegion tetrisTextureRegion = mGameActivity.getBrickRegionTextureRegion();
		for (int i = 0; i < MAX_PARTICLES; i++) {
			FallParticle fp = new FallParticle(0, 0, mGameActivity.TILE_SIZE, mGameActivity.TILE_SIZE, tetrisTextureRegion, this, mGameActivity);
			fp.disable();
			mParticles.add(fp);
		}
	}

	private void animationStop() {
		for (FallParticle fp : mParticles) {
			fp.reset();
		}
	}

	/**
	 * Returns row*10+col of the first null cell, bottom row first and left to right within a row;
	 * rows with no Row object are skipped, and -1 means none was found.
	 */
	private int getFirstEmptyIndex() {
		for (int i = 19; i >= 0; i--) {
			Row r = mRows[i];
			if (r != null) {
				for (int j = 0; j < 10; j++) {
					if (r.getCellAt(j) == null) {
						return i * 10 + j;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * A random column 0 to 9; if the top row is occupied there, the leftmost free top-row column
	 * is used instead, and if none is free the random one stays. The x comes from the activity's
	 * game-region left, not from this shape's position.
	 */
	private float getParticleRandomXPosition() {
		int ix = mRandom.nextInt(10);
		if (checkOccupied(ix, 0)) {
			Row r = mRows[0];
			assert r != null;
			for (int i = 0; i < 10; i++) {
				if (r.getCellAt(i) == null) {
					ix = i;
					break;
				}
			}
		}
		return mGameActivity.APPEND_GAME_REGION_LEFT + mGameActivity.TILE_SIZE * ix;
	}

	/**
	 * For each block, rows above it move down by its line count; whatever was in a target slot,
	 * the full rows first, is recycled. Example: one block at row 19 with count 1 recycles row 19,
	 * moves 18 to 19 and so on, and leaves slot 0 null. setIndex keeps each moved row's index
	 * equal to its slot, which add checks and drawing uses for y.
	 */
	private int deleteBlock() {
		if (mDeleteBlocks.size() > 0) {
			int delLineTotalCnt = 0;
			for (int i = 0; i < mDeleteBlocks.size(); i++) {
				final DeleteBlock bk = mDeleteBlocks.get(i);
				delLineTotalCnt += bk._lineCount;
				int fromLine = bk._lineBegin - 1;
				int toLine = fromLine + bk._lineCount;
				for (; fromLine >= 0; fromLine--) {
					final Row row = mRows[fromLine];
					if (mRows[toLine] != null) {
						mRows[toLine].recycleAndReset();
						mRowRecycleBin.add(mRows[toLine]);
					}
					mRows[toLine] = row;
					if (row != null) {
						row.setIndex(toLine);
					}
					mRows[fromLine] = null;
					toLine--;
				}
			}
			// start canceled line animation
			final DeleteBlock bk = mDeleteBlocks.get(mDeleteBlocks.size() - 1);
			final float bottomPy = mGameActivity.APPEND_GAME_REGION_TOP + (bk._lineBegin + bk._lineCount) * mGameActivity.TILE_SIZE;
			mDeleteLine.startAnimate(bottomPy, delLineTotalCnt);
			recycleDeleteBlocks();
			// Rows moved but mOccupied did not, so the next getOccupy rebuilds it.
			mNeedRefreshOccupy = true;
			return delLineTotalCnt;
		}
		return 0;
	}

	/**
	 * Scans rows top to bottom and groups consecutive full rows into blocks. Example: rows 17 and
	 * 18 full and 19 not gives one block with begin 17 and count 2; rows 15 and 19 full give two
	 * blocks of count 1.
	 */
	private void getDeleteBlocks(boolean[] occupied) {
		if (occupied == null) {
			throw new RuntimeException("null input");
		}
		recycleDeleteBlocks();
		DeleteBlock delB = null;
		boolean counting = false;
		for (int i = 0; i < 20; i++) {
			if (!fullRow(occupied, i)) {
				if (counting) {
					counting = false;
					mDeleteBlocks.add(delB);
					delB = null;
				}
			} else {
				if (counting) {
					delB._lineCount++;
				} else {
					delB = getDelBlock();
					// Pooled blocks keep their old values, so each is cleared before counting.
					delB.clear();
					delB._lineBegin = i;
					delB._lineCount++;
					counting = true;
				}
			}
		}

		// Closes a run that reaches row 19, as no later row ends it.
		if (counting) {
			mDeleteBlocks.add(delB);
		}
	}

	/**
	 * A row is full only when all ten entries from i*10 are true; a bad row number throws.
	 */
	private boolean fullRow(boolean[] occupied, int i) {
		if (occupied == null || i < 0 || i >= 20) {
			throw new RuntimeException("null input");
		}
		final int startIndex = i * 10;
		for (int j = startIndex; j < startIndex + 10; j++) {
			if (!occupied[j]) {
				return false;
			}
		}
		return true;
	}

	private DeleteBlock getDelBlock() {
		DeleteBlock ret;
		if (mDeleteBlockRecycleBin.size() <= 0) {
			ret = new DeleteBlock();
		} else {
			ret = mDeleteBlockRecycleBin.remove(mDeleteBlockRecycleBin.size() - 1);
			if (ret == null) {
				ret = new DeleteBlock();
			}
		}
		return ret;
	}

	/**
	 * Moves all current blocks to the pool and empties the list; no-op when nothing is pending.
	 */
	private void recycleDeleteBlocks() {
		if (mDeleteBlocks.isEmpty()) {
			return;
		}
		for (DeleteBlock delB : mDeleteBlocks) {
			Debug.i(TAG, "recycle DeleteBlock");
			mDeleteBlockRecycleBin.add(delB);
		}
		mDeleteBlocks.clear();
	}

	/**
	 * One grid row with ten cell slots; _index is its slot in mRows and sets the y position of its
	 * cells.
	 */
	private class Row {

		private int _index = 0;
		private final Cell[] _data = new Cell[10];

		public Row(int index) {
			_index = index;
		}

		public void setIndex(int index) {
			_index = index;
		}

		public int getIndex() {
			return _index;
		}

		public Cell getCellAt(int index) {
			return _data[index];
		}

		/**
		 * An empty slot takes a cell from the shared pool and enables it; an occupied slot keeps
		 * its cell, logs the duplicate and gets the new texture.
		 */
		public void add(int index, int texture) {
			if (index < 0 || index > 10) {
				throw new RuntimeException("invalid index: " + index);
			}
			Cell curCell = _data[index];
			if (curCell == null) {
				curCell = getCell();
				curCell.enable();
				_data[index] = curCell;
			} else {
				Debug.e(TAG, "place to add cell is already has a cell!");
			}
			curCell.setPosition(getCellXPosition(index), getCellYPosition(_index));
			curCell.setTextureIndex(texture);
		}

		private boolean empty() {
			boolean bRes = true;
			for (int i = 0; i < _data.length; i++) {
				if (_data[i] != null) {
					bRes = false;
					break;
				}
			}
			return bRes;
		}

		private boolean full() {
			boolean bRes = true;
			for (int i = 0; i < _data.length; i++) {
				if (_data[i] == null) {
					bRes = false;
					break;
				}
			}
			return bRes;
		}

		/**
		 * Cells are pooled by the outer class, so rows share one pool.
		 */
		private Cell getCell() {
			Cell cell;
			if (mCellRecycleBin.size() > 0) {
				cell = mCellRecycleBin.remove(mCellRecycleBin.size() - 1);

			} else {
				cell = new Cell(0, 0, mGameActivity.TILE_SIZE, mGameActivity.TILE_SIZE, mCellTextureRegion);

			}
			return cell;
		}

		/**
		 * Positions are reapplied on each draw, so a row moved by deleteBlock draws at its new y
		 * without touching each cell on the move.
		 */
		public void onDraw(GL10 pGL, Camera pCamera) {
			for (int i = 0; i < 10; i++) {
				final Cell cell = _data[i];
				if (cell != null) {
					cell.setPosition(getCellXPosition(i), getCellYPosition(_index));
					cell.onDraw(pGL, pCamera);
				}
			}
		}

		/**
		 * Cells are reset, hidden and returned to the pool before their slots are cleared.
		 */
		public void recycleAndReset() {
			for (int i = 0; i < 10; i++) {
				final Cell cell = _data[i];
				if (cell != null) {
					cell.reset();
					cell.disable();
					mCellRecycleBin.add(cell);
					_data[i] = null;
				}
			}
			_index = 0;
		}

		/**
		 * Ten entries of 1 or 0 for filled or empty slots, for logging.
		 */
		@Override
		public String toString() {
			final StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < _data.length; i++) {
				if (_data[i] != null) {
					strBuilder.append("1 ");
				} else {
					strBuilder.append("0 ");
				}
			}
			return strBuilder.toString();
		}
	}

	/**
	 * Cell positions are offsets of whole tiles from the region's own position.
	 */
	private float getCellXPosition(int col) {
		return getX() + mGameActivity.TILE_SIZE * col;
	}

	private float getCellYPosition(int row) {
		return getY() + mGameActivity.TILE_SIZE * row;
	}

	/**
	 * All cells share one texture region, so each sets the region's tile index to its own just
	 * before drawing.
	 */
	private class Cell extends TiledSprite {

		private int _texture_index;

		public Cell(final float pX, final float pY, final float width,
    		final float height, final TiledTextureRegion pTiledTextureRegion) {
			super(pX, pY, width, height, pTiledTextureRegion);
			// Cells take no per-frame updates; they move only through setPosition.
			setIgnoreUpdate(true);

		}

		public void setTextureIndex(int ix) {
			_texture_index = ix;
		}

		@Override
		protected void onManagedDraw(GL10 pGL, Camera pCamera) {
			getTextureRegion().setCurrentTileIndex(_texture_index);
			super.onManagedDraw(pGL, pCamera);
		}

		@Override
		public void reset() {
			// Parks a recycled cell off the grid with no texture until add sets it again.
			setPosition(-1, -1);
			_texture_index = -1;
		}
	}

	/**
	 * The region itself has no size, hit area or vertices; it draws only through onManagedDraw,
	 * and the overrides below report zero, false or null accordingly.
	 */
	@Override
	public float getWidth() {
		return 0;
	}

	@Override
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

	@Override
	public boolean collidesWith(IShape pOtherShape) {
		return false;
	}

	@Override
	public boolean contains(float pX, float pY) {
		return false;
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		return null;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		return null;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return null;
	}

	@Override
	protected boolean isCulled(Camera pCamera) {
		return false;
	}

	@Override
	protected void onApplyVertices(GL10 pGL) {
	}

	@Override
	protected void drawVertices(GL10 pGL, Camera pCamera) {
	}

	/**
	 * A run of full rows starting at _lineBegin; _lineBegin is -1 while unused.
	 */
	private class DeleteBlock {

		public int _lineBegin = -1;
		public int _lineCount = 0;

		public void clear() {
			_lineBegin = -1;
			_lineCount = 0;
		}
	}

	/**
	 * A draw position for one copy of the trail sprite.
	 */
	private class Coord {

		public float _px;
		public float _py;

		public void clear() {
			_px = 0;
			_py = 0;
		}
	}

	/**
	 * One sprite drawn once per column of the landed piece, each copy ending at the top edge of
	 * that column's highest tile.
	 */
	private class TrailAnimation extends AnimatedSprite {

		private final ArrayList<Coord> _coords = new ArrayList<>(4);
		private final ArrayList<Coord> _coordRecycleBin = new ArrayList<>(4);

		public TrailAnimation(float pX, float pY, float width, float height,
				final TiledTextureRegion pTiledTextureRegion, final TiledTextureRegion tiledTextureRegionBg) {
			super(pX, pY, width, height, pTiledTextureRegion);
		}

		/**
		 * Keeps only the topmost tile per column: tiles whose difference is a multiple of 10 share
		 * a column, lower ones are dropped and a tile with a higher one in its column is skipped.
		 * Example: tiles 34, 44 and 45 keep 34 and 45, giving two trail copies.
		 */
		public void initCoords(int[] indexArr) {
			clearDrawCoord();

			// step0: prepare input
			final int arrLen = indexArr.length;
			final int[] copyArr = new int[arrLen];
			for (int i = 0; i < arrLen; i++) {
				copyArr[i] = indexArr[i];
			}

			final int[] resArr = new int[arrLen];
			for (int i = 0; i < arrLen; i++) {
				resArr[i] = -1;
			}

			int j, resCount = 0;
			// step1: remove cols
			boolean findOne = true;
			for (int i = 0; i < arrLen; i++) {
				// need to remove the cell which in the same col
				if (copyArr[i] >= 0) {
					for (j = i + 1; j < arrLen; j++) {
						if (copyArr[j] >= 0 && Math.abs(copyArr[i] - copyArr[j]) % 10 == 0) {
							if (copyArr[j] >= copyArr[i]) {
								copyArr[j] = -1;
								continue;
							} else {
								findOne = false;
								break;
							}
						}
					}
					if (findOne) {
						resArr[resCount++] = copyArr[i];
					} else {
						findOne = true;
					}
				}
			}

			int tileIndex;
			float px, py;
			for (int i = 0; i < resArr.length; i++) {
				if (resArr[i] >= 0) {
					tileIndex = resArr[i];
					px = getCellXPosition(tileIndex % 10);
					// Subtracting the trail height puts its bottom edge at the top of the tile, so
					// it stretches up over the drop path.
					py = getCellYPosition(tileIndex / 10) - getHeight();
					final Coord coord = getRecycledCoord();
					coord._px = px;
					coord._py = py;
					_coords.add(coord);
				}
			}
		}

		/**
		 * Returns the previous landing's positions to the pool before new ones are built.
		 */
		private void clearDrawCoord() {
			for (Coord coord : _coords) {
				_coordRecycleBin.add(coord);
			}
			_coords.clear();
		}

		private Coord getRecycledCoord() {
			Coord coord;
			if (_coordRecycleBin.size() > 0) {
				coord = _coordRecycleBin.remove(_coordRecycleBin.size() - 1);
			} else {
				coord = new Coord();
			}
			return coord;
		}

		/**
		 * Applies translation, rotation and scale only; onManagedDraw sets mX and mY per copy
		 * before this.
		 */
		@Override
		protected void onApplyTransformations(GL10 pGL) {
			applyTranslation(pGL);
			applyRotation(pGL);
			applyScale(pGL);
		}

		@Override
		public void setCurrentTileIndex(int pTileIndex) {
			getTextureRegion().setCurrentTileIndex(pTileIndex);
		}

		/**
		 * Each copy overwrites mX and mY, so after drawing the sprite's position is the last
		 * copy's. Copies draw at 0.7 alpha with additive blending, and alpha is restored to 1
		 * afterwards.
		 */
		@Override
		protected void onManagedDraw(GL10 pGL, Camera pCamera) {
			onInitDraw(pGL);
			pGL.glPushMatrix();
			onApplyVertices(pGL);
			pGL.glColor4f(mRed, mGreen, mBlue, 0.7f);
			for (Coord coord : _coords) {
				pGL.glPushMatrix();
				mX = coord._px;
				mY = coord._py;
				onApplyTransformations(pGL);
				getTextureRegion().onApply(pGL);
				GLHelper.blendFunction(pGL, GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				drawVertices(pGL, pCamera);
				pGL.glPopMatrix();
			}
			pGL.glColor4f(mRed, mGreen, mBlue, 1.0f);
			pGL.glPopMatrix();
		}
	}

	/**
	 * A glow drawn over the landed piece's cells from caller-given vertices, eight floats per cell
	 * (four x,y corners), up to six cells in the 48-float array, using the light texture region.
	 */
	private class ShowAddLightAnimation extends AnimatedSprite {

		private final float[] mVertexArray = new float[48];
		private int mCellCount;
		private VertexBuffer mVertexBuffer;

		public ShowAddLightAnimation() {
			super(0, 0, null);
			// Buffer size in bytes: four bytes for each float.
			final TetrisVertexBuffer vb = new TetrisVertexBuffer(4 * mVertexArray.length, GL11.GL_STATIC_DRAW);
			setVertexBuffer(vb);
			updateVertexBuffer();
			setUpdatePhysics(false);
		}

		/**
		 * Offsets even entries (x) by deltaX and odd entries (y) by deltaY. Example: 32 floats
		 * give 4 cells; entries past the input keep older values but are not drawn.
		 */
		public void setPositionAndVertexCoord(float deltaX, float deltaY, float[] vertex) {
			mCellCount = vertex.length / 8;
			for (int i = 0; i < vertex.length; i++) {
				mVertexArray[i] = vertex[i] + (((i % 2) == 0) ? deltaX : deltaY);
			}
			updateVertexBuffer();
		}

		public void setVertexBuffer(VertexBuffer vb) {
			mVertexBuffer = vb;
			BufferObjectManager.getActiveInstance().loadBufferObject(mVertexBuffer);
		}

		@Override
		public VertexBuffer getVertexBuffer() {
			return mVertexBuffer;
		}

		@Override
		protected void onUpdateVertexBuffer() {
			if (getVertexBuffer() != null) {
				((TetrisVertexBuffer) getVertexBuffer()).onUpdate(mVertexArray);
			}
		}

		/**
		 * Animation frames are taken from the light region, not from the sprite's own.
		 */
		@Override
		public void setCurrentTileIndex(int pTileIndex) {
			mLightTextureRegionBg.setCurrentTileIndex(pTileIndex);
		}

		@Override
		protected int getTileCount() {
			return mLightTextureRegionBg.getTileCount();
		}

		/**
		 * Additive blending at 0.17 alpha brightens the cells below; alpha is restored to 1
		 * afterwards.
		 */
		@Override
		protected void onManagedDraw(GL10 pGL, Camera pCamera) {
			// follow the brick region position
			setPosition(BrickRegion.this.getX(), BrickRegion.this.getY());

			onInitDraw(pGL);
			pGL.glPushMatrix();
			onApplyVertices(pGL);
			onApplyTransformations(pGL);
			pGL.glColor4f(mRed, mGreen, mBlue, 0.17f);
			mLightTextureRegionBg.onApply(pGL);
			GLHelper.blendFunction(pGL, GL10.GL_ONE, GL10.GL_ONE);
			drawVertices(pGL, pCamera);
			pGL.glColor4f(mRed, mGreen, mBlue, 1.0f);
			pGL.glPopMatrix();
		}

		/**
		 * One four-vertex strip per cell for 3 to 6 cells; any other count draws nothing.
		 */
		@Override
		protected void drawVertices(GL10 gl, Camera pCamera) {
			switch (mCellCount) {
				case 3:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					break;
				case 4:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					break;
				case 5:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 6:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Drawn at half alpha with additive blending, then alpha is restored to 1.
	 */
	private class ShowDropBottomLightAnimation extends AnimatedSprite {

		public ShowDropBottomLightAnimation(float pX, float pY, float width, float height, final TiledTextureRegion pTiledTextureRegion) {
			super(pX, pY, width, height, pTiledTextureRegion);
			setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		}

		@Override
		protected void onManagedDraw(GL10 pGL, Camera pCamera) {
			pGL.glColor4f(mRed, mGreen, mBlue, 0.5f);
			super.onManagedDraw(pGL, pCamera);
			pGL.glColor4f(mRed, mGreen, mBlue, 1.0f);
		}
	}

	/**
	 * Four overlay sprites for clears of 1, 2, 3 and 4 or more rows; only the one chosen by
	 * startAnimate is enabled at a time.
	 */
	private class DeleteLineAnimation {

		private final AnimatedSprite.IAnimationListener _animationListener = new AnimatedSprite.IAnimationListener() {

			// _line, set by startAnimate, selects the sprite to hide; counts above 3 use the
			// four-row sprite, matching startAnimate.
			@Override
			public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
						switch (_line) {
							case 1:
								_del1.reset();
								_del1.disable();
								break;
							case 2:
								_del2.reset();
								_del2.disable();
								break;
							case 3:
								_del3.reset();
								_del3.disable();
								break;
							default:
								_del4.reset();
								_del4.disable();
								break;
						}

						if (mDeleteLineAnimationListener != null) {
							mDeleteLineAnimationListener.onDeleteLineAnimationFinish();
						}

			}
		};
		private final BgAnimatedSprite _del1;
		private final BgAnimatedSprite _del2;
		private final BgAnimatedSprite _del3;
		private final BgAnimatedSprite _del4;
		private int _line;

		public DeleteLineAnimation() {
			final float delAnimSpriteWidth;
			final float del1AnimSpriteHeight;
			final float del2AnimSpriteHeight;
			final float del3AnimSpriteHeight;
			final float del4AnimSpriteHeight;

			// Sprite sizes exist for two screen types only; any other throws, which aborts the
			// region's construction.
			if (ScreenUtil.SCREEN.SCREEN_15 == mGameActivity.mScreen) {
				delAnimSpriteWidth = 420;
				del1AnimSpriteHeight = 92;
				del2AnimSpriteHeight = 126;
				del3AnimSpriteHeight = 159;
				del4AnimSpriteHeight = 195;
			} else if (ScreenUtil.SCREEN.SCREEN_1667 == mGameActivity.mScreen) {
				delAnimSpriteWidth = 480;
				del1AnimSpriteHeight = 115;
				del2AnimSpriteHeight = 158;
				del3AnimSpriteHeight = 201;
				del4AnimSpriteHeight = 244;
			} else {
				throw new RuntimeException("invalid screen:" + mGameActivity.mScreen);
			}

			_del1 = new BgAnimatedSprite(0, 0, delAnimSpriteWidth, del1AnimSpriteHeight, mDel1TextureRegion, null);
			_del2 = new BgAnimatedSprite(0, 0, delAnimSpriteWidth, del2AnimSpriteHeight, mDel2TextureRegion, null);
			_del3 = new BgAnimatedSprite(0, 0, delAnimSpriteWidth, del3AnimSpriteHeight, mDel3TextureRegion, null);
			_del4 = new BgAnimatedSprite(0, 0, delAnimSpriteWidth, del4AnimSpriteHeight, mDel4TextureRegion, null);
			_del1.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
			_del2.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
			_del3.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);
			_del4.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE);

			// cache animation speed
			final long[] frameDurations = {32, 35, 62, 31, 28};
			_del1.animate(frameDurations, false, _animationListener);
			_del2.animate(frameDurations, false, _animationListener);
			_del3.animate(frameDurations, false, _animationListener);
			_del4.animate(frameDurations, false, _animationListener);

			_del1.disable();
			_del2.disable();
			_del3.disable();
			_del4.disable();
		}

		public void addToScene(ILayer layer) {
			layer.addEntity(_del1);
			layer.addEntity(_del2);
			layer.addEntity(_del3);
			layer.addEntity(_del4);
		}

		/**
		 * Centers the sprite across the camera width and vertically on the cleared band. Example:
		 * bottomPy 600, a tile of 30 and 2 lines give middlePy 570, and the 126-high sprite's top
		 * at 507. One or two rows play the first delete sound, three or more the second.
		 */
		public void startAnimate(float bottomPy, int line) {
			final float px = (mGameActivity.CAMERA_WIDTH - _del1.getWidth()) / 2.0f;
			final float middlePy = bottomPy - mGameActivity.TILE_SIZE * line / 2;
			_line = line;

			switch (line) {
				case 1:
					_del1.setPosition(px, middlePy - _del1.getHeight() / 2.0f);
					_del1.enable();
					if (mOptions.isSoundOn()) {
						mGameActivity.getDelete1Sound().play();
					}
					break;
				case 2:
					_del2.setPosition(px, middlePy - _del2.getHeight() / 2.0f);
					_del2.enable();
					if (mOptions.isSoundOn()) {
						mGameActivity.getDelete1Sound().play();
					}
					break;
				case 3:
					_del3.setPosition(px, middlePy - _del3.getHeight() / 2.0f);
					_del3.enable();
					if (mOptions.isSoundOn()) {
						mGameActivity.getDelete2Sound().play();
					}
					break;
				default:
					_del4.setPosition(px, middlePy - _del4.getHeight() / 2.0f);
					_del4.enable();
					if (mOptions.isSoundOn()) {
						mGameActivity.getDelete2Sound().play();
					}
					break;
			}
		}
	}

	public interface IGameOverAnimationListener {

		public void onAnimationFinish();
	}

	public interface IDeleteLineAnimationListener {

		public void onDeleteLineAnimationFinish();
	}

  public boolean hasPendingGame() {
    return mHasPendingGame;
  }

  public int getSavedScore() {
    return mSavedScore;
  }

  public int getSavedLevel() {
    return mSavedLevel;
  }

  public int getSavedGoal() {
    return mSavedGoal;
  }

  /**
   * Stored 0 maps to GESTURE and any other value to SELECT; setSavedMode writes the reverse.
   */
  public Options.MODE getSaveMode() {
    return mSavedMode == 0 ? Options.MODE.GESTURE : Options.MODE.SELECT;
  }

  public void setHasPendingGame(boolean hasPendingGame) {
    mHasPendingGame = hasPendingGame;
  }

  public void setSaveScore(int score) {
    mSavedScore = score;
  }

  public void setSavedLevel(int level) {
    mSavedLevel = level;
  }

  public void setSavedGoal(int goal) {
    mSavedGoal = goal;
  }

  public void setSavedMode(Options.MODE mode) {
    mSavedMode = Options.MODE.GESTURE == mode ? 0 : 1;
  }

  /**
   * Writes a header line "score level goal mode", then one line "texture cellIndex" per occupied
   * cell (for example "7 153" is texture 7 at row 15, column 3), then a single space. The file
   * name is appended to the data path with no separator. If the file cannot be opened, nothing is
   * written and the method returns.
   */
  public void updateFile(int score, int level, int goal, int gameMode) {
    final String pkgFilePath = mGameActivity.getDataFilePath();

    final File fileDir = new File(pkgFilePath);
    if (fileDir.exists() || fileDir.mkdirs()) {
            FileOutputStream outStream = null;
            try {
              outStream = new FileOutputStream(pkgFilePath + OCCUPY_FILE);
            } catch (FileNotFoundException e1) {
              e1.printStackTrace();
              return;
            }

            try {
              byte[] byteArr = (new StringBuilder()).append(score).append(" ").append(level).append(" ")
                  .append(goal).append(" ").append(gameMode).toString().getBytes("utf-8");
              outStream.write(byteArr);
			  outStream.write("\r\n".getBytes());

              for (int i = 0; i < 20; i++) {
                final Row row = mRows[i];
                if (row != null) {
                  final int rowIndex = i * 10;
                  for (int j = 0; j < 10; j++) {
                    final Cell cell = row.getCellAt(j);
                    if (cell != null) {
                      final int cellIndex = rowIndex + j;
                      byteArr = (new StringBuilder()).append(cell._texture_index).append(" ").append(cellIndex).toString().getBytes("utf-8");
                      outStream.write(byteArr);
					  outStream.write("\r\n".getBytes());
                    }
                  }
                }
              }

              // trailing separator after the last record
              outStream.write(" ".getBytes());
              outStream.flush();

            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
		      // Closes the stream even when a write failed partway.
		      try {
                outStream.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
		  }
	}

	/**
	 * Removes the save file if present; a failed delete is only logged.
	 */
	public void deleteOccupyFile() {
		final String filePath = mGameActivity.getDataFilePath() + OCCUPY_FILE;
		File file = new File(filePath);
    	if (file.exists() && !file.delete()) {
			Debug.e(TAG, "failed to delete the old data file");
		}
	}

	/**
	 * The header counts only with exactly four space-separated tokens, which sets the pending
	 * flag; cell lines need exactly two. Cells go through add, so the grid should be empty first,
	 * or duplicates are logged. A non-integer token throws NumberFormatException, which the
	 * IOException handler does not catch.
	 */
	public void loadSavedData() {
		final String pkgFilePath = mGameActivity.getDataFilePath();
		FileReader fr = null;
		try {
			fr = new FileReader(pkgFilePath + OCCUPY_FILE);

			final BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			if (line != null) {
				line = line.trim();
				if (line.length() != 0) {
					final String[] stringArray = line.split(" ");
					if (stringArray.length == 4) {
						mSavedScore = Integer.parseInt(stringArray[0]);
						mSavedLevel = Integer.parseInt(stringArray[1]);
						mSavedGoal = Integer.parseInt(stringArray[2]);
						mSavedMode = Integer.parseInt(stringArray[3]);
						setHasPendingGame(true);
					} else {
						Debug.e(TAG, "first line saved is not 4 items!");
					}
				}
			}

			while (null != (line = br.readLine())) {
				line = line.trim();
				// The trailing space that updateFile writes trims to an empty line and is skipped
				// here.
				if (line.length() == 0) {
					continue;
				}
				final String[] stringArray = line.split(" ");
				if (stringArray.length != 2) {
					Debug.e(TAG, "data saved is not 2 items!");
					continue;
				}

				// add operation
				final int index = Integer.parseInt(stringArray[1]);
				final int textureIndex = Integer.parseInt(stringArray[0]);
				final int row = index / 10;
				final int col = index % 10;
				// Out-of-range cell indices are ignored by add.
				add(row, col, textureIndex);
			}
			fr.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed here as well, so a read that fails partway does not keep the file open.
			StreamUtils.closeStream(fr);
		}
	}
}
