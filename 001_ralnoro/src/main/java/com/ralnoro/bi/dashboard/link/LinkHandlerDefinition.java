package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * This is the framework definition of a link handler.
 */
public class LinkHandlerDefinition extends DashboardFrameworkEntity
{
	/**
	 * The handler's implementing class is held as a class name string.
	 */
	private String  linkHandlerClass   = null;
	
	/**
	 * By default custom targets, this window and a new window are allowed, but this frame is not.
	 * Link editing, adding parameters and parameter support stay off until set.
	 */
	private Boolean allowCustomTargets    = Boolean.TRUE;
	private Boolean allowTargetThisFrame  = Boolean.FALSE;
	private Boolean allowTargetThisWindow = Boolean.TRUE;
	private Boolean allowTargetNewWindow  = Boolean.TRUE;

	private Boolean allowLinkEditing      = Boolean.FALSE;
	private Boolean allowAddingParameters = Boolean.FALSE;
	private Boolean supportsParams        = Boolean.FALSE;
	/**
	 * The default target "_top" matches the initial target of HyperlinkTemplate.
	 */
	private String defaultTarget = "_top";

	
	/**
	 * Constructor.
	 */
	public LinkHandlerDefinition()
	{
	}

	public String getDefaultTarget()
	{
		return defaultTarget;
	}
	
	/**
	 * This overload takes a value and stores it as the default target. It is the only shown way to
	 * change defaultTarget.
	 */
	public void getDefaultTarget(String target)
	{
		this.defaultTarget = target;
	}
	
	/**
	 * Gets the class that implements the handler.
	 * @return The java class implementing the handler.
	 */
	public String getLinkHandlerClass()
	{
		return linkHandlerClass;
	}
	
	/**
	 * Sets the class that implements the link handler.
	 * @param classname The class as a string.
	 */
	public void setLinkHandlerClass(String classname)
	{
		this.linkHandlerClass = classname;
	}
	
	/**
	 * Gets a Boolean value to indicate if the link handler allows a custom target to be specified.
	 * @return The value.
	 */
	public Boolean getAllowCustomTargets() 
	{
		// These flags are Boolean objects, so a setter given null makes the getter return null.
		// Callers that unbox the value must handle that case.
		return allowCustomTargets;
	}

	/**
	 * Sets a boolean value to indicate if the link handler allows a custom target to be specified.
	 * @param allowCustomTargets Should the handler allow custom target specification?
	 */
	public void setAllowCustomTargets(Boolean allowCustomTargets) 
	{
		this.allowCustomTargets = allowCustomTargets;
	}

	/**
	 * Gets a Boolean value to indicate if the link handler allows the target to be this window.
	 * @return True if this window is allowed, false otherwise.
	 */
	public Boolean getAllowTargetThisWindow() 
	{
		return allowTargetThisWindow;
	}

	/**
	 * Sets a boolean value to indicate if the link handler allows the target to be this window.
	 * @param allowTargetThisWindow Should the hyperlink allow this window as a target?
	 */
	public void setAllowTargetThisWindow(Boolean allowTargetThisWindow) 
	{
		this.allowTargetThisWindow = allowTargetThisWindow;
	}


	/**
	 * Gets a Boolean value to indicate if the link handler allows the target to be this frame.
	 * @return True if this frame is allowed, false otherwise.
	 */
	public Boolean getAllowTargetThisFrame() 
	{
		return allowTargetThisFrame;
	}

	/**
	 * Sets a boolean value to indicate if the link handler allows the target to be this frame.
	 * @param allowTargetThisFrame Should the hyperlink allow this frame as a target?
	 */
	public void setAllowTargetThisFrame(Boolean allowTargetThisFrame) 
	{
		this.allowTargetThisFrame = allowTargetThisFrame;
	}


	/**
	 * Gets a Boolean value to indicate if the link handler allows the target to be a new window.
	 * @return True if a new window is allowed, false otherwise.
	 */
	public Boolean getAllowTargetNewWindow() 
	{
		return allowTargetNewWindow;
	}

	/**
	 * Sets a boolean value to indicate if the link handler allows the target to be a new window.
	 * @param allowTargetNewWindow Should the hyperlink allow a new window as a target?
	 */
	public void setAllowTargetNewWindow(Boolean allowTargetNewWindow) 
	{
		this.allowTargetNewWindow = allowTargetNewWindow;
	}

	/**
	 * Gets a Boolean value to indicate if the link handler allows parameter specification.
	 * @return True if parameters are allowed, false otherwise.
	 */
	public Boolean getSupportsParameters() 
	{
		return this.supportsParams;
	}
	
	/**
	 * Sets a Boolean value to indicate if the link handler allows
	 * for parameter specification.
	 * @param supportsParams True if supported, false otherwise.
	 */
	public void setSupportParameters(Boolean supportsParams) 
	{
		// This stores the value returned by getSupportsParameters.
		this.supportsParams = supportsParams;
	}

	/**
	 * Gets a Boolean value to indicate if the link handler allows link editing.
	 * @return True if link editing is allowed, false otherwise.
	 */
	public Boolean getAllowLinkEditing() 
	{
		return allowLinkEditing;
	}

	/**
	 * Sets a Boolean value to indicate if the link handler allows link editing.
	 * @param allowLinkEditing True if link editing is allowed, false otherwise.
	 */
	public void setAllowLinkEditing(Boolean allowLinkEditing) 
	{
		this.allowLinkEditing = allowLinkEditing;
	}

	/**
	 * Gets a Boolean value to indicate if the link handler allows adding parameters.
	 * @return True if adding parameters is allowed, false otherwise.
	 */
	public Boolean getAllowAddingParameters() 
	{
		return allowAddingParameters;
	}

	/**
	 * Sets a Boolean value to indicate if the link handler allows adding parameters.
	 * @param allowAddingParameters True if adding parameters is allowed, false otherwise.
	 */
	public void setAllowAddingParameters(Boolean allowAddingParameters) 
	{
		this.allowAddingParameters = allowAddingParameters;
	}
}
