package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;

import java.util.List;
import java.util.Locale;

/**
 * Configuration for one link handler type: the class to use, which targets are allowed, parameter
 * support, and localized labels.
 */
public class LinkHandlerDefinition extends DashboardFrameworkEntity {

    private static final long serialVersionUID = 1L;

	/**
	 * A LINK_TARGET identifies how a link should open.
	 */
	public enum LINK_TARGET {
	    
	    /**
	     * Each constant carries the HTML anchor target value that is written into the link.
	     */
	    NEW_WINDOW("_blank"),
	    THIS_FRAME("_self"),
	    THIS_WINDOW("_top");
	    
	    private String _target;
	    
	    LINK_TARGET(String target) {
	        _target = target;
	    }
	    
	    public String getText() {
	        return _target;
	    }
	    
	    /**
	     * Matching ignores case, so "_BLANK" counts as valid.
	     */
	    public static boolean isValid(String text) {
	        return (text != null && 
	                (NEW_WINDOW.getText().equalsIgnoreCase(text) || 
	                 THIS_FRAME.getText().equalsIgnoreCase(text) || 
	                 THIS_WINDOW.getText().equalsIgnoreCase(text)));
	       
	    }
	    
	    /**
	     * Returns null both for null input and for unrecognized text, so callers must check the
	     * result.
	     */
	    public static LINK_TARGET getEnum(String text) {
	        if (text == null) {
	            return null;
	        } else if (NEW_WINDOW.getText().equalsIgnoreCase(text)) {
	            return NEW_WINDOW;
	        } else if (THIS_FRAME.getText().equalsIgnoreCase(text)) {
	            return THIS_FRAME;
	        } else if (THIS_WINDOW.getText().equalsIgnoreCase(text)) {
	            return THIS_WINDOW;
	        } else {
	            return null;
	        }
	    }
	}
	private static final String NLS_PARAMETER_NAME_LABEL  = "parameterNameLabel";

	private String linkHandlerClass 	= null;
    /**
     * Defaults: custom targets, this-window and new-window are allowed; this-frame, link editing,
     * adding parameters and parameter support are off.
     */
    private boolean allowCustomTargets 	= true;
    private boolean allowTargetThisFrame = false;
    private boolean allowTargetThisWindow = true;
    private boolean allowTargetNewWindow = true;
    private boolean allowLinkEditing 	= false;
    private boolean allowAddingParameters = false;
    private boolean supportsParams 		= false;
    private boolean useFullObjectLocation = false;
    private boolean hasPortalUrl 		= false;
    private boolean viewedInPortal 		= false; // Tells whether the link will be viewed in BIP
    /**
     * Null means the handler applies to every type.
     */
    private List<String> typeFilters 	= null;
    /**
     * Matches HyperlinkTemplate.DEFAULT_LINK_TARGET.
     */
    private LINK_TARGET defaultTarget = LINK_TARGET.THIS_WINDOW;

    /**
     * Returns the LINK_TARGET to be used in constructing anchor tags by 
     * default for this link handler.
     * @return the LINK_TARGET value for the target to use when creating
     * anchor tags of links handled by this LinkHandler.
     */
    public LINK_TARGET getDefaultTarget() {
    	return defaultTarget;
    }
    
    /**
     * Sets the target to use by default for when constructing links for this link handler.
     * @param target the LINK_TARGET value for the target to use when creating
     * anchor tags of links handled by this LinkHandler
     */
    public void setDefaultTarget(LINK_TARGET target) {
    	defaultTarget = target;
    }
    
    public String getLinkHandlerClass() {
    	return this.linkHandlerClass;
    }
    
    public void setLinkHandlerClass( String classname) {
    	this.linkHandlerClass = classname;
    }

    public boolean getAllowCustomTargets() {
    	return this.allowCustomTargets;
    }

    public void setAllowCustomTargets( boolean allowCustomTargets) {
    	this.allowCustomTargets = allowCustomTargets;
    }

    /**
     * Tells whether the link has a "this window" target.
     * @return true if the link has a "this window" target.
     */
    public boolean getAllowTargetThisWindow() {
    	return this.allowTargetThisWindow;
    }

    /**
     * Sets whether the link has a "this window" target.
     * @param allowTargetThisWindow the state of the "this window" target.
     */
    public void setAllowTargetThisWindow( boolean allowTargetThisWindow) {
    	this.allowTargetThisWindow = allowTargetThisWindow;
    }

    /**
     * Tells whether the link has a "this frame" target.
     * @return true if the link has a "this frame" target.
     */
    public boolean getAllowTargetThisFrame() {
    	return this.allowTargetThisFrame;
    }

    /**
     * Sets whether the link has a "this frame" target.
     * @param allowTargetThisFrame the state of the "this frame" target.
     */
    public void setAllowTargetThisFrame( boolean allowTargetThisFrame ) {
    	this.allowTargetThisFrame = allowTargetThisFrame;
    }
    
    public boolean getAllowTargetNewWindow() {
    	return this.allowTargetNewWindow;
    }
    
    public void setAllowTargetNewWindow( boolean allowTargetNewWindow ) {
    	this.allowTargetNewWindow = allowTargetNewWindow;
    }

    /**
     * Tells whether parameters should be passed.
     * @return true if parameters should be passed.
     */
    public boolean getSupportsParameters() {
        return supportsParams; 
    }

    /**
     * Sets whether parameters should be passed.
     * @param supportsParams true if parameters should be passed.
     */
    public void setSupportParameters( boolean supportsParams) {
        this.supportsParams = supportsParams;
    }

	public boolean getAllowLinkEditing() {
		return allowLinkEditing;
	}

	public void setAllowLinkEditing(boolean allowLinkEditing) {
		this.allowLinkEditing = allowLinkEditing;
	}

	public boolean getAllowAddingParameters() {
		return allowAddingParameters;
	}

	public void setAllowAddingParameters(boolean allowAddingParameters) {
		this.allowAddingParameters = allowAddingParameters;
	}

	/**
	 * Sets type filters defining a list of link types (via the DashboardLookup mechanism) to which
	 * this link type will apply.  This can be null, indicating this link type
	 * is valid for all types.
	 * @param typeFilters The list of type filters.
	 */
	public void setTypeFilters( List<String> typeFilters) {
	    this.typeFilters = typeFilters;
	}
	
	/**
	 * Returns type filters defining a list of link types (via the DashboardLookup mechanism) to which
	 * this link type will apply.  This can be null, indicating this link type
	 * is valid for all types.
	 * @return The list of type filters. 
	 */
	public List<String> getTypeFilters() {
	    return this.typeFilters;
	}

	public void setUseFullObjectLocation(boolean useFullObjectLocation) {
		this.useFullObjectLocation = useFullObjectLocation;
	}

	public boolean getUseFullObjectLocation() {
		return this.useFullObjectLocation;
	}

	/**
	 * Tells whether the URL for display of a portal page to be viewed in BIP will be returned.
	 * @param portalLink Flag indicating what kind of URL will be returned.
	 */
	public void setHasPortalUrl( boolean portalLink) {
		this.hasPortalUrl = portalLink;
	}

	/**
	 * Gets a flag telling what kind of URL will be returned.
	 * @return <code>true</code> if the URL returned by this link handler is 
	 *     for display of a portal page, or <code>false</code> if not.
	 */
	public boolean getHasPortalUrl() {
		return this.hasPortalUrl;
	}

	/**
	 * Tells whether the Portal URL to be returned will point to BIP or an external portal. 
	 * @param viewedInPortal Tells what kind of viewer will render the link.
	 */
	public void setViewedInPortal( boolean viewedInPortal) {
		this.viewedInPortal = viewedInPortal;
	}

	/**
	 * Gets a flag telling what kind of viewer will render the link.
	 * @return <code>true</code> if the Portal URL points to BIP, or 
	 * <code>false</code> if the Portal URL points to an external portal viewer.
	 */
	public boolean getViewedInPortal() {
		return this.viewedInPortal;
	}
	
	
	/**
     * Gets the label for the parameter name field of the link editor.
     * @return The label for the parameter name field in the link editor.  This 
     * can be <code>null</code>.
     */
    public String getParameterNameLabel() {
        Locale locale = DashboardUtil.getLocale();
        String label = getParameterNameLabel(locale);
        // An empty or missing localized label falls back to the default resource string for the
        // locale.
        if (label == null || label.length() <= 0) {
            label = RB.get("LinkHandlers.ParameterName.label.default.txt", locale);
        }
        return label;
    }
    
    /**
     * Gets the label for the parameter name field of the link editor.
     * @param locale The requested locale.
     * @return The label for the parameter name field in the link editor.
     */
    public String getParameterNameLabel(Locale locale) {
        LocalizedTextBundle textBundle = getLocalizedTextBundle();
        // Returns null when no text bundle is attached.
        return textBundle != null ? textBundle.getText(locale, NLS_PARAMETER_NAME_LABEL) : null;
    }
    
    /**
     * Sets the label for the parameter name field of the link editor.
     * @param parameterNameLabel The label to set.
     */
    public void setParameterNameLabel(String parameterNameLabel) {
        setParameterNameLabel(DashboardUtil.getLocale(), parameterNameLabel);
    }
    
    /**
     * Sets the label for the parameter name field of the link editor.
     * @param locale The locale for the label.
     * @param parameterNameLabel The label to set.
     */
    public void setParameterNameLabel(Locale locale, String parameterNameLabel) {
        LocalizedTextBundle textBundle = getLocalizedTextBundle();
        // The call does nothing when no text bundle is attached, so the label is dropped.
        if (textBundle != null) {
            textBundle.setText(locale, NLS_PARAMETER_NAME_LABEL, parameterNameLabel);
        }
    }

}
