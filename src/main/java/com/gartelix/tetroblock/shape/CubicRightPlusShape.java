/*
 * Draws and rotates a six-tile piece on a 10-column board. Four vertex arrays hold one 4-vertex
 * quad per tile for rotations 0, 90, 180 and 270. A rotation swaps mVertexArray, sets
 * mMinY/mHeight and refreshes the vertex buffer. Matching index methods turn the position relative
 * to the play region into six cell indices (row * 10 + column), in the same order as the quads,
 * and the rotation checks test these against the occupied array. While the piece is partly above
 * the play region top, drawVertices draws only the quads in rows already inside it.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * The origin cell is tile offset (0,0); quads are laid out in TILE_SIZE steps around it, and
 * negative y offsets form the row above the origin.
 */
public class CubicRightPlusShape extends TetrisShape {
	@SuppressWarnings("unused")
	private static final String TAG = "CubicRightPlusShape";
	
	/**
	 * Output array shared by getTileIndex() and every rotation check in couldRotateToDegree, so an
	 * array returned by getTileIndex() is overwritten by the next check.
	 */
	protected final int[] mIndexArray = new int[6];
	/**
	 * Scratch output for getTileIndex(float), kept apart so querying another rotation does not
	 * overwrite mIndexArray; each call overwrites it.
	 */
	protected int[] mTmpIndices = new int[6];
	
	public CubicRightPlusShape(float pX, float pY,
			TiledTextureRegion tiledTextureRegion, TiledTextureRegion tiledTextureRegionBg, GameActivity activity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 9, activity);
		
		// Field initializers, including VERTEX_NORMAL declared below, run after super() returns
		// and before this line, so the array is already filled here.
		mVertexArray = VERTEX_NORMAL;
		
		// Sized from VERTEX_NORMAL (48 entries, times 4); each rotation array also has 48 entries
		// (6 quads x 4 vertices x 2 coordinates), so one buffer fits whichever array is swapped
		// in.
		TetrisVertexBuffer vb = new TetrisVertexBuffer(VERTEX_NORMAL.length * 4,
				GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
		updateVertexBuffer();
		setMinHeightNormal();
	}
	
	// one triangle-strip quad (4 vertices) per tile
	private final float[] VERTEX_NORMAL = new float[] {
			TILE_SIZE,	-TILE_SIZE,
			TILE_SIZE,	0,
			2*TILE_SIZE,-TILE_SIZE,
			2*TILE_SIZE,0,
			
			2*TILE_SIZE,-TILE_SIZE,
			2*TILE_SIZE,0,
			3*TILE_SIZE,-TILE_SIZE,
			3*TILE_SIZE,0,
			
			0,			0,
			0,			TILE_SIZE,
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			2*TILE_SIZE,0,
			2*TILE_SIZE,TILE_SIZE,
			
			0,			TILE_SIZE,
			0,			2*TILE_SIZE,
			TILE_SIZE,	TILE_SIZE,
			TILE_SIZE,	2*TILE_SIZE,
			
			TILE_SIZE,	TILE_SIZE,
			TILE_SIZE,	2*TILE_SIZE,
			2*TILE_SIZE,TILE_SIZE,
			2*TILE_SIZE,2*TILE_SIZE,
	};
	
	/**
	 * The 0-degree layout spans rows -1 to 1: top edge at -TILE_SIZE, three tiles tall.
	 */
	private void setMinHeightNormal() {
		mMinY = -TILE_SIZE;
		mHeight = 3*TILE_SIZE;
	}
	
	/**
	 * At 90 degrees every tile is at or below the origin row (rows 0 to 2), so the top edge is 0.
	 */
	private void setMinHeight90() {
		mMinY = 0;
		mHeight = 3*TILE_SIZE;
	}
	
	/**
	 * The 180- and 270-degree layouts also span rows -1 to 1, giving the same extent as 0 degrees.
	 */
	private void setMinHeight180() {
		mMinY = -TILE_SIZE;
		mHeight = 3*TILE_SIZE;
	}
	
	private void setMinHeight270() {
		mMinY = -TILE_SIZE;
		mHeight = 3*TILE_SIZE;
	}
	
	/**
	 * Tiles as (column,row) offsets: (0,0),(1,0),(0,1),(1,1),(2,1),(2,2).
	 */
	private final float[] VERTEX_90 = new float[] {
			0,			0,
			0,			TILE_SIZE,
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			2*TILE_SIZE,0,
			2*TILE_SIZE,TILE_SIZE,
			
			0,			TILE_SIZE,
			0,			2*TILE_SIZE,
			TILE_SIZE,	TILE_SIZE,
			TILE_SIZE,	2*TILE_SIZE,
			
			TILE_SIZE,	TILE_SIZE,
			TILE_SIZE,	2*TILE_SIZE,
			2*TILE_SIZE,TILE_SIZE,
			2*TILE_SIZE,2*TILE_SIZE,
			
			2*TILE_SIZE,TILE_SIZE,
			2*TILE_SIZE,2*TILE_SIZE,
			3*TILE_SIZE,TILE_SIZE,
			3*TILE_SIZE,2*TILE_SIZE,
			
			2*TILE_SIZE,2*TILE_SIZE,
			2*TILE_SIZE,3*TILE_SIZE,
			3*TILE_SIZE,2*TILE_SIZE,
			3*TILE_SIZE,3*TILE_SIZE,
	};
	
	
	/**
	 * Tiles as (column,row) offsets: (0,-1),(1,-1),(0,0),(1,0),(-1,1),(0,1).
	 */
	private final float[] VERTEX_180 = new float[] {
			0,			-TILE_SIZE,
			0,			0,
			TILE_SIZE,	-TILE_SIZE,
			TILE_SIZE,	0,
			
			TILE_SIZE,	-TILE_SIZE,
			TILE_SIZE,	0,
			2*TILE_SIZE,-TILE_SIZE,
			2*TILE_SIZE,0,
			
			0,			0,
			0,			TILE_SIZE,
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			
			TILE_SIZE,	0,
			TILE_SIZE,	TILE_SIZE,
			2*TILE_SIZE,0,
			2*TILE_SIZE,TILE_SIZE,
			
			-TILE_SIZE,	TILE_SIZE,
			-TILE_SIZE,	2*TILE_SIZE,
			0,			TILE_SIZE,
			0,			2*TILE_SIZE,
			
			0,			TILE_SIZE,
			0,			2*TILE_SIZE,
			TILE_SIZE,	TILE_SIZE,
			TILE_SIZE,	2*TILE_SIZE,
	};
	
	/**
	 * Tiles as (column,row) offsets: (-1,-1),(-1,0),(0,0),(1,0),(0,1),(1,1).
	 */
	private final float[] VERTEX_270 = new float[] {
			-TILE_SIZE,		-TILE_SIZE,
			-TILE_SIZE,		0,
			0,				-TILE_SIZE,
			0,				0,
			
			-TILE_SIZE,		0,
			-TILE_SIZE,		TILE_SIZE,
			0,				0,
			0,				TILE_SIZE,
			
			0,				0,
			0,				TILE_SIZE,
			TILE_SIZE,		0,
			TILE_SIZE,		TILE_SIZE,
			
			TILE_SIZE,		0,
			TILE_SIZE,		TILE_SIZE,
			2*TILE_SIZE,	0,
			2*TILE_SIZE,	TILE_SIZE,
			
			0,				TILE_SIZE,
			0,				2*TILE_SIZE,
			TILE_SIZE,		TILE_SIZE,
			TILE_SIZE,		2*TILE_SIZE,
			
			TILE_SIZE,		TILE_SIZE,
			TILE_SIZE,		2*TILE_SIZE,
			2*TILE_SIZE,	TILE_SIZE,
			2*TILE_SIZE,	2*TILE_SIZE,
	};
	
	/**
	 * Each tile is its own 4-vertex strip; one 24-vertex strip would join neighbouring quads with
	 * extra triangles.
	 */
	@Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
	}
	
	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		// Rounded count of rows the origin lies above the play region top: 1 for one tile above, 0
		// on the top, negative once inside.
		int tile_top = Math.round((APPEND_GAME_REGION_TOP-getY())/TILE_SIZE);
		// A rotation not within 0.01 of 0, 90, 180 or 270 matches no branch and draws nothing.
		if (Math.abs(mRotation) < 0.01f) {
			// The top tiles are in row -1, so at tile_top -1 or less every quad shows; at 0 the
			// row -1 quads (offsets 0 and 4) are skipped, at 1 only the row 1 quads remain, and
			// higher draws nothing.
			if (tile_top <= -1) {
				drawAllVertices(gl, pCamera);
			} else {
				switch (tile_top) {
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
				default:
					break;
				}
			}
			
		} else if (Math.abs(mRotation - 90.0f) < 0.01f) {
			// The top row here is 0, so every quad shows from tile_top 0; at 2 only the row 2 quad
			// at offset 20 remains.
			if (tile_top <= 0) {
				drawAllVertices(gl, pCamera);
			} else {
				
				switch (tile_top) {
				case 1:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				case 2:
					gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
					break;
				default:
					break;
				}
			}
			
		} else if (Math.abs(mRotation - 180.0f) < 0.01f) {
			// Same row split as 0 degrees: quads 0-1 in row -1, 2-3 in row 0, 4-5 in row 1.
			if (tile_top <= -1) {
				drawAllVertices(gl, pCamera);
			} else {
				switch (tile_top) {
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
				default:
					break;
				}
			}
		} else if (Math.abs(mRotation - 270.0f) < 0.01f) {
			// Only quad 0 is in row -1, so tile_top 0 keeps quads from offset 4, which includes
			// the row 0 tile at column -1.
			if (tile_top <= -1) {
				drawAllVertices(gl, pCamera);
			} else {
				switch (tile_top) {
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
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean couldRotate(float absX, float absY, boolean[] occupied, float degree) {
		return couldRotateToDegree(absX, absY, occupied, degree); 
	}
	
	/**
	 * 当前图像可否旋转至某个角度
	 * @param absX 未旋转前的绝对坐标值
	 * @param absY 未旋转前的绝对坐标值
	 * @param occupied
	 * @param degree 90的倍数 或 0.0f ，或负数
	 */
	private boolean couldRotateToDegree(float absX, float absY, boolean[] occupied, float degree) {
		// False when occupied is null; otherwise true for the current rotation, false if the
		// target layout leaves the board or hits an occupied cell, and true without any check when
		// degree_tmp is none of the four angles (for example -90 stays -90 after % 360).
		boolean couldRotate = false;
		if (occupied != null) {
			// Truncates to int first: 450 gives 90 and 360 gives 0.
			float degree_tmp = ((int)degree) % 360;
			if (Math.abs(mRotation - degree_tmp) < 0.01f) {
				// 无需旋转,实际上肯定看不到图像移动
				couldRotate = true;
				
			} else if (Math.abs(degree_tmp - 180.0f) < 0.01f) {
				// 旋转到180度
				if (absX < TILE_SIZE || absX > 8*TILE_SIZE || absY > 18*TILE_SIZE) {
					return couldRotate;
				}
				// The limits of TILE_SIZE to 8*TILE_SIZE keep the column -1 and +1 tiles within
				// columns 0 to 9, and absY up to 18*TILE_SIZE keeps the row +1 tiles at row 19 or
				// above.
				get180IndexArray(absX, absY, mIndexArray);
				// occupiedOrOutOfBound then tests the six computed cells against occupied.
				if (occupiedOrOutOfBound(mIndexArray, occupied)) {
					return couldRotate;
				}
				
				couldRotate = true;
				
			} else if (Math.abs(degree_tmp) < 0.01f) {
				// 旋转到0度
				if (absX < 0 || absX > 7*TILE_SIZE || absY > 18*TILE_SIZE) {
					return couldRotate;
				}
				// This layout reaches column +2, so absX is limited to 7*TILE_SIZE.
				getNormalIndexArray(absX, absY, mIndexArray);
				if (occupiedOrOutOfBound(mIndexArray, occupied)) {
					return couldRotate;
				}	
				
				couldRotate = true;
				
			} else if (Math.abs(degree_tmp - 90.0f) < 0.01f) {
				// 旋转到90度
				if (absX < 0 || absX > 7*TILE_SIZE || absY > 17*TILE_SIZE) {
					return couldRotate;
				}
				// This layout reaches column +2 and row +2, hence the 7- and 17-tile limits.
				get90IndexArray(absX, absY, mIndexArray);
				if (occupiedOrOutOfBound(mIndexArray, occupied)) {
					return couldRotate;
				}
				
				couldRotate = true;
				
			} else if (Math.abs(degree_tmp - 270.0f) < 0.01f) {
				// 旋转到270度
				if (absX < TILE_SIZE || absX > 8*TILE_SIZE || absY > 18*TILE_SIZE) {
					return couldRotate;
				}
				// Like 180, this layout reaches columns -1 and +1, so it uses the same limits.
				get270IndexArray(absX, absY, mIndexArray);
				if (occupiedOrOutOfBound(mIndexArray, occupied)) {
					return couldRotate;
				}
				
				couldRotate = true;
			} else {
				couldRotate = true;
			}
		}
		return couldRotate;
	}

	@Override
	public void rotateToDegree(float degree) {
		// Rotates with no bounds or collision check; rotateToDegreeImpl throws if the value is not
		// 0, 90, 180 or 270 after % 360.
		degree = ((int)degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			// 无需旋转,实际上肯定看不到图像移动
			return;
		}
		rotateToDegreeImpl(degree);
	}
	
	@Override
	public void rotateToDegree(float degree, boolean[] occupied) {
		degree = ((int)degree) % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			// 无需旋转,实际上肯定看不到图像移动
			return;
		}
		// Same play-region frame the index methods use.
		float absX = getX() - APPEND_GAME_REGION_LEFT;
		float absY = getY() - APPEND_GAME_REGION_TOP;
		// NO_ROTATE means the rotation is refused. Any other value is a horizontal shift in whole
		// cells, applied to the position before rotating.
		int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, degree);
		if (NO_ROTATE != adjustCellCnt) {
			float adjustX = adjustCellCnt * TILE_SIZE;
			// The shift is applied before the layout changes, so later index lookups use the
			// shifted column.
			setPosition(getX() + adjustX, getY());
			rotateToDegreeImpl(degree);
		}
	}
	
	@Override
	public void rotateClockWise(boolean[] occupied) {
		// For example 270 + 90 = 360 wraps to 0.
		float degree = ((int)(mRotation+90.0f)) % 360;
		rotateClockwise(occupied, degree, 2);
	}
	
	@Override
	public float[] getDeltaCoord() {
		// Fills the shared mDeltaCoord in place, so each call returns the same array with new
		// values; it throws for any rotation other than the four.
		if (Math.abs(mRotation) < 0.01f) {
			mDeltaCoord[0] = 1.5f*TILE_SIZE;
			mDeltaCoord[1] = 0.5f*TILE_SIZE;
		} else if (Math.abs(mRotation-90.0f) < 0.01f) {
			mDeltaCoord[0] = 1.5f*TILE_SIZE;
			mDeltaCoord[1] = 1.5f*TILE_SIZE;
		} else if (Math.abs(mRotation-180.0f) < 0.01f) {
			mDeltaCoord[0] = 0.5f*TILE_SIZE;
			mDeltaCoord[1] = 0.5f*TILE_SIZE;
		} else if (Math.abs(mRotation-270.0f) < 0.01f) {
			mDeltaCoord[0] = 0.5f*TILE_SIZE;
			mDeltaCoord[1] = 0.5f*TILE_SIZE;
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		return mDeltaCoord;
	}
	
	@Override
	public int getTileCount() {
		// Matches the six quads and six index entries.
		return 6;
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
	
	/**
	 * A null outArray is left alone; the position always comes from the current getX/getY, so a
	 * rotation passed here is tested without any horizontal shift.
	 */
	private void getTileIndexImpl(float degree, int outArray[]) {
		if (outArray != null) {
			float absX = getX() - APPEND_GAME_REGION_LEFT;
			float absY = getY() - APPEND_GAME_REGION_TOP;
			if (Math.abs(degree) < 0.01f) {
				getNormalIndexArray(absX, absY, outArray);
			} else if (Math.abs(degree - 90.0f) < 0.01f) {
				get90IndexArray(absX, absY, outArray);
			} else if (Math.abs(degree - 180.0f) < 0.01f) {
				get180IndexArray(absX, absY, outArray);
			} else if (Math.abs(degree - 270.0f) < 0.01f) {
				get270IndexArray(absX, absY, outArray);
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
		// updateVertexBuffer is needed so the buffer holds VERTEX_NORMAL and not the last
		// rotation's array.
		mVertexArray = VERTEX_NORMAL;
		updateVertexBuffer();
		setMinHeightNormal();
	}
	
	@Override
	public void rotateAtRandom() {
		// nextInt(4) is already 0 to 3, so % 4 keeps the value and the default case is never
		// reached; the rotation is set with no occupied check.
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
		default:
			break;
		}
		updateVertexBuffer();
	}
	
	private void getNormalIndexArray(float absX, float absY, int outArray[]) {
		// Example: absX = 3*TILE_SIZE, absY = 5*TILE_SIZE gives column 3, firstIndex 53 and cells
		// 44, 45, 53, 54, 63, 64, matching VERTEX_NORMAL's quad order.
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		outArray[0] = firstIndex - 10 + 1;
		outArray[1] = outArray[0] + 1;
		outArray[2] = firstIndex;
		outArray[3] = firstIndex + 1;
		outArray[4] = firstIndex + 10;
		outArray[5] = outArray[4] + 1;
	}
	
	private void get90IndexArray(float absX, float absY, int outArray[]) {
		// With firstIndex 53 this gives 53, 54, 63, 64, 65, 75, matching VERTEX_90's quad order.
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		outArray[0] = firstIndex;
		outArray[1] = firstIndex + 1;
		outArray[2] = outArray[0] + 10;
		outArray[3] = outArray[2] + 1;
		outArray[4] = outArray[3] + 1;
		outArray[5] = outArray[4] + 10;
	}
	
	private void get180IndexArray(float absX, float absY, int outArray[]) {
		// With firstIndex 53 this gives 43, 44, 53, 54, 62, 63.
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		outArray[0] = firstIndex - 10;
		outArray[1] = outArray[0] + 1;
		outArray[2] = firstIndex;
		outArray[3] = firstIndex + 1;
		outArray[4] = firstIndex + 10 - 1;
		outArray[5] = outArray[4] + 1;
	}
	
	private void get270IndexArray(float absX, float absY, int outArray[]) {
		// With firstIndex 53 this gives 42, 52, 53, 54, 63, 64.
		int col = (int)(absX / TILE_SIZE);
		int firstIndex = (int)(absY / TILE_SIZE) * 10 + col;
		outArray[0] = firstIndex - 10  - 1;
		outArray[1] = firstIndex - 1;
		outArray[2] = firstIndex;
		outArray[3] = firstIndex + 1;
		outArray[4] = firstIndex + 10;
		outArray[5] = outArray[4] + 1;
	}
	
	/**
	 * 执行实际的旋转动作，外部用来切换图片
	 * @param degree
	 */
	@Override
	protected void rotateToDegreeImpl(float degree) {
		// Unlike rotateToDegree, this applies no % 360, so degree must already be within 0.01 of
		// 0, 90, 180 or 270, or a RuntimeException is thrown.
		if (Math.abs(degree - mRotation) < 0.01f) {
			// 无需旋转,实际上肯定看不到图像移动
			return;
		}
		if (Math.abs(degree - 90.0f) < 0.01f) {
			mRotation = 90;
			mVertexArray = VERTEX_90;
			setMinHeight90();
		} else if (Math.abs(degree - 180.0f) < 0.01f) {
			mRotation = 180;
			mVertexArray = VERTEX_180;
			setMinHeight180();
		} else if (Math.abs(degree - 270.0f) < 0.01f) {
			mRotation = 270;
			mVertexArray = VERTEX_270;
			setMinHeight270();
		} else if (Math.abs(degree) < 0.01f){
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			setMinHeightNormal();
		} else {
			throw new RuntimeException("invalid rotate value: " + mRotation);
		}
		// Runs once after any branch so the buffer picks up the newly selected vertex array.
		updateVertexBuffer();
	}

}
