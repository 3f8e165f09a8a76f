/*
 * Represents a five-tile piece on a board indexed ten cells per row. In its unrotated form it has
 * three tiles in one row and two in the next, sharing one column, and it has four fixed
 * orientations. Each orientation pairs a precomputed vertex array (one quad of four x,y corners
 * per tile) with a vertical span and a formula that maps the piece's cell to five board indices.
 * Rotation requests are truncated to whole degrees mod 360, checked against the occupied array,
 * possibly shifted sideways, then applied by swapping the vertex array and re-uploading the
 * buffer. Drawing skips tiles still above the top of the game region.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ZShape extends TetrisShape {

	private static final String TAG = "ZShape";
	
	/**
	 * Five board indices for the current position and rotation, filled by getTileIndex().
	 * couldRotateToDegree also writes into it as scratch, so an array returned earlier by
	 * getTileIndex() changes after a rotation check.
	 */
	protected final int[] mIndexArray = new int[5];
	/**
	 * Separate buffer for getTileIndex(float), so probing another rotation leaves mIndexArray
	 * untouched.
	 */
	protected int[] mTmpIndices = new int[5];
	
	//初始形状, 每行为一个方块的4个顶点(x, y)
	private final float[] VERTEX_NORMAL = new float[] { 
		-TILE_SIZE, 		0.0f, 			-TILE_SIZE, 		TILE_SIZE, 		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE,
		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE,
		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE * 2, 	0.0f, 			TILE_SIZE * 2, 	TILE_SIZE,
		TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE * 2, 	TILE_SIZE * 2, 	TILE_SIZE, 		TILE_SIZE * 2, 	TILE_SIZE * 2,
		TILE_SIZE * 2, 	TILE_SIZE, 		TILE_SIZE * 2, 	TILE_SIZE * 2, 	TILE_SIZE * 3, 	TILE_SIZE, 		TILE_SIZE * 3, 	TILE_SIZE * 2
	};

	//顺时针旋转90度
	private final float[] VERTEX_90 = new float[] { 
		TILE_SIZE, 		-TILE_SIZE * 2, 	TILE_SIZE, 		-TILE_SIZE, 		TILE_SIZE * 2, 	-TILE_SIZE * 2, 	TILE_SIZE * 2, 	-TILE_SIZE,
		TILE_SIZE, 		-TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE * 2, 	-TILE_SIZE, 		TILE_SIZE * 2, 	0.0f,
		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE * 2, 	0.0f, 			TILE_SIZE * 2, 	TILE_SIZE,
		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE,
		0.0f, 			TILE_SIZE, 		0.0f, 			TILE_SIZE * 2, 	TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE * 2
	};
	
	//顺时针旋转180度
	private final float[] VERTEX_180 = new float[] { 
		-TILE_SIZE, 		0.0f, 			-TILE_SIZE, 		TILE_SIZE, 		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE,
		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE,
		0.0f, 			TILE_SIZE, 		0.0f, 			2 * TILE_SIZE, 	TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE, 		2 * TILE_SIZE,
		TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE, 		2 * TILE_SIZE, 	2 * TILE_SIZE, 	TILE_SIZE, 		2 * TILE_SIZE, 	2 * TILE_SIZE,
		2 * TILE_SIZE, 	TILE_SIZE, 		2 * TILE_SIZE, 	2 * TILE_SIZE, 	3 * TILE_SIZE, 	TILE_SIZE, 		3 * TILE_SIZE, 	2 * TILE_SIZE
	};
	
	//顺时针旋转270度
	private final float[] VERTEX_270 = new float[] { 
		TILE_SIZE, 		-TILE_SIZE * 2, 	TILE_SIZE, 		-TILE_SIZE, 		TILE_SIZE * 2, 	-TILE_SIZE * 2, 	TILE_SIZE * 2, 	-TILE_SIZE,
		TILE_SIZE, 		-TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE * 2, 	-TILE_SIZE, 		TILE_SIZE * 2, 	0.0f,
		0.0f, 			-TILE_SIZE, 		0.0f, 			0.0f, 			TILE_SIZE, 		-TILE_SIZE, 		TILE_SIZE, 		0.0f,
		0.0f, 			0.0f, 			0.0f, 			TILE_SIZE, 		TILE_SIZE, 		0.0f, 			TILE_SIZE, 		TILE_SIZE,
		0.0f, 			TILE_SIZE, 		0.0f, 			TILE_SIZE * 2, 	TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE, 		TILE_SIZE * 2
	};
	
	public ZShape(float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, TiledTextureRegion tiledTextureRegionBg, GameActivity activity) {
		super(pX, pY, pTiledTextureRegion, tiledTextureRegionBg, 0, activity);

		// Starts in the unrotated layout. The buffer size is in bytes at four per float, so 40
		// floats (five tiles × four vertices × two coordinates) take 160 bytes.
		mVertexArray = VERTEX_NORMAL;
		TetrisVertexBuffer buff = new TetrisVertexBuffer(4* mVertexArray.length, GL11.GL_STATIC_DRAW);
		this.setVertexBuffer(buff);
		// Pushes mVertexArray into the buffer just attached; every later swap of mVertexArray is
		// followed by this call again.
		updateVertexBuffer();
		
		setMinHeightNormal();
	}
	
	/**
	 * mMinY and mHeight give the vertical span of the layout relative to the origin. Unrotated
	 * tiles occupy local rows 0 and 1, so the span starts at 0 and is two tiles tall.
	 */
	private void setMinHeightNormal() {
		mMinY = 0;
		mHeight = TILE_SIZE * 2;
	}
	
	/**
	 * Upright layouts run from local row -2 to row 1, so the span starts two tiles above the
	 * origin and is four tiles tall.
	 */
	private void setMinHeight90() {
		mMinY = -TILE_SIZE * 2;
		mHeight = TILE_SIZE * 4;
	}
	
	private void setMinHeight180() {
		mMinY = 0;
		mHeight = TILE_SIZE * 2;
	}
	
	private void setMinHeight270() {
		mMinY = -TILE_SIZE * 2;
		mHeight = TILE_SIZE * 4;
	}
	
	/**
	 * Each tile is four consecutive vertices ordered so a four-vertex triangle strip forms its
	 * square; tile n starts at vertex 4n.
	 */
	@Override
	protected void drawAllVertices(GL10 pGL, Camera pCamera) {
        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);	
        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
	}
	
	@Override
	protected void drawVertices(GL10 pGL, Camera pCamera) {
		// dist is how many whole rows the origin sits above the region top (negative when below).
		// A tile at local row r is drawn only when r >= dist. Example: unrotated with dist 1, row
		// 0 (tiles 0 to 2) is skipped and only tiles 3 and 4 at vertices 12 and 16 are drawn. A
		// dist beyond the listed cases draws nothing.
		int dist = Math.round((APPEND_GAME_REGION_TOP - this.getY()) / TILE_SIZE);
		
		// The float rotation is matched to the four orientations with a small tolerance; any other
		// value draws nothing.
		if (Math.abs(mRotation) < 0.01f) { // 0 degree
			if (dist <= 0) {
				drawAllVertices(pGL, pCamera);
			} else {
				switch(dist) {
				case 1:
					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}
	    } else if (Math.abs(mRotation - 90.0f) < 0.01f) { // 90 degree
			// Tiles here sit at local rows -2, -1, 0, 0, 1, so all are visible once the origin is
			// two or more rows below the top. At dist 0 the two tiles above the origin row are
			// hidden.
			if (dist <= -2) {
				drawAllVertices(pGL, pCamera);
			} else {
				switch(dist) {
				case -1:
					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);	
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 0:
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 1:
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}
	    } else  if (Math.abs(mRotation - 180.0f) < 0.01f) { // 180 degree
	    	// Rows here are 0, 0, 1, 1, 1, so at dist 1 the two top tiles are hidden and three
	    	// remain.
	    	if (dist <= 0) {
	    		drawAllVertices(pGL, pCamera);
			} else {
				switch(dist) {
				case 1:
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}
	    } else if (Math.abs(mRotation - 270.0f) < 0.01f){
			// Local rows here are -2, -1, -1, 0, 1, so at dist 0 three tiles are hidden and only
			// vertices 12 and 16 are drawn.
			if (dist <= -2) {
				drawAllVertices(pGL, pCamera);
			} else {
				switch(dist) {
				case -1:
					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);	
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 0:
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				case 1:
			        pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					break;
				}
			}

	    }
	}
	
	@Override
	public void rotateToDegree(float degree, boolean[] occupied) {
		// The cast drops any fraction before the modulo, so 450.7 becomes 90; a negative value
		// stays negative, so -90 remains -90.
		degree = ((int)degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) return;
		
		// Position relative to the game region's top-left corner, which the range check and the
		// index formulas expect.
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;
		// A non-NO_ROTATE result is a shift in whole cells, applied to x before turning.
		int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, degree);
		// NO_ROTATE 表示无法旋转
		if (NO_ROTATE != adjustCellCnt) {
			// Example: a result of -1 moves the piece left by one TILE_SIZE, and the new layout is
			// applied at that position.
			float adjustX = adjustCellCnt * TILE_SIZE;
			this.setPosition(this.getX() + adjustX, this.getY());
			rotateToDegreeImpl(degree);
		}
	}
	
	
	@Override
	public void rotateClockWise(boolean[] occupied) {
		// Adds a quarter turn and wraps, so 270 becomes 0. The 2 is the same value that
		// rotateToDegree passes to checkRotateRange.
		float degree = ((int)(mRotation + 90)) % 360;
		rotateClockwise(occupied, degree, 2);
	}
	
	@Override
	public boolean couldRotate(float absX,float absY, boolean[] occupiedArray, float degree) {
		return couldRotateToDegree(absX, absY, occupiedArray, degree);
	}
	
	/**
	 * A null board refuses the turn, and the current degree is accepted without any check.
	 * Otherwise the target layout must stay inside the column and row limits and avoid cells
	 * flagged by occupiedOrOutOfBound.
	 */
	private boolean couldRotateToDegree(float absX,float absY, boolean[] occupiedArray, float degree) {
		if (occupiedArray == null)
			return false;
		
		degree = ((int)degree) % 360;
		if (Math.abs(mRotation - degree) < 0.01f) {
			return true;
		} else if (Math.abs(degree - 180.0f) < 0.01f) {
			//若在最左边一列或超出右边界、下边界
			if (absX < TILE_SIZE || absX > TILE_SIZE * 7 || absY > TILE_SIZE * 18) {
				return false;
			}
			// Fills mIndexArray with the five target cells, then rejects the turn if the board
			// check flags any of them.
			get180IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupiedArray)){
				return false;
			}
		} else if (Math.abs(degree) < 0.01f) {
			//若在最左边一列或超出右边界、下边界
			if (absX < TILE_SIZE || absX > TILE_SIZE * 7 || absY > TILE_SIZE * 18) {
				return false;
			}
			getNormalIndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupiedArray)) {
				return false;
			}
		} else if (Math.abs(degree - 90.0f) < 0.01f) {
			//若在x轴负半轴上或者最右边一列
			if (absX < 0 || absX > TILE_SIZE * 8 || absY > TILE_SIZE * 18) {
				return false;
			}
			get90IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupiedArray)) {
				return false;
			}
		} else if (Math.abs(degree - 270.0f) < 0.01f) {
			//若在x轴负半轴上或者最右边一列
			if (absX < 0 || absX > TILE_SIZE * 8 || absY > TILE_SIZE * 18) {
				return false;
			}
			get270IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, occupiedArray)) {
				return false;
			}
		}
		return true;
	}
	
	//旋转到degree度
	@Override
	protected void rotateToDegreeImpl(float degree) {
		// Swaps in the precomputed layout and its vertical span for the target, then re-uploads
		// the vertices. Any degree other than the four exact quarter turns throws.
		if (Math.abs(degree - mRotation) < 0.01f) return;
		
		if (Math.abs(degree - 90.0f) < 0.01f) {
			//顺时针转为旋转90度
			mRotation = 90;
			mVertexArray = VERTEX_90;
			setMinHeight90();
		} else if (Math.abs(degree - 180.0f) < 0.01f) {
			//顺时针转为旋转180度
			mRotation = 180;
			mVertexArray = VERTEX_180;
			setMinHeight180();
		} else if (Math.abs(degree - 270.0f) < 0.01f) {
			//顺时针转为旋转270度
			mRotation = 270;
			mVertexArray = VERTEX_270;
			setMinHeight270();
		} else if (Math.abs(degree) < 0.01f) {
			//顺时针转为初始位置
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
		// After the base reset, the unrotated layout, its span and the vertex buffer are restored
		// together, so drawing and collision agree.
		super.reset();
		mVertexArray = VERTEX_NORMAL;
		setMinHeightNormal();
		updateVertexBuffer();
	}
	
	@Override
	public void rotateToDegree(float degree) {
		degree = ((int)degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) return;
		
		rotateToDegreeImpl(degree);
	}
	
	@Override
	public float[] getDeltaCoord() {
		// Each call overwrites and returns the same mDeltaCoord array: (TILE_SIZE, TILE_SIZE) when
		// the piece lies flat and (TILE_SIZE, 0) when it is upright.
		if (Math.abs(mRotation) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE;
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = 0.0f;
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = TILE_SIZE;
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = 0.0f;
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mDeltaCoord;
	}
	
	@Override
	public int getTileCount() {
		// Matches the five quads drawn and the five indices filled for each layout.
		return 5;
	}
	
	@Override
	public int[] getTileIndex(float rotateDegree) {
		// Computes cells for the requested rotation at the current position without changing
		// mRotation or mIndexArray.
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;
		if (Math.abs(rotateDegree) < 0.01f) {
			getNormalIndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotateDegree - 90.0f) < 0.01f) {
			get90IndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotateDegree - 180.0f) < 0.01f) {
			get180IndexArray(absX, absY, mTmpIndices);
		} else if (Math.abs(rotateDegree - 270.0f) < 0.01f) {
			get270IndexArray(absX, absY, mTmpIndices);
		} else {
			throw new RuntimeException("invalid rotation: " + rotateDegree);
		}
		return mTmpIndices;
	}
	
	@Override
	public int[] getTileIndex() {
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;
		if (Math.abs(mRotation) < 0.01f) {
			getNormalIndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			get90IndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			get180IndexArray(absX, absY, mIndexArray);
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			get270IndexArray(absX, absY, mIndexArray);
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mIndexArray;
	}
	
	/**
	 * Board index is row * 10 + column, and the truncating casts place a position partway into a
	 * cell in that cell. Example: absX of 3 tiles and absY of 5 tiles give col 3 and firstIndex
	 * 52, so the cells are 52, 53, 54, then 64 and 65 in the row below.
	 */
	private void getNormalIndexArray(float absX, float absY, int[] resIndexArray) {
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col - 1;
		resIndexArray[0] = firstIndex;
		resIndexArray[1] = firstIndex + 1;
		resIndexArray[2] = firstIndex + 2;
		resIndexArray[3] = resIndexArray[2] + 10;
		resIndexArray[4] = resIndexArray[3] + 1;
	}
	
	/**
	 * Two and one rows up in column col+1, then col+1 and col on the origin row, then col one row
	 * down. Example: firstIndex 52 gives 33, 43, 53, 52, 62.
	 */
	private void get90IndexArray(float absX, float absY, int[] resIndexArray) {
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		resIndexArray[0] = firstIndex - 20 + 1;
		resIndexArray[1] = firstIndex - 10 + 1;
		resIndexArray[2] = firstIndex + 1;
		resIndexArray[3] = firstIndex;
		resIndexArray[4] = firstIndex + 10;
	}
	
	/**
	 * Two cells on the origin row (col-1 and col), then three on the next row starting at col.
	 * Example: firstIndex 52 gives 52, 53, 63, 64, 65.
	 */
	private void get180IndexArray(float absX, float absY, int[] resIndexArray) {
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col - 1;
		resIndexArray[0] = firstIndex;
		resIndexArray[1] = firstIndex + 1;
		resIndexArray[2] = resIndexArray[1] + 10;
		resIndexArray[3] = resIndexArray[2] + 1;
		resIndexArray[4] = resIndexArray[3] + 1;
	}
	
	/**
	 * Same as the 90 layout except the third cell is one row up in column col, rather than col+1
	 * on the origin row. Example: firstIndex 52 gives 33, 43, 42, 52, 62.
	 */
	private void get270IndexArray(float absX, float absY, int[] resIndexArray) {
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		resIndexArray[0] = firstIndex - 20 + 1;
		resIndexArray[1] = firstIndex - 10 + 1;
		resIndexArray[2] = firstIndex - 10;
		resIndexArray[3] = firstIndex;
		resIndexArray[4] = firstIndex + 10;
	}

	@Override
	public int[] getNextRotateIndex() {
		return null;
	}

	@Override
	public void rotateAtRandom() {
		// nextInt(4) already yields 0 to 3, so the modulo changes nothing and each orientation is
		// equally likely. The state is set directly without any position or board check.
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
}
