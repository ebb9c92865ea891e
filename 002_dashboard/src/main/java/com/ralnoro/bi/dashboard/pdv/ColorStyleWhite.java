/*
 * Light chart theme: the constructor resets colors, frame, skin and fonts to a white background
 * with black text and markers. These match the parent defaults, except COLOR_DEFAULT, which
 * becomes black.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.awt.Color;

public class ColorStyleWhite extends ColorStyleOLD {
	public ColorStyleWhite() {
		super();
		BACKGROUND_COLOR = Color.WHITE;
		BACKGROUND_WALL_COLOR = Color.WHITE;
		AXIS_LINE_COLOR = Color.GRAY;
		AXIS_TEXT_COLOR = Color.BLACK;
		MARKER_COLOR = Color.BLACK;
		MARKER_TEXT_COLOR = Color.BLACK;
		TARGET_COLOR = Color.BLACK;
		COLOR_DEFAULT = Color.BLACK;
		
		SHOW_FRAME = 10202;
		SKIN = 12300;
		FONT_FAMILY = "SansSerif";
		FONT_STYLE_LABEL = "PLAIN";
		FONT_STYLE_VALUE = "PLAIN";
		FONT_SIZE = null;
	}
}
