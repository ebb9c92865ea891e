package com.ralnoro.bi.dashboard.model;

/**
 * This interface defines the basics of a data value.  DataValues represent a instance
 * in a model data set.  A collection of similar values in a list represent a data set
 * or model data.  A data set can hold one or more columns of data.  The columns
 * are mapped to classes which implement the DataValue interface.  
 * 
 *
 */
public interface DataValue {
	
	/**
	 * gets the id associated with the underlying column or value.  This is useful
	 * to get the id at this point rather than construct the id based on the groups.
	 * 
	 * @return the id associated with the underlying column or value.
	 */
	public String getId();
	
	/**
	 * sets the id associated with the underlying column or value.
	 * @param id is the id to set
	 * @throws TypeNotSupportedException 
	 */
	public void setId(String id) throws TypeNotSupportedException;
	
	/**
	 * this is a place to store the object associated with a field and wrap it in this
	 * generic object
	 * 
	 * @param type of value stored in the object
	 * @param valObj is the raw object found inside the model data 
	 */
	public void setValueObject(String type, Object valObj) throws TypeNotSupportedException;
	
	/**
	 * gets the underlying object which is the resulting query value.
	 * 
	 * @return the underlying object
	 */
	public Object getValueObject();
	
	/**
	 * This returns a string of the underlying value object.  This is
	 * useful if the actual object needs formatting and conversion to
	 * different base type.
	 * 
	 * @return string value of the underlying object.
	 */
	public String getValueObjectAsString();

	
	/**
	 * normally sets the object in a data value as a more generic object.  This should
	 * only be a pass through to setValueObject(type, object) by setting the proper type based on the java type.
	 * 
	 * @param o is the object associated with the type
	 * @throws TypeNotSupportedException
	 * @see {@link #setValueObject(String, Object)}
	 */
	public void setValueObject(Object o) throws TypeNotSupportedException;
	
	
	/**
	 * gets the label, user readable string, over the value
	 * 
	 * @return the label, user readable string, over the value
	 */
	public String getValueLabel();
	
	/**
	 * gets the label, user readable string, over the name of the data value
	 * 
	 * @return the label, user readable string, over the name of the data value
	 */
	public String getNameLabel();
	
	/**
	 * gets the type of the value
	 * 
	 * @return the type of the value, such as "STRING", "INTEGER", "FLOAT", "DOUBLE" or "DATE"
	 */
	public String getType();
	
	/**
	 * gets the hyperlink associated with this value.  A hyperlink allows several
	 * features to be associated with a value:  drill through, drill down, reporting, 
	 * custom links, etc.
	 * 
	 * @return the hyperlink associated with this value
	 */
	public String getHyperlinkUrl();
	
	/**
	 * gets the size in bytes, basically an estimate of memory usage, of this value, as a measure for
	 * caching and memory size, similar to the toIndicatorString size.
	 * 
	 * @return the size of the actual data for this value in bytes
	 */
	public long getDataValueSize();
	
	/**
	 * retrieves the metaNameForValue attribute.  These meta names are used for column management, merging of columns,
	 * estimating property usage across data query columns to merge flags, height, widths, etc, which are tracked in the config
	 * 
	 * @return the metaNameForValue
	 */
	public String getMetaNameForValue();

	/**
	 * retrieves the metaNameForName attribute.  These meta names are used for column management, merging of columns,
	 * estimating property usage across data query columns to merge flags, height, widths, etc, which are tracked in the config
	 * 
	 * @return the metaNameForName
	 */
	public String getMetaNameForName();

	/**
	 * retrieves the metaNameForLabel attribute.  These meta names are used for column management, merging of columns,
	 * estimating property usage across data query columns to merge flags, height, widths, etc, which are tracked in the config
	 * 
	 * @return the metaNameForLabel
	 */
	public String getMetaNameForLabel();

	/**
	 * retrieves the metaNameForLink attribute.  These meta names are used for column management, merging of columns,
	 * estimating property usage across data query columns to merge flags, height, widths, etc, which are tracked in the config
	 * 
	 * @return the metaNameForLink
	 */
	public String getMetaNameForLink();


}
