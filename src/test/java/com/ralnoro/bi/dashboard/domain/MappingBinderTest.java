/*
 * Round-trips range definitions through the shared MappingBinder instance. marshall writes a
 * RangeDefinition to a DOM Document under the SmartRange class key, and unmarshall with the same
 * key reads it back with id, language and intervals intact. A class key that has no mapping gives
 * null instead of an error.
 */
package com.ralnoro.bi.dashboard.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;

import com.ralnoro.bi.dashboard.metadata.SmartRange;

public class MappingBinderTest
{
    @Test
    public void aRangeDefinitionReadsBackFromTheXmlItIsWrittenTo()
    {
        Interval low = new Interval();
        low.setId("low");
        low.setLowerBound("0");
        low.setUpperBound("10");
        // Set to true so that the last check shows the flag survives the trip through XML.
        low.setUpperBoundInclusive(true);
        RangeDefinition range = new RangeDefinition();
        range.setId("sales");
        range.setServerLanguage("en");
        range.setIntervals(Arrays.asList(low));

        Document xml = MappingBinder.getInstance().marshall(SmartRange.class, range);
        RangeDefinition read = (RangeDefinition) MappingBinder.getInstance().unmarshall(SmartRange.class, xml);

        assertEquals("sales", read.getId());
        assertEquals("en", read.getServerLanguage());
        assertEquals(1, read.getIntervals().size());
        assertEquals("10", read.getIntervals().get(0).getUpperBound());
        assertTrue(read.getIntervals().get(0).getUpperBoundInclusive());
    }

    @Test
    public void xmlForAClassWithoutAMappingReadsAsNothing()
    {
        // The XML is real SmartRange output, so the null can only come from String.class having no
        // mapping.
        Document xml = MappingBinder.getInstance().marshall(SmartRange.class, new RangeDefinition());
        assertNull(MappingBinder.getInstance().unmarshall(String.class, xml));
    }
}
