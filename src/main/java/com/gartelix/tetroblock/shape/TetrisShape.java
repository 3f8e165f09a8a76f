/*
 * Draws and moves one falling block shape, built from square tiles, on an AndEngine scene, and
 * tests whether it may rotate against a board occupancy array. Subclasses supply the vertex data
 * in mVertexArray as 8 floats per tile, and onManagedDraw draws it up to four times per frame:
 * background, foreground, an optional faint shadow at the landing row, and an optional clipped "up
 * part" copy. The move methods keep mY and mDropDistance in step, so the shadow and dropStraight
 * use the same landing row. Rotation goes through rotateClockwise, which walks lifts and sideways
 * shifts through checkRotateDistinct and couldRotate before calling the subclass's
 * rotateToDegreeImpl.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.api.util.Debug;
import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.GLShape;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.VertexBuffer;

public abstract class TetrisShape extends GLShape {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final String TAG = "TetrisShape";
	
	/**
	 * One tile is a quad of 4 vertices with x and y each, so 8 floats. The up-part clipping reads
	 * groups of this size, and drawVerticesLocal draws each group as one 4-vertex strip.
	 */
	private static final int VERTEX_GROUP_STRIDE = 8;
	
	/**
	 * Shape ids: SHAPE_INVALID is -1, and the real shapes run from 0 to SHAPE_CNT - 1.
	 */
	public static final int SHAPE_INVALID = -1;
	public static final int SHAPE_Z = 0;
	public static final int SHAPE_COUNTER_Z = 1;
	public static final int SHAPE_L_SMALL = 2;
	public static final int SHAPE_LINE_SHORT = 3;
	public static final int SHAPE_LINE_LONG = 4;
	public static final int SHAPE_SEVEN = 5;
	public static final int SHAPE_COUNTER_SEVEN = 6;
	public static final int SHAPE_CUBIC_RIGHT = 7;
	public static final int SHAPE_CUBIC_LEFT = 8;
	public static final int SHAPE_CUBIC_RIGHT_PLUS = 9;
	public static final int SHAPE_CUBIC_LEFT_PLUS = 10;
	
	public static final int SHAPE_CNT = 11;
	
	// Rotate
	protected static final int NO_ROTATE = -100;
	/**
	 * Highest number of cells rotateClockwise will lift the shape while looking for a fit.
	 * NO_ROTATE is the sentinel the checkRotate methods return when nothing fits, and it lies far
	 * outside any real shift.
	 */
	protected final int ROTATE_MOVE_UP = 5;
	
	// ===========================================================
	// Fields
	// ===========================================================
	protected final float TILE_SIZE;
	/**
	 * Screen offset of the play area's left and top edges, copied once from the activity. Rotation
	 * checks subtract it to get board-relative positions.
	 */
	protected final int APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP;
	
	private int mTileIndex;
	private VertexBuffer mVertexBuffer;
	/**
	 * Clipped copy of mVertexArray used for the up-part overlay, allocated on first use with the
	 * same length as mVertexArray.
	 */
	private float[] mPartVertexArray;
	private TetrisVertexBuffer mPartVertexBuffer;
	private TiledTextureRegion mTextureRegion;
	private TiledTextureRegion mTextureRegionBg;
	
	// Use to draw shadow.
	private int mDropDistance;
	/**
	 * When true, onManagedDraw also draws a faint copy mDropDistance rows below the shape.
	 */
	private boolean mDrawShadow;
	/**
	 * Tile quads as x,y pairs relative to the shape's position, 8 floats per tile.
	 * onUpdateVertexBuffer sends it to the GL buffer.
	 */
	protected float[] mVertexArray;	
	protected float[] mRotateCenter= new float[2];
	protected float[] mOutArr = new float[2];
	protected float[] mDeltaCoord = new float[2];
	// whether this shape has been added to scene.
	private boolean mAddToScene;
	protected Random mRandom = new Random();
	
	/**
	 * Starts at -1, but the constructor always overwrites it with the given index.
	 */
	private int mIndex = -1;
	
	// for get up part of shape's portion
	protected float mMinY;
	/**
	 * setUpPartPortion uses mMinY and mHeight to turn a 0..1 portion into a local Y cut line.
	 */
	protected float mHeight;
	/**
	 * Number of vertices (not floats) in the up-part buffer. Zero means the up-part overlay is not
	 * drawn.
	 */
	private int mUpPartPointLen;
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public TetrisShape(final float pX, final float pY, 
			TiledTextureRegion region, TiledTextureRegion regionBg, int index, GameActivity activity) {
		// Tile size and area offsets are read from the activity once and stay fixed for this
		// shape.
		super(pX, pY);
		
		mTextureRegion = region;
		mTextureRegionBg= regionBg;
		
		TILE_SIZE = activity.TILE_SIZE;
		mIndex = index;
		APPEND_GAME_REGION_LEFT = activity.APPEND_GAME_REGION_LEFT;
		APPEND_GAME_REGION_TOP = activity.APPEND_GAME_REGION_TOP;
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public void setTextureRegion(TiledTextureRegion region, TiledTextureRegion regionBg) {
		mTextureRegion = region;
		mTextureRegionBg = regionBg;
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	public void setVertexBuffer(final VertexBuffer vertexBuffer) {
		mVertexBuffer = vertexBuffer;
		// Registers the buffer with the active BufferObjectManager so it is loaded into GL memory.
		BufferObjectManager.getActiveInstance().loadBufferObject(mVertexBuffer);
	}
	
	/**
	 * Needs a TetrisVertexBuffer to have been set through setVertexBuffer. Any other buffer type
	 * fails the cast.
	 */
	public void requestUpdateCoord(float[] coords) {
		((TetrisVertexBuffer) this.getVertexBuffer()).onUpdate(coords);
	}
	
	/**
	 * Does not change mAddToScene. That flag changes only through setAddToScene.
	 */
	public void addToScene(Scene scene) {
		if (scene != null) {
			scene.getBottomLayer().addEntity(this);
		}
	}
	
	protected abstract void drawAllVertices(final GL10 pGL, final Camera pCamera);
	
	public abstract float[] getDeltaCoord();
	
	public abstract int getTileCount();
	
	public void setTileIndex(final int index) {
		mTileIndex = index;
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void removeFromScene(Scene scene) {
		scene.getBottomLayer().removeEntity(this);
	}
	
	/**
	 * mDropDistance counts the rows still left to the landing spot, so each row down uses one up
	 * and each row up adds one back.
	 */
	public void moveDownOneCell() {
		mY += TILE_SIZE;
		
		mDropDistance -= 1;
	}
	
	public void moveUpOneCell() {
		mY -= TILE_SIZE;
		
		mDropDistance += 1;
	}
	
	/**
	 * Jumps straight to the landing row. For example, with a drop distance of 3 and a tile size of
	 * 20, mY grows by 60 and the distance becomes 0.
	 */
	public void dropStraight() {
		mY += TILE_SIZE * mDropDistance;
		mDropDistance = 0;
	}
	
	/**
	 * Sideways moves leave mDropDistance as it was, so it holds only until setDropDistance is
	 * called again.
	 */
	public void moveLeftOneCell() {
		this.mX -=  TILE_SIZE;
	}
	
	public void moveRightOneCell() {
		this.mX +=  TILE_SIZE;
	}
	
	public void moveLeftForCell(int cellCnt) {
		this.mX -=  TILE_SIZE * cellCnt;
	}
	
	public void moveRightForCell(int cellCnt) {
		this.mX +=  TILE_SIZE * cellCnt;
	}
	
	public void setDropDistance(final int distance) {
		mDropDistance = distance;
	}
	
	public int getDropDistance() {
		return mDropDistance;
	}
	
	@Override
	public void reset() {
		// Clears the shadow and the up-part overlay too, so a reused shape starts with neither.
		this.resetPhysics();
		// the subclasses put the 0 degree vertices back, so the rotation goes back with them
		mRotation = 0;
		
		mDropDistance = 0;
		mDrawShadow = false;
		mUpPartPointLen = 0;
	}
	
	public void setWholeShape(boolean whole) {
	}
	
	/**
	 * A portion of 0 or less hides the overlay, and a portion above 1 is clamped to the full
	 * height.
	 */
	public void setUpPartPortion(float portion) {
		if (portion <= 0) {
			mUpPartPointLen = 0;
		} else {
			if (portion > 1) {
				portion = 1;
			}
			
			// For example, with mMinY 0, mHeight 40 and portion 0.25, the cut line sits at local Y
			// 10.
			float dist = mHeight * portion + mMinY;
			
			computeUpPartVertex(dist, portion);
		}
	}
	
	/**
	 * Returns the Y that lies the given fraction down from the topmost vertex. It scans the odd
	 * indices, which hold Y values. For example, min 0, max 40 and portion 0.5 give 20.
	 */
	private float computeDist(float portion) {
		if (portion <= 0) {
			return 0.0f;
		}
		
		if (mVertexArray == null || mVertexArray.length == 0) {
			Debug.e(TAG, "null or 0 length mVertexArray when calling computeDist("+ portion + ")");
			
			return 0.0f;
		}
		
		int len = mVertexArray.length;
		float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < len; ++i) {
			if (i % 2 == 1) {
				float item = mVertexArray[i];
				if (item < minY) {
					minY = item;
				}
				if (item > maxY) {
					maxY = item;
				}
			}
		}
		
		float dist = (maxY - minY) * portion;
		return minY + dist;
	}
	
	/**
	 * Builds the part of each tile that lies above the cut line dist, writes it to the part
	 * buffer, and returns its vertex count.
	 */
	private int computeUpPartVertex(float dist, float portion) {
		if (portion <= 0) {
			Debug.i(TAG, "portion < 0: " + portion + ", when calling computeUpPartVertex()");
			
			return 0;
		}
		
		// Allocate memory.
		if (mPartVertexArray == null) {
			// mVertexArray must already be filled here, because its length sets the size of the
			// part array.
			mPartVertexArray = new float[mVertexArray.length];
			// The size is given in bytes, at 4 bytes per float.
			mPartVertexBuffer = new TetrisVertexBuffer(4 * mPartVertexArray.length
				, GL11.GL_STATIC_DRAW);
			BufferObjectManager.getActiveInstance().loadBufferObject(mPartVertexBuffer);
		}
		
		// The play area's top edge in this shape's local Y. Tiles whose first Y is above it are
		// left out, because they sit above the visible area.
		float relativeDist = APPEND_GAME_REGION_TOP - this.getY();
		int len = 0;
		int originalVertexSize = mVertexArray.length;
		for (int i = 0; i < originalVertexSize; i += VERTEX_GROUP_STRIDE) {			
			// mVertexArray[i + 1] is the tile's first Y. A tile is skipped when it starts at or
			// below the cut line, or above the area's top.
			if (mVertexArray[i + 1] >= dist
					|| mVertexArray[i + 1] < relativeDist) {
				continue;
			}
			
			mPartVertexArray[len++] = mVertexArray[i];
			mPartVertexArray[len++] = mVertexArray[i + 1]; // Y
			mPartVertexArray[len++] = mVertexArray[i + 2];
			// If the cut line is below the tile's lower edge, the whole quad is kept. Otherwise
			// the lower vertices (Y at i+3 and i+7) are pulled up to dist. Vertices 0 and 2 keep
			// their Y, so this assumes they are the upper pair.
			if (dist > mVertexArray[i + 3]) {
				mPartVertexArray[len++] = mVertexArray[i + 3]; // Y.
				mPartVertexArray[len++] = mVertexArray[i + 4];
				mPartVertexArray[len++] = mVertexArray[i + 5];
				mPartVertexArray[len++] = mVertexArray[i + 6];
				mPartVertexArray[len++] = mVertexArray[i + 7]; // Y.
			} else {
				mPartVertexArray[len++] = dist;
				mPartVertexArray[len++] = mVertexArray[i + 4];
				mPartVertexArray[len++] = mVertexArray[i + 5];
				mPartVertexArray[len++] = mVertexArray[i + 6];
				mPartVertexArray[len++] = dist;
			}
		}
		
		mPartVertexBuffer.onUpdate(mPartVertexArray);
		// Each vertex is two floats. For example, 3 kept tiles give 24 floats, which is 12
		// vertices.
		mUpPartPointLen = len / 2;
		
		return mUpPartPointLen;
	}
	
	public void drawShadow(boolean isDraw) {
		mDrawShadow = isDraw;
	}

	@Override
	public VertexBuffer getVertexBuffer() {
		return mVertexBuffer;
	}

	@Override
	protected boolean isCulled(final Camera pCamera) {
		return false;
	}

	@Override
	public float getWidth() {
		return 0.0F;
	}

	@Override
	public float getHeight() {
		return 0.0F;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return null;
	}

	@Override
	public float getBaseWidth() {
		return 0.0F;
	}

	@Override
	public float getBaseHeight() {
		return 0.0F;
	}

	// Two shapes collide when they share at least one tile index.
	@Override
	public boolean collidesWith(IShape pOtherShape) {
		// Any IShape other than a TetrisShape fails this cast. Every index pair is compared, so
		// the cost is the product of the two tile counts.
		TetrisShape otherShape = (TetrisShape) pOtherShape;
		int[] thisIndices = this.getTileIndex();
		int[] otherIndices = otherShape.getTileIndex();
		for (int i = 0; i < otherIndices.length; ++i) {
			for (int thisIndex : thisIndices) {
				if (thisIndex == otherIndices[i]) {
					return true;
				}
			}
		}
		
		return false;
	}

	// Bounding box of the vertices, widened by half a tile on each side.
	@Override
	public boolean contains(float px, float py) {
		// Throws if mVertexArray is null or shorter than 2 floats. Indices 0 and 1 seed the box,
		// and the loop starts at 2.
		float leftMostX = mVertexArray[0];
		float topMostY = mVertexArray[1];
		float rightMostX = mVertexArray[0];
		float bottomMostY = mVertexArray[1];
		// Even indices are X and odd indices are Y.
		for (int i = 2; i < mVertexArray.length; ++i) {
			float item = mVertexArray[i];
			if (i % 2 == 0) {
				if (item < leftMostX) {
					leftMostX = item;
				} else if (item > rightMostX) {
					rightMostX = item;
				}
			} else if (item < topMostY) {
				topMostY = item;
			} else if (item > bottomMostY) {
				bottomMostY = item;
			}
		}
		
		// For example, vertex X values from 0 to 40 with a tile size of 20 give a local X range of
		// -10 to 50 before mX is added.
		float margin = TILE_SIZE * 0.5F;
		leftMostX -= margin;
		topMostY -= margin;
		rightMostX += margin;
		bottomMostY += margin;
		
		// Moves the local box to scene coordinates using the shape's position only. Rotation and
		// scale are not applied.
		leftMostX += mX;
		topMostY += mY;
		rightMostX += mX;
		bottomMostY += mY;
		
		return leftMostX <= px && px <= rightMostX && topMostY <= py && py <= bottomMostY;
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
	protected void onUpdateVertexBuffer() {
		((TetrisVertexBuffer) this.getVertexBuffer()).onUpdate(mVertexArray);
	}

	/**
	 * Left empty, so mRotation never turns the drawing through GL. A rotated look has to come from
	 * the vertex data itself.
	 */
	@Override
	protected void applyRotation(GL10 pGL) {
		
	}

	/**
	 * Drawing order matters. The shadow reuses the vertex pointer set at the top, and the up part
	 * comes last because onApplyVerticesLocal rebinds the pointer to the part buffer.
	 */
	@Override
	protected void onManagedDraw(GL10 pGL, Camera pCamera) {		
		/* Translate. */
		pGL.glPushMatrix();
		
		// Binds the main vertex buffer before the transform is applied, and every pass up to the
		// shadow uses it.
		this.onApplyVertices(pGL);
		this.onApplyTransformations(pGL);
		
		// First draw background.
		if (mTextureRegionBg != null) {
			mTextureRegionBg.setCurrentTileIndex(0, 0);
			mTextureRegionBg.onApply(pGL);
			// The ZERO, ONE_MINUS_SRC_COLOR blend leaves no source colour and scales the
			// framebuffer by the inverse of the texture colour, darkening the spot before the
			// foreground goes on top.
			GLHelper.blendFunction(pGL, GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
			this.drawVertices(pGL, pCamera);
		}
		
		// Then draw foreground.
		if (mTextureRegion != null) {
			mTextureRegion.setCurrentTileIndex(mTileIndex);
			mTextureRegion.onApply(pGL);
		}
		// The foreground uses the shape's own blend settings and the tile chosen by setTileIndex.
		GLHelper.blendFunction(pGL, this.mSourceBlendFunction, this.mDestinationBlendFunction);
		this.drawVertices(pGL, pCamera);
		
		pGL.glPopMatrix();
		
		// Then draw shadow shape if needed.
		if (mDrawShadow) {
			pGL.glPushMatrix();

			// Moves mY temporarily so onApplyTransformations places the copy at the landing row.
			// It is undone after drawing, so the real position is unchanged when the method
			// returns.
			mY += mDropDistance * TILE_SIZE;
			pGL.glColor4f(mRed, mGreen, mBlue, 0.13F);
			this.onApplyTransformations(pGL);
			if (mTextureRegionBg != null) {
				mTextureRegionBg.setCurrentTileIndex(0, 1);
				mTextureRegionBg.onApply(pGL);
				GLHelper.blendFunction(pGL, GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_COLOR);
				this.drawVertices(pGL, pCamera);
			}
			
			if (mTextureRegion != null) {
				mTextureRegion.onApply(pGL);
			}
			// An additive blend at alpha 0.13 gives a faint glow. The foreground texture keeps the
			// tile index set earlier in this frame.
			GLHelper.blendFunction(pGL, GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			this.drawVertices(pGL, pCamera);
			pGL.glColor4f(1.0F, 1.0F, 1.0F, 1.0F); // No alpha.
			// The colour reset must come before the position is restored, so later entities do not
			// draw translucent.
			mY -= mDropDistance * TILE_SIZE;
			
			pGL.glPopMatrix();
		}
		
		// Finally, draw up part of shape.
		if (mUpPartPointLen > 0) {
			// The up-part pass draws from mPartVertexBuffer with texture tile 1 and normal alpha
			// blending.
			pGL.glPushMatrix();
			
			// Get part of shape's portion vertex.
			onApplyVerticesLocal(pGL);
			this.onApplyTransformations(pGL);
			
			if (mTextureRegion != null) {
				mTextureRegion.setCurrentTileIndex(1);
				mTextureRegion.onApply(pGL);
				GLHelper.blendFunction(pGL, GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);				
				this.drawVerticesLocal(pGL, pCamera);
			}
			
			pGL.glPopMatrix();
		}
	}
	
	/**
	 * Draws one 4-vertex strip per tile group, up to 6 groups. A count of 0 is logged, and counts
	 * above 6 draw nothing.
	 */
	private void drawVerticesLocal(GL10 gl, Camera pCamera) {
		if (mUpPartPointLen <= 0) {
			Debug.e(TAG, "mUpPartPointLen is: " + mUpPartPointLen + " when calling drawVerticesLocal()");
			
			return;
		}
		
		// For example, 12 vertices give 3 groups, drawn as strips starting at 0, 4 and 8.
		int groupCnt = mUpPartPointLen / 4;
		if (1 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		} else if (2 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
		} else if (3 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
		} else if (4 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
		} else if (5 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
		} else if (6 == groupCnt) {
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 12, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 20, 4);
		}
	}

	private void onApplyVerticesLocal(GL10 pGL) {
		// With vertex buffer objects, the part buffer is bound and the pointer offset is zero.
		// Otherwise the pointer goes straight to its client-side float buffer.
		if(GLHelper.EXTENSIONS_VERTEXBUFFEROBJECTS){
			final GL11 gl = (GL11)pGL;

			this.mPartVertexBuffer.selectOnHardware(gl);
			GLHelper.vertexZeroPointer(gl);
		}else{
			GLHelper.vertexPointer(pGL, this.mPartVertexBuffer.getFloatBuffer());
		}
	}
	
	public boolean isNormalShape() {
		// Counts as unrotated when the rotation is within 0.01 degrees of zero.
		return Math.abs(mRotation) < 0.01F;
	}
	/**
	 * @return the object's tile index.
	 */
	public int getTextureIndex() {
		return mTileIndex;
	}
	
	public abstract void rotateAtRandom();
	
	protected abstract void rotateToDegreeImpl(float degree);
	
	// rotate clock wise 90 degree.
	public void rotateClockWise(boolean[] occupiedArr) {
		// Once rotated, the result stays in [0, 360). For example, 270 + 90 gives 0.
		mRotation += 90;
		while (mRotation >= 360) {
			mRotation -= 360;
		}
	}
	
	protected void rotateClockwise(boolean[] occupiedArr, float degree, int cellMoveCnt) {
		// Positions relative to the play area's origin, which is the form couldRotate receives.
		float absX = this.getX() - APPEND_GAME_REGION_LEFT;
		float absY = this.getY() - APPEND_GAME_REGION_TOP;
		
		boolean couldRotate = false;
		int i = 0;
		int shiftCells = 0;
		// Tries every lift of 0 to ROTATE_MOVE_UP cells before trying a larger sideways shift. The
		// first fit wins, and at each shift +j is tried before -j. On success, i and shiftCells keep the
		// values that fit. If nothing fits, the position and rotation stay unchanged.
		for (int j = 0; j <= cellMoveCnt; ++j) {
			for (i = 0; i <= ROTATE_MOVE_UP; ++i) {
				// Each lift of one cell moves the test position up by TILE_SIZE. For example, i =
				// 2 tests two rows higher.
				shiftCells = checkRotateDistinct(absX, absY - i * TILE_SIZE, occupiedArr, j, degree);
				if (NO_ROTATE == shiftCells) {
					continue;
				} else {
					couldRotate = true;
					
					break;
				}
			} // ~ inner for loop.
			
			if (couldRotate) {
				break;
			}
		} // ~ outer for loop.
		
		if (couldRotate) {
			// shiftCells is a signed cell offset: positive moves right, negative moves left.
			float adjustXDist = shiftCells * TILE_SIZE;
			float adjustY = i * TILE_SIZE;
			// For example, a fit at shiftCells -1 and i 2 moves the shape one tile left and two
			// tiles up before the subclass rotates the vertices.
			this.setPosition(this.getX() + adjustXDist, this.getY() - adjustY);
			this.rotateToDegreeImpl(degree);
		}
	}
	
	@Override
	protected void drawVertices(GL10 gl, Camera pCamera) {
		this.drawAllVertices(gl, pCamera);
	}
	
	// ===========================================================
	// Methods for/of Could Rotate
	// ===========================================================
	public abstract void rotateToDegree(final float degree);
	
	public abstract void rotateToDegree(final float degree, boolean[] occupiedArr);
	
	/**
	 * This version says no position fits, so both checkRotate methods return NO_ROTATE unless a
	 * subclass overrides it.
	 */
	public boolean couldRotate(float left, float up, boolean[] occupiedArr, float degree) {
		return false;
	}
	
	public abstract int[] getNextRotateIndex();
	
	public abstract int[] getTileIndex(float degree);
	
	public abstract int[] getTileIndex();
	
	/**
	 * Tries offsets in the order 0, +1, -1, +2, -2, up to maxShift. Returns the first signed offset
	 * that fits, or NO_ROTATE. A null occupiedArr always gives NO_ROTATE.
	 */
	protected int checkRotateRange(float absX, float absY, boolean[] occupiedArr, int maxShift, float toDegree) {
		// Returns 0 when the shape fits where it is. For example, maxShift 2 then tests +1, -1,
		// +2, -2 and stops at the first fit.
		int retVal = 0;
		int i = 0;

		if (null == occupiedArr) {
			retVal = NO_ROTATE;
		} else if (!couldRotate(absX, absY, occupiedArr, toDegree)) {
			retVal = NO_ROTATE;
			i = 1;
			boolean left = false;
			// The search starts one tile to the right. The left flag alternates the side and i
			// grows only after the left side has been tried.
			float currentX = absX + TILE_SIZE;
			while (i <= maxShift) {
				if (couldRotate(currentX, absY, occupiedArr, toDegree)) {
					retVal = left ? -i : i;
					
					break;
				}
				
				if (!left) {
					left = true;
					currentX = absX - i * TILE_SIZE;
				} else {
					left = false;
					++i;
					currentX = absX + i * TILE_SIZE;
				}
			} // ~ while.
		}
		
		return retVal;
	}
	
	/**
	 * Tries exactly +shift, then -shift. A shift of 0 is tried only once.
	 */
	private int checkRotateDistinct(float absX, float absY, boolean[] occupiedArr, int shift, float toDegree) {
		int retVal = 0;

		if (null == occupiedArr) {
			retVal = NO_ROTATE;
		} else {
			// For example, shift 2 with a tile size of 20 tests absX + 40 and then absX - 40.
			float currentX = absX + shift * TILE_SIZE;
			if (couldRotate(currentX, absY, occupiedArr, toDegree)) {
				retVal = shift;
			} else {
				if (shift == 0) {
					retVal = NO_ROTATE;
				} else {
					currentX = absX - shift * TILE_SIZE;
					if (couldRotate(currentX, absY, occupiedArr, toDegree)) {
						retVal = -shift;
					} else {
						retVal = NO_ROTATE;
					}
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Returns the live vertex array, so changes made by the caller show up in this shape.
	 */
	public float[] getCoords() {
		return mVertexArray;
	}
	
	/**
	 * Returns true as soon as any tile index is past the end of the board or lands on an occupied
	 * cell. Null input throws.
	 */
	protected boolean occupiedOrOutOfBound(final int[] indexArr, final boolean[] occupiedArr) {
		if (indexArr == null || occupiedArr == null) {
			throw new RuntimeException("null input");
		}
		
		boolean retVal = false;
		int cnt = indexArr.length;
		int idx = -1;
		for (int i = 0; i < cnt; ++i) {
			idx = indexArr[i];
			// Negative indices, such as cells above the board, count as free.
			if (idx < 0) {
				continue;
			}
			if (idx > occupiedArr.length - 1) {
				retVal = true;
				
				break;
			} else if (occupiedArr[idx]) {
				retVal = true;
				
				break;
			}
		}
		
		return retVal;
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	public boolean isAddToScene() {
		return mAddToScene;
	}

	/**
	 * This is the only place that sets the flag. Adding to or removing from a scene does not
	 * update it.
	 */
	public void setAddToScene(boolean addToScene) {
		mAddToScene = addToScene;
	}
}
