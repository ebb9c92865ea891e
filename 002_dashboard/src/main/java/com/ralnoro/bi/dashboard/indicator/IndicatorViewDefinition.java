package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.PersistedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.runtime.RuntimeCapabilityOverride;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the config properties associated with an indicator view,
 * including whether it supports certain properties like Data Type, etc.
 * 
 */
public class IndicatorViewDefinition extends PersistedDashboardFrameworkEntity {
	
	//Bump this in case structure changes
	private static final long serialVersionUID = 1L;
	
	/**
	 * Controls whether a view has to receive much data from a model.
	 * REQUIRED - assume that the model must return the data that the view needs.
	 * NOT_REQUIRED - assume that only some of the models will return data.
	 * IGNORED - assume that the model does not return data (KPI image for instance).
	 */
	public enum MODEL {
		
		/**
		 * Only the spelling of NOT_REQUIRED differs from its constant name; parsing must go
		 * through getEnum, because MODEL.valueOf("NOTREQUIRED") throws and valueOf on the
		 * persisted text fails.
		 */
		REQUIRED("REQUIRED"),
		NOT_REQUIRED("NOTREQUIRED"),
		IGNORED("IGNORED");
		
		private String _model;
		
		/**
		 * Each constant's text is the form that getEnum and isValid accept, matched without regard
		 * to case.
		 */
		MODEL(String model) {
			_model = model;
		}
		public String getText() {
			return _model;
		}
		/**
		 * True only for a non-null text that matches one constant's text, ignoring case;
		 * "notrequired" passes but "NOT_REQUIRED" does not.
		 */
		public static boolean isValid(String text) {
			boolean result = text != null &&
			  ( REQUIRED.getText().equalsIgnoreCase(text) ||
				NOT_REQUIRED.getText().equalsIgnoreCase(text) ||
				IGNORED.getText().equalsIgnoreCase(text)
			  );
			return result;
		}
		/**
		 * Returns null for null or unknown text rather than throwing, so callers must check for
		 * null or fall back to DEFAULT_MODEL_REQUIRED themselves.
		 */
		public static MODEL getEnum(String text) {
			if ( text == null )
				return null;
			if ( REQUIRED.getText().equalsIgnoreCase(text) )
				return REQUIRED;
			if ( NOT_REQUIRED.getText().equalsIgnoreCase(text) )
				return NOT_REQUIRED;
			if ( IGNORED.getText().equalsIgnoreCase(text) )
				return IGNORED;
			return null;
		}
	}
	
	/**
	 * New definitions start with REQUIRED, so a view with no model setting expects its model to
	 * return data.
	 */
	public static final MODEL DEFAULT_MODEL_REQUIRED = MODEL.REQUIRED;
	
	/**
	 * This is an instance field, not a static, so it is serialized with every definition;
	 * getPreviewImageUrlWithRootUrl falls back to it when the preview URL is null.
	 */
	private final String BLANK_IMAGE = "/img/blankImage.gif";
	
	private static final int DEFAULT_WIDTH = 150;
    
    private static final int DEFAULT_HEIGHT = 150;
    
    private static final boolean DEFAULT_IS_SORTABLE = true;
	
	/**
	 * This starts as a root-relative path, so getPreviewImageUrlWithRootUrl trims its leading
	 * slash before prefixing the dashboard root.
	 */
	private String viewSampleImg = BLANK_IMAGE;
	
	private String configTilePath = null;
	
	//Path to the JSPs that will actually display this view.
	private String defaultViewTemplate = null;
	
	/**
	 * Unlike the default view template, the error template has a built-in path, so it is never
	 * null unless a caller sets it to null.
	 */
	private String errorViewTemplate = "/indicator-views/IndicatorError.jsp";
	
	/**
	 * This may be set to null, because setModelRequired does not check its argument and getEnum
	 * returns null for unknown text.
	 */
	private MODEL modelRequired = DEFAULT_MODEL_REQUIRED;
	
	private int defaultWidth = DEFAULT_WIDTH;
	
	private int defaultHeight = DEFAULT_HEIGHT;
	
	private boolean isSortable = DEFAULT_IS_SORTABLE;
	
	/**
	 * Held only as a string here; nothing in this class resolves or checks it.
	 */
	private String customDataStringResolver = null;
	
	//This is used in indicator views.
	private List<GaugeView> gaugeViewList = null;
	
	//Graph config details if this view is to be INFOGRAPH type.
	private List<InfoGraphConfig> infoGraphConfigs = null;
	
	//Location where the particular indicator view can be run from by default.
	private List<ObjectLocation> runtimeDefinitionLocations = null;
	
	//List of runtime capability overrides
	private List<RuntimeCapabilityOverride> runtimeCapabilityOverrides = null;

	//Map of display type families
	private Map<String, String> displayTypeFamilyMap = new HashMap<String, String>();
	
	//Controls whether this Indicator View will be available for view selection in User Preference dialog
	private boolean allowAsDisplayType = true;
	
	//Supports sending filter linking; if false, view does not send any filter links.
	private boolean supportsFilterSend = true;
	
	//Supports sending requery linking; if false, view does not send any requery links.
	private boolean supportsRequerySend = true;
	
	//Supports sending brushing; if false, view does not send any brush links.
	private boolean supportsBrushSend = true;
	
	//Supports filter linking; if false, filters will not be applied to this view.
	private boolean supportsFilterReceive = true;
	
	//Supports requery linking; if false, requeries will not be applied to this view.
	private boolean supportsRequeryReceive = true;
	
	//Supports brushing; if false, brushes will not be applied to this graph view.
	private boolean supportsBrushReceive = true;
	
	//Default ability to support any link.
	//If this is false, then supportsFilterSend,supportsFilterReceive, ... will be ignored.
	//If this is true, then the settings in supportsFilterSend,supportsFilterReceive, ... will be used.
	private boolean supportsLinking = true;

	/**
	 * Returns the URL to a view sample image.
	 * @return the URL to a view sample image.
	 */
	public String getPreviewImageUrl() {
		// Returns the stored value as is, which may be null or relative; use
		// getPreviewImageUrlWithRootUrl for a usable URL.
		return viewSampleImg;
	}
	
	/**
	 * Sets the URL to a view sample image.
	 * @param viewSampleImg The URL to a view sample image.
	 */
	public void setPreviewImageUrl(String viewSampleImg) {
		this.viewSampleImg = viewSampleImg;
	}
	
	/**
	 * Sets the path to the Indicator view JSP to be used in viewing indicators in tile configuration dialog.
	 * @param configTilePath The path to the JSP.
	 */
	public void setConfigTilePath(String configTilePath) {
		this.configTilePath = configTilePath;
	}

	/**
	 * Returns the path to the Indicator view JSP to be used in viewing indicators in tile configuration dialog.
	 * @return The path to the JSP.
	 */
	public String getConfigTilePath() {
		return configTilePath;
	}

	/**
	 * Sets the path to the Indicator view JSP to be used for viewing indicators in dashboard.
	 * @param defaultViewTemplate The path to the JSP.
	 */
	public void setDefaultViewTemplate(String defaultViewTemplate) {
		this.defaultViewTemplate = defaultViewTemplate;
	}

	/**
	 * Returns the path to the Indicator view JSP to be used for viewing indicators in dashboard.
	 * @return The path to the JSP.
	 */
	public String getDefaultViewTemplate() {
		return defaultViewTemplate;
	}
	
	/**
	 * Sets the path to the Indicator error view JSP to be used for viewing indicators in dashboard.
	 * @param template The path to the JSP.
	 */
	public void setErrorViewTemplate(String template) {
		errorViewTemplate = template;
	}

	/**
	 * Returns the path to the Indicator view JSP to be used for viewing error for indicators in dashboard.
	 * @return The path to the JSP.
	 */
	public String getErrorViewTemplate() {
		return errorViewTemplate;
	}

	/**
	 * Sets the data requirement from the model.
	 * @param modelRequired The data requirement from the model.
	 */
	public void setModelRequired(MODEL modelRequired) {
		this.modelRequired = modelRequired;
	}
	
	/**
	 * Returns the data requirement from the model.
	 * @return The data requirement from the model.
	 */
	public MODEL getModelRequired() {
		return modelRequired;
	}
	
	/**
	 * Sets the default width of the indicator view.
	 * @param defaultWidth The default width of the indicator view.
	 */
	public void setDefaultWidth(int defaultWidth) {
		this.defaultWidth = defaultWidth;
	}
	
	/**
	 * Returns the default width of the indicator view.
	 * @return The default width of the indicator view.
	 */
	public int getDefaultWidth() {
		return defaultWidth;
	}
	
	/**
	 * Sets the default height of the indicator view.
	 * @param defaultHeight The default height of the indicator view.
	 */
	public void setDefaultHeight(int defaultHeight) {
		this.defaultHeight = defaultHeight;
	}
	
	/**
	 * Returns the default height of the indicator view.
	 * @return The default height of the indicator view.
	 */
	public int getDefaultHeight() {
		return defaultHeight;
	}

	/**
	 * Returns if the indicator view is user sortable.
	 * @return if the indicator view is user sortable.
	 */
	public boolean getIsSortable() {
		return isSortable;
	}

	/**
	 * Sets whether the indicator view is user sortable.
	 * @param isSortable whether the indicator view is user sortable.
	 */
	public void setIsSortable(boolean isSortable) {
		this.isSortable = isSortable;
	}
	
	/**
	 * Returns the custom data string resolver for this indicator view.
	 * @return the custom data string resolver for this indicator view.
	 */
	public String getCustomDataStringResolver() {
		return customDataStringResolver;
	}
	
	/**
	 * Sets the custom data string resolver for this indicator view.
	 * @param customDataStringResolver the custom data string resolver for this indicator view.
	 */
	public void setCustomDataStringResolver(String customDataStringResolver) {
		this.customDataStringResolver = customDataStringResolver;
	}

	/**
	 * Sets the list of gauge views from this indicator view definition.
	 * @param gaugeViewList The list of gauge views.
	 */
	public void setGaugeViews(List<GaugeView> gaugeViewList) {
		this.gaugeViewList = gaugeViewList;
	}
	
	/**
	 * Returns the list of gauge views from this indicator view definition.
	 * @return The list of gauge views.
	 */
	public List<GaugeView> getGaugeViews() {
		return gaugeViewList;
	}

	/**
	 * Sets the list of info graph configs for the indicator view.
	 * @param infoGraphConfigs The list of info graph configs.
	 */
	public void setInfoGraphConfigs(List<InfoGraphConfig> infoGraphConfigs) {
		this.infoGraphConfigs = infoGraphConfigs;
	}
	
	/**
	 * Returns the list of info graph configs for the indicator view.
	 * @return The list of info graph configs.
	 */
	public List<InfoGraphConfig> getInfoGraphConfigs() {
		return this.infoGraphConfigs;
	}

	/**
	 * Returns a list of locations where a the user can run this indicator view by default.
	 * @return A list of locations where a the user can run this indicator view by default.
	 */
	public List<ObjectLocation> getRuntimeDefinitionLocations() {
		return runtimeDefinitionLocations;
	}
	
	/**
	 * Sets the list of locations where a the user can run this indicator view by default.
	 * @param locations List of locations where a the user can run this indicator view by default.
	 */
	public void setRuntimeDefinitionLocations(List<ObjectLocation> locations) {
		runtimeDefinitionLocations = locations;
	}

	/**
	 * Returns the map of Display Type Families corresponding to the Display Type (Runtime)
	 * @return A map of display type families.
	 */
	public Map<String, String> getDisplayTypeFamilies() {
		// Returns the live map, so changes a caller makes show up in later lookups.
		return displayTypeFamilyMap;
	}
	
	/**
	 * Sets the map of Display Type Families corresponding to the Display Type (Runtime)
	 */
	public void setDisplayTypeFamilies(Map<String, String> displayTypeFamilies) {
		// Stores the given map reference without copying it; passing null makes
		// getDisplayTypeFamily throw NullPointerException.
		displayTypeFamilyMap = displayTypeFamilies;
	}

	/**
	 * Determines whether this indicator view will be available for view selection in User Preference dialog
	 * @return Whether this indicator view is available as a display type.
	 */
	public boolean getAllowAsDisplayType() {
		return allowAsDisplayType;
	}
	
	/**
	 * Sets whether this indicator view will be available for view selection in User Preference dialog
	 */
	public void setAllowAsDisplayType( boolean allowAsDisplayType ) {
		this.allowAsDisplayType = allowAsDisplayType;
	}
	
	/**
	 * Determines whether this view supports sending filter links; if false, the view does not send any filter links.
	 * @return Whether this view supports sending filter links.
	 */
	public boolean getSupportsFilterSend() {
		return supportsFilterSend;
	}

	/**
	 * Sets whether this view supports sending filter links; if false, the view does not send any filter links.
	 * @param supportsFilterSend Whether this view supports sending filter links.
	 */
	public void setSupportsFilterSend(boolean supportsFilterSend) {
		this.supportsFilterSend = supportsFilterSend;
	}

	/**
	 * Determines whether this graph view supports sending details query links; if false, the view does not send any details query links.
	 * @return Whether this view supports sending details query links.
	 */
	public boolean getSupportsRequerySend() {
		return supportsRequerySend;
	}

	/**
	 * Sets whether this graph view supports sending details query links; if false, the view does not send any details query links.
	 * @param supportsRequerySend Whether this view supports sending details query links.
	 */
	public void setSupportsRequerySend(boolean supportsRequerySend) {
		this.supportsRequerySend = supportsRequerySend;
	}

	/**
	 * Determines whether this graph view supports sending brush links; if false, the view does not send any brush links.
	 * @return Whether this view supports sending brush links.
	 */
	public boolean getSupportsBrushSend() {
		return supportsBrushSend;
	}

	/**
	 * Sets whether this graph view supports sending brush links; if false, the view does not send any brush links.
	 * @param supportsBrushSend Whether this view supports sending brush links.
	 */
	public void setSupportsBrushSend(boolean supportsBrushSend) {
		this.supportsBrushSend = supportsBrushSend;
	}

	/**
	 * Determines whether this graph view supports receiving filters; if false, any filters will not be displayed.
	 * @return Whether this view supports receiving filters.
	 */
	public boolean getSupportsFilterReceive() {
		return supportsFilterReceive;
	}

	/**
	 * Sets whether this graph view supports receiving filters; if false, any filters will not be displayed.
	 * @param supportsFilterReceive Whether this view supports receiving filters.
	 */
	public void setSupportsFilterReceive(boolean supportsFilterReceive) {
		this.supportsFilterReceive = supportsFilterReceive;
	}

	/**
	 * Determines whether this graph view supports receiving details query; if false, details queries will not be displayed.
	 * @return Whether this view supports receiving details query.
	 */
	public boolean getSupportsRequeryReceive() {
		return supportsRequeryReceive;
	}

	/**
	 * Sets whether this graph view supports receiving details query; if false, details queries will not be displayed.
	 * @param supportsRequeryReceive Whether this view supports receiving details query.
	 */
	public void setSupportsRequeryReceive(boolean supportsRequeryReceive) {
		this.supportsRequeryReceive = supportsRequeryReceive;
	}

	/**
	 * Determines whether this graph view supports receiving brushes; if false, brushes will not be displayed.
	 * @return Whether this view supports receiving brushes.
	 */
	public boolean getSupportsBrushReceive() {
		return supportsBrushReceive;
	}

	/**
	 * Sets whether this graph view supports receiving brushes; if false, brushes will not be displayed.
	 * @param supportsBrushReceive Whether this view supports receiving brushes.
	 */
	public void setSupportsBrushReceive(boolean supportsBrushReceive) {
		this.supportsBrushReceive = supportsBrushReceive;
	}

	/**
	 * Determines whether this graph view supports any link; if false, a view won't be able to send or receive any logical links.
	 * @return Whether this view supports any link.
	 */
	public boolean getSupportsLinking() {
		return supportsLinking;
	}

	/**
	 * Sets whether this graph view supports any link; if false, a view won't be able to send or receive any logical links.
	 * @param supportsLinking Whether this view supports any link.
	 */
	public void setSupportsLinking(boolean supportsLinking) {
		this.supportsLinking = supportsLinking;
	}

	/**
	 * Returns a list of all valid runtime capability overrides for this view.
	 * @return A list of all valid runtime capability overrides for this view; null if none.
	 */
	public List<RuntimeCapabilityOverride> getRuntimeCapabilityOverrides() {
		return runtimeCapabilityOverrides;
	}
	
	/**
	 * Sets the valid list of runtime capability overrides for this view.
	 * @param runtimeCapabilityOverrides The list of valid runtime capability overrides.
	 */
	public void setRuntimeCapabilityOverrides(List<RuntimeCapabilityOverride> runtimeCapabilityOverrides) {
		this.runtimeCapabilityOverrides = runtimeCapabilityOverrides;
	}
	
	/**
	 * Checks to see if this indicator view is actually an infograph
	 * 
	 * @return true if this indicator view is set to be one of the infograph types
	 */
	public boolean isInfoGraphView() {
		// An empty list counts as not infograph, the same as a null list.
		return infoGraphConfigs != null && infoGraphConfigs.size() > 0;
	}
	
	/**
	 * Returns the URL to a view sample image with proper root appended.
	 * 
	 * @return the URL to a view sample image with proper root appended.
	 */
	public String getPreviewImageUrlWithRootUrl() {
		// Turns a stored path into one under the dashboard root. Assuming a root of "ctx/",
		// "/BIDashboard/img/a.gif" becomes "ctx/img/a.gif", "/img/a.gif" becomes "ctx/img/a.gif"
		// and "img/a.gif" becomes "ctx/img/a.gif".
		String imageUrl = getPreviewImageUrl();
		if ( imageUrl == null )
			imageUrl = BLANK_IMAGE;
		// The root is read on every call, not cached, so a change to the root applies at once. The
		// stripping rules below assume the root ends with a separator.
		String resourceRoot = DashboardServices.getInstance().getDashboardRoot();
		// The "/BIDashboard/" prefix must be checked before the bare "/" case, or it would stay
		// inside the result after the root.
		if ( imageUrl.startsWith("/BIDashboard/") )
			imageUrl = resourceRoot + imageUrl.substring("/BIDashboard/".length());
		else if( imageUrl.startsWith("/") )
			imageUrl = resourceRoot + imageUrl.substring(1);
		else
			imageUrl = resourceRoot + imageUrl;
		return imageUrl;
	}
	
	/**
	 * Returns the gauge view associated with the given ID of the indicator view definition.
	 * 
	 * @param id of the gauge view.
	 * @return the gauge view associated with the given ID of the indicator view definition.
	 */
	public GaugeView getGaugeView(String id) {
		// Returns the first non-null entry whose ID equals the given id. A null id matches
		// nothing, and an entry with a null ID throws NullPointerException.
		if ( gaugeViewList == null )
			return null;

		for (GaugeView gV: gaugeViewList) {
			if ( gV != null && gV.getId().equals(id) )
				return gV;
		}
		
		return null;
	}
	
	/**
	 * Returns the family of specified Display Type (runtime)
	 * @param runtime The display type (runtime).
	 * @return The display type family, or null if none is mapped.
	 */
	public String getDisplayTypeFamily(String runtime) {
		// Returns null for an unmapped display type; a null key is allowed because the default map
		// is a HashMap.
		return displayTypeFamilyMap.get(runtime);
	}	
	
}
