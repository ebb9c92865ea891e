/*
 * Holds one layout element for Web Services: its position and size, a parent index, a type string,
 * the location of an indicator definition, display flags, zoom and scale values, and extended
 * attributes. Every field is set and read through plain accessors with no checks. The one derived
 * value is the family type, which is worked out from the prefix of the layout type string.
 * toString writes every field in a fixed comma-separated order for logging.
 */
package com.ralnoro.bi.dashboard.remotesvcs;

import com.ralnoro.bi.dashboard.common.ExtendedAttributeDTO;
import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * This class represents layout elements for Web Services.
 */
public class LayoutElementDTOWebSvc {

	private static final String COMMA = ",";
	private static final String NULL = "<null>";

	/**
	 * Starts at -1 until setParentIndex is called, and toString prints whatever value it holds.
	 */
	private int parentIndex = -1;
	private int width;
	private int height;
	private int x;
	private int y;
	private String layoutType = null;
	private ObjectLocation indicatorDefinitionLocation = null;
	private String name = null;
	private boolean hidden = false;
	private double scaleFactor = 1.0;
	private boolean foldout = false;
	/**
	 * The float literal 1.0f widens exactly to the double 1.0, so both overrides start at 1.0, the
	 * same as scaleFactor.
	 */
	private double zoomXOverride = 1.0f;
	private double zoomYOverride = 1.0f;
	/**
	 * Starts as an empty array so the getter returns a non-null value unless a caller stores null
	 * through the setter.
	 */
	private ExtendedAttributeDTO[] extendedAttributes = new ExtendedAttributeDTO[0];

	/**
	 * Layout element family types
	 */

	private final String DISPLAY_TYPE_FAMILY_UNKNOWN = "UNKNOWN";
	/**
	 * These constants, along with UNKNOWN above, are the only values getLayoutElementFamilyType
	 * returns.
	 */
	private final String DISPLAY_TYPE_FAMILY_CONTAINER = "CONTAINER";
	private final String DISPLAY_TYPE_FAMILY_INDICATOR = "INDICATOR";
	private final String DISPLAY_TYPE_FAMILY_LABEL = "LABEL";
	private final String DISPLAY_TYPE_FAMILY_PROMPT = "PROMPT";

	/**
	 * 
	 * @param name
	 *            String indicate name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 
	 * @return String indicate name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 
	 * @param layoutType
	 *            String
	 */
	public void setLayoutElementType(String layoutType) {
		this.layoutType = layoutType;
	}

	/**
	 * 
	 * @return String
	 */
	public String getLayoutElementType() {
		return this.layoutType;
	}

	/**
	 * 
	 * @return String
	 */
	public String getLayoutElementFamilyType() {
		// A layout type of null throws a NullPointerException here, so setLayoutElementType must
		// be called first. The match is a case-sensitive prefix check, and no prefix starts
		// another, so the order of the tests does not change the result. For example,
		// "sas.bid.indicators.Gauge" gives INDICATOR, while "SAS.bid.prompts" or "sas.bid.other"
		// gives UNKNOWN.
		if (this.layoutType.startsWith("sas.bid.containers")) {
			return DISPLAY_TYPE_FAMILY_CONTAINER;
		} else if (this.layoutType.startsWith("sas.bid.indicators")) {
			return DISPLAY_TYPE_FAMILY_INDICATOR;
		} else if (this.layoutType.startsWith("sas.bid.decorations")) {
			return DISPLAY_TYPE_FAMILY_LABEL;
		} else if (this.layoutType.startsWith("sas.bid.prompts")) {
			return DISPLAY_TYPE_FAMILY_PROMPT;
		} else {
			return DISPLAY_TYPE_FAMILY_UNKNOWN;
		}
	}

	/**
	 * 
	 * @param szParentIndex
	 *            int
	 */
	public void setParentIndex(int szParentIndex) {
		this.parentIndex = szParentIndex;
	}

	/**
	 * 
	 * @return int
	 */
	public int getParentIndex() {
		return this.parentIndex;
	}

	/**
	 * 
	 * @param width
	 *            int
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 
	 * @return int
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * 
	 * @param height
	 *            int
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 
	 * @return int
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * 
	 * @param x
	 *            int
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * 
	 * @return int
	 */
	public int getX() {
		return this.x;
	}

	/**
	 * 
	 * @param y
	 *            int
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * 
	 * @return int
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * 
	 * @param hidden
	 *            boolean
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean getHidden() {
		return this.hidden;
	}

	/**
	 * 
	 * @return ScaleFactor
	 */
	public double getScaleFactor() {
		return this.scaleFactor;
	}

	/**
	 * 
	 * @param scaleFactor
	 *            double
	 */
	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	/**
	 * 
	 * @return Boolean
	 */
	public boolean isFoldout() {
		return this.foldout;
	}

	/**
	 * 
	 * @param foldout
	 *            Boolean
	 */
	public void setFoldout(boolean foldout) {
		this.foldout = foldout;
	}

	/**
	 * 
	 * @return zoomXOverride (double)
	 */
	public double getZoomXOverride() {
		return this.zoomXOverride;
	}

	/**
	 * 
	 * @param szZoomXOverride
	 *            (double)
	 */
	public void setZoomXOverride(double szZoomXOverride) {
		this.zoomXOverride = szZoomXOverride;
	}

	/**
	 * 
	 * @return zoomYOverride (double)
	 */
	public double getZoomYOverride() {
		return this.zoomYOverride;
	}

	/**
	 * 
	 * @param szZoomYOverride
	 *            (double)
	 */
	public void setZoomYOverride(double szZoomYOverride) {
		this.zoomYOverride = szZoomYOverride;
	}

	/**
	 * 
	 * @param extendedAttributes
	 *            array of extended attributes
	 */
	public void setExtendedAttributes(
			ExtendedAttributeDTO[] extendedAttributes) {
		// The passed array itself is stored, not a copy, so later changes the caller makes to it
		// show up in getExtendedAttributes and toString.
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * @return the extendedAttributes
	 */
	public ExtendedAttributeDTO[] getExtendedAttributes() {
		return this.extendedAttributes;
	}

	/**
	 * 
	 * @param indicatorDefinitionLocation
	 *            location of indicator definition
	 */
	public void setIndicatorDefinitionLocation(
			ObjectLocation indicatorDefinitionLocation) {
		this.indicatorDefinitionLocation = indicatorDefinitionLocation;
	}

	/**
	 * 
	 * @return location of indicator definition
	 */
	public ObjectLocation getIndicatorDefinitionLocation() {
		return this.indicatorDefinitionLocation;
	}

	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer(100);

		// The numeric fields come first with no null checks, so a new element begins
		// "parentIndex=-1,width=0,height=0,x=0,y=0,".
		sb.append("parentIndex=").append(parentIndex).append(COMMA);
		sb.append("width=").append(width).append(COMMA);
		sb.append("height=").append(height).append(COMMA);
		sb.append("x=").append(x).append(COMMA);
		sb.append("y=").append(y).append(COMMA);

		sb.append("layoutType=");
		if (layoutType != null) {
			sb.append(layoutType).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("indicatorDefinitionLocation=");
		if (indicatorDefinitionLocation != null) {
			sb.append(indicatorDefinitionLocation.toString()).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		sb.append("name=");
		if (name != null) {
			sb.append(name).append(COMMA);
		} else {
			sb.append(NULL).append(COMMA);
		}
		// Each boolean is written as the text "true" or "false", the same text
		// StringBuffer.append(boolean) would give.
		String val;
		if (hidden) {
			val = "true";
		} else {
			val = "false";
		}
		sb.append("hidden=").append(val).append(COMMA);
		sb.append("scaleFactor=").append(scaleFactor).append(COMMA);
		if (foldout) {
			val = "true";
		} else {
			val = "false";
		}
		sb.append("foldout=").append(val).append(COMMA);
		sb.append("zoomXOverride=").append(zoomXOverride).append(COMMA);

		sb.append("zoomYOverride=").append(zoomYOverride).append(COMMA);

		sb.append("extendedAttributes=");
		// A null or empty array prints "<null>". A null entry is skipped along with its comma, but
		// the previous entry keeps its own, so entries a and null print as "(a,)".
		if (extendedAttributes != null && extendedAttributes.length > 0) {
			sb.append("(");
			for (int i = 0; i < extendedAttributes.length; i++) {
				if (extendedAttributes[i] != null) {
					sb.append(extendedAttributes[i].toString());
					if (i != extendedAttributes.length - 1) {
						sb.append(COMMA);
					}
				}
			}
			sb.append(")");
		} else {
			sb.append(NULL);
		}
		return sb.toString();

	}
}
