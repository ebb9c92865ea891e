/*
 * Maps each table column id to the source property, range property, label and type taken from a
 * table configuration. The constructor reads the column configs once and fills all lookups keyed
 * by column id, and the getters only read them. With no config or no column configs, every lookup
 * stays null and every getter returns null.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.indicator.TableColumnConfig;
import com.ralnoro.bi.dashboard.indicator.TableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableConfigModelTransformerImpl implements ModelTransformer
{
    /**
     * Column ids in config order; a repeated id appears twice here while the maps keep the values
     * of its last column.
     */
    List<String> sequencedPropIds = null;
    Map<String, String> propertyMap = null;
    /**
     * May hold null values for columns without a range source; getRangePropertyForId handles that.
     */
    Map<String, String> rangePropertyMap = null;
    Map<String, String> labelMap = null;
    Map<String, String> propertyTypeMap = null;

    public TableConfigModelTransformerImpl(TableConfig tableConfig)
    {
        if(tableConfig != null)
        {
            List<TableColumnConfig> tableColumnConfigs = tableConfig.getColumnConfigs();
            if (tableColumnConfigs != null)
            {    
	            sequencedPropIds = new ArrayList<String>();
	            propertyMap = new HashMap<String, String>();
	            rangePropertyMap = new HashMap<String, String>();
	            labelMap = new HashMap<String, String>();
	            propertyTypeMap = new HashMap<String, String>();
	            
	            for(TableColumnConfig config : tableColumnConfigs)
	            {
	                sequencedPropIds.add(config.getColumnId());
	                propertyMap.put(config.getColumnId(), config.getPropertyId());
	                rangePropertyMap.put(config.getColumnId(), config.getRangeDataSource());
	                labelMap.put(config.getColumnId(), config.getColumnLabel());
	                // Only sparkline columns get a type entry, so other columns report a null
	                // type.
	                if("SPARKLINE".equals(
	                        config.getAggregateFunction()))
	                {
	                    propertyTypeMap.put(config.getColumnId(), "SPARKLINE");
	                }
	            }
            }
        }
    }
    
    public Map<String, String> getPropertyMapping()
    {
        // Returns the internal map, so a caller that changes it changes this transformer's
        // lookups.
        return propertyMap;
    }

    public List<String> getNewPropertyIds()
    {
        return sequencedPropIds;
    }

    public String getLabelForId(String newPropertyId)
    {
        if(labelMap != null)
        {
            return labelMap.get(newPropertyId);
        }

        return null;
    }

    public String getOriginalPropertyForId(String newPropertyId)
    {
        if(propertyMap != null)
        {
            return propertyMap.get(newPropertyId);
        }
        
    	return null;
    }

    /**
     * Returns the property id for the range metadata for the 
     * inputted result property id.
     */
    public String getRangePropertyForId(String newPropertyId)
    {
        if(rangePropertyMap != null)
        {
            String rangePropId = rangePropertyMap.get(newPropertyId);
            // For column c1 showing revenue with no range source, the range property resolves to
            // revenue.
            if(rangePropId == null)
            {
                //if one hasn't been defined, use the original property
                rangePropId = getOriginalPropertyForId(newPropertyId);
            }
            return rangePropId;
        }
        return null;
    }

    public String getPropertyTypeForId(String newPropertyId)
    {
        if(propertyTypeMap != null)
        {
            return propertyTypeMap.get(newPropertyId);
        }
        return null;
    }
}
