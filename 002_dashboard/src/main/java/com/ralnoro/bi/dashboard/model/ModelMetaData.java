package com.ralnoro.bi.dashboard.model;

import java.util.List;

/**
 * ModelMetaData is an object that wraps a data point and a list of individual
 * format strings associated with each property in the data point.
 * 
 */
public class ModelMetaData {
    
	
	/**
	 * Package-visible so other classes in this package can read the sample point and formats
	 * directly.
	 */
	DataPoint sampleDataPoint = null;
    List<String> formatList = null;
    
    /**
     * Leaves both fields null, so every lookup below returns null.
     */
    protected ModelMetaData() {}
    
    /**
		 * creates an object that wraps a data point and a list of individual
		 * format Strings associated with each property in the data point. uses
		 * this constructor only when there are no format strings associated
		 * with the data point
		 * 
		 * @param sampleDataPoint
		 *            the data point to wrap
		 */
    
    public ModelMetaData(DataPoint sampleDataPoint) {
        this.sampleDataPoint = sampleDataPoint;
    }
    
    /**
		 * ModelMetaData is an object that wraps a data point and a list of
		 * individual format Strings associated with each property in the data
		 * point. Pass in the format string list when you want to associate a
		 * list of formats with the data point
		 * 
		 * @param sampleDataPoint
		 *            the data point to wrap
		 * @param formatList
		 *            the format strings, one per property
		 */
    public ModelMetaData(DataPoint sampleDataPoint, List<String> formatList) {
        this.sampleDataPoint = sampleDataPoint;
        this.formatList = formatList;
    }
    
    /**
     * Null when there is no sample point; otherwise the ids come straight from the data point.
     */
    public List<String> getPropertyIds() {
        if (sampleDataPoint == null) {
            return null;
        }
        return sampleDataPoint.getPropertyIds();
    }
    
    public List<String> getMappedPropertyIds() {
        if (sampleDataPoint == null) {
            return null;
        }
        return sampleDataPoint.getMappedPropertyIds();
    }
    
    public String getPropertyMetaName(String id) {
        if (sampleDataPoint == null) {
            return null;
        }
        
        DataValue dv = sampleDataPoint.getProperty(id);
        if (dv == null) {
            return null;
        }
        
        return dv.getMetaNameForValue();
    }

    public String getPropertyMetaNameForNameField(String id) {
        if (sampleDataPoint == null) {
            return null;
        }
        
        DataValue dv = sampleDataPoint.getProperty(id);
        if (dv == null) {
            return null;
        }
        
        return dv.getMetaNameForName();
    }

    public String getPropertyMetaNameForLabelField(String id) {
        if (sampleDataPoint == null) {
            return null;
        }
        
        DataValue dv = sampleDataPoint.getProperty(id);
        if (dv == null) {
            return null;
        }
        
        return dv.getMetaNameForLabel();
    }
    
    /**
     * A label field that is blank or only whitespace counts as no labels.
     */
    public boolean hasLabels(String id) {
        String labelField = getPropertyMetaNameForLabelField(id);
        
        if (labelField == null || labelField.trim().equals("")) {
            return false;
        }
        else {
            return true;
        }
    }
    
    public String getPropertyType(String id) {
        if (sampleDataPoint == null) {
            return null;
        }
        DataValue dv = sampleDataPoint.getProperty(id);
        if (dv == null) {
            return null;
        }
        
        return dv.getType();
    }

    
    /**
     * The format list is matched by position to the property ids of the sample point, so both must
     * keep the same order and length.
     */
    public String getPropertyFormat(String id) {
        if (sampleDataPoint == null) {
            return null;
        }
        
        List<String> propIds = sampleDataPoint.getPropertyIds();
   
        // An unknown id yields null before the format list is read.
        int propIndex = propIds.indexOf(id);
        if (propIndex < 0) {
            return null;
        }

        // formatList.get throws if the list is shorter than the property id list.
        String format = formatList != null ? formatList.get(propIndex) : null;
        if (format == null) {
            // Missing formats fall back to the literal "DATE" only for properties of type DATE;
            // other types stay null.
            String type = getPropertyType(id);
            if ("DATE".equals(type)) {
                format = "DATE";
            }
        }
        
        return format;
    }
    
    
    public TransformedModelMetaData transform(ModelTransformer transformer) {
        return new TransformedModelMetaData(transformer, this);
    }

    /**
     * Equality covers the sample point and format list; hashCode follows the format list.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ModelMetaData other = (ModelMetaData) obj;
        if (sampleDataPoint == null) {
            if (other.sampleDataPoint != null) {
                return false;
            }
        }
        else if (other.sampleDataPoint == null || !sampleDataPoint.equals(other.sampleDataPoint)) {
            return false;
        }
        
        if (formatList == null) {
            if (other.formatList != null) {
                return false;
            }
        }
        else if (other.formatList == null || !formatList.equals(other.formatList)) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        return (formatList == null) ? 0 : formatList.hashCode();
    }
}
