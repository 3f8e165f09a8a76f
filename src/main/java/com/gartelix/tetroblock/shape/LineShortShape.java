/*
 * Models a three-cell straight piece with two layouts, a horizontal row and a vertical column,
 * each stored as four-vertex triangle strips, one per cell. Turns are checked through the base
 * checkRotateRange or couldRotate. rotateToDegreeImpl then swaps the active array, updates mMinY
 * and mHeight, and uploads the vertex buffer again. The piece's offset from the board's top-left
 * corner maps to row-major indices on a ten-wide board, used for collisions and getTileIndex.
 * drawVertices draws only the cells that have come below the board top.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LineShortShape extends TetrisShape {

	private static final String TAG = "LineSmallShape";
	/**
	 * Output buffer shared by couldRotate and getTileIndex(), so a returned array is overwritten
	 * by the next call to either.
	 */
	protected final int[] mIndexArray = new int[3];
    /**
     * Separate buffer for getTileIndex(degree), so probing another angle keeps mIndexArray intact.
     */
    protected int[] mTmpIndices = new int[3];

	// three horizontal cells, one triangle strip (4 vertices) per cell
	private final float[] VERTEX_NORMAL = {
			0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,

			TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2 * TILE_SIZE, 0, 2 * TILE_SIZE,
			TILE_SIZE,

			2 * TILE_SIZE, 0, 2 * TILE_SIZE, TILE_SIZE,
			3 * TILE_SIZE, 0, 3 * TILE_SIZE, TILE_SIZE };

	// three vertical cells from the top down, one triangle strip per cell
	private final float[] VERTEX_VERTICAL = {
			TILE_SIZE, TILE_SIZE * -2, TILE_SIZE, -TILE_SIZE,
			2 * TILE_SIZE, TILE_SIZE * -2, 2 * TILE_SIZE, -TILE_SIZE,

			TILE_SIZE, -TILE_SIZE, TILE_SIZE, 0, 2 * TILE_SIZE, -TILE_SIZE,
			2 * TILE_SIZE, 0,

			TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,

			2 * TILE_SIZE, 0, 2 * TILE_SIZE, TILE_SIZE };

	private void setMinHeightNormal() {
		mMinY = 0;
		mHeight = TILE_SIZE;
	}

	/**
	 * The column reaches two cells above the origin and one below, three cells in all.
	 */
	private void setMinHeightVertical() {
		mMinY = -2 * TILE_SIZE;
		mHeight = 3 * TILE_SIZE;
	}

	public LineShortShape(final float pX, final float pY,
			TiledTextureRegion tiledTextureRegion,
			TiledTextureRegion tiledTextureRegionBg, GameActivity activity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 3, activity);
		// 24 floats times 4 bytes gives 96 bytes, which is the size of both vertex arrays.
		TetrisVertexBuffer vb = new TetrisVertexBuffer(VERTEX_NORMAL.length * Float.SIZE / 8,
				GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
        mVertexArray = VERTEX_NORMAL;
        updateVertexBuffer();

        setMinHeightNormal();
	}

    /**
     * Draws one strip per cell at offsets 0, 4 and 8, so neighbouring cells are not joined.
     */
    @Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
	}

    /**
     * The row appears whole once dist <= 0. For the column, dist -1 draws the bottom two cells
     * (strips 4 and 8), dist 0 draws only the bottom cell, and a positive dist draws nothing.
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
			if (dist <= -2) {
				drawAllVertices(gl, pCamera);
			} else {
				switch (dist) {
				case -1: {
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
				case 0: {
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
				default:
					break;
				}
			}
		}
	}

    /**
     * Folds the angle modulo 180, so 270 becomes 90, and does nothing when it already equals
     * mRotation.
     */
    @Override
	public void rotateToDegree(final float degree, boolean[] occupied) {
		float degree_float = ((int) degree) % 180;
		if (!(Math.abs(degree_float - mRotation) < 0.01f)) {
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;
			int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, degree_float);
			// NO_ROTATE means the turn is refused. Otherwise the piece shifts that many cells
			// horizontally before turning.
			if (NO_ROTATE != adjustCellCnt) {
				float deltaX = adjustCellCnt * TILE_SIZE;
				setPosition(getX() + deltaX, getY());
				rotateToDegreeImpl(degree_float);
			}
		}
	}

    @Override
	public void rotateClockWise(boolean[] occupied) {
		// Alternates layouts: 0 gives 90, and 90 gives 180 % 180 = 0.
		float degree = ((int) (mRotation + 90)) % 180;
		rotateClockwise(occupied, degree, 2);
	}

    /**
     * Returns false without an occupancy array and true when the piece is already at the folded
     * angle; otherwise the bounds and the cells decide.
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
				// The column sits one cell right of absX, so absX from -TILE_SIZE to 8*TILE_SIZE
				// keeps it within columns 0 to 9.
				if (Math.abs(degree_float - 90f) < 0.01f) {
					// vertical
					if (absX < -TILE_SIZE || absX > 8 * TILE_SIZE
							|| absY > TILE_SIZE * 19) {
						return res;
					}
					getVerticalIndexArray(absX, absY, mIndexArray);
					res = !occupiedOrOutOfBound(mIndexArray, occupied);
				} else {
					// normal
					if (absX < 0 || absX > 7 * TILE_SIZE
							|| absY > TILE_SIZE * 19) {
						return res;
					}
					// The row needs absX from 0 to 7*TILE_SIZE; for example, 7*TILE_SIZE gives
					// cells 7, 8 and 9.
					getNormalIndexArray(absX, absY,mIndexArray);
					res = !occupiedOrOutOfBound(mIndexArray, occupied);
				}
			}
		}
		return res;
	}

    /**
     * Accepts only 0 and 90 and throws on anything else.
     */
    @Override
	protected void rotateToDegreeImpl(float degree) {
		if (Math.abs(degree - mRotation) < 0.01f) {
			// no change
			return;
		} else if (Math.abs(degree - 90f) < 0.01f) { // vertical
			mRotation = 90;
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
		// The base reset runs first, then the horizontal layout and extent are restored.
		super.reset();
		 mVertexArray = VERTEX_NORMAL;
            updateVertexBuffer();
		setMinHeightNormal();
	}

    /**
     * Returns the centre of the cells relative to the origin: the row covers 0 to 3 by 0 to 1
     * tiles, giving (1.5, 0.5), and the column covers x 1 to 2 and y -2 to 1, giving (1.5, -0.5).
     */
    @Override
	public float[] getDeltaCoord() {
		boolean isNormal = Math.abs(mRotation) < 0.01f;
		if (isNormal) {
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = 0.5f * TILE_SIZE;
		} else {
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = -0.5f * TILE_SIZE;
		}
		return mDeltaCoord;
	}

    @Override
	public int getTileCount() {
		return 3;
	}

    @Override
	public int[] getTileIndex() {
		boolean isNormal = Math.abs(mRotation) < 0.01f;
		if (isNormal) {
			getNormalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
					getY() - APPEND_GAME_REGION_TOP,mIndexArray);
		} else {
			getVerticalIndexArray(getX() - APPEND_GAME_REGION_LEFT,
					getY() - APPEND_GAME_REGION_TOP, mIndexArray);
		}
		return mIndexArray;
	}
    /**
     * Only an angle within 0.01 of zero gives the row; any other value gives the column.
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
     * Turns with no board check or sideways shift.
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
     * Returns cells from top to bottom, with the bottom cell in the origin's row one column to the
     * right. For example, absX 4*TILE_SIZE and absY 6*TILE_SIZE give start 65 and {45, 55, 65}.
     */
    private void getVerticalIndexArray(final float absX, final float absY,
			final int[] indexArray) {
		final int w_index = (int) (absX / TILE_SIZE);
		final int h_index = (int) (absY / TILE_SIZE);
		// board rows are 10 cells wide; the bottom cell is filled last
		final int start_index = h_index * 10 + w_index + 1;
		for (int i = 0; i < 3; ++i) {
			indexArray[3 - i - 1] = start_index
					- i * 10;
		}
	}

	/**
	 * Returns cells from left to right starting at the origin's cell; for example, absX
	 * 3*TILE_SIZE and absY 2*TILE_SIZE give {23, 24, 25}.
	 */
	private void getNormalIndexArray(final float absX, final float absY,
			final int[] indexArray) {
		final int w_index = (int) (absX / TILE_SIZE);
		final int h_index = (int) (absY / TILE_SIZE);
		final int start_index = h_index * 10 + w_index;
		for (int i = 0; i < 3; ++i) {
			indexArray[i] = start_index + i;
		}

	}

    /**
     * Chooses a layout with equal chance and sets it directly, bypassing the occupancy check, then
     * uploads the buffer.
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
