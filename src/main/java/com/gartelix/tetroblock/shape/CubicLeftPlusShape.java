/*
 * Models one six-tile falling piece: for each of four rotations it holds tile quads for drawing
 * and maps the piece's anchor cell to indices in a board array ten cells wide. Rotation requests
 * normalise the angle, test bounds and occupancy through the per-rotation index builders, may
 * shift the piece sideways, then swap in the matching vertex array and vertical extent and refresh
 * the buffer. Drawing hides whole tile rows that lie above the region top. Each vertex array lists
 * its tiles in the same order as the matching index builder, and the partial draw relies on tiles
 * being grouped by row.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/* @brief:    [cubicLeftPlus]
 * o o
 *   o o
 *   o o
 *  */

public class CubicLeftPlusShape extends TetrisShape {
	private static final String TAG = "CubicLeftPlusShape";
	/**
	 * Scratch indices shared by getTileIndex() and the rotation checks, so a check overwrites the
	 * array that getTileIndex() last returned.
	 */
	protected final int[] mIndexArray = new int[6];
	/**
	 * Separate buffer for getTileIndex(float), so looking up another rotation leaves mIndexArray
	 * intact.
	 */
	protected int[] mTmpIndices = new int[6];
	
    /**
     * Eight floats per tile, four x,y corners in triangle-strip order relative to the anchor;
     * tiles sit at (col,row) (-1,-1), (0,-1), (0,0), (1,0), (0,1), (1,1), so rows span -1 to 1.
     */
    private final float[] VERTEX_NORMAL = {
    		-TILE_SIZE,       -TILE_SIZE, -TILE_SIZE,       0.0f,      0.0f,             -TILE_SIZE, 0.0f,             0.0f,
    		0.0f,             -TILE_SIZE, 0.0f,             0.0f,      TILE_SIZE,        -TILE_SIZE, TILE_SIZE,        0.0f,
    		0.0f,             0.0f,       0.0f,             TILE_SIZE, TILE_SIZE,        0.0f,       TILE_SIZE,        TILE_SIZE,
    		TILE_SIZE,        0.0f,       TILE_SIZE,        TILE_SIZE, 2.0f * TILE_SIZE, 0.0f,       2.0f * TILE_SIZE, TILE_SIZE,
    		0.0f,             TILE_SIZE,  0.0f,             2.0f * TILE_SIZE, TILE_SIZE, TILE_SIZE,  TILE_SIZE,        2.0f * TILE_SIZE,
    		TILE_SIZE,        TILE_SIZE,  TILE_SIZE,        2.0f * TILE_SIZE, 2.0f * TILE_SIZE, TILE_SIZE, 2.0f * TILE_SIZE, 2.0f * TILE_SIZE};
    
    /**
     * Tiles at (2,-1), then (0,0), (1,0), (2,0), (0,1), (1,1).
     */
    private final float[] VERTEX_90     = {
    		2.0f * TILE_SIZE, -TILE_SIZE, 2.0f * TILE_SIZE, 0.0f,      3.0f * TILE_SIZE, -TILE_SIZE, 3.0f * TILE_SIZE, 0.0f,
    		0.0f,             0.0f,       0.0f,             TILE_SIZE, TILE_SIZE,        0.0f,       TILE_SIZE,        TILE_SIZE,
    		TILE_SIZE,        0.0f,       TILE_SIZE,        TILE_SIZE, 2.0f * TILE_SIZE, 0.0f,       2.0f * TILE_SIZE, TILE_SIZE,
    		2.0f * TILE_SIZE, 0.0f,       2.0f * TILE_SIZE, TILE_SIZE, 3.0f * TILE_SIZE, 0.0f,       3.0f * TILE_SIZE, TILE_SIZE,
    		0.0f,             TILE_SIZE,  0.0f,             2.0f * TILE_SIZE, TILE_SIZE, TILE_SIZE,  TILE_SIZE,        2.0f * TILE_SIZE,
    		TILE_SIZE,        TILE_SIZE,  TILE_SIZE,        2.0f * TILE_SIZE, 2.0f * TILE_SIZE, TILE_SIZE, 2.0f * TILE_SIZE, 2.0f * TILE_SIZE};

    /**
     * Tiles at (0,-1), (1,-1), (0,0), (1,0), (1,1), (2,1).
     */
    private final float[] VERTEX_180    = {
    		0.0f,           -TILE_SIZE, 0.0f,     0.0f,
    		TILE_SIZE,      -TILE_SIZE, TILE_SIZE, 0.0f,
    		TILE_SIZE,      -TILE_SIZE, TILE_SIZE, 0.0f,
    		2.0f * TILE_SIZE, -TILE_SIZE, 2.0f * TILE_SIZE, 0.0f,
    		0.0f, 0.0f, 0.0f, TILE_SIZE,
    		TILE_SIZE,      0.0f,      TILE_SIZE, TILE_SIZE,
    		TILE_SIZE,      0.0f,      TILE_SIZE, TILE_SIZE,
    		2.0f * TILE_SIZE, 0.0f, 2.0f * TILE_SIZE, TILE_SIZE,
    		TILE_SIZE,      TILE_SIZE,  TILE_SIZE, 2.0f * TILE_SIZE,
    		2.0f * TILE_SIZE, TILE_SIZE, 2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
    		2.0f * TILE_SIZE, TILE_SIZE, 2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
    		3.0f * TILE_SIZE, TILE_SIZE, 3.0f * TILE_SIZE, 2.0f * TILE_SIZE};
    
    /**
     * Tiles at (0,0), (1,0), (-1,1), (0,1), (1,1), (-1,2); the only layout with no tile above the
     * anchor row.
     */
    private final float[] VERTEX_270    = {
    		0.0f,           0.0f,   0.0f,          TILE_SIZE,
    		TILE_SIZE,      0.0f,   TILE_SIZE,     TILE_SIZE,
    		TILE_SIZE,      0.0f,   TILE_SIZE,     TILE_SIZE,
    		2.0f * TILE_SIZE, 0.0f, 2.0f * TILE_SIZE, TILE_SIZE,
    		-TILE_SIZE,     TILE_SIZE, -TILE_SIZE, 2.0f * TILE_SIZE,
    		0.0f,           TILE_SIZE, 0.0f,       2.0f * TILE_SIZE,
    		0.0f,           TILE_SIZE, 0.0f,       2.0f * TILE_SIZE,
    		TILE_SIZE,      TILE_SIZE, TILE_SIZE,  2.0f * TILE_SIZE,
    		TILE_SIZE,      TILE_SIZE, TILE_SIZE,  2.0f * TILE_SIZE,
    		2.0f * TILE_SIZE, TILE_SIZE, 2.0f * TILE_SIZE, 2.0f * TILE_SIZE,
    		-TILE_SIZE,     2.0f * TILE_SIZE, -TILE_SIZE, 3.0f * TILE_SIZE,
    		0.0f,           2.0f * TILE_SIZE, 0.0f,    3.0f * TILE_SIZE};


	public CubicLeftPlusShape(float pX, float pY,
			TiledTextureRegion tiledTextureRegion,
			TiledTextureRegion tiledTextureRegionBg,
			GameActivity gameActivity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg,
				10, gameActivity);

		mVertexArray = VERTEX_NORMAL;
		// Sized from VERTEX_NORMAL, but all four layouts hold 48 floats, so the same size fits
		// every rotation.
		TetrisVertexBuffer tmpVertexBuffer = new TetrisVertexBuffer(
				VERTEX_NORMAL.length * 4,
				GL11.GL_STATIC_DRAW);
		this.setVertexBuffer(tmpVertexBuffer);
		updateVertexBuffer();
		setMinHeightNormal();

	}
	
    private void setMinHeightNormal() {
    	// Top of the highest tile relative to the anchor, with the height covering the three rows
    	// -1 to 1 used by this layout.
    	mMinY = - TILE_SIZE;
    	mHeight = 3.0f * TILE_SIZE;
    }
    private void setMinHeight90() {
    	mMinY = - TILE_SIZE;
    	mHeight = 3.0f * TILE_SIZE;
    }
    private void setMinHeight180() {
    	mMinY = - TILE_SIZE;
    	mHeight = 3.0f * TILE_SIZE;
    }
    private void setMinHeight270() {
    	// Rows run 0 to 2 here, so the top is the anchor row itself.
    	mMinY = 0.0f;
    	mHeight = 3.0f * TILE_SIZE;
    }
	
	@Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
       // One four-vertex strip per tile; tile i starts at vertex 4*i.
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
       gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
	}
	@Override
	public boolean couldRotate(float absX, float absY, final boolean[] occupied, float degree) {
		return couldRotateToDegree(absX, absY, occupied, degree);	
	}
	/**
	 * Returns false when occupied is null and true when the wrapped angle equals the current
	 * rotation; for 0, 90, 180 or 270 it also requires every target tile to be in bounds and free.
	 */
	private boolean couldRotateToDegree(float absX, float absY, final boolean[] occupied, float degree) {
		boolean bRet = false;
		if (occupied != null) {
			// Truncates then wraps, so 450.7 becomes 90.
			degree = ((int) degree) % 360;
			if (Math.abs(mRotation - degree) < 0.01f) {
				bRet = true;
			} else {
				// 1.先看是否出界以及下方被占用
				if (Math.abs(degree - 180.0f) < 0.01f) {
					// Tiles reach col+2 and row+1, so absX up to 7 tiles keeps the right column at
					// 9 and absY up to 18 tiles keeps the bottom tile at row 19.
					if (absX < 0.0f || absX > 7 * TILE_SIZE ||
						absY > 18 * TILE_SIZE ) {
						return bRet;
					}
					// Writes into the shared mIndexArray.
					get180IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return bRet;
					}
				} else if (Math.abs(degree) < 0.01f) {
					// A tile sits at col-1, so absX must be at least one tile; the right tile is
					// col+1, allowing up to 8 tiles.
					if (absX < TILE_SIZE || absX > 8 * TILE_SIZE || 
						absY > 18 * TILE_SIZE ) {
						return bRet;
					}
					getNormalIndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return bRet;
					}
				} else if (Math.abs(degree - 90.0f) < 0.01f) {
					// As with 180, the rightmost tile is at col+2.
					if (absX < 0.0f || absX > 7 * TILE_SIZE ||
						absY > 18 * TILE_SIZE) {
						return bRet;
					}
					get90IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return bRet;
					}
				} else if (Math.abs(degree - 270.0f) < 0.01f) {
					// Tiles span col-1 to col+1 and reach row+2, so the bottom limit is one tile
					// tighter than in the other layouts.
					if (absX < TILE_SIZE || absX > 8 * TILE_SIZE || 
						absY > 17 * TILE_SIZE) {
						return bRet;
					}
					get270IndexArray(absX, absY, mIndexArray);
					if (occupiedOrOutOfBound(mIndexArray, occupied)) {
						return bRet;
					}
				}
				bRet = true;
			}
		}
		return bRet;
	}
	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		// Example: an anchor one tile below the top gives (TOP - Y)/T = -1, so every tile is
		// drawn.
		int dist = Math
				.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
		// Only tile rows at or below the region top are drawn. dist is how many rows the
		// anchor sits above the top: 0 hides row -1, 1 also hides row 0, and any larger value
		// matches no case and draws nothing.
		if (Math.abs(mRotation) < 0.01f) {
			if (dist <= -1) { //分界线外，全画
				drawAllVertices(gl, pCamera);
			} else {
				// Tiles 0 and 1 form row -1, 2 and 3 row 0, 4 and 5 row 1.
				switch (dist) {
				case 0: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				case 1: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			if (dist <= -1) { //分界线外，全画
				drawAllVertices(gl, pCamera);
			} else {
				// Only tile 0 is in row -1 here, so dist 0 keeps tiles 1 to 5; row 1 is again
				// tiles 4 and 5.
				switch (dist) {
				case 0: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				case 1: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			if (dist <= -1) { //分界线外，全画
				drawAllVertices(gl, pCamera);
			} else {
				// Same row grouping as rotation 0.
				switch (dist) {
				case 0: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				case 1: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				}
			}
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			// Rows start at 0 in this layout, so dist 0 hides nothing.
			if (dist <= 0) {//分界线外，全画
				drawAllVertices(gl, pCamera);
			} else {
				// dist 1 hides row 0 (tiles 0 and 1); dist 2 also hides row 1, leaving tile 5
				// alone in row 2.
				switch (dist) {
				case 1: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				case 2: 
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				}
			}
		}
	}
	@Override
	public void rotateToDegree(float degree) {
		// Wrapped as in the rotation check; the change is applied without any occupancy test.
		degree = ((int) degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			//not to rotate!
		} else {
			rotateToDegreeImpl(degree);
		}
	}	
	@Override
	public void rotateToDegree(float degree, final boolean[] occupiedArray) {
		degree = ((int) degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			//not to rotate!
		} else {
			// Position relative to the playing region's top-left corner, the frame the index
			// builders expect.
			final float absX = getX() - APPEND_GAME_REGION_LEFT;
			final float absY = getY() - APPEND_GAME_REGION_TOP;
			
			// NO_ROTATE means no position fits the rotated shape
			final int adjustCellCnt = checkRotateRange(absX, absY, occupiedArray, 2, degree);
			if (NO_ROTATE != adjustCellCnt) {
				// A count of whole columns: -1 subtracts one TILE_SIZE from x before the layout
				// changes.
				float adjustX = adjustCellCnt * TILE_SIZE;
				this.setPosition(getX() + adjustX, getY());
				rotateToDegreeImpl(degree);
			}
		}
	}
	@Override
	public void rotateClockWise(final boolean[] occupied) {
		//只能转到90、180，270或360度
		// 270 + 90 wraps to 0.
		float degree = ((int)(mRotation + 90)) % 360;
		rotateClockwise(occupied, degree, 2);
	}
	@Override
	public float[] getDeltaCoord() {
		// Rewrites the inherited mDeltaCoord in place and returns that same array; a rotation
		// outside the four throws.
		if (Math.abs(mRotation) < 0.01f) {
			mDeltaCoord[0] = 0.5f * TILE_SIZE;
			mDeltaCoord[1] = 0.5f * TILE_SIZE;
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = 0.5f * TILE_SIZE;
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = 0.5f * TILE_SIZE;
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			mDeltaCoord[0] = 0.5f * TILE_SIZE;
			mDeltaCoord[1] = 1.5f * TILE_SIZE;
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mDeltaCoord;
	}
	
	@Override
	public int getTileCount() {
		// Matches the six strips drawn and the six indices each builder produces.
		return 6;
	}
	@Override
	public int[] getTileIndex(float degree) {
		getTileIndexImpl(degree, mTmpIndices);
		return mTmpIndices;
	}

	@Override
	public int[] getTileIndex() {
		getTileIndexImpl(mRotation, mIndexArray);
		return mIndexArray;
	}
	/**
	 * A null array is ignored; the degree is compared as given, without wrapping, so 360 throws.
	 */
	private void getTileIndexImpl(float degree, int[] indexArray) {
		if (indexArray != null) {
			final float absX = getX() - APPEND_GAME_REGION_LEFT;
			final float absY = getY() - APPEND_GAME_REGION_TOP;
			
			if (Math.abs(degree) < 0.01f) {
				getNormalIndexArray(absX, absY, indexArray);
			} else if (Math.abs(degree - 90.0f) < 0.01f) {
				get90IndexArray(absX, absY, indexArray);
			} else if (Math.abs(degree - 180.0f) < 0.01f) {
				get180IndexArray(absX, absY, indexArray);
			} else if (Math.abs(degree - 270.0f) < 0.01f) {
				get270IndexArray(absX, absY, indexArray);
			} else {
				throw new RuntimeException("invalid rotation: " + degree);
			}
		}
	}
	@Override
	public int[] getNextRotateIndex() {
		// No indices are offered for the next rotation; callers receive null.
		return null;
	}
	
	@Override
	public void rotateAtRandom() {
		int rot = mRandom.nextInt(4);
		rot %= 4;
		// Sets the rotation fields directly rather than through rotateToDegreeImpl, so the buffer
		// is refreshed even when the rotation is unchanged.
		switch (rot) {
		case 0: //rotation 0
			mRotation = 0.0f;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
			break;
		case 1: //rotation 90
			mRotation = 90.0f;
			mVertexArray = VERTEX_90;
			setMinHeight90();
			break;
		case 2: //rotation 180
			mRotation = 180.0f;
			mVertexArray = VERTEX_180;
			setMinHeight180();
			break;
		case 3: //rotation 270
			mRotation = 270.0f;
			mVertexArray = VERTEX_270;
			setMinHeight270();
			break;
		}
		updateVertexBuffer();
	}
	
	@Override
	public void reset() {
		// After the superclass reset, puts back the rotation-0 vertex array, buffer contents and
		// extents.
		super.reset();
		mVertexArray = VERTEX_NORMAL;
	    updateVertexBuffer();
	    setMinHeightNormal();
	}
	
	/**
	 * Board index is row*10+col of the anchor cell. Example: absX 3 tiles and absY 5 tiles give
	 * 53, and tiles 42, 43, 53, 54, 63, 64.
	 */
	private void getNormalIndexArray(float absX, float absY, int[] indexArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int row = (int)(absY / TILE_SIZE);
		final int firstIndex = row * 10 + col;
		
		indexArray[0] = firstIndex - 10 - 1;
		indexArray[1] = indexArray[0] + 1;
		indexArray[2] = firstIndex;
		indexArray[3] = firstIndex + 1;
		indexArray[4] = firstIndex + 10;
		indexArray[5] = indexArray[4] + 1;
	}
	
	private void get90IndexArray(float absX, float absY, int[] indexArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int row = (int)(absY / TILE_SIZE);
		final int firstIndex = row * 10 + col;
		
		// Example anchor 53: 45, 53, 54, 55, 63, 64.
		indexArray[0] = firstIndex - 10 + 2;
		indexArray[1] = firstIndex;
		indexArray[2] = firstIndex + 1;
		indexArray[3] = firstIndex + 2;
		indexArray[4] = firstIndex + 10;
		indexArray[5] = indexArray[4] + 1;
	}
	
	private void get180IndexArray(float absX, float absY, int[] indexArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int row = (int)(absY / TILE_SIZE);
		final int firstIndex = row * 10 + col;
		
		// Example anchor 53: 43, 44, 53, 54, 64, 65.
		indexArray[0] = firstIndex - 10;
		indexArray[1] = indexArray[0] + 1;
		indexArray[2] = firstIndex;
		indexArray[3] = firstIndex + 1;
		indexArray[4] = indexArray[3] + 10;
		indexArray[5] = indexArray[4] + 1;
	}
	
	private void get270IndexArray(float absX, float absY, int[] indexArray) {
		final int col = (int)(absX / TILE_SIZE);
		final int row = (int)(absY / TILE_SIZE);
		final int firstIndex = row * 10 + col;
		
		// Example anchor 53: 53, 54, 62, 63, 64, 72.
		indexArray[0] = firstIndex;
		indexArray[1] = firstIndex + 1;
		indexArray[2] = firstIndex + 10 - 1;
		indexArray[3] = indexArray[2] + 1;
		indexArray[4] = indexArray[3] + 1;
		indexArray[5] = indexArray[2] + 10;
	}
		
	@Override
	protected void rotateToDegreeImpl(float degree) {
		if (Math.abs(degree - mRotation) < 0.01f) {
			//not to rotate!
		} else {
			if (Math.abs(degree - 90.0f) < 0.01f) {
				mRotation = 90.0f;
				mVertexArray = VERTEX_90;
				setMinHeight90();
			} else if (Math.abs(degree - 180.0f) < 0.01f) {
				mRotation = 180.0f;
				mVertexArray = VERTEX_180;
				setMinHeight180();
			} else if (Math.abs(degree - 270.0f) < 0.01f) {
				mRotation = 270.0f;
				mVertexArray = VERTEX_270;
				setMinHeight270();
			} else if (Math.abs(degree) < 0.01f) {
				mRotation = 0.0f;
				mVertexArray = VERTEX_NORMAL;
				setMinHeightNormal();
			} else {
				throw new RuntimeException("invalid rotate value: " + mRotation);
			}
			updateVertexBuffer();
		}
	}	

}
