package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.common.ClassifiedDataPointComparator;
import com.ralnoro.bi.dashboard.indicator.ClassifiedDataPoint;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides functions for aggregating
 * data elements
 *
 */
public abstract class Aggregator
{
    /**
     * FIRST has no branch in AggregateDataValue.aggregate, so it keeps the first value.
     */
    public static final String AGGREGATE_FIRST = "FIRST";
    public static final String AGGREGATE_LAST = "LAST";
    public static final String AGGREGATE_MIN = "MIN";
    public static final String AGGREGATE_MAX = "MAX";
    public static final String AGGREGATE_AVG = "AVG";
    public static final String AGGREGATE_SUM = "SUM";
    
    public abstract List<String> getGroupByPropertyIds();

    public abstract List<String> getAggFunctionsForProperty(String id);

    public abstract String getAggFunctionForId(String id);

    /**
     * aggregate the classification data point into lists based on a single group by property.
     * Data points are sorted by the first group by property id unless it is
     * empty or the none property id.
     * 
     * @param dps - list of ClassifiedDataPoint objects
     * @return - a map of property ids and aggregate data values
     * for each group by value 
     * (an empty key is used for data points without a group by value)
     * 
     */
    public Map<String, Map> aggregate(List<ClassifiedDataPoint> dps)
    {
        Map<String, AggregateDataValue> currentRow;
        Map<String, Map> aggregateRows;
        TypedValue groupVal;
        String thisGroup;

        List<String> groupByPropertyIds = this.getGroupByPropertyIds();
        // Only the first group-by property is used, and the list must not be empty.
        String groupByPropId = groupByPropertyIds.get(0);
        
        currentRow = new HashMap<String, AggregateDataValue>();
        
        // The list passed in is sorted in place, so the caller sees the new order; with no
        // group-by property the input order sets the groups.
        if(groupByPropId != null && !groupByPropId.equals("") && !groupByPropId.equals("NONE_ID_123456789"))
        {
            // sort by the group by property id.
            Collections.sort(dps, new ClassifiedDataPointComparator(groupByPropId));
        }
        
        String currentGroupVal = null;
        currentRow = new HashMap<String, AggregateDataValue>();
        aggregateRows = new HashMap<String, Map>();

        for(ClassifiedDataPoint cdp : dps)
        {
            if(cdp != null)
            {
                List<String> propIds = cdp.getPropertyIds();
                thisGroup = null;
                groupVal = cdp.getProperty(groupByPropId);
                if(groupVal != null)
                {
                    thisGroup = groupVal.getValueObjectAsString();
                }
                else
                {
                    // Points without a group value fall into the group with the empty key.
                    thisGroup = "";
                }
                // Rows are closed when the group value changes, so this relies on the sort above.
                // Unsorted input that comes back to an earlier group replaces that group's row in
                // the map.
                if(currentGroupVal != null && !thisGroup.equals(currentGroupVal))
                {
                    // add the row to the collection of rows.
                    aggregateRows.put(currentGroupVal, currentRow);
                    // re-initialize the current row.
                    currentRow = new HashMap<String, AggregateDataValue>();
                }
                
                currentGroupVal = thisGroup;

                AggregateDataValue currentValue;
                for(String propId : propIds)
                {
                    TypedValue thisVal = cdp.getProperty(propId);

                    currentValue = currentRow.get(propId);
                    if(currentValue == null)
                    {
                        // The first value seen for a property starts its aggregate; later ones are
                        // folded into it.
                        List<String> aggregationFcns = getAggFunctionsForProperty(propId);
                        currentValue = new AggregateDataValue(thisVal,aggregationFcns);
                    }
                    else
                    {
                        currentValue.aggregate(thisVal);
                    }

                    currentRow.put(propId, currentValue);
                }
            }
        }

        // The final group is added here because the loop closes a group only when the next one
        // starts. An empty list gives an empty map.
        if(currentGroupVal != null)
        {
            // this is the last row, so add the row to the collection of rows.
            aggregateRows.put(currentGroupVal, currentRow);
        }

        return aggregateRows;
    }

}
