/*
 * Defines a three-tile falling piece drawn with OpenGL ES in four 90-degree layouts, and maps it
 * onto a board table indexed row * 10 + column. Each layout is a precomputed vertex array of three
 * quads. The current rotation in mRotation selects together the vertex array, the vertical bounds
 * mMinY/mHeight, the tile-index formula and the centre offset, so every rotation change must
 * update all of them and then refresh the vertex buffer. Rotation requests first test the target
 * layout against the boolean table, possibly shifting the piece sideways, before switching layout.
 * While the piece sits partly above the game region, drawing skips the tiles still above it.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class CounterSevenShape extends TetrisShape{
	private static final String TAG = "CounterSevenShape";
	
	/**
	 * Tile indices for the current position, filled by getTileIndex() but also overwritten by the
	 * rotation check, so an array returned from getTileIndex() changes after couldRotate runs.
	 */
	protected final int[] mIndexArray = new int[3];
	/**
	 * Separate output for getTileIndex(float), so probing another rotation leaves mIndexArray
	 * untouched.
	 */
	protected int[] mTmpIndices = new int[3]; 

	private final float[] VERTEX_NORMAL;
	private final float[] VERTEX_90;
	private final float[] VERTEX_180;
	private final float[] VERTEX_270;
	
	public CounterSevenShape(float pX, float pY,
			TiledTextureRegion tiledTextureRegion, 
			final TiledTextureRegion tiledTextureRegionBg,
			GameActivity gameActivity) {
		super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 6, gameActivity);
		
		// Each block is four x,y vertices (top-left, bottom-left, top-right, bottom-right) for a
		// triangle strip, offset from the shape origin; upright the blocks sit at tiles (1,0),
		// (0,1) and (0,2). Block order must match the index formulas below and the strip offsets
		// 0, 4 and 8.
		VERTEX_NORMAL = new float[] {
      			//1st block
      			TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 
      			TILE_SIZE * 2, 0, TILE_SIZE * 2, TILE_SIZE,
      			//2nd block
      			0, TILE_SIZE, 0, TILE_SIZE * 2, 
      			TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE * 2,
      			//3rd block
      			0, TILE_SIZE * 2, 0, TILE_SIZE * 3, 
      			TILE_SIZE, TILE_SIZE * 2, TILE_SIZE, TILE_SIZE * 3,
		      };
		
		// Blocks at tiles (0,1), (1,1) and (2,2); row 0 is empty, which is why this layout uses
		// mMinY = TILE_SIZE.
		VERTEX_90 = new float[] {
			//1st block
			0, TILE_SIZE, 0, TILE_SIZE * 2, 
			TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE * 2,
			//2nd block
			TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE * 2, 
			TILE_SIZE * 2, TILE_SIZE, TILE_SIZE * 2, TILE_SIZE * 2,
			//3rd block
			TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 3, 
			TILE_SIZE * 3, TILE_SIZE * 2, TILE_SIZE * 3, TILE_SIZE * 3,
		};
		
		// Blocks at tiles (1,0), (1,1) and (0,2).
		VERTEX_180 = new float[] {
				//1st block
				TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 
				TILE_SIZE * 2, 0, TILE_SIZE * 2, TILE_SIZE,
				//2nd block
				TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE * 2, 
				TILE_SIZE * 2, TILE_SIZE, TILE_SIZE * 2, TILE_SIZE * 2,
				//3rd block
				0, TILE_SIZE * 2, 0, TILE_SIZE * 3, 
				TILE_SIZE, TILE_SIZE * 2, TILE_SIZE, TILE_SIZE * 3,
		};
		
		// Blocks at tiles (0,1), (1,2) and (2,2); like the 90 layout it uses rows 1 and 2 only.
		VERTEX_270 = new float[] {
				//1st block
				0, TILE_SIZE, 0, TILE_SIZE * 2, 
				TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE * 2,
				//2nd block
				TILE_SIZE, TILE_SIZE * 2, TILE_SIZE, TILE_SIZE * 3, 
				TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 3,
				//3rd block
				TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 2, TILE_SIZE * 3, 
				TILE_SIZE * 3, TILE_SIZE * 2, TILE_SIZE * 3, TILE_SIZE * 3,
		};
		
		mVertexArray = VERTEX_NORMAL;
		// 4 bytes per float
		TetrisVertexBuffer vb = new TetrisVertexBuffer(mVertexArray.length * 4, GL11.GL_STATIC_DRAW);
		setVertexBuffer(vb);
		this.updateVertexBuffer();
		this.setMinHeightNormal();
	}
	
	/**
	 * mMinY is the offset of the first occupied row and mHeight the occupied height; each setter
	 * matches the rows its vertex array uses.
	 */
	private void setMinHeightNormal(){
		mMinY = 0f;
		mHeight = TILE_SIZE * 3;
	}
	
	private void setMinHeight90(){
		mMinY = TILE_SIZE;
		mHeight = TILE_SIZE * 2;
	}
	
	private void setMinHeight180(){
		mMinY = 0;
		mHeight = TILE_SIZE * 3;
	}
	
	private void setMinHeight270(){
		mMinY = TILE_SIZE;
		mHeight = TILE_SIZE * 2;
	}

	/**
	 * Each block is its own four-vertex strip, so separate calls keep the three quads from being
	 * joined by extra triangles.
	 */
	@Override
	protected void drawAllVertices(GL10 gl, Camera pCamera) {
		//1st block
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
		
		//2nd block
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
		
		//3rd block
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
	}
	
	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		// Counts whole rows the origin sits above the game region top, rounded; e.g. an origin one
		// tile above gives 1, hiding row 0.
		int dist = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
		if (Math.abs(mRotation) < 0.01f) {
			//normal shape
			if (dist <= 0) {
				super.drawVertices(gl, pCamera);
			} else {
				// Upright, rows 0, 1 and 2 hold blocks 1, 2 and 3; dist 1 hides block 1, dist 2
				// leaves only block 3, and dist 3 or more draws nothing.
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				case 2:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				default:
					break;
				}
			}
		} else if(Math.abs(mRotation -90) < 0.01f){
			//rotate 90 degree
			if (dist <= 1) {
				// Row 0 is empty in this layout, so hiding it (dist 1) still shows every block.
				super.drawVertices(gl, pCamera);
			} else {
				// dist 2 hides row 1 as well, leaving only block 3 in row 2.
				switch (dist) {
				case 2:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				default:
					break;
				}
			}
		} else if (Math.abs(mRotation - 180) < 0.01f) {
			//rotate 180 degree
			if (dist <= 0) {
				super.drawVertices(gl, pCamera);
			} else {
				switch (dist) {
				case 1:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				case 2:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				default:
					break;
				}
			}
		} else if (Math.abs(mRotation - 270) < 0.01f) {
			//rotate 270 degree
			if (dist <= 1) {
				super.drawVertices(gl, pCamera);
			} else {
				// Blocks 2 and 3 both sit in row 2, so dist 2 hides only block 1.
				switch (dist) {
				case 2:
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
					gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void rotateToDegree(float degree, boolean[] table) {
		// The int cast and mod fold e.g. 450 into 90; a request for the current rotation does
		// nothing.
		degree = (int)degree % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			return;
		}
		
		float absX = getX() - APPEND_GAME_REGION_LEFT;
		float absY = getY() - APPEND_GAME_REGION_TOP;
		int adjustCellCnt = checkRotateRange(absX, absY, table, 2, degree);
		// NO_ROTATE means no position fits the new rotation. Any other value is a shift in whole
		// columns, applied before the layout changes.
		if (NO_ROTATE == adjustCellCnt) {
			return;
		} else {
			float adjustX = adjustCellCnt * TILE_SIZE;
			// The shift is applied before the layout switch, so the new layout appears at the
			// adjusted column; e.g. -1 moves the piece one tile left.
			this.setPosition(getX() + adjustX, getY());
			rotateToDegreeImpl(degree);
		}
	}
	
	@Override
	public void rotateClockWise(boolean[] table){
		// 270 + 90 wraps to 0.
		float degree = (int)(mRotation + 90) % 360;
		rotateClockwise(table, degree, 2);
	}
	
	@Override
	public boolean couldRotate(float absX, float absY, boolean[] table, float degree){
		return couldRotateToDegree(absX, absY, table, degree);
	}

	private boolean couldRotateToDegree(float absX, float absY, boolean[] table, float degree){
		// Without a board table no rotation is allowed.
		if (table == null) {
			return false;
		}
		degree = (int)degree % 360;
		// Staying in the current rotation always fits.
		if (Math.abs(mRotation - degree) < 0.01f) {
			return true;
		}
		
		if (Math.abs(degree - 180) < 0.01f) {
			//rotate 180 degree
			if (absX < 0 || absX > 8 * TILE_SIZE || absY > TILE_SIZE * 17) {
				return false;
			}
			get180IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, table)) {
				return false;
			}
		} else if (Math.abs(degree) < 0.01f) {
			//normal shape
			if (absX < 0 || absX > 8 * TILE_SIZE || absY > TILE_SIZE * 17) {
				return false;
			}
			getNormalIndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, table)) {
				return false;
			}
		} else if (Math.abs(degree - 90) < 0.01f) {
			//rotate 90 degree
			if (absX < 0 || absX > TILE_SIZE * 7 || absY > TILE_SIZE * 17) {
				return false;
			}
			get90IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, table)) {
				return false;
			}
		} else if (Math.abs(degree - 270) < 0.01f) {
			//rotate 270 degree
			if (absX < 0 || absX > TILE_SIZE * 7 || absY > TILE_SIZE * 17) {
				return false;
			}
			get270IndexArray(absX, absY, mIndexArray);
			if (occupiedOrOutOfBound(mIndexArray, table)) {
				return false;
			}
		}
		// A degree matching none of the four layouts falls through and is reported as possible.
		return true;
	}

	@Override
	protected void rotateToDegreeImpl(float degree) {
		if (Math.abs(degree - 90) < 0.01f) {
			mRotation = 90;
			mVertexArray = VERTEX_90;
			this.setMinHeight90();
		} else if (Math.abs(degree - 180) < 0.01f) {
			mRotation = 180;
			mVertexArray = VERTEX_180;
			this.setMinHeight180();
		} else if (Math.abs(degree - 270) < 0.01f) {
			mRotation = 270;
			mVertexArray = VERTEX_270;
			this.setMinHeight270();
		} else if (Math.abs(degree) < 0.01f) {
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			this.setMinHeightNormal();
		} else {
			// Any other degree throws, so callers must pass a value already folded to 0, 90, 180
			// or 270.
			throw new RuntimeException("invalid rotate value: " + mRotation);
		}
		this.updateVertexBuffer();
	}
	
	@Override
	public void reset(){
		// Restores the upright layout, buffer and bounds; mRotation is not set here.
		super.reset();
		mVertexArray = VERTEX_NORMAL;
		this.updateVertexBuffer();
		this.setMinHeightNormal();
	}

	@Override
	public void rotateToDegree(float degree) {
		// Unlike the table overload, this switches layout without any collision or bounds check.
		degree = (int)degree % 360;
		if (Math.abs(degree - mRotation) < 0.01f) {
			return;
		}
		
		rotateToDegreeImpl(degree);
	}

	@Override
	public float[] getDeltaCoord() {
		// Returns the centre of the occupied tiles relative to the origin: upright they span x
		// 0..2 and y 0..3 tiles, centre (1, 1.5); at 90 and 270 they span x 0..3 and y 1..3,
		// centre (1.5, 2). The shared mDeltaCoord array is overwritten on each call.
		if(Math.abs(mRotation ) < 0.01f) {
			//0 degree
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = 1.5f * TILE_SIZE;
		} else if(Math.abs(mRotation - 90) < 0.01f) {
			//90 degree
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = 2f * TILE_SIZE;
		} else if (Math.abs(mRotation - 180) < 0.01f) {
			//180 degree
			mDeltaCoord[0] = TILE_SIZE;
			mDeltaCoord[1] = 1.5f * TILE_SIZE;
		} else if (Math.abs(mRotation - 270) < 0.01f) {
			//270 degree
			mDeltaCoord[0] = 1.5f * TILE_SIZE;
			mDeltaCoord[1] = 2f * TILE_SIZE;
		} else {
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		
		return mDeltaCoord;
	}

	@Override
	public int[] getTileIndex(float rotation) {
		// Indices for a given rotation at the current position, without changing mRotation.
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;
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
	public int[] getTileIndex(){
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;

		if(Math.abs(mRotation) < 0.01f){
			this.getNormalIndexArray(absX, absY, mIndexArray);
		}else if(Math.abs(mRotation - 90) < 0.01f){
			this.get90IndexArray(absX, absY, mIndexArray);
		}else if(Math.abs(mRotation -180) < 0.01f){
			this.get180IndexArray(absX, absY, mIndexArray);
		}else if(Math.abs(mRotation - 270) < 0.01f){
			this.get270IndexArray(absX, absY, mIndexArray);
		}else{
			throw new RuntimeException("invalid rotation: " + mRotation);
		}
		
		return mIndexArray;
	}
	
	private void getNormalIndexArray(float absX, float absY, int[] outArray){
		// Tile (row, col) is index row * 10 + col; e.g. absX of 3 tiles and absY of 5 tiles give
		// col 3, firstIndex 53 and indices 54, 63, 73. Truncation picks the tile containing the
		// origin.
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = ((int)(absY/ TILE_SIZE)) * 10 + col;
		outArray[0] = firstIndex + 1;
		outArray[1] = firstIndex + 10;
		outArray[2] = firstIndex + 20;
	}
	
	private void get90IndexArray(float absX, float absY, int[] outArray){
		int col = (int) (absX / TILE_SIZE);
		// The extra row skips the empty row 0 of this layout, so outArray[0] is tile (0,1).
		int firstIndex = (1 + (int)(absY / TILE_SIZE)) * 10
				+ col;
		outArray[0] = firstIndex;
		outArray[1] = firstIndex + 1;
		outArray[2] = firstIndex + 2 + 10;
	}
	
	private void get180IndexArray(float absX, float absY, int[] outArray){
		int col = (int) (absX / TILE_SIZE);
		int firstIndex = ((int)(absY/ TILE_SIZE)) * 10 + col;
		outArray[0] = firstIndex + 1;
		outArray[1] = firstIndex + 10 + 1;
		outArray[2] = firstIndex + 20;
	}
	
	private void get270IndexArray(float absX, float absY, int[] outArray){
		int col = (int) (absX / TILE_SIZE);
		// Offsets +10, +21 and +22 are tiles (0,1), (1,2) and (2,2), matching VERTEX_270.
		int firstIndex = ((int)(absY/ TILE_SIZE)) * 10 + col;
		outArray[0] = firstIndex + 10;
		outArray[1] = firstIndex + 20 + 1;
		outArray[2] = firstIndex + 20 + 2;
	}

	@Override
	public int[] getNextRotateIndex() {
		return null;
	}

	@Override
	public int getTileCount() {
		// Matches the three blocks in every vertex array and the three-entry index arrays.
		return 3;
	}

	@Override
	public void rotateAtRandom() {
		// nextInt(4) already yields 0 to 3, so each layout is equally likely; the board table is
		// not consulted.
		int iRet = mRandom.nextInt(4) % 4;
		switch(iRet){
		case 0:
			//normal
			mRotation = 0;
			mVertexArray = VERTEX_NORMAL;
			this.setMinHeightNormal();
			break;
		case 1:
			//rotate 90
			mRotation = 90;
			mVertexArray = VERTEX_90;
			this.setMinHeight90();
			break;
		case 2:
			//rotate 180 
			mRotation = 180;
			mVertexArray = VERTEX_180;
			this.setMinHeight180();
			break;
		case 3:
			//rotate 270
			mRotation = 270;
			mVertexArray = VERTEX_270;
			this.setMinHeight270();
			break;
		}
		
		// One buffer upload after the switch covers whichever layout was picked.
		this.updateVertexBuffer();
	}
}
