/*
 * Builds a group value from a series of sales values, the first seeding the AggregateDataValue and
 * the rest folded in with aggregate, then reads the average and the sum back.
 */
package com.ralnoro.bi.dashboard.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A group's AVG and SUM over its rows, as Aggregator folds them for the indicator data (IqData). */
public class AggregateDataValueTest
{
    private static AggregateDataValue aggregate(Double... values) throws Exception
    {
        List<String> fcns = Arrays.asList(Aggregator.AGGREGATE_AVG, Aggregator.AGGREGATE_SUM);
        AggregateDataValue agg = new AggregateDataValue(new NumericDataValueImpl("sales", values[0], null, null, null, null), fcns);
        for (int i = 1; i < values.length; i++) {
            agg.aggregate(new NumericDataValueImpl("sales", values[i], null, null, null, null));
        }
        return agg;
    }

    @Test
    public void aMissingValueIsLeftOutOfTheAverageAndTheSum() throws Exception
    {
        // Worked case: 2.0, null, 4.0 gives sum 6.0 and average 6.0 / 2 = 3.0; counting the
        // missing row would give 2.0.
        AggregateDataValue agg = aggregate(2.0, null, 4.0);
        assertEquals(3.0, agg.getValue(Aggregator.AGGREGATE_AVG).getValueObject());
        assertEquals(6.0, agg.getValue(Aggregator.AGGREGATE_SUM).getValueObject());

        // With the null as the seed, the constructor's value must be skipped the same way as a
        // later one.
        agg = aggregate(null, 2.0, 4.0);
        assertEquals(3.0, agg.getValue(Aggregator.AGGREGATE_AVG).getValueObject());
        assertEquals(6.0, agg.getValue(Aggregator.AGGREGATE_SUM).getValueObject());
    }
}
