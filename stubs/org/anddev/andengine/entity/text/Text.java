// Stand-in for AndEngine's Text: a rectangle sized by the font's measurements; nothing is drawn.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.primitive.BaseRectangle;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends BaseRectangle {
	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, pFont.getStringWidth(pText), pFont.getLineHeight());
	}
}
