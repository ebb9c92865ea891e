package com.ralnoro.bi.dashboard.model;

import java.io.Serializable;

public class PropertyMapping implements Serializable
{
  private static final long serialVersionUID = 1L;

    private String propertyId = null;
    private String nameMapping = null;
    private String labelMapping = null;
    private String linkMapping = null;
    private String metaName = null;
    private String formatName = null;

    public PropertyMapping()
    {
    }

    /**
     * @return the propertyId
     */
    public String getPropertyId()
    {
        return this.propertyId;
    }

    /**
     * @param propertyId
     *        the propertyId to set
     */
    public void setPropertyId(String propertyId)
    {
        this.propertyId = propertyId;
    }

    /**
     * @return the nameMapping
     */
    public String getNameMapping()
    {
        return this.nameMapping;
    }

    /**
     * @param nameMapping
     *        the nameMapping to set
     */
    public void setNameMapping(String nameMapping)
    {
        this.nameMapping = nameMapping;
    }

    /**
     * @return the labelMapping, or the propertyId if no label mapping is set
     */
    public String getLabelMapping()
    {
        if(this.labelMapping != null)
        {
            return this.labelMapping;
        }
        // Falls back to the property id, so the label is null only if both are unset.
        return this.propertyId;
    }

    /**
     * @param labelMapping
     *        the labelMapping to set
     */
    public void setLabelMapping(String labelMapping)
    {
        this.labelMapping = labelMapping;
    }

    /**
     * @return the metaName, or the propertyId if no meta name is set
     */
    public String getMetaName()
    {
        // An empty meta name also falls back to the property id.
        if (this.metaName != null && this.metaName.length() > 0)
            return this.metaName;
        else
            return this.propertyId;
    }

    /**
     * @param metaName
     *        the metaName to set
     */
    public void setMetaName(String metaName)
    {
        this.metaName = metaName;
    }

    /**
     * @return the linkMapping
     */
    public String getLinkMapping()
    {
        return this.linkMapping;
    }

    /**
     * @param linkMapping the linkMapping to set
     */
    public void setLinkMapping(String linkMapping)
    {
        this.linkMapping = linkMapping;
    }

    public String toString()
    {
        return this.propertyId;
    }

    /**
     * @return the formatName
     */
    public String getFormatName()
    {
        return this.formatName;
    }

    /**
     * @param formatName the formatName to set
     */
    public void setFormatName(String formatName)
    {
        this.formatName = formatName;
    }
}
