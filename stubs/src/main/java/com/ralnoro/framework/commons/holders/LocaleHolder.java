/*
 * Stand-in for the outside platform: holds the current user's locale for the running thread (the JVM's
 * default locale while none is set).
 */
package com.ralnoro.framework.commons.holders;

import java.util.Locale;

public final class LocaleHolder
{
    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<Locale>();

    private LocaleHolder()
    {
    }

    public static void setLocale(Locale locale)
    {
        LOCALE.set(locale);
    }

    public static Locale getLocale()
    {
        Locale locale = LOCALE.get();
        return (locale != null) ? locale : Locale.getDefault();
    }

    public static void clear()
    {
        LOCALE.remove();
    }
}
