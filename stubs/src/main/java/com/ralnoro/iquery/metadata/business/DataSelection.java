/*
 * Stand-in for the outside platform: a query built on an information map: its items, result items with their roles, filters and limits, held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSelection extends BusinessModel
{
    private final Map<DataItemReference, Role> resultItems = new LinkedHashMap<DataItemReference, Role>();
    private final List<FilterItem> filters = new ArrayList<FilterItem>();
    private Governing governing;
    private int filterCount;

    public DataSelection(InformationMap informationMap)
    {
        super(informationMap.getLabel());
    }

    public synchronized Governing newGoverning()
    {
        governing = new Governing();
        return governing;
    }

    public DataItemReference newDataItemReference(DataItem item)
    {
        return new DataItemReference(item);
    }

    public synchronized FilterItem newFilterItem()
    {
        filterCount++;
        return new FilterItem("Filter" + filterCount, null, null);
    }

    public synchronized void addResultItem(DataItemReference reference, Role role)
    {
        resultItems.put(reference, role);
    }

    public synchronized List getResultItems()
    {
        return new ArrayList<DataItemReference>(resultItems.keySet());
    }

    public synchronized Role getResultItemRole(DataItemReference reference)
    {
        return resultItems.get(reference);
    }

    public synchronized void setFilters(List filterItems)
    {
        filters.clear();
        filters.addAll(filterItems);
    }
}
