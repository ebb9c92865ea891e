/*
 * Supplies aggregation settings drawn from a table configuration: the properties to group by and
 * the aggregate function names to apply, with "AVG" as the fallback when none is configured.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.indicator.GroupByConfig;
import com.ralnoro.bi.dashboard.indicator.TableColumnConfig;
import com.ralnoro.bi.dashboard.indicator.TableConfig;

import java.util.ArrayList;
import java.util.List;

public class TableConfigAggregator extends Aggregator 
{
    private TableConfig tcfg = null;

    public TableConfigAggregator(TableConfig tcfg)
    {
        this.tcfg = tcfg;
    }
    
    public List<String> getGroupByPropertyIds()
    {
        // The group-by configs must be non-null; their order is kept in the returned ids.
        List<GroupByConfig> groupByConfigs = this.tcfg.getGroupByConfigs();
        List<String> propIds = new ArrayList<String>();
        
        for(GroupByConfig config : groupByConfigs)
        {
            propIds.add(config.getGroupByProperty());
        }
        
        return propIds;
    }

    /**
     * Collects distinct functions from columns that show propId or use it as their range source;
     * for columns (sales, SUM), (sales, MAX) and (target, range sales, SUM) the result is [SUM,
     * MAX].
     */
    public List<String> getAggFunctionsForProperty(String propId)
    {
        List<String> aggFcns = new ArrayList<String>();
        List<TableColumnConfig> columnConfigs = tcfg.getColumnConfigs();
        
        if(columnConfigs != null)
        {
	        for(TableColumnConfig columnConfig : columnConfigs)
	        {
	            if(columnConfig != null)
	            {
	                String aggFcn = columnConfig.getAggregateFunction();
	                // Each non-null column must have a property id, since equals is called on it.
	                if(columnConfig.getPropertyId().equals(propId))
	                {
	                    if(!aggFcns.contains(aggFcn))
	                    {
	                        aggFcns.add(aggFcn);
	                    }
	                }
	                else if(columnConfig.getRangeDataSource() != null &&
	                        columnConfig.getRangeDataSource().equals(propId) &&
	                        !aggFcns.contains(aggFcn))
	                {
	                    aggFcns.add(aggFcn);
	                }
	            }
	        }
        }
        
        // default to average
        if(aggFcns.size() == 0)
        {
            aggFcns.add("AVG");
        }
        
        return aggFcns;
    }
    
    public String getAggFunctionForId(String id)
    {
        // Looks up by column id; a missing column gives "AVG", but a column that has no function
        // returns null.
        TableColumnConfig columnConfig = this.tcfg.getColumnConfigForId(id);
        if(columnConfig != null)
        {
            return columnConfig.getAggregateFunction();
        }
        
        return "AVG";
    }
}
