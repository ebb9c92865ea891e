/*
 * Dark chart theme: the constructor overwrites the inherited instance colors and font settings
 * with a dark background and light lines and text. The static fill palette and the label and title
 * text colors stay as inherited.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.awt.Color;

public class ColorStyleBlack extends ColorStyleOLD {
	public ColorStyleBlack() {
		super();
		BACKGROUND_COLOR = new Color(46, 46, 46);
		BACKGROUND_WALL_COLOR = new Color(46, 46, 46);
		GRID_LINE_COLOR = new Color(95, 95, 95);
		AXIS_LINE_COLOR = new Color(151, 151, 151);
		AXIS_TEXT_COLOR = new Color(236, 236, 236);
		MARKER_COLOR = Color.WHITE;
		MARKER_TEXT_COLOR = Color.LIGHT_GRAY;
		TARGET_COLOR = Color.WHITE;
		COLOR_DEFAULT = new Color(46, 185, 255);
		SHOW_FRAME = 10202;
		SKIN = 12302;
		FONT_FAMILY = "SansSerif";
		FONT_STYLE_LABEL = "BOLD";
		FONT_STYLE_VALUE = "PLAIN";
		FONT_SIZE = new Double(13.0);
	}
}
