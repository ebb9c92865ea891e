package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This object represents a hyperlink template in that it defines the URL
 * as well as the dashboard parameters used to build the URL.
 * <p>
 * The hyperlink template, {@link HyperlinkTemplate}, is resolved by a link handler
 * into a concrete hyperlink, {@link Hyperlink}.
 */
public class HyperlinkTemplate implements Cloneable
{
	/**
	 * The URL string template.
	 */
	private String urlTemplate = null;

	/**
	 * The link target.
	 */
	private String linkTarget = "_top";

	/**
	 * The link type.
	 */
	private String linkType   = "External";

	/**
	 * The display name for this hyperlink template.
	 */
	private String displayName = null;

	/**
	 * If the linkType is an OMR type, specify the path URL here.
	 */
	private String omrPathUrl = null;

	/**
	 * The parameters used in resolving the URL template.
	 */
	private ArrayList params = null;

	/**
	 * A temporary map of parameter name to parameter used to speed
	 * the retrieval of specific parameters.
	 */
	private HashMap paramMap = null;

	/**
	 * Constructor.
	 */
	public HyperlinkTemplate()
	{
	}

	/**
	 * Constructor that takes the URL template, the link target and the link type.
	 * @param urlTemplate The URL template.
	 * @param linkTarget The link target.
	 * @param linkType The link type.
	 */
	public HyperlinkTemplate(
		String urlTemplate, 
		String linkTarget,
		String linkType)
	{
		setUrlTemplate (urlTemplate);
		setLinkTarget  (linkTarget);
		setLinkType    (linkType);
	}

	/**
	 * Returns true if the urlTemplate is null or empty, false otherwise.
	 * @return The boolean value.
	 */
	public boolean isEmpty()
	{
		// Whitespace-only templates count as empty here, although setUrlTemplate only turns
		// zero-length strings into null.
		if (this.urlTemplate == null)
		{
			return true;
		}
		else if (this.urlTemplate.trim().length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates and returns a copy of this object.
	 * @return A clone of this instance.
	 */
	public Object clone()
	{
		// The clone gets a new list, but its DashboardParam elements are shared, so changing a
		// parameter object affects both templates.
		HyperlinkTemplate hT = new HyperlinkTemplate(
	        getUrlTemplate(), 
	    	getLinkTarget(), 
	        getLinkType());

	    ArrayList newParams = getParams();
	    
	    if (newParams != null)
	    {
	    	newParams = (ArrayList)newParams.clone();
	    	hT.setParams(newParams);
	    }

	    // The OMR path is copied separately because the constructor takes only the URL template,
	    // target and type.
	    hT.setOmrPathUrl(getOmrPathUrl());
	    return hT;
	}

	/**
	 * Sets the URL Template.
	 * @param urlTemplate The URL template.
	 */
	public void setUrlTemplate(String urlTemplate)
	{
		// Only a zero-length string becomes null. A whitespace-only string is stored as given and
		// reads back as null from getUrlTemplate.
		if (urlTemplate != null && urlTemplate.length() == 0)
		{
			this.urlTemplate = null;
		}
		else
		{
			this.urlTemplate = urlTemplate;
		}
	}

	/**
	 * Sets the proper display name for the hyperlink template.
	 * @param displayName The display name.
	 */
	public void setLinkDisplayName( String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * Returns the displayable name for the link.
	 * @return The displayable name.
	 */
	public String getLinkDisplayName()
	{
		// This falls back to the URL template, so it returns null when no display name is set and
		// the template is unset or blank.
		return (this.displayName != null ? displayName : getUrlTemplate()); 
	}

	/**
	 * Returns the URL template string.
	 * @return The URL template as a string.
	 */
	public String getUrlTemplate()
	{
		// A stored value such as "   " is reported as null, so callers treat it like an unset
		// template.
		if (this.urlTemplate != null && this.urlTemplate.trim().length() == 0)
		{
			return null;
		}
		
		return this.urlTemplate;
	}

	/**
	 * Sets the link type. 
	 * @param linkType The type of link.
	 */
	public void setLinkType(String linkType)
	{
		this.linkType = linkType;
	}

	/**
	 * Gets the link type. 
	 * @return The type of link.
	 */
	public String getLinkType()
	{
		return this.linkType;
	}

	/**
	 * Sets the link target.
	 * @param linkTarget The target indicator.
	 */
	public void setLinkTarget(String linkTarget)
	{
		this.linkTarget = linkTarget;
	}

	/**
	 * Gets the link target.
	 * @return The target indicator.
	 */
	public String getLinkTarget()
	{
		return this.linkTarget;
	}

	/**
	 * Returns a boolean indicating if the link type is the same as the argument.
	 * @param someLinkType The link type to compare with.
	 * @return True if the link types matches, false otherwise.
	 */
	public boolean isLinkType(String someLinkType)
	{
		Logger.debug(this, "Checking: " + someLinkType + " against: " + this.linkType);
		// A null on either side gives false, even when both are null.
		if (this.linkType == null || someLinkType == null)
		{
			return false;
		}

		someLinkType = someLinkType.trim();
		// Both sides are trimmed and compared ignoring case, so " external " matches "External".
		return( this.linkType.trim().equalsIgnoreCase(someLinkType.trim()) );		
	}

	/**
	 * Sets the ArrayList of parameters.
	 * @param params The parameters.
	 */
	public void setParams (ArrayList params)
	{
		this.params = params;	
		// The cached map is dropped so the next getParam rebuilds it from the new list. The list
		// is kept by reference, so later changes to it are not seen by a map already built.
		paramMap = null;
	}
	
	public DashboardParam getParam(String name)
	{
		// The map is built on first lookup. With no params it is empty and every lookup returns
		// null.
		if (paramMap == null) makeParamMap();
		return (DashboardParam) paramMap.get(name);
	}
	
	private void makeParamMap()
	{
		paramMap = new HashMap();
		if (params != null)
		{
			Iterator itor = params.iterator();
			while (itor.hasNext())
			{
				DashboardParam param = ((DashboardParam) itor.next());
				// Parameters are keyed by target name. For duplicate names the later parameter in
				// the list wins.
				paramMap.put(param.getTargetName(), param);
			}
		}
	}
	
	public ArrayList getParams()
	{
		return params;
	}

	public void setParams(int indx, DashboardParam param)
	{
		
	}
	
	public String getOmrPathUrl()
	{
		return omrPathUrl;
	}

	public void setOmrPathUrl(String omrPathURLstr)
	{
		this.omrPathUrl = omrPathURLstr;
	}

	public boolean isValid()
	{
		boolean valid = true;
		
		// If the link is not external or a dashboard link
		//    and does not reference a MetadataObject,
		//    then the link is invalid (not usable).
		
		try
		{
			// This is a case-sensitive prefix test, so any type starting with "External" or
			// "Dashboard" is valid without a metadata lookup. A null link type throws here; the
			// catch then leaves the result true.
			if (linkType.startsWith("External") || linkType.startsWith("Dashboard"))
			{
				return valid;
			}

			DashboardServices svcs = DashboardServices.getInstance();
			// The template is HTML-unescaped before it is used as a metadata path, so "&amp;"
			// becomes "&".
			MetadataInterface mi =
				svcs.getMetadataObjectByPath(StringEscapeUtils.unescapeHtml(getUrlTemplate()));
				
			if(mi == null)
			{
				valid = false;
			}
		}
		catch (Exception ex)
		{
			// A failed lookup leaves the link marked as valid.
		}
		
		return valid;
	}
}
