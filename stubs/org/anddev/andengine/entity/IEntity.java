// Stand-in for AndEngine's IEntity: what a layer draws and updates.
package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;

public interface IEntity {
	void onDraw(GL10 pGL, Camera pCamera);

	void onUpdate(float pSecondsElapsed);
}
