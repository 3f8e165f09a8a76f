// Stand-in for AndEngine's ITextureSource: a picture's size.
package org.anddev.andengine.opengl.texture.source;

public interface ITextureSource {
	int getWidth();

	int getHeight();
}
