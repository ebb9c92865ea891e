/*
 * Builds a chart style string by loading an XML template from the classpath and replacing
 * @-prefixed tokens with colors formatted as #rrggbb. Subclass constructors overwrite the public
 * color fields. The token map is built lazily on the first getGtmlStyleString call, so it sees the
 * values those constructors set. Each instance then caches the filled-in template, and later field
 * changes do not alter it.
 */
package com.ralnoro.bi.dashboard.pdv;

import java.awt.Color;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.springframework.util.StreamUtils;

/**
 * Color and font settings for graphs. Derived classes override the defaults;
 * the colors are substituted into a GTML style template file.
 */
@Deprecated
public class ColorStyleOLD {
	public static final String COLOR_STYLE_DEFAULT = "Default";
	public static final String COLOR_STYLE_WHITE = "White";
	public static final String COLOR_STYLE_BLACK = "Black";

	/**
	 * These twelve colors are static and non-final, so every instance shares them. A change
	 * reaches only instances whose token map has not been built yet.
	 */
	public static Color FILL_COLOR1 = new Color(46, 185, 255);
	public static Color FILL_COLOR2 = new Color(0, 255, 255);
	public static Color FILL_COLOR3 = new Color(74, 118, 255);
	public static Color FILL_COLOR4 = new Color(145, 97, 255);
	public static Color FILL_COLOR5 = new Color(210, 101, 242);
	public static Color FILL_COLOR6 = new Color(125, 156, 255);
	public static Color FILL_COLOR7 = new Color(209, 98, 152);
	public static Color FILL_COLOR8 = new Color(16, 167, 172);
	public static Color FILL_COLOR9 = new Color(167, 47, 202);
	public static Color FILL_COLOR10 = new Color(64, 73, 255);
	public static Color FILL_COLOR11 = new Color(152, 246, 243);
	public static Color FILL_COLOR12 = new Color(184, 169, 124);

	/**
	 * Of the instance colors, only these feed the template: background, wall, axis line, grid
	 * line, value label, axis label and graph title, plus the two line colors. The remaining
	 * fields are not read by this class.
	 */
	public Color BACKGROUND_COLOR = Color.WHITE;
	public Color BACKGROUND_WALL_COLOR = Color.WHITE;
	public Color AXIS_LINE_COLOR = Color.GRAY;
	public Color AXIS_TEXT_COLOR = Color.BLACK;
	public Color MARKER_COLOR = Color.BLACK;
	public Color MARKER_TEXT_COLOR = Color.BLACK;
	public Color TARGET_COLOR = Color.BLACK;

	public Color GRID_LINE_COLOR = new Color(95, 95, 95);
	public Color COLOR_DEFAULT = new Color(215, 215, 215);
	public Color VALUE_LABEL_TEXT_COLOR = new Color(186, 186, 186);
	public Color AXIS_LABEL_TEXT_COLOR = new Color(236, 236, 236);
	public Color GRAPH_TITLE_TEXT_COLOR = new Color(236, 236, 236);

	// Others
	public Color LINE_COLOR1 = new Color(46, 185, 255);
	public Color LINE_COLOR2 = new Color(0, 255, 255);

	public int SHOW_FRAME = 10202;
	public int SKIN = 12300;
	public String FONT_FAMILY = "SansSerif";
	public String FONT_STYLE_LABEL = "PLAIN";
	public String FONT_STYLE_VALUE = "PLAIN";
	public Double FONT_SIZE = null;

	/**
	 * If the template cannot be loaded, the result is null and nothing is cached, so a later call
	 * tries again. The token map, by contrast, keeps the values from the first call.
	 */
	public String getGtmlStyleString() {
		if (substitutionMap == null) {
			initializeSubstitutionMap();
		}

		if (styledGtml == null) {
			styledGtml = getXmlStyleString();

			if (styledGtml != null) {
				// A HashMap has no order, so the entries are copied into a TreeMap and walked in
				// reverse key order.
				Iterator<Entry<String, String>> it = new TreeMap<String, String>(substitutionMap).descendingMap().entrySet().iterator();

				// Keys are visited in descending order; "@fillColor1" is a prefix of
				// "@fillColor10".."@fillColor12", so those longer tokens are replaced before it.
				while (it.hasNext()) {
					Entry<String, String> e = it.next();
					styledGtml = styledGtml.replace(e.getKey(), e.getValue());
				}
			}
		}

		return styledGtml;
	}

	/**
	 * Reads the gtmlstyle.xml resource fully and decodes it with the platform default charset. Any
	 * exception while loading or reading makes it return null, and the close calls swallow their
	 * own exceptions.
	 */
	protected String getXmlStyleString() {
		String xml = null;
		InputStream is = null;

		try {
			is = this.getClass().getResourceAsStream("/com/ralnoro/bi/dashboard/xmlbind/xmlinsert/gtmlstyle.xml");

			// The resource is read until end of stream.
			byte[] readData = StreamUtils.copyToByteArray(is);
			is.close();
			xml = new String(readData);
		} catch (Exception e) {
			try {
				is.close();
			} catch (Exception e1) {
			}

			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return xml;
	}

	/**
	 * Produces lowercase RGB hex and ignores alpha: new Color(46, 185, 255) gives #2eb9ff. A null
	 * color yields null, which would make String.replace throw when the template is filled.
	 */
	protected String getColorHexString(java.awt.Color color) {
		String r = null;

		if (color != null) {
			String red = getHexValue(color.getRed());
			String green = getHexValue(color.getGreen());
			String blue = getHexValue(color.getBlue());
			StringBuilder sb = new StringBuilder("#");
			sb.append(red);
			sb.append(green);
			sb.append(blue);
			r = sb.toString();
		}

		return r;
	}

	/**
	 * Pads a one-digit result, so 5 becomes 05. Channel values of 0 to 255 never need more than
	 * two digits.
	 */
	protected String getHexValue(int value) {
		String str = Integer.toHexString(value);

		if (str.length() == 1) {
			str = "0" + str;
		}

		return str;
	}

	/**
	 * Clears an existing map in place rather than replacing it. If this is called directly after
	 * the template is cached, the map changes but the cached string does not.
	 */
	protected void initializeSubstitutionMap() {
		if (substitutionMap != null) {
			substitutionMap.clear();
		} else {
			substitutionMap = new HashMap<String, String>();
		}

		substitutionMap.put("@fillColor1", getColorHexString(FILL_COLOR1));
		substitutionMap.put("@fillColor2", getColorHexString(FILL_COLOR2));
		substitutionMap.put("@fillColor3", getColorHexString(FILL_COLOR3));
		substitutionMap.put("@fillColor4", getColorHexString(FILL_COLOR4));
		substitutionMap.put("@fillColor5", getColorHexString(FILL_COLOR5));
		substitutionMap.put("@fillColor6", getColorHexString(FILL_COLOR6));
		substitutionMap.put("@fillColor7", getColorHexString(FILL_COLOR7));
		substitutionMap.put("@fillColor8", getColorHexString(FILL_COLOR8));
		substitutionMap.put("@fillColor9", getColorHexString(FILL_COLOR9));
		substitutionMap.put("@fillColor10", getColorHexString(FILL_COLOR10));
		substitutionMap.put("@fillColor11", getColorHexString(FILL_COLOR11));
		substitutionMap.put("@fillColor12", getColorHexString(FILL_COLOR12));
		substitutionMap.put("@lineColor1", getColorHexString(LINE_COLOR1));
		substitutionMap.put("@lineColor2", getColorHexString(LINE_COLOR2));
		substitutionMap.put("@backgroundFillColor", getColorHexString(this.BACKGROUND_COLOR));
		substitutionMap.put("@wallFillColor", getColorHexString(this.BACKGROUND_WALL_COLOR));
		substitutionMap.put("@axisLineColor", getColorHexString(this.AXIS_LINE_COLOR));
		substitutionMap.put("@gridLinesColor", getColorHexString(this.GRID_LINE_COLOR));
		substitutionMap.put("@valueLabelTextColor", getColorHexString(this.VALUE_LABEL_TEXT_COLOR));
		substitutionMap.put("@axisLabelTextColor", getColorHexString(this.AXIS_LABEL_TEXT_COLOR));
		substitutionMap.put("@graphTitleTextColor", getColorHexString(this.GRAPH_TITLE_TEXT_COLOR));
	}

	private String styledGtml = null;
	private Map<String, String> substitutionMap;
}
