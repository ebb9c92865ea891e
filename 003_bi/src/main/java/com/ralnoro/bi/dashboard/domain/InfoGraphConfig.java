package com.ralnoro.bi.dashboard.domain;

import java.util.List;

import com.ralnoro.bi.dashboard.common.ExtendedAttribute;
import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * Holds the rendering configuration for an info graph. Every list field starts as null, and each
 * getter returns null until its setter is called.
 */
public class InfoGraphConfig extends DomainEntityObject {

	private static final long serialVersionUID = 1L;
	
	private String sourceType = null;
	private String outputType = null;

	private int width;
	private int height;
	private List<GroupByConfig> groupByConfigs;
	
	private ObjectLocation pdvHandlerConfigLocation;
	
	private ObjectLocation gtmlLocation;
	/**
	 * Set separately from gtmlLocation; changing the location leaves this content as it was.
	 */
	private String resolvedGtmlContent;
	
	private String staticImageUrl;
	private String templateText;

	/**
	 * Boolean fields default to false until their setters are called.
	 */
	private boolean appendPdvParams;
	private boolean canLoadPdvAsync;
	private String channel;
	private String lookupName;
	private String url;

	private String graphSkin;
	
	/**
	 * The category and data series role lists have the same element type but are kept in separate
	 * fields with their own accessors.
	 */
	private List<GraphDataSeriesRole> categoryProps;
	private List<GraphDataSeriesRole> dataSeriesProps;
	/**
	 * Read and written through getGaugeRoleList and setGaugeRoleList, which do not match this
	 * field name.
	 */
	private List<GraphGaugeRole> graphRoleListList;
	
	private List<AxisFormat> axisFormats;
	private List<AxisPolicy> axisPolicies;
	
	private List<ExtendedAttribute> extendedAttributes;
	
	private boolean allowSorting;
	private String sortField;
	private String sortDirection;

	private String columnGroupBy;
	private String rowGroupBy;	
	
	
	public void setSourceType(String dataSourceType)
	{
		sourceType=dataSourceType;
	}
	
	public String getSourceType()
	{
		return sourceType;
	}
	
	public void setOutputType(String newDataOutputType)
	{
		outputType = newDataOutputType;
	}
	
	public String getOutputType()
	{
		return outputType;
	}
	
	/**
	 * Set default width
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Get default width
	 * @return width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Set default height
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Get default height
	 * @return height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set the specified groupByConfigs for element
	 * @param groupByConfigs
	 */
	public void setGroupByConfigs(List<GroupByConfig> groupByConfigs) {
		this.groupByConfigs = groupByConfigs;
	}

	/**
	 * @return list of groupByConfigs for the element
	 */
	public List<GroupByConfig> getGroupByConfigs() {
		return groupByConfigs;
	}

	public ObjectLocation getPdvHandlerConfigLocation() {
		return pdvHandlerConfigLocation;
	}
	
	public void setPdvHandlerConfigLocation(ObjectLocation pdvHandlerConfigLocation) {
		this.pdvHandlerConfigLocation = pdvHandlerConfigLocation;
	}
	
	public ObjectLocation getGtmlLocation() {
		return gtmlLocation;
	}
	
	public void setGtmlLocation(ObjectLocation gtmlLocation) {
		this.gtmlLocation = gtmlLocation;
	}
	
	/**
	 * The accessor is named ResolvedGtml while the field is resolvedGtmlContent; persistence keyed
	 * on property names sees resolvedGtml.
	 */
	public String getResolvedGtml() {
		return resolvedGtmlContent;
	}
	public void setResolvedGtml(String resolvedGtmlContent) {
		this.resolvedGtmlContent = resolvedGtmlContent;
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
	
	
	public void setAppendPdvParams(boolean appendPdvParams)
	{
		this.appendPdvParams = appendPdvParams;
	}
	
	/**
	 * Gets the appendPdvParametes
	 * @return appendPdvParams boolean indicating whether to append PDV Params
	 */
	public boolean getAppendPdvParams() {
		return appendPdvParams;
	}
	
	public void setCanLoadPdvAsync(boolean canLoadPdvAsync) {
		this.canLoadPdvAsync = canLoadPdvAsync;
	}
	public boolean getCanLoadPdvAsync() {
		return canLoadPdvAsync;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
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
	
	
	public String getGraphSkin() {
		return graphSkin;
	}
	
	public void setGraphSkin(String graphSkin) {
		this.graphSkin = graphSkin;
	}

	/**
	 * Stores the caller's list itself; no copy is made.
	 */
	public void setCategorySourceRoleProperties(List<GraphDataSeriesRole> propertyList)
	{
		categoryProps=propertyList;
	}
	
	public List<GraphDataSeriesRole> getCategorySourceRoleProperties()
	{
		return categoryProps;
	}
	
	public void setDataSeriesSourceRoleProperties(List<GraphDataSeriesRole> propertyList)
	{
		dataSeriesProps=propertyList;
	}
	
	public List<GraphDataSeriesRole> getDataSeriesSourceRoleProperties()
	{
		return dataSeriesProps;
	}
	
	public void setGaugeRoleList(List<GraphGaugeRole> graphRoleListList)
	{
		this.graphRoleListList=graphRoleListList;
	}
	
	public List<GraphGaugeRole> getGaugeRoleList()
	{
		return graphRoleListList;
	}
	
	public void setAxisFormats(List<AxisFormat> formatList)
	{
		axisFormats=formatList;
	}
	
	public List<AxisFormat> getAxisFormats()
	{
		return axisFormats;
	}

	public List<AxisPolicy> getAxisPolicies() {
		return axisPolicies;
	}

	public void setAxisPolicies(List<AxisPolicy> axisPolicies) {
		this.axisPolicies = axisPolicies;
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
	
	public void setExtendedAttributes(List<ExtendedAttribute> nativeAttributes) {
		// The argument is stored as given; a null clears the attributes.
		this.extendedAttributes = nativeAttributes;
	}

	/**
	 * Get if the viaualization can be sorted by some field
	 * @return true if sorting can be performed on visualizations, false otherwise
	 */
	public boolean getAllowSorting() {
		return allowSorting;
	}

	/**
	 * Set whether sorting is enable for the visualizations. 
	 * @param allowSorting true if sorting needs to be allowed, false otherwise.
	 */
	public void setAllowSorting(boolean allowSorting) {
		this.allowSorting = allowSorting;
	}
	
	/**
	 * Get the field on which the sorting needs to be performed.
	 * @return the name of the field on which sorting is to be performed.
	 */
	public String getSortField() {
		return sortField;
	}
	
	/**
	 * Set the field on which the sorting needs to be performed.
	 * @param sortField the name of the field on which sorting is to be performed.
	 */
	public void setSortField(String sortField) {
		this.sortField = sortField;
	}
	
	/**
	 * Get the sort direction
	 * @return the sort direction. Either ascending or descending
	 */
	public String getSortDirection() {
		return sortDirection;
	}
	
	/**
	 * Set the sort direction
	 * @param sortDirection the sort direction. Either ascending or descending
	 */
	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public void setColumnGroupBy(String columnGroupBy)
	{
		this.columnGroupBy=columnGroupBy;
	}
	
	public String getColumnGroupBy()
	{
		return columnGroupBy;
	}
	
	public void setRowGroupBy(String rowGroupBy)
	{
		this.rowGroupBy=rowGroupBy;
	}
	
	public String getRowGroupBy()
	{
		return rowGroupBy;
	}
	
}
