// Stand-in for AndEngine's IUpdateHandler: something run on every update of a scene or the engine.
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();

	void enable();

	void disable();

	boolean done();
}
