/*
 * Groups a table's group-by settings, column settings, last-row highlight option and spark
 * category property, and finds a column setting by its id.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

import java.util.List;

public class TableConfig extends DashboardFrameworkEntity {
	
	private List <GroupByConfig> groupByConfigs = null;

	private List <TableColumnConfig> columnConfigs = null;

	/**
	 * A Boolean rather than a boolean, so null can mean the option was never set, as distinct from
	 * an explicit false.
	 */
	private Boolean hilightLastRow = null;
	
	private String _sparkCategoryProperty;
	
	public List <TableColumnConfig> getColumnConfigs() {
		return columnConfigs;
	}

	public void setColumnConfigs (List <TableColumnConfig> columnConfigs) {
		this.columnConfigs = columnConfigs;
	}
    
	/**
	 * Retrieves the column configuration for this TableConfig object with the 
	 * given id value. null if no such column config is found.
	 */ 
	public TableColumnConfig getColumnConfigForId (String id) {
		// Scans the columns in list order and returns the first whose id equals the argument,
		// skipping null entries and null ids; a null argument never matches, and with duplicate
		// ids the earlier column wins.
		if (columnConfigs == null) { return null; }
		for (TableColumnConfig columnConfig : columnConfigs) {
			if (columnConfig == null) { continue; }
			if (columnConfig.getColumnId() == null) { continue; }
			if (columnConfig.getColumnId().equals(id)) { return columnConfig; }
		}
		return null;
	}
	
	public List <GroupByConfig> getGroupByConfigs() {
		return groupByConfigs;
	}

	public void setGroupByConfigs(List <GroupByConfig> groupByConfigs) {
		this.groupByConfigs = groupByConfigs;
	}

	public Boolean getHilightLastRow() {
		return hilightLastRow;
	}

	public void setHilightLastRow(Boolean hilightLastRow) {
		this.hilightLastRow = hilightLastRow;
	}

	public String getSparkCategoryProperty() {
		return _sparkCategoryProperty;
	}

	public void setSparkCategoryProperty(String categoryPropertyId) {
		_sparkCategoryProperty = categoryPropertyId;
	}
}
