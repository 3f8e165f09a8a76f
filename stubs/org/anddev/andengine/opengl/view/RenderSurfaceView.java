// Stand-in for AndEngine's RenderSurfaceView: a plain View (no GL) that turns touches into camera-space TouchEvents for the current scene.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private final Engine mEngine;

	public RenderSurfaceView(final Context pContext, final Engine pEngine) {
		super(pContext);
		this.mEngine = pEngine;
	}

	/** No renderer to attach. */
	public void applyRenderer() {
	}

	/** Delivered on the UI thread; the camera is stretched over the whole view. */
	@Override
	public boolean onTouchEvent(final MotionEvent pMotionEvent) {
		final Camera camera = this.mEngine.getCamera();
		final float scaleX = this.getWidth() > 0 ? camera.getWidth() / this.getWidth() : 1;
		final float scaleY = this.getHeight() > 0 ? camera.getHeight() / this.getHeight() : 1;
		return this.mEngine.onTouchEvent(new TouchEvent(pMotionEvent.getAction(), pMotionEvent.getX() * scaleX, pMotionEvent.getY() * scaleY, pMotionEvent));
	}
}
