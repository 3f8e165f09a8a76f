package com.gartelix.tetroblock;

import com.gartelix.api.util.ApiHelpers;
import com.gartelix.tetroblock.shape.CounterSevenShape;
import com.gartelix.tetroblock.shape.CounterZShape;
import com.gartelix.tetroblock.shape.CubicLeftPlusShape;
import com.gartelix.tetroblock.shape.CubicLeftShape;
import com.gartelix.tetroblock.shape.CubicRightPlusShape;
import com.gartelix.tetroblock.shape.CubicRightShape;
import com.gartelix.tetroblock.shape.LSmallShape;
import com.gartelix.tetroblock.shape.LineLongShape;
import com.gartelix.tetroblock.shape.LineShortShape;
import com.gartelix.tetroblock.shape.SevenShape;
import com.gartelix.tetroblock.shape.TetrisShape;
import com.gartelix.tetroblock.shape.ZShape;
import com.gartelix.tetroblock.texture.TetrisTiledTextureRegion;

import java.io.File;
import java.util.ArrayList;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Hosts the shape pool below; the pool shares the activity's texture regions, spawn coordinates
 * and creation counter.
 */
public class GameActivity extends BaseGameActivity {

	/********************************************************************/
	/* Other definition														*/
	/********************************************************************/

    //"append" mean "attach/add" 
    public int APPEND_GAME_REGION_LEFT;
	/**
	 * Both spawn coordinates are read only when a shape is first constructed. Set them before the
	 * first get call. A shape taken from the pool is not moved by the pool.
	 */
	public int APPEND_GAME_REGION_TOP;
	/**
	 * Counts every shape built because its pool was empty; nothing shown here decrements it. With
	 * six of each of the eleven types in steady use, it stops at 66.
	 */
	public int mShapeNewCnt = 0;
	private TiledTextureRegion mBrickTextureRegion;
	/**
	 * Ghost shapes are drawn with this region. Every reused shape is first switched back to the
	 * brick region, so a ghost only stays a ghost while it is out of the pool.
	 */
	private TetrisTiledTextureRegion mWhiteCubeTextureRegion;
	
	// Polls a few times for the saved screenshot file and shares it once it exists.
	private class _screenShotCheckRunnable implements Runnable
	{
		/**
		 * After this many misses the runnable stops rescheduling itself, and the screenshot is
		 * never shared for that attempt.
		 */
		private static final int _TOTAL_CHK_COUNT = 5;
		private File _chkFile;
		private int _count;
		
		public _screenShotCheckRunnable()
		{
			_count = 0;			
			// The path is read once, here. If it is null or blank, run() always returns at once,
			// even if a path becomes available later.
			final String filePath = ApiHelpers.getGamempireScreenShotFilePath();
			if(filePath != null && filePath.trim().length() != 0)
			{
				_chkFile = new File(filePath);
				_count = 0;
			}
			else
				_chkFile = null;
		}
		
		/**
		 * Only rewinds the retry count; it does not post the runnable again, so the caller has to
		 * reschedule it.
		 */
		public void reset()
		{
			_count = 0;
		}
		
		/**
		 * Each run checks once and, on a miss, posts itself again after a 0.1f delay. A fully
		 * missing file costs five re-posts in all.
		 */
		@Override
		public void run() {
			if(_chkFile == null || _count >= _TOTAL_CHK_COUNT)
				return;
			
			if(_chkFile.exists())
			{
				// The count is not advanced on a hit, so running this object again after success
				// would share the screenshot again.
				runOnUiThread(mShareScreenShotRunnable);
			}
			else
			{
				_count++;
				mEngine.postDelay(0.1f, this);
			}
		}
		
	};
	
	/**
	 * One LIFO stack per shape type, each holding at most six idle shapes. Shapes beyond that are
	 * dropped and taken off the scene instead of being kept.
	 */
	class ShapePool
	{
		private static final int SHAPE_POOL_CAPACITY = 6;
		private final ArrayList<ZShape> _zShapePool = new ArrayList<ZShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CounterZShape> _counterZShapePool = new ArrayList<CounterZShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicLeftShape> _cubicLeftShapePool = new ArrayList<CubicLeftShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicRightShape> _cubicRightShapePool = new ArrayList<CubicRightShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LSmallShape> _lSmallShapePool = new ArrayList<LSmallShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LineShortShape> _lineShortShapePool = new ArrayList<LineShortShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<LineLongShape> _lineLongShapePool = new ArrayList<LineLongShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<SevenShape> _sevenShapePool = new ArrayList<SevenShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CounterSevenShape> _counterSevenShapePool = new ArrayList<CounterSevenShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicLeftPlusShape> _cubicLeftPlusShapePool = new ArrayList<CubicLeftPlusShape>(SHAPE_POOL_CAPACITY);
		private final ArrayList<CubicRightPlusShape> _cubicRightPlusShapePool = new ArrayList<CubicRightPlusShape>(SHAPE_POOL_CAPACITY);
		
		/**
		 * Drops only the pool's references. It neither removes the shapes from any scene nor
		 * resets them.
		 */
		public void clear()
		{
			_zShapePool.clear();
			_counterZShapePool.clear();
			_cubicLeftShapePool.clear();
			_cubicRightShapePool.clear();
			_lSmallShapePool.clear();
			_lineShortShapePool.clear();
			_lineLongShapePool.clear();
			_sevenShapePool.clear();
			_counterSevenShapePool.clear();
			_cubicLeftPlusShapePool.clear();
			_cubicRightPlusShapePool.clear();
		}
		
		/**
		 * Nothing happens if the shape or the scene is null; the shape is neither pooled nor
		 * removed.
		 */
		public void recycleShape(TetrisShape shape, Scene addToScene)
		{
			if(shape == null || addToScene == null)
				return;
			
			// The index must match the concrete class in the case below, or the cast throws
			// ClassCastException. Note that 7 is the right cubic and 8 the left. The same holds
			// for 9 and 10.
			final int shapeIndex = shape.getIndex();
			switch(shapeIndex)
			{
			case 0:
				recycleZShape((ZShape)shape, addToScene);
				break;
			case 1:
				recycleCounterZShape((CounterZShape)shape, addToScene);
				break;
			case 2:
				recycleLSmallShape((LSmallShape)shape, addToScene);
				break;
			case 3:
				recycleLineShortShape((LineShortShape)shape, addToScene);
				break;
			case 4:
				recycleLineLongShape((LineLongShape)shape, addToScene);
				break;
			case 5:
				recycleSevenShape((SevenShape)shape, addToScene);
				break;
			case 6:
				recycleCounterSevenShape((CounterSevenShape)shape, addToScene);
				break;
			case 7:
				recycleCubicRightShape((CubicRightShape)shape, addToScene);
				break;
			case 8:
				recycleCubicLeftShape((CubicLeftShape)shape, addToScene);
				break;
			case 9:
				recycleCubicRightPlusShape((CubicRightPlusShape)shape, addToScene);
				break;
			case 10:
				recycleCubicLeftPlusShape((CubicLeftPlusShape)shape, addToScene);
				break;
			// An unknown index leaves the shape where it is: not pooled and still attached to the
			// scene.
			default:
				break;
			}
		}
		
		/**
		 * Pops the most recently recycled shape, or builds a new one when the stack is empty. Each
		 * other get method below follows the same rules.
		 */
		public ZShape getZShape(final boolean isGhost)
		{
			ZShape shape = null;
			if (_zShapePool.size() > 0) 
			{
				shape = _zShapePool.remove(_zShapePool.size() - 1);
				// A reused shape may have been a ghost last time, so it always gets the brick
				// region back before any ghost handling.
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new ZShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				// The blend function is set only at construction; a reused shape keeps the one it
				// was built with.
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}

			// For a ghost, tile 0 is selected first and then the white cube region replaces the
			// brick one.
			if(isGhost)
			{
				shape.setTileIndex(0);				
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
					
			return shape;
		}
		
		/**
		 * While there is room, the shape is reset, disabled and kept. It is not taken off the
		 * scene, so it stays attached while pooled. Each other recycle method below works the same
		 * way.
		 */
		private void recycleZShape(ZShape shape, final Scene addToScene)
		{
			if (_zShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_zShapePool.add(shape);
			} 
			else if(addToScene != null &&  shape.isAddToScene())
			{
				// Only a shape that is actually attached is removed, and only from the bottom
				// layer. Once removed here, the shape is no longer referenced by the pool.
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CounterZShape getCounterZShape(final boolean isGhost)
		{
			CounterZShape shape = null;
			
			if (_counterZShapePool.size() > 0) 
			{
				shape = _counterZShapePool.remove(_counterZShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CounterZShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCounterZShape(CounterZShape shape, final Scene addToScene)
		{
			if (_counterZShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_counterZShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CubicLeftShape getCubicLeftShape(final boolean isGhost)
		{
			CubicLeftShape shape = null;

			if (_cubicLeftShapePool.size() > 0) 
			{
				shape = _cubicLeftShapePool.remove(_cubicLeftShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicLeftShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCubicLeftShape(CubicLeftShape shape, final Scene addToScene)
		{
			if (_cubicLeftShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicLeftShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CubicRightShape getCubicRightShape(final boolean isGhost)
		{
			CubicRightShape shape = null;

			if (_cubicRightShapePool.size() > 0) 
			{
				shape = _cubicRightShapePool.remove(_cubicRightShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicRightShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCubicRightShape(CubicRightShape shape, final Scene addToScene)
		{
			if (_cubicRightShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicRightShapePool.add(shape);
			}
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public LSmallShape getLSmallShape(final boolean isGhost)
		{
			LSmallShape shape = null;

			if (_lSmallShapePool.size() > 0) 
			{
				shape = _lSmallShapePool.remove(_lSmallShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LSmallShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleLSmallShape(LSmallShape shape, Scene addToScene)
		{
			if (_lSmallShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lSmallShapePool.add(shape);
			}
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public LineShortShape getLineShortShape(final boolean isGhost)
		{
			LineShortShape shape = null;

			if (_lineShortShapePool.size() > 0) 
			{
				shape = _lineShortShapePool.remove(_lineShortShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LineShortShape(APPEND_GAME_REGION_LEFT, APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleLineShortShape(LineShortShape shape, Scene addToScene)
		{
			if (_lineShortShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lineShortShapePool.add(shape);
			} 
			else if( addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public LineLongShape getLineLongShape(boolean isGhost)
		{
			LineLongShape shape = null;

			if (_lineLongShapePool.size() > 0) 
			{
				shape = _lineLongShapePool.remove(_lineLongShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new LineLongShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleLineLongShape(LineLongShape shape, Scene addToScene)
		{
			if (_lineLongShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_lineLongShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CubicLeftPlusShape getCubicLeftPlusShape(final boolean isGhost)
		{
			CubicLeftPlusShape shape = null;

			if (_cubicLeftPlusShapePool.size() > 0) 
			{
				shape = _cubicLeftPlusShapePool.remove(_cubicLeftPlusShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicLeftPlusShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCubicLeftPlusShape(CubicLeftPlusShape shape, Scene addToScene)
		{
			if (_cubicLeftPlusShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicLeftPlusShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CubicRightPlusShape getCubicRightPlusShape(final boolean isGhost)
		{
			CubicRightPlusShape shape = null;

			if (_cubicRightPlusShapePool.size() > 0) 
			{
				shape = _cubicRightPlusShapePool.remove(_cubicRightPlusShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CubicRightPlusShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCubicRightPlusShape(CubicRightPlusShape shape, Scene addToScene)
		{
			if (_cubicRightPlusShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_cubicRightPlusShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public SevenShape getSevenShape(final boolean isGhost)
		{
			SevenShape shape = null;

			if (_sevenShapePool.size() > 0) 
			{
				shape = _sevenShapePool.remove(_sevenShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new SevenShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleSevenShape(SevenShape shape, Scene addToScene)
		{
			if (_sevenShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_sevenShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
		
		public CounterSevenShape getCounterSevenShape(boolean isGhost)
		{
			CounterSevenShape shape = null;

			if (_counterSevenShapePool.size() > 0) 
			{
				shape = _counterSevenShapePool.remove(_counterSevenShapePool.size() - 1);
				shape.setTextureRegion(mBrickTextureRegion,null);
			} 
			else
			{
				shape = new CounterSevenShape(APPEND_GAME_REGION_LEFT,APPEND_GAME_REGION_TOP,
						mBrickTextureRegion, null, GameActivity.this);			
				shape.setBlendFunction(1, 0);
				mShapeNewCnt++;
			}
			
			if(isGhost)
			{
				shape.setTileIndex(0);
				shape.setTextureRegion(mWhiteCubeTextureRegion, null);
			}
			
			return shape;
		}
		
		private void recycleCounterSevenShape(CounterSevenShape shape, Scene addToScene)
		{
			if (_counterSevenShapePool.size() < SHAPE_POOL_CAPACITY) 
			{
				shape.reset();
				shape.disable();
				_counterSevenShapePool.add(shape);
			} 
			else if(addToScene != null && shape.isAddToScene())
			{
				addToScene.getBottomLayer().removeEntity(shape);
			}
		}
	}
}
