/*
 * Stand-in for the outside platform: a repository search filter given as an XMLSelect search expression
 * (type[@Attribute='value' ...]); the repository reads the expression back with getXMLSelect.
 */
package com.ralnoro.framework.services.metadata;

import com.ralnoro.services.information.Filter;

public class BaseAssociationFilter extends Filter
{
    private String xmlSelect;

    public void setXMLSelect(String xmlSelect)
    {
        this.xmlSelect = xmlSelect;
    }

    public String getXMLSelect()
    {
        return xmlSelect;
    }
}
