/*
 * Stand-in for the outside platform: a folder of an information map: its items and subfolders, held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

public class MapFolder
{
    private final String label;
    private final List<BusinessItem> items = new ArrayList<BusinessItem>();
    private final List<MapFolder> subfolders = new ArrayList<MapFolder>();

    public MapFolder(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public List<BusinessItem> getItems()
    {
        return items;
    }

    public List<MapFolder> getSubfolders()
    {
        return subfolders;
    }
}
