package com.ralnoro.bi.dashboard.domain;

/**
 * A class describing the location of objects, and contains a key to that location as well as a path
 */
public class ObjectLocation extends DomainObject
{
    private static final long serialVersionUID = 1L;
    private String key;
    private String path;
    /**
     * This class holds custom as an opaque string and does not interpret it.
     */
    private String custom;

    /**
     * Sets the preferences key
     * @param key - the preferences key to set
     */
    public void setKey(String key)
    {
        // No validation takes place. A null or empty key is stored exactly as given.
        this.key = key;
    }

    /**
     * Sets the preferences path
     * @param path - the preferences path to set
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Holds custom values
     * @param custom - the custom values to set
     */
    public void setCustom(String custom)
    {
    	this.custom = custom;            
    }
    
    /**
     * Gets the preferences key
     * @return the preferences key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Gets the preferences path
     * @return the preferences path
     */
    public String getPath()
    {
        return path;
    }
    
    /**
     * Gets the custom values
     * @return the custom values
     */
    public String getCustom()
    {
    	return this.custom;            
    }

}
