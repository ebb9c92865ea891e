/*
 * Stand-in for the outside platform: an item of an information map or data selection (data item, filter, reference), held in memory.
 */
package com.ralnoro.iquery.metadata.business;

public class BusinessItem
{
    private final String id;
    private final String label;
    private final String description;

    public BusinessItem(String id, String label, String description)
    {
        this.id = id;
        this.label = label;
        this.description = description;
    }

    public String getID()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public String getDescription()
    {
        return description;
    }
}
