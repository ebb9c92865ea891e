package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;

/**
 * This class represents the an auxilliary query parameter
 * as defined by a name value pair.
 *
 */
public class AuxiliaryQueryParameter
    implements BaseFrameworkEntity
{

	/**
	 * Declared here because BaseFrameworkEntity is serialized.
	 */
	private static final long serialVersionUID = 1L;

	// parameter group
    private String group = null;

    // parameter key
    private String key = null;

    // parameter value
    private String value = null;

    
    // key display label
    private String keyLabel = null;

    // value display label
    private String valueLabel = null;
    
    /**
	 * Default constructor
	 */
	public AuxiliaryQueryParameter()
    {
    }
	
	
    /**
     * Constructor 
     * @param Parameter Group
     * @param Parameter Key
     * @param Parameter Value
     */
    public AuxiliaryQueryParameter(String group, String key, String val) 
    {
        this();
        
        this.group = group;
        this.key = key;
        this.value = val;
    }
    
    /**
     * set the parameter group
     * @param group - parameter group
     */
    public void setGroup(String group)
    {
        this.group = group;
    }

    /**
     * get the parameter group
     * @return get parameter group
     */
    public String getGroup()
    {
        return this.group;
    }

    /**
     * set the parameter key
     * @param Key
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * Get the parameter key
     * @return key
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * Set the parameter value
     * @param Value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Get the parameter value
     * @return value
     */
    public String getValue()
    {
        return this.value;
    }
    
    
    /**
     * set the parameter key display label
     * @param key display label
     */
    public void setKeyDisplayLabel(String label)
    {
        this.keyLabel = label;
    }

    /**
     * get the parameter key display label
     * @return key displaly label
     */
    public String getKeyDisplayLabel()
    {
        // Falls back to the key when no label is set, and may still be null.
        return this.keyLabel!=null?this.keyLabel:this.key;
    }

    /**
     * set the parameter value display label
     * @param Value display label
     */
    public void setValueDisplayLabel(String label)
    {
        this.valueLabel = label;
    }

    /**
     * Get the parameter value display label
     * @return valuedisplay label
     */
    public String getValueDisplayLabel()
    {
        // Falls back to the value when no label is set.
        return this.valueLabel!=null?this.valueLabel:this.value;
    }
}
