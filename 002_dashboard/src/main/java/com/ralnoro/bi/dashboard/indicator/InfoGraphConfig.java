package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.pdv.AxisFormat;
import com.ralnoro.bi.dashboard.pdv.AxisPolicy;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import org.apache.commons.lang.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Info graph config properties for an indicator view.
 * 
 * 
 */
public class InfoGraphConfig extends DashboardFrameworkEntity implements Cloneable {
	
	//Bump this in case data structure changes
	private static final long serialVersionUID = 1L;
	
	/**
	 * Graph output type.
	 */
	public static enum OUTPUT_TYPE {
		/**
		 * The text values are not the constant names; parse them with getEnum, not valueOf.
		 */
		HTML("INFO_GRAPH_OUTPUT_TYPE_HTML"),
		IMAGE("INFO_GRAPH_OUTPUT_TYPE_IMAGE");

		private String _outputType;
		
		OUTPUT_TYPE( String graphType ) {
			_outputType = graphType;
		}
		
		public String getText() {
			return _outputType;
		}
		
		public static boolean isValid( String text ) {
			boolean result = 
				text != null &&
				( HTML.getText().equalsIgnoreCase(text) || IMAGE.getText().equalsIgnoreCase(text) );
			return result;
		}
		
		/**
		 * Matches ignoring case, and returns null for null or unknown text, so callers must apply
		 * DEFAULT_OUTPUT_TYPE themselves.
		 */
		public static OUTPUT_TYPE getEnum(String text) {
			if ( text == null )
				return null;
			if ( HTML.getText().equalsIgnoreCase(text) )
				return HTML;
			if ( IMAGE.getText().equalsIgnoreCase(text) )
				return IMAGE;
			return null;
		}
	}
	
	//Default output type for info graphs
	public static final OUTPUT_TYPE DEFAULT_OUTPUT_TYPE = OUTPUT_TYPE.HTML;

    private static final int DEFAULT_WIDTH = 300;
    
    private static final int DEFAULT_HEIGHT = 300;
    
    private static final boolean DEFAULT_APPEND_PDV_PARAMS = false;
    
    private static final boolean DEFAULT_CAN_LOAD_PDV_ASYNC = false;
    
    //Places holders for groupBy in rowGroupBy and columnGroupBy properties for processing.
    private static final String ROW_GROUP_BY = "ROW_GROUP_BY";
    /**
     * These are the reserved IDs under which getGroupByConfig turns the raw rowGroupBy and
     * columnGroupBy strings into GroupByConfig entries.
     */
    private static final String COLUMN_GROUP_BY = "COLUMN_GROUP_BY";

	//Source type of the graph - ex.  PARAM, PDV, ...
	private String sourceType = null;
	
	//Graph output type configured for this info graph.
	private OUTPUT_TYPE outputType = DEFAULT_OUTPUT_TYPE;
	
	private int width = DEFAULT_WIDTH;
	
	private int height = DEFAULT_HEIGHT;
	
	//List of group by configs used for passing group by values to gtml generation/retrieval process.
	private List<GroupByConfig> groupByConfigs = null;
	
	//Location of the PdvHandlerConfig.
	private ObjectLocation pdvHandlerConfigLocation = null;
	
	//PdvHandlerConfig if this infograph is Pdv Based
	private PdvHandlerConfig pdvHandlerConfig = null;
	
	//Static image URL.
	private String staticImageUrl = null;
	
	//HTML template text to use with the image URL generated with staticImageUrl.
	private String templateText = null;
	
	//Location of the GTML file for this info graph
	private ObjectLocation gtmlLocation = null;

	//Content of the GTML file for this info graph as configured for this infograph
	private String gtmlContent = null;
	
	//Content of the GTML file for this info graph as resolved for this infograph 
	//(primarily by applying the groupBy properties)
	private String resolvedGtmlContent = null;

	//Whether the params used for initiating the request are applied to
	//this indicator
	private boolean appendPdvParams = DEFAULT_APPEND_PDV_PARAMS;

	//Whether PDV data can load asynchronously
	private boolean canLoadPdvAsync = DEFAULT_CAN_LOAD_PDV_ASYNC;
	
	//Channel that the PdvHandler will use for populating the data.
	private String channel = null;
	
	private String lookupName = null;
	
	private String url = null;
	
	private String columnGroupBy = null;
	
	private String rowGroupBy    = null;

	private List<GraphDataSeriesRole> dataSeriesProps = null;
	
	private List<GraphDataSeriesRole> categoryProps = null;
	
	private List<GraphGaugeRole> graphRoleListList = null;
	
	private List<AxisFormat> axisFormats = null;
	
	private List<AxisPolicy> axisPolicies = null;
	
	private List<ExtendedAttribute> extendedAttributes = null;
	
	private boolean allowSorting = true;
	
	private String sortField;
	
	private String sortDirection;
	
	private String graphSkin = null;
	
	/**
	 * Sets the source type of the graph.
	 * 
	 * @param sourceType The source type of the graph.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	
	/**
	 * Returns the source type of the graph.
	 * 
	 * @return The source type of the graph.
	 */
	public String getSourceType() {
		return sourceType;
	}

	/**
	 * Sets the output type of the graph.
	 * 
	 * @param outputType The output type of the graph.
	 */
	public void setOutputType(OUTPUT_TYPE outputType) {
		this.outputType = outputType;
	}
	
	/**
	 * Returns the output type of the graph.
	 * 
	 * @return The output type of the graph.
	 */
	public OUTPUT_TYPE getOutputType() {
		return outputType;
	}

	/**
	 * Sets the width of the graph.
	 * 
	 * @param width The width of the graph.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Returns the width of the graph.
	 * 
	 * @return The width of the graph.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Sets the height of the graph.
	 * 
	 * @param height The height of the graph.
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Returns the height of the graph.
	 * 
	 * @return The height of the graph.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Sets the list of group by configs for use by the info graph view.
	 * 
	 * @param groupByConfigs list containing the group by configs.
	 */
	public void setGroupByConfigs(List<GroupByConfig> groupByConfigs) {
		this.groupByConfigs = groupByConfigs;
	}
	
	/**
	 * Returns the list containing the group by configs for the info graph.
	 * 
	 * @return the list containing the group by configs for the info graph.
	 */
	public List<GroupByConfig> getGroupByConfigs() {
		return groupByConfigs;
	}

	/**
	 * Returns the location of the pdv handler config.
	 * 
	 * @return The location of the pdv handler config.
	 */
	public ObjectLocation getPdvHandlerConfigLocation() {
		return pdvHandlerConfigLocation;
	}
	
	/**
	 * Sets the location of the pdv handler config.
	 * 
	 * @param location  The location of the pdv handler config.
	 */
	public void setPdvHandlerConfigLocation(ObjectLocation location) {
		pdvHandlerConfigLocation = location;
	}
	
	public void setPdvHandlerConfig(PdvHandlerConfig config) {
		pdvHandlerConfig = config;
	}
	
	/**
	 * The first call with no config set asks PdvManager for one using the stored location. A null
	 * result is not cached, so later calls try the lookup again.
	 */
	public PdvHandlerConfig getPdvHandlerConfig() {
		// Lazy load the PdvHandlerConfig on first access.
		if ( pdvHandlerConfig == null ) {
			PdvManager pdvMgr = PdvManager.getInstance();
			if ( pdvMgr != null ) {
				pdvHandlerConfig = pdvMgr.getPdvHandlerConfig(getPdvHandlerConfigLocation());
			}
		}
		
		return pdvHandlerConfig;
	}
	
	public void setAppendPdvParams(boolean b) {
		appendPdvParams = b;
	}
	
	public boolean getAppendPdvParams() {
		return appendPdvParams;
	}
	
	public void setCanLoadPdvAsync(boolean b) {
		canLoadPdvAsync = b;
	}
	
	public boolean getCanLoadPdvAsync() {
		return canLoadPdvAsync;
	}

	/**
	 * Returns the location of the GTML file for config usage.
	 * 
	 * @return The location of the GTML file for config usage.
	 */
	public ObjectLocation getGtmlLocation() {
		return gtmlLocation;
	}
	
	/**
	 * Sets the location of the GTML file for config usage.
	 * 
	 * @param location The location of the GTML file for config usage.
	 */
	public void setGtmlLocation(ObjectLocation location) {
		// Setting a location clears any content given through setGtml and loads it again at once.
		// Order matters: setGtml must be called after this, or its value is lost.
		gtmlLocation = location;
		
		//Discard any previously loaded content.
		gtmlContent = null;
		
		//Default to retrieving the gtml content if gtmlLocation is set.
		getGtml();
	}

	/**
	 * Returns the GTML file for config usage.
	 * 
	 * @return The GTML file for config usage.
	 */
	public String getGtml() {
		// Content is fetched only when a non-null location is set. If IndicatorManager cannot be
		// obtained, or returns null, this gives null and tries again on the next call.
		if ( gtmlContent == null && usesGtml()) {
			IndicatorManager indicatorMgr = null;
			try {
				indicatorMgr = IndicatorManager.getInstance();
			} catch (Exception e) {
				//IndicatorManager not available; leave the content unset.
			}
			
			if ( indicatorMgr != null )
				gtmlContent = indicatorMgr.getGtml(getGtmlLocation());
		}
		
		return gtmlContent;
	}
	
	/**
	 * Sets the GTML file for config usage.
	 * 
	 * @param gtml The GTML file for config usage.
	 */
	public void setGtml(String gtml) {
		gtmlContent = gtml;
	}
	
	/**
	 * Returns the GTML that will be used by the indicator. This value is resolved 
	 * based on the values passed back on from the client.
	 * 
	 * @return The GTML that will be used by the indicator. 
	 */
	public String getResolvedGtml() {
		return resolvedGtmlContent;
	}
	
	/**
	 * Sets the GTML that will be used by the indicator.
	 * 
	 * @param resolvedGtml The GTML that will be used by the indicator.
	 */
	public void setResolvedGtml(String resolvedGtml) {
		resolvedGtmlContent = resolvedGtml;
	}
	
	/**
	 * Sets the channel that the PdvHandler will use for populating the data.
	 * 
	 * @param channel that the PdvHandler will use for populating the data.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	/**
	 * Returns the channel that the PdvHandler will use for populating the data for the indicator.
	 * 
	 * @return the channel that the PdvHandler will use for populating the data for the indicator.
	 */
	public String getChannel() {
		return channel;
	}
	
	public void setLookupName(String lookupName) {
		this.lookupName = lookupName;
	}
	
	public String getLookupName() {
		return lookupName;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Sets the column group by.
	 * 
	 * @param groupBy The column group by.
	 */
	public void setColumnGroupBy(String groupBy) {
		this.columnGroupBy = groupBy;
	}
	
	/**
	 * Returns the column group by.
	 * 
	 * @return  The column group by.
	 */
	public String getColumnGroupBy() {
		return columnGroupBy;
	}
	
	
	/**
	 * Sets the row group by.
	 * 
	 * @param groupBy The row group by.
	 */
	public void setRowGroupBy(String groupBy) {
		this.rowGroupBy = groupBy;
	}
	
	/**
	 * Returns the row group by.
	 * 
	 * @return  The row group by.
	 */
	public String getRowGroupBy() {
		return rowGroupBy;
	}
	
	/**
	 * Sets the list of source roles for the data series role in a graph type, where each role is paired
	 * with a relevant property field.
	 *  
	 * @param props  The list of GraphDataSeriesRole objects specifying source roles for the data series and their
	 *               associated properties.
	 */
	public void setDataSeriesSourceRoleProperties(List<GraphDataSeriesRole> props) {
		this.dataSeriesProps = props;
	}
	
	/**
	 * Returns the list of  GraphDataSeriesRole objects specifying source roles for the data series and their
	 * associated properties.
	 * 
	 * @return  The list of  GraphDataSeriesRole
	 */
	public List<GraphDataSeriesRole> getDataSeriesSourceRoleProperties() {
		return dataSeriesProps;
		
	}
	
	/**
	 * Sets the list of source roles for the category role in a graph type, where each role is paired
	 * with a relevant property field.
	 *  
	 * @param props The list of GraphDataSeriesRole objects specifying source roles for the category and their
	 *               associated properties.
	 */
	public void setCategorySourceRoleProperties(List<GraphDataSeriesRole> props) {
		this.categoryProps = props;
	}
	
	/**
	 * Returns the list of  GraphDataSeriesRole objects specifying source roles for the category and their associated properties.
	 * 
	 * @return  The list of  GraphDataSeriesRole
	 */
	public List<GraphDataSeriesRole> getCategorySourceRoleProperties() {
		return categoryProps;
		
	}
	
	/**
	 * Sets the list of source roles for the gauge role in a graph type, where each role is paired
	 * with a relevant property field.
	 *  
	 * @param graphRoleListList The list of GraphGaugeRole
	 */
	public void setGaugeRoleList(List<GraphGaugeRole> graphRoleListList) {
		this.graphRoleListList = graphRoleListList;
	}
	
	/**
	 * Returns the list of gauge role objects specifying source data roles for specific graph types and their associated properties.
	 * 
	 * @return  The list of GraphGaugeRole
	 */
	public List<GraphGaugeRole> getGaugeRoleList() {
		return graphRoleListList;
		
	}	
	
	/**
	 * Sets the list of axis formats for the graph. The list contains axis roles paired with a relevant
	 * format.
	 *  
	 * @param formatList The list of axis formats
	 */
	public void setAxisFormats(List<AxisFormat> formatList) {
		this.axisFormats = formatList;
	}
	
	/**
	 * Returns the list of axis roles and their formats for the info graph.
	 * 
	 * @return  The list of  axis formats
	 */
	public List<AxisFormat> getAxisFormats() {
		return axisFormats;
		
	}
	
	/**
	 * Returns the group by property for the specified group by type if one exists.
	 * 
	 * @param groupBy The group by type.
	 * @return The group by property for the specified group by type if one exists.
	 */
	public String getGroupByProperty( String groupBy ) {
		GroupByConfig  groupByConfig = getGroupByConfig(groupBy);
		
		// The marker "NONE_ID_123456789" means no selection and is returned as null; the role
		// lookups below treat it the same way.
		return groupByConfig != null && groupByConfig.getGroupByProperty() != null && 
		       !groupByConfig.getGroupByProperty().equals("NONE_ID_123456789") ? 
		       groupByConfig.getGroupByProperty() : null;
	}
	
	/**
	 * Returns the groupBy config for the specified group by type.
	 * 
	 * @param id The group by type.
	 * @return The groupBy config for the specified group by type.
	 */
	public GroupByConfig getGroupByConfig( String id ) {
		//Verify
		if ( id == null )
			return null;
		
		//Are we accessing a predefined config?
		if ( groupByConfigs != null ) {
			// A config ID that was already stored wins over the raw rowGroupBy and columnGroupBy
			// strings. A null list entry would throw NullPointerException here.
			for ( GroupByConfig config : groupByConfigs ) {
				String configId = config.getId();
				
				if ( configId != null && configId.equals(id) )
					return config;
			}
		}
 
		//If this groupBy field was set during construction, create and store a GroupByConfig
		if ( COLUMN_GROUP_BY.equals(id) && columnGroupBy != null ) {
			GroupByConfig someGroupBy = new GroupByConfig();
			someGroupBy.setId(COLUMN_GROUP_BY);
			someGroupBy.setGroupByProperty(columnGroupBy);
			// The raw string is cleared once it becomes a stored config, so later lookups find the
			// config and do not build a new one. After this call getColumnGroupBy returns null.
			columnGroupBy = null;
			setGroupByConfig(COLUMN_GROUP_BY, someGroupBy);
			return someGroupBy;
		}
		
		if ( ROW_GROUP_BY.equals(id) && rowGroupBy != null ) {
			GroupByConfig someGroupBy = new GroupByConfig();
			someGroupBy.setId(ROW_GROUP_BY);
			someGroupBy.setGroupByProperty(rowGroupBy);
			// Clearing the raw string here makes the change happen only once; after this call
			// getRowGroupBy returns null.
			rowGroupBy = null;
			setGroupByConfig(ROW_GROUP_BY, someGroupBy);
			return someGroupBy;
		}
		
		return null;
	}

	/**
	 * Adds/replaces the specified groupBy config.
	 * 
	 * @param id The id of the groupBy config. 
	 * @param groupBy The group by type.
	 */
	public void setGroupByConfig( String id, GroupByConfig groupBy ) {
		//Verify
		if ( groupBy == null )
			return;

		//Set the id
		groupBy.setId(id);
		
		// Replaces the entry whose ID matches, or else adds one, so each ID stays unique. This
		// overwrites the passed object's ID, and a null id always leads to an add.
		if ( groupByConfigs == null )
			groupByConfigs = new ArrayList<GroupByConfig>();
		
		//Check to see if the passed in groupBy is already here
		for ( int i = 0; i < groupByConfigs.size(); i++ ) {
			GroupByConfig someGroupBy = groupByConfigs.get(i);
			
			String someId = someGroupBy.getId();
			
			//Found it.  Replace it.
			if ( someId != null && someId.equals(id) ) {
				groupByConfigs.set(i, groupBy);
				return;
			}
		}
		
		//Didn't find passed in config, so just add it in.
		groupByConfigs.add(groupBy);
	}
	
	/**
	 * Method to lookup the data series property mapped to a role.
	 * @param role The role to look up.
	 * @return The mapped property, or null if none.
	 */
	public String getDataSeriesPropertyForRole(String role){
		String prop = null;
		
		if (dataSeriesProps == null || role == null)
			return prop;
		
		for (GraphDataSeriesRole dataSeriesRole : dataSeriesProps) {
			if (role.equals(dataSeriesRole.getId())){
				prop = dataSeriesRole.getDataSeriesProperty();
				// Returns the property for the first role with a matching ID, with the
				// no-selection marker turned into null.
				prop = (prop == null) ? null : ( (prop.equals("NONE_ID_123456789")) ? null : prop);
				break;
			}
				
		}
		
		return prop;		
	}

	/**
	 * Method to lookup the category property mapped to a role.
	 * @param role The role to look up.
	 * @return The mapped property, or null if none.
	 */
	public String getCategoryPropertyForRole(String role){
		String prop = null;
		
		if (categoryProps == null || role == null)
			return prop;
		
		for (GraphDataSeriesRole categoryRole : categoryProps) {
			if (role.equals(categoryRole.getId())){
				prop = categoryRole.getDataSeriesProperty();
				prop = (prop == null) ? null : ( (prop.equals("NONE_ID_123456789")) ? null : prop);
				break;
			}
				
		}
		
		return prop;		
	}
	
	/**
	 * Method to lookup the extended attribute's value mapped to a role.
	 * @param role The role to look up.
	 * @return The mapped value, or null if none.
	 */
	public String getExtendedAttributeValueForRole(String role){
		String attr = null;
		
		if (extendedAttributes == null || role == null)
			return attr;
		
		for (ExtendedAttribute extendedAttribute : extendedAttributes) {
			if (role.equals(extendedAttribute.getId())){
				attr = extendedAttribute.getValue();
				attr = (attr == null) ? null : ( (attr.equals("NONE_ID_123456789")) ? null : attr);
				break;
			}
				
		}
		
		return attr;		
	}
		
	
	/**
	 * Method to lookup the axis format mapped to a role.
	 * @param role The role to look up.
	 * @return The mapped format, or null if none.
	 */
	public String getAxisFormatForRole(String role){
		String format = null;
		
		if (axisFormats == null || role == null)
			return format;
		
		for (AxisFormat axisFormat : axisFormats) {
			if (role.equals(axisFormat.getId())){
				format = axisFormat.getFormat();
				format = (format == null) ? null : ( (format.equals("NONE_ID_123456789")) ? null : format);
				break;
			}
				
		}
		
		return format;		
	}
	
	/**
	 * The clone is a deep copy made by serialization, so every field it reaches must be
	 * Serializable. A lazily loaded GTML or PDV config is copied in whatever state it has.
	 */
	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "CN_IDIOM_NO_SUPER_CALL", justification = "Clone by serialization")
	public Object clone() throws CloneNotSupportedException {
	    return SerializationUtils.clone(this);
	}

	public String getStaticImageUrl() {
		return staticImageUrl;
	}

	public void setStaticImageUrl(String staticImageUrl) {
		this.staticImageUrl = staticImageUrl;
	}

	public String getTemplateText() {
		return templateText;
	}

	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}

	public List<ExtendedAttribute> getExtendedAttributes() {
		return extendedAttributes;
	}

	public void setExtendedAttributes(List<ExtendedAttribute> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}
	
	/**
	 * Determines whether GTML is used or not for the InfoGraph Config
	 * 
	 * @return true if GTML was provided for Indicator
	 */
	public boolean usesGtml() {
		// A location that is present but reports isNull() counts as no GTML, so getGtml does not
		// try to fetch it.
		if (gtmlLocation != null && !gtmlLocation.isNull()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getAllowSorting() {
		return allowSorting;
	}

	public void setAllowSorting(boolean allowSorting) {
		this.allowSorting = allowSorting;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public String getGraphSkin() {
		return graphSkin;
	}

	public void setGraphSkin(String graphSkin) {
		this.graphSkin = graphSkin;
	}

	public List<AxisPolicy> getAxisPolicies() {
		return axisPolicies;
	}

	public void setAxisPolicies(List<AxisPolicy> axisPolicies) {
		this.axisPolicies = axisPolicies;
	}

}
