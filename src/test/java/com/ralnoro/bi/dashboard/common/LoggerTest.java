/*
 * Checks that Logger.setLogLevel sets the log4j level of a named package logger from a level name
 * in either letter case ("debug", "Error"). It also checks that loggers got from Logger.getLogger
 * for classes in that package follow each change.
 */
package com.ralnoro.bi.dashboard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.Level;
import org.junit.Test;

public class LoggerTest
{
    @Test
    public void levelNamesSetTheLevelOfTheNamedLoggerAndItsInstanceLoggers()
    {
        Logger.setLogLevel("com.ralnoro.bi.dashboard.common", "debug");
        assertEquals(Level.DEBUG, org.apache.log4j.Logger.getLogger("com.ralnoro.bi.dashboard.common").getLevel());
        assertTrue(Logger.getLogger(LoggerTest.class).isDebugEnabled());

        // Switching from DEBUG to ERROR shows that the new level replaces the old one: WARN is now
        // off and ERROR on.
        Logger.setLogLevel("com.ralnoro.bi.dashboard.common", "Error");
        assertFalse(Logger.getLogger(LoggerTest.class).isWarnEnabled());
        assertTrue(Logger.getLogger(LoggerTest.class).isErrorEnabled());

        // A name that is no level, such as "verbose", gives INFO rather than leaving ERROR in
        // place.
        Logger.setLogLevel("com.ralnoro.bi.dashboard.common", "verbose");
        assertEquals(Level.INFO, org.apache.log4j.Logger.getLogger("com.ralnoro.bi.dashboard.common").getLevel());
    }
}
