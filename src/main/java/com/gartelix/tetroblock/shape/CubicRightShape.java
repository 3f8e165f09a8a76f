/*
 * Models a five-tile falling piece: a 2×2 block with one extra tile stuck to one side, in four
 * rotations of 0, 90, 180 and 270 degrees. Each rotation is a vertex array for drawing plus a
 * matching mapping from the piece's position to board cell indices. A rotation change swaps
 * mVertexArray, sets mMinY and mHeight, and re-uploads the vertex buffer. Rotation checks turn the
 * target layout into cell indices in the shared mIndexArray and test them against the occupancy
 * map before any move is applied. While the piece is still entering from above the game region,
 * drawVertices skips the tiles that are not yet inside it.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Five-tile shape, drawn as one triangle strip per tile, in four rotations.
 */
public class CubicRightShape extends TetrisShape {
	private static final String TAG = "CubicRightShape";

	/**
	 * Holds five board cell indices, one per tile. getTileIndex() and every rotation check both
	 * fill it, so an array returned by getTileIndex() changes after the next call to couldRotate.
	 */
	protected final int[] mIndexArray = new int[5];
	/**
	 * Scratch array for getTileIndex(float), so a lookup for some other rotation does not
	 * overwrite mIndexArray.
	 */
	protected int[] mTmpIndices = new int[5];
	/**
	 * Each tile takes 8 floats: four (x, y) corners in triangle-strip order, measured from the
	 * shape's origin. Here one tile sits at (1, -1) above the right column, and a 2×2 block fills
	 * rows 0 and 1. All four arrays hold 40 floats.
	 */
	private final float VERTEX_NORMAL[] = { // 5 tiles, 4 vertices each
			TILE_SIZE,     -TILE_SIZE,   TILE_SIZE,     0,           2*TILE_SIZE, -TILE_SIZE,  2*TILE_SIZE, 0,
			0,             0,            0,             TILE_SIZE,   TILE_SIZE,   0,           TILE_SIZE,   TILE_SIZE,
			TILE_SIZE,     0,            TILE_SIZE,     TILE_SIZE,   2*TILE_SIZE, 0,           2*TILE_SIZE, TILE_SIZE,
			0,             TILE_SIZE,    0,             2*TILE_SIZE, TILE_SIZE,   TILE_SIZE,   TILE_SIZE,   2*TILE_SIZE,
			TILE_SIZE,     TILE_SIZE,    TILE_SIZE,     2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE,   2*TILE_SIZE, 2*TILE_SIZE
	};

	/**
	 * Two tiles on row 0 at columns 0 and 1, and three on row 1 at columns 0 to 2.
	 */
	private final float VERTEX_90[] = { // 90 degree, 5 tiles
			0,             0,            0,             TILE_SIZE,   TILE_SIZE,   0,           TILE_SIZE,   TILE_SIZE,
			TILE_SIZE,     0,            TILE_SIZE,     TILE_SIZE,   2*TILE_SIZE, 0,           2*TILE_SIZE, TILE_SIZE,
			0,             TILE_SIZE,    0,             2*TILE_SIZE, TILE_SIZE,   TILE_SIZE,   TILE_SIZE,   2*TILE_SIZE,
			TILE_SIZE,     TILE_SIZE,    TILE_SIZE,     2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE,   2*TILE_SIZE, 2*TILE_SIZE,
			2*TILE_SIZE,   TILE_SIZE,    2*TILE_SIZE,   2*TILE_SIZE, 3*TILE_SIZE, TILE_SIZE,   3*TILE_SIZE, 2*TILE_SIZE
	};

	/**
	 * A 2×2 block on rows -1 and 0, plus one tile at column 0 on row 1.
	 */
	private final float VERTEX_180[] = { // 180 degree, 5 tiles
			0,             -TILE_SIZE,   0,             0,           TILE_SIZE,   -TILE_SIZE,  TILE_SIZE,   0,
			TILE_SIZE,     -TILE_SIZE,   TILE_SIZE,     0,           2*TILE_SIZE, -TILE_SIZE,  2*TILE_SIZE, 0,
			0,             0,            0,             TILE_SIZE,   TILE_SIZE,   0,           TILE_SIZE,   TILE_SIZE,
			TILE_SIZE,     0,            TILE_SIZE,     TILE_SIZE,   2*TILE_SIZE, 0,           2*TILE_SIZE, TILE_SIZE,
			0,             TILE_SIZE,    0,             2*TILE_SIZE, TILE_SIZE,   TILE_SIZE,   TILE_SIZE,   2*TILE_SIZE
	};

	/**
	 * Three tiles on row 0 at columns -1 to 1, and two on row 1 at columns 0 and 1.
	 */
	private final float VERTEX_270[] = { // 270 degree, 5 tiles
			-TILE_SIZE,    0,            -TILE_SIZE,    TILE_SIZE,   0,           0,           0,           TILE_SIZE,
			0,             0,            0,             TILE_SIZE,   TILE_SIZE,   0,           TILE_SIZE,   TILE_SIZE,
			TILE_SIZE,     0,            TILE_SIZE,     TILE_SIZE,   2*TILE_SIZE, 0,           2*TILE_SIZE, TILE_SIZE,
			0,             TILE_SIZE,    0,             2*TILE_SIZE, TILE_SIZE,   TILE_SIZE,   TILE_SIZE,   2*TILE_SIZE,
			TILE_SIZE,     TILE_SIZE,    TILE_SIZE,     2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE,   2*TILE_SIZE, 2*TILE_SIZE
	};


	public CubicRightShape(final float pX, final float pY,
	                       final TiledTextureRegion tiledTextureRegion, final TiledTextureRegion tiledTextureRegionBg,
								 final GameActivity activity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 7, activity);
		mVertexArray = VERTEX_NORMAL;
		// The size is in bytes: 4 bytes per float × 40 floats = 160. Every rotation array has the
		// same length, so this one buffer serves all of them.
		TetrisVertexBuffer vbo = new TetrisVertexBuffer(4 * VERTEX_NORMAL.length, GL11.GL_STATIC_DRAW);
		setVertexBuffer(vbo);
		updateVertexBuffer();
		setMinHeightNormal();
	}

	/**
	 * In the normal layout the tiles span rows -1 to 1, so the top edge is one tile above the
	 * origin and the height is three tiles.
	 */
	private void setMinHeightNormal() {
		mMinY = -TILE_SIZE;
		mHeight = TILE_SIZE * 3;
	}

	private void setMinHeight90() {
		mMinY = 0;
		mHeight = TILE_SIZE * 2;
	}

	private void setMinHeight180() {
		mMinY = -TILE_SIZE;
		mHeight = TILE_SIZE * 3;
	}

	private void setMinHeight270() {
		mMinY = 0;
		mHeight = 2 * TILE_SIZE;
	}

	@Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		// The second argument is a vertex index, not a float offset, so tile k starts at vertex
		// 4k.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
	}

	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		// tiles still above the top of the game region are not drawn
		int row = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);

		if (Math.abs(mRotation) < 0.01) {
			// Normal layout: with row 0, the tile on row -1 is still above the top, so only
			// vertices 4 to 19 are drawn. With row 1, only the two tiles on row 1 are drawn. With
			// row 2 or more, nothing is drawn.
			if (row <= -1) {
				drawAllVertices(gl, pCamera);
			} else if (row == 0) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			} else if (1 == row) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			}
		} else if ( Math.abs(mRotation - 90) < 0.01 ) {
			// The 90 layout has no tile above the origin, so everything is drawn down to row 0.
			// With row 1, only the three tiles on row 1 are drawn.
			if (row <= 0) {
				drawAllVertices(gl, pCamera);
			} else if (1 == row) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			}
		} else if ( Math.abs(mRotation - 180) < 0.01 ) {
			// The 180 layout has two tiles on row -1 and two on row 0, so row 0 drops the first
			// two tiles and row 1 leaves only the last one.
			if (row <= -1) {
				drawAllVertices(gl, pCamera);
			} else if (row == 0) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			} else if (1 == row) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			}
		} else if (Math.abs(mRotation - 270) < 0.01) {
			// The 270 layout has three tiles on row 0, so with row 1 only the last two tiles are
			// drawn.
			if (row <= 0) {
				drawAllVertices(gl, pCamera);
			} else if (1 == row) {
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,12, 4);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,16, 4);
			}
		}

	}


	/**
	 * Checks if the shape can be placed at the given absolute degree.
	 * @param absX
	 *            - horizontal position of the area
	 * @param absY
	 *            - vertical position of the area
	 * @param occupied
	 *            check-occupant map.
	 * @param degree
	 *            - degree=0, 90, 180, 270
	 * @return true=possible, or false
	 */
	@Override
	public boolean couldRotate(float absX, float absY, boolean[] occupied, float degree) {
		return couldRotateToDegree(absX, absY, occupied, degree);
	}

	private boolean couldRotateToDegree(float absX, float absY, boolean[] occupied, float degree) {
		boolean result = false;
		if (null != occupied) {
			// The int cast drops any fraction, and the modulo folds whole turns, so 450 becomes
			// 90.
			float tmpDeg = ((int)degree) % 360;
			// If the target equals the current rotation, the result is true without looking at any
			// cells.
			if (Math.abs(mRotation - tmpDeg) < 0.01) {
				result = true;
			} else {
				if (Math.abs(tmpDeg - 180) < 0.01) {
					// Cells are laid out ten per row. A two-column layout must keep col + 1 ≤ 9,
					// so col ≤ 8. The lowest tile row, row + 1, must stay at 19 or less, so row ≤
					// 18.
					if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
						return result;
					}
					get180IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return result;
					}
				} else if (Math.abs(tmpDeg) < 0.01) {
					if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
						return result;
					}
					getNormalIndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return result;
					}
				} else if (Math.abs(tmpDeg - 90) < 0.01) {
					// The 90 layout spans columns col to col + 2, so col may be at most 7.
					if (absX < 0 || absX > 7 * TILE_SIZE || absY > 18 * TILE_SIZE) {
						return result;
					}
					get90IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return result;
					}
				} else if (Math.abs(tmpDeg - 270) < 0.01) {
					// The 270 layout reaches column col - 1, so col must be at least 1.
					if (absX < TILE_SIZE || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
						return result;
					}
					get270IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}


	private boolean couldRotateClockWise(float absX, float absY, boolean[] occupied) {
		boolean result = false;
		if (null == occupied) {
			result = false;
		} else {
			// The next clockwise step wraps 270 + 90 = 360 back to 0.
			float degree = ((int)(mRotation + 90)) % 360;

			result = couldRotateToDegree(absX, absY, occupied, degree);
		}
		return result;
	}

	@Override
	public void rotateToDegree(float degree) {
		float tmpDeg = ((int)degree) % 360;
		if (!(Math.abs(tmpDeg - mRotation) < 0.01)) {
			// This overload changes the rotation without checking any cells.
			rotateToDegreeImpl(tmpDeg);
		}
	}

	@Override
	public void rotateToDegree(float degree, boolean[] occupied) { // degree=0, 90, 180, 270
		float tmpDeg = ((int)degree) % 360;
		if (!(Math.abs(tmpDeg - mRotation) < 0.01)) {
			// checkRotateRange works with positions relative to the game region's top-left corner,
			// not the scene.
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;
			// NO_ROTATE means no position fits, and the shape stays put and unrotated. Any other value
			// is a whole-tile x shift, applied before the rotation.
			int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, tmpDeg);

			if (NO_ROTATE != adjustCellCnt) {
				// An adjustCellCnt of -1, for example, moves the shape one tile left before it
				// rotates.
				float adjustX = adjustCellCnt * TILE_SIZE;
				setPosition(getX() + adjustX, getY());
				rotateToDegreeImpl(tmpDeg);
			}
		}
	}

	@Override
	public void rotateClockWise(boolean[] occupied) {
		float tmpDeg = ((int)(mRotation + 90)) % 360;
		rotateClockwise(occupied, tmpDeg, 2);
	}

	@Override
	public float[] getDeltaCoord() {
		// Each pair is the centre of the layout's bounding box, measured from the origin. For the
		// normal layout, x spans 0 to 2 tiles, giving 1. y spans -1 to 2, giving 0.5. The same
		// array is overwritten on every call.
		if (Math.abs(mRotation) < 0.01) { //return delta X & Y
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE * 0.5f;
		} else if (Math.abs(mRotation - 90) < 0.01) {
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE;
		} else if (Math.abs(mRotation - 180) < 0.01) {
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE * 0.5f;
		} else if (Math.abs(mRotation - 270) < 0.01) {
			mDeltaCoord[0] = TILE_SIZE * 0.5f;
			mDeltaCoord[1] = TILE_SIZE;
		} else {
			// Only the four grid rotations have a defined centre. Any other mRotation is an error.
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mDeltaCoord;
	}

	@Override
	public int getTileCount() {
		return 5;
	}

	@Override
	public int[] getTileIndex(float rotation) {
		getTileIndexImpl(rotation, mTmpIndices);
		return mTmpIndices;
	}

	@Override
	public int[] getTileIndex() {
		getTileIndexImpl(mRotation, mIndexArray);
		return mIndexArray;
	}

	private void getTileIndexImpl(float degree, int[] indexArray) {
		if ( null != indexArray) {
			// The later (int) casts truncate, so a position partway into a cell maps to the cell
			// whose left or top edge it has passed.
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;

			if (Math.abs(degree) < 0.01 ) {
				getNormalIndexArray(absX, absY, indexArray);
			} else if ( Math.abs(degree - 90) < 0.01 ) {
				get90IndexArray(absX, absY, indexArray);
			} else if ( Math.abs(degree - 180) < 0.01 ) {
				get180IndexArray(absX, absY, indexArray);
			} else if ( Math.abs(degree - 270) < 0.01 ) {
				get270IndexArray(absX, absY, indexArray);
			} else {
				throw new RuntimeException("invalid rotation: " + degree);
			}
		}
	}

	@Override
	public int[] getNextRotateIndex() {
		return null;
	}


	@Override
	public void reset() {
		super.reset();
		// super.reset() runs first. The normal geometry and extent are then restored, and the
		// buffer is refreshed so what is drawn matches.
		mVertexArray = VERTEX_NORMAL;
		updateVertexBuffer();
		setMinHeightNormal();
	}

	@Override
	public void rotateAtRandom() {
		// nextInt(4) yields 0 to 3, and each value selects one rotation together with its vertices
		// and extent.
		int randomIndex = mRandom.nextInt(4) % 4;
		switch(randomIndex) {
			case 0:
				mRotation = 0;
				mVertexArray = VERTEX_NORMAL;
				setMinHeightNormal();
				break;
			case 1:
				mRotation = 90;
				mVertexArray = VERTEX_90;
				setMinHeight90();
				break;
			case 2:
				mRotation = 180;
				mVertexArray = VERTEX_180;
				setMinHeight180();
				break;
			case 3:
				mRotation = 270;
				mVertexArray = VERTEX_270;
				setMinHeight270();
				break;
			default:
				break;
		}
		// One upload after the switch brings the GPU copy in line with the chosen array.
		updateVertexBuffer();
	}

	// board rows are 10 cells wide
	private void getNormalIndexArray(float absX, float absY, int[] indexArray) {
		int col = (int)(absX / TILE_SIZE);
		int row = (int)(absY / TILE_SIZE);
		// For col 3 and row 5, centerIndex is 53, and the normal layout gives cells 44, 53, 54, 63
		// and 64.
		int centerIndex = row * 10 + col;
		indexArray[0] = centerIndex - 10 + 1;
		indexArray[1] = centerIndex;
		indexArray[2] = centerIndex + 1;
		indexArray[3] = centerIndex + 10;
		indexArray[4] = indexArray[3] + 1;
	}

	private void get90IndexArray(float absX, float absY, int[] indexArray) {
		int col = (int)(absX / TILE_SIZE);
		int row = (int)(absY / TILE_SIZE);
		int centerIndex = row * 10 + col;
		// For centerIndex 53, this gives 53, 54, 63, 64 and 65.
		indexArray[0] = centerIndex;
		indexArray[1] = centerIndex + 1;
		indexArray[2] = indexArray[0] + 10;
		indexArray[3] = indexArray[2] + 1;
		indexArray[4] = indexArray[3] + 1;
	}

	private void get180IndexArray(float absX, float absY, int[] indexArray) {
		int col = (int)(absX / TILE_SIZE);
		int row = (int)(absY / TILE_SIZE);
		int centerIndex = row * 10 + col;
		// For centerIndex 53, this gives 43, 44, 53, 54 and 63.
		indexArray[0] = centerIndex - 10;
		indexArray[1] = indexArray[0] + 1;
		indexArray[2] = centerIndex;
		indexArray[3] = centerIndex + 1;
		indexArray[4] = centerIndex + 10;
	}

	private void get270IndexArray(float absX, float absY, int[] indexArray) {
		int col = (int)(absX / TILE_SIZE);
		int row = (int)(absY / TILE_SIZE);
		int centerIndex = row * 10 + col;
		// For centerIndex 53, this gives 52, 53, 54, 63 and 64.
		indexArray[0] = centerIndex - 1;
		indexArray[1] = centerIndex;
		indexArray[2] = centerIndex + 1;
		indexArray[3] = centerIndex + 10;
		indexArray[4] = indexArray[3] + 1;
	}

	@Override
	protected void rotateToDegreeImpl(float degree) {
		// If the rotation is unchanged, nothing is swapped and no buffer upload takes place.
		if (!(Math.abs(degree - mRotation) < 0.01)) {
			if ( Math.abs(degree - 90) < 0.01 ) {
				mRotation = 90;
				mVertexArray = VERTEX_90;
				setMinHeight90();
			} else if ( Math.abs(degree - 180) < 0.01 ) {
				mRotation = 180;
				mVertexArray = VERTEX_180;
				setMinHeight180();
			} else if ( Math.abs(degree - 270) < 0.01 ) {
				mRotation = 270;
				mVertexArray = VERTEX_270;
				setMinHeight270();
			} else if(Math.abs(degree) < 0.01 ) {
				mRotation = 0;
				mVertexArray = VERTEX_NORMAL;
				setMinHeightNormal();
			} else {
				throw new RuntimeException("invalid rotate value: " + mRotation);
			}
			// The upload must follow the mVertexArray change, or the old rotation stays on screen.
			updateVertexBuffer();
		}
	}
}
