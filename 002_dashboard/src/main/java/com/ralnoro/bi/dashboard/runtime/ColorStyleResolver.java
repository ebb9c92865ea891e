package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.awt.Color;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.util.StreamUtils;

/**
 * This class is a collection of methods supporting the ColorStyle and Colors used
 * for GTML Chart rendering on the server.
 *
 */
public class ColorStyleResolver {
	private String styledGtml = null;
	/**
	 * Lazily created singleton with no synchronization, so two threads may each build an instance.
	 */
	private static ColorStyleResolver instance;
	
	
	protected ColorStyleResolver() {
		
	}
	
	public static ColorStyleResolver getInstance() {
		if(instance == null) {
			instance = new ColorStyleResolver();
		}
		return instance;
	}
	
	/*
	 * Using the colorStyle name to get the ColorStyle text string.
	 * 
	 * Uses DashboardUtil method to get the DashbordContext and then calls
	 * RuntimeManager to get the colorStyle by name.
	 * 
	 * if colorStyle is null then falls back to the ColorStyle.COLOR_STYLE_DEFAULT
	 */
	public String getGtmlStyleString(String colorStyleName)  {
		// Looked up, but nothing below uses the context; the style comes only from the
		// RuntimeManager.
		DashboardContext ctx = DashboardUtil.getUserDashboardContextForFlexService();
		if (ctx == null) {
			ctx = DashboardUtil.getUserDashboardContextForService();
		}
		RuntimeManager runtimeManager = RuntimeManager.getInstance();
		ColorStyle colorStyle = runtimeManager.getMobileColorStyle(colorStyleName);
		if (colorStyle == null) {
			// Unknown names fall back to the default style; if that is also missing, the
			// substitution map is empty and the template comes back with its placeholders
			// unreplaced.
			colorStyle = runtimeManager.getMobileColorStyle(ColorStyle.COLOR_STYLE_DEFAULT);
		}
		return getGtmlStyleString(colorStyle);
	}
	
	public String getGtmlStyleString(RuntimeDefinition runtime)  {
		return getGtmlStyleString(runtime.getColorStyle());
	}
	
	/*
	 * Using the hex string the static Integer.valueOf() converts into an int and
	 * than a Color object is created and returned.
	 * 
	 * A hex value that contains "#" will be stripped.
	 * 
	 * Null input returns null output
	 */
	public Color getColorFromHexString(String hexValue) {
  	// Empty, null or "NONE" give no color. "#FF8000" is stripped to "FF8000", which parses to
  	// 16744448.
  	if ( (hexValue == null) || (hexValue.equals(""))
  			|| (hexValue.equalsIgnoreCase("NONE")) ) {
  		return null;
  	} else {
  		if (hexValue.contains("#")) {
  			hexValue = hexValue.replace("#", "");
  		}
  		// Throws NumberFormatException on anything that is not hexadecimal digits.
  		Integer intValue = Integer.valueOf(hexValue, 16);
  		return new Color(intValue);
  	}
	}
	
	public Color getBackgroundColor(ColorStyle colorStyle) {
		String backgroundColorString = colorStyle.getBackgroundColor();
		// Throws NullPointerException if the style has no background color.
		if (backgroundColorString.equals("NONE")){
			backgroundColorString = ColorStyle.TRANSPARENT_COLOR;
		}
		return getColorFromHexString(backgroundColorString);
	}
	
	/*
	 * This method uses the colorstyle to get the right substitution names 
	 * (mapped a variable name in the XML colorstyle scheme i.e. @backgroundFillColor")
	 * and substitute that with the color string from the colorstyle.
	 * 
	 * getSubstitutionMap does the name mapping.
	 * 
	 */
	private String getGtmlStyleString(ColorStyle colorStyle) {
		
		Map<String, String> substitutionMap = getSubstitutionMap(colorStyle);
		
		String substitutedStyledGtml = null;
		/* Use the substition map and substitute the XML values of what we found 
		* in the colorstyle object that matche the color/font/size names.
		*/
		if (styledGtml == null) {
			styledGtml = getXmlStyleString();
		}

		if (styledGtml != null) {
			substitutedStyledGtml = styledGtml;
			for (Map.Entry<String, String> e :new TreeMap<String, String>(substitutionMap).descendingMap().entrySet()) {
				// Plain text replacement in descending key order, so "@fillColor10" to
				// "@fillColor12" are replaced before their prefix "@fillColor1". A null style
				// value makes String.replace throw.
				substitutedStyledGtml = substitutedStyledGtml.replace(e.getKey(), e.getValue());
			}
		}

		return substitutedStyledGtml;
	}
	
	private String getXmlStyleString() {
	
		String xml = null;
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream("/com/ralnoro/bi/dashboard/xmlbind/xmlinsert/gtmlstyle.xml");
			// The resource is read until end of stream.
			byte[] readData = StreamUtils.copyToByteArray(is);
			is.close();
			xml = new String(readData);
		}
		catch (Exception e) {}
		finally {
			try {
				is.close();
			}
			catch (Exception e2) {}
		}
		return xml;
	}

	private Map<String, String> getSubstitutionMap(ColorStyle colorStyle) {
		Map<String, String> substitutionMap = new HashMap<String, String>();
		
		// Go through each of the color properties and set them in the map
		if (colorStyle != null) {
			substitutionMap.put("@fillColor1",                colorStyle.getFillColor1());
			substitutionMap.put("@fillColor2",                colorStyle.getFillColor2());
			substitutionMap.put("@fillColor3",                colorStyle.getFillColor3());
			substitutionMap.put("@fillColor4",                colorStyle.getFillColor4());
			substitutionMap.put("@fillColor5",                colorStyle.getFillColor5());
			substitutionMap.put("@fillColor6",                colorStyle.getFillColor6());
			substitutionMap.put("@fillColor7",                colorStyle.getFillColor7());
			substitutionMap.put("@fillColor8",                colorStyle.getFillColor8());
			substitutionMap.put("@fillColor9",                colorStyle.getFillColor9());
			substitutionMap.put("@fillColor10",               colorStyle.getFillColor10());
			substitutionMap.put("@fillColor11",               colorStyle.getFillColor11());
			substitutionMap.put("@fillColor12",               colorStyle.getFillColor12());
			substitutionMap.put("@lineColor1",                colorStyle.getLineColor1());
			substitutionMap.put("@lineColor2",                colorStyle.getLineColor2());
			String backgroundColor = colorStyle.getBackgroundColor();
			// The same rule as getBackgroundColor: "NONE" is replaced by the fixed transparent
			// substitute color.
			if (backgroundColor.equals("NONE")){
				backgroundColor = ColorStyle.TRANSPARENT_COLOR;
			}
			substitutionMap.put("@backgroundFillColor",       backgroundColor);
			substitutionMap.put("@wallFillColor",             colorStyle.getBackgroundWallColor());
			substitutionMap.put("@axisLineColor",             colorStyle.getAxisLineColor());
			substitutionMap.put("@gridLinesColor",            colorStyle.getGridLineColor());
			substitutionMap.put("@valueLabelTextColor",       colorStyle.getValueLabelTextColor());
			substitutionMap.put("@axisLabelTextColor",        colorStyle.getAxisLabelTextColor());
			substitutionMap.put("@graphTitleTextColor",       colorStyle.getGraphTitleTextColor());
		}
		
		return substitutionMap;
	}

}
