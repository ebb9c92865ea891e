package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.range.GaugeInfo;

import java.util.List;

/**
 * An individual data 'point' of data that populates a DataRecord in the main collection
 * of backing data for an IndicatorModel object.
 * 
 * DataPoint itself is more than a number.  It can contain string values, numbers, and an array
 * of PropertyValue instances.  It also can have a label used for the 'name' of the DataPoint, and a label
 * used for the 'value' portion of the DataPoint, a label used for a 'link' label.
 *
 */
public interface DataPoint  {

    // ===============================================
    // Accessors & Modifiers
    // ===============================================
    
    /**
     * Returns the id of the DataPoint
     * @return
     */
    public String getId();
    
    public String getGroup();
    
    public String getNameLabel();
    
    public String getValueLabel();
   
    public TypedValue getValue();
    
    public String getValueAsString();
    
    /**
     * Hook for implementing naturally alphanumeric comparisons, i.e. with
     * Numeric and String built-in types.  Up to implementor to provide
     * comparisons for the extended types.  This implementation should assume
     * that like types are expected to be compared, as well, although a
     * relative comparison can still be performed for non-like types if
     * such an operation is like (i.e. - one string goes before another in 
     * an alphabet).
     * 
     * @param o
     * @return
     */
    public int compareTo(Object o) throws CompareNotPossibleException;
    
    public String getHyperlinkUrl(String context);
    
    public String getHyperlinkTarget();
    
    public String getImageUrl();
    
    public List getPropertyIds();
    
    /**
     * If applicable, get the prop ids for the properties decorated with the
     * dashboard-meaningful metadata 
     *  
     * @return
     */
    public List getMappedPropertyIds();
    
    public TypedValue getProperty(String propertyId);
    
    public String getPropertyValueLabel(String propertyId);
    
    /**
     * Compares one property against the given value. Throws when the types cannot be compared.
     */
    public int comparePropertyTo(String propertyId, Object value) throws CompareNotPossibleException;
    
    public GaugeInfo modifyGaugeInfo(GaugeInfo incoming);
    
    /**
     * An estimated size that is added into the model size used for cache accounting.
     */
    public long getDataPointSize();
    
    
    /**
     * Used element by element when two models' data points are compared in order.
     */
    public boolean equals(Object obj);

}
