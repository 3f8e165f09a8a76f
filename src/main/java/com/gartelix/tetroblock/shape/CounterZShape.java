/*
 * Models a five-cell piece whose unrotated form is a row of three cells over a row of two shifted
 * one column left, with a fixed layout for each of the four right-angle rotations. Each
 * orientation is described three consistent ways: a vertex array of five quads, a vertical extent
 * in mMinY and mHeight, and a formula that maps the piece position to cell indices on a board ten
 * cells wide. Tile i in the vertex array is the same cell as slot i in the index array. A rotation
 * request with an occupancy grid goes through checkRotateRange, shifts the piece sideways, then
 * rotateToDegreeImpl swaps the layout and refreshes the buffer. Drawing skips tiles whose rows are
 * still above the top of the game region.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class CounterZShape extends TetrisShape {
	private final static String TAG = "CounterZShape";
	// 5 tiles

	public CounterZShape(
		final float pX,
		final float pY,
		final TiledTextureRegion pTiledTextureRegion,
		final TiledTextureRegion tiledTextureRegionBg,
		final GameActivity activity) {
		super(pX, pY, pTiledTextureRegion, tiledTextureRegionBg, 1, activity);

		// The vertex array fields are already initialized here, because Java runs field
		// initializers right after the super call.
		mVertexArray = VERTEX_NORMAL;
		// 4 bytes per float
		final TetrisVertexBuffer vb = 
			new TetrisVertexBuffer(mVertexArray.length * 4, GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
		updateVertexBuffer();
		setMinHeightNormal();
	}
	
	/**
	 * Unrotated cells fill local rows 0 and 1, so the extent starts at 0 and is two tiles tall.
	 */
	private void setMinHeightNormal() {
		mMinY = 0;	
		mHeight = 2.0f * TILE_SIZE;
	}
	
	/**
	 * Vertical layouts reach from row -2 down to row 1, so the top is -2 tiles and the height is
	 * four tiles.
	 */
	private void setMinHeight90() {
		mMinY = -2.0f * TILE_SIZE;	
		mHeight = 4.0f * TILE_SIZE;
	}
	
	/**
	 * At 180 degrees the piece keeps the same two-row extent as the unrotated form.
	 */
	private void setMinHeight180() {
		mMinY = 0;	
		mHeight = 2.0f * TILE_SIZE;
	}
	
	private void setMinHeight270() {
		mMinY = -2.0f * TILE_SIZE;	
		mHeight = 4.0f * TILE_SIZE;
	}
	
	/**
	 * Each quad is its own four-vertex triangle strip, so each tile needs a separate call to keep
	 * its strip from joining the next one. The five offsets 0, 4, 8, 12 and 16 cover all 40
	 * floats.
	 */
	@Override
	protected void drawAllVertices(final GL10 gl, final Camera pCamera) { 
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4); 
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
	}
	
	@Override
	protected void drawVertices(final GL10 gl, final Camera pCamera) {
		// dist counts the whole rows by which the origin sits above the top of the game region;
		// with getY() one tile above it, dist is 1.
		final int dist = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
		
		// In every orientation a tile in local row r is drawn only when r >= dist. A dist that no
		// branch or case handles, such as 2 or more here, draws nothing.
		if (Math.abs(mRotation) < 0.01f) {
			if (dist <= 0) {
				// draw all
				drawAllVertices(gl, pCamera);
			} else {
				// Unrotated, row 0 holds tiles 0 to 2 and row 1 holds tiles 3 and 4, so one hidden
				// row leaves only the last two quads.
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			if (dist <= -2) {
				// draw all
				drawAllVertices(gl, pCamera);
			} else {
				// Here tile 0 is in row -2, tiles 1 and 2 in row -1, tile 3 in row 0 and tile 4 in
				// row 1.
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 0:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case -1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}
			
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			if (dist <= 0) {
				// draw all
				drawAllVertices(gl, pCamera);
			} else {
				// At 180 degrees row 0 holds tiles 0 and 1 and row 1 holds tiles 2 to 4.
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);					
					break;
				}
			}			
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			if (dist <= -2) {
				// draw all
				drawAllVertices(gl, pCamera);
			} else {
				// At 270 degrees tile 0 is in row -2, tile 1 in row -1, tiles 2 and 3 in row 0 and
				// tile 4 in row 1.
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 0:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);					
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case -1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4); 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;					
				}
			}		        				
		}
	}
	
	@Override
	public void rotateToDegree(final float degree, final boolean[] occupied) {
		// The int cast drops any fraction before the modulo, so 450.7 becomes 90.
		// rotateToDegreeImpl accepts only 0, 90, 180 and 270.
		float destRotate = (int)degree % 360;
		if (Math.abs(destRotate - mRotation) < 0.01f) {
			return;
		}

		final float absX = getX() - APPEND_GAME_REGION_LEFT;
		final float absY = getY() - APPEND_GAME_REGION_TOP;
		// checkRotateRange returns either NO_ROTATE or a number of columns to shift the piece by.
		final int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, destRotate);
		// NO_ROTATE means the rotation is not possible
		if (NO_ROTATE == adjustCellCnt ) {
			return;
		}
		
		// The shift is applied before the layout changes, so the new orientation is built at the
		// corrected column; a result of -1 moves the piece one tile left.
		float adjustX = adjustCellCnt * TILE_SIZE;
		
		setPosition(getX() + adjustX, getY());
		rotateToDegreeImpl(destRotate);
	}	
	
	@Override
	public void rotateClockWise(final boolean[] occupied) {
		// Adding 90 and wrapping turns 270 into 0, so four clockwise turns bring the piece back to
		// where it started.
		float destRotate = ((int)(mRotation + 90)) % 360;
		rotateClockwise(occupied, destRotate, 2);
	}

	@Override
	public boolean couldRotate(final float absX, 
							   final float absY, 
							   final boolean[] occupied,
							   final float degree) {
		return couldRotateToDegree(absX, absY, occupied, degree);	
	}
	
	private boolean couldRotateToDegree(
			final float absX, 
			final float absY, 
			final boolean[] occupied,
			final float degree) {
		if (null == occupied) {
			return false;
		}		
		
		// Asking for the current orientation reports true without checking any cells.
		int destDegree = ((int)degree) % 360;
		if (Math.abs(mRotation - destDegree) < 0.01f) {
			return true;
		} else if (Math.abs(destDegree - 180) < 0.01f) {
			// 180
			if (absX < 0 || absX > 6.0f * TILE_SIZE || absY > 18.0f * TILE_SIZE) {
				return false;
			}			
			// The candidate cells are written into mIndexArray, the same array getTileIndex()
			// returns, so this check overwrites its earlier result.
			get180IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupied)) {
				return false;
			}			
		} else if (Math.abs(destDegree) < 0.01f) {
			// 0	
			if (absX < 0 || absX > 6.0f * TILE_SIZE || absY > 18.0f * TILE_SIZE) {
				return false;
			}
			getNormalIndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupied)) {
				return false;
			}
		} else if (Math.abs(destDegree - 90) < 0.01f) {
			// 90	
			if (absX < -TILE_SIZE || absX > 7.0f * TILE_SIZE || absY > 18.0f * TILE_SIZE) {
				return false;
			}
			get90IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupied)) {
				return false;
			}
		} else if (Math.abs(destDegree - 270) < 0.01f) {
			// 270
			if (absX < -TILE_SIZE|| absX > 7.0f * TILE_SIZE || absY > 18.0f * TILE_SIZE) {
				return false;
			}
			get270IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupied)) {
				return false;
			}
		}	
		
		return true;
	}	
	
	@Override
	protected void rotateToDegreeImpl(final float degree) {
		if (Math.abs(degree - mRotation) < 0.01f) {
			return;
		}
		
		// Each branch sets the rotation, vertices and extent together, so drawing, bounds and tile
		// indices stay in step; updateVertexBuffer then loads the new vertices.
		if (Math.abs(degree - 90) < 0.01f) {
			// 90
			mRotation = 90;			
			mVertexArray = VERTEX_90;
			setMinHeight90();
		} else if (Math.abs(degree - 180) < 0.01f) {
			// 180
			mRotation = 180;
			mVertexArray = VERTEX_180;
			setMinHeight180();
		} else if (Math.abs(degree - 270) < 0.01f) {
			// 270
			mRotation = 270;
			mVertexArray = VERTEX_270;
			setMinHeight270();	
		} else if(Math.abs(degree) < 0.01f) {
			// 0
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
		super.reset();
		// After the base reset the piece returns to the unrotated vertices and extent.
		mVertexArray = VERTEX_NORMAL;
		updateVertexBuffer();
		setMinHeightNormal();
	}	
	
	@Override
	public void rotateToDegree(final float degree) {
		// Unlike the overload that takes an occupancy grid, this one neither checks cells nor
		// shifts the piece.
		float destRotate = (int)degree % 360;	
		if (Math.abs(destRotate - mRotation) < 0.01f) {
			return;
		}
		
		rotateToDegreeImpl(destRotate);
	}
	
	@Override
	public float[] getDeltaCoord() {
		// Even rotations give (2, 1) tiles and odd ones give (2, 0). The same mDeltaCoord array is
		// refilled and returned on every call.
		if (Math.abs(mRotation) < 0.01f) {
			mDeltaCoord[0] = 2.0f * TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE;
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			mDeltaCoord[0] = 2.0f * TILE_SIZE;
			mDeltaCoord[1] = 0;	
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			mDeltaCoord[0] = 2.0f * TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE;			
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			mDeltaCoord[0] = 2.0f * TILE_SIZE;
			mDeltaCoord[1] = 0;			
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		
		return mDeltaCoord;
	}
	
	@Override
	public int getTileCount() {
		return 5;
	}

	@Override
	public int[] getTileIndex(final float rotation) {		
		// The two overloads fill different arrays, so a query for a trial rotation leaves the
		// result of getTileIndex() intact. Each array is still overwritten by the next call of its
		// own kind.
		getTileIndexImpl(rotation, mTmpIndices);
		return mTmpIndices;		
	}

	@Override
	public int[] getTileIndex() {
		getTileIndexImpl(mRotation, mIndexArray);
		return mIndexArray;		
	}	
	
	private void getTileIndexImpl(final float degree, final int[] outArray) {
		if (null == outArray) {
			return;
		}
		
		// Positions are measured from the game region's top-left corner, and the int casts below
		// truncate toward zero.
		final float absX = getX() - APPEND_GAME_REGION_LEFT;
		final float absY = getY() - APPEND_GAME_REGION_TOP;			
		if (Math.abs(degree) < 0.01f) {
			getNormalIndexArray(absX, absY, outArray);
		} else if (Math.abs(degree - 90) < 0.01f) {
			get90IndexArray(absX, absY, outArray);				
		} else if (Math.abs(degree - 180) < 0.01f) {
			get180IndexArray(absX, absY, outArray);				
		} else if (Math.abs(degree - 270) < 0.01f) {
			get270IndexArray(absX, absY, outArray);	
		} else {
			throw new RuntimeException("invalid rotation: " + degree);
		}			
	}
	
	/**
	 * Cells are numbered row*10 + column. With absX 3 tiles and absY 5 tiles, col is 3 and
	 * firstIndex is 54, giving 56, 55, 54, 64 and 63: three cells along row 5, then two in row 6
	 * shifted one column left.
	 */
	private void getNormalIndexArray(final float absX, final float absY, final int[] outArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int firstIndex = (int)(absY / TILE_SIZE) * 10 + col + 1;	
		outArray[0] = firstIndex + 2;
		outArray[1] = firstIndex + 1;
		outArray[2] = firstIndex;
		outArray[3] = outArray[2] + 10;
		outArray[4] = outArray[3] - 1;				
	}	
	
	/**
	 * With absX -1 tile and absY 5 tiles, col is -1 and firstIndex is 49, giving 30, 40, 41, 51
	 * and 61, all in columns 0 and 1.
	 */
	private void get90IndexArray(final float absX, final float absY, final int[] outArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		
		outArray[0] = firstIndex - 2 * 10 + 1;
		outArray[1] = firstIndex - 1 * 10 + 1;
		outArray[2] = outArray[1] + 1;
		outArray[3] = outArray[2] + 10;
		outArray[4] = outArray[3] + 10;
	}	
	
	private void get180IndexArray(final float absX, final float absY, final int[] outArray) {
		final int col = (int)(absX / TILE_SIZE);
		// Two cells sit on top at col+3 and col+2, and three sit below at col+2 down to col.
		final int firstIndex = (int)(absY / TILE_SIZE) * 10 + col + 2;
		outArray[0] = firstIndex + 1;
		outArray[1] = firstIndex;
		outArray[2] = firstIndex + 10;
		outArray[3] = outArray[2] - 1;
		outArray[4] = outArray[3] - 1;		
	}	
	
	private void get270IndexArray(final float absX, final float absY, final int[] outArray) {	
		final int col = (int)(absX / TILE_SIZE);
		// Column col+1 holds rows row-2 to row, and column col+2 holds rows row and row+1.
		final int firstIndex = (int)(absY / TILE_SIZE) * 10 + col + 1;
		outArray[0] = firstIndex - 2 * 10;
		outArray[1] = firstIndex - 1 * 10;
		outArray[2] = firstIndex;
		outArray[3] = outArray[2] + 1;
		outArray[4] = outArray[3] + 10;		
	}

	@Override
	public int[] getNextRotateIndex() {
		return null;
	}	
	
	@Override
	public void rotateAtRandom() {
		// nextInt(4) already returns 0 to 3. The layout is set directly, with no cell check and no
		// position shift.
		int iRet = mRandom.nextInt(4) % 4;
		
		switch (iRet) {
		case 0:
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
			break;
		case 1:
			mRotation = 90.0f;	
			mVertexArray = VERTEX_90;
			setMinHeight90();
			break;
		case 2:
			mRotation = 180.0f;
			mVertexArray = VERTEX_180;
			setMinHeight180();
			break;
		case 3:
			mRotation = 270.0f;
			mVertexArray = VERTEX_270;
			setMinHeight270();		
			break;
		}
		updateVertexBuffer();		
	}	
	
	/**
	 * Reusable arrays of five cell indices, so no array is allocated per call.
	 */
	protected final int[] mIndexArray = new int[5];
	protected int[] mTmpIndices = new int[5];
	/**
	 * Each group of four vertices is one tile quad in strip order: left-top, left-bottom,
	 * right-top, right-bottom. Coordinates are relative to the piece origin, and the tile order
	 * matches the index arrays.
	 */
	private final float[] VERTEX_NORMAL = {
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,
		4.0f * TILE_SIZE, 0,
		4.0f * TILE_SIZE, TILE_SIZE,
		
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,		
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,
		
		TILE_SIZE, 0,
		TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,
		
		TILE_SIZE, TILE_SIZE,
		TILE_SIZE, 2.0f * TILE_SIZE,
		2.0f * TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		
		0, TILE_SIZE,
		0, 2.0f * TILE_SIZE,		
		TILE_SIZE, TILE_SIZE,
		TILE_SIZE, 2.0f * TILE_SIZE		
	};	
	/**
	 * This layout reaches into negative y, matching the -2 tile top set by setMinHeight90.
	 */
	private final float[] VERTEX_90 = {
		TILE_SIZE, -2.0f * TILE_SIZE,
		TILE_SIZE, -TILE_SIZE,
		2.0f * TILE_SIZE, -2.0f * TILE_SIZE,
		2.0f * TILE_SIZE, -TILE_SIZE,	
		
		TILE_SIZE, -TILE_SIZE,
		TILE_SIZE, 0,
		2.0f * TILE_SIZE, -TILE_SIZE,
		2.0f * TILE_SIZE, 0,	
		
		2.0f * TILE_SIZE, -TILE_SIZE,
		2.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, -TILE_SIZE,
		3.0f * TILE_SIZE, 0,	
		
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,	
		
		2.0f * TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		3.0f * TILE_SIZE, TILE_SIZE,
		3.0f * TILE_SIZE, 2.0f * TILE_SIZE			
	};
	/**
	 * Two tiles at columns 3 and 2 sit on top, and three at columns 2, 1 and 0 sit below.
	 */
	private final float[] VERTEX_180 = {
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,
		4.0f * TILE_SIZE, 0,
		4.0f * TILE_SIZE, TILE_SIZE,
		
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,		
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,
		
		2.0f * TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		3.0f * TILE_SIZE, TILE_SIZE,
		3.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		
		TILE_SIZE, TILE_SIZE,
		TILE_SIZE, 2.0f * TILE_SIZE,
		2.0f * TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		
		0, TILE_SIZE,
		0, 2.0f * TILE_SIZE,		
		TILE_SIZE, TILE_SIZE,
		TILE_SIZE, 2.0f * TILE_SIZE	
	};
	/**
	 * Column 1 runs from row -2 to row 0, then column 2 covers rows 0 and 1.
	 */
	private final float[] VERTEX_270 = {
		TILE_SIZE, -2.0f * TILE_SIZE,
		TILE_SIZE, -TILE_SIZE,
		2.0f * TILE_SIZE, -2.0f * TILE_SIZE,
		2.0f * TILE_SIZE, -TILE_SIZE,	
		
		TILE_SIZE, -TILE_SIZE,
		TILE_SIZE, 0,
		2.0f * TILE_SIZE, -TILE_SIZE,
		2.0f * TILE_SIZE, 0,	
		
		TILE_SIZE, 0,
		TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,	
		
		2.0f * TILE_SIZE, 0,
		2.0f * TILE_SIZE, TILE_SIZE,
		3.0f * TILE_SIZE, 0,
		3.0f * TILE_SIZE, TILE_SIZE,	
		
		2.0f * TILE_SIZE, TILE_SIZE,
		2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
		3.0f * TILE_SIZE, TILE_SIZE,
		3.0f * TILE_SIZE, 2.0f * TILE_SIZE			
	};
	
}
