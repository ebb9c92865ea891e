package com.ralnoro.bi.dashboard.domain;

import java.util.List;

/**
 * Describes a link handler and the link targets it permits; the defaults allow custom targets,
 * this window and a new window, but not this frame.
 */
public class LinkHandlerDefinition extends DomainEntityObject {

	private static final long serialVersionUID = 1L;

	private String linkHandlerClass = null;
	
	private boolean allowCustomTargets=true;
	
	/**
	 * The only target option that defaults to false; a new definition cannot target the current
	 * frame until it is enabled.
	 */
	private boolean allowTargetThisFrame=false;
	private boolean allowTargetThisWindow=true;
	private boolean allowTargetNewWindow=true;
	
	/**
	 * Link editing and adding parameters both default to off.
	 */
	private boolean allowLinkEditing=false;
	
	private boolean allowAddingParameters=false;
	
	// If true, instructs the dashboard to not strip Http parameters.
	// If false, instructs the dashboard to first strip Http parameters before 
	// returning target's name.  If the Http parameters are not stripped, they
	// will still be appended to the URL after it is prefixed.
	private boolean useFullObjectLocation=false;
	
	private boolean hasPortalUrl=false;
	private boolean viewedInPortal=false;
	
	private String _parameterNameLabel = null;

	/**
	 * Null when no type filters are set; callers must tell a null list apart from an empty one.
	 */
	private List<String> typeFilters = null;
	
	
	public LinkHandlerDefinition() {
	}
	
	
	public String getLinkHandlerClass() {
		return linkHandlerClass;
	}
	
	public void setLinkHandlerClass(String linkHandlerClass) {
		this.linkHandlerClass=linkHandlerClass;
	}
	
	public boolean getAllowCustomTargets() {
		return allowCustomTargets;
	}
	public void setAllowCustomTargets(boolean allowCustomTargets) {
		// The doubled semicolon is an empty statement and does nothing.
		this.allowCustomTargets=allowCustomTargets;;
	}

	public boolean getAllowTargetThisFrame() {
		return allowTargetThisFrame;
	}
	public void setAllowTargetThisFrame(boolean allowTargetThisFrame) {
		this.allowTargetThisFrame=allowTargetThisFrame;;
	}

	public boolean getAllowTargetThisWindow() {
		return allowTargetThisWindow;
	}
	public void setAllowTargetThisWindow(boolean allowTargetThisWindow) {
		this.allowTargetThisWindow=allowTargetThisWindow;;
	}

	public boolean getAllowTargetNewWindow() {
		return allowTargetNewWindow;
	}
	public void setAllowTargetNewWindow(boolean allowTargetNewWindow) {
		this.allowTargetNewWindow=allowTargetNewWindow;;
	}
	
	public boolean getAllowLinkEditing() {
		return allowLinkEditing;
	}
	public void setAllowLinkEditing(boolean allowLinkEditing) {
		this.allowLinkEditing=allowLinkEditing;;
	}

	public boolean getAllowAddingParameters() {
		return allowAddingParameters;
	}
	public void setAllowAddingParameters(boolean allowAddingParameters) {
		this.allowAddingParameters=allowAddingParameters;;
	}

	/**
	 * Sets UseFullObjectLocation.  
	 * 
	 * @param  useFullObjectLocation A boolean that indicates if the full
	 * object location is used.
	 */
	public void setUseFullObjectLocation(boolean useFullObjectLocation) {
		this.useFullObjectLocation=useFullObjectLocation;;
	}
	
	/**
	 * Gets whether the full object location is used.
	 * 
	 * @return true if the full object location is used, false otherwise.
	 */
	public boolean getUseFullObjectLocation() {
		return useFullObjectLocation;
	}
	
	public void setHasPortalUrl(boolean hasPortalUrl)
	{
		this.hasPortalUrl = hasPortalUrl;
	}
	
	public boolean getHasPortalUrl()
	{
		return hasPortalUrl;
	}
	
	public void setViewedInPortal(boolean viewedInPortal)
	{
		this.viewedInPortal = viewedInPortal;
	}
	
	public boolean getViewedInPortal()
	{
		return viewedInPortal;
	}
	
	public void setTypeFilters(List<String> types) 
	{
		this.typeFilters = types;
	}
	
	public List<String> getTypeFilters() 
	{
		return typeFilters;
	}
	
	public void setParameterNameLabel(String parameterNameLabel) 
	{
		this._parameterNameLabel = parameterNameLabel;
	}
	
	public String getParameterNameLabel() 
	{
		return this._parameterNameLabel;
	}
}
