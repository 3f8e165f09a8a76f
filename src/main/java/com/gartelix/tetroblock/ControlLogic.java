/*
 * Runs play for a falling-block game under two control modes. In gesture mode, touch movement
 * becomes queued move, rotate and drop requests that a 40 ms timer applies, while a gravity timer
 * lowers the piece one cell per period. In select mode, a background thread lists reachable,
 * scored landing spots for the coming piece; the player taps one, or a timer picks one at random,
 * and the piece walks a searched path there. Both modes read BrickRegion's 200-cell occupancy: 20
 * rows of 10, index = row*10 + column, negative indices above the top. reset must precede
 * startGame, and the two threads coordinate through this object's monitor and mPosComputing.
 */
package com.gartelix.tetroblock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.gartelix.api.util.Debug;
import com.gartelix.api.util.ScreenUtil;
import com.gartelix.tetroblock.preference.Options;
import com.gartelix.tetroblock.shape.BrickRegion;
import com.gartelix.tetroblock.shape.GameOverSprite;
import com.gartelix.tetroblock.shape.PauseWindowSprite;
import com.gartelix.tetroblock.shape.TetrisShape;
import com.gartelix.tetroblock.shape.Top10Sprite;
import com.gartelix.tetroblock.util.Helpers;
import com.gartelix.tetroblock.util.MyQueue;
import com.gartelix.tetroblock.util.MyStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.ease.DecelerateOverShootIn;
import org.anddev.andengine.input.touch.TouchEvent;

public class ControlLogic {
	private static final String TAG = "ControlLogic";
	/**
	 * A hard drop requested within this many milliseconds of the last successful sideways move
	 * goes through handleDropStraightDither, which may shift the piece one column to a
	 * lower-scoring landing. A later drop lands exactly where the piece stands.
	 */
	protected static final long DITHER_OPTIMIZE_VALVE = 350;
	
	/**
	 * Scale for the preview and hold pieces, applied around each piece's centre offset.
	 * initCurrentShape sets a piece back to 1.0 when it becomes the playing piece.
	 */
	private static final float PRE_SCALE_RATIO = 0.4f;
	
	//Random class
	Random mRandom = new Random();
	
	/**
	 * Anchor points in scene coordinates for the three preview slots. A piece is placed at anchor
	 * minus its getDeltaCoord offset so that its centre sits on the anchor. The values come from
	 * initFor15Screen or initFor1667Screen.
	 */
	private float PRE_CAST_CENTER_X, PRE_CAST_CENTER_Y;
	private float PRE_CAST2_CENTER_X, PRE_CAST2_CENTER_Y;
	private float PRE_CAST3_CENTER_X, PRE_CAST3_CENTER_Y;
	/**
	 * Anchor for the hold slot, used the same way by initHoldShape.
	 */
	private float HOLD_CENTER_X, HOLD_CENTER_Y;
	
	/**
	 * -1 means there is no reference point. onAddShape sets this after each lock, so the next
	 * ACTION_MOVE re-seeds the reference instead of measuring a delta left over from the previous
	 * piece's gesture.
	 */
	private float mPrevX = -1, mPrevY = -1;
	
	/**
	 * Placement shapes shown on the board in select mode, one per enabled candidate.
	 * selectInitialShape fills the list and removeInitialShapes recycles and empties it;
	 * getSelectedShape hit-tests taps against it.
	 */
	private final ArrayList<TetrisShape> mIniPositionShapes = new ArrayList<TetrisShape>(5);
	/**
	 * Pools of reusable Coord and Point objects, shared by the update thread and the worker
	 * thread. They are only touched through synchronized helpers or inside blocks that hold this
	 * object's lock.
	 */
	private final ArrayList<Coord> mCoordRecycleBin = new ArrayList<Coord>(50);
	private final ArrayList<Point> mPointRecycleBin = new ArrayList<Point>(50);
	/**
	 * Candidate landing spots for the coming piece, written by the worker thread, sorted by
	 * ascending score and cut to POSITION_SELECT_COUNT. The update thread must not read it while
	 * mPosComputing is true.
	 */
	private final ArrayList<Coord> mCheckPositionBuffer = new ArrayList<Coord>(400);
	/**
	 * Landing spots that reach the top row without clearing a line. They are only copied into the
	 * candidate list when no other spot exists.
	 */
	private final ArrayList<Coord> mGarbagePositionBuf10 = new ArrayList<Coord>(GarbagePositionSize);
	/**
	 * Scratch list of the distinct rows touched by a placement in hasDelete; it has room for six
	 * rows.
	 */
	private final int[] mIntBuf6 = new int[6];
	/**
	 * Board indices already claimed by enabled candidates during selectPosition. It is used to
	 * keep the displayed placements apart.
	 */
	private final ArrayList<Integer> mIndexBuff = new ArrayList<Integer>(25);
	/**
	 * Scratch stack for the reachability checks in getPositions; it is emptied after each check.
	 */
	private final MyStack<Point> mPathStack = new MyStack<Point>();
	/**
	 * Route the current piece follows in select mode. getAutoPath fills it and dropPerPath
	 * consumes it from the bottom, which is the start end.
	 */
	private final MyStack<Point> mPathStackResult = new MyStack<Point>();
	
	/**
	 * Direction codes for the path search. DOWN_TEST is always 1, while right and left get 2 and 3
	 * in whichever order puts the target's side at 2; path() reassigns them for each search. A
	 * Point moves in its base code plus _directionIndex, wrapped into 1..3, so indices 0, 1 and 2
	 * try the preferred direction and then the other two in turn.
	 */
	private static int DOWN_TEST = 1;
	private static int TOWARDS_RIGHT_TEST = 2;
	private static int TOWARDS_LEFT_TEST = 3;
	
	/**
	 * Replay counterparts of the _TEST codes, read by dropPerPath. computeFinalDirection assigns
	 * them with the same start-versus-target rule that path() used, so the numeric codes stored in
	 * the route map back to the same physical moves.
	 */
	private static int DOWN_FINAL = 1;
	private static int TOWARDS_RIGHT_FINAL = 2;
	private static int TOWARDS_LEFT_FINAL = 3;
	
	/**
	 * Seconds per gravity step at level 1. getSpanTimeByLevel and onLevelUp multiply it by 0.82
	 * per level, so at level 3 the piece drops a cell every 0.6724 s.
	 */
	private static final float ONE_CELL_DROP_PERIOD_BASE = 1f;
	/**
	 * Period of the gesture handler. The handler is built auto-resetting and applies at most one
	 * queued request, or one fast-drop step, per tick.
	 */
	private static final float GESTURE_PERIOD = 0.040f;
	/**
	 * Period of the select-mode handler. Path steps run on every second tick, so a piece walks
	 * about one cell every 32 ms.
	 */
	private static final float DROP_SELECT_PERIOD_BASE = 0.015999999f;
	/**
	 * Growth of mWaitPortion per select-mode tick while the player is choosing. Going from 0 to
	 * 1.0 takes 1000 ticks at level 1, about 16 s at the base period, and each level multiplies
	 * the stride by 1.22.
	 */
	private static final float WAIT_GROW_STRIDE_BASE = 0.001f;
	/**
	 * The two "plus" shapes are rerolled until more than this many shapes have been created since
	 * the counter was last zeroed.
	 */
	private static final int HARD_SHAPE_CREATE_STRIDE = 6;
	/**
	 * Index of the last board cell; the board has 200 cells, 0..199.
	 */
	private static final int MAX_INDEX = 199;
	/**
	 * Maximum number of candidate landing spots kept after sorting, and also the cap on garbage
	 * spots used as a fallback.
	 */
	private static final int POSITION_SELECT_COUNT = 12;
	private static final int GarbagePositionSize = 10;
	
	/**
	 * Grace ticks a grounded piece gets before it locks, computed as (int)(1 s / gravity period).
	 * That gives 1 at level 1, and 2 from level 5, where the period is about 0.452 s and 1 / 0.452
	 * is about 2.21.
	 */
	private int DROP_DELAY_LEVEL_BASE = 0;
	/**
	 * Current per-tick wait growth in select mode. resetFields puts it back to the base value;
	 * startGame and onLevelUp raise it.
	 */
	private float mWaitGrowStride = WAIT_GROW_STRIDE_BASE;
	
	//fields and classes related to gesture handling
	private boolean mConsiderDrop, mDownFast;
	/**
	 * Finger travel needed for one cell of sideways movement, and the minimum downward travel,
	 * measured from the touch's highest point, for a release to count as a hard drop. Both come
	 * from GameActivity.
	 */
	private final float X_MOVE_CELL_DIST, FLING_DOWN_VALVE_DIST;
	/**
	 * Minimum vertical release speed, in px/s, for a hard drop: a twentieth of the device's scaled
	 * maximum fling velocity. FAST_VELOCITY is half of it and switches on continuous fast drop;
	 * with a maximum of 8000 px/s these are 400 and 200.
	 */
	private final float DROP_VELOCITY, FAST_VELOCITY;
	/**
	 * Horizontal speed above which a swipe moves proportionally more cells: a tenth of the maximum
	 * fling velocity.
	 */
	private final float VX_MAGNIFIER_VALVE;
	/**
	 * Movement smaller than this on the dominant axis is ignored by the gesture listener; in
	 * select mode it is the threshold that cancels a button press.
	 */
	private final float mTouchSlop;
	/**
	 * Smallest y, meaning highest on screen, seen during the current touch. The drop test measures
	 * downward travel from here rather than from the touch-down point.
	 */
	private float mLeastY;
	/**
	 * Exponential average of vertical finger speed; each move sample gets half the weight.
	 */
	private float mVYAvg;
	/**
	 * Timestamps of the last vertical and horizontal reference points, used to turn deltas into
	 * speeds.
	 */
	private long mPrevYMilliSecond = 0, mPrevXMilliSecond = 0;
	/**
	 * Time of the last sideways move that changed the piece, compared against
	 * DITHER_OPTIMIZE_VALVE when a hard drop arrives.
	 */
	private long mLastMoveTimeInMilliSecond;
	/**
	 * One tracker per touch. It is obtained lazily, then recycled and nulled at release, at each
	 * lock and in resetFields.
	 */
	private VelocityTracker mVelocityTrackerY;
	/**
	 * Index into mCheckPositionBuffer where selectPosition starts its round. A rotate tap in
	 * select mode advances it so that a different set of placements is shown.
	 */
	private int mSelectOffset;
	/**
	 * True when any of the top eight rows (0-7) has at least 7 of its 10 cells filled. It limits
	 * new shapes to the first seven kinds, spawns pieces one row higher, and multiplies the
	 * line-clear bonus in scoring by 24.
	 */
	private boolean mNearEnd;
	/**
	 * Reusable animations of 0.2 s: a new third preview slides in, and previews move up a slot.
	 * Each is reset and given new endpoints before every use.
	 */
	private final MoveModifier mNewShapeInModifier;
	private final MoveModifier mNextShapeUpModifier;
	private final MoveModifier mNextShapeUpModifier2;
	
	//state saving
	private int mDropDelay; //for jump when curshape position change
	/**
	 * Wall-clock time of the first grounded grace tick, 0 when unset. Once a grounded tick sees
	 * 1000 ms passed, the remaining grace is cancelled.
	 */
	private long mDropDelayStart;
	/**
	 * Alternates 0 and 1 so that the select handler advances the path only on every second tick.
	 */
	private int mDropAndSelectDelay; //for select mode delay
	/**
	 * Set by dropStraight when the placed piece completes a line. The delayed handler reads it 0.1
	 * s later, so the drop's trail effect shows before the line is removed.
	 */
	private boolean mWaitDelete; //between two callbacks
	/**
	 * Number of consecutive locks that cleared at least one line. A lock that clears nothing sets
	 * it back to 0, and the count goes to the score listener and showCombo.
	 */
	private int mComboCnt;
	/**
	 * Select-mode waiting progress from 0 to 1, passed to each placement shape through
	 * setUpPartPortion. At 1.0 a placement is chosen at random.
	 */
	private float mWaitPortion;
	/**
	 * True once hold has been used for the current piece. checkGameOverOrNewShape clears it, so
	 * hold is allowed again only after the next lock.
	 */
	private boolean mHeld;
	private int mShapeCreateCount;
	
	//load balance
	private boolean mPosComputing;
	
	//constant
	private static final int MOVE_RIGHT = 0, MOVE_LEFT = 1, ROTATE = 2, SELECT = 3, DROP = 4;
	
	//cache objects
	private final GameActivity mGameActivity;
	
	private final Options mOptions;
	private final Engine mEngine;
	private final Scene mScene;
	private final BrickRegion mBrickRegion;
	/**
	 * Source and sink of TetrisShape instances: getNewShape takes shapes from it and recycleShape
	 * gives them back with the scene.
	 */
	private final GameActivity.ShapePool mShapePool; 
	private final GameActivity.IScore mScoreListener;
	
	//cached shapes
	private TetrisShape mCurrentShape;
	/**
	 * Hold slot and the three preview slots. On each spawn a piece moves from mNext3Shape to
	 * mNext2Shape to mNextShape to mCurrentShape.
	 */
	private TetrisShape mHoldShape;
	private TetrisShape mNextShape;
	private TetrisShape mNext2Shape;
	private TetrisShape mNext3Shape;
	
	//game state
	private int mIgnoreDropOneCell;
	/**
	 * mGameOver makes every timer unregister itself. mGameReady is set from outside through
	 * setGameReady, and the select-mode timers idle until it is true.
	 */
	private boolean mGameOver,mGameReady;
	/**
	 * True while the select-mode piece is walking mPathStackResult. While it is set, hold taps are
	 * refused.
	 */
	private boolean mAutoDrop;
	
	/**
	 * Button-press flags. Hit tests on touch-down set them, and the button's action runs on
	 * release only if the finger did not move; clearPressState drops them and their pressed
	 * visuals.
	 */
	private boolean _pausePressed, _resumePressed, _newGamePressed,
		_optionsPressed, _pauseMainMenuPressed, _retryPressed,
		_gameOverMainMenuPressed;
	/**
	 * _moved records that the touch passed the slop. _ignore swallows all events until the next
	 * ACTION_UP after a touch-down that already acted.
	 */
	private boolean _nameInputBoxPressed, _nameInputOkPressed,
		_sharePressed, _moved, _ignore;
	
	//the load balance thread
	private final PosComputeThread mNextPosComputeThread;
	
	/**
	 * Stops the worker thread and blocks until it ends; calling it from that thread would
	 * deadlock.
	 */
	public void clear() {
		mNextPosComputeThread.requestExitAndWait();
	}
	
	//delayed line deletion check after a straight drop
	private final IUpdateHandler mDelayedCheckDeleteForDropStraightUpdateHandler = new TimerHandler(
			0.1f, new ITimerCallback() { 
				// Runs 0.1 s after a straight drop and retries while not playing. mComboCnt
				// counts consecutive clearing pieces for the combo; a piece that clears nothing
				// sets it to 0.
				public void onTimePassed(final TimerHandler pTimerHandler) {
					// Registered only in gesture mode and disabled until dropStraight resets it.
					// While the game is paused it re-arms itself every 0.1 s instead of acting.
					if(mGameActivity.mState != GameActivity.STATE_GAME){
						pTimerHandler.reset();
						return;
					}
					
					// deleteLine returns the number of cleared lines, and the combo count rises
					// before the score listener receives it. For example, two consecutive clearing
					// drops report combo 1 and then 2.
					if (mWaitDelete) {
						int lineCnt = mBrickRegion.deleteLine();
						++mComboCnt;
						if(mScoreListener != null){
							mScoreListener.onAddLineDeleteScore(lineCnt,mComboCnt);
						}
						mGameActivity.showCombo(mComboCnt);
					} else {
						mComboCnt = 0;
					}
					// The near-end flag is refreshed after the deletion and before the spawn, so
					// the new piece's spawn height and the next random shape both see the board as
					// it now is.
					checkNearEnd();
					// Cleared so that the new piece's first gravity tick is not skipped because of
					// a move made with the old piece.
					mIgnoreDropOneCell = 0;
					
					checkGameOverOrNewShape();
				} 
	});

	/**
	 * Select mode only. dropPerPath resets it when a piece finishes its path, and 0.2 s later it
	 * decides between game over and the next piece, re-arming itself while paused or before the
	 * game is ready.
	 */
	private final TimerHandler mDelayedCheckGameOverOrNewShapeUpdateHandler = new TimerHandler(
			0.2f, new ITimerCallback() { 
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(mGameOver){
						// The handler removes itself from the scene once the game is over, so it
						// never fires again for this game.
						mScene.unregisterUpdateHandler(mDelayedCheckGameOverOrNewShapeUpdateHandler);
					}else if(mGameActivity.mState != GameActivity.STATE_GAME){
						pTimerHandler.reset();
					}else if(!mGameReady){
						pTimerHandler.reset();
					}else{
						checkGameOverOrNewShape();
					}
				} 
	});
	
	/**
	 * Main select-mode tick, roughly every 16 ms. It either advances the placed piece one path
	 * step, or handles one queued rotate or select motion, or grows the wait progress and chooses
	 * a placement at random when it reaches 1.0.
	 */
	private final TimerHandler mDropAndSelectUpdateHandler = new TimerHandler(
			DROP_SELECT_PERIOD_BASE, new ITimerCallback() { 
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(mGameOver){
						mScene.unregisterUpdateHandler(mDropAndSelectUpdateHandler);
					}else if(!mGameReady){
						pTimerHandler.reset();
					}else if(mGameActivity.mState != GameActivity.STATE_GAME){
						pTimerHandler.reset();
					}else{
						// While a piece is walking, steps alternate with idle ticks, so a route of
						// N points takes about 2N ticks.
						if(mAutoDrop){
							if(mDropAndSelectDelay < 1){
								++mDropAndSelectDelay;
								pTimerHandler.reset();
								return;
							}
							mDropAndSelectDelay = 0;
							// dropPerPath returns true once the piece has locked or has nothing to
							// follow. The handler is then left expired until launchHandlerByMode
							// resets it for the next piece.
							if(dropPerPath()){
								return;
							}
						}else{
							// One motion per tick. Each motion goes back to the pool after
							// processing, since getMotion reuses instances.
							if(!mActionRequest.isEmpty()){
								Motion elem = mActionRequest.poll();
								processMotion(elem);
								mMotionRecycleBin.add(elem);
							}else{
								// At stride 0.001 the placement shapes show a portion of 0.5 after
								// 500 idle ticks. Any queued motion pauses this growth for that
								// tick.
								if(mWaitPortion < 1.0f){
									mWaitPortion += mWaitGrowStride;
									for(TetrisShape shape : mIniPositionShapes){
										shape.setUpPartPortion(mWaitPortion);
									}
								}else{
									if(mIniPositionShapes.size() == 0){
										throw new RuntimeException("mIniPositionShapes.size() == 0");
									}
									
									//choose a shape at random
									synchronized (ControlLogic.this) {
										TetrisShape shape = mIniPositionShapes.get(mRandom.nextInt(mIniPositionShapes.size()));
										if(shape == null){
											shape = getFirstNotNullShape();
										}
										if(shape == null){
											throw new RuntimeException("select a null shape");
										}
										mAutoDrop = true;
										// Searches a route from the piece's current state to the
										// chosen placement and leaves it in mPathStackResult,
										// bottom first.
										getAutoPath(mCurrentShape, shape, mPathStackResult);
										if(mPathStackResult.isEmpty()){
											throw new RuntimeException("path stack is empty after computing getAutoPath()");
										}
										// The x values passed here are the same ones path()
										// compared, so the replay direction codes agree with the
										// codes stored in the route.
										float startX = mCurrentShape.getX(); 
										float destPos = shape.getX();
										computeFinalDirection(startX, destPos);
										
										// Order matters: pending taps are dropped first, the
										// placement shapes are only disabled here and recycled
										// later when the route finishes, and the candidate Coords
										// go back to the pool before the worker refills the
										// buffer.
										clearActionRequest();
										inVisibleInitialShapes();
										removeCheckPositions();
										
										//for next load balance on another thread
										mNextPosComputeThread._selectedShape = shape;
										mNextPosComputeThread._nextShape = mNextShape;
										mPosComputing = true;
										ControlLogic.this.notifyAll();
									}
								}
							}
						}
						pTimerHandler.reset();
					}
				} 
				
				// Handles one select-mode motion. A rotate tap shows a different non-overlapping
				// set of placements; a select tap commits to the tapped placement in the same way
				// as the random choice.
				private void processMotion(Motion elem){
					if(elem != null){
						if(elem._action == ROTATE && mCheckPositionBuffer.size() > 0 && mCurrentShape != null){
							if(mOptions.isSoundOn()){
								mGameActivity.mRotateSound.play();
							}
							//select next shape position as initial positions
							mSelectOffset = getNextSelectOffset(mCheckPositionBuffer, mSelectOffset + 1);
							if(mSelectOffset < 0){
								throw new RuntimeException("mSelectOffset < 0");
							}
							// A rotate tap also rewinds the wait by five ticks of growth, 0.005 at
							// the base stride, so cycling placements gives the player slightly
							// more time.
							mWaitPortion -= 5.0f * mWaitGrowStride; 
							selectInitialShape(mCheckPositionBuffer, mSelectOffset, mCurrentShape.getIndex());
						}else if(elem._action == SELECT){
							TetrisShape shape = elem._shape;
							if(shape != null){
								synchronized(ControlLogic.this){
									if(mOptions.isSoundOn()){
										mGameActivity.mShapeSelectSound.play();
									}
									getAutoPath(mCurrentShape, shape, mPathStackResult);
									if(mPathStackResult.isEmpty()){
										throw new RuntimeException("mPathStackResult is empty after computing path.");
									}
									mAutoDrop = true;
									
									float startX = mCurrentShape.getX(); 
									float destPos = shape.getX();
									computeFinalDirection(startX, destPos);
									inVisibleInitialShapes();
									removeCheckPositions();
									clearActionRequest();
									
									//for next load balance on another thread
									mNextPosComputeThread._selectedShape = shape;
									mNextPosComputeThread._nextShape = mNextShape;
									mPosComputing = true;
									ControlLogic.this.notifyAll();
								}
							}
						}
					}
				}
				
				// Returns the first non-null placement shape in list order, or null if there is
				// none; it is used as a fallback when the random pick lands on a null entry.
				private TetrisShape getFirstNotNullShape(){
					if(mIniPositionShapes != null){
						for(int i=0; i<mIniPositionShapes.size(); ++i){
							TetrisShape shape = mIniPositionShapes.get(i);
							if(shape != null){
								return shape;
							}
						}
						return null;
					}else{
						return null;
					}
				}
				
				// Applies the same assignment rule as path(): right takes code 2 when the target
				// is further right, otherwise left takes code 2.
				private void computeFinalDirection(float startX,
						float destPos) {
					if(startX < destPos){
						DOWN_FINAL = 1; //down
						TOWARDS_RIGHT_FINAL = 2; //towards right
						TOWARDS_LEFT_FINAL = 3; //towards left
					}else{
						DOWN_FINAL = 1; //down
						TOWARDS_LEFT_FINAL = 2; //towards left
						TOWARDS_RIGHT_FINAL = 3; //towards right
					}
				}
	});
	
	/**
	 * Gesture-mode gravity. Its period starts from getSpanTimeByLevel and shrinks by 0.82 on each
	 * level-up.
	 */
	private final TimerHandler mDropOneCellUpdateHandler = new TimerHandler(
			ONE_CELL_DROP_PERIOD_BASE, new ITimerCallback() { 
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(mGameOver){
						mScene.unregisterUpdateHandler(mDropOneCellUpdateHandler);
					}else
					if(mGameActivity.mState != GameActivity.STATE_GAME){
						pTimerHandler.reset();
					}else if(mDownFast){
						pTimerHandler.reset();
					}else{
						// One gravity tick is skipped after a move or a rotation at the floor;
						// then the next tick drops as usual.
						if(mIgnoreDropOneCell > 0){
							--mIgnoreDropOneCell;
							pTimerHandler.reset();
						}else{
							// When the piece locks, or there is no piece, the handler is not reset
							// here: newShape has already restarted it through launchHandlerByMode,
							// and after game over it stays expired.
							if(!dropNormal()){
								return;
							}
							pTimerHandler.reset();
						}
					}
				} 
	});
	
	/**
	 * Runs every 40 ms in gesture mode and applies at most one queued request per tick. With an
	 * empty queue and fast drop active, it lowers the piece one cell per tick instead.
	 */
	private final IUpdateHandler mGestureProcessUpdateHandler = new TimerHandler(
			GESTURE_PERIOD, true, new ITimerCallback() { 
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(mGameOver){
						mScene.unregisterUpdateHandler(mGestureProcessUpdateHandler);
						return;
					}
					
					if(mGameActivity.mState != GameActivity.STATE_GAME){
						return;
					}
					if(!mGameReady){
						return;
					}
					// Queued requests take priority over fast drop, so a sideways swipe during a
					// fast drop is applied first; a successful move then also cancels the fast
					// drop.
					if(!mActionRequest.isEmpty()){
						processLeftRightDropRotate(mActionRequest);
					}else if(mDownFast){
						Debug.i(TAG, "fast down");
						dropFast();
					}
				}
	});

	//handling the touch (gesture) event
	private final Scene.IOnSceneTouchListener mGestureListener = new Scene.IOnSceneTouchListener() {
		// Turns touches in gesture mode into requests. Taps rotate or press buttons, dominant
		// horizontal movement queues moves of one or more cells, and dominant vertical movement
		// may start a fast drop or, on release, a hard drop.
		public boolean onSceneTouchEvent(Scene pScene, final TouchEvent event) {
			final int action = event.getAction();
			
			// After an action already taken on touch-down, such as hold, the rest of that touch is
			// ignored until the finger lifts.
			if(_ignore){
				if(action == MotionEvent.ACTION_UP){
					_ignore = false;
				}
				return true;
			}
			
			// Gesture measurements use the raw view coordinates from the MotionEvent, while button
			// hit tests below use the scene coordinates from the TouchEvent.
			final float px = event.getMotionEvent().getX(), py = event.getMotionEvent().getY();
			
			// The tracker collects every event of the touch, including the down event, so that the
			// release can compute a real fling velocity.
			if(mVelocityTrackerY == null){
				mVelocityTrackerY = VelocityTracker.obtain();
			}
			mVelocityTrackerY.addMovement(event.getMotionEvent());
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A new touch resets every reference point and press flag, so nothing carries over
				// from the previous touch.
				mLeastY = py;
				mPrevX = px;
				mPrevY = py;
				mPrevYMilliSecond = System.currentTimeMillis();
				mPrevXMilliSecond = mPrevYMilliSecond;
				mVYAvg = 0f;
				_moved = false;
				mConsiderDrop = false;
				_pausePressed = false;
				_resumePressed = false;
				_newGamePressed = false;
				_optionsPressed = false;
				_pauseMainMenuPressed = false;
				_retryPressed = false;
				_gameOverMainMenuPressed = false;
				_nameInputBoxPressed = false;
				_nameInputOkPressed = false;
				_sharePressed = false;

				// Button hit tests depend on the game state. They only set flags, except hold in
				// the game state, which acts at once.
				if(mGameActivity.mState == GameActivity.STATE_GAME){
					handleGameStatePress(event.getX(),event.getY());
				}else if(mGameActivity.mState == GameActivity.STATE_PAUSE){
					handlePauseStatePress(event.getX(),event.getY());
				}else if(mGameActivity.mState == GameActivity.STATE_GAMEOVER){
					handleGameOverStatePress(event.getX(),event.getY());
				}else if(mGameActivity.mState == GameActivity.STATE_TOP_10){
					handleTop10StatePress(event.getX(),event.getY());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Lifting the finger always ends a fast drop.
				mDownFast = false;
				// A release counts as a hard drop only if vertical movement came last, the finger
				// travelled more than FLING_DOWN_VALVE_DIST below its highest point, and the
				// release velocity is at least DROP_VELOCITY. computeCurrentVelocity(1000) gives
				// pixels per second.
				if(_moved){
					float deltaDist = Math.abs(py - mLeastY);
					mVelocityTrackerY.computeCurrentVelocity(1000);
					float vy = mVelocityTrackerY.getYVelocity();
					if(mConsiderDrop && deltaDist > FLING_DOWN_VALVE_DIST 
							&& vy >= DROP_VELOCITY){
						addDropRequest();
					}
				}else if(mGameActivity.mState == GameActivity.STATE_GAME){
					if(_pausePressed){
						onPauseClicked();
					}else{
						addRotateRequest();
					}
				}else if(_resumePressed){
					onPauseResumeClicked();
				}else if(_newGamePressed){
					onPauseNewGameClicked();
				}else if(_optionsPressed){
					onPauseOptionsClicked();
				}else if(_pauseMainMenuPressed){
					onPauseMainMenuClicked();
				}else if(_retryPressed){
					onGameOverRetryClicked();
				}else if(_gameOverMainMenuPressed){
					onGameOverMainMenuClicked();
				}else if(_nameInputBoxPressed){
					onTop10NameInputBoxClicked();
				}else if(_nameInputOkPressed){
					onTop10OkClicked();
				}else if(_sharePressed){
					onTop10ShareClicked();
				}
				if(mVelocityTrackerY != null){
					mVelocityTrackerY.recycle();
					mVelocityTrackerY = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move with no reference point, as right after a lock, only seeds the reference
				// and the timestamps.
				long curMilliSecond = System.currentTimeMillis();
				if(mPrevX < 0 || mPrevY < 0){
					mPrevX = px;
					mPrevY = py;
					mLeastY = py;
					mPrevYMilliSecond = curMilliSecond;
					mPrevXMilliSecond = curMilliSecond;
					break;
				}
				float deltaX = px - mPrevX, deltaY = py - mPrevY;
				//record the least y coord
				if(py < mLeastY){
					mLeastY = py;
				}
				// Only the dominant axis of each move is acted on; a diagonal step counts as
				// horizontal when the two deltas are equal.
				if(Math.abs(deltaX) >= Math.abs(deltaY)){
					//towards X
					if(Math.abs(deltaX) < mTouchSlop){
						break;
					}
					mConsiderDrop = false;
					_moved = true;
					clearPressState();
					// The reference only advances once the finger has covered at least one cell's
					// distance. The queued count comes from computeCellCnt, so a fast swipe can
					// move several cells at once.
					if(deltaX >= X_MOVE_CELL_DIST){
						mPrevX = px;
						mPrevY = py;
						float vx = 1000f * deltaX / (curMilliSecond - mPrevXMilliSecond);
						addMoveRightRequest(computeCellCnt(deltaX, vx));
						mPrevXMilliSecond = curMilliSecond;
					}else if(deltaX <= -X_MOVE_CELL_DIST){
						mPrevX = px;
						mPrevY = py;
						float vx = -deltaX * 1000f / (curMilliSecond - mPrevXMilliSecond);
						addMoveLeftRequest(computeCellCnt(deltaX, vx));
						mPrevXMilliSecond = curMilliSecond;
					}
				}else{
					//towards Y
					if(Math.abs(deltaY) < mTouchSlop){
						break;
					}
					mConsiderDrop = true;
					_moved = true;
					clearPressState();
					// Speed is taken as 0 when two samples share a millisecond, which avoids a
					// division by zero.
					float vy = (curMilliSecond == mPrevYMilliSecond) ? 0 : 1000f * deltaY / (curMilliSecond - mPrevYMilliSecond);
					// Each new sample gets half the weight. For example, from an average of 0, two
					// samples of 800 px/s give 400 and then 600.
					mVYAvg = 0.5f * mVYAvg + 0.5f * vy;
					// Once the smoothed downward speed reaches FAST_VELOCITY, fast drop stays on
					// until release or until the piece reaches the floor.
					if(mVYAvg >= FAST_VELOCITY){
						mDownFast = true;
					}
					mPrevYMilliSecond = curMilliSecond;
					mPrevX = px;
					mPrevY = py;
				}
				break;
			}
			return true;
		}
	};
	
	//handling the touch (selection through touch) event
	private final Scene.IOnSceneTouchListener mSelectListener = new Scene.IOnSceneTouchListener() {
		// Placement shape hit on the current touch-down, if any.
		private TetrisShape _selectedShape;

		public boolean onSceneTouchEvent(Scene pScene, final TouchEvent event) {
			final int action = event.getAction();
			Debug.i(TAG, "mSelectListener, onSceneTouchEvent called, action: " + action 
					+ ", game-state: " + mGameActivity.mState);
			if(_ignore){
				if(action == MotionEvent.ACTION_UP){
					_ignore = false;
				}
				return true;
			}
			// Select mode uses scene coordinates for both hit tests and slop checks.
			final float px = event.getX();
			final float py = event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mPrevX = px;
				mPrevY = py;
				_selectedShape = null;
				_moved = false;
				_pausePressed = false;
				_resumePressed = false;
				_newGamePressed = false;
				_optionsPressed = false;
				_pauseMainMenuPressed = false;
				_retryPressed = false;
				_gameOverMainMenuPressed = false;
				_nameInputBoxPressed = false;
				_nameInputOkPressed = false;
				_sharePressed = false;
				
				// Priority on touch-down: a visible placement is selected, then hold, then the
				// pause button, which only acts on release; any other spot queues a rotate that
				// cycles the placements. Actions taken here set _ignore for the rest of the touch.
				if(mGameActivity.mState == GameActivity.STATE_GAME){
					if((_selectedShape = getSelectedShape(px, py)) != null){
						//for select, add select request
						addSelectRequest(_selectedShape);
						_ignore = true;
					}else if(checkHoldButtonPressed(px, py)){
						//hold button
						onHoldClicked();
						_ignore = true;
					}else if(checkPauseButtonPressed(px, py)){
						//for select, set "_pause-pressed"
						_pausePressed = true;
					}else{
						//for select, add rotate request
						addRotateRequest();
						_ignore = true;
					}
				}else if(mGameActivity.mState == GameActivity.STATE_PAUSE){
					handlePauseStatePress(px, py);
				}else if(mGameActivity.mState == GameActivity.STATE_GAMEOVER){
					handleGameOverStatePress(px,py);
				}else if(mGameActivity.mState == GameActivity.STATE_TOP_10){
					handleTop10StatePress(event.getX(),event.getY());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Buttons act only when the finger never moved past the slop. The pause action is
				// only reachable in the game state.
				if(!_moved){
					if(mGameActivity.mState == GameActivity.STATE_GAME){
						if(_pausePressed){
							onPauseClicked();
						}
					}else if(_resumePressed){
						onPauseResumeClicked();
					}else if(_newGamePressed){
						onPauseNewGameClicked();
					}else if(_optionsPressed){
						onPauseOptionsClicked();
					}else if(_pauseMainMenuPressed){
						onPauseMainMenuClicked();
					}else if(_retryPressed){
						onGameOverRetryClicked();
					}else if(_gameOverMainMenuPressed){
						onGameOverMainMenuClicked();
					}else if(_nameInputBoxPressed){
						onTop10NameInputBoxClicked();
					}else if(_nameInputOkPressed){
						onTop10OkClicked();
					}else if(_sharePressed){
						onTop10ShareClicked();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaX = px - mPrevX, deltaY = py - mPrevY;
				// Moving past the slop on either axis cancels any pending button press.
				if(Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop){
					_moved = true;
					clearPressState();
				}
				break;
			}
			return true;
		}
		
		// Returns the first visible placement shape containing the point, or null. Shapes hidden
		// after a selection are skipped.
		private TetrisShape getSelectedShape(final float px, final float py){
			TetrisShape selectedShape = null;
			for (final TetrisShape shape : mIniPositionShapes) {
				if(shape.isVisible() && shape.contains(px, py)){
					selectedShape = shape;
					break;
				}
			}
			return selectedShape;
		}
		
	};
	
	/**
	 * The Context must be the GameActivity, since it is cast directly. The worker thread starts
	 * here and parks in wait() until the first computation is requested.
	 */
	public ControlLogic(final Context ctx, final Engine engine,
			final Options options, final Scene scene,
			final BrickRegion brickRegion, final GameActivity.ShapePool shapePool, GameActivity.IScore scoreListener) {	
		mGameActivity = (GameActivity) ctx;
		mOptions = options;
		mEngine = engine;
		mScene = scene;
		mBrickRegion = brickRegion;
		mShapePool = shapePool;
		mScoreListener = scoreListener;
		X_MOVE_CELL_DIST = mGameActivity.getXMoveCellDist();
		FLING_DOWN_VALVE_DIST = mGameActivity.getFlingDownValveDist();
		// Thresholds scale with the device's fling limits; for a maximum of 8000 px/s, a hard drop
		// needs 400 px/s, fast drop 200 px/s, and horizontal magnification starts above 800 px/s.
		DROP_VELOCITY = ViewConfiguration.get(ctx).getScaledMaximumFlingVelocity() / 20f;
		FAST_VELOCITY = DROP_VELOCITY / 2f;
		VX_MAGNIFIER_VALVE = ViewConfiguration.get(ctx).getScaledMaximumFlingVelocity() / 10f;
		mTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
		
		// The three animations share one ease function; their endpoints are zeros until
		// spawnNewShape or initNext3Shape sets them.
		DecelerateOverShootIn decelerateOverShootEaseFunction = new DecelerateOverShootIn(1.1f);
		mNewShapeInModifier = new MoveModifier(0.2f, 0f, 0f, 0f, 0f,
				decelerateOverShootEaseFunction);
		mNextShapeUpModifier = new MoveModifier(0.2f, 0f, 0f, 0,
				0f, decelerateOverShootEaseFunction);
		mNextShapeUpModifier2 = new MoveModifier(0.2f, 0f, 0f, 0f,
				0f, decelerateOverShootEaseFunction);
		
		mNextPosComputeThread = new PosComputeThread();
		mNextPosComputeThread.start();
	}
	
	/**
	 * Fixed preview and hold anchors for one screen layout. They are read whenever a piece is
	 * placed in a preview or hold slot.
	 */
	void initFor15Screen(float widthRatio, float heightRatio){
		PRE_CAST_CENTER_X = 583;
		PRE_CAST2_CENTER_X = 583;
		PRE_CAST3_CENTER_X = 583;
		PRE_CAST_CENTER_Y = 218;
		PRE_CAST2_CENTER_Y = 308;
		PRE_CAST3_CENTER_Y = 398;
		HOLD_CENTER_X = 53;
		HOLD_CENTER_Y = 853;
	}
	
	void initFor1667Screen(){
		PRE_CAST_CENTER_X = 658;
		PRE_CAST_CENTER_Y = 318;
		PRE_CAST2_CENTER_X = 658;
		PRE_CAST2_CENTER_Y = 418;
		PRE_CAST3_CENTER_X = 658;
		PRE_CAST3_CENTER_Y = 518;
		HOLD_CENTER_X = 61;
		HOLD_CENTER_Y = 1043;
	}
	
	/**
	 * Speeds the game up by one level. In gesture mode the gravity period is multiplied by 0.82 (1
	 * s becomes 0.82 s) and the grace count is recomputed; in select mode the wait growth is
	 * multiplied by 1.22, shortening the choosing time.
	 */
	public void onLevelUp(int level){
		if(Options.MODE.GESTURE == mOptions.getGameMode()){
			//reset update handler
			float timeSeconds = mDropOneCellUpdateHandler.getTime();
			float newTimeSeconds = timeSeconds * 0.82f;
			mDropOneCellUpdateHandler.setTime(newTimeSeconds);

			DROP_DELAY_LEVEL_BASE = computeDropDelayBase(newTimeSeconds);
			resetDropDelay();
		}else{
			mWaitGrowStride *= 1.22f;
		}
	}
	
	/**
	 * Gives a grounded piece its full grace count again and clears the one-second stamp. It is
	 * called whenever the piece's position or rotation changes.
	 */
	private void resetDropDelay() {
		//for jump cause by shape position change
		mDropDelay = DROP_DELAY_LEVEL_BASE;
		mDropDelayStart = 0;
	}

	/**
	 * Truncates 1 s divided by the period: 1 / 0.82 = 1.22 gives 1, and 1 / 0.452 = 2.21 gives 2.
	 */
	private int computeDropDelayBase(float timeSeconds) {
		return (int)(ONE_CELL_DROP_PERIOD_BASE / timeSeconds);
	}

	/**
	 * Prepares a new game: resetFields returns every shape and pooled object, all scene timers are
	 * removed, and the preview queue is filled. In select mode the worker is asked to compute
	 * candidates for mNextShape with no placed shape, because startGame will spawn mNextShape
	 * next.
	 */
	void reset(){
		resetFields();
		
		//reset the one-cell dropping period
		mDropOneCellUpdateHandler.setTime(ONE_CELL_DROP_PERIOD_BASE);

		//clear all update handlers
		mScene.clearUpdateHandlers();
		
		//show animation shapes
		mGameActivity.showWaitAnimations();
		
		//initial positions
		initNextShape();
		
		//load balance for select mode
		if(Options.MODE.SELECT == mOptions.getGameMode()){
			// Entering the monitor waits for the worker to be in wait(). notifyAll wakes it with
			// the flag already set, so it computes instead of waiting again.
			synchronized (this) {
				mPosComputing = true;
				mNextPosComputeThread._selectedShape = null;
				mNextPosComputeThread._nextShape = mNextShape;
				notifyAll();
				Debug.i("PosComputeThread", "notifyStartComputeNext(), mPosComputing set to true, notifyAll()");
			}
		}
	}
	
	/**
	 * Registers the mode's timers and touch listener, spawns the first piece, and starts the
	 * mode's tick timer. The delayed-check timers are registered disabled and only run after a
	 * hard drop or a finished path resets them.
	 */
	void startGame(int level){
		Options.MODE mode = mOptions.getGameMode();
		
		if(Options.MODE.GESTURE == mode){
			clearActionRequest();
			mActionRequest.clear();
			float timeSpan = getSpanTimeByLevel(level);
			mDropOneCellUpdateHandler.setTime(timeSpan);
			// Registered disabled; launchHandlerByMode resets it after the spawn, so gravity
			// starts together with the first piece.
			mDropOneCellUpdateHandler.disable();
			mScene.registerUpdateHandler(mDropOneCellUpdateHandler);

			DROP_DELAY_LEVEL_BASE = computeDropDelayBase(timeSpan);
			resetDropDelay();
			
			mScene.registerUpdateHandler(mGestureProcessUpdateHandler);
			mDelayedCheckDeleteForDropStraightUpdateHandler.disable();
			mScene.registerUpdateHandler(mDelayedCheckDeleteForDropStraightUpdateHandler);
			
			mScene.setOnSceneTouchListener(mGestureListener);
			
		}else if(Options.MODE.SELECT == mode){
			// Sets the wait growth for the starting level, since resetFields put it back to the
			// base value.
			mWaitGrowStride = getGrowStrideByLevel(level);
			
			mDelayedCheckGameOverOrNewShapeUpdateHandler.disable();
			mScene.registerUpdateHandler(mDelayedCheckGameOverOrNewShapeUpdateHandler);
			
			mDropAndSelectUpdateHandler.disable();
			mScene.registerUpdateHandler(mDropAndSelectUpdateHandler);
			
			mScene.setOnSceneTouchListener(mSelectListener);
			
			//for select position change
			resetDropDelay();
		}
		// Spawning happens after the handlers are registered, because in select mode it blocks
		// until the worker's candidates are ready.
		spawnNewShape(mode);
		launchHandlerByMode(mode, true);
	}
	
	/**
	 * The wait growth for a level is the base times 1.22^(level-1); for level 3 that is 0.001 ×
	 * 1.4884 = 0.0014884.
	 */
	private float getGrowStrideByLevel(int level) {
		if(level > 1){
			return (WAIT_GROW_STRIDE_BASE * (float)Math.pow(1.22f, level - 1));
		}else{
			return WAIT_GROW_STRIDE_BASE;
		}
	}

	/**
	 * The gravity period for a level is the base times 0.82^(level-1); for level 3 that is 0.6724
	 * s. Level 1 and lower use the base second.
	 */
	private float getSpanTimeByLevel(int level) {
		if(level > 1){
			return ONE_CELL_DROP_PERIOD_BASE * (float)Math.pow(0.82d, (level - 1));
		}else{
			return ONE_CELL_DROP_PERIOD_BASE;
		}
	}
	
	/**
	 * Returns the game state to its starting values and gives every held shape, Coord and Point
	 * back to the pools. It must run before initNextShape, which takes fresh shapes from the pool.
	 */
	private void resetFields(){
		//game state
		mGameOver = false;
		mIgnoreDropOneCell = 0;
		_moved = false;
		_pausePressed = false; _ignore = false;
		_resumePressed = false; _newGamePressed = false;
		_optionsPressed = false; _pauseMainMenuPressed = false;
		
		mAutoDrop = false;
		mConsiderDrop = false;
		mPrevX = 0;
		mPrevY = 0;
		mPrevYMilliSecond = 0;
		mPrevXMilliSecond = 0;
		mLastMoveTimeInMilliSecond = 0;
		mVYAvg = 0f;
		mDownFast = false;
		mSelectOffset = 0;
		mNearEnd = false;
		mDropDelay = 0;
		mDropDelayStart = 0;
		mDropAndSelectDelay = 0;
		mWaitDelete = false;
		mComboCnt = 0;
		mWaitPortion = 0f;
		mWaitGrowStride = WAIT_GROW_STRIDE_BASE;
		mHeld = false;
		mShapeCreateCount = 0;
		
		//velocity tracker
		if(mVelocityTrackerY != null){
			mVelocityTrackerY.recycle();
			mVelocityTrackerY = null;
		}
		
		//load balance
		mPosComputing = false;
		mNextPosComputeThread._selectedShape = null;
		mNextPosComputeThread._nextShape = null;
		
		// Current, hold and preview shapes go back first, then the placement shapes, then the
		// candidate coordinates, pending motions and path scratch data.
		recycleShapes();
		removeInitialShapes();
		removeCheckPositions();
		clearActionRequest();
		recycleCoords(mCoordBuffer);
		recyclePathStack(mPathStack);
	}

	//when a new game runs
	public void setGameReady(boolean v){
		// The select-mode timers idle until this is set to true.
		mGameReady = v;
	}
	
	//update normal shape drop down
	private boolean dropNormal(){
		// Called once per gravity tick. It returns true while the piece is still in play, either
		// because it fell a cell or used a grace tick, so the caller re-arms the timer; it returns
		// false after a lock or when there is no piece.
		boolean changed = false;
		TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "dropNormal(), cur-shape is null");
		} else {
			int dropdistance = curShape.getDropDistance();
			if(mCurrentShape.getX() > 260){
				Debug.e(TAG, "FATAL ERROR! range exceed: x : " + mCurrentShape.getX() + ", y: " + mCurrentShape.getY());
			}
			// The drop distance is kept on the shape and is updated after every move and rotation,
			// so it is not recomputed here.
			if (dropdistance > 0) {
				curShape.moveDownOneCell();
				changed = true;
			} else if(mDropDelay > 0) {
				//reach the bottom row
				//adjust for shape rotation causes value change of dropDistance
				//in getDropDistance() currently, the range of dropDistance is restricted in [0, 20]
				--mDropDelay;
				// Grace is limited by count and by time. The first grounded tick stamps the time,
				// and a later grounded tick that finds 1000 ms passed cancels the remaining grace.
				// At level 1 the single grace tick keeps the piece movable for one more second.
				if(mDropDelayStart == 0){
					mDropDelayStart = System.currentTimeMillis();
				}else if(System.currentTimeMillis() - mDropDelayStart >= 1000f){
					mDropDelay = 0;
					mDropDelayStart = 0;
				}
				changed = true;
			} else {
				// Locking adds the piece to the board, and then either ends the game or spawns the
				// next piece.
				onAddShape(mCurrentShape);
				checkGameOverOrNewShape();
			}
		}
		return changed;
	}
	
	//update normal shape drop down with fast vertical flick directive
	private void dropFast(){
		// One step of fast drop, run by the 40 ms gesture tick. At the floor it switches fast drop
		// off and leaves the lock to the gravity tick and its grace.
		TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "dropFast(), cur-shape is null");
		} else {
			int dropdistance = curShape.getDropDistance();
			if (dropdistance > 0) {
				Debug.e(TAG, "curShape moveDownOneCell(). Before move: x: " + mCurrentShape.getX()
						+ ", y: " + mCurrentShape.getY());
				curShape.moveDownOneCell();
				if(mCurrentShape.getX() > 260){
					Debug.e(TAG, "FATAL ERROR! range exceed: x : " + mCurrentShape.getX() + ", y: " + mCurrentShape.getY());
				}
			} else if(dropdistance == 0){
				// A drop distance of 0 means the piece rests on the floor or on blocks.
				Debug.w(TAG, "drop distance is 0, set mDownFast to false");
				mDownFast = false;
			}
		}
	}
	
	//add a shape into the brick-region, and refresh the region state
	private void onAddShape(TetrisShape shape) {
		// Locks a piece that fell normally, or one that finished its path in select mode. Lines
		// are cleared at once, unlike the delayed clearing after a hard drop. The piece is then
		// recycled and the gesture state reset, so the next piece starts clean.
		if (shape != null) {
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mAddSound.play();
			}
			
			// The offset from the region's origin is taken before the add, for the light effect on
			// a lock that clears nothing.
			float deltaX = shape.getX() - mBrickRegion.getX();
			float deltaY = shape.getY() - mBrickRegion.getY();
			
			mBrickRegion.add(shape.getTileIndex(), shape.getTextureIndex());
			
			// A lock that clears nothing ends the combo.
			if(mBrickRegion.waitDelete()){
				int lineCnt = mBrickRegion.deleteLine();
				++mComboCnt;
				if(mScoreListener != null){
					mScoreListener.onAddLineDeleteScore(lineCnt, mComboCnt);
				}
				mGameActivity.showCombo(mComboCnt);
			}else{
				mBrickRegion.showAddLight(deltaX, deltaY, shape.getCoords());
				
				mComboCnt = 0;
			}
			
			// The shape is reset and disabled before removeCurrent returns it to the pool.
			shape.reset();
			shape.disable();
			
			addDownScore();
			
			removeCurrent();
			
			checkNearEnd();
			
			// Per-piece input state is reset: no skipped tick, no fast drop, no gesture reference,
			// no wait progress, and no velocity tracker.
			mIgnoreDropOneCell = 0;
			mDownFast = false;
			mPrevX = -1;
			mPrevY = -1;
			mWaitPortion = 0f;
			if(mVelocityTrackerY != null){
				mVelocityTrackerY.recycle();
				mVelocityTrackerY = null;
			}
		}
	}

	/**
	 * Scans rows 7 down to 0 and stops at the first row with 7 or more of its 10 cells filled. For
	 * example, one such row 5 is enough to set mNearEnd.
	 */
	private void checkNearEnd() {
		boolean retb = false;
		boolean[] occupied = mBrickRegion.getOccupy();
		for(int i=7; i>=0; --i){
			if(_70PercentfullRow(occupied, i)){
				retb = true;
				break;
			}
		}
		mNearEnd = retb;
	}

	/**
	 * Drops pending requests and gives the current piece back to the pool; mCurrentShape stays
	 * null until the next spawn.
	 */
	private void removeCurrent() {
		clearActionRequest();
		if(mCurrentShape != null){
			recycleShape(mCurrentShape);
			mCurrentShape = null;
		}
	}

	/**
	 * Reports a placed piece to the score listener, if there is one.
	 */
	private void addDownScore() {
		if(mScoreListener != null){
			mScoreListener.onAddDownScore();
		}
	}

	//drop the shape down to the lowest possible row
	private void dropStraight(boolean handleDither) {
		// Hard drop for gesture mode. Gravity is stopped, the piece may be shifted one column, and
		// it lands and is written into the board. Line removal is deferred 0.1 s to the delayed
		// handler, which then spawns the next piece and through it restarts gravity.
		final TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "dropStraight(), cur-shape is null");
		} else {
			mDropOneCellUpdateHandler.disable();
			
			//handle the dithers caused by gesture control
			if(handleDither){
				handleDropStraightDither(mCurrentShape);
			}
			
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mDropSound.play();
			}
			
			// The distance is read before the drop, so the trail effect knows how many rows the
			// piece fell.
			int dropdistance = curShape.getDropDistance();
			curShape.dropStraight();
			int[] ixArr = curShape.getTileIndex();
			
			float deltaX = curShape.getX() - mBrickRegion.getX();
			float deltaY = curShape.getY() - mBrickRegion.getY();
			
			//next delete
			mBrickRegion.add(ixArr,curShape.getTextureIndex());
			// Whether lines will clear is stored for the delayed handler; the trail effect gets it
			// as well.
			mWaitDelete = mBrickRegion.waitDelete();
			
			mBrickRegion.showTrailLight(deltaX,deltaY,
					curShape.getCoords(),ixArr,dropdistance,mWaitDelete);

			addDownScore();

			removeCurrent();

			// Reset starts the 0.1 s delay. The piece is already removed, so gravity and fast drop
			// have nothing to move in the meantime.
			mDelayedCheckDeleteForDropStraightUpdateHandler.reset();
		}
	}

	//handle the dithers caused by gesture control
	private void handleDropStraightDither(TetrisShape shape){
		// Scores landing at the current column and one column to each side, where a lower score is
		// better. It moves to the better side only if that side beats the current column; a side
		// that cannot be reached scores MAX_VALUE, and a tie between the sides is settled in
		// favour of the right. For example, with current 10, left 7 and right 7, the piece moves
		// right.
		if(shape == null){
			Debug.e(TAG, "null input when calling handleDither()");
		}else{
			boolean[] occupied = mBrickRegion.getOccupy();
			
			// getScore drops the shape and lifts it back, and each probe changes the drop
			// distance, so the original distance is restored after each probe.
			int originalDropDistance = shape.getDropDistance();
			int leftDropDistance = 0, rightDropDistance = 0;
			
			//get score for current position
			int score = getScore(shape);
			shape.setDropDistance(originalDropDistance);
			
			//move left get score
			int leftScore = Integer.MAX_VALUE;
			if(checkCouldMoveLeft(shape.getTileIndex(), 1, occupied) == 1){
				shape.moveLeftOneCell();

				leftDropDistance = getDropDistance(shape.getTileIndex(), occupied);
				shape.setDropDistance(leftDropDistance);
				leftScore = getScore(shape);

				//move back
				shape.moveRightOneCell();
				shape.setDropDistance(originalDropDistance);
			}
			
			//move right get score
			int rightScore = Integer.MAX_VALUE;
			if(checkCouldMoveRight(shape.getTileIndex(), 1, occupied) == 1){
				shape.moveRightOneCell();
				
				rightDropDistance = getDropDistance(shape.getTileIndex(), occupied);
				shape.setDropDistance(rightDropDistance);
				rightScore = getScore(shape);

				//move back
				shape.moveLeftOneCell();
				shape.setDropDistance(originalDropDistance);
			}
			
			if(leftScore < rightScore){
				if(score > leftScore){
					shape.moveLeftOneCell();
					shape.setDropDistance(leftDropDistance);
				}
			}else{
				if(score > rightScore){
					shape.moveRightOneCell();
					shape.setDropDistance(rightDropDistance);
				}
			}
		}
	}
	
	/**
	 * Scores where the shape would land from its current column: it drops straight, scores the
	 * tiles against the board, and puts the shape back at its original y. A null shape scores
	 * MAX_VALUE.
	 */
	private int getScore(TetrisShape shape){
		int retScore;
		if(shape == null){
			Debug.e(TAG, "null input when calling getScore");
			retScore = Integer.MAX_VALUE;
		}else{
			boolean[] occupied = mBrickRegion.getOccupy();
			float py = shape.getY();
			shape.dropStraight();
			retScore = computeAddScore(shape.getTileIndex(), occupied);
			shape.setPosition(shape.getX(), py);
		}
		return retScore;
	}
	
	//update rotation (same with tap action)
	public void rotate(){
		// Rotates the gesture-mode piece clockwise. The shape checks the rotation against the
		// board, so the angle is compared before and after to see whether it turned, and the drop
		// distance is recomputed for the new footprint.
		TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "rotate(), current shape is null");
		} else {
			if(mOptions.isSoundOn()){
				mGameActivity.mRotateSound.play();
			}
			float originalRotation = curShape.getRotation();
			//rotate with check
			curShape.rotateClockWise(mBrickRegion.getOccupy()); 
            // A change of more than 1 degree counts as a real rotation, which tolerates small
            // float differences in the reported angle.
            float laterRotation = curShape.getRotation();
            //update drop distance
            boolean[] occupied = mBrickRegion.getOccupy();
            int dropDistance = getDropDistance(curShape.getTileIndex(), occupied);
			curShape.setDropDistance(dropDistance);
			
			//set flag if rotation occurs & already at the bottom
            boolean rotated = Math.abs(originalRotation - laterRotation) > 1;
            // A rotation at the floor skips the next gravity tick, and any rotation refills the
            // lock grace.
            if(dropDistance == 0 && rotated){
            	//skip the next one-cell drop
            	mIgnoreDropOneCell = 1;
			}
		
			if(rotated){
				//for dropping process change
				resetDropDelay();
			}
		}
	}

	//update shape move right
	//return whether mCurrentShape's indices changes
	public boolean moveRight(int cellCnt){
		// Moves the piece right by up to cellCnt cells. It moves as far as checkCouldMoveRight
		// allows, updates the drop distance, and refills the grace. A horizontal long line that
		// cannot move is rotated and then tried for one cell, and that branch always reports a
		// change.
		boolean changed = false;
		TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "current shape is null");
		} else {
			boolean[] occupied = mBrickRegion.getOccupy();
			// The return value is the count of cells that are actually free, not the requested
			// count; for example, 3 requested with a wall two cells away gives 1 or 2.
			int cell = checkCouldMoveRight(curShape.getTileIndex(), cellCnt, occupied);
			if(cell > 0){
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mMoveSound.play();
				}
				curShape.moveRightForCell(cell);
				//update drop distance
				int dropDistance = getDropDistance(curShape.getTileIndex(), occupied);
				curShape.setDropDistance(dropDistance);
				
				changed = true;
				
				//for delay change
				resetDropDelay();
			}else{
				//unrotated long line: rotate it, then try to move
				if(curShape.getIndex() == TetrisShape.SHAPE_LINE_LONG &&
						Math.abs(curShape.getRotation()) < 1f){
					if(mOptions.isSoundOn()){
						mGameActivity.mRotateSound.play();
					}
					//rotate with check
					curShape.rotateClockWise(occupied); 
					//test whether could move right for 1 cell after rotation
					if(1 == checkCouldMoveRight(curShape.getTileIndex(), 1, occupied)){
						//move right for 1 cell
						curShape.moveRightForCell(1);
					}
					//update drop distance, whether or not the shift succeeded
					int dropDistance = getDropDistance(curShape.getTileIndex(), occupied);
					curShape.setDropDistance(dropDistance);
					
					//for dropping process change
					resetDropDelay();
					// Reported as a change even when neither the rotation nor the shift happened,
					// so the caller still skips a gravity tick.
					changed = true;
				}
			}
		}
		return changed;
	}
	
	//update shape move left
	//return whether mCurrentShape's indices changes
	public boolean moveLeft(int cellCnt){
		// Mirror of moveRight for the left side, with the same long-line fallback.
		boolean changed = false;
		TetrisShape curShape = mCurrentShape;
		if (curShape == null) {
			Debug.w(TAG, "current shape is null");
		} else {
			boolean[] occupied = mBrickRegion.getOccupy();
			// The count of free cells to the left, between 0 and cellCnt.
			int cell = checkCouldMoveLeft(curShape.getTileIndex(), cellCnt, occupied);
			if(cell > 0){
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mMoveSound.play();
				}
				curShape.moveLeftForCell(cell);
				
				//update drop distance
				int dropDistance = getDropDistance(curShape.getTileIndex(), occupied);
				curShape.setDropDistance(dropDistance);
				
				changed = true;
				
				//for delay change
				resetDropDelay();
			}else{
				//unrotated long line: rotate it, then try to move
				if(curShape.getIndex() == TetrisShape.SHAPE_LINE_LONG &&
						Math.abs(curShape.getRotation()) < 1f){
					if(mOptions.isSoundOn()){
						mGameActivity.mRotateSound.play();
					}
					//rotate with check
					curShape.rotateClockWise(occupied); 
					//test whether could move left for 1 cell after rotation
					if(1 == checkCouldMoveLeft(curShape.getTileIndex(), 1, occupied)){
						//move left for 1 cell
						curShape.moveLeftForCell(1);
					}
					//update drop distance, whether or not the shift succeeded
					int dropDistance = getDropDistance(curShape.getTileIndex(), occupied);
					curShape.setDropDistance(dropDistance);
					
					//for dropping process change
					resetDropDelay();
					// Reported as a change in the same way as in moveRight.
					changed = true;
				}
			}
		}
		return changed;
	}
	
	/**
	 * Replays one route step on the select-mode piece. It returns true when there is nothing left
	 * to do: no route or no piece, or an empty route, in which case the piece locks and the 0.2 s
	 * check for game over or the next piece is armed.
	 */
	private boolean dropPerPath(){
		if(mPathStackResult == null){
			mAutoDrop = false;
			return true;
		}
		if(mCurrentShape == null){
			mAutoDrop = false;
			return true;
		}
		// The placement shapes are recycled here, when the walk ends, after processMotion only
		// disabled them.
		if(mPathStackResult.isEmpty()){
			removeInitialShapes();
			
			onAddShape(mCurrentShape);
			mAutoDrop = false;
			mDelayedCheckGameOverOrNewShapeUpdateHandler.reset();
			
			return true;
		}
		
		// Steps are taken from the bottom of the stack, which is the start of the route.
		Point e = mPathStackResult.removeBottom();
		float iniDegree = e._coord._degree;
		int degreeIndex = e._degreeIndex;
		// The same wrap as in path(): for example, base 2 with index 2 gives 4, which wraps to 1,
		// down. The final point has 0 for both, so its step only applies the rotation and falls
		// through to the log branch.
		int direction = e._direction + e._directionIndex;
		if(direction > 3){
			direction -= 3;
		}
		
		int shapeIndex = mCurrentShape.getIndex();
		
		//set rotation
		if(degreeIndex != 0){
			if(mOptions.isSoundOn()){
				mGameActivity.mRotateSound.play();
			}
			// The angle comes from the point's arrival angle and its rotation index, as in path().
			float degree = computeDegree(iniDegree, degreeIndex, getDegreeCount(shapeIndex));
			mCurrentShape.rotateToDegree(degree);
		}
		
		//adjust position
		if(DOWN_FINAL == direction){
			//down
			mCurrentShape.moveDownOneCell();
		}else if(TOWARDS_RIGHT_FINAL == direction){
			//towards right
			mCurrentShape.moveRightOneCell();
		}else if(TOWARDS_LEFT_FINAL == direction){
			//towards left
			mCurrentShape.moveLeftOneCell();
		}else{
			//can't find any direction
			Debug.i(TAG, "unknown direction: " + direction);
		}

		// The worker also takes Points from this bin, so the return happens under the lock.
		synchronized (this) {
			mPointRecycleBin.add(e);
		}
		
		return false;
	}
	
	/**
	 * Fills pathStack with a route from the start shape's position and angle to the destination's.
	 * The search prefers horizontal moves first when the piece could fall straight into place at
	 * the target column and angle, and downward moves first otherwise. It throws if no route
	 * exists.
	 */
	private void getAutoPath(TetrisShape startShape, TetrisShape destShape, MyStack<Point> pathStack){
		if(startShape == null || destShape == null || pathStack == null){
			throw new RuntimeException("null input when calling getAutoPath()");
		}
		Coord startP = getCoord();
		startP._px = startShape.getX();
		startP._py = startShape.getY();
		startP._degree = startShape.getRotation();
		Coord endP = getCoord();
		endP._px = destShape.getX();
		endP._py = destShape.getY();
		endP._degree = destShape.getRotation();
		
		recyclePathStack(pathStack);
		
		if(!pathStack.isEmpty() || pathStack.size() != 0){
			throw new RuntimeException("after recycle, path stack size: " + pathStack.size());
		}
		boolean[] occupied = mBrickRegion.getOccupy();
		// Checked at the target column and angle, from the start height.
		boolean dropDirect = couldDirectDrop(startShape.getIndex(),
				endP._degree, startP._py, endP._px, endP._py, occupied);
		path(occupied, startP,
				endP, pathStack, startShape.getIndex(), dropDirect,
				false, null);
		
		if(pathStack.isEmpty()){
			throw new RuntimeException("could not find a path to the selected shape");
		}
		
		recycleCoord(startP);
		recycleCoord(endP);
	}
	
	//check whether the game is finished, or get a new shape
	private void checkGameOverOrNewShape() {
		// Game over when the region reports full; otherwise the next piece spawns and hold becomes
		// available again.
		Debug.i(TAG, "checkGameOverOrNewShape()");
		if (mBrickRegion.isRegionFull()) {
			//game-over
			gameOver();
		} else {
			newShape();

			mHeld = false;
		}
	}
	
	//provide a new shape to be played by current player
	private void newShape(){
		// Spawns the next piece from the preview queue and restarts the mode's tick timer.
		Options.MODE mode = mOptions.getGameMode();
		
		spawnNewShape(mode);
		
		launchHandlerByMode(mode, true);
	}

	/**
	 * on = true restarts the mode's tick timer from the beginning; false stops it. Hold uses false
	 * and then true around a swap.
	 */
	private void launchHandlerByMode(Options.MODE mode, boolean on) {
		if(Options.MODE.GESTURE == mode){
			//set the drop handler to drop automatically
			if(on){
				mDropOneCellUpdateHandler.reset();
			}else{
				mDropOneCellUpdateHandler.disable();
			}
		}else if(Options.MODE.SELECT == mode){
			//set the drop and select handler to drop automatically
			if(on){
				mDropAndSelectUpdateHandler.reset();
			}else{
				mDropAndSelectUpdateHandler.disable();
			}
		}
	}
	
	/**
	 * Shifts the preview queue. mNextShape becomes the playing piece, mNext2Shape animates up into
	 * the first slot, mNext3Shape into the second, and a new random shape slides into the third.
	 * The duplicate checks stop with an exception if any slot still refers to the current piece.
	 */
	private void spawnNewShape(Options.MODE mode) {
		initCurrentShape(mNextShape, mode);
		
		//next shape 1
		mNextShape = mNext2Shape;
		// Pending animations are removed before a new one is added, so a slide-in still running
		// cannot fight the move up.
		mNextShape.clearShapeModifiers();
		if(mNextShape == mCurrentShape
				|| mNext2Shape == mCurrentShape 
				|| mNext3Shape == mCurrentShape){
			throw new RuntimeException("duplicate shape1");
		}
		float[] deltaCoord = mNextShape.getDeltaCoord();
		// Target = slot anchor minus the shape's centre offset; with forecast off the shape is
		// placed there at once and hidden.
		float toY = PRE_CAST_CENTER_Y - deltaCoord[1];
		float toX = PRE_CAST_CENTER_X - deltaCoord[0];
		if(!mOptions.isForecastOn()){
			mNextShape.setPosition(toX, toY);
			mNextShape.setVisible(false);
		}else{
			float fromX = mNextShape.getX();
			float fromY = mNextShape.getY();
			mNextShapeUpModifier.reset();
			mNextShapeUpModifier.set(fromX, toX, fromY, toY); //move up
			mNextShape.addShapeModifier(mNextShapeUpModifier);
		}
		
		//next shape 2
		mNext2Shape = mNext3Shape;
		mNext2Shape.clearShapeModifiers();
		if(mNextShape == mCurrentShape
				|| mNext2Shape == mCurrentShape 
				|| mNext3Shape == mCurrentShape){
			throw new RuntimeException("duplicate shape2");
		}
		deltaCoord = mNext2Shape.getDeltaCoord();
		toY = PRE_CAST2_CENTER_Y - deltaCoord[1];
		toX = PRE_CAST2_CENTER_X - deltaCoord[0];
		if(!mOptions.isForecastOn()){
			mNext2Shape.setPosition(toX, toY);
			mNext2Shape.setVisible(false);
		}else{
			float fromX = mNext2Shape.getX();
			float fromY = mNext2Shape.getY();
			mNextShapeUpModifier2.reset();
			mNextShapeUpModifier2.set(fromX, toX, fromY, toY); //move up
			mNext2Shape.addShapeModifier(mNextShapeUpModifier2);
		}
		
		//next shape 3
		initNext3Shape(true);
		if(mNextShape == mCurrentShape
				|| mNext2Shape == mCurrentShape 
				|| mNext3Shape == mCurrentShape){
			throw new RuntimeException("duplicate shape3");
		}
		
		Debug.i(TAG, "end of spawn, curshape x: " + mCurrentShape.getX() + ", y: " + mCurrentShape.getY());
	}

	/**
	 * Makes the shape the playing piece. The old current piece is recycled first, so callers must
	 * null mCurrentShape beforehand if that piece is still wanted, as hold does. The shape is
	 * restored to full scale, and in select mode this blocks until the worker's candidates are
	 * ready.
	 */
	private void initCurrentShape(TetrisShape shape, Options.MODE mode) {
		if(shape == null){
			throw new RuntimeException("shape to set to be current shape is null!");
		}
		
		removeCurrent();

		//current shape
		mCurrentShape = shape;
		mCurrentShape.clearShapeModifiers();
		mCurrentShape.setScale(1.0f);
		mCurrentShape.setVisible(true);
		Debug.i(TAG, "spawnNewShape, mode: " + mode);
		if(Options.MODE.GESTURE == mode){
			//for gesture control
			initForBrickRegionGesture(mCurrentShape);
		}else if(Options.MODE.SELECT == mode){
			//for selection control, set position & add to scene
			initForBrickRegionSelect(mCurrentShape);
		}
	}

	/**
	 * Creates the new third preview. With animation it starts at x = CAMERA_WIDTH, at the slot's
	 * height, and slides left onto the slot; without it, as at game start, it is placed on the
	 * slot directly. With forecast off it is placed and hidden.
	 */
	private void initNext3Shape(boolean animation) {
		mNext3Shape = getRandomShape();
		
		float[] deltaCoord = mNext3Shape.getDeltaCoord();
		// Start and end share the same y, so the slide-in is purely horizontal.
		float fromX = mGameActivity.CAMERA_WIDTH;
		float fromY = PRE_CAST3_CENTER_Y - deltaCoord[1];
		float toY = PRE_CAST3_CENTER_Y - deltaCoord[1];
		float toX = PRE_CAST3_CENTER_X - deltaCoord[0];
		mNext3Shape.clearShapeModifiers();
		mNext3Shape.setPosition(fromX, fromY);
		if(mOptions.isForecastOn()){
			//animation
			if(animation){
				mNewShapeInModifier.reset();
				mNewShapeInModifier.set(fromX, toX, fromY, toY); //move in
				mNext3Shape.addShapeModifier(mNewShapeInModifier);
			}else{
				mNext3Shape.setPosition(toX, toY);
			}
			mNext3Shape.enable();
		}else{
			mNext3Shape.setPosition(toX, toY);
			mNext3Shape.setIgnoreUpdate(false);
			mNext3Shape.setVisible(false);
		}
	}

	/**
	 * Fills all three preview slots from the pool without animation for a new game, then refreshes
	 * the near-end flag from the current board.
	 */
	private void initNextShape() {
		mNextShape = getRandomShape();
		
		//next position 1
		float[] deltaCoord = mNextShape.getDeltaCoord();
		mNextShape.setPosition(PRE_CAST_CENTER_X - deltaCoord[0],
				PRE_CAST_CENTER_Y - deltaCoord[1]);
		if(mOptions.isForecastOn()){
			mNextShape.enable();
		}else{
			mNextShape.setIgnoreUpdate(false);
			mNextShape.setVisible(false);
		}
		
		//next position 2
		mNext2Shape = getRandomShape();
		deltaCoord = mNext2Shape.getDeltaCoord();
		mNext2Shape.setPosition(PRE_CAST2_CENTER_X - deltaCoord[0],
		PRE_CAST2_CENTER_Y - deltaCoord[1]);
		if(mOptions.isForecastOn()){
			mNext2Shape.enable();
		}else{
			mNext2Shape.setIgnoreUpdate(false);
			mNext2Shape.setVisible(false);
		}
		
		//next position 3
		initNext3Shape(false);
		
		//check whether near end
		checkNearEnd();
	}
	
	/**
	 * Shows or hides whichever previews exist.
	 */
	void setNextShapesVisibility(boolean visible){
		if(mNextShape != null){
			mNextShape.setVisible(visible);
		}
		if(mNext2Shape != null){
			mNext2Shape.setVisible(visible);
		}
		if(mNext3Shape != null){
			mNext3Shape.setVisible(visible);
		}
	}
	
	//set the ghost pieces attribute
	void setShowGhostPieces(boolean show){
		if(mCurrentShape != null){
			mCurrentShape.drawShadow(show);
		}
	}
	
	//get a shape at random
	private TetrisShape getRandomShape(){
		// Takes a pooled shape of a randomly chosen kind, passes a random value 0..5 to
		// setTileIndex, and gives it a random rotation. It is added to the scene the first time
		// only and scaled down around its centre to preview size.
		int ix = getNextRandomShapeIndex();
		TetrisShape shape = getNewShape(ix,false);
		
		//tile and rotation
		shape.setTileIndex(getRandom(6));
		shape.rotateAtRandom();
		
		if(!shape.isAddToScene()){
			shape.addToScene(mScene);
			shape.setAddToScene(true);
		}
		
		float[] deltaCoord = shape.getDeltaCoord();
		shape.setScaleCenter(deltaCoord[0], deltaCoord[1]);
		shape.setScale(PRE_SCALE_RATIO);
		return shape;
	}

	//manage the "game-over" state
	private void gameOver() {
		// Runs at most once per game, guarded by mGameOver; each timer then unregisters itself on
		// its next tick.
		if(!mGameOver){
			mGameActivity.stopBackgroundMusic();
			mGameOver = true;
			
			//notify the brick-region that the game is over
			mBrickRegion.onGameOver();	
			
			if(mOptions.isSoundOn()){
				mGameActivity.mGameOverSound.play();
			}
		}
	}
	
	//--------------------------shape-0: z-shape;
	//--------------------------shape-1: counter z-shape;
	//--------------------------shape-2: L-small shape;
	//--------------------------shape-3: short line shape;
	//--------------------------shape-4: long line shape;
	//--------------------------shape-5: 7-shape;
	//--------------------------shape-6: counter 7-shape;
	//--------------------------shape-7: cubic-right shape;
	//--------------------------shape-8: cubic-left shape;
	//--------------------------shape-9: cubic-right-plus shape;
	//--------------------------shape-10: cubic-left-plus shape;
	private int getNextRandomShapeIndex(){
		int res = 0;
		++mShapeCreateCount;
		
		// Adding the draw from 0..99 to the clock's remainder before taking the modulo keeps the
		// result within 0..6.
		if(mNearEnd){
			res = (int)(System.currentTimeMillis() % 7);
			res = (res + mRandom.nextInt(100)) % 7;
		}else{
			res = (int)(System.currentTimeMillis() % TetrisShape.SHAPE_CNT);
			res = (res + mRandom.nextInt(100)) % TetrisShape.SHAPE_CNT;

			switch (res) {
			case TetrisShape.SHAPE_CUBIC_RIGHT_PLUS:
			case TetrisShape.SHAPE_CUBIC_LEFT_PLUS:{
				//cubic-right-plus and cubic-left-plus, 
				//these two shapes will appear in a time-stride, should be rare
				if(mShapeCreateCount <= HARD_SHAPE_CREATE_STRIDE){
					//retry
					res = (res+ mRandom.nextInt(100)) % 9;
					if(res == TetrisShape.SHAPE_CUBIC_LEFT_PLUS || res == TetrisShape.SHAPE_CUBIC_RIGHT_PLUS){
						throw new RuntimeException("create cubic_left_plus or cubic_right_plus which should not!");
					}
				}else{
					mShapeCreateCount = 0;
				}
				break;
			}
			default:{
				break;
			}
			}
		}
		return res;
	}
	
	/**
	 * Places the select-mode piece at the spawn point with no landing preview and builds its
	 * placement shapes.
	 */
	private void initForBrickRegionSelect(TetrisShape shape){
		if(shape == null){
			throw new RuntimeException("shape to init is null.");
		}
		adjustPosition(shape);
		
		shape.drawShadow(false);
		
		addInitialShape(shape);
	}
	
	/**
	 * Runs on the update thread during a spawn. The worker owns the candidate list until it clears
	 * mPosComputing, so this polls in 16 ms sleeps. The candidates it then shows were computed for
	 * this piece while it was still mNextShape, or while it was in hold, and selection starts
	 * again from offset 0.
	 */
	private void addInitialShape(TetrisShape curShape) {
		if(curShape == null){
			throw new RuntimeException("current shape is null.");
		}
		Debug.i(TAG, "addInitialShape()");
		//wait until the mPosComputer finish its work
		while(mPosComputing){
			try {
				Debug.i("NEW", "update thread sleep for 16 milli-seconds");
				Thread.sleep(16);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Debug.i("NEW", "start select initial shape");

		mSelectOffset = 0;
		//select initial shapes
		selectInitialShape(mCheckPositionBuffer, mSelectOffset, curShape.getIndex());
	}
	
	/**
	 * Returns the index of the first candidate at or after startIndex, wrapping once, that is not
	 * currently shown. If every candidate is shown, startIndex itself is returned, and a negative
	 * start gives -1. For example, with five candidates of which 0-2 are shown, a start of 1 gives
	 * 3.
	 */
	private int getNextSelectOffset(ArrayList<Coord> checkPositions, int startIndex){
		int size = checkPositions.size();
		if(checkPositions == null || size == 0){
			throw new RuntimeException((checkPositions == null ? "null input" : "0 length checkPositions ") + 
					" when calling getNextSelectOffset()");
		}
		if(startIndex < 0){
			return -1;
		}
		boolean round = false;
		// The start is reduced modulo the size, so the caller can pass mSelectOffset + 1 without
		// bounds checks.
		startIndex %= size;
		int i = startIndex;
		//first disabled position after startIndex, wrapping around once
		for(;;){
			if(i >= size){
				i %= size;
				round = true;
			}
			if(startIndex == i && round){
				return startIndex;
			}
			Coord pos = checkPositions.get(i);
			if(!pos._enabled){
				return i; 
			}
			++i;
		}
	}
	
	//select all the positions which don't overlap with others 
	private void selectInitialShape(ArrayList<Coord> positionBuffer, int startCheckIndex, int shapeIndex){
		// Replaces the displayed placements: the old ones are recycled, selectPosition decides
		// which candidates to enable starting from startCheckIndex, and one blank pooled shape is
		// placed at each enabled candidate's position and angle.
		if(positionBuffer == null){
			Debug.e(TAG, "null input when call selectInitialShape()");
			return;
		}
		Debug.i(TAG, "selectInitialShape() called, positionBuffer.size(): " + positionBuffer.size() 
				+ ", startCheckIndex: " + startCheckIndex 
				+ ", shapeIndex: " + shapeIndex);
		
		// Old placement shapes are recycled first, so the list holds only this selection.
		removeInitialShapes();
		
		//select several reachable positions which will not overlap with others
		selectPosition(positionBuffer, startCheckIndex, 
				shapeIndex, mIndexBuff);
		
		//add selected positions into mIniPositionShapes
		for(Coord p : positionBuffer){
			if(p._enabled){
				TetrisShape shape = getNewShape(shapeIndex,true);
				
				//add to scene
				if(!shape.isAddToScene()){
					shape.addToScene(mScene);
					shape.setAddToScene(true);
				}
				
				//set position
				shape.setPosition(p._px, p._py);
				shape.rotateToDegree(p._degree);
				
				shape.enable();
				
				Debug.i(TAG, "add display shape into mIniPositionShapes");
				
				mIniPositionShapes.add(shape);
				
				// A placement rebuilt mid-wait, after a rotate tap, keeps the current fill level
				// instead of starting empty.
				if(mWaitPortion > 0){
					shape.setUpPartPortion(mWaitPortion);
				}
			}
		}
	}
	
	/**
	 * Marks a set of candidates to display. Everything is disabled first, then the list is walked
	 * circularly from offset, and each candidate whose tiles Helpers.adjacent does not find next
	 * to tiles already claimed is enabled and adds its tiles. Rounds repeat until a full round
	 * enables nothing. For example, with 5 candidates and offset 8 the order is 3, 4, 0, 1, 2.
	 */
	private void selectPosition(ArrayList<Coord> checkPositions, int offset, int shapeIndex, ArrayList<Integer> tileIndexBuf){
		if(checkPositions == null || tileIndexBuf == null){
			throw new RuntimeException("null input when calling selectPosition()");
		}
		if(offset < 0){
			throw new RuntimeException("offset < 0 when calling selectPosition()");
		}
		if(checkPositions.size() == 0){
			return;
		}

		tileIndexBuf.clear();
		// A blank pooled shape used only to compute each candidate's tile indices; it is recycled
		// at the end.
		TetrisShape checkShape = getNewShape(shapeIndex,true);
		int i;
		for(i=0; i<checkPositions.size(); ++i){
			checkPositions.get(i)._enabled = false;
		}
		
		final int positionSize = checkPositions.size();
		// The start is reduced modulo the size, so offsets from getNextSelectOffset or from
		// repeated taps always land in range.
		final int startIndex = offset % positionSize;
		
		//go round the buffer until a whole round enables nothing new
		boolean changed = true;
		i = startIndex;
		for(;;){
			if(i >= positionSize){
				i %= positionSize;
			}
			if(startIndex == i){
				if(!changed){
					break;
				}
				changed = false;
			}
			Coord p = checkPositions.get(i);
			checkShape.setPosition(p._px, p._py);
			int[] indices = checkShape.getTileIndex(p._degree);
			// Enabling claims the candidate's tiles, so whichever candidates come earlier in the
			// walk win; this is why changing the offset shows a different set.
			if(!Helpers.adjacent(tileIndexBuf, indices)){
				changed = true;
				p._enabled = true;
				for(int j=0; j<indices.length; ++j){
					tileIndexBuf.add(indices[j]);
				}
			}
			++i;
		}
		
		recycleShape(checkShape);
	}

	private int getMaxCol(int[] indices){
		int maxCol = 0;
		if(indices == null){
			Debug.e(TAG, "null input when calling getMaxCol()");
		}else{
			for(int ix : indices){
				int col = ix % 10;
				if(col > maxCol){
					maxCol = col;
				}
			}
		}
		return maxCol;
	}
	
	private int getMinCol(int[] indices){
		int minCol = 9;
		if(indices == null){
			Debug.e(TAG, "null input when calling getMinCol()");
			minCol = 0;
		}else{
			for(int ix : indices){
				int col = ix % 10;
				if(col < minCol){
					minCol = col;
				}
			}
		}
		return minCol;
	}

	/**
	 * For one rotation of the shape, finds every landing spot reachable from the spawn point and
	 * files it as a candidate or a garbage spot. Each spot is checked for a route with path();
	 * spots already lying on the footprints of an earlier successful search in mReachedPlaces skip
	 * the search.
	 */
	private void getPositions(final TetrisShape shape, final boolean[] occupied){
		if(shape == null || occupied == null){
			Debug.e(TAG, "invalid input when calling getPositions()");
			return;
		}

		int[] indices = shape.getTileIndex();
		
		// Columns are counted from the spawn column 4: up to 6 cells left and 5 right, limited by
		// blocks and walls. For example, 3 free cells to the left gives a leftmost column of 1.
		int leftMostIndex = 4 - checkCouldMoveLeft(indices, 6, occupied);
		int rightMostIndex = 4 + checkCouldMoveRight(indices, 5, occupied);
		
		// getDistToBottom shifts this array in place, so the indices are re-read for each column
		// below.
		int distToBottom = getDistToBottom(indices);
		Coord startP = getCoord();
		
		startP._px = shape.getX(); startP._py = shape.getY(); startP._degree = shape.getRotation();
		
		//record all the reached place for later path retrieve
		recycleCoords(mReachedPlaces);
		
		//test all positions
		for(int k = leftMostIndex; k<=rightMostIndex; ++k){
			// Each column starts at the starting height and moves down one row at a time. The
			// index array is shifted by 10 with each step, so it always matches the shape's
			// position.
			shape.setPosition(mGameActivity.APPEND_GAME_REGION_LEFT + mGameActivity.TILE_SIZE * k,
					startP._py);
			
			indices = shape.getTileIndex();
			for(int j=1; j<=distToBottom; ++j){
				boolean addToGarbage = false;
				shape.moveDownOneCell();
				
				plusIndices(indices, 10);
				
				if(isLandingPosition(indices, occupied)){
					Coord endP = getCoord();
					endP._px = shape.getX(); endP._py = shape.getY(); endP._degree = shape.getRotation();
					// Recorded places need no new search. A spot whose search finds no route is
					// dropped, and the route stack is emptied after a successful search.
					if(!alreadyPassed(mReachedPlaces, shape.getX(), shape.getY(), shape.getRotation())){
						//check path
						path(occupied, startP,
								endP, mPathStack, shape.getIndex(), false,
								true, mReachedPlaces);
						
						if(mPathStack.isEmpty()){
							recycleCoord(endP);
							continue;
						}else{
							recyclePathStack(mPathStack);
						}
					}
					// A spot touching the top row that clears no line is kept apart with score -1
					// and only used if nothing else exists; other spots get their board score,
					// where lower is better.
					if(reachesTopRow(indices) && !hasDelete(indices, occupied)){
						addToGarbage = true;
					}

					if(addToGarbage){
						endP._score = -1;
						mGarbagePositionBuf10.add(endP);
					}else{
						endP._score = computeAddScore(indices, occupied);
						mCheckPositionBuffer.add(endP);
					}
				}
			}
		}
		
		// The reached-place list is only meaningful within this rotation, so it is emptied again.
		recycleCoord(startP);
		recycleCoords(mReachedPlaces);
	}

	/**
	 * Matches on position and angle within 0.01, the same tolerance the footprint helpers use.
	 */
	private boolean alreadyPassed(ArrayList<Coord> reachedPlaces, float px,
			float py, float rotation) {
		if(reachedPlaces != null){
			for(int i=0; i<reachedPlaces.size(); ++i){
				Coord coord = reachedPlaces.get(i);
				if(Math.abs(coord._px - px) < 0.01f
						&& Math.abs(coord._py - py) < 0.01f
						&& Math.abs(coord._degree - rotation) < 0.01f){
					return true;
				}
 			}
		}
		return false;
	}

	/**
	 * A spot is a landing spot only if part of the piece is on the board, no tile goes past index
	 * 199, no tile overlaps a block, and some tile rests on the bottom row or directly on a filled
	 * cell. Tiles with negative indices, above the board, are skipped in the block checks.
	 */
	private boolean isLandingPosition(int[] indices, boolean[] occupied){
		if(indices == null || occupied == null){
			return false;
		}
		if(indicesAllLessThan(indices, 0)){
			return false;
		}
		if(!indicesAllLessThan(indices, MAX_INDEX+1)){
			return false;
		}
		for(int i=0; i<indices.length; ++i){
			int tmp = indices[i];
			if(tmp > 0 && occupied[tmp]){
				return false;
			}
		}
		//touch ground
		for(int i=0; i<indices.length; ++i){
			if(indices[i] + 10 >= MAX_INDEX+1){
				return true;
			}
		}
		for(int i=0; i<indices.length; ++i){
			int tmp = indices[i];
			if(tmp > 0 && occupied[tmp + 10]){
				return true;
			}
		}
		return false;
	}
	
	//return dist - 1
	private int getDistToBottom(int[] indices){
		// Returns the number of one-row drops that keep every tile above index 200; for example, a
		// lowest tile in row 0 gives 19. The array is shifted in place, so callers must re-read
		// the indices.
		if(indices == null){
			Debug.e(TAG, "null input when calling getDistToBottom()");
			return 0;
		}
		int dist = 0;
		while(indicesAllLessThan(indices, MAX_INDEX+1)){
			plusIndices(indices, 10);
			++dist;
		}
		return dist-1;
	}
	
	/**
	 * True only if every index is below cmpV; a null array gives false.
	 */
	private boolean indicesAllLessThan(int[] indices, int cmpV) {
		if(indices != null){
			for(int i=0; i<indices.length; ++i){
				if(indices[i] >= cmpV){
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * True if any index is below cmpV. adjustPosition uses it with 0 to test whether part of the
	 * piece is still above the board.
	 */
	private boolean oneIndexLessThan(int[] indices, int cmpV) {
		if(indices != null){
			for(int i=0; i<indices.length; ++i){
				if(indices[i] < cmpV){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Tests whether placing these tiles completes a row. The tiles are marked filled, the distinct
	 * rows they touch are collected in mIntBuf6, each row is checked, and the marks are removed
	 * again, so the caller's array is left unchanged.
	 */
	private boolean hasDelete(int[] indices, boolean[] occupied){
		boolean hasDelete = false;
		if(indices == null || occupied == null){
			Debug.e(TAG, "null input when calling hasDelete()");
		}else{
			setOccupy(occupied, indices);
			int len = 0;
			for(int index : indices){
				if(index >= 0 && index < 200){
					int rowIndex = index / 10;
					boolean exist = false;
					for(int i=0; i<len; ++i){
						if(mIntBuf6[i] == rowIndex){
							exist = true;
							break;
						}
					}
					if(!exist){
						mIntBuf6[len] = rowIndex;
						++len;
					}
				}
			}
			for(int i=0; i<len; ++i){
				int rowIndex = mIntBuf6[i];
				if(fullRow(occupied, rowIndex)){
					hasDelete = true;
					break;
				}
			}
			undoSetOccupy(occupied, indices);
		}
		return hasDelete;
	}
	
	private boolean isFullRow(int rowIndex, boolean[] occupied){
		return false;
	}
	
	//whether any index lies in the top row
	private boolean reachesTopRow(int[] indices) {
		// True if any index lies in 0..9, the top row.
		if(indices != null){
			for(int i=0; i<indices.length; ++i){
				int v = indices[i];
				if(v >= 0 && v <= 9){
					return true;
				}
			}
		}else{
			Debug.e(TAG, "null input when calling reachesTopRow");
		}
		return false;
	}
	
	/**
	 * Board score with the tiles in place, where lower is better: the sum of 20 row scores, which
	 * count gaps, and 10 column scores, which count holes plus a bonus for completed rows. The
	 * tiles are marked filled for the count and cleared afterwards.
	 */
	private short computeAddScore(int[] indices, boolean[] occupied){
		if(indices == null || occupied == null){
			Debug.e(TAG, "invalid input when calling computeAddScore()");
			return Short.MAX_VALUE;
		}
		short score = 0;
		setOccupy(occupied, indices);
		for(int i=0; i<20; ++i){
			score += computeRowScore(i, occupied);
		}
		for(int i=0; i<10; ++i){
			score += computeColScore(i, occupied);
		}
		undoSetOccupy(occupied, indices);
		return score;
	}
	

	private int getRowCount(int[] indices, int[] outIndexArray){
		int index = 0;
		if(indices == null || outIndexArray == null){
			Debug.e(TAG, "invalid input when calling getRowCount");
		}else if(outIndexArray.length == 0 || indices.length == 0){
			Debug.e(TAG, "0 length array input when calling getRowCount");
		}else{
			for(int i=0; i<indices.length; ++i){
				int ix = indices[i];
				if(ix >= 0 && ix < 200){
					int chkV = ix / 10;
					if(!Helpers.exist(outIndexArray,index,chkV)){
						outIndexArray[index] = chkV;
						++index;
					}
				}else{
					Debug.w(TAG, "getRowCount, invalid input index: " + ix);
				}
			}
		}
		return index;
	}
	
	private int getColCount(int[] indices, int[] outIndexArray){
		int index = 0;
		if(indices == null || outIndexArray == null){
			Debug.e(TAG, "invalid input when calling getColCount");
		}else if(outIndexArray.length == 0 || indices.length == 0){
			Debug.e(TAG, "0 length array input when calling getColCount");
		}else{
			for(int i=0; i<indices.length; ++i){
				int ix = indices[i];
				if(ix >= 0 && ix < 200){
					int chkV = ix % 10;
					if(!Helpers.exist(outIndexArray,index,chkV)){
						outIndexArray[index] = chkV;
						++index;
					}
				}else{
					Debug.w(TAG, "getColCount, invalid input index: " + ix);
				}
			}
		}
		return index;
	}
	
	/**
	 * Clears the cells set by a matching setOccupy. It does not check that they were free before,
	 * so it must only undo a setOccupy on cells that were empty.
	 */
	private void undoSetOccupy(boolean[] occupied, int[] indices){
		if(occupied == null || indices == null){
			return;
		}
		int ix;
		for(int i=0; i<indices.length; ++i){
			ix = indices[i];
			if(ix >= 0 && ix < 200){
				occupied[ix] = false;
			}
		}
	}
	
	/**
	 * Marks the in-range tiles as filled; the assertion records that each cell was empty, so the
	 * later undo restores the board exactly.
	 */
	private void setOccupy(boolean[] occupied, int[] indices){
		if(occupied == null || indices == null){
			return;
		}
		int ix;
		for(int i=0; i<indices.length; ++i){
			ix = indices[i];
			if(ix >= 0 && ix < 200){
				assert !occupied[ix];
				occupied[ix] = true;
			}
		}
	}
	
	/**
	 * Counts the runs of empty cells in a row: 1 if the row starts empty, plus 1 for each
	 * filled-to-empty change. A completely full row gives -1 and an empty row gives 1. For
	 * example, X X . . X . X X X X gives 2.
	 */
	private short computeRowScore(int rowIndex, boolean[] occupied) {
		int startIndex = rowIndex * 10;
		int endIndex = startIndex + 10 - 1;
		
		short rowScore = 0;
		boolean curB = occupied[startIndex];
		boolean changed = false;
		if(!curB){
			rowScore = 1;
		}
		for(int i=startIndex+1; i<=endIndex; ++i){
			boolean tmpB = occupied[i];
			
			if(curB != tmpB){
				if(curB && !tmpB){
					++rowScore;
				}
				curB = tmpB;
				changed = true;
			}
		}
		if(curB && !changed){
			--rowScore;
		}
		
		return rowScore;
	}

	/**
	 * Bonus for rows a placement completes: -1, -3, -5 or -6 for 1 to 4 rows, times 24 near the
	 * end. For example, 2 rows near the end give -72.
	 */
	private short getComboScore(int fullRowCount) {
		short res = 0;
		short magnifier = (short)(mNearEnd ? 24 : 1);
		switch (fullRowCount) {
		case 1:
			res = -1;
			break;
		case 2:
			res = -3;
			break;
		case 3:
			res = -5;
			break;
		case 4:
			res = -6;
			break;
		default:
			break;
		}
		res *= magnifier;
		return res;
	}
	
	//with negative score
	private short computeColScore(int colIndex, boolean[] occupied) {
		// Scores holes in one column. From the topmost filled cell down, each empty cell below a
		// filled cell of a row that is not full adds 2; full rows are about to clear, so they do
		// not count as covering. For example, filled rows 15, 18 and 19 with rows 16 and 17 empty
		// give 4.
		if(occupied == null){
			Debug.e(TAG, "null input when calling computeColScore");
			return 0;
		}
		colIndex %= 10;
		int startIndex = 0;
		int rowIdx;
		// rowIdx first counts rows to find the topmost filled cell, and is then reused as a cell
		// index stepping by 10.
		for(rowIdx=0; rowIdx<20; ++rowIdx){
			int tmp = colIndex + rowIdx * 10;
			if(occupied[tmp]){
				startIndex = tmp;
				break;
			}
		}
		if(rowIdx < 20){
			int endIndex = colIndex + 190;
			short score = 0; 
			int fullRowCnt = 0;
			boolean blockRowExist = false;
			for(rowIdx=startIndex; rowIdx<=endIndex; rowIdx+=10){
				if(!occupied[rowIdx]){
					if(blockRowExist){
						score += 2;
					}
				}else{
					// Full rows are counted only in column 0, so the row bonus is added once per
					// placement instead of ten times.
					if(fullRow(occupied, rowIdx / 10)){
						if(colIndex == 0){
							//add combo score just for the first column since 
							//the eliminate calculate is performed by row
							++fullRowCnt;
						}
					}else{
						//block row
						blockRowExist = true;
					}
				}
			}
			score += getComboScore(fullRowCnt);
			return score;
		}else{
			return 0;
		}
	}
	
	/**
	 * True when all 10 cells of the row are filled; a row number outside 0..19 gives false.
	 */
	private boolean fullRow(boolean[] occupied, int rowIndex) {
		if(occupied == null || rowIndex < 0 || rowIndex > 19){
			Debug.e(TAG, "invalid input when calling fullRow()");
			return false;
		}
		int startIndex = rowIndex * 10;
		int endIndex = startIndex + 10 - 1;
		for(int i=startIndex; i<=endIndex; ++i){
			if(!occupied[i]){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when none of the row's 10 cells is filled; a row number outside 0..19 gives false.
	 */
	private boolean emptyRow(boolean[] occupied, int rowIndex) {
		if(occupied == null || rowIndex < 0 || rowIndex > 19){
			Debug.e(TAG, "invalid input when calling emptyRow()");
			return false;
		}
		int startIndex = rowIndex * 10;
		int endIndex = startIndex + 10 - 1;
		for(int i=startIndex; i<=endIndex; ++i){
			if(occupied[i]){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True when at least 7 of the row's 10 cells are filled; this is the near-end test.
	 */
	private boolean _70PercentfullRow(final boolean[] occupied, final int rowIndex) {
		if(occupied == null || rowIndex < 0 || rowIndex > 19){
			Debug.e(TAG, "invalid input when calling _70PercentfullRow()");
			return false;
		}
		int startIndex = rowIndex * 10;
		int endIndex = startIndex + 10 - 1;
		int fullCnt = 0;
		for(int i=startIndex; i<=endIndex; ++i){
			if(occupied[i]){
				++fullCnt;
			}
		}
		return (fullCnt >= 7);
	}
	
	/**
	 * Takes a Coord from the shared pool, or allocates one, and always returns it reset. It is
	 * synchronized because the worker and update threads both use the pool.
	 */
	private synchronized Coord getCoord(){
		Coord coord = null;
		if(mCoordRecycleBin != null && mCoordRecycleBin.size() > 0){
			coord = mCoordRecycleBin.remove(mCoordRecycleBin.size() - 1);
		}
		if(coord == null){
			coord = new Coord();
		}
		coord.reset();
		return coord;
	}

	private synchronized void recycleCoord(final Coord cd) {
		mCoordRecycleBin.add(cd);
	}
	
	/**
	 * Takes a Point from the shared pool, or allocates one, and returns it reset; push then fills
	 * in every field.
	 */
	private synchronized Point getPoint(){
		Point p = null;
		if(mPointRecycleBin != null && mPointRecycleBin.size() > 0){
			p = mPointRecycleBin.remove(mPointRecycleBin.size() - 1);
		}
		if(p == null){
			p = new Point();
		}
		p.reset();
		return p;
	}
	
	/**
	 * Hides the placement shapes but keeps them in the list; removeInitialShapes recycles them
	 * later.
	 */
	private void inVisibleInitialShapes(){
		if(mIniPositionShapes.size() > 0){
			for (TetrisShape shape : mIniPositionShapes) {
				shape.disable();
			}
		}
	}
	
	/**
	 * Recycles the placement shapes from the end of the list back to the pool and leaves the list
	 * empty.
	 */
	private void removeInitialShapes(){
		if(mIniPositionShapes == null || mIniPositionShapes.size() == 0){
			return;
		}
		
		for(int i=mIniPositionShapes.size()-1; i>=0; --i){
			recycleShape(mIniPositionShapes.remove(i));
		}
		
		if(mIniPositionShapes.size() != 0){
			throw new RuntimeException("after recycle but size if not 0!");
		}
		mIniPositionShapes.clear();
	}
	
	/**
	 * Returns every candidate and garbage Coord to the pool. It is synchronized so the worker is
	 * not in the middle of filling the buffers.
	 */
	private synchronized void removeCheckPositions(){
		int i;
		for(i=mCheckPositionBuffer.size()-1; i>=0; --i){
			recycleCoord(mCheckPositionBuffer.remove(i));
		}
		for(i=mGarbagePositionBuf10.size()-1; i>=0; --i){
			recycleCoord(mGarbagePositionBuf10.remove(i));
		}
	}
	
	/**
	 * Places the gesture-mode piece at the spawn point, with its landing preview following the
	 * option.
	 */
	private void initForBrickRegionGesture(TetrisShape shape){
		if(shape == null){
			throw new RuntimeException("shape to init is null.");
		}
		adjustPosition(shape);
		shape.drawShadow(mOptions.isGhostShow());
	}
	
	/**
	 * Spawns the piece at column 4. It is first raised until the whole piece is above the board,
	 * and the drop distance is taken from there. It is then lowered row by row while part of it is
	 * still above the board and more than 1 empty row (2 near the end) remains at the top. For
	 * example, on an empty board a piece two rows tall ends fully on rows 0-1.
	 */
	private void adjustPosition(TetrisShape shape) {
		if(shape == null){
			throw new RuntimeException("shape to init is null.");
		}
		shape.setPosition(mGameActivity.APPEND_GAME_REGION_LEFT + 4f * mGameActivity.TILE_SIZE,
				mGameActivity.APPEND_GAME_REGION_TOP);
		
		boolean[] occupied = mBrickRegion.getOccupy();
		
		// The returned array tracks the shape's tiles and is shifted along with every move in this
		// method.
		int[] indices = moveToUpBound(shape);
		int dropDistance = getDropDistance(indices, occupied);
		shape.setDropDistance(dropDistance);
		
		//for jump cause by shape position change
		resetDropDelay();
		
		// The number of empty rows at the top limits how far the new piece may be lowered into
		// view.
		int distance = getEmptyTopRowCount(occupied);
		int emptyRowCnt = (mNearEnd ? 2 : 1);
		while(distance > emptyRowCnt && oneIndexLessThan(indices, 0)){
			shape.moveDownOneCell();
			--distance;
			plusIndices(indices, 10);
		}
		Debug.i(TAG, "after calling adjustPosition(), px: " + shape.getX()
				+ ", py: " + shape.getY() 
				+ ", rotation: " + shape.getRotation()
				+ ", drop-distance: " + shape.getDropDistance()
				+ ", indices: ");
		logIndices(indices);
	}

	/**
	 * Counts consecutive empty rows from the top: 20 on an empty board, 0 when row 0 has a block.
	 */
	private int getEmptyTopRowCount(boolean[] occupied) {
		int i;
		if (occupied == null) {
			Debug.e(TAG, "null input when calling getEmptyTopRowCount()");
			i = 0;
		} else {
			for (i = 0; i < 20; i++) {
				if (!emptyRow(occupied, i)) {
					break;
				}
			}
		}
		return i;
	}

	/**
	 * Raises the shape until every tile index is negative, meaning the whole piece is above row 0.
	 * If every tile is below -10, two or more rows up, it is lowered again, so the lowest tile
	 * ends in row -1. The returned array stays in step with the shape.
	 */
	private int[] moveToUpBound(TetrisShape shape) {
		int[] indices = shape.getTileIndex();
		while (!indicesAllLessThan(indices, 0)) {
			shape.moveUpOneCell();
			plusIndices(indices, -10);
		}
		while (indicesAllLessThan(indices, -10)) {
			Debug.e(TAG, "all indices < -10, some error occurs!");
			shape.moveDownOneCell();
			plusIndices(indices, 10);
		}
		return indices;
	}
	
    //check how much distance the shape could drop down
    private int getDropDistance(int[] indices, boolean[] occupied){
		// Returns how many rows the piece can fall, from 0 to 20. For each i it tests every tile
		// shifted i rows, skipping cells that belong to the piece's own starting footprint, and
		// stops at the first i where a tile passes index 199 or lands on a filled cell. For
		// example, a lowest tile in row 17 over an empty column gives 2.
		if(indices == null || occupied == null){
			return 0;
		}
    	int i;
    	boolean ret = false;
        for(i=1; i<=20; ++i){
        	for(int j=0; j<indices.length; ++j){
        		int nextIndex = indices[j] + i * 10;
        		// Cells above the board (negative indices) count as free.
        		if(!Helpers.exist(indices, indices.length, nextIndex)){
        			if(nextIndex > MAX_INDEX){
        				//touch ground
        				--i;
        				ret = true;
        				break;
        			}else if(nextIndex >= 0){
        				if(occupied[nextIndex]){
        					//touch the blocks
    	                    --i;
    	                    ret = true;
    	                    break;
    	                }
        			}
        		}
        	}
            if(ret){
            	break;
            }
        }
        // 20 is returned when no obstacle was found within 20 rows.
        if(i > 20){
        	i = 20;
        }
        return i;
    }
    
    private void logIndices(int[] indices){
    	if(indices != null){
    		StringBuilder strb = new StringBuilder();
    		for(int i=0; i<indices.length; ++i){
    			strb.append(indices[i] + ", ");
    		}
    		Debug.i(TAG, strb.toString());
    	}
    }
	
    //check if the local block could drop down for one cell
    private boolean checkCouldDropOneCell(int[] indices, boolean[] occupied){
    	// True when every tile can move one row down: no tile leaves the bottom or enters a filled
    	// cell. Cells the piece itself covers and cells above the board count as free.
    	boolean could = false;
    	if(indices == null || occupied == null){
    		Debug.e(TAG, "null input when calling checkCouldDropOneCell()");
    	}else{
    		could = true;
    		for(int index : indices){
    			int nextIndex = index + 10;
    			if(!Helpers.exist(indices, indices.length, nextIndex)){
	    			if(nextIndex > MAX_INDEX){
	    				//touch ground
	    				could = false;
	    				break;
	    			}else if(nextIndex >= 0){
	    				if(occupied[nextIndex]){
	    					could = false;
	    					break;
	    				}
	    			}
    			}
    		}
    	}
    	return could;
    }
    
    //check how much cell count that could move right,
    //remember to take into account the boundary conditions,
    //for example, there is only 1 cell free in the area,
    //when calling checkCouldMoveRight, the cell count must
    //less or equal than 2 cells
    private int checkCouldMoveRight(int[] indices, int cellCnt, boolean[] occupied){
    	// Returns the largest j, up to cellCnt, such that each shift from 1 to j cells keeps every
    	// tile in its own row and off filled cells. For example, tiles in columns 6-7 with column
    	// 9 filled, asked for 3, give 1.
    	if(cellCnt <= 0 || indices == null || occupied == null){
    		return 0;
    	}
    	boolean find = true;
    	int i=0;
    	for(int j=1; j<=cellCnt; ++j){
    		for(int index : indices){
    			int nextIndex = index + j;
				// A tile above the board may not shift onto the board. Its row is compared after
				// adding 1, so that the indices of row -1 (-10..-1) all divide to 0. For example,
				// -2 can shift to -1 but not to 0.
				if(index < 0){
					if(nextIndex >= 0){
						find = false;
						break;
					}else{
						++nextIndex;
						if(nextIndex / 10 != (index + 1)/ 10){
							find = false;
							break;
						}
					}
				}else if(nextIndex > MAX_INDEX){
					//beyond the boundary
					find = false;
					break;
				}else{
					// The quotient comparison catches wrapping from column 9 into the next row.
					if(nextIndex / 10 != index / 10){
						find = false;
						break;
					}else{
						if(occupied[nextIndex]){
							find = false;
							break;
						}
					}
				}
    		}
    		if(find){
    			i = j;
    			continue;
    		}else{
    			break;
    		}
    	}
    	return i;
    } 
    
    //check how much cell count that could move left
    //remember to take into account the boundary conditions,
    //for example, there is only 1 cell free in the area,
    //when calling checkCouldMoveLeft, the cell count must
    //less or equal than 2 cells
    private int checkCouldMoveLeft(int[] indices, int cellCnt, boolean[] occupied){
    	// Mirror of checkCouldMoveRight for the left side, returning the number of free cells up
    	// to cellCnt.
    	if(cellCnt <= 0 || indices == null || occupied == null){
    		return 0;
    	}
    	boolean find = true;
    	int i=0;
    	for(int j=1; j<=cellCnt; ++j){
    		for(int index : indices){
    			int nextIndex = index - j;
    			// For a tile above the board the same +1 trick keeps row -1 together; for example,
    			// -10 (column 0) cannot shift to -11.
    			if(index < 0){
    				//nextIndex < 0
    				++nextIndex;
    				if(nextIndex / 10 != (index + 1) / 10){
    					find = false;
    					break;
    				}
    			}else if(nextIndex < 0){
    				//beyond the boundary
    				find = false;
    				break;
    			}else{
    				if(nextIndex / 10 != index / 10){
    					find = false;
    					break;
    				}else{
    					if(occupied[nextIndex]){
    						find = false;
    						break;
    					}
    				}
    			}
    		}
    		if(find){
    			i = j;
    			continue;
    		}else{
    			break;
    		}
    	}
    	return i;
    }    
    
    //return the shape back to shape-pool
	private synchronized void recycleShape(final TetrisShape chkShape){
		// Returns a shape to the pool together with the scene; a null shape is ignored.
		if(mShapePool == null || chkShape == null){
			return;
		}
		mShapePool.recycleShape(chkShape, mScene);
	}
    
	//need to be synchronized as it's getting shape from the shape pool
	private synchronized TetrisShape getNewShape(int index, final boolean blank) {
		// Maps a shape-kind index to the matching pool getter and passes the blank flag through.
		// An unknown index throws, and the shape comes back disabled with its index set.
		TetrisShape shape;
		switch (index) {
		case TetrisShape.SHAPE_Z: {
			shape = mShapePool.getZShape(blank);
			break;
		}
		case TetrisShape.SHAPE_COUNTER_Z: {
			shape = mShapePool.getCounterZShape(blank);
			break;
		}
		case TetrisShape.SHAPE_L_SMALL: {
			shape = mShapePool.getLSmallShape(blank);
			break;
		}
		case TetrisShape.SHAPE_LINE_SHORT: {
			shape = mShapePool.getLineShortShape(blank);
			break;
		}
		case TetrisShape.SHAPE_LINE_LONG: {
			shape = mShapePool.getLineLongShape(blank);
			break;
		}
		case TetrisShape.SHAPE_SEVEN: {
			shape = mShapePool.getSevenShape(blank);
			break;
		}
		case TetrisShape.SHAPE_COUNTER_SEVEN: {
			shape = mShapePool.getCounterSevenShape(blank);
			break;
		}
		case TetrisShape.SHAPE_CUBIC_RIGHT: {
			shape = mShapePool.getCubicRightShape(blank);
			break;
		}
		case TetrisShape.SHAPE_CUBIC_LEFT: {
			shape = mShapePool.getCubicLeftShape(blank);
			break;
		}
		case TetrisShape.SHAPE_CUBIC_RIGHT_PLUS: {
			shape = mShapePool.getCubicRightPlusShape(blank);
			break;
		}
		case TetrisShape.SHAPE_CUBIC_LEFT_PLUS: {
			shape = mShapePool.getCubicLeftPlusShape(blank);
			break;
		}
		default:
			throw new RuntimeException("invalid shape index: " + index);
		}
		shape.setIndex(index);
		shape.disable();
		return shape;
	}

	/**
	 * Returns 0..bound-1.
	 */
	private int getRandom(int bound) {
		return mRandom.nextInt(bound);
	}
	
	//fields for selection & gesture
	private final MyQueue<Motion> mActionRequest = new MyQueue<Motion>();
	/**
	 * Pool of Motion objects; entries are reused without clearing, so each add method sets the
	 * fields its action reads.
	 */
	private final ArrayList<Motion> mMotionRecycleBin = new ArrayList<Motion>(8);
	/**
	 * Positions and angles visited by the current path() call; they are merged into mReachedPlaces
	 * or recycled when the search ends.
	 */
	private final ArrayList<Coord> mCoordBuffer = new ArrayList<Coord>(200);
	/**
	 * Scratch buffer for addIfNotExist.
	 */
	private final ArrayList<Coord> mCoordTmpBuf = new ArrayList<Coord>(300);
	/**
	 * Footprints of successful searches within one getPositions call, which let later landing
	 * spots skip their own search.
	 */
	private final ArrayList<Coord> mReachedPlaces = new ArrayList<Coord>(500);
	
	/**
	 * Moves every queued motion back to the pool without acting on it.
	 */
	private void clearActionRequest() {
		if(mActionRequest != null && !mActionRequest.isEmpty()
				&& mMotionRecycleBin != null){
			while(!mActionRequest.isEmpty()){
				mMotionRecycleBin.add(mActionRequest.poll());
			}
		}
	}
	
	/**
	 * Applies one gesture request per tick. A rotate or a drop is handled alone; a move also takes
	 * every directly following request for the same direction. For example, a queue of right 2,
	 * right 1, left 1 gives moveRight(3) now and leaves left 1 for the next tick.
	 */
	private void processLeftRightDropRotate(final MyQueue<Motion> requests){
		if(requests == null || requests.isEmpty()){
			return;
		}
		Motion elem = requests.poll();
		final int curMove = elem._action;
		int cellCount = elem._cellCnt;
		// A drop within DITHER_OPTIMIZE_VALVE of the last successful move asks dropStraight to try
		// the neighbouring columns.
		if(curMove == ROTATE){
			//to rotate
			rotate();
			mMotionRecycleBin.add(elem);
		}else if(curMove == DROP){
			//for drop
			dropStraight(System.currentTimeMillis() - mLastMoveTimeInMilliSecond 
					<= DITHER_OPTIMIZE_VALVE);
			mMotionRecycleBin.add(elem);
		}else{
			//to move left or right, merging consecutive requests of the same move
			for(;;){
				// Merging stops at the first request of another kind, so the queue order is kept.
				elem = requests.peek();
				if(elem != null && elem._action == curMove){
					requests.poll();
					cellCount += elem._cellCnt;
					mMotionRecycleBin.add(elem);
					continue;
				}else{
					break;
				}
			}
			if(cellCount > 0){
				//adjust move
				moveShapeAdjust(curMove, cellCount);
			}
		}
	}
	
	/**
	 * A move that changes the piece skips the next gravity tick, cancels fast drop, and stamps the
	 * time for the drop check.
	 */
	private void moveShapeAdjust(int move, int count){
		Debug.e(TAG, "process move request: " 
				+ (move == MOVE_RIGHT ? "right" : "left") 
				+ ", count: " + count);
		boolean changed = false;
		switch (move) {
		case MOVE_RIGHT:
			changed = moveRight(count);
			if(changed){
				mIgnoreDropOneCell = 1;
				mDownFast = false;
				mLastMoveTimeInMilliSecond = System.currentTimeMillis();
			}
			break;
		case MOVE_LEFT:
			changed = moveLeft(count);
			if(changed){
				mIgnoreDropOneCell = 1;
				mDownFast = false;
				mLastMoveTimeInMilliSecond = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cells = |deltaX| × magnifier / X_MOVE_CELL_DIST + 0.15, truncated. For example, 1.4 cells of
	 * travel gives 1 when the swipe is slow and 2 when vx is twice the threshold (2.8 + 0.15 =
	 * 2.95).
	 */
	private int computeCellCnt(float deltaX, float vx){
		float f = (deltaX < 0 ? -deltaX : deltaX);
		//magnifier above 1
		float magnifier = computeVXMagnifier(vx);
		return (int)(f * magnifier / X_MOVE_CELL_DIST + 0.15f);
	}

	/**
	 * 1 at or below the threshold, otherwise speed / threshold, so the count grows in proportion
	 * to swipe speed.
	 */
	private float computeVXMagnifier(float vx) {
		float resf = 1.0f;
		if(vx > VX_MAGNIFIER_VALVE){
			resf = vx / VX_MAGNIFIER_VALVE;
		}
		return resf;
	}
	
	/**
	 * Queues a hard drop; its cell count is not read.
	 */
	private void addDropRequest() {
		Motion m = getMotion();
		m._action = DROP;
		mActionRequest.offer(m);
	}

	private void addMoveRightRequest(int cellCnt){
		Motion m = getMotion();
		m._action = MOVE_RIGHT;
		m._cellCnt = cellCnt;
		mActionRequest.offer(m);
	}
	
	private void addMoveLeftRequest(int cellCnt){
		Motion m = getMotion();
		m._action = MOVE_LEFT;
		m._cellCnt = cellCnt;
		mActionRequest.offer(m);
	}

	private void addRotateRequest(){
		Motion m = getMotion();
		m._action = ROTATE;
		m._cellCnt = 0;
		mActionRequest.offer(m);
	}
	
	private void addSelectRequest(final TetrisShape selectedShape){
		Motion m = getMotion();
		m._action = SELECT;
		m._cellCnt = 0;
		m._shape = selectedShape;
		mActionRequest.offer(m);
	}
	
	/**
	 * Reuses a pooled Motion or allocates one. Stale _cellCnt and _shape values can remain, but
	 * only the action types that read them set them.
	 */
	private Motion getMotion(){
		Motion m = null;
		if(mMotionRecycleBin != null && mMotionRecycleBin.size() > 0){
			m = mMotionRecycleBin.remove(mMotionRecycleBin.size()-1);
		}
		if(m == null){
			m = new Motion();
		}
		return m;
	}

	/**
	 * The long and short lines have 2 distinct orientations; every other kind has 4.
	 */
	private int getDegreeCount(int shapeIndex){
		int res;
		switch (shapeIndex) {
		case TetrisShape.SHAPE_LINE_SHORT:
		case TetrisShape.SHAPE_LINE_LONG:
			res = 2;
			break;
		default:
			res = 4;
			break;
		}
		return res;
	}
	
	/**
	 * Depth-first search for a route of single-cell moves (down, right or left, never up), with
	 * optional rotations, from startP to exactly endP. Each stack Point is a position, and its
	 * _degreeIndex and _directionIndex pick which rotate-then-move option is being tried there. On
	 * success the stack holds the route, start at the bottom, and true is returned; on failure the
	 * stack ends empty.
	 */
	private boolean path(boolean[] occupied, Coord startP,
			Coord endP, MyStack<Point> pathStack, int shapeIndex,
			boolean dropDirect, boolean checkCouldReach,
			ArrayList<Coord> footPrints){
		boolean path = false;
		
		if(occupied == null || startP == null || endP == null
				|| pathStack == null){
			return path;
		}
		
		int degreeCnt = getDegreeCount(shapeIndex);
		// The direction codes are reassigned for this search so that code 2 points toward the
		// target's side.
		if(startP._px < endP._px){
			DOWN_TEST = 1; //down
			TOWARDS_RIGHT_TEST = 2; //towards right
			TOWARDS_LEFT_TEST = 3; //towards left
		}else{
			DOWN_TEST = 1; //down
			TOWARDS_LEFT_TEST = 2; //towards left
			TOWARDS_RIGHT_TEST = 3; //towards right
		}
		
		//push first element
		int direction = getNextDirection(dropDirect,
				endP._px, endP._py, startP._px, startP._py);
		// The start point is pushed with the preferred first direction, taken from the start
		// position.
		push(pathStack, 0, startP._px, startP._py, startP._degree,
				0, direction, 0);
		int step = 1;
		boolean walked = false;
		boolean couldRotate = true;
		boolean couldMove = true;
		float px = startP._px;
		float py = startP._py;
		float iniDegree = startP._degree;
		float degree = computeDegree(iniDegree, 0, degreeCnt);
		// A blank pooled shape used only for tile indices and rotation checks.
		TetrisShape shape = getNewShape(shapeIndex,true);
		shape.setPosition(px, py);

		do{
			couldMove = true;
			Point e = pathStack.peek();
			iniDegree = e._coord._degree;
			px = e._coord._px;
			py = e._coord._py;
			int degreeIndex = e._degreeIndex;
			// The wrap keeps the move code in 1..3; for example, a base of 3 with index 1 gives 4,
			// which wraps to 1, down.
			direction = e._direction + e._directionIndex;
			if(direction > 3){
				direction -= 3;
			}
			degree = computeDegree(iniDegree, degreeIndex, degreeCnt);
			// The option's rotation must be possible from the point's arrival angle before any
			// move is tried; a blocked rotation fails this option.
			couldRotate = checkCouldRotate(shape, px, py, iniDegree, degree, occupied);
			if(couldRotate){
				footPrint(px, py, degree);
				// The target is matched by exact equality on x, y and angle. Its direction fields
				// are zeroed, so dropPerPath's last step only rotates.
				if(endP._px == px
						&& endP._py == py
						&& endP._degree == degree){
					//find path
					path = true;
					//modify stack top, mark it as the top finish point
					e._direction = 0;
					e._directionIndex = 0;
					break;
				}else{
					shape.setPosition(px, py);
					// Each move first rejects a cell already visited at this angle, which keeps
					// the search from cycling, and then checks the board. A successful move pushes
					// the new cell with its own preferred direction.
					if(DOWN_TEST == direction){
						walked = walked(px, py + mGameActivity.TILE_SIZE, degree);
						if(!walked){
							int[] indices = shape.getTileIndex(degree);
							couldMove = checkCouldDropOneCell(indices, occupied);
							if(couldMove){
								//down
								py += mGameActivity.TILE_SIZE;
								plusIndices(indices, 10);
								push(pathStack, step, px, py, degree, 0,
										getNextDirection(dropDirect, endP._px, endP._py,
												px, py),
										0);
								++step;
							}
						}
					}else if(TOWARDS_RIGHT_TEST == direction){
						walked = walked(px + mGameActivity.TILE_SIZE, py, degree);
						if(!walked){
							int[] indices = shape.getTileIndex(degree);
							couldMove = (checkCouldMoveRight(indices, 1, occupied) == 1);
							if(couldMove){
								//towards right
								px += mGameActivity.TILE_SIZE;
								plusIndices(indices, 1);
								push(pathStack, step, px, py, degree, 0,
										getNextDirection(dropDirect, endP._px, endP._py,
												px, py),
										0);
								++step;
							}
						}
					}else if(TOWARDS_LEFT_TEST == direction){
						walked = walked(px - mGameActivity.TILE_SIZE, py, degree);
						if(!walked){
							int[] indices = shape.getTileIndex(degree);
							couldMove = (checkCouldMoveLeft(indices, 1, occupied) == 1);
							if(couldMove){
								//towards left
								px -= mGameActivity.TILE_SIZE;
								plusIndices(indices, -1);
								push(pathStack, step, px, py, degree, 0,
										getNextDirection(dropDirect, endP._px, endP._py,
												px, py),
											0);
								++step;
							}
						}
					}
				}
			}
			// On failure the top point is popped to try its next option; a point with every option
			// used is discarded and the search backs up to the one below.
			if(!couldRotate
					|| walked
					|| !couldMove)
			{
				//check whether step down for a new direction
				Point top = pathStack.pop();
				// The last rotation with the last direction means every option of this point has
				// been tried.
				while(top._degreeIndex == degreeCnt - 1 && top._directionIndex == 2){
					//step down until some direction could work
					if(!pathStack.isEmpty()){
						mPointRecycleBin.add(top);
						top = pathStack.pop();
					}else{
						break;
					}
				}
				// Options advance rotation first and direction second; with 4 rotations a point
				// tries (direction 0, rotations 0-3), then (direction 1, rotations 0-3), then
				// (direction 2, rotations 0-3), 12 in all, and the lines have 6.
				if(top._degreeIndex < degreeCnt - 1){
					++top._degreeIndex;
					pathStack.push(top);
				}else if(top._directionIndex < 2){
					//try a new direction
					++top._directionIndex;
					top._degreeIndex = 0;
					pathStack.push(top);
				}else{
					mPointRecycleBin.add(top);
					if(!pathStack.isEmpty()){
						throw new RuntimeException("ERROR OCCURS!");
					}
				}
			}
		}while(!pathStack.isEmpty());

		recycleShape(shape);
		
		//add the walked places to foot-prints, for get-positions
		if(checkCouldReach){
			// For a reachability check the visited states become reusable footprints; otherwise
			// they go back to the pool.
			addIfNotExist(footPrints, mCoordBuffer);
		}else{
			recycleCoords(mCoordBuffer);
		}
		
		return path;
	}

	/**
	 * The first direction to try from the current position: the sideways direction toward the
	 * target until the column matches when the piece can drop straight in, otherwise down until
	 * the row matches.
	 */
	private int getNextDirection(boolean directDrop,
			float endPx, float endPy, float curPx, float curPy) {
		int ret;
		float deltaX = Math.abs(endPx - curPx), deltaY = Math.abs(endPy - curPy);
		if(directDrop){
			ret = xFirst(deltaX, endPx, curPx);
		}else{
			ret = yFirst(deltaY, endPx, curPx);
		}
		return ret;
	}

	/**
	 * Checks whether the piece, placed at the target column and angle but at the start height, can
	 * fall row by row to the target height. Each free row takes TILE_SIZE from the remaining
	 * height, and success means at most 0.01 remains. For example, a target three tiles lower over
	 * a clear column gives true.
	 */
	private boolean couldDirectDrop(int shapeIndex, float endDegree, float startPy, float endPx, float endPy, boolean[] occupied) {
		if(occupied == null){
			throw new RuntimeException("null input");
		}
		TetrisShape shape = getNewShape(shapeIndex,false);
		shape.setPosition(endPx, startPy);
		float deltaY = endPy - startPy;
		int[] indices = shape.getTileIndex(endDegree);
		while(checkCouldDropOneCell(indices, occupied) && deltaY > 0.01f){
			plusIndices(indices, 10);
			deltaY -= mGameActivity.TILE_SIZE;
		}
		recycleShape(shape);
		return (deltaY <= 0.01f);
	}

	/**
	 * Adds delta to every index: +10 moves a row down, -10 a row up, and ±1 a column.
	 */
	private void plusIndices(int[] indices, int delta){
		if(indices != null){
			for(int i=0; i<indices.length; ++i){
				indices[i] += delta;
			}
		}
	}
	
	/**
	 * Sideways toward the target when the x values differ by more than 0.01, otherwise down.
	 */
	private int xFirst(float deltaX, float endPx, float curPx){
		int ret;
		if(Math.abs(deltaX) > 0.01f){
			if(endPx > curPx){
				ret = TOWARDS_RIGHT_TEST;
			}else{
				ret = TOWARDS_LEFT_TEST;
			}
		}else{
			ret = DOWN_TEST;
		}
		return ret;
	}
	
	/**
	 * Down while the y values differ by more than 0.01, otherwise sideways toward the target.
	 */
	private int yFirst(float deltaY, float endPx, float curPx){
		int ret;
		if(Math.abs(deltaY) > 0.01f){
			ret = DOWN_TEST;
		}else{
			if(endPx > curPx){
				ret = TOWARDS_RIGHT_TEST;
			}else{
				ret = TOWARDS_LEFT_TEST;
			}
		}
		return ret;
	}

	/**
	 * Pushes a pooled Point holding the position, angle and option state.
	 */
	private void push(MyStack<Point> pathStack, int step, float px, float py,
			float degree, int degreeIndex, int direction, int directionIndex) {
		if(pathStack == null){
			Debug.e(TAG, "null input when calling push()");
		}else{
			Point e = getPoint();
			e._curStep = step;
			e._coord._px = px;
			e._coord._py = py;
			e._coord._degree = degree;
			e._degreeIndex = degreeIndex;
			e._direction = direction;
			e._directionIndex = directionIndex;
			pathStack.push(e);
		}
	}

	/**
	 * An unchanged angle (within 0.01) always passes. Otherwise the shape is turned to the
	 * starting angle, and is then asked, with coordinates relative to the play area's top-left
	 * corner, whether it can turn to the target angle on this board.
	 */
	private boolean checkCouldRotate(TetrisShape shape, float px, float py,
			float fromDegree, float toDegree, boolean[] occupied) {
		boolean result;
		if(occupied == null || shape == null){
			result = false;
			Debug.e(TAG, "null input when calling checkCouldRotate()");
		}else{
			if(Math.abs(fromDegree - toDegree) < 0.01f){
				result = true;
			}else{
				shape.setRotation(fromDegree);
				float absX = px - mGameActivity.APPEND_GAME_REGION_LEFT;
				float absY = py - mGameActivity.APPEND_GAME_REGION_TOP;
				result = shape.couldRotate(absX, absY, occupied, toDegree);
			}
		}
		return result;
	}

	/**
	 * Index 0 keeps the initial angle unchanged. Other indices take the integer part of the angle
	 * plus 90 per index, modulo 90 × count. For example, with 4 orientations, 270 with index 2
	 * gives 90; for a line, 90 with index 1 gives 0.
	 */
	private float computeDegree(float iniDegree, int degreeIndex, int degreeCnt) {
		degreeIndex %= degreeCnt;
		float res;
		if(degreeIndex == 0){
			res = iniDegree;
		}else{
			res = (int)iniDegree + degreeIndex * 90;
			res = res % (degreeCnt * 90);
		}
		return res;
	}
	
	/**
	 * Records a visited position and angle once, within 0.01; synchronized because the Coord pool
	 * and this buffer are shared with the other thread.
	 */
	private synchronized void footPrint(float px, float py, float degree) {
		for(Coord coord : mCoordBuffer){
			if(Math.abs(coord._px - px) < 0.01f
					&& Math.abs(coord._py - py) < 0.01f
					&& Math.abs(coord._degree - degree) < 0.01f){
				return;
			}
		}
		Coord new_coord = getCoord();
		new_coord._px = px; new_coord._py = py; new_coord._degree = degree;
		mCoordBuffer.add(new_coord);
	}
	
	/**
	 * True if the position and angle were already visited in the current search.
	 */
	private synchronized boolean walked(float px, float py, float degree) {
		for(Coord coord : mCoordBuffer){
			if(Math.abs(coord._px - px) < 0.01f
					&& Math.abs(coord._py - py) < 0.01f
					&& Math.abs(coord._degree - degree) < 0.01f){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves each Coord of coordBuffer that is not already in footPrints into footPrints, and
	 * returns the duplicates to the pool. coordBuffer ends empty.
	 */
	private void addIfNotExist(ArrayList<Coord> footPrints, ArrayList<Coord> coordBuffer) {
		if(footPrints == null || coordBuffer == null || coordBuffer.size() == 0){
			return;
		}
		recycleCoords(mCoordTmpBuf);
		int footPrintsSize = footPrints.size();
		for(int i=0; i<coordBuffer.size(); ++i){
			Coord cd1 = coordBuffer.get(i);
			int j;
			for(j=0; j<footPrintsSize; ++j){
				Coord cd2 = footPrints.get(j);
				if(Math.abs(cd1._px - cd2._px) < 0.01f
						&& Math.abs(cd1._py - cd2._py) < 0.01f
						&& Math.abs(cd1._degree - cd2._degree) < 0.01f){
					//the first is the most opt path
					recycleCoord(cd1);
					// Handed-off entries are replaced with null, so the final recycleCoords skips
					// them instead of pooling a Coord that is still in use.
					coordBuffer.set(i, null);
					break;
				}
			}
			if(j == footPrintsSize){
				mCoordTmpBuf.add(cd1);
				coordBuffer.set(i, null);
			}
		}
		int i;
		for(i=mCoordTmpBuf.size()-1; i>=0; --i){
			footPrints.add(mCoordTmpBuf.remove(i));
		}
		if(mCoordTmpBuf.size() > 0){
			throw new RuntimeException("should not happen, size: " + mCoordTmpBuf.size());
		}
		
		recycleCoords(coordBuffer);
	}
	
	/**
	 * Empties the list from the end, resetting each non-null Coord and returning it to the pool.
	 */
	private synchronized void recycleCoords(ArrayList<Coord> coordBuf) {
		if(coordBuf == null || coordBuf.size() == 0){
			return;
		}
		for(int i=coordBuf.size()-1; i>=0; --i){
			Coord curPos = coordBuf.remove(i);
			if(curPos != null){
				curPos.reset();
				recycleCoord(curPos);
			}
		}
		if(coordBuf.size() != 0){
			throw new RuntimeException("after recycle, foot print count is not 0!");
		}
	}
	
	/**
	 * Empties the stack and returns each Point to the pool after resetting it.
	 */
	private synchronized void recyclePathStack(MyStack<Point> pathStack){
		if(pathStack == null || pathStack.isEmpty()){
			return;
		}
		Iterator<Point> iter = pathStack.iterator();
		while(iter.hasNext()){
			Point e = iter.next();
			iter.remove();
			e.reset();
			mPointRecycleBin.add(e);
		}
	}
	
	private void logOccupied(boolean[] occupied){
		if(occupied == null){
			return;
		}
		for(int i=1; i<=200; ++i){
			System.out.print((occupied[i-1] ? 1 : 0) + "  ");
			if(i % 10 == 0){
				System.out.println();
			}
		}
		System.out.println("--------------------------");
		System.out.println();
	}
	
	/**
	 * A placement: position, angle, board score (lower is better, -1 for garbage spots), and
	 * whether it is currently shown as a placement shape.
	 */
	private static class Coord{
		float _px, _py, _degree;
		short _score = 0;
		boolean _enabled;
		@Override
		public boolean equals(Object object) {
			Coord other = (Coord)object;
			return Math.abs(_px - other._px) < 0.01f
					&& Math.abs(_py - other._py) < 0.01f
					&& Math.abs(_degree - other._degree) < 0.01f;
		}
		
		public void reset(){
			_score = 0;
			_px = 0f;
			_py = 0f;
			_degree = 0;
			_enabled = false;
		}
		
		public void set(Coord other){
			_px = other._px;
			_py = other._py;
			_degree = other._degree;
			_score = other._score;
			_enabled = other._enabled;
		}
		
		@Override
		public String toString() {
			return "score: " + _score + ", (" + _px + ", " + _py + ", " + _degree + "), enabled: " + _enabled;
		}
	}
	
	/**
	 * One route step: _coord is the position and angle it was reached with, _direction the
	 * preferred first move from there, and _degreeIndex and _directionIndex the option being
	 * tried; _curStep is its depth.
	 */
	private static class Point {
		int _curStep, _degreeIndex;
		int _direction, _directionIndex;
		Coord _coord = new Coord();

		public Point() {
		}

		public void reset() {
			_curStep = 0;
			_direction = 0;
			_directionIndex = 0;
			_coord.reset();
		}

		@Override
		public String toString() {
			String s = "(" + _curStep;
			s += ", ("
					+ _coord._px + ", "
					+ _coord._py + ", " 
					+ _coord._degree + "), "
					+ _degreeIndex + ", "
					+ _direction + ", "
					+ _directionIndex + ")";
			return s;
		}
	}
	
	/**
	 * A queued input request. _cellCnt is read only for moves and _shape only for a select.
	 */
	private class Motion {
		private int _action, _cellCnt;
		private TetrisShape _shape;
	}
	
	//-----------------------loadbalance thread-----------------------------------------------
	private class PosComputeThread extends Thread{
		public TetrisShape _selectedShape;
		public TetrisShape _nextShape;
		public boolean _stop = false;
		
		@Override
		public void run() {
			// The lock is held for the whole loop and released only inside wait(), so the update
			// thread's synchronized blocks wait until a computation has finished. The synchronized
			// helpers called from here re-enter the lock the thread already holds.
			synchronized (ControlLogic.this) {
				while(!_stop){
					if(mPosComputing){
						
						//on background thread
						boolean[] occupied = mBrickRegion.getOccupyAfter(_selectedShape);
						int shapeIndex = _nextShape.getIndex();
						// A pooled copy of the coming piece at its preview angle, at spawn column
						// 4, raised above the board as a new piece would be.
						TetrisShape chkShape = getNewShape(shapeIndex,false);
						chkShape.setRotation(_nextShape.getRotation());
						chkShape.setPosition(mGameActivity.APPEND_GAME_REGION_LEFT + 4f * mGameActivity.TILE_SIZE,
								mGameActivity.APPEND_GAME_REGION_TOP);
						moveToUpBound(chkShape);
						int degreeCnt = getDegreeCount(shapeIndex);
						float iniDegree = chkShape.getRotation();
						float degree;
						float baseX = chkShape.getX();
						float baseY = chkShape.getY();
						
						removeCheckPositions();
						
						int i=0;
						// One getPositions call per orientation, each from the same spawn point;
						// results collect in the two buffers.
						do{
							degree = computeDegree(iniDegree, i, degreeCnt);
							
							//test initial position
							chkShape.setPosition(baseX, baseY);
							chkShape.setRotation(degree);
							
							//find all appropriate positions the shape can drop
							getPositions(chkShape, occupied);
							
							++i;
						}while(i < degreeCnt);
						
						//if mCheckPositionBuffer is empty, add some garbage positions
						//in the top area just to provide for selection use
						if(mCheckPositionBuffer.size() == 0){
							int garbageSize = mGarbagePositionBuf10.size();
							int count = (garbageSize > POSITION_SELECT_COUNT) 
								? POSITION_SELECT_COUNT : garbageSize;
							Debug.i(TAG, "normal is 0 and garbage size: " + garbageSize + ", add " + count + " use-less items");
							for(i=1; i<=count; ++i){
								mCheckPositionBuffer.add(mGarbagePositionBuf10.remove(garbageSize-i));
							}
						}
						
						//select BEST ones
						Collections.sort(mCheckPositionBuffer, mPositionComparator);
						
						//remove redundant used displays
						int originalPositionCount = mCheckPositionBuffer.size();
						// Only the 12 best are kept; the rest go back to the pool.
						if(originalPositionCount > POSITION_SELECT_COUNT){
							for(i=originalPositionCount-1; i>=POSITION_SELECT_COUNT; --i){
								recycleCoord(mCheckPositionBuffer.remove(i));
							}
						}
						recycleShape(chkShape);
						
						// Clearing the flag releases the update thread's polling loop; continue
						// re-checks _stop and the flag before waiting again.
						_selectedShape = null;
						mPosComputing = false;
						continue;
					}
					try {
						Debug.i("PosComputeThread", "pos compute thread wait as mPosComputing is false");
						ControlLogic.this.wait();
					} catch (InterruptedException e) {
						Debug.i("PosComputeThread", "thread interrupted");
						e.printStackTrace();
					}
				}
			}
		}
		
        /**
         * Sets the stop flag under the lock and wakes the thread, then joins it outside the lock;
         * an interrupt while waiting is passed back to the calling thread.
         */
        public void requestExitAndWait() {
            // don't call this from PosComputeThread thread or it is a guaranteed
            // deadlock!
            synchronized(ControlLogic.this) {
                _stop = true;
                ControlLogic.this.notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
	}
	//-----------------------loadbalance thread-----------------------------------------------

	private final Runnable mHandleTop10OkRunnable = new Runnable() {
		@Override
		public void run() {
			mGameActivity.mTop10Sprite.clearOkButtonPress();
			mGameActivity.handleTop10Ok(mGameActivity.mTop10Sprite.getName());
		}
	};
	
	/**
	 * Runs on the update thread through onHoldClicked. The first hold stores the current piece and
	 * spawns the next one from the queue; later holds swap the current piece with the held one.
	 */
	private final Runnable mHoldClickHandleRunnable = new Runnable(){

		@Override
		public void run() {
			if(mHoldShape == null){
				holdCurrentShape();
			}else{
				switchHoldAndCurrent();
			}
		}

		// Swaps the current and held pieces. The tick timer is stopped during the swap, and in
		// select mode, once any running computation is done, the worker is restarted for the
		// incoming piece on the current board.
		private void switchHoldAndCurrent() {
			if(mCurrentShape == null || mHoldShape == null){
				return;
			}
			mHeld = true;
			playHoldSoundIfOn();
			Options.MODE mode = mOptions.getGameMode();
			launchHandlerByMode(mode, false);
			TetrisShape heldShape = mHoldShape;
			TetrisShape tmpShape = mCurrentShape;
			// Nulled before initCurrentShape, which recycles whatever is current; otherwise the
			// piece going into hold would be returned to the pool.
			mCurrentShape = null;
			initHoldShape(tmpShape);
			if(Options.MODE.SELECT == mode){
				//avoid an immediate drop
				mWaitPortion = 0;
				while(mPosComputing){
					try {
						Debug.i("NEW", "update thread sleep for 16 milli-seconds");
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Old placements and taps belong to the outgoing piece; they are removed only
				// after the worker is idle.
				removeInitialShapes();
				clearActionRequest();
				
				synchronized (ControlLogic.this) {
					removeCheckPositions();
					
					//for next load balance on another thread
					mNextPosComputeThread._selectedShape = null;
					// The worker plans for the piece that is about to become current;
					// initCurrentShape then blocks in addInitialShape until the plan is ready.
					mNextPosComputeThread._nextShape = heldShape;
					mPosComputing = true;
					ControlLogic.this.notifyAll();
				}
			}
			initCurrentShape(heldShape, mode);
			launchHandlerByMode(mode, true);
		}

		// Moves the current piece into hold and spawns the next piece from the queue; in select
		// mode the worker is first restarted for mNextShape, the piece newShape will spawn.
		private void holdCurrentShape() {
			if(mCurrentShape == null){
				return;
			}
			mHeld = true;
			playHoldSoundIfOn();
			Options.MODE mode = mOptions.getGameMode();
			launchHandlerByMode(mode, false);
			TetrisShape tmpShape = mCurrentShape;
			mCurrentShape = null;
			initHoldShape(tmpShape);
			if(Options.MODE.SELECT == mode){
				//avoid an immediate drop
				mWaitPortion = 0;
				while(mPosComputing){
					try {
						Debug.i("NEW", "update thread sleep for 16 milli-seconds");
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				removeInitialShapes();
				clearActionRequest();
				
				synchronized (ControlLogic.this) {
					removeCheckPositions();
					
					//for next load balance on another thread
					mNextPosComputeThread._selectedShape = null;
					mNextPosComputeThread._nextShape = mNextShape;
					mPosComputing = true;
					ControlLogic.this.notifyAll();
				}
			}
			// newShape does not clear mHeld, so a second hold stays blocked until this new piece
			// locks.
			newShape();
		}

		// Puts a shape in the hold slot: animations are cleared, it is scaled down around its
		// centre, centred on the hold anchor, and its landing preview is turned off.
		private void initHoldShape(TetrisShape shape) {
			if(shape != null){
				mHoldShape = shape;
				mHoldShape.clearShapeModifiers();
				
				float[] deltaCoord = mHoldShape.getDeltaCoord();
				mHoldShape.setScaleCenter(deltaCoord[0], deltaCoord[1]);
				mHoldShape.setScale(PRE_SCALE_RATIO);
				
				float holdX = (HOLD_CENTER_X - deltaCoord[0]);
				float holdY = (HOLD_CENTER_Y - deltaCoord[1]);
				mHoldShape.setPosition(holdX, holdY);
				
				mHoldShape.drawShadow(false);
			}
	    }

		private void playHoldSoundIfOn() {
			if(mOptions.isSoundOn()){
				mGameActivity.mHoldSound.play();
			}
		}
		
	};
	
	/**
	 * Pause only sets a flag that is acted on at release; hold acts at once and swallows the rest
	 * of the touch.
	 */
	private void handleGameStatePress(final float x, final float y) {
		if(checkPauseButtonPressed(x, y)){
			//set "_pause-pressed"
			_pausePressed = true;
		}else if(checkHoldButtonPressed(x, y)){
			//hold button
			onHoldClicked();
			_ignore = true;
		}
	}
	
	/**
	 * Sets the flag for the pause-window button under the press, playing the select sound if sound
	 * is on; the action waits for release.
	 */
	private void handlePauseStatePress(final float px, final float py){
		Debug.i(TAG, "handlePauseStatePress(" + px + ", " + py + ")");
		PauseWindowSprite pauseWindow = mGameActivity.mPauseWindowSprite;
		if(pauseWindow.resumeButtonPressed(px, py)){
			_resumePressed = true;
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mShapeSelectSound.play();
			}
		}else if(pauseWindow.newGameButtonPressed(px, py)){
			_newGamePressed = true;
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mShapeSelectSound.play();
			}
		}else if(pauseWindow.optionsButtonPressed(px, py)){
			_optionsPressed = true;
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mShapeSelectSound.play();
			}			
		}else if(pauseWindow.mainMenuButtonPressed(px, py)){
			_pauseMainMenuPressed = true;
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mShapeSelectSound.play();
			}
		}
	}
	
	/**
	 * Sets the flag for the game-over button under the press, but only while that window is the
	 * active state.
	 */
	private void handleGameOverStatePress(final float px, final float py){
		if(GameActivity.STATE_GAMEOVER == mGameActivity.mState){
			GameOverSprite gameOverWindow = mGameActivity.mGameOverSprite;
			if(gameOverWindow.retryButtonContains(px, py)){
				_retryPressed = true;
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mShapeSelectSound.play();
				}
			}else if(gameOverWindow.mainMenuButtonContains(px, py)){
				_gameOverMainMenuPressed = true;
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mShapeSelectSound.play();
				}
			}
		}
	}
	
	/**
	 * Sets the flag for the top-10 control under the press, but only while that screen is the
	 * active state.
	 */
	private void handleTop10StatePress(final float px, final float py){
		if(GameActivity.STATE_TOP_10 == mGameActivity.mState){
			Top10Sprite top10Sprite = mGameActivity.mTop10Sprite;
			if(top10Sprite.nameInputSpriteContains(px, py)){
				_nameInputBoxPressed = true;
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mShapeSelectSound.play();
				}
			}else if(top10Sprite.okButtonContains(px, py)){
				_nameInputOkPressed = true;
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mShapeSelectSound.play();
				}
			}else if(top10Sprite.shareButtonContains(px, py)){
				_sharePressed = true;
				//play sound
				if(mOptions.isSoundOn()){
					mGameActivity.mShapeSelectSound.play();
				}
			}
		}
	}
	
	/**
	 * Cancels the pending press when a touch turns into movement. The pause flag is cleared on its
	 * own; the other flags belong to different screens, so at most one of them can be set.
	 */
	private void clearPressState(){
		if(_pausePressed){
			mGameActivity.mPauseButtonSprite.setCurrentTileIndex(0);
			_pausePressed = false;
		}
		if(_resumePressed){
			mGameActivity.mPauseWindowSprite.clearResumeButtonPressed();
			_resumePressed = false;
		}else if(_newGamePressed){
			mGameActivity.mPauseWindowSprite.clearNewGameButtonPressed();
			_newGamePressed = false;
		}else if(_optionsPressed){
			mGameActivity.mPauseWindowSprite.clearOptionsButtonPressed();
			_optionsPressed = false;
		}else if(_pauseMainMenuPressed){
			mGameActivity.mPauseWindowSprite.clearMainMenuButtonPressed();
			_pauseMainMenuPressed = false;
		}else if(_retryPressed){
			mGameActivity.mGameOverSprite.clearRetryPress();
			_retryPressed = false;
		}else if(_gameOverMainMenuPressed){
			mGameActivity.mGameOverSprite.clearMainMenuPress();
			_gameOverMainMenuPressed = false;
		}else if(_nameInputBoxPressed){
			//do nothing
			_nameInputBoxPressed = false;
		}else if(_nameInputOkPressed){
			mGameActivity.mTop10Sprite.clearOkButtonPress();
			_nameInputOkPressed = false;
		}else if(_sharePressed){
			mGameActivity.mTop10Sprite.clearSharePress();
			_sharePressed = false;
		}
	}
	
	/**
	 * The hit area is the button's width and extends one button height above and below it. For
	 * example, at y = 100 with height 40 it covers 60 to 180. A hit shows the pressed tile and
	 * plays the select sound.
	 */
	private boolean checkPauseButtonPressed(final float x, final float y){
		float buttonSpriteHeight = mGameActivity.mPauseButtonSprite.getHeight();
		float left = mGameActivity.mPauseButtonSprite.getX();
		float up = mGameActivity.mPauseButtonSprite.getY() - buttonSpriteHeight; 
		float right = left + mGameActivity.mPauseButtonSprite.getWidth();
		float down = mGameActivity.mPauseButtonSprite.getY() + 2 * buttonSpriteHeight;
		boolean pressed = (left <= x && x <= right) && (up <= y && y <= down);
		if(pressed){
			mGameActivity.mPauseButtonSprite.setCurrentTileIndex(1);
			//play sound
			if(mOptions.isSoundOn()){
				mGameActivity.mShapeSelectSound.play();
			}
		}
		Debug.i(TAG, "check pause pos: (" + x + ", " + y + ")" 
				+ ", region: " + "left: " + left
				+ ", top: " + up
				+ ", right: " + right
				+ ", bottom: " + down
				+ ", returns: " + pressed);
		return pressed;
	}
	
	private void onPauseClicked() { 
		Debug.i(TAG, "onPauseClicked()");
		//reset pause button state
		mGameActivity.mPauseButtonSprite.setCurrentTileIndex(0);
		
		mGameActivity.showPauseWindow(true);
	}
	
	/**
	 * Hold is refused if it was already used for this piece or while a select-mode piece is
	 * walking its path; the work runs on the update thread.
	 */
	private void onHoldClicked(){
		if(!mHeld && !mAutoDrop){
			mGameActivity.runOnUpdateThread(mHoldClickHandleRunnable);
		}
	}
	
	/**
	 * Each screen layout has a fixed hold hit box in scene coordinates.
	 */
	private boolean checkHoldButtonPressed(final float x, final float y){
		boolean retb;
		if(mGameActivity.mScreen == ScreenUtil.SCREEN.SCREEN_15){
			retb = check15ScreenHoldPressed(x, y);
		}else{
			retb = check1667ScreenHoldPressed(x, y);
		}
		return retb;
	}
	private boolean check1667ScreenHoldPressed(final float x, final float y) {
		return (0 <= x && x <= 111) && (888 <= y && y <= 1102);
	}
	private boolean check15ScreenHoldPressed(final float x, final float y) {
		return (0 <= x && x <= 100) && (711 <= y && y <= 906);
	}
	
	/**
	 * Putting the state back to STATE_GAME is what resumes play, since every timer checks it on
	 * each tick.
	 */
	void onPauseResumeClicked() {
		mGameActivity.mPauseWindowSprite.clearResumeButtonPressed();
		
		mGameActivity.hidePauseWindow();
		mGameActivity.hideAdIfNoEnoughHeight();
		mGameActivity.mState = GameActivity.STATE_GAME;
	}

	/**
	 * Starting a new game from pause discards the saved game and scores and goes to level
	 * selection.
	 */
	private void onPauseNewGameClicked() {
		mGameActivity.mPauseWindowSprite.clearNewGameButtonPressed();
		
		mGameActivity.hidePauseWindow();
		mBrickRegion.setHasPendingGame(false);
		mBrickRegion.clearOldData();
		mGameActivity.unshowScores();
		mGameActivity.clearScoreLevel();
		mGameActivity.switchToLevelScene();
	}

	private void onPauseOptionsClicked() {
		mGameActivity.mPauseWindowSprite.clearOptionsButtonPressed();
		
		mGameActivity.switchToOptionsScene(false);
	}

	/**
	 * Leaving to the main menu saves score, level, goal and mode in the region, marks a pending
	 * game, and writes it out, with mode 0 for gesture and 1 for select.
	 */
	private void onPauseMainMenuClicked() {
		mGameActivity.mPauseWindowSprite.clearMainMenuButtonPressed();
		
		mGameActivity.hidePauseWindow();
		
		int curScore = mGameActivity.getCurrentScore();
		int curLevel = mGameActivity.getCurrentLevel();
		int curGoal = mGameActivity.getCurrentGoal();
		mBrickRegion.setSaveScore(curScore);
		mBrickRegion.setSavedLevel(curLevel);
		mBrickRegion.setSavedGoal(curGoal);
		mBrickRegion.setSavedMode(mOptions.getGameMode());
		
		mBrickRegion.setHasPendingGame(true);
		mBrickRegion.updateFile(curScore, curLevel, curGoal, (mOptions.getGameMode() == Options.MODE.GESTURE ? 0 : 1));
		mGameActivity.unshowScores();
		mGameActivity.switchToMainScene();
	}

	/**
	 * Retry after game over discards the saved game and scores and goes to level selection.
	 */
	private void onGameOverRetryClicked() {
		//clear last animation
		mGameActivity.mGameOverSprite.clearRetryPress();

		mBrickRegion.setHasPendingGame(false);
		mBrickRegion.clearOldData();
		mGameActivity.hideGameOverWindow();
		mGameActivity.unshowScores();
		mGameActivity.clearScoreLevel();
		mGameActivity.switchToLevelScene();
	}
	
	/**
	 * Going to the main menu after game over discards the saved game without saving new values.
	 */
	private void onGameOverMainMenuClicked() {
		//clear last animation
		mGameActivity.mGameOverSprite.clearMainMenuPress();

		//change the state and set the correspond data
		mBrickRegion.setHasPendingGame(false);
		mBrickRegion.clearOldData();
		mGameActivity.hideGameOverWindow();
		mGameActivity.unshowScores();
		mGameActivity.switchToMainScene();
	}
	
	private void onTop10NameInputBoxClicked(){
		mGameActivity.showTop10NameInputView();
	}
	
	/**
	 * Handled on the update thread by mHandleTop10OkRunnable.
	 */
	private void onTop10OkClicked(){
		mGameActivity.runOnUpdateThread(mHandleTop10OkRunnable);
	}
	
	private void onTop10ShareClicked(){
		//clear last animation
		mGameActivity.mTop10Sprite.clearSharePress();
		
		mGameActivity.handleTop10Share();
	}
	
	/**
	 * Returns the current, hold and preview shapes to the pool and nulls their fields.
	 */
	private void recycleShapes() {
		if(mCurrentShape != null){
			recycleShape(mCurrentShape);
			mCurrentShape = null;
		}
		if(mHoldShape != null){
			recycleShape(mHoldShape);
			mHoldShape = null;
		}
		if(mNextShape != null){
			recycleShape(mNextShape);
			mNextShape = null;
		}
		if(mNext2Shape != null){
			recycleShape(mNext2Shape);
			mNext2Shape = null;
		}
		if(mNext3Shape != null){
			recycleShape(mNext3Shape);
			mNext3Shape = null;
		}
	}
	
	//------------------------for load balance, sorting chose available destination position-------------------------
	private final Comparator<Coord> mPositionComparator = new Comparator<Coord>() {
		@Override
		public int compare(Coord lhs, Coord rhs) {
			return (lhs._score - rhs._score);
		}
	};
}
