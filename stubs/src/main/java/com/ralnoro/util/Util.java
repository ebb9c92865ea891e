/*
 * Stand-in for the outside platform: general helpers; getName makes a name unique in this JVM from a
 * prefix (prefix followed by a running number).
 */
package com.ralnoro.util;

import java.util.concurrent.atomic.AtomicLong;

public final class Util
{
    private static final AtomicLong COUNT = new AtomicLong();

    private Util()
    {
    }

    public static String getName(String prefix)
    {
        return prefix + COUNT.incrementAndGet();
    }
}
