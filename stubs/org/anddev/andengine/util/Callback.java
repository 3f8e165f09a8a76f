// Stand-in for AndEngine's Callback.
package org.anddev.andengine.util;

public interface Callback<T> {
	void onCallback(T pCallbackValue);
}
