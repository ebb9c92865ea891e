/*
 * Stores a chart style as strings for colors, fonts and font sizes, plus two int settings, behind
 * plain bean accessors. ColorStyleResolver reads the fill, line, background, wall, axis line, grid
 * and text colors into "@name" placeholders of a GTML template and parses single colors as hex.
 * cast and removeCast hand the style to the RuntimeManager singleton and take it back. No raw
 * content copy is kept with a style.
 */
package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;

public class ColorStyle extends PersistedDashboardFrameworkEntity implements
		Castable {

	private static final long serialVersionUID = -2245032579161545568L;

	/**
	 * Colors are hex strings; the resolver removes any "#" and parses base 16, so "#FF8800"
	 * becomes 16746496, while "" or "NONE" give no color.
	 */
	private String fillColor1;
	private String fillColor2;
	private String fillColor3;
	private String fillColor4;
	private String fillColor5;
	private String fillColor6;
	private String fillColor7;
	private String fillColor8;
	private String fillColor9;
	private String fillColor10;
	private String fillColor11;
	private String fillColor12;
	private String lineColor1;
	private String lineColor2;
	/**
	 * The exact value "NONE" is replaced by TRANSPARENT_COLOR before use. The resolver calls
	 * equals on this value, so it must be non-null when a style is resolved.
	 */
	private String backgroundColor;
	private String backgroundWallColor;
	private String axisLineColor;
	private String axisTextColor;
	private String markerColor;
	private String markerTextColor;
	private String targetColor;
	private String gridLineColor;
	private String colorDefault;
	/**
	 * These three text colors go into placeholders of the same names.
	 */
	private String valueLabelTextColor;
	private String axisLabelTextColor;
	private String graphTitleTextColor;
	/**
	 * Font fields hold plain text and are not among the placeholders the resolver fills.
	 */
	private String fontFamily;
	private String fontStyleLabel;
	private String fontStyleValue;
	private String fontSize;
	private String labelFontSize;
	/**
	 * These three sizes start as text defaults, while the other font fields stay null until set.
	 */
	private String legendValueFontSize = "8";
	private String axisLabelFontSize = "10";
	private String tickValueFontSize = "8";
	
	/**
	 * Both int settings start at fixed nonzero values rather than 0, and are only stored and
	 * returned here.
	 */
	private int showFrame = 10201;
	private int skin = 12302;
	
	/*
	 * Background color used for the chart when the style's background
	 * color is set to NONE.
	 */
	public static final String TRANSPARENT_COLOR = "#2e2e2f";
	/**
	 * When RuntimeManager finds no mobile style under a requested name, the resolver looks up this
	 * name instead.
	 */
	public static final String COLOR_STYLE_DEFAULT = "ColorStyleDefault";
	
	/**
	 * No accessor checks its value; a badly formed color string only fails when the resolver
	 * parses it with Integer.valueOf.
	 */
	public String getFillColor1() {
		return fillColor1;
	}
	public void setFillColor1(String fillColor1) {
		this.fillColor1 = fillColor1;
	}
	public String getFillColor2() {
		return fillColor2;
	}
	public void setFillColor2(String fillColor2) {
		this.fillColor2 = fillColor2;
	}
	public String getFillColor3() {
		return fillColor3;
	}
	public void setFillColor3(String fillColor3) {
		this.fillColor3 = fillColor3;
	}
	public String getFillColor4() {
		return fillColor4;
	}
	public void setFillColor4(String fillColor4) {
		this.fillColor4 = fillColor4;
	}
	public String getFillColor5() {
		return fillColor5;
	}
	public void setFillColor5(String fillColor5) {
		this.fillColor5 = fillColor5;
	}
	public String getFillColor6() {
		return fillColor6;
	}
	public void setFillColor6(String fillColor6) {
		this.fillColor6 = fillColor6;
	}
	public String getFillColor7() {
		return fillColor7;
	}
	public void setFillColor7(String fillColor7) {
		this.fillColor7 = fillColor7;
	}
	public String getFillColor8() {
		return fillColor8;
	}
	public void setFillColor8(String fillColor8) {
		this.fillColor8 = fillColor8;
	}
	public String getFillColor9() {
		return fillColor9;
	}
	public void setFillColor9(String fillColor9) {
		this.fillColor9 = fillColor9;
	}
	public String getFillColor10() {
		return fillColor10;
	}
	public void setFillColor10(String fillColor10) {
		this.fillColor10 = fillColor10;
	}
	public String getFillColor11() {
		return fillColor11;
	}
	public void setFillColor11(String fillColor11) {
		this.fillColor11 = fillColor11;
	}
	public String getFillColor12() {
		return fillColor12;
	}
	public void setFillColor12(String fillColor12) {
		this.fillColor12 = fillColor12;
	}
	public String getLineColor1() {
		return lineColor1;
	}
	public void setLineColor1(String lineColor1) {
		this.lineColor1 = lineColor1;
	}
	public String getLineColor2() {
		return lineColor2;
	}
	public void setLineColor2(String lineColor2) {
		this.lineColor2 = lineColor2;
	}
	public String getBackgroundColor() {
		return backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	public String getBackgroundWallColor() {
		return backgroundWallColor;
	}
	public void setBackgroundWallColor(String backgroundWallColor) {
		this.backgroundWallColor = backgroundWallColor;
	}
	public String getAxisLineColor() {
		return axisLineColor;
	}
	public void setAxisLineColor(String axisLineColor) {
		this.axisLineColor = axisLineColor;
	}
	public String getAxisTextColor() {
		return axisTextColor;
	}
	public void setAxisTextColor(String axisTextColor) {
		this.axisTextColor = axisTextColor;
	}
	public String getMarkerColor() {
		return markerColor;
	}
	public void setMarkerColor(String markerColor) {
		this.markerColor = markerColor;
	}
	public String getMarkerTextColor() {
		return markerTextColor;
	}
	public void setMarkerTextColor(String markerTextColor) {
		this.markerTextColor = markerTextColor;
	}
	public String getTargetColor() {
		return targetColor;
	}
	public void setTargetColor(String targetColor) {
		this.targetColor = targetColor;
	}
	public String getGridLineColor() {
		return gridLineColor;
	}
	public void setGridLineColor(String gridLineColor) {
		this.gridLineColor = gridLineColor;
	}
	public String getColorDefault() {
		return colorDefault;
	}
	public void setColorDefault(String colorDefault) {
		this.colorDefault = colorDefault;
	}
	public String getValueLabelTextColor() {
		return valueLabelTextColor;
	}
	public void setValueLabelTextColor(String valueLabelTextColor) {
		this.valueLabelTextColor = valueLabelTextColor;
	}
	public String getAxisLabelTextColor() {
		return axisLabelTextColor;
	}
	public void setAxisLabelTextColor(String axisLabelTextColor) {
		this.axisLabelTextColor = axisLabelTextColor;
	}
	public String getGraphTitleTextColor() {
		return graphTitleTextColor;
	}
	public void setGraphTitleTextColor(String graphTitleTextColor) {
		this.graphTitleTextColor = graphTitleTextColor;
	}
	public int getShowFrame() {
		return showFrame;
	}
	public void setShowFrame(int showFrame) {
		this.showFrame = showFrame;
	}
	public int getSkin() {
		return skin;
	}
	public void setSkin(int skin) {
		this.skin = skin;
	}
	public String getFontFamily() {
		return fontFamily;
	}
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
	public String getFontSize() {
		return fontSize;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public String getLabelFontSize() {
		return labelFontSize;
	}
	public void setLabelFontSize(String labelFontSize) {
		this.labelFontSize = labelFontSize;
	}
	public String getFontStyleLabel() {
		return fontStyleLabel;
	}
	public void setFontStyleLabel(String fontStyleLabel) {
		this.fontStyleLabel = fontStyleLabel;
	}
	public String getFontStyleValue() {
		return fontStyleValue;
	}
	public void setFontStyleValue(String fontStyleValue) {
		this.fontStyleValue = fontStyleValue;
	}
	public String getLegendValueFontSize() {
		return legendValueFontSize;
	}
	public void setLegendValueFontSize(String legendValueFontSize) {
		this.legendValueFontSize = legendValueFontSize;
	}
	public String getAxisLabelFontSize() {
		return axisLabelFontSize;
	}
	public void setAxisLabelFontSize(String axisLabelFontSize) {
		this.axisLabelFontSize = axisLabelFontSize;
	}
	public String getTickValueFontSize() {
		return tickValueFontSize;
	}
	public void setTickValueFontSize(String tickValueFontSize) {
		this.tickValueFontSize = tickValueFontSize;
	}
	
	/**
	 * Always false, matching setContentCopy, which discards its argument, and getContentCopy,
	 * which returns null.
	 */
	public boolean isContentCopied() {
		return false;
	}

	public void setContentCopy(byte[] content) {
		
	}

	public byte[] getContentCopy() {
		return null;
	}
	
	/**
	 * Hands this instance to RuntimeManager.addColorStyle; removeCast is the matching call that
	 * takes it back out.
	 */
	public void cast() {
		RuntimeManager.getInstance().addColorStyle(this);
	}
	
	public void removeCast() {
		RuntimeManager.getInstance().removeColorStyle(this);
	}
}
