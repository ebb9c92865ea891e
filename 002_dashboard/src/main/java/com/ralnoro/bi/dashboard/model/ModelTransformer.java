package com.ralnoro.bi.dashboard.model;

import java.util.List;
import java.util.Map;

/**
 * Maps table columns (new property ids) to source properties, labels, range sources and types.
 */
public interface ModelTransformer
{
    public Map<String, String> getPropertyMapping();
    public List<String> getNewPropertyIds();
    
    /**
     * This method returns the "label" associated with the property displayed
     * in the table column. Usually it is the same as the column name (new property id) 
     * but it may be different if the caller (i.e. the engine which does transformations to  
     * the model) overrides the label name in the property mappings.
     */
    public String getLabelForId(String newPropertyId);

    public String getOriginalPropertyForId(String newPropertyId);

    public String getRangePropertyForId(String newPropertyId);
    
    public String getPropertyTypeForId(String newPropertyId);
}
