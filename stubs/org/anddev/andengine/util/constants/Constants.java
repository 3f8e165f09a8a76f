// Stand-in for AndEngine's Constants: an empty marker the game's EngineDebug implements.
package org.anddev.andengine.util.constants;

public interface Constants {
}
