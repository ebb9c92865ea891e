/*
 * Gives static access to localized text through one shared RB instance, and every static method
 * passes its work to that instance. The two-argument getStringResource forms join the class prefix
 * and key by plain concatenation, so cls "A." with key "b.txt" looks up "A.b.txt". The
 * formatString overloads fetch a pattern the same way and fill its placeholders with
 * java.text.MessageFormat. getResources exposes the underlying ResourceBundle, with or without an
 * explicit locale.
 */
package com.ralnoro.bi.dashboard.m18n;

import com.ralnoro.util.RBBase;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase
{
    // only the singleton instance below is created
    protected RB(String s)
    {
        super(s);
    }

    public static String getStringResource(String cls, String key)
    {
        // No separator is added between cls and key, so cls must end with its own dot if the
        // bundle keys use one.
        return rb._getStringResource(cls+key);
    }

    public static String getStringResource(String cls, String key, Locale locale)
    {
        return rb._getStringResource(cls+key, locale);
    }
    
    public static String getStringResource(String key)
    {
        return rb._getStringResource(key);
    }

    /**
     * getString and get are aliases that behave exactly like getStringResource with the same
     * arguments.
     */
    public static String getString(String key)
    {
        return rb._getStringResource(key);
    }

    public static String get(String key)
    {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    public static String getString(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    public static String get(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    public static String formatString(String key, Locale locale, Object[] params)
    {
        // MessageFormat treats single quotes as quoting, so a pattern needs two single quotes for
        // a literal apostrophe; placeholder {0} takes params[0], {1} takes params[1], and so on.
        return MessageFormat.format(rb._getStringResource(key, locale), params);
    }

    public static String formatString(String key, Locale locale, Object param)
    {
        // The one- to five-argument overloads only wrap their arguments, in order, into the array
        // taken by the Object[] form.
        return formatString(key, locale, new Object[] { param });
    }

    public static String formatString(String key, Locale locale, Object param1, Object param2)
    {
        return formatString(key, locale, new Object[] { param1, param2 });
    }

    public static String formatString(String key, Locale locale, Object param1, Object param2, Object param3)
    {
        return formatString(key, locale, new Object[] { param1, param2, param3 });
    }

    public static String formatString(String key, Locale locale, Object param1, Object param2, Object param3, Object param4)
    {
        return formatString(key, locale, new Object[] { param1, param2, param3, param4 });
    }

    public static String formatString(String key, Locale locale, Object param1, Object param2, Object param3, Object param4, Object param5)
    {
        return formatString(key, locale, new Object[] { param1, param2, param3, param4, param5 });
    }

    public static String formatString(String key, Object[] params)
    {
        // Same as the Locale form but uses the locale-free lookup of RBBase.
        return MessageFormat.format(rb._getStringResource(key), params);
    }

    public static String formatString(String key, Object param)
    {
        return formatString(key, new Object[] { param });
    }

    public static String formatString(String key, Object param1, Object param2)
    {
        return formatString(key, new Object[] { param1, param2 });
    }

    public static String formatString(String key, Object param1, Object param2, Object param3)
    {
        return formatString(key, new Object[] { param1, param2, param3 });
    }

    public static String formatString(String key, Object param1, Object param2, Object param3, Object param4)
    {
        return formatString(key, new Object[] { param1, param2, param3, param4 });
    }

    public static String formatString(String key, Object param1, Object param2, Object param3, Object param4, Object param5)
    {
        return formatString(key, new Object[] { param1, param2, param3, param4, param5 });
    }

    public static ResourceBundle getResources()
    {
        return rb._getResources();
    }

    public static ResourceBundle getResources(Locale locale)
    {
        return rb._getResources(locale);
    }

    // the messages are stored in the AppResources bundle
    private static RB rb = new RB("AppResources");



}
