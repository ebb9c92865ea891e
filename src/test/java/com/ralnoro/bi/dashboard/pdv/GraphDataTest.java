/*
 * Checks how graph input parsed by PdvCall from a request string becomes table data in
 * TableModelWrapper, how RiskMapPdvHandler closes the open ends of a list of ranges against the
 * data's minimum and maximum, and how a TimeSlicingChartValue prints itself as an element.
 */
package com.ralnoro.bi.dashboard.pdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** How a graph call's data becomes the graph's table, ranges and value elements (TableModelWrapper, RiskMapPdvHandler, TimeSlicingChartValue). */
public class GraphDataTest
{
    @Test
    public void aCallWithoutGroupByGivesItsTableAndNoGroups()
    {
        // The call holds one data series with two name/value pairs, giving two rows, plus one
        // range; no group-by parameter is given, so both group counts are zero.
        TableModelWrapper wrapper = new TableModelWrapper(new PdvCall(
                "pdv?_pdv_ds1_name=a&_pdv_ds1_val=10&_pdv_ds1_name=b&_pdv_ds1_val=20&_pdv_rs1_lb=0&_pdv_rs1_ub=20"));
        assertEquals(2, wrapper.getTableModel().getRowCount());
        assertEquals(0, wrapper.getColumnGroupByUniqueCount());
        assertEquals(0, wrapper.getRowGroupByUniqueCount());
    }

    @Test
    public void theValueVariablesAreTheCallsDataSeriesOnly()
    {
        // Two series share the name "a" yet count as two value variables, so variables are counted
        // by series, not by distinct name.
        TableModelWrapper wrapper = new TableModelWrapper(new PdvCall(
                "pdv?_pdv_ds1_name=a&_pdv_ds1_val=10&_pdv_ds2_name=a&_pdv_ds2_val=5"));
        assertEquals(2, wrapper.getNumValueVariables());
    }

    @Test
    public void theOpenEndsOfARiskMapsRangesCloseAtTheDataMinimumAndMaximum()
    {
        List<PdvRange> ranges = new ArrayList<PdvRange>();
        ranges.add(new PdvRange(0, "L", "Low", null, 10.0, "#FF0000"));
        ranges.add(new PdvRange(1, "M", "Mid", 10.0, 20.0, "#00FF00"));
        ranges.add(new PdvRange(2, "H", "High", 20.0, null, "#0000FF"));
        // Worked case: with data from 0.0 to 30.0, the low range's missing lower bound becomes 0.0
        // and the high range's missing upper bound becomes 30.0, while the given bounds 10.0 and
        // 20.0 stay.
        new RiskMapPdvHandler().pruneRanges(ranges, 0.0, 30.0);
        assertEquals(Double.valueOf(0.0), ranges.get(0).getLowerBound());
        assertEquals(Double.valueOf(10.0), ranges.get(0).getUpperBound());
        assertEquals(Double.valueOf(20.0), ranges.get(2).getLowerBound());
        assertEquals(Double.valueOf(30.0), ranges.get(2).getUpperBound());
    }

    @Test
    public void aSingleRangeWithNoBoundsAndNoDataStaysOpen()
    {
        List<PdvRange> ranges = new ArrayList<PdvRange>();
        ranges.add(new PdvRange(0, "A", "All", null, null, "#FF0000"));
        // NaN for both the minimum and the maximum means no data: the range is neither removed nor
        // closed.
        new RiskMapPdvHandler().pruneRanges(ranges, Double.NaN, Double.NaN);
        assertEquals(1, ranges.size());
        assertNull(ranges.get(0).getLowerBound());
        assertNull(ranges.get(0).getUpperBound());
    }

    @Test
    public void aValueWithoutFormattedTextStillGivesItsElement()
    {
        TimeSlicingChartValue value = new TimeSlicingChartValue(TimeSlicingChartValue.YVALUE);
        value.setValue(4.0);
        // The fValue attribute is still written, empty, when no formatted text was set.
        assertEquals("<yValue fValue=\"\">4.0</yValue>", value.toString());
    }
}
