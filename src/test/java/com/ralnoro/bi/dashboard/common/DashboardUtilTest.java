package com.ralnoro.bi.dashboard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class DashboardUtilTest
{
    /** The mobile client's locale string (setInitMobileParams, getApplicationResources): null falls back to the default. */
    @Test
    public void aLocaleStringGivesItsLocaleOnlyWhenEveryPartIsWellFormed()
    {
        assertEquals(Locale.GERMAN, DashboardUtil.getLocaleFromString("de"));
        assertEquals(Locale.US, DashboardUtil.getLocaleFromString("en_US"));
        // A third part is the variant and is kept as given.
        assertEquals(new Locale("es", "ES", "Traditional"), DashboardUtil.getLocaleFromString("es_ES_Traditional"));
        // An empty language or country part gives null, not a partial locale.
        assertNull(DashboardUtil.getLocaleFromString("en_"));
        assertNull(DashboardUtil.getLocaleFromString("_US"));
        // not in the normal form (lower-case language, upper-case country)
        assertNull(DashboardUtil.getLocaleFromString("EN"));
        assertNull(DashboardUtil.getLocaleFromString("en_us"));
    }
}
