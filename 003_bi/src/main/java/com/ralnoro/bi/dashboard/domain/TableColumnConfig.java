package com.ralnoro.bi.dashboard.domain;

/**
 * Configuration of a single table column.
 */
public class TableColumnConfig extends DomainEntityObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Every string field stays null until it is set, and none is validated here.
     */
    private String _columnId;
    private String _propertyId;
    private String _aggregateFunction;
    private String _format;
    /**
     * The primary and secondary range sources are ids and are not resolved here.
     */
    private String _rangeDataSource;
    private String _secondaryRangeDataSource;
    /**
     * The width is kept as a string, so its unit or format is up to the consumer.
     */
    private String _columnWidth;
    private String _columnLabel;
    /**
     * Both flags default to false, so a column shows its gauge label and stays visible when the
     * dashboard is unzoomed.
     */
    private boolean _hideWhenUnzoomed = false;
    
    private boolean _hideGaugeLabel = false;
    
    /**
     * Get whether or not to hide the gauge label for the column
     * @return true to hide the gauge label in the column
     */
    public boolean getHideGaugeLabel() {
		return _hideGaugeLabel;
	}

    /**
     * Set whether or not to hide the gauge label for the column
     * @param hideGaugeLabel - set whether or not to hide the gauge label in the column
     */
	public void setHideGaugeLabel(boolean hideGaugeLabel) {
		_hideGaugeLabel = hideGaugeLabel;
	}

	/**
	 * @return true to hide column when the parent dashboard is not zoomed
	 */
    public boolean getHideWhenUnzoomed()
    {
        return _hideWhenUnzoomed;
    }

    /**
     * @param hideWhenUnzoomed
     *      true to hide column when the parent dashboard is not zoomed
     */
    public void setHideWhenUnzoomed(boolean hideWhenUnzoomed)
    {
        this._hideWhenUnzoomed = hideWhenUnzoomed;
    }

    /**
     * @return column label
     */
    public String getColumnLabel()
    {
        return _columnLabel;
    }

    /**
     * @param columnLabel
     *      column label
     */
    public void setColumnLabel(String columnLabel)
    {
        this._columnLabel = columnLabel;
    }

    /**
     * @return column width
     */
    public String getColumnWidth()
    {
        return _columnWidth;
    }

    /**
     * @param width
     *      column width
     */
    public void setColumnWidth(String width)
    {
        this._columnWidth = width;
    }

    /**
     * @return the id of the primary range data source
     */
    public String getRangeDataSource()
    {
        return _rangeDataSource;
    }

    /**
     * @param rangeDataSource
     *            the id of the primary range data source
     */
    public void setRangeDataSource(String rangeDataSource)
    {
        _rangeDataSource = rangeDataSource;
    }

    /**
     * @return the id of the secondary range data source
     */
    public String getSecondaryRangeDataSource()
    {
        return _secondaryRangeDataSource;
    }

    /**
     * @param secondaryRangeDataSource
     *            the id of the secondary range data source
     */
    public void setSecondaryRangeDataSource(String secondaryRangeDataSource)
    {
        _secondaryRangeDataSource = secondaryRangeDataSource;
    }

    /**
     * 
     * @return columnId
     *      the id of the column
     */
    public String getColumnId()
    {
        return _columnId;
    }
    
    /**
     * 
     * @param columnId
     *       the column's id
     */
    public void setColumnId(String columnId)
    {
        _columnId = columnId;
    }

    /**
     * 
     * @return PropertyId
     *      the id of the property to use as an identifier for the column
     */
    public String getPropertyId()
    {
        return _propertyId;
    }

    /**
     * 
     * @param propertyId
     *      the property identifier
     */
    public void setPropertyId(String propertyId)
    {
        _propertyId = propertyId;
    }

    /**
     * 
     * @return AggregateFunction
     *      the aggregate function name
     */
    public String getAggregateFunction()
    {
        return _aggregateFunction;
    }

    /**
     * 
     * @param aggrFunction
     *      the aggregate function name
     */
    public void setAggregateFunction(String aggrFunction)
    {
        _aggregateFunction = aggrFunction;
    }

    /**
     * 
     * @return the format 
     */
    public String getFormat()
    {
        return _format;
    }

    /**
     * 
     * @param format
     *      the format 
     */
    public void setFormat(String format)
    {
        _format = format;
    }
}
