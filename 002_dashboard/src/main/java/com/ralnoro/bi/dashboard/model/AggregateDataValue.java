/*
 * Keeps running aggregates of one property's values within a group, with one result per
 * aggregation function name. The constructor seeds every named function with a copy built from the
 * first value. Each later aggregate call folds one value into those copies and into the shared
 * totalSum and rows that AVG and SUM read. getValue returns the current result for a function
 * name. Conversion and comparison errors are swallowed, so a bad value leaves the results as they
 * were.
 */
package com.ralnoro.bi.dashboard.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AggregateDataValue
{
    private Map<String,TypedValue> aggregateValues = new HashMap<String,TypedValue>();
    private List<String> aggFcns = null;
    private String type = null;
    /**
     * Starts at 1 because the constructor's value counts as the first row.
     */
    private int rows = 1;
    /**
     * Running total of numeric or date values; rows counts the values that went into it.
     */
    private Double totalSum = Double.NaN;

    public AggregateDataValue(TypedValue value, List<String> aggFcns)
    {
        try
        {
            this.aggFcns = aggFcns;
            this.type = value.getType();
            if("NUMERIC".equals(type))
            {
                // castDoubleVal returns null for a value that matches none of its cases, and the
                // null check below then turns this into a sum of 0.0 over 0 rows.
                totalSum = AbstractDataValueImpl.castDoubleVal(value);
                TypedValue newValue;
                for(String aggFcn : aggFcns)
                {
                    newValue = new NumericDataValueImpl(value.getId(),totalSum,null,null,null,value.getHyperlinkUrl());
                    aggregateValues.put(aggFcn, newValue);
                }
            }
            else if("DATE".equals(type))
            {
                totalSum = AbstractDataValueImpl.castDoubleVal(value);
                TypedValue newValue;
                for(String aggFcn : aggFcns)
                {
                    // Dates are seeded as NumericDataValueImpl holding the double from
                    // castDoubleVal, not as date values.
                    newValue = new NumericDataValueImpl(value.getId(),totalSum,null,null,null,value.getHyperlinkUrl());
                    aggregateValues.put(aggFcn, newValue);
                }
            }
            else if("STRING".equals(type))
            {
                TypedValue newValue;
                for(String aggFcn : aggFcns)
                {
                    // String seeds keep the original object; AVG and SUM never update them later,
                    // so they keep this first string.
                    newValue = new StringDataValueImpl(value.getId(),value.getValueObject(),null,null,null,value.getHyperlinkUrl());
                    aggregateValues.put(aggFcn, newValue);
                }
            }
            // A missing first number or date is not counted, and the sum starts from the next
            // value.
            if(totalSum == null)
            {
                totalSum = 0.0;
                rows = 0;
            }
        }
        catch(Exception e)
        {
            // values that cannot be converted are ignored
            ;
        }
    }

    /**
     * The sum and row count change before the per-function loop, so a compareTo failure part way
     * through still counts the value in AVG and SUM but skips the functions after the one that
     * failed.
     */
    public void aggregate(TypedValue value)
    {
        if(value == null)
        {
            return;
        }
        // using aggregateValue.compareTo(value):  
        // positive means the aggregate value is larger, 
        // negative means the new value is larger and 
        // 0 means both values are equal.
        try
        {
            String type = value.getType();
            TypedValue aggregateValue;

            if(!"STRING".equals(type))
            {
                // A null result from castDoubleVal throws NullPointerException on unboxing, and
                // the value is dropped by the catch below before it is counted.
                totalSum += AbstractDataValueImpl.castDoubleVal(value);
            }
            rows++;

            for(String aggFcn : aggFcns)
            {
                aggregateValue = aggregateValues.get(aggFcn);
                if(aggregateValue != null)
                {
                    // FIRST has no branch here, so it keeps the value the constructor seeded.
                    if(aggFcn.equals(Aggregator.AGGREGATE_LAST))
                    {
                        aggregateValue.setValueObject(value.getId(), value.getValueObject());
                    }
                    else if(aggFcn.equals(Aggregator.AGGREGATE_MIN))
                    {
                        // Replaces only when the kept value is strictly larger, so on ties the
                        // earlier value and its id stay.
                        if(aggregateValue.compareTo(value) > 0)
                        {
                            aggregateValue.setValueObject(value.getId(), value.getValueObject());
                        }
                    }
                    else if(aggFcn.equals(Aggregator.AGGREGATE_MAX))
                    {
                        if(aggregateValue.compareTo(value) < 0)
                        {
                            aggregateValue.setValueObject(value.getId(), value.getValueObject());
                        }
                    }
                    else if(aggFcn.equals(Aggregator.AGGREGATE_AVG))
                    {
                        // The check uses the incoming value's type, not the type recorded by the
                        // constructor. Example: a seed of 4.0 gives sum 4.0 over 1 row; adding 6.0
                        // gives sum 10.0 over 2 rows, so AVG becomes 5.0 and SUM becomes 10.0.
                        if("NUMERIC".equals(type) || "DATE".equals(type))
                        {
                            aggregateValue.setValueObject(value.getId(), new Double(totalSum/rows));
                        }
                    }
                    else if(aggFcn.equals(Aggregator.AGGREGATE_SUM))
                    {
                        if("NUMERIC".equals(type) || "DATE".equals(type))
                        {
                            aggregateValue.setValueObject(value.getId(), totalSum);
                        }
                    }
                }
                // Writes the entry back; for a function with no seeded value this stores an
                // explicit null, which getValue reports the same as an absent entry.
                aggregateValues.put(aggFcn, aggregateValue);
            }
        } catch (Exception e)
        {
            // values that cannot be aggregated are ignored
            ;
        }
    }

    public String getType()
    {
        return this.type;
    }

    /**
     * Returns null for a name that was not in the list given to the constructor.
     */
    public TypedValue getValue(String aggFcn)
    {
        return this.aggregateValues.get(aggFcn);
    }

}
