/*
 * Models a three-tile L piece that sits in a 2×2 tile box and can take four orientations. Each
 * orientation pairs a vertex layout (three quads of four vertices) with a rule that maps the
 * piece's top-left cell to three board indices on a ten-column grid. The rotation methods swap the
 * layout and then rebuild the vertex buffer. The collision check and tile lookup reuse the shared
 * index arrays. Drawing emits one triangle strip per tile and skips the tiles that are still above
 * the visible region.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class LSmallShape extends TetrisShape {
    private static final String TAG = "LSmallShape";
    /**
     * Scratch array for three cell indices, written both by getTileIndex() and by
     * couldRotateToDegree, so an array returned from getTileIndex() changes after a later rotation
     * check.
     */
    protected final int[] mIndexArray = new int[3];
    /**
     * Separate output for getTileIndex(float), so asking about another rotation does not overwrite
     * mIndexArray.
     */
    protected int[] mTmpIndices = new int[3];

    public LSmallShape(float pX, float pY, final TiledTextureRegion pTiledTextureRegion,
                       TiledTextureRegion tiledTextureRegionBg, GameActivity activity) {
        super(pX, pY, pTiledTextureRegion, tiledTextureRegionBg, 2, activity);
        mVertexArray = VERTEX_NORMAL;
        // All four layouts hold 24 values, so one buffer sized from VERTEX_NORMAL fits whichever
        // layout a rotation later selects.
        final TetrisVertexBuffer pVertexBuffer =
                new TetrisVertexBuffer(VERTEX_NORMAL.length * 4,
                        GL11.GL_STATIC_DRAW);
        setVertexBuffer(pVertexBuffer);
        this.updateVertexBuffer();
        setMinHeightNormal();
    }

    /**
     * All four height setters give the same result because every layout fills the full 2×2 box,
     * which is two tiles high starting at row 0.
     */
    private void setMinHeightNormal() {
        mMinY = 0;
        mHeight = TILE_SIZE * 2;
    }

    private void setMinHeight90() {
        mMinY = 0;
        mHeight = TILE_SIZE * 2;
    }

    private void setMinHeight180() {
        mMinY = 0;
        mHeight = TILE_SIZE * 2;
    }

    private void setMinHeight270() {
        mMinY = 0;
        mHeight = TILE_SIZE * 2;
    }

    // three tiles, each drawn as a 4-vertex triangle strip
    private final float[] VERTEX_NORMAL = {
            0, 0,
            0, TILE_SIZE,
            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,

            0, TILE_SIZE,
            0, 2 * TILE_SIZE,
            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE,

            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE,
            2 * TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 2 * TILE_SIZE
    };

    /**
     * Tiles are top-left, top-right and bottom-left, in the same order as get90IndexArray.
     */
    private final float[] VERTEX_90 = {
            0, 0,
            0, TILE_SIZE,
            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,

            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 0,
            2 * TILE_SIZE, TILE_SIZE,

            0, TILE_SIZE,
            0, 2 * TILE_SIZE,
            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE
    };

    /**
     * Tiles are top-left, top-right and bottom-right, in the same order as get180IndexArray.
     */
    private final float[] VERTEX_180 = {
            0, 0,
            0, TILE_SIZE,
            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,

            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 0,
            2 * TILE_SIZE, TILE_SIZE,

            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE,
            2 * TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 2 * TILE_SIZE
    };

    /**
     * Tiles are top-right, bottom-left and bottom-right, in the same order as get270IndexArray.
     */
    private final float[] VERTEX_270 = {
            TILE_SIZE, 0,
            TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 0,
            2 * TILE_SIZE, TILE_SIZE,

            0, TILE_SIZE,
            0, 2 * TILE_SIZE,
            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE,

            TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 2 * TILE_SIZE,
            2 * TILE_SIZE, TILE_SIZE,
            2 * TILE_SIZE, 2 * TILE_SIZE
    };

    @Override
    protected void drawAllVertices(GL10 gl, Camera pCamera) {
        // Each call draws one tile as a four-vertex strip, starting at vertex 0, 4 or 8 of the
        // current layout.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
    }

    @Override
    protected void drawVertices(GL10 gl, Camera pCamera) {
        // number of rows still above the visible game region
        int dist = Math.round((APPEND_GAME_REGION_TOP - getY()) / TILE_SIZE);
        // For example, a piece whose Y is one tile above APPEND_GAME_REGION_TOP gives dist 1, so
        // only its bottom-row tiles are drawn. A dist of 2 or more matches no case, so nothing is
        // drawn.
        if (Math.abs(mRotation) < 0.01F) {
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        // In the upright layout the second and third quads lie on the bottom row.
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
                        break;
                }
            }
        } else if (Math.abs(mRotation - 90) < 0.01F) {
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        // At 90 degrees only the third quad lies on the bottom row.
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
                        break;
                }
            }
        } else if (Math.abs(mRotation - 180) < 0.01F) {
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
                        break;
                }
            }
        } else if (Math.abs(mRotation - 270) < 0.01F) {
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 4, 4);
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 8, 4);
                        break;
                }
            }
        }
    }

    @Override
    public void rotateToDegree(float degree, boolean[] occupied) {
        // make sure degree is 0 - 359
        degree = ((int) degree) % 360;
        if (Math.abs(degree - mRotation) < 0.01F) {
            return;
        }
        // left top coordinate, relative to gameWindow
        float absX = getX() - APPEND_GAME_REGION_LEFT;
        float absY = getY() - APPEND_GAME_REGION_TOP;
        // checkRotateRange returns how many columns the piece must move for the rotated shape to
        // fit.
        final int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, degree);
        // NO_ROTATE means the piece does not fit. Returning here leaves both position and rotation
        // untouched.
        if (NO_ROTATE == adjustCellCnt) {
            return;
        }
        // For example, a result of -1 moves the piece one tile to the left before it rotates.
        float adjustX = adjustCellCnt * TILE_SIZE;
        setPosition(getX() + adjustX, getY());

        // The shift happens first so that the new layout appears at the position that
        // checkRotateRange approved.
        rotateToDegreeImpl(degree);
    }

    @Override
    public void rotateClockWise(boolean[] occupied) {
        // For example, 270 + 90 = 360, which wraps to 0.
        int degree = (int) (mRotation + 90) % 360;
        rotateClockwise(occupied, degree, 2);
    }

    @Override
    public boolean couldRotate(float absX, float absY, boolean[] occupied, float degree) {
        return couldRotateToDegree(absX, absY, occupied, degree);
    }

    private boolean couldRotateToDegree(float absX, float absY, boolean[] occupied, float degree) {
        // With no board to test against, rotation is refused.
        if (occupied == null) {
            return false;
        }
        // make sure degree is 0 - 359
        degree = ((int) degree) % 360;
        // Degrees other than 0, 90, 180 and 270 match no branch and fall through to true.
        if (Math.abs(mRotation - degree) < 0.01F) {
            // no change, return true
            return true;
        } else if (Math.abs(degree - 180) < 0.01F) {
            // absolute x,y coordinate
            if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
                return false;
            }
            get180IndexArray(absX, absY, mIndexArray);
            if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                return false;
            }
        } else if (Math.abs(degree) < 0.01F) {
            // The 2×2 box needs its left column at 8 or less so its right column stays within the
            // ten columns. A top row at 18 tiles or less keeps the lower row at 19 or less.
            if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
                return false;
            }
            // Unlike getTileIndex(), this writes into mIndexArray, so it replaces the indices of
            // the current position.
            getNormalIndexArray(absX, absY, mIndexArray);
            if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                return false;
            }
        } else if (Math.abs(degree - 90) < 0.01F) {
            if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
                return false;
            }
            get90IndexArray(absX, absY, mIndexArray);
            if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                return false;
            }
        } else if (Math.abs(degree - 270) < 0.01F) {
            if (absX < 0 || absX > 8 * TILE_SIZE || absY > 18 * TILE_SIZE) {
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
    protected void rotateToDegreeImpl(float degree) {
        // Java's % keeps the sign, so a negative degree reaches this chain unchanged and ends in
        // the exception.
        if (Math.abs(degree - mRotation) < 0.01F) {
            return;
        } else if (Math.abs(degree - 90) < 0.01F) {
            mRotation = 90;
            mVertexArray = VERTEX_90;
            setMinHeight90();
        } else if (Math.abs(degree - 180) < 0.01F) {
            mRotation = 180;
            mVertexArray = VERTEX_180;
            setMinHeight180();
        } else if (Math.abs(degree - 270) < 0.01F) {
            mRotation = 270;
            mVertexArray = VERTEX_270;
            setMinHeight270();
        } else if (Math.abs(degree) < 0.01F) {
            mRotation = 0;
            mVertexArray = VERTEX_NORMAL;
            setMinHeightNormal();
        } else {
            throw new RuntimeException("invalid rotate value: " + mRotation);
        }
        // The buffer is updated after mVertexArray changes, so the next draw uses the new layout.
        this.updateVertexBuffer();
    }

    @Override
    public void reset() {
        super.reset();
        // Returns the piece to the upright layout and height after the base reset, then refreshes
        // the buffer.
        mVertexArray = VERTEX_NORMAL;
        setMinHeightNormal();
        this.updateVertexBuffer();
    }

    @Override
    public void rotateToDegree(float degree) {
        // make sure degree is 0 - 359
        degree = ((int) degree) % 360;
        if (Math.abs(degree - mRotation) < 0.01F) {
            return;
        }
        // Unlike the overload that takes a board, this rotates in place without a collision check
        // or a horizontal shift.
        rotateToDegreeImpl(degree);
    }

    @Override
    public float[] getDeltaCoord() {
        // The offset is one tile on each axis for every valid rotation. The same mDeltaCoord array
        // is returned on each call.
        if (Math.abs(mRotation) < 0.01F) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE;
        } else if (Math.abs(mRotation - 90) < 0.01F) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE;
        } else if (Math.abs(mRotation - 180) < 0.01F) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE;
        } else if (Math.abs(mRotation - 270) < 0.01F) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE;
        } else {
            throw new RuntimeException("invalid rotation: " + mRotation);
        }
        return mDeltaCoord;
    }

    @Override
    public int getTileCount() {
        return 3;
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

    private void getTileIndexImpl(float rotation, int[] outArray) {
        // A null output array is ignored silently. An unknown rotation throws.
        if (outArray == null) {
            return;
        }
        // left top coordinate, relative to gameWindow
        float absX = getX() - APPEND_GAME_REGION_LEFT;
        float absY = getY() - APPEND_GAME_REGION_TOP;
        if (Math.abs(rotation) < 0.01F) {
            getNormalIndexArray(absX, absY, outArray);
        } else if (Math.abs(rotation - 90) < 0.01F) {
            get90IndexArray(absX, absY, outArray);
        } else if (Math.abs(rotation - 180) < 0.01F) {
            get180IndexArray(absX, absY, outArray);
        } else if (Math.abs(rotation - 270) < 0.01F) {
            get270IndexArray(absX, absY, outArray);
        } else {
            throw new RuntimeException("invalid rotation: " + rotation);
        }
    }

    /**
     * The top-left cell is row * 10 + column. For example, absX = 3 tiles and absY = 5 tiles give
     * 53, so the upright shape fills 53, 63 and 64.
     */
    private void getNormalIndexArray(float absX, float absY, int[] outArray) {
        int iCol = (int) (absX / TILE_SIZE);
        int index = (int) (absY / TILE_SIZE);
        index = index * 10 + iCol;
        outArray[0] = index;
        outArray[1] = outArray[0] + 10;
        outArray[2] = outArray[1] + 1;
    }

    /**
     * Same base index. For example, 53 gives 53, 54 and 63.
     */
    private void get90IndexArray(float absX, float absY, int[] outArray) {
        int iCol = (int) (absX / TILE_SIZE);
        int index = (int) (absY / TILE_SIZE);
        index = index * 10 + iCol;
        outArray[0] = index;
        outArray[1] = index + 1;
        outArray[2] = index + 10;
    }

    /**
     * For example, 53 gives 53, 54 and 64.
     */
    private void get180IndexArray(float absX, float absY, int[] outArray) {
        int iCol = (int) (absX / TILE_SIZE);
        int index = (int) (absY / TILE_SIZE);
        index = index * 10 + iCol;
        outArray[0] = index;
        outArray[1] = index + 1;
        outArray[2] = outArray[1] + 10;
    }

    /**
     * For example, 53 gives 54, 63 and 64; the top-left cell is empty.
     */
    private void get270IndexArray(float absX, float absY, int[] outArray) {
        int iCol = (int) (absX / TILE_SIZE);
        int index = (int) (absY / TILE_SIZE);
        index = index * 10 + iCol;
        outArray[0] = index + 1;
        outArray[1] = index + 10;
        outArray[2] = outArray[1] + 1;
    }

    @Override
    public int[] getNextRotateIndex() {
        return null;
    }

    @Override
    public void rotateAtRandom() {
        // nextInt(4) already yields 0 to 3, so the % 4 leaves the value unchanged and every case
        // is reachable.
        final int iRet = mRandom.nextInt(4) % 4;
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
        // No position or collision check is made here; only the orientation and the vertex buffer
        // change.
        this.updateVertexBuffer();
    }
}
