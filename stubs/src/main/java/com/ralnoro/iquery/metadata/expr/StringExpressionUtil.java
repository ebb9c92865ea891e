/*
 * Stand-in for the outside platform: helpers for expressions given as text: the format named by a format string.
 */
package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.text.SASFormat;

import java.util.Locale;

public final class StringExpressionUtil
{
    private StringExpressionUtil()
    {
    }

    /** The format the text names (for example "DOLLAR12.2"), or null when there is no format text. */
    public static SASFormat getSASFormat(String format, Locale locale)
    {
        if (format == null || format.trim().length() == 0) {
            return null;
        }
        return SASFormat.getInstance(format.trim(), locale);
    }
}
