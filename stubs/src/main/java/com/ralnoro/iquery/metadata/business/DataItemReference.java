/*
 * Stand-in for the outside platform: a data selection's reference to a data item of its information map.
 */
package com.ralnoro.iquery.metadata.business;

public class DataItemReference extends BusinessItem
{
    private final DataItem baseDataItem;

    public DataItemReference(DataItem baseDataItem)
    {
        super(baseDataItem.getID(), baseDataItem.getLabel(), baseDataItem.getDescription());
        this.baseDataItem = baseDataItem;
    }

    public DataItem getBaseDataItem()
    {
        return baseDataItem;
    }
}
