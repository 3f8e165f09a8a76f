/*
 * Models a five-tile falling piece on a grid of 10 cells per row, with one layout for each of four
 * right-angle rotations. Each rotation has a precomputed 40-float vertex array and a matching
 * cell-index formula. Every rotation change swaps mVertexArray, updates mMinY and mHeight, and
 * then calls updateVertexBuffer so the drawn quads match the new layout. Rotation checks work in
 * two steps: they first test the target against column and row limits, then fill mIndexArray with
 * the five grid cells and test them against the occupied array. Drawing skips whole tile rows that
 * lie above the game region's top edge.
 */
package com.gartelix.tetroblock.shape;

import com.gartelix.tetroblock.GameActivity;
import com.gartelix.tetroblock.buffer.TetrisVertexBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class CubicLeftShape extends TetrisShape {
    private static final String TAG = "CubicLeftShape";

    /**
     * Holds five cells, one per tile (getTileCount returns 5). getTileIndex() returns this same
     * array, and couldRotateToDegree overwrites it. A caller that keeps that array sees its
     * contents change after any rotation check.
     */
    protected final int[] mIndexArray = new int[5];
    /**
     * Scratch output for getTileIndex(float), so that querying a hypothetical rotation leaves
     * mIndexArray untouched.
     */
    protected int[] mTmpIndices = new int[5];

    /**
     * Each tile takes 8 floats: the corners (x0,y0), (x0,y1), (x1,y0), (x1,y1), relative to the
     * shape position, drawn as one 4-vertex triangle strip. At 0° the tiles sit at column/row
     * (0,-1), (0,0), (1,0), (0,1) and (1,1), in the same order as getNormalIndexArray's cells.
     */
    private final float[] VERTEX_NORMAL = new float[] {
            0, -TILE_SIZE, 0, 0, TILE_SIZE, -TILE_SIZE, TILE_SIZE, 0,
            0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE,
            0, TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE,
            TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE
    };

    private final float[] VERTEX_90 = new float[] {
            0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE,
            2*TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE, 3*TILE_SIZE, 0, 3*TILE_SIZE, TILE_SIZE,
            0, TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE,
            TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE
    };

    private final float[] VERTEX_180 = new float[] {
            0, -TILE_SIZE, 0, 0, TILE_SIZE, -TILE_SIZE, TILE_SIZE, 0,
            TILE_SIZE, -TILE_SIZE, TILE_SIZE, 0, 2*TILE_SIZE, -TILE_SIZE, 2*TILE_SIZE, 0,
            0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE,
            TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE
    };

    private final float[] VERTEX_270 = new float[] {
            0, 0, 0, TILE_SIZE, TILE_SIZE, 0, TILE_SIZE, TILE_SIZE,
            TILE_SIZE, 0, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE,
            -TILE_SIZE, TILE_SIZE, -TILE_SIZE, 2*TILE_SIZE, 0, TILE_SIZE, 0, 2*TILE_SIZE,
            0, TILE_SIZE, 0, 2*TILE_SIZE, TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE,
            TILE_SIZE, TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE, TILE_SIZE, 2*TILE_SIZE, 2*TILE_SIZE
    };

    public CubicLeftShape(float pX, float pY, TiledTextureRegion tiledTextureRegion, TiledTextureRegion tiledTextureRegionBg,
                          GameActivity gameActivity){
        super(pX, pY, tiledTextureRegion, tiledTextureRegionBg, 8, gameActivity);
        this.mVertexArray = VERTEX_NORMAL;

        // All four vertex arrays hold 40 floats, so a buffer sized from VERTEX_NORMAL serves every
        // rotation without reallocation.
        final TetrisVertexBuffer vertexBuffer = new TetrisVertexBuffer(VERTEX_NORMAL.length * 4, GL11.GL_STATIC_DRAW);
        setVertexBuffer(vertexBuffer);
        this.updateVertexBuffer();

        setMinHeightNormal();
    }

    /**
     * At 0° the tiles span rows -1 to 1 relative to the position, giving a top of -TILE_SIZE and a
     * height of three tiles. The 180° layout spans the same rows. The 90° and 270° layouts span
     * rows 0 to 1.
     */
    private void setMinHeightNormal() {
        mMinY = -TILE_SIZE;
        mHeight = 3 * TILE_SIZE;
    }

    private void setMinHeight90() {
        mMinY = 0;
        mHeight = 2 * TILE_SIZE;
    }

    private void setMinHeight180() {
        mMinY = -TILE_SIZE;
        mHeight = 3 * TILE_SIZE;
    }

    private void setMinHeight270() {
        mMinY = 0;
        mHeight = 2 * TILE_SIZE;
    }

    @Override
    protected void drawAllVertices(GL10 gl, Camera pCamera) {
        // Vertex offsets 0, 4, 8, 12 and 16 select the five tiles in vertex-array order, four
        // vertices each.
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
    }

    @Override
    protected void drawVertices(GL10 gl, Camera pCamera) {
        // Counts how many whole tiles the shape position lies above the game region's top. A
        // negative value means the position is below the top, and 0 means it is level with it.
        // Tiles in rows that are still above the top are not drawn.
        int dist = Math.round((APPEND_GAME_REGION_TOP - getY())/TILE_SIZE);
        if (Math.abs(mRotation) < 0.01f){
            // At 0° the highest tile is in row -1, so every tile is visible once dist is -1 or
            // less. When dist is 2 or more, no case matches and nothing is drawn.
            if (dist <= -1) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 0:
                        // With dist 0, only tile 0 (row -1) is above the top, so drawing starts at
                        // vertex 4.
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 4, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                    case 1:
                        // With dist 1, rows -1 and 0 are hidden. Only tiles 3 and 4 at row 1
                        // remain.
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                }
            }

        } else if (Math.abs(mRotation - 90f) < 0.01f){
            // The 90° layout has no tile above row 0, so the threshold is 0 rather than -1. With
            // dist 1, only its row-1 tiles 3 and 4 are drawn.
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                }
            }

        } else if (Math.abs(mRotation - 180f) < 0.01f){
            if (dist <= -1) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 0:
                        // The 180° layout has tiles 0 and 1 in row -1 and only tile 4 in row 1.
                        // That is why dist 0 draws from vertex 8, and dist 1 draws the single
                        // strip at 16.
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                    case 1:
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                }
            }

        } else if (Math.abs(mRotation - 270f) < 0.01f){
            if (dist <= 0) {
                drawAllVertices(gl, pCamera);
            } else {
                switch (dist) {
                    case 1:
                        // At 270°, tiles 2, 3 and 4 form row 1, so they are the only ones drawn
                        // when dist is 1.
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 8, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 12, 4);
                        gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 16, 4);
                        break;
                }
            }

        }
    }

    @Override
    public boolean couldRotate(float absX, float absY, boolean[] occupied, float degree) {
        return couldRotateToDegree(absX, absY, occupied, degree);
    }

    private boolean couldRotateToDegree(float absX, float absY, boolean[] occupied, float degree) {
        if (null == occupied) {
            return false;
        } else {
            // Truncates to an int before the modulo, so 450.7 becomes 90. A value of 360 becomes
            // 0.
            degree = (int)degree%360;
            // If the shape is already at the target rotation, the method succeeds without looking
            // at the occupied cells.
            if (Math.abs(this.mRotation - degree) < 0.01f){
                return true;
            }

            // The column limits keep every cell inside columns 0..9: 0° and 180° use columns
            // c..c+1 (c ≤ 8), 90° uses c..c+2 (c ≤ 7) and 270° uses c-1..c+1 (c ≥ 1). absY ≤ 18 *
            // TILE_SIZE keeps the lowest row at most 19.
            if (Math.abs(degree - 180f) < 0.01f) {
                //由需要旋转到的位置,计算出各个小方块应该在的位置，并进行判断行旋转后是否越界
                if (absX < 0 || absX > 8*TILE_SIZE || absY > 18*TILE_SIZE) {
                    return false;
                } else {
                    get180IndexArray(absX, absY, mIndexArray);
                    // mIndexArray is reused as scratch here. It is filled with the five target
                    // cells computed from the caller's absX and absY, not from the shape's own
                    // position.
                    if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                        return false;
                    }
                }
            } else if (Math.abs(degree) < 0.01f) {
                if (absX < 0 || absX > 8*TILE_SIZE || absY > 18*TILE_SIZE) {
                    return false;
                } else {
                    getNormalIndexArray(absX, absY, mIndexArray);
                    if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                        return false;
                    }
                }
            } else if (Math.abs(degree - 90f) < 0.01f) {
                if (absX < 0 || absX > 7*TILE_SIZE || absY > 18*TILE_SIZE) {
                    return false;
                } else {
                    get90IndexArray(absX, absY, mIndexArray);
                    if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                        return false;
                    }
                }
            } else if (Math.abs(degree - 270f) < 0.01f) {
                // The 270° layout reaches one column left of the position (its cell firstIdx+9),
                // so absX must be at least one tile.
                if (absX < TILE_SIZE || absX > 8*TILE_SIZE || absY > 18*TILE_SIZE) {
                    return false;
                } else {
                    get270IndexArray(absX, absY, mIndexArray);
                    if (occupiedOrOutOfBound(mIndexArray, occupied)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private boolean couldRotateClockWise(float absX, float absY, boolean[] occupied) {
        if (null == occupied) {
            return false;
        } else {
            // Wraps to the next right angle. For example, 270 + 90 = 360, and 360 % 360 gives 0.
            float degree = ((int)(this.mRotation + 90f))%360;
            return couldRotateToDegree(absX, absY, occupied, degree);
        }
    }

    @Override
    public void rotateToDegree(float degree) {
        // This overload skips the occupied-cell and bounds checks entirely; it only normalises the
        // degree and ignores a no-op rotation.
        degree = (int)degree%360;
        if (Math.abs(this.mRotation - degree) < 0.01f){
            return;
        }
        this.rotateToDegreeImpl(degree);
    }

    @Override
    public void rotateToDegree(float degree, boolean[] occupied) {
        degree = (int)degree%360; //转换到degree范围[0, 360)
        if (Math.abs(this.mRotation - degree) < 0.01f){
            return;
        }
        final float absX = getX() - APPEND_GAME_REGION_LEFT;
        final float absY = getY() - APPEND_GAME_REGION_TOP;
        // absX and absY are measured from the game region's top-left corner. NO_ROTATE means no valid
        // position was found.
        int adjustCellCnt = checkRotateRange(absX, absY, occupied, 2, degree);

        // NO_ROTATE means no valid position was found for the rotation
        if (NO_ROTATE != adjustCellCnt) {
            // Moves the shape horizontally by whole tiles before the layout is swapped. For
            // example, an adjustCellCnt of -1 shifts it one TILE_SIZE toward smaller x, and the
            // rotated layout is then drawn from that new position.
            final float adjustX = adjustCellCnt * TILE_SIZE;

            this.setPosition(getX() + adjustX, getY());
            this.rotateToDegreeImpl(degree);
        }
    }

    @Override
    public void rotateClockWise(boolean[] occupied) {
        // The 2 is forwarded unchanged to the inherited rotateClockwise, the same value
        // rotateToDegree passes to checkRotateRange.
        float degree = ((int)(this.mRotation + 90f))%360; //转换到degree范围[0, 360)
        rotateClockwise(occupied, degree, 2);
    }

    @Override
    public float[] getDeltaCoord() {
        // Returns the centre of the layout's bounding box relative to the position. At 0° the
        // tiles cover x 0..2T and y -T..2T, giving (T, 0.5T). At 270° they cover x -T..2T and y
        // 0..2T, giving (0.5T, T).
        if (Math.abs(this.mRotation) < 0.01f) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE * 0.5f;

        } else if (Math.abs(this.mRotation - 90f) < 0.01f) {
            mDeltaCoord[0] = TILE_SIZE * 1.5f;
            mDeltaCoord[1] = TILE_SIZE;

        } else if (Math.abs(this.mRotation - 180f) < 0.01f) {
            mDeltaCoord[0] = TILE_SIZE;
            mDeltaCoord[1] = TILE_SIZE * 0.5f;

        } else if (Math.abs(this.mRotation - 270f) < 0.01f) {
            mDeltaCoord[0] = TILE_SIZE * 0.5f;
            mDeltaCoord[1] = TILE_SIZE;
        } else {
            throw new RuntimeException("invalid rotation: " + this.mRotation);
        }
        return mDeltaCoord;
    }

    @Override
    public int getTileCount() {
        return 5;
    }

    @Override
    public int[] getTileIndex(float degree){
        // Uses the current position with the given degree, so callers can preview a rotation's
        // cells. The returned mTmpIndices is overwritten by the next call.
        getTileIndexImpl(degree, mTmpIndices);
        return mTmpIndices;
    }

    @Override
    public int[] getTileIndex() {
        // The returned mIndexArray is shared, so a later getTileIndex() or rotation check replaces
        // its contents.
        getTileIndexImpl(this.mRotation, mIndexArray);
        return mIndexArray;
    }

    /**
     * Unlike the rotation methods, this does not normalise the degree. A value such as 450 is not
     * near any of the four angles and throws. A null outArray does nothing.
     */
    private void getTileIndexImpl(float degree, int[] outArray) {
        if (null != outArray) {
            final float absX = getX() - APPEND_GAME_REGION_LEFT;
            final float absY = getY() - APPEND_GAME_REGION_TOP;
            // The cell index is row * 10 + column, with row and column truncated from the
            // position's offset inside the game region.
            if (Math.abs(degree) < 0.01f) {
                getNormalIndexArray(absX, absY, outArray);
            } else if (Math.abs(degree - 90f) < 0.01f) {
                get90IndexArray(absX, absY, outArray);
            } else if (Math.abs(degree - 180f) < 0.01f) {
                get180IndexArray(absX, absY, outArray);
            } else if (Math.abs(degree - 270f) < 0.01f) {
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
    public void rotateAtRandom() {
        // Sets one of four layouts directly, with no bounds or occupancy check and no change of
        // position.
        final int iRet = mRandom.nextInt(4) % 4;
        switch (iRet){
            case 0:
                this.mRotation = 0f;
                this.mVertexArray = VERTEX_NORMAL;
                setMinHeightNormal();
                break;
            case 1:
                this.mRotation = 90f;
                this.mVertexArray = VERTEX_90;
                setMinHeight90();
                break;
            case 2:
                this.mRotation = 180f;
                this.mVertexArray = VERTEX_180;
                setMinHeight180();
                break;
            case 3:
                this.mRotation = 270f;
                this.mVertexArray = VERTEX_270;
                setMinHeight270();
                break;
        }

        // Runs after the array swap so that the buffer receives the layout just selected.
        this.updateVertexBuffer();
    }

    @Override
    public void reset() {
        // The base reset runs first. The 0° layout and its height are then restored, because the
        // shape may have been left at any rotation.
        super.reset();
        this.mVertexArray = VERTEX_NORMAL;
        this.updateVertexBuffer();
        setMinHeightNormal();
    }

    private void getNormalIndexArray(float absX, float absY, int[] outArray) {
        final int col = (int)(absX/TILE_SIZE);
        // For example, absX = 3 * TILE_SIZE and absY = 5 * TILE_SIZE give firstIdx 53 and cells
        // {43, 53, 54, 63, 64}. The (int) cast truncates partial tiles.
        final int firstIdx = col + (int)(absY / TILE_SIZE) * 10;

        outArray[0] = firstIdx - 10;
        outArray[1] = firstIdx;

        outArray[2] = firstIdx+1;

        outArray[3] = firstIdx+10;
        outArray[4] = outArray[3]+1;
    }

    private void get90IndexArray(float absX, float absY, int[] outArray) {
        final int col = (int)(absX/TILE_SIZE);
        final int firstIdx = col + (int)(absY / TILE_SIZE) * 10;

        outArray[0] = firstIdx;
        outArray[1] = firstIdx+1;
        outArray[2] = firstIdx+2;

        outArray[3] = firstIdx+10;
        outArray[4] = outArray[3]+1;
    }

    private void get180IndexArray(float absX, float absY, int[] outArray) {
        final int col = (int)(absX/TILE_SIZE);
        final int firstIdx = col + (int)(absY / TILE_SIZE) * 10;

        // Mirrors the 180° vertex order: two cells in the row above, then firstIdx and firstIdx+1,
        // then the cell below firstIdx+1.
        outArray[0] = firstIdx - 10;
        outArray[1] = outArray[0]+1;

        outArray[2] = firstIdx;
        outArray[3] = firstIdx+1;
        outArray[4] = outArray[3]+10;
    }

    private void get270IndexArray(float absX, float absY, int[] outArray) {
        final int col = (int)(absX/TILE_SIZE);
        final int firstIdx = col + (int)(absY / TILE_SIZE) * 10;

        outArray[0] = firstIdx;
        outArray[1] = firstIdx+1;
        // For example, absX = 3 * TILE_SIZE and absY = 5 * TILE_SIZE give firstIdx 53 and cells
        // {53, 54, 62, 63, 64}. The third cell sits one column left of the position, in the next
        // row.
        outArray[2] = firstIdx+10-1;
        outArray[3] = outArray[2] + 1;
        outArray[4] = outArray[3] + 1;
    }

    @Override
    protected void rotateToDegreeImpl(float degree) {
        if (Math.abs(degree - this.mRotation) < 0.01f) {
            return;
        }
        // Each branch sets three things together: the rotation, the vertex array, and the
        // min-Y/height pair. Changing only one of them would leave the drawing or the height
        // checks out of step with the others.
        if (Math.abs(degree - 90f) < 0.01f){
            this.mRotation = 90f;
            this.mVertexArray = VERTEX_90;
            setMinHeight90();
        } else if (Math.abs(degree - 180f) < 0.01f){
            this.mRotation = 180f;
            this.mVertexArray = VERTEX_180;
            setMinHeight180();
        } else if (Math.abs(degree - 270f) < 0.01f){
            this.mRotation = 270f;
            this.mVertexArray = VERTEX_270;
            setMinHeight270();
        } else if (Math.abs(degree) < 0.01f){
            this.mRotation = 0f;
            this.mVertexArray = VERTEX_NORMAL;
            setMinHeightNormal();
        } else {
            throw new RuntimeException("invalid rotate value: " + this.mRotation);
        }
        // The vertex array must be assigned before this call. Otherwise the buffer would keep the
        // previous rotation's layout.
        this.updateVertexBuffer();
    }
}
