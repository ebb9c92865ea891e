package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.link.LinkHandlerDefinition.LINK_TARGET;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import org.apache.commons.lang.SerializationUtils;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * HyperlinkTemplate encapsulates all of the information used to represent
 * a link which will be used to construct an <a> tag.
 *
 */
public class HyperlinkTemplate implements BaseFrameworkEntity, Cloneable {

	/**
	 * Lazily built index from target name to param. Every path that replaces params must reset or
	 * update it, or getParam returns stale entries.
	 */
	private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(HyperlinkTemplate.class);

	public static final LINK_TARGET DEFAULT_LINK_TARGET = LINK_TARGET.THIS_WINDOW;

	/**
	 * The URL Template.  Often no more than a domain and port. For instance:
	 *  http://servername:port
	 */
	private String urlTemplate = null;

	/**
	 * The target to specify in the anchor tag.  For instance "_top".
	 */
	private LINK_TARGET linkTarget = DEFAULT_LINK_TARGET;

	/**
	 * The type of destination to be linked with: "ACO Report", "External", etc.
	 */
	private String linkType = "External";

	/**
	 * A customized name to display for the link.
	 */
	private String displayName = null;

	/**
	 * The OMR path URL where the link is stored.
	 */
	private String omrPathUrl = null;

	/**
	 * The list of parameters to pass to the report.
	 */
	private List<DashboardParam> params = null;

	/**
	 * The target to which this link leads, for the case when the target is another Dashboard
	 * Indicator
	 */
	private ObjectLocation targetObjectLocation = null;

	/**
	 * The selected type to display a target Dashboard Indicator.
	 * For example: "Dial Gauge Snippet", "Icon Gauge Snippet", etc.
	 */
	private String indicatorDisplayType = null;

	/**
	 * The title of the popup window containing the report or indicator.
	 */
	private String windowTitle = null;

	/**
	 * The width of the popup window.
	 */
	private int windowWidth;

	/**
	 * The height of the popup window.
	 */
	private int windowHeight;


	/**
	 * The URL to use for the navigator which opens the hyperlink.
	 *  For example: {bipserver-url}-oc?XYZ
	 */
	private String navigatorUrl = null;

	/**
	 * The OMR entity key of the target of the hyperlink.
	 */
	private String targetEntityKey = null;

    /**
     * <p>Cache of the param list as a Map</p>
     */
    private Map<String, DashboardParam> paramMap = null;

    /**
     * Creates a new HyperlinkTemplate.
     */
    public HyperlinkTemplate() {

    }

	/**
	 * Creates a HyperlinkTemplate with the specified settings.
	 * @param urlTemplate the URL string.
	 * @param linkTarget the target for the link, such as "new window".
	 * @param linkType the type of destination to be linked with, for instance: "ACO Report".
	 */
	public HyperlinkTemplate(String urlTemplate, LINK_TARGET linkTarget, String linkType) {
		setUrlTemplate(urlTemplate);
		setLinkTarget(linkTarget);
		setLinkType(linkType);
	}

	/**
	 * Sets the URL for the hyperlink.
	 * @param urlTemplate the URL for the hyperlink.
	 */
	public void setUrlTemplate(String urlTemplate) {
		// An empty string is stored as null, so a blank template and a missing one look the same.
		// A whitespace-only string is kept as it is.
		this.urlTemplate = (urlTemplate!=null && urlTemplate.length() <= 0 ? null : urlTemplate);
	}

	/**
	 * Returns the URL for the hyperlink.
	 * @return the URL for the hyperlink.
	 */
	public String getUrlTemplate() {
		return urlTemplate;
	}

	/**
	 * Sets the target for the hyperlink.  For instance, "new window"
	 * @param linkTarget the target for the hyperlink.
	 */
	public void setLinkTarget( LINK_TARGET linkTarget ) {
		this.linkTarget = linkTarget;
	}

	/**
	 * Returns the target for the hyperlink.
	 * @return the target for the hyperlink.
	 */
	public LINK_TARGET getLinkTarget() {
		return linkTarget;
	}

	/**
	 * Sets the link type: "ACO Report", "Dashboard", "External" (the default)
	 * @param linkType the link type: "ACO Report", "Dashboard", "External" (the default)
	 */
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	/**
	 * Returns the link type: "ACO Report", "Dashboard", "External" (the default)
	 * @return the link type: "ACO Report", "Dashboard", "External" (the default)
	 */
	public String getLinkType() {
		return linkType;
	}

	/**
	 * Sets the link display name, if any.
	 * @param displayName the link display name.
	 */
	public void setLinkDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Gets the link display name, if any.
	 * @return the link display name
	 */
	public String getLinkDisplayName() {
		// Falls back to the URL template, so the result can be null when neither value is set.
		return (displayName != null ? displayName : getUrlTemplate());
	}

	/**
	 * Sets the OMR path URL where the link is stored.
	 * @param omrPathURLstr the path URL for the link.
	 */
	public void setOmrPathUrl(String omrPathURLstr) {
		this.omrPathUrl = omrPathURLstr;
	}

	/**
	 * Returns the OMR path URL where the link is stored.
	 * @return the OMR path URL for the link.
	 */
	public String getOmrPathUrl() {
		return omrPathUrl;
	}

	/**
	 * Sets the parameters passed to the target, such as an ACO Report, Dashboard, etc.
	 * @param params the parameters passed to the target.
	 */
	public void setParams(List<DashboardParam> params) {
		// Replacing the list clears paramMap, so the next lookup rebuilds it from the new list.
		this.params = params;
		this.paramMap = null;
	}

	/**
	 * Returns the parameters passed to the target, such as an ACO Report, Dashboard, etc.
	 * @return the parameters passed to the target.
	 */
	public List<DashboardParam> getParams() {
		return params;
	}

	/**
	 * Determines if this hyperlink should be of the given link type.
	 * @param someLinkType the link type for which to check.
	 * @return true if this hyperlink is of the given type.
	 */
	public boolean isLinkType( String someLinkType) {
		logger.debug("Checking: " + someLinkType + " against: " + linkType);
		if (linkType == null || someLinkType == null) {
			return false;
		} else {
			// Comparison ignores case and surrounding whitespace. A null on either side never
			// matches.
			return linkType.trim().equalsIgnoreCase(someLinkType.trim());
		}
	}

	/**
	 * Returns the specified {@link DashboardParam}, where null is returned if the
	 * param is not found.  Finds based on the TargetName.
	 * @param name the target name used to look up the parameter.
	 * @return the specified {@link DashboardParam}.
	 */
	public DashboardParam getParam( String name ) {
		if (paramMap == null) {
			// The map is built on first lookup from whatever params holds at that moment.
			makeParamMap();
		}
		return paramMap.get( name);
	}

    private void makeParamMap() {
        paramMap = new HashMap<String, DashboardParam>();
        if (params != null) {
            for (DashboardParam p : params) {
                // When two params share a target name, the later one in the list wins.
                paramMap.put(p.getTargetName(), p);
            }
        }
    }

    /**
     * Inserts the {@link DashboardParam} at the specified position in the list.
     * @param indx the position of the param to set.
     * @param param the {@link DashboardParam} to put into the param list.
     */
    public void setParams(int indx, DashboardParam param) {
        // Null params are ignored. An index past the end is silently dropped, and so is any index
        // above 0 when no list exists yet.
        if (param == null) return;
        if (params == null) {
            if (indx > 0) return;
            params = new ArrayList<DashboardParam>();
            params.add(param);
        } else if (indx > params.size()) {
            return;
        } else if (indx == params.size()) {
            params.add(param);
        } else {
            params.add(indx, param);
        }
        // the cache is built lazily from the list, so only update it if it exists
        if (paramMap != null) {
            // Keeps an already-built cache in step with the list. A param that shares an existing
            // target name overwrites that entry.
            paramMap.put(param.getTargetName(), param);
        }
    }

    /**
     * Returns a deep clone of this HyperlinkTemplate
     */
    @Override
    public Object clone() {
        HyperlinkTemplate hT;
        try {
            // super.clone() copies every field, paramMap included, so the clone's cache is reset
            // and rebuilt from its own params on first lookup.
            hT = (HyperlinkTemplate) super.clone();
            hT.paramMap = null;
            hT.setUrlTemplate(this.getUrlTemplate());
            hT.setLinkTarget(this.getLinkTarget());
            hT.setLinkType(this.getLinkType());
        } catch (CloneNotSupportedException e) {
            // this should never happen since we are cloneable
            throw new InternalError();
        }
        if (this.params != null) {
            List<DashboardParam> newParams = new ArrayList<DashboardParam>();
            // Each param is deep-copied through serialization, so the params must be serializable.
            for (DashboardParam param : this.getParams())
                newParams.add((DashboardParam) SerializationUtils.clone(param));
            // setParams clears the clone's paramMap, so its getParam sees only the copied params.
            hT.setParams(newParams);
        }
        hT.setOmrPathUrl(this.getOmrPathUrl());
        // ObjectLocation is copied by reference, not deep-copied.
        hT.setTargetObjectLocation(this.getTargetObjectLocation());
        hT.setIndicatorDisplayType(this.getIndicatorDisplayType());
        hT.setWindowTitle(this.getWindowTitle());
        hT.setWindowHeight(this.getWindowHeight());
        hT.setWindowWidth(this.getWindowWidth());
        return hT;
    }

    /**
     * Tells whether the URL of the template is empty.
     */
    public boolean isEmpty() { 
    	// Unlike setUrlTemplate, this treats a whitespace-only URL as empty.
    	return (urlTemplate == null || urlTemplate.trim().length() == 0);
    }

		/**
		 * Tells whether the URL is valid.
		 */
    public boolean isValid() {
    	// Any exception, including a null linkType, is reported as valid.
    	try {
    		// If the link is external, we really can't tell...
    		if ( linkType.startsWith( "External") || linkType.startsWith( "Telephone") ||
    				linkType.startsWith( "Dashboard") ){
    			return true;
    		}

    		// Ask the MetaDataService if it can find the path; if not, the link is invalid...
    		DashboardServices svcs = DashboardServices.getInstance();
    		// The stored template is HTML-unescaped before it is looked up as a metadata path.
    		MetadataInterface mi = svcs.getMetadataObjectByPath(StringEscapeUtils.unescapeHtml(getUrlTemplate()));
    		if (mi != null) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	catch (Exception e) { return true; }
    }

	public ObjectLocation getTargetObjectLocation() {
		return targetObjectLocation;
	}

	public void setTargetObjectLocation(ObjectLocation indicatorDefinitionLocation) {
		this.targetObjectLocation = indicatorDefinitionLocation;
	}

	public String getIndicatorDisplayType() {
		return indicatorDisplayType;
	}

	public void setIndicatorDisplayType(String indicatorDisplayType) {
		this.indicatorDisplayType = indicatorDisplayType;
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	/**
	* Sets the URL to use for the navigator that opens the hyperlink.
	* @param navigatorUrl the navigator URL
	*/
	public void setNavigatorUrl(String navigatorUrl) {
		this.navigatorUrl = navigatorUrl;
	}

	/**
	* Returns the URL to use for the navigator that opens the hyperlink.
	* @return the navigator URL
	*/
	public String getNavigatorUrl() {
		return navigatorUrl;
	}

	/**
	 * Sets the OMR entity key to use for the hyperlink.
	 * @param targetEntityKey the OMR entity key to use.
	 */
	public void setTargetEntityKey(String targetEntityKey) {
		this.targetEntityKey = targetEntityKey;
	}

	/**
	 * Returns the OMR entity key for the hyperlink.
	 * @return the OMR entity key for the hyperlink
	 */
	public String getTargetEntityKey() {
		return targetEntityKey;
	}

}
