package com.ralnoro.bi.dashboard.domain;

import java.util.List;

import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * A node in a tree of dashboard layout elements, built through children. Geometry and zoom values
 * are stored unchecked.
 */
public class LayoutElement  extends DomainObject {

	private static final long serialVersionUID = 1L;

	private String name = null;
	private String type = null;
	
	private boolean hidden = false;
	
	private int width;
	private int height;
	private int x;
	private int y;
	/**
	 * The scale factor and both zoom overrides default to 1.0, so a new element is drawn unscaled
	 * until they are set.
	 */
	private double scaleFactor = 1.0;
	private boolean foldout = false;
	private double zoomXOverride = 1.0;
	private double zoomYOverride = 1.0;
	private ObjectLocation indicatorDefinitionLocation = null;
	/**
	 * Null rather than empty for a leaf, so code walking the tree must check for null before
	 * iterating.
	 */
	private List<LayoutElement> children = null;
	private List<ExtendedAttribute> extendedAttributes = null;
	private HyperlinkTemplate hyperlinkTemplate;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return this.type;
	}



	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean getHidden()
	{
		return this.hidden;
	}

	/**
	 * Set the width of the dashboard layout element 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Get the width of the dashboard layout element 
	 * @return width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Set the height of the dashboard layout element 
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Return the height of the dashboard layout element
	 * @return height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set the x position of the dashboard layout element 
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}
	
	/**
	 * Get the x position of the dashboard layout element 
	 * @return x
	 */
	public int getX() {
		return x;
	}

	/**
	 * Set the y-position of the dashboard layout element
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}
	
	/**
	 * Get the y-position of the dashboard layout element
	 * @return y
	 */
	public int getY() {
		return y;
	}

	/**
	 * Set the scale factor for the dashboard layout element
	 * @param scaleFactor
	 */
	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
	
	/**
	 * Get the scale factor for the dashboard layout element
	 * @return scaleFactor
	 */
	public double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Set the foldout status for the dashboard layout element
	 * @param foldout
	 */
	public void setFoldout(boolean foldout) {
		this.foldout = foldout;
	}
	
	/**
	 * Get the foldout status for the dashboard layout element
	 * @return foldout
	 */
	public boolean isFoldout() {
		return foldout;
	}

	/**
	 * Set the zoomXOveride for the dashboard layout element
	 * @param zoomXOverride
	 */
	public void setZoomXOverride(double zoomXOverride) {
		this.zoomXOverride = zoomXOverride;
	}
	
	/**
	 * Get the zoomXOveride for the dashboard layout element
	 * @return zoomXOverride
	 */
	public double getZoomXOverride() {
		return zoomXOverride;
	}

	/**
	 * Set the zoomYOveride for the dashboard layout element
	 * @param zoomYOverride
	 */
	public void setZoomYOverride(double zoomYOverride) {
		this.zoomYOverride = zoomYOverride;
	}
	
	/**
	 * Get the zoomYOveride for the dashboard layout element
	 * @return zoomYOverride
	 */
	public double getZoomYOverride() {
		return zoomYOverride;
	}

	/**
	 * Set the indicator definition location for the layout element
	 * @param indicatorDefinitionLocation
	 */
	public void setIndicatorDefinitionLocation(
			ObjectLocation indicatorDefinitionLocation) {
		this.indicatorDefinitionLocation = indicatorDefinitionLocation;
	}

	/**
	 * Get the indicator definition location for the layout element
	 * @return IndicatorDefinitionLocation
	 */
	
	public ObjectLocation getIndicatorDefinitionLocation() {
		return indicatorDefinitionLocation;
	}
	
	/**
	 * Stores the given list itself; nothing stops an element from being placed in its own subtree,
	 * so a walk of the tree can loop forever.
	 */
	public void setChildren(List<LayoutElement> children)
	{
		this.children = children;
	}

	public List<LayoutElement> getChildren()
	{
		return children;
	}
	/**
	 * Returns the extended attributes
	 *
	 */
	
	public List<ExtendedAttribute> getExtendedAttributes() {
		return extendedAttributes;
	}
	
	/**
	 * Sets the extended attributes
	 */
	
	public void setExtendedAttributes(List<ExtendedAttribute> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}

	/**
	 * Sets the hyperlink template associated with the layout element. The hyperlink template is used to associate
	 * a URL to a bar.
	 * @param hyperlinkTemplate The hyperlink template defining the hyperlink to set.
	 */
	public void setHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate) {
		this.hyperlinkTemplate = hyperlinkTemplate;
	}
	/**
	 * Gets the hyperlink template used to associate a URL to the bar
	 * @return HyperlinkTemplate used to define a URL
	 */
	public HyperlinkTemplate getHyperlinkTemplate() {
		return hyperlinkTemplate;
	}
}
