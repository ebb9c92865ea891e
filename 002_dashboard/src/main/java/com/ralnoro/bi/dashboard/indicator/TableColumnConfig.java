/*
 * Holds the display settings of one table column as plain properties: column and property ids,
 * aggregate function, format, range data sources, width, label and two hide flags.
 */
package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

public class TableColumnConfig extends DashboardFrameworkEntity {

	/**
	 * Fixed identifier used by Java serialization; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = -7012212993800902192L;

	/**
	 * Key that TableConfig.getColumnConfigForId compares with equals; a column whose id is null is
	 * never found there.
	 */
	private String _columnId;

    private String _propertyId;
	
	private String _aggregateFunction;

    private String _format;
    
	private String _rangeDataSource;
	
	private String _secondaryRangeDataSource;
	
	/**
	 * Width is kept as free text, so nothing here checks its unit or format.
	 */
	private String _columnWidth;
	
	private String _columnLabel;
	
	/**
	 * Both hide flags default to false, so neither kind of hiding applies unless its setter is
	 * called with true.
	 */
	private boolean _hideWhenUnzoomed = false;
	
	private boolean _hideGaugeLabel = false;
	
	public boolean getHideGaugeLabel() {
		return _hideGaugeLabel;
	}

	public void setHideGaugeLabel(boolean hideGaugeLabel) {
		this._hideGaugeLabel = hideGaugeLabel;
	}

	public boolean getHideWhenUnzoomed() {
		return _hideWhenUnzoomed;
	}

	public void setHideWhenUnzoomed(boolean mHideWhenUnzoomed) {
		this._hideWhenUnzoomed = mHideWhenUnzoomed;
	}

	public String getColumnLabel() {
		return _columnLabel;
	}

	public void setColumnLabel(String columnLabel) {
		this._columnLabel = columnLabel;
	}

	public String getColumnWidth() {
		return _columnWidth;
	}

	public void setColumnWidth(String columnWidth) {
		this._columnWidth = columnWidth;
	}

	public String getRangeDataSource() {
		return _rangeDataSource;
	}

	public void setRangeDataSource(String rangeDataSource) {
		this._rangeDataSource = rangeDataSource;
	}

	public String getSecondaryRangeDataSource() {
		return _secondaryRangeDataSource;
	}

	public void setSecondaryRangeDataSource(String secondaryRangeDataSource) {
		this._secondaryRangeDataSource = secondaryRangeDataSource;
	}
	
	public String getColumnId() {
		return _columnId;
	}

	public void setColumnId(String mColumnId) {
		this._columnId = mColumnId;
	}
	
	public String getPropertyId() {
		return _propertyId;
	}

	public void setPropertyId(String mPropertyId) {
		this._propertyId = mPropertyId;
	}
	
	public String getAggregateFunction() {
		return _aggregateFunction;
	}

	public void setAggregateFunction(String mAggregateFunction) {
		this._aggregateFunction = mAggregateFunction;
	}
	
	public String getFormat() {
		return _format;
	}
	
	public void setFormat(String format) {
		this._format = format;
	}

}
