package com.ralnoro.bid.oldsolutions.spm.webservices.axis.client;

/**
 * Bean of the scorecard web service: one cell request (template, project, scorecard, element,
 * date and the metric attributes asked for) and, in the answer, its values, labels and links.
 */
public class SPMCellValueDTO implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String templateName;
    private String projectName;
    private String scorecardName;
    private String elementTypeName;
    private String elementName;
    private long date;
    private String displayDate;
    /**
     * The map is stored and returned as given, not copied, so changes through either side show in
     * the DTO.
     */
    private java.util.HashMap metricAttrValues;
    private java.util.HashMap urls;
    private String nameLabel;
    private String valueLabel;
    private String spmUrlLocation;
    /**
     * The boolean getter is named isUseEntityKeyInURL, so the bean property is useEntityKeyInURL.
     */
    private boolean useEntityKeyInURL;

    /**
     * Axis bean deserialization builds this class through this public no-argument constructor and
     * then calls the setters. Renaming a getter or setter renames the property on the wire.
     */
    public SPMCellValueDTO()
    {
    }

    /**
     * @return the scorecard template
     */
    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    /**
     * @return the project
     */
    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    /**
     * @return the scorecard
     */
    public String getScorecardName()
    {
        return scorecardName;
    }

    public void setScorecardName(String scorecardName)
    {
        this.scorecardName = scorecardName;
    }

    /**
     * @return the type of the scorecard element
     */
    public String getElementTypeName()
    {
        return elementTypeName;
    }

    public void setElementTypeName(String elementTypeName)
    {
        this.elementTypeName = elementTypeName;
    }

    /**
     * @return the scorecard element
     */
    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    /**
     * @return the point in time of the values, in milliseconds
     */
    public long getDate()
    {
        return date;
    }

    /**
     * Setting date does not change displayDate; the two are kept apart and must be set together.
     */
    public void setDate(long date)
    {
        this.date = date;
    }

    /**
     * @return the date as shown
     */
    public String getDisplayDate()
    {
        return displayDate;
    }

    public void setDisplayDate(String displayDate)
    {
        this.displayDate = displayDate;
    }

    /**
     * @return the values by metric attribute name
     */
    public java.util.HashMap getMetricAttrValues()
    {
        return metricAttrValues;
    }

    public void setMetricAttrValues(java.util.HashMap metricAttrValues)
    {
        this.metricAttrValues = metricAttrValues;
    }

    /**
     * @return the links by metric attribute name
     */
    public java.util.HashMap getUrls()
    {
        return urls;
    }

    public void setUrls(java.util.HashMap urls)
    {
        this.urls = urls;
    }

    /**
     * @return the label of the name
     */
    public String getNameLabel()
    {
        return nameLabel;
    }

    public void setNameLabel(String nameLabel)
    {
        this.nameLabel = nameLabel;
    }

    /**
     * @return the label of the value
     */
    public String getValueLabel()
    {
        return valueLabel;
    }

    public void setValueLabel(String valueLabel)
    {
        this.valueLabel = valueLabel;
    }

    /**
     * @return the root of the links into the scorecard application
     */
    public String getSpmUrlLocation()
    {
        return spmUrlLocation;
    }

    public void setSpmUrlLocation(String spmUrlLocation)
    {
        this.spmUrlLocation = spmUrlLocation;
    }

    /**
     * @return whether the links name elements by entity key
     */
    public boolean isUseEntityKeyInURL()
    {
        return useEntityKeyInURL;
    }

    public void setUseEntityKeyInURL(boolean useEntityKeyInURL)
    {
        this.useEntityKeyInURL = useEntityKeyInURL;
    }
}
