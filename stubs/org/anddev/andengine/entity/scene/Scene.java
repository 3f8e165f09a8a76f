// Stand-in for AndEngine's Scene: layers, update handlers and a touch listener; changes during iteration are safe.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.layer.ILayer;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {
	private final Layer[] mLayers;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private IOnSceneTouchListener mOnSceneTouchListener;

	public Scene(final int pLayerCount) {
		this.mLayers = new Layer[pLayerCount];
		for(int i = 0; i < pLayerCount; i++) {
			this.mLayers[i] = new Layer();
		}
	}

	public ILayer getBottomLayer() {
		return this.mLayers[0];
	}

	public ILayer getTopLayer() {
		return this.mLayers[this.mLayers.length - 1];
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public boolean onSceneTouchEvent(final TouchEvent pTouchEvent) {
		// Only the listener sees the event, and the result is false without one; AndEngine's Scene
		// first offers the touch to its registered touch areas.
		final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pTouchEvent);
	}

	public synchronized void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public synchronized void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public synchronized void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	/** Tears the scene down: entities, update handlers and touch listener. */
	public void clearAll() {
		for(final Layer layer : this.mLayers) {
			layer.clear();
		}
		this.clearUpdateHandlers();
		this.mOnSceneTouchListener = null;
	}

	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		for(final Layer layer : this.mLayers) {
			layer.onDraw(pGL, pCamera);
		}
	}

	public void onUpdate(final float pSecondsElapsed) {
		this.onManagedUpdate(pSecondsElapsed);
	}

	/** Runs the update handlers, then the layers' entities. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final IUpdateHandler[] updateHandlers;
		synchronized(this) {
			updateHandlers = this.mUpdateHandlers.toArray(new IUpdateHandler[0]);
		}
		for(final IUpdateHandler updateHandler : updateHandlers) {
			// A handler that an earlier one unregistered in this update is skipped.
			if(this.isRegistered(updateHandler)) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}
		for(final Layer layer : this.mLayers) {
			layer.onUpdate(pSecondsElapsed);
		}
	}

	private synchronized boolean isRegistered(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.contains(pUpdateHandler);
	}

	public static interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	private static class Layer implements ILayer {
		private final ArrayList<IEntity> mEntities = new ArrayList<IEntity>();

		@Override
		public synchronized void addEntity(final IEntity pEntity) {
			this.mEntities.add(pEntity);
		}

		@Override
		public synchronized boolean removeEntity(final IEntity pEntity) {
			return this.mEntities.remove(pEntity);
		}

		synchronized void clear() {
			this.mEntities.clear();
		}

		private synchronized IEntity[] getEntities() {
			return this.mEntities.toArray(new IEntity[0]);
		}

		void onDraw(final GL10 pGL, final Camera pCamera) {
			for(final IEntity entity : this.getEntities()) {
				entity.onDraw(pGL, pCamera);
			}
		}

		void onUpdate(final float pSecondsElapsed) {
			for(final IEntity entity : this.getEntities()) {
				entity.onUpdate(pSecondsElapsed);
			}
		}
	}
}
