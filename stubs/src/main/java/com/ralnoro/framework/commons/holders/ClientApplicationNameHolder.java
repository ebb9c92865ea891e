/*
 * Stand-in for the outside platform: holds, for the running thread, the name of the client application on
 * whose behalf platform calls (such as sending an event) are made.
 */
package com.ralnoro.framework.commons.holders;

public final class ClientApplicationNameHolder
{
    private static final ThreadLocal<String> NAME = new ThreadLocal<String>();

    private ClientApplicationNameHolder()
    {
    }

    public static void setName(String name)
    {
        NAME.set(name);
    }

    public static String getName()
    {
        return NAME.get();
    }

    public static void clear()
    {
        NAME.remove();
    }
}
