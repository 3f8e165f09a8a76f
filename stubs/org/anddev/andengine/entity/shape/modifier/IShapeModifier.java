// Stand-in for AndEngine's IShapeModifier: advanced by the updates of the shapes it is added to.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;

public interface IShapeModifier {
	void onUpdate(float pSecondsElapsed, IShape pShape);

	void reset();

	boolean isFinished();

	boolean isRemoveWhenFinished();

	void setRemoveWhenFinished(boolean pRemoveWhenFinished);

	public static interface IShapeModifierListener {
		void onModifierFinished(IShapeModifier pShapeModifier, IShape pShape);
	}
}
