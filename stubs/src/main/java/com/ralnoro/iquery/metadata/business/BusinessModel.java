/*
 * Stand-in for the outside platform: a model of business items (an information map or a data selection), held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

public abstract class BusinessModel
{
    private final String label;
    private final List<BusinessItem> businessItems = new ArrayList<BusinessItem>();

    protected BusinessModel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    public synchronized void addBusinessItem(BusinessItem item)
    {
        businessItems.add(item);
    }

    /** The model's items of the given class, in the order they were added; the flags are accepted for the callers. */
    public synchronized List getObjects(int flags, Class itemClass)
    {
        List<BusinessItem> objects = new ArrayList<BusinessItem>();
        for (BusinessItem item : businessItems) {
            if (itemClass.isInstance(item)) {
                objects.add(item);
            }
        }
        return objects;
    }

    /** A new compound filter with an id unique in the model; the caller adds it. */
    public synchronized CompoundFilter newCompoundFilter()
    {
        return new CompoundFilter("CompoundFilter" + (businessItems.size() + 1) + "_" + System.identityHashCode(this));
    }
}
