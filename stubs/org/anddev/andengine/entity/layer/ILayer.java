// Stand-in for AndEngine's ILayer: an ordered list of entities, drawn and updated in insertion order.
package org.anddev.andengine.entity.layer;

import org.anddev.andengine.entity.IEntity;

public interface ILayer {
	void addEntity(IEntity pEntity);

	boolean removeEntity(IEntity pEntity);
}
