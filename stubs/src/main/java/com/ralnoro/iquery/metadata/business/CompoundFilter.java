/*
 * Stand-in for the outside platform: two filters joined by a relation (AND), held in memory.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;

public class CompoundFilter extends FilterItem
{
    private FilterItem leftFilter;
    private FilterItem rightFilter;
    private ConditionalRelationType relationType;

    public CompoundFilter(String id)
    {
        super(id, id, null);
    }

    public void setLeftFilter(FilterItem leftFilter)
    {
        this.leftFilter = leftFilter;
    }

    public void setRightFilter(FilterItem rightFilter)
    {
        this.rightFilter = rightFilter;
    }

    public void setRelationType(ConditionalRelationType relationType)
    {
        this.relationType = relationType;
    }
}
