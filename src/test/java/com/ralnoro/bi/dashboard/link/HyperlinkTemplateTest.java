/*
 * Checks that setParams on a HyperlinkTemplate replaces the earlier list for lookups by target
 * name, so getParam for a name that was only in the old list gives null.
 */
package com.ralnoro.bi.dashboard.link;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;

import org.junit.Test;

import com.ralnoro.bi.dashboard.param.DashboardParam;

public class HyperlinkTemplateTest
{
    /** IndicatorConfig sets the definition's params on its template again before each link. */
    @Test
    public void aLookupAfterTheParamsAreReplacedSeesOnlyTheNewParams()
    {
        HyperlinkTemplate template = new HyperlinkTemplate();
        DashboardParam region = new DashboardParam();
        region.setTargetName("region");
        template.setParams(Collections.singletonList(region));
        assertSame(region, template.getParam("region"));

        DashboardParam month = new DashboardParam();
        month.setTargetName("month");
        template.setParams(Collections.singletonList(month));
        // After the second setParams, region is no longer found even though its object is
        // unchanged.
        assertNull(template.getParam("region"));
        assertSame(month, template.getParam("month"));
    }
}
