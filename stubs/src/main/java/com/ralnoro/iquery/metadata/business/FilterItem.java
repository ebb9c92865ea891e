/*
 * Stand-in for the outside platform: a filter of an information map or data selection: its prompts, data items, expression and hidden flag, held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

public class FilterItem extends BusinessItem
{
    private final List<Prompt> prompts = new ArrayList<Prompt>();
    private final List<DataItem> dataItems = new ArrayList<DataItem>();
    private Object expression;
    private boolean hidden;

    public FilterItem(String id, String label, String description)
    {
        super(id, label, description);
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setIsHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /** The filter's prompts; the flags are accepted for the callers (no nested filters are held here). */
    public List<Prompt> getPrompts(int flags)
    {
        return new ArrayList<Prompt>(prompts);
    }

    public void addPrompt(Prompt prompt)
    {
        prompts.add(prompt);
    }

    /** The data items the filter reads; the flags are accepted for the callers. */
    public List<DataItem> getDataItems(int flags)
    {
        return new ArrayList<DataItem>(dataItems);
    }

    public void addDataItem(DataItem dataItem)
    {
        dataItems.add(dataItem);
    }

    public void setExpression(Object expression)
    {
        this.expression = expression;
    }
}
