// Stand-in for AndEngine's IShape: what shape modifiers drive.
package org.anddev.andengine.entity.shape;

public interface IShape {
	void setPosition(float pX, float pY);

	void setAlpha(float pAlpha);

	void setScale(float pScale);

	void setXRotation(float pXRotation);
}
