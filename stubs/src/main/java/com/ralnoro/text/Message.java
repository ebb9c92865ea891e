/*
 * Stand-in for the outside platform's message helper: fills a message pattern (given, or read from a resource
 * bundle by key) with its arguments through java.text.MessageFormat.
 */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Message
{
    private Message()
    {
    }

    public static String format(String pattern, Object... args)
    {
        return MessageFormat.format(pattern, args);
    }

    public static String format(ResourceBundle bundle, String key, Object... args)
    {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
