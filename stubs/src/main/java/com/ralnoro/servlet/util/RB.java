/*
 * Stand-in for the outside platform: the web framework's own messages, the bundle Resources beside this
 * class (com/ralnoro/servlet/util/Resources.properties in src/main/resources).
 */
package com.ralnoro.servlet.util;

import com.ralnoro.util.RBBase;

import java.util.Locale;

public final class RB extends RBBase
{
    private static final RB rb = new RB("Resources");

    private RB(String resourceBundleName)
    {
        super(resourceBundleName);
    }

    /** The text under the key classKey + subKey. */
    public static String getStringResource(String classKey, String subKey, Locale locale)
    {
        return rb._getStringResource(classKey + subKey, locale);
    }
}
