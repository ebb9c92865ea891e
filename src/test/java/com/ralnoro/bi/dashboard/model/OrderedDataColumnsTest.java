/*
 * Builds a model of three data points, each with a region string and a sales number, added in the
 * order East 2, North 3, West 1, and checks getOrderedDataColumns after load. Sorting by sales
 * ascending or descending reorders the rows. Any other direction, or an unknown property, keeps
 * the order the points were added in. Before load the method gives null.
 */
package com.ralnoro.bi.dashboard.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ralnoro.bi.dashboard.indicator.Column;

/** The model's columns in the order an indicator's sort field and direction ask for (BasicImageIndicator, DataTransferServlet). */
public class OrderedDataColumnsTest
{
    /**
     * Each point gets its values twice: first through setPropertyObject, then by putting typed
     * value objects straight into the properties map. The second step overwrites whatever
     * setPropertyObject stored under the same keys.
     */
    private static MutableDataPoint point(String region, double sales) throws Exception
    {
        BasicDataPointImpl dp = new BasicDataPointImpl();
        dp.setPropertyObject("region", region, null, null, null, null, null);
        dp.setPropertyObject("sales", new Double(sales), null, null, null, null, null);
        // the types the model manager resolves for a string and a double
        dp.getPropertiesMap().put("region", new StringDataValueImpl("region", region, null, region, null, null));
        dp.getPropertiesMap().put("sales", new NumericDataValueImpl("sales", new Double(sales), null, null, null, null));
        return dp;
    }

    private static BasicIndicatorModelImpl model() throws Exception
    {
        BasicIndicatorModelImpl model = new BasicIndicatorModelImpl();
        model.init(null, null, new IndicatorModelConfig(), null);
        List<MutableDataPoint> points = new ArrayList<MutableDataPoint>();
        points.add(point("East", 2));
        points.add(point("North", 3));
        points.add(point("West", 1));
        // All three points go in under one group name, Group.0.
        model.addDataPoints(points, "Group.0");
        return model;
    }

    private static String[] regions(Column[] columns)
    {
        // Column 0 must be region; column 1 holds sales, since the tests read numbers from it.
        assertEquals("region", columns[0].getName());
        String[] regions = new String[columns[0].getSize()];
        for (int i = 0; i < regions.length; i++) {
            regions[i] = columns[0].getStringAt(i);
        }
        return regions;
    }

    @Test
    public void anAscendingOrDescendingPropertyOrdersTheRowsByItsValues() throws Exception
    {
        BasicIndicatorModelImpl model = model();
        model.load(null);

        // Sales 1, 2 and 3 belong to West, East and North, so ascending gives that order, and the
        // sales column reads 1.0 first and 3.0 last.
        Column[] ascending = model.getOrderedDataColumns("sales", "ASCENDING");
        assertArrayEquals(new String[] {"West", "East", "North"}, regions(ascending));
        assertEquals(Double.valueOf(1), ascending[1].getNumberAt(0));
        assertEquals(Double.valueOf(3), ascending[1].getNumberAt(2));

        // Lowercase descending still reverses the order, so the direction is matched without
        // regard to case.
        assertArrayEquals(new String[] {"North", "East", "West"}, regions(model.getOrderedDataColumns("sales", "descending")));
    }

    @Test
    public void anyOtherDirectionOrAnUnknownPropertyKeepsTheModelOrder() throws Exception
    {
        BasicIndicatorModelImpl model = model();
        model.load(null);
        String[] modelOrder = {"East", "North", "West"};
        // NONE is not a sort direction, so the rows stay East, North, West as they were added.
        assertArrayEquals(modelOrder, regions(model.getOrderedDataColumns("sales", "NONE")));
        // profit is not a property of the points, so no sort applies.
        assertArrayEquals(modelOrder, regions(model.getOrderedDataColumns("profit", "ASCENDING")));
    }

    @Test
    public void aModelNotYetLoadedHasNoColumns() throws Exception
    {
        // Without load the model has no columns, and the method gives null rather than an empty
        // array.
        assertNull(model().getOrderedDataColumns("sales", "ASCENDING"));
    }
}
