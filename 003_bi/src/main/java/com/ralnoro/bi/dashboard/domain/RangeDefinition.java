package com.ralnoro.bi.dashboard.domain;

import java.util.List;

/**
 * Defines a secured range including the range definition and the security key
 */
public class RangeDefinition extends SecuredDomainEntityObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The language, country and variant are stored as separate strings and are not combined or
     * validated here.
     */
    private String serverLang                       = null;
    private String serverCountry                    = null;
    private String serverVariant                    = null;
    /**
     * False by default. When true, the bounds are meant to come from the data model rather than
     * being configured directly in the intervals.
     */
    private boolean deriveIntervalBoundsFromDataModel  = false;
    /**
     * Null until set. There is no empty-list default.
     */
    private List<Interval> intervals;

    /**
     * Constructor
     */
    public RangeDefinition()
    {
    }

    /**
     * Set the Java language setting for the server
     * @param langStr - the Java language setting to set
     */
    public void setServerLanguage(String langStr)
    {
        this.serverLang = langStr;
    }
    
    /**
     * Gets the Java language setting for the server
     * @return the Java language setting for the server
     */
    public String getServerLanguage()
    {
        return this.serverLang;
    }
    
    /**
     * Sets the Java country setting for the server
     * @param countryStr - the country setting to set
     */
    public void setServerCountry(String countryStr)
    {
        this.serverCountry = countryStr;
    }
    
    /**
     * Gets the Java country setting for the server
     * @return the country setting for the server
     */
    public String getServerCountry()
    {
        return this.serverCountry;
    }
    
    /**
     * Sets the Java variant setting for the server
     * @param variantStr - the variant setting to set
     */
    public void setServerVariant(String variantStr)
    {
        this.serverVariant = variantStr;
    }
    
    /**
     * Gets the Java variant setting for the server 
     * @return the Java variant setting for the server
     */
    public String getServerVariant()
    {
        return this.serverVariant;
    }
    
    /**
     * Sets whether the interval bounds are derived from the data model
     * @param derive - true to derive the interval bounds from the data model
     */
    public void setDeriveIntervalBoundsFromDataModel(boolean derive)
    {
        this.deriveIntervalBoundsFromDataModel = derive;
    }
    
    /**
     * Gets whether the interval bounds are derived from the data model
     * @return true if the interval bounds are derived from the data model, otherwise false 
     */
    public boolean getDeriveIntervalBoundsFromDataModel()
    {
        return this.deriveIntervalBoundsFromDataModel;
    }

	/**
	 * Sets the intervals for the range. Note the list is not cloned, so
	 * modifying passed intervals will result in modification to internal
	 * settings
	 * 
	 * @param intervals
	 */
    public void setIntervals(List<Interval> intervals)
    {
    	this.intervals = intervals;
    }        
    
    /**
     * @return the intervals
     */
    public List<Interval> getIntervals()
    {
        // This returns the live list, not a copy.
        return this.intervals;
    }
}
