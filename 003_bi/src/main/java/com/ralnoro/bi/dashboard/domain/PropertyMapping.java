package com.ralnoro.bi.dashboard.domain;

/**
 * Defines a mapping for runtime property values
 */
public class PropertyMapping extends DomainObject
{
    private static final long serialVersionUID = 1L;
    private String propertyId     = null;
    private String nameMapping    = null;
    private String labelMapping   = null;
    private String linkMapping    = null;
    private String metaName       = null;
    private String formatName     = null;

    /**
     * Constructor
     */
    public PropertyMapping() { }

    /**
     * @return string - the property id
     */
    public String getPropertyId()
    {
        return propertyId;
    }

    /**
     * @param propertyId
     *            the propertyId to set
     */
    public void setPropertyId(String propertyId)
    {
        // No check is made for duplicates or nulls. Any uniqueness of property ids must be
        // enforced by whoever holds the list.
        this.propertyId = propertyId;
    }

    /**
     * @return string - the nameMapping
     */
    public String getNameMapping()
    {
        return nameMapping;
    }

    /**
     * @param nameMapping
     *            the nameMapping to set
     */
    public void setNameMapping(String nameMapping)
    {
        this.nameMapping = nameMapping;
    }

    /**
     * @return string - the labelMapping
     */
    public String getLabelMapping()
    {
        return labelMapping;
    }

    /**
     * @param labelMapping
     *            the labelMapping to set
     */
    public void setLabelMapping(String labelMapping)
    {
        this.labelMapping = labelMapping;
    }

    /**
     * @return the linkMapping
     */
    public String getLinkMapping()
    {
        return linkMapping;
    }

    /**
     * @param linkMapping
     *            the linkMapping to set
     */
    public void setLinkMapping(String linkMapping)
    {
        this.linkMapping = linkMapping;
    }

    /**
     * @return the metaName
     */
    public String getMetaName()
    {
        return metaName;
    }

    /**
     * @param metaName
     *            the metaName to set
     */
    public void setMetaName(String metaName)
    {
        this.metaName = metaName;
    }

    /**
     * @return the formatName
     */
    public String getFormatName()
    {
        return formatName;
    }

    /**
     * @param formatName
     *            the formatName to set
     */
    public void setFormatName(String formatName)
    {
        this.formatName = formatName;
    }
}
