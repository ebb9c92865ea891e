package com.ralnoro.bi.dashboard.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.ralnoro.bi.dashboard.indicator.AnalyzeModelException;
import com.ralnoro.bi.dashboard.model.BasicDataPointImpl;
import com.ralnoro.bi.dashboard.model.DataValue;
import com.ralnoro.bi.dashboard.model.NumericDataValueImpl;

/** How a gauge's value is classified into its range's intervals (BasicImageIndicator, IqData, alerts' IntervalIndex). */
public class RangeClassificationTest
{
    /**
     * A null inclusiveness leaves the interval's defaults: lower exclusive, upper inclusive (see
     * the value 10 below).
     */
    private static Interval interval(String code, String lower, Boolean lowerIn, String upper, Boolean upperIn)
    {
        Interval interval = new Interval();
        interval.setClassificationCode(code);
        interval.setLowerBound(lower);
        interval.setUpperBound(upper);
        if (lowerIn != null) {
            interval.setLowerBoundInclusive(lowerIn);
        }
        if (upperIn != null) {
            interval.setUpperBoundInclusive(upperIn);
        }
        return interval;
    }

    /**
     * The intervals keep the given order. That order decides which interval wins on a shared bound
     * and what getIntervalIndex gives.
     */
    private static Range range(Interval... intervals)
    {
        RangeDefinition def = new RangeDefinition();
        def.setIntervals(new ArrayList<Interval>(Arrays.asList(intervals)));
        Range range = new Range();
        range.setRangeDefinition(def);
        return range;
    }

    /** Low (..10], Mid (10..20] (default bounds), High [20..30). */
    private static Range lowMidHigh()
    {
        return range(interval("LOW", null, null, "10", null),
                interval("MID", "10", null, "20", null),
                interval("HIGH", "20", Boolean.TRUE, "30", Boolean.FALSE));
    }

    /**
     * The point holds just the one property. A point built under another name lacks the property
     * that classify looks up.
     */
    private static BasicDataPointImpl point(String property, Object value) throws Exception
    {
        Map<String, DataValue> props = new HashMap<String, DataValue>();
        props.put(property, new NumericDataValueImpl(property, value, property, null, null, null));
        BasicDataPointImpl dp = new BasicDataPointImpl();
        dp.setPropertiesMap(props);
        return dp;
    }

    private static String classify(Range range, Object value) throws Exception
    {
        Interval interval = range.analyzeDataPoint(point("actual", value), "actual", null);
        // Null when no interval admits the value.
        return interval == null ? null : interval.getClassificationCode();
    }

    @Test
    public void aValueFallsInTheFirstIntervalWhoseBoundsAdmitItByTheirInclusiveness() throws Exception
    {
        Range range = lowMidHigh();
        assertEquals("LOW", classify(range, -1000.0));
        // 10: the lower bound is exclusive by default, the upper inclusive
        assertEquals("LOW", classify(range, 10.0));
        assertEquals("MID", classify(range, 10.5));
        // 20 is admitted by MID (upper inclusive) and HIGH (lower inclusive): the first one in the list wins
        assertEquals("MID", classify(range, 20.0));
        assertEquals("HIGH", classify(range, 29.9));
        // a value given as text is read as a number
        assertEquals("HIGH", classify(range, "25"));
    }

    @Test
    public void aValueOutsideEveryIntervalOrMissingIsNotClassified() throws Exception
    {
        Range range = lowMidHigh();
        // HIGH's upper bound is exclusive, and no interval lies above it
        assertNull(classify(range, 30.0));
        // a missing value compares with no bound
        assertNull(classify(range, null));
        // the target property is not in the data point
        assertNull(range.analyzeDataPoint(point("other", 15.0), "actual", null));
        // no range definition resolved for the range: no intervals, no class
        assertNull(new Range().analyzeDataPoint(point("actual", 15.0), "actual", null));
    }

    @Test
    public void theClassifiedIntervalCarriesItsPositionInTheRangeDefinition() throws Exception
    {
        Range range = lowMidHigh();
        // The index counts from 0 in the definition's list: 5 falls in LOW at 0, and 25 in HIGH at
        // 2.
        assertEquals(0, range.analyzeDataPoint(point("actual", 5.0), "actual", null).getIntervalIndex());
        assertEquals(2, range.analyzeDataPoint(point("actual", 25.0), "actual", null).getIntervalIndex());
    }

    @Test(expected = AnalyzeModelException.class)
    public void noDataPointToClassifyIsAnError() throws Exception
    {
        // A missing data point throws, unlike a missing value or property, which give null.
        lowMidHigh().analyzeDataPoint(null, "actual", null);
    }

    @Test
    public void aRangeIsValidWithOneNumericIntervalAndNoUnreadableBound()
    {
        // An interval whose only bound is empty text neither spoils a range nor makes it valid
        // alone. A bound such as "abc" spoils the range even beside a valid interval.
        Interval empty = interval("E", "", null, null, null);
        assertTrue(range(empty, interval("V", "1", null, "2", null)).isRangeValid(null));
        assertFalse(range(empty).isRangeValid(null));
        assertFalse(range(interval("V", "1", null, "2", null), interval("X", "abc", null, "5", null)).isRangeValid(null));
    }
}
