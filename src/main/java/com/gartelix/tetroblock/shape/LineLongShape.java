/*
 * Models a five-cell straight piece with only two layouts, a horizontal row and a vertical column.
 * Each layout is a float array of four-vertex triangle strips, one strip per cell. Turn requests
 * go through the base class's checkRotateRange or couldRotate. rotateToDegreeImpl then swaps the
 * active array, updates mMinY and mHeight, and uploads the vertex buffer again. The piece's offset
 * from the board's top-left corner becomes row-major cell indices on a ten-wide board, used both
 * for collision checks and for getTileIndex. drawVertices compares the piece's row with the board
 * top so that only cells already on the board are drawn.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LineLongShape extends TetrisShape {
	private static final String TAG = "LineLongShape";

	/**
	 * Output buffer for cell indices, shared by couldRotate and getTileIndex(), so an array
	 * returned by either is overwritten by the next call to either.
	 */
	protected final int[] mIndexArray = new int[5];
	/**
	 * Separate buffer for getTileIndex(degree), so probing another layout leaves mIndexArray
	 * untouched.
	 */
	protected int[] mTmpIndices = new int[5];


	// five horizontal cells, one triangle strip (4 vertices) per cell
	private final float[] VERTEX_NORMAL = {
			0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2 * TILE_SIZE, 0, 2 * TILE_SIZE, TILE_SIZE,
			2 * TILE_SIZE, 0, 2 * TILE_SIZE, TILE_SIZE, 3 * TILE_SIZE, 0, 3 * TILE_SIZE, TILE_SIZE,
			3 * TILE_SIZE, 0, 3 * TILE_SIZE, TILE_SIZE, 4 * TILE_SIZE, 0, 4 * TILE_SIZE, TILE_SIZE,
			4 * TILE_SIZE, 0, 4 * TILE_SIZE, TILE_SIZE, 5 * TILE_SIZE, 0, 5 * TILE_SIZE, TILE_SIZE
	};

	// five vertical cells from the top down, one triangle strip per cell
	private final float[] VERTEX_VERTICAL = {
			2 * TILE_SIZE, 4 * -TILE_SIZE, 2 * TILE_SIZE, 3 * -TILE_SIZE,
			3 * TILE_SIZE, 4 * -TILE_SIZE, 3 * TILE_SIZE, 3 * -TILE_SIZE,
			2 * TILE_SIZE, 3 * -TILE_SIZE, 2 * TILE_SIZE, 2 * -TILE_SIZE,
			3 * TILE_SIZE, 3 * -TILE_SIZE, 3 * TILE_SIZE, 2 * -TILE_SIZE,
			2 * TILE_SIZE, 2 * -TILE_SIZE, 2 * TILE_SIZE, -TILE_SIZE,
			3 * TILE_SIZE, TILE_SIZE * -2, 3 * TILE_SIZE, -TILE_SIZE,
			2 * TILE_SIZE, -TILE_SIZE, 2 * TILE_SIZE, 0,
			3 * TILE_SIZE, -TILE_SIZE, 3 * TILE_SIZE, 0,
			2 * TILE_SIZE, 0, 2 * TILE_SIZE, TILE_SIZE,
			3 * TILE_SIZE, 0, 3 * TILE_SIZE, TILE_SIZE
	};

	/**
	 * The row spans y 0 to TILE_SIZE from the origin.
	 */
	private void setMinHeightNormal() {
		mMinY = 0;
		mHeight = TILE_SIZE;
	}

	/**
	 * The column reaches four cells above the origin and one cell below it, five cells in all.
	 */
	private void setMinHeightVertical() {
		mMinY = -4 * TILE_SIZE;
		mHeight = 5 * TILE_SIZE;
	}

	public LineLongShape(final float pX, final float pY,
			TiledTextureRegion tiledTextureRegion,
			TiledTextureRegion tiledTextureRegionBg, GameActivity activity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 4, activity);
		// The size is in bytes: 40 floats times 4 bytes (Float.SIZE is 32 bits) gives 160, and
		// VERTEX_VERTICAL also holds 40 floats, so one buffer serves both layouts.
		TetrisVertexBuffer vb = new TetrisVertexBuffer(VERTEX_NORMAL.length * Float.SIZE / 8,
				GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
		mVertexArray = VERTEX_NORMAL;
		// The array has to be uploaded before the first draw, and every later swap of mVertexArray
		// is followed by updateVertexBuffer for the same reason.
		updateVertexBuffer();
		setMinHeightNormal();
	}

    /**
     * Each cell is drawn with its own call at vertex offsets 0, 4, 8, 12 and 16, so the strips of
     * neighbouring cells do not join.
     */
    @Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
	}

    /**
     * dist is how many cells the origin lies above APPEND_GAME_REGION_TOP, rounded, and it is
     * negative once the origin is below the top. The row is drawn whole when dist <= 0 and not at
     * all before that. The column shows one more cell from the bottom for each row it descends.
     * For example, getY() = top + 2*TILE_SIZE gives dist -2, so strips 8, 12 and 16 are drawn,
     * which are the three cells lying from the board top downward.
     */
    @Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		int dist = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
		if (Math.abs(mRotation) < 0.01f) {
			// normal, draw all
			if (dist <= 0) {
				drawAllVertices(gl, pCamera);
			}
		} else {
			// vertical, draw by area
			if (dist <= -4) {
				drawAllVertices(gl, pCamera);
			} else {
				switch (dist) {
					case -3: {
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
						break;
					}
					case -2: {
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
						break;
					}
					case -1: {
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
						break;
					}
					case 0: {
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
						break;
					}
					default:
						break;
				}
			}
		}
	}

    /**
     * Angles fold modulo 180 because each layout repeats every half turn, so 270 becomes 90.
     * Nothing happens when the folded angle already equals mRotation.
     */
    @Override
	public void rotateToDegree(final float degree, boolean[] occupied) {
		float degree_float = ((int) degree) % 180;
		if (!(Math.abs(degree_float - mRotation) < 0.01f)) {
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;
			int adjustCellCnt = checkRotateRange(absX, absY, occupied, 3, degree_float);
			// NO_ROTATE from checkRotateRange means the turn is refused. Otherwise the piece is shifted
			// that many cells sideways first.
			if (NO_ROTATE != adjustCellCnt) {
				float deltaX = adjustCellCnt * TILE_SIZE;
				setPosition(getX() + deltaX, getY());
				rotateToDegreeImpl(degree_float);
			}
		}
	}

    @Override
	public void rotateClockWise(boolean[] occupied) {
		// Alternates the two layouts: 0 gives 90, and 90 gives 180 % 180 = 0.
		float degree = ((int) (mRotation + 90)) % 180;
		rotateClockwise(occupied, degree, 3);

	}

    /**
     * Returns false when there is no occupancy array and true when the piece is already at the
     * folded angle; otherwise the bounds test and the cell check decide.
     */
    @Override
	public boolean couldRotate(float absX, float absY, boolean[] occupied,
			float degree) {
			boolean res = false;
		if (occupied != null) {
			float degree_float = ((int) degree) % 180;
			if (Math.abs(mRotation - degree_float) < 0.01f) {
				res = true;
			} else {
				// The column sits two cells right of absX, so absX from -2*TILE_SIZE to
				// 7*TILE_SIZE keeps it within columns 0 to 9, and absY beyond row 19 is rejected
				// before any indices are built.
				if (Math.abs(degree_float - 90f) < 0.01f) {
					// vertical
					if (absX < 2 * -TILE_SIZE || absX > 7
							* TILE_SIZE
							|| absY > TILE_SIZE * 19) {
						return res;
					}
					getVerticalIndexArray(absX, absY, mIndexArray);
					res = !occupiedOrOutOfBound(mIndexArray, occupied);
				} else {
					// normal
					if (absX < 0 || absX > 5
							* TILE_SIZE
							|| absY > TILE_SIZE * 19) {
						return res;
					}
					// The bounds test above keeps the row within columns 0 to 9; for example, absX
					// 5*TILE_SIZE gives cells 5 to 9.
					getNormalIndexArray(absX, absY, mIndexArray);
					res = !occupiedOrOutOfBound(mIndexArray,
							occupied);
				}
			}
		}
		return res;
    }

    /**
     * Accepts only 0 and 90 and throws on any other angle, so callers fold angles with % 180
     * first.
     */
    @Override
	protected void rotateToDegreeImpl(float degree) {
		if (Math.abs(degree - mRotation) < 0.01f) {
			// no change
			return;
		} else if (Math.abs(degree - 90f) < 0.01f) {
			mRotation = 90;
			// vertical
			mVertexArray = VERTEX_VERTICAL;
			setMinHeightVertical();
		} else if (Math.abs(degree) < 0.01f) { // normal
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
		} else {
			throw new RuntimeException("invalid rotate value: " + mRotation);
		}
		updateVertexBuffer();
	}

    @Override
	public void reset() {
		// The base reset runs first, then the horizontal vertices and extent are restored.
		super.reset();
		mVertexArray = VERTEX_NORMAL;
		updateVertexBuffer();
		setMinHeightNormal();
	}

    /**
     * Returns the centre of the occupied cells relative to the origin. The row covers 0 to 5 tiles
     * by 0 to 1, giving (2.5, 0.5); the column covers x 2 to 3 and y -4 to 1, giving (2.5, -1.5).
     * The same mDeltaCoord array comes back on every call.
     */
    @Override
	public float[] getDeltaCoord() {
		boolean isNormal = Math.abs(mRotation) < 0.01f;
		if (isNormal) {
			mDeltaCoord[0] = 2.5f * TILE_SIZE;
			mDeltaCoord[1] = 0.5f * TILE_SIZE;
		} else {
			mDeltaCoord[0] = 2.5f * TILE_SIZE;
			mDeltaCoord[1] = -1.5f * TILE_SIZE;
		}
		return mDeltaCoord;
	}

    @Override
	public int getTileCount() {
		return 5;
	}

    /**
     * Board cells of the current layout at the current position, written into mIndexArray.
     */
    @Override
	public int[] getTileIndex() {
		boolean isNormal = Math.abs(mRotation) < 0.01f;
		if (isNormal) {
			getNormalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
					getY() - APPEND_GAME_REGION_TOP, mIndexArray);
		} else {
			getVerticalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
					getY() - APPEND_GAME_REGION_TOP, mIndexArray);
		}
		return mIndexArray;
	}
    /**
     * Only an angle within 0.01 of zero counts as horizontal; any other value yields the column
     * cells.
     */
    @Override
    public int[] getTileIndex(float degree) {
        boolean isNormal = Math.abs(degree) < 0.01f;
        if (isNormal) {
            getNormalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
                    getY() - APPEND_GAME_REGION_TOP, mTmpIndices);
        } else {
            getVerticalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
                    getY() - APPEND_GAME_REGION_TOP, mTmpIndices);
        }
        return mTmpIndices;
    }
    /**
     * Turns after the same % 180 fold, with no board check and no sideways shift.
     */
    @Override
    public void rotateToDegree(final float degree) {
        float degree_float = ((int) degree) % 180;
        if (Math.abs(degree_float - mRotation) > 0.01f) {
            rotateToDegreeImpl(degree_float);
        }
    }

    @Override
    public int[] getNextRotateIndex() {
        return null;
    }

    /**
     * Returns the column's cells from top to bottom. The bottom cell shares the origin's row and
     * lies two columns to the right, and each earlier slot is one row (10) higher. For example,
     * absX 3*TILE_SIZE and absY 5*TILE_SIZE give start 55 and the result {15, 25, 35, 45, 55}.
     */
    private void getVerticalIndexArray(final float absX, final float absY,
			final int[] indexArray) {
		final int w_index = (int) (absX / TILE_SIZE);
		final int h_index = (int) (absY / TILE_SIZE);
		// board rows are 10 cells wide; the bottom cell is filled last
		final int start_index = h_index * 10 + w_index + 2;
		for (int i = 0; i < 5; ++i) {
			indexArray[5 - i - 1] = start_index
					- i * 10;
		}
	}

	/**
	 * Returns the row's cells from left to right, starting at the origin's cell; for example, absX
	 * 2*TILE_SIZE and absY 0 give {2, 3, 4, 5, 6}. The int casts truncate any fraction of a cell.
	 */
	private void getNormalIndexArray(final float absX, final float absY,
			final int[] indexArray) {

		final int w_index = (int) (absX / TILE_SIZE);
		final int h_index = (int) (absY / TILE_SIZE);
		final int start_index = h_index * 10 + w_index;
		for (int i = 0; i < 5; ++i) {
			indexArray[i] = start_index + i;
		}
	}

    /**
     * Picks either layout with equal chance and sets it directly, skipping the occupancy check and
     * the sideways shift of rotateToDegree, then uploads the buffer.
     */
    @Override
	public void rotateAtRandom() {
		int iRet = mRandom.nextInt(2) % 2;

		if (iRet == 0) {
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
		} else {
			mRotation = 90;
			mVertexArray = VERTEX_VERTICAL;
			setMinHeightVertical();
		}

		updateVertexBuffer();
	}
}
