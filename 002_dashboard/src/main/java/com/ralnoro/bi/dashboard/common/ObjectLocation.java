package com.ralnoro.bi.dashboard.common;

import java.io.Serializable;

/**
 * A class describing the location of objects, and contains a key to that location as well as a path
 */
public class ObjectLocation implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    private String key;
    private String path;
    /**
     * The repository's full key of the object; the plain key is its trailing part.
     */
    private String entityKey;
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

    /**
     * Gets the repository's full key of the object
     * @return the entity key, or null when the location was not made from one
     */
    public String getEntityKey()
    {
        return entityKey;
    }

    /**
     * Tells whether this location names nothing: no key, entity key, path or custom value.
     * @return true when no part of the location is set
     */
    public boolean isNull()
    {
        return key == null && entityKey == null && path == null && custom == null;
    }

    public static ObjectLocation fromPath(String path)
    {
        ObjectLocation location = new ObjectLocation();
        location.setPath(path);
        return location;
    }

    public static ObjectLocation fromKey(String key)
    {
        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        return location;
    }

    public static ObjectLocation fromKeyPath(String key, String path)
    {
        ObjectLocation location = new ObjectLocation();
        location.setKey(key);
        location.setPath(path);
        return location;
    }

    public static ObjectLocation fromKeyEntityKeyPath(String key, String entityKey, String path)
    {
        ObjectLocation location = fromKeyPath(key, path);
        location.entityKey = entityKey;
        return location;
    }

    public static ObjectLocation fromCustom(String custom)
    {
        ObjectLocation location = new ObjectLocation();
        location.setCustom(custom);
        return location;
    }

    @Override
    public ObjectLocation clone()
    {
        try
        {
            return (ObjectLocation) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // cannot happen: this class is Cloneable
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two locations are equal when key, path and custom value are equal; the entity key is derived
     * from the key and is not compared.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof ObjectLocation))
        {
            return false;
        }
        ObjectLocation other = (ObjectLocation) obj;
        return same(key, other.key) && same(path, other.path) && same(custom, other.custom);
    }

    @Override
    public int hashCode()
    {
        int hash = (key == null) ? 0 : key.hashCode();
        hash = 31 * hash + ((path == null) ? 0 : path.hashCode());
        return 31 * hash + ((custom == null) ? 0 : custom.hashCode());
    }

    @Override
    public String toString()
    {
        return "ObjectLocation[key=" + key + ", path=" + path + ", custom=" + custom + "]";
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? b == null : a.equals(b);
    }

}
