// Stand-in for AndEngine's HorizontalAlign: only the value the game uses.
package org.anddev.andengine.util;

public enum HorizontalAlign {
	CENTER
}
