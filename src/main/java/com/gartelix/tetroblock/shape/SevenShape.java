/*
 * Models a three-tile falling piece on a 10-column board in four orientations (0, 90, 180 and 270
 * degrees). Each orientation pairs a 24-float vertex array of three quads, drawn as separate
 * triangle strips, with vertical extents and a mapping from the origin cell to three board
 * indices. Checked rotations go through couldRotate or checkRotateRange before rotateToDegreeImpl
 * swaps the vertex array, extents and buffer together. rotateToDegree(float) and rotateAtRandom
 * change orientation without any occupancy test. mIndexArray is shared scratch between
 * getTileIndex() and couldRotate, so a later check overwrites indices returned earlier.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class SevenShape extends TetrisShape {
	private static final String TAG = "SevenShape";
	
	public SevenShape(float pX, float pY,
		       TiledTextureRegion tiledTextureRegion,
		       TiledTextureRegion tiledTextureRegionBg, 
		       GameActivity activity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 5, activity);

		// VERTEX_NORMAL is an instance field and is only initialized after super returns, so it is
		// assigned here in the constructor body.
		mVertexArray = VERTEX_NORMAL;
		
		// One buffer serves every orientation because all four vertex arrays hold 24 floats, so
		// later swaps only refill it through updateVertexBuffer.
		TetrisVertexBuffer vb = new TetrisVertexBuffer(
				mVertexArray.length * 4, GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
		updateVertexBuffer();
		
		setMinHeightNormal();
	}
	
	/**
	 * Normal orientation has tiles one row above and one row below the origin row, so its top is
	 * -TILE_SIZE and it spans three rows.
	 */
	private void setMinHeightNormal() {
		mMinY = -TILE_SIZE;
		mHeight = TILE_SIZE * 3;
	}
	
	/**
	 * At 90 degrees the tiles sit only in the origin row and the row below, giving top 0 and a
	 * height of two rows.
	 */
	private void setMinHeight90() {
		mMinY = 0;
		mHeight = TILE_SIZE * 2;
	}
	
	/**
	 * At 180 degrees the tiles are in rows -1, 0 and 1, the same rows as the normal orientation,
	 * so the extents match.
	 */
	private void setMinHeight180() {
		mMinY = -TILE_SIZE;
		mHeight = TILE_SIZE * 3;
	}
	
	/**
	 * At 270 degrees the rows match those at 90 degrees, so the extents match too.
	 */
	private void setMinHeight270() {
		mMinY = 0;
		mHeight = TILE_SIZE * 2;
	}

	@Override
	public void reset() {
		super.reset();
		
		// Vertex array, buffer and extents are reset together so that drawing and bounds agree
		// with the spawn orientation.
		mVertexArray = VERTEX_NORMAL;
		updateVertexBuffer();
		setMinHeightNormal();
	}

	@Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		// Each quad is drawn as its own 4-vertex strip (offsets 0, 4 and 8), so no triangles join
		// neighbouring tiles.
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
	}

	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		// dist is how many rows the origin sits above the region top, rounded. For example, an
		// origin one tile above gives 1 and one tile below gives -1. Each branch then hides the
		// tiles whose rows are still above the top.
		int dist = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
		
		if (Math.abs(mRotation) < 0.01f) {
			// At 0 degrees offsets 0, 4 and 8 are in rows -1, 0 and 1. At dist 0 the row -1 tile
			// is hidden, at dist 1 only the row 1 tile shows, and at 2 or more nothing is drawn.
			if (dist <= -1) {
				super.drawVertices(gl, pCamera);
			} else {
				switch(dist) {
				case 0:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 90) < 0.01f) {
			// At 90 degrees offset 0 is in row 0 and offsets 4 and 8 are in row 1, so at dist 1
			// only the lower pair shows.
			if (dist <= 0) {
				super.drawVertices(gl, pCamera);
			} else {
				switch(dist) {
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 180) < 0.01f) {
			// 180 uses the same rows as 0 degrees (only the middle tile moves to column 0), so the
			// cutoffs match that branch.
			if (dist < 0) {
				super.drawVertices(gl, pCamera);
			} else {
				switch(dist) {
				case 0:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 270) < 0.01f) {
			// At 270 degrees offsets 0 and 4 are in row 0 and offset 8 is in row 1.
			if (dist <= 0) {
				super.drawVertices(gl, pCamera);
			} else {
				switch(dist) {
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				}
			}
		}
	}

	@Override
	public void rotateToDegree(float degree, boolean[] occupied) {
		// The request is cast and wrapped, so 450 becomes 90; a request equal to the current
		// rotation does nothing.
		int _degree = ((int) degree) % 360;
		if (!(Math.abs(_degree - mRotation) < 0.01f)) {
			// Positions are taken relative to the play region's top-left corner, which is what the
			// index helpers expect.
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;
			// NO_ROTATE means no horizontal shift lets the shape rotate
			int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, _degree);
			if (NO_ROTATE != adjustCellCnt) {
				// A returned cell shift, for example -1, moves the shape one tile left before
				// rotating, with y unchanged.
				float adjustX = adjustCellCnt * TILE_SIZE;
				setPosition(getX()+adjustX, getY());
				rotateToDegreeImpl(_degree);
			}
		}
	}

	@Override
	public void rotateClockWise(boolean[] occupied) {
		// Adding 90 wraps, so 270 becomes 0.
		int _degree = ((int) (mRotation + 90)) % 360;
		rotateClockwise(occupied, _degree, 2);
	}

	@Override
	public boolean couldRotate(float absX, float absY, boolean[] occupied, float degree) {
		return couldRotateToDegree(absX, absY, occupied, degree);
	}
	
	private boolean couldRotateToDegree(float absX, float absY, boolean[] occupied, float degree) {
		boolean retValue = false;
		// A null occupancy grid always refuses the rotation.
		if (occupied != null) {
			int _degree = ((int) degree) % 360;
			// Staying in the current orientation needs no check.
			if (Math.abs(mRotation - _degree) < 0.01f) {
				retValue = true;
			} else {
				// 0 and 180 span two columns, so the origin column may reach 8 on the 10-wide
				// board; 90 and 270 span three columns, so their limit drops to 7.
				if (Math.abs(_degree - 180) < 0.01f) {
					if (absX < 0
							|| (absX > TILE_SIZE * 8)
							|| (absY > TILE_SIZE * 18)) {
					} else {
						// This fills the shared mIndexArray and overwrites anything an earlier
						// getTileIndex() call returned.
						get180IndexArray(absX, absY, mIndexArray);
						if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						} else {
							retValue = true;
						}
					}
				} else if (Math.abs(_degree) < 0.01f) {
					if (absX < 0
							|| (absX > TILE_SIZE * 8)
							|| (absY > TILE_SIZE * 18)) {
					} else {
						getNormalIndexArray(absX, absY, mIndexArray);
						if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						} else {
							retValue = true;
						}
					}
				} else if (Math.abs(_degree - 90) < 0.01f) {
					if (absX < 0
							|| (absX > TILE_SIZE * 7)
							|| (absY > TILE_SIZE * 18)) {
					} else {
						get90IndexArray(absX, absY, mIndexArray);
						if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						} else {
							retValue = true;
						}
					}
				} else if (Math.abs(_degree - 270) < 0.01f) {
					if (absX < 0
							|| (absX > TILE_SIZE * 7)
							|| (absY > TILE_SIZE * 18)) {
					} else {
						get270IndexArray(absX, absY, mIndexArray);
						if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						} else {
							retValue = true;
						}
					}
				} else {
					// Angles that are not a multiple of 90 pass without a board check;
					// rotateToDegreeImpl throws for them.
					retValue = true;
				}
			}
		}
		
		return retValue;
	}
	
	@Override
	protected void rotateToDegreeImpl(float degree) {
		// Keeps the rotation, vertex array and extents consistent, then refreshes the shared
		// buffer; any angle other than 0, 90, 180 or 270 throws.
		if (Math.abs(degree - 90) < 0.01f) {
			mRotation = 90;
			mVertexArray = VERTEX_90;
			setMinHeight90();
		} else if (Math.abs(degree - 180) < 0.01f) {
			mRotation = 180;
			mVertexArray = VERTEX_180;
			setMinHeight180();
		} else if (Math.abs(degree - 270) < 0.01f) {
			mRotation = 270;
			mVertexArray = VERTEX_270;
			setMinHeight270();
		} else if (Math.abs(degree) < 0.01f) {
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
		} else {
			throw new RuntimeException("invalid rotate value: " + mRotation);
		}
		
		updateVertexBuffer();
	}

	@Override
	public float[] getDeltaCoord() {
		// Returns the centre of the bounding box relative to the origin. Normal spans x 0..2T and
		// y -T..2T, giving (T, 0.5T); 90 spans 0..3T by 0..2T, giving (1.5T, T). The result is
		// written into the shared mDeltaCoord.
		if (Math.abs(mRotation) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE * 1;
			mDeltaCoord[1] = TILE_SIZE * 0.5f;
		} else if (Math.abs(mRotation - 90) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE * 1.5f;
			mDeltaCoord[1] = TILE_SIZE * 1;
		} else if (Math.abs(mRotation - 180) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE * 1;
			mDeltaCoord[1] = TILE_SIZE * 0.5f;
		} else if (Math.abs(mRotation - 270) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE * 1.5f;
			mDeltaCoord[1] = TILE_SIZE * 1;
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}

		return mDeltaCoord;
	}

	@Override
	public void rotateToDegree(float degree) {
		int _degree = ((int) degree) % 360;
		// Unlike the overload that takes an occupancy grid, this one rotates without checking the
		// board.
		if (Math.abs(_degree - mRotation) < 0.01f) {
			return;
		} else {
			rotateToDegreeImpl(_degree);
		}
	}

	@Override
	public int[] getTileIndex(float rotation) {
		// Writes into mTmpIndices, so looking up a rotation other than the current one leaves
		// mIndexArray untouched.
		float absX = getX() - APPEND_GAME_REGION_LEFT;
		float absY = getY() - APPEND_GAME_REGION_TOP;
		if (Math.abs(rotation) < 0.01f) {
			getNormalIndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotation - 90) < 0.01f) {
			get90IndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotation - 180) < 0.01f) {
			get180IndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotation - 270) < 0.01f) {
			get270IndexArray(absX, absY, mTmpIndices);
		} else {
			throw new RuntimeException("invalid rotation: " + rotation);
		}
		return mTmpIndices;
	}
	
	@Override
	public int[] getTileIndex() {
		float absX = getX() - APPEND_GAME_REGION_LEFT;
		float absY = getY() - APPEND_GAME_REGION_TOP;
		if (Math.abs(mRotation) < 0.01f) {
			getNormalIndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 90) < 0.01f) {
			get90IndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 180) < 0.01f) {
			get180IndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 270) < 0.01f) {
			get270IndexArray(absX, absY, mIndexArray);
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mIndexArray;
	}
	
	// The board is 10 cells wide
	private void getNormalIndexArray(float absX, float absY, int[] outArray) {
		// The origin is converted to its row-major cell. For example, absX 3T and absY 5T give
		// column 3 and index 53, so the normal tiles are 43, 54 and 64.
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = (int) (absY / TILE_SIZE)
				* 10 + col;
		outArray[0] = firstIndex - 10;
		outArray[1] = firstIndex + 1;
		outArray[2] = firstIndex + 1 + 10;
	}
	
	private void get90IndexArray(float absX, float absY, int[] outArray) {
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = (int) (absY / TILE_SIZE)
				* 10 + col;
		// Tiles are at row 0 column 2, row 1 column 1 and row 1 column 0, in the same order as
		// VERTEX_90.
		outArray[0] = firstIndex + 2;
		outArray[1] = firstIndex + 1 +  10;
		outArray[2] = firstIndex + 10;
	}
	
	private void get180IndexArray(float absX, float absY, int[] outArray) {
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = (int) (absY / TILE_SIZE)
				* 10 + col;
		// Tiles are at row -1 column 0, row 0 column 0 and row 1 column 1.
		outArray[0] = firstIndex - 10;
		outArray[1] = firstIndex;
		outArray[2] = firstIndex + 10 + 1;
	}
	
	private void get270IndexArray(float absX, float absY, int[] outArray) {
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = (int) (absY / TILE_SIZE)
				* 10 + col;
		// Tiles are at row 0 columns 1 and 2 and at row 1 column 0.
		outArray[0] = firstIndex + 1;
		outArray[1] = firstIndex + 2;
		outArray[2] = firstIndex + 10;
	}

	@Override
	public int[] getNextRotateIndex() {
		return null;
	}

	@Override
	public int getTileCount() {
		// This count matches the three quads and the three-element index arrays.
		return 3;
	}

	@Override
	public void rotateAtRandom() {
		// Picks one of the four orientations without a board check or a position change, then
		// refreshes the buffer once.
		int iRet = mRandom.nextInt(4) % 4;
		switch (iRet) {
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
		}
		
		updateVertexBuffer();
	}
	
	/**
	 * Scratch indices for the current orientation, returned by getTileIndex() and reused by
	 * couldRotate.
	 */
	protected final int[] mIndexArray = new int[3];
	/**
	 * Separate scratch array for getTileIndex(float).
	 */
	protected int[] mTmpIndices = new int[3];
	
	// Each rotation holds three tiles, four triangle-strip vertices per tile
	private final float[] VERTEX_NORMAL = {
			0f, -TILE_SIZE,
			0f, 0f, 
			TILE_SIZE, -TILE_SIZE,
			TILE_SIZE, 0f,              

			TILE_SIZE, 0f,
			TILE_SIZE, TILE_SIZE, 
			2f * TILE_SIZE, 0f,
			2f * TILE_SIZE, TILE_SIZE,

			TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 2f * TILE_SIZE, 
			2f * TILE_SIZE, TILE_SIZE,
			2f * TILE_SIZE, 2f * TILE_SIZE,
	};
	
	/**
	 * Each array lists its tiles at strip offsets 0, 4 and 8, which drawVertices relies on to hide
	 * rows above the region top.
	 */
	private final float[] VERTEX_90 = {
			2f * TILE_SIZE, 0f,
			2f * TILE_SIZE, TILE_SIZE,
			3f * TILE_SIZE, 0f,
			3f * TILE_SIZE, TILE_SIZE,

			TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 2f * TILE_SIZE,
			2f * TILE_SIZE, TILE_SIZE,
			2f * TILE_SIZE, 2f * TILE_SIZE,
			
			0f, TILE_SIZE,
			0f, 2f * TILE_SIZE,
			TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 2f * TILE_SIZE,
	};
	
	private final float[] VERTEX_180 = {
			0f, -TILE_SIZE,
			0f, 0f, 
			TILE_SIZE, -TILE_SIZE,
			TILE_SIZE, 0f,

			0f, 0f, 
			0f, TILE_SIZE,
			TILE_SIZE, 0f,
			TILE_SIZE, TILE_SIZE,              

			TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 2f * TILE_SIZE, 
			2f * TILE_SIZE, TILE_SIZE,
			2f * TILE_SIZE, 2f * TILE_SIZE,
	};
	
	private final float[] VERTEX_270 = {
			TILE_SIZE, 0f,
			TILE_SIZE, TILE_SIZE,
			2f * TILE_SIZE, 0f,
			2f * TILE_SIZE, TILE_SIZE,
			
			2f * TILE_SIZE, 0f,
			2f * TILE_SIZE, TILE_SIZE,
			3f * TILE_SIZE, 0f,
			3f * TILE_SIZE, TILE_SIZE,

			0f, TILE_SIZE,
			0f, 2f * TILE_SIZE,
			TILE_SIZE, TILE_SIZE,
			TILE_SIZE, 2f * TILE_SIZE,
	};
}
