package com.ralnoro.bi.dashboard.domain;

import java.util.ArrayList;
import java.util.List;

import com.ralnoro.bi.dashboard.common.ObjectLocation;

/**
 * Holds per-indicator display settings and user overrides; every setter stores its argument as
 * given, with no validation or copying.
 */
public class IndicatorConfig extends com.ralnoro.bi.dashboard.domain.VersionedDomainEntityObject {
	
	private static final long serialVersionUID = 1L;

	private String store = null;
	private String userName = null;
	private int width;
	private int height;
	private String sortByRange = null;
	/**
	 * Starts as an empty list, but setRanges can replace it with null, so callers of getRanges
	 * cannot rely on a non-null result.
	 */
	private List<Range> ranges = new ArrayList<Range>();
	private ObjectLocation indicatorDefinitionLocation;
	private HyperlinkTemplate hyperlinkTemplate = null;
	private boolean alertSyncNeeded;
	/**
	 * Unlike ranges, this starts as null, so callers must handle null until setAlertConfigs is
	 * called.
	 */
	private List<AlertConfig> alertConfigs = null;
	
	/**
	 * Specify location where user overrides are stored. Only relative path elements are stored.
	 * @param store  one of the Store constants in DashboardElement
	 */

	public void setStore(String store)
	{
		this.store = store;
	}

	/**
	 * Get store location for user overrides
	 * @return one of the Store constants in DashboardElement
	 */

	public String getStore()
	{
		return store;
	}

	/**
	 * Specify user for which overrides are stored. null to store for all users
	 * of the store.
	 * @param userName
	 * @see #setStore
	 */
	 
	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	/**
	 * Get user for which overrides are store. null applies to all users of
	 * the specified store
	 * @return userName
	 */

	public String getUserName()
	{
		return userName;
	}

	/**
	 * Set indicator definition location which is stored
	 * @param indicatorDefinitionLocation
	 */
	public void setIndicatorDefinitionLocation(ObjectLocation indicatorDefinitionLocation) {
		this.indicatorDefinitionLocation = indicatorDefinitionLocation;
	}

	/**
	 * Get indicator definition location which is stored
	 * @return IndicatorDefinitionLocation
	 */
	public ObjectLocation getIndicatorDefinitionLocation() {
		return indicatorDefinitionLocation;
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
	 * Set sort by range. One of Ascending, Descending or null
	 * @param sortByRange
	 */
	public void setSortByRange(String sortByRange) {
		this.sortByRange = sortByRange;
	}

	/**
	 * Get sort by range. One of Ascending, Descending or null
	 * @return sortByRange
	 */
	public String getSortByRange() {
		return sortByRange;
	}
	
	/**
	 * Set default hyperlink for indicator
	 * @param hyperlinkTemplate
	 */
	public void setDefaultHyperlinkTemplate(HyperlinkTemplate hyperlinkTemplate) {
		this.hyperlinkTemplate = hyperlinkTemplate;
	}

	/**
	 * Get default hyperlink for indicator
	 * @return HyperlinkTemplate
	 */
	public HyperlinkTemplate getDefaultHyperlinkTemplate() {
		return hyperlinkTemplate;
	}

	/**
	 * Set list of ranges available for this indicator
	 * @param ranges
	 */
	public void setRanges(List<Range> ranges) {
		// Keeps the caller's list itself, so later changes made through either reference are
		// visible to both.
		this.ranges = ranges;
	}

	/**
	 * Return list of ranges available for this indicator
	 * @return list of ranges
	 */
	public List<Range> getRanges() {
		// Returns the stored list itself; modifying it changes this configuration directly.
		return ranges;
	}

	/**
	 * Set to true if alerts need to be synchronized for the indicator
	 */
	public void setAlertSyncNeeded(boolean alertSyncNeeded) {
		this.alertSyncNeeded = alertSyncNeeded;
	}

	/**
	 * @return true if alerts are to be synchronized for the indicator
	 */
	public boolean isAlertSyncNeeded() {
		return alertSyncNeeded;
	}

	/**
	 * Set alert configuration for indicator
	 * @param alertConfigs
	 */
	public void setAlertConfigs(List<AlertConfig> alertConfigs) {
		this.alertConfigs = alertConfigs;
	}

	/**
	 * Return alert configuration for indicator
	 * @return alertConfigs
	 */
	public List<AlertConfig> getAlertConfigs() {
		return alertConfigs;
	}

}
