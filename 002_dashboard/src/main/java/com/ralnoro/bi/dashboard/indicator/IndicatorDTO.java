package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.alert.AlertConfigInfo;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.svcs.form.dto.GroupDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Data transfer object which is used to send indicator definition and data related
 * information to a client. It can also be used to transfer properties relating to 
 * ranges, hyperlinks and alert configuration information for a client/server transaction.
 */
public class IndicatorDTO implements Serializable
{    
	private static final long serialVersionUID = 1L;
	private String name;
	private String displayType;
    /**
     * The default size is 100 by 100 until set.
     */
    private int defaultWidth = 100;
    private int defaultHeight = 100;

	private AlertConfigInfo[] alertInfos = null;
	private ClassifiedDataPointDTO[] dto = null;
	/**
	 * Ranges start as an empty list; the setter may replace it with null.
	 */
	private List<Range> ranges = new ArrayList<Range>();
	private TableConfig tableConfig;
	private InfoGraphConfig infoGraphConfig = null; 
	private ObjectLocation dataModelLocation = null;
	/**
	 * Timestamps default to 0 until a caller sets them.
	 */
	private long dataModelTimestamp = 0L;
	private DataSet dataSet = null;
	private GroupDTO promptGroup = null;
	private long indicatorDefTimestamp = 0L;
	private long indicatorDataTimestamp = 0L;
	
	// This is a place holder for the default template, the same
	// template used for all data points.
	private HyperlinkTemplate hyperlinkTemplate;

	public HyperlinkTemplate getHyperlinkTemplate() {
		return hyperlinkTemplate;
	}

	public void setHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate) {
		this.hyperlinkTemplate = hyperlinkTemplate;
	}

	public ObjectLocation getDataModelLocation() {
		return dataModelLocation;
	}

	public void setDataModelLocation(ObjectLocation dataModelLocation) {
		this.dataModelLocation = dataModelLocation;
	}
	
	public InfoGraphConfig getInfoGraphConfig() {
		return infoGraphConfig;
	}

	public void setInfoGraphConfig(InfoGraphConfig infoGraphConfig) {
		this.infoGraphConfig = infoGraphConfig;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Get the list of notification objects
	 * @return a list of notification objects
	 */
	public AlertConfigInfo[] getAlertConfigInfo()
	{
		return alertInfos;
	}
	
	/**
	 * Get the notification object specified by the index
	 * @param index the index of the notification
	 * @return the notification object at the index
	 */
	public AlertConfigInfo getAlertConfigInfo(final int index)
	{
		// No bounds or null check: throws when the array is unset or the index is out of range.
		return alertInfos[index];
	}

	/**
	 * Set the array of alert configuration info objects. The passed in
	 * array is stored directly.
	 * @param alertConfigInfo
	 */
	public void setAlertConfigInfo(final AlertConfigInfo[] alertConfigInfo)
	{
		// The array is stored without copying, so later changes by the caller show through.
		alertInfos = alertConfigInfo;
	}

	/**
	 * Set the notification configuration object in the internal list at
	 * the specified index.
	 * @param index the position of the notification to be set internally
	 */
	public void setAlertConfigInfo(final int index, final AlertConfigInfo alertConfigInfo)
	{
		// Requires the array to be set first and large enough; this never grows it.
		alertInfos[index] = alertConfigInfo;
	}

	/**
	 * Get the list of ClassifiedDataPoints
	 * @return an array of ClassfiedDataPoints
	 */
	public ClassifiedDataPointDTO[] getClassifiedDataPointDtos()
	{
		return dto;
	}

	/**
	 * Set the array of ClassifiedDataPoints
	 * @param dtos
	 */
	public void setClassifiedDataPointDtos(final ClassifiedDataPointDTO[] dtos)
	{
		this.dto = dtos;
	}
	/**
	 * Get the list of ranges
	 * @return a list of ranges
	 */
	public List<Range> getRanges()
	{
		return ranges;
	}
	
	/**
	 * Set the list of ranges
	 * @param ranges
	 */
	public void setRanges(List<Range> ranges)
	{
		this.ranges = ranges;
	}
	
	public DataSet getDataSet()
	{
		return this.dataSet;
	}
	
	public void setDataSet(DataSet ds)
	{
		this.dataSet = ds;
	}
	
	public String getDisplayType()
	{
		return this.displayType;
	}
	
	public void setDisplayType(String displayType)
	{
		this.displayType = displayType;
	}
    
	public int getDefaultWidth() {
        return this.defaultWidth;
    }
	
    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }
    
    public int getDefaultHeight() {
        return this.defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }
    
	public GroupDTO getPromptGroup()
	{
		return promptGroup;
	}
	
	public void setPromptGroup(GroupDTO promptGroup)
	{
		this.promptGroup = promptGroup;
	}
	
	/**
	 * Updates the timestamp of the associated model configuration since it was last saved
	 * @param timestamp
	 */
	public void setDataModelTimestamp(long timestamp)
	{
		this.dataModelTimestamp = timestamp;
	}
	
	/**
	 * Gets the timestamp of the associated model configuration since it was last saved
	 * @return timestamp
	 */
	public long getDataModelTimestamp()
	{
		return this.dataModelTimestamp;
	}
	
	/**
	 * Updates the timestamp of the indicator definition which the DTO has info from
	 * @param defTimestamp
	 */
	public void setIndicatorDefTimestamp(long defTimestamp)
	{
		this.indicatorDefTimestamp = defTimestamp;
	}
	
	/**
	 * Gets the timestamp of the indicator definition which the DTO has info from
	 * @return timestamp
	 */
	public long getIndicatorDefTimestamp()
	{
		return this.indicatorDefTimestamp;
	}
	
    /**
     * Sets the timestamp corresponding to data being fetched
     * @param indicatorDataTimestamp
     */
	public void setIndicatorDataTimestamp(long indicatorDataTimestamp)
	{
		this.indicatorDataTimestamp = indicatorDataTimestamp;
	}
	
	/**
	 * Gets the timestamp of the data
	 * @return the timestamp
	 */
	public long getIndicatorDataTimestamp()
	{
		return this.indicatorDataTimestamp;
	}
	
	public TableConfig getTableConfig() {
		return tableConfig;
	}
	
	/**
	 * Sets the Table
	 * @param tableConfig contains configuration information for the table
	 */
	public void setTableConfig(TableConfig tableConfig) {
		this.tableConfig = tableConfig;
	}
}
