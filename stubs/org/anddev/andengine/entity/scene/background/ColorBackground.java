// Stand-in for AndEngine's ColorBackground: a clear colour; nothing is drawn without a renderer.
package org.anddev.andengine.entity.scene.background;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;

public class ColorBackground {
	private final float mRed, mGreen, mBlue;

	public ColorBackground() {
		this(0, 0, 0);
	}

	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public void onDraw(final GL10 pGL, final Camera pCamera) {
		pGL.glClearColor(this.mRed, this.mGreen, this.mBlue, 1);
		pGL.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
}
