package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;

import java.util.List;

/**
 * Node of a dashboard layout tree with position, size, display flags, zoom factors and nested
 * children. children and extendedAttributes start as null, not empty, so callers must handle null.
 */
public class LayoutElement implements BaseFrameworkEntity {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;
    private int x;
    private int y;
    private String type = null;
    private ObjectLocation indicatorDefinitionLocation = null;
    private String name = null;
    private boolean hidden = false;
    /**
     * The scale and zoom factors default to 1.0.
     */
    private double scaleFactor = 1.0;
    private boolean foldout = false;
    private double zoomXOverride = 1.0;
    private double zoomYOverride = 1.0;
    private HyperlinkTemplate hyperlinkTemplate;

    private List<LayoutElement> children = null;
    private List<ExtendedAttribute> extendedAttributes = null;

    /**
     * Sets the width.
     *
     * @param width the width to be set.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the height.
     *
     * @param height the height to be set.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the x coordinate.
     *
     * @param x the x coordinate to be set.
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Returns the x coordinate.
     *
     * @return the x coordinate
     */
    public int getX() {
        return x;
    }

    /**
     * Sets the y coordinate.
     *
     * @param y the y coordinate to be set.
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Returns the y coordinate.
     *
     * @return the y coordinate
     */
    public int getY() {
        return y;
    }

    /**
     * Sets the type.
     *
     * @param type the type to be set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the type.
     *
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the indicator definition location.
     *
     * @param location the indicator definition location to be set.
     */
    public void setIndicatorDefinitionLocation(ObjectLocation location) {
        indicatorDefinitionLocation = location;
    }

    /**
     * Returns the indicator definition location.
     *
     * @return the indicator definition location
     */
    public ObjectLocation getIndicatorDefinitionLocation() {
        return indicatorDefinitionLocation;
    }

    /**
     * Sets the name.
     *
     * @param name the name to be set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the hidden flag.
     *
     * @param hidden the hidden flag to be set.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns the hidden flag.
     *
     * @return the hidden flag
     */
    public boolean getHidden() {
        return hidden;
    }

    /**
     * Sets the children.
     *
     * @param children the children to be set.
     */
    public void setChildren(List<LayoutElement> children) {
        // The list is stored as given, not copied. Later changes by the caller show up here and in
        // any DTO built afterwards.
        this.children = children;
    }

    /**
     * Returns the children.
     *
     * @return the children
     */
    public List<LayoutElement> getChildren() {
        // Returns the stored list itself, which may be null.
        return this.children;
    }

    /**
     * Returns the scale factor.
     *
     * @return the scale factor
     */
    public double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Sets the scale factor.
     *
     * @param scaleFactor the scale factor to be set.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns a value indicates whether the dashboard is foldout.
     *
     * @return a value indicates whether the dashboard is foldout
     */
    public boolean isFoldout() {
        return foldout;
    }

    /**
     * Sets a value indicates whether the dashboard is foldout.
     *
     * @param foldout
     *            a value indicates whether the dashboard is foldout
     */
    public void setFoldout(boolean foldout) {
        this.foldout = foldout;
    }

    /**
     * Returns the x axis zoom override factor.
     *
     * @return the x axis zoom override factor.
     */
    public double getZoomXOverride() {
        return this.zoomXOverride;
    }

    /**
     * Sets the x axis zoom override factor.
     *
     * @param zoomXOverride the x axis zoom override factor.
     */
    public void setZoomXOverride(double zoomXOverride) {
        this.zoomXOverride = zoomXOverride;
    }

    /**
     * Returns the y axis zoom override factor.
     *
     * @return the y axis zoom override factor.
     */
    public double getZoomYOverride() {
        return this.zoomYOverride;
    }

    /**
     * Sets the y axis zoom override factor.
     *
     * @param zoomYOverride the y axis zoom override factor.
     */
    public void setZoomYOverride(double zoomYOverride) {
        this.zoomYOverride = zoomYOverride;
    }

    /**
     * May be null; LayoutElementDTO then leaves its array null.
     */
    public List<ExtendedAttribute> getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(List<ExtendedAttribute> extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

	public HyperlinkTemplate getHyperlinkTemplate() {
		return hyperlinkTemplate;
	}

	/**
	 * The hyperlink template has no field in LayoutElementDTO, so it is not carried into the DTO.
	 */
	public void setHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate) {
		this.hyperlinkTemplate = hyperlinkTemplate;
	}
}
