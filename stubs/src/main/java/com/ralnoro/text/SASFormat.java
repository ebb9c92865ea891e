/*
 * Stand-in for the outside platform's named value formats. A format name such as "COMMA12.2", "DOLLAR10.",
 * "BEST12.", "8.2", "PERCENT8.1", "DATE9.", "NLDATE", "DATETIME18." or "$CHAR20." is parsed into a base name, a
 * width and a decimal width; getInstance returns a numeric, date/time or character format that does the
 * formatting with java.text (SASNumericFormat, SASDateTimeFormat), a format registered by
 * SASUserDefinedFormat.createFormat, or null for a name it does not know.
 */
package com.ralnoro.text;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SASFormat
{
    private static final Pattern NAME = Pattern.compile("(\\$?[A-Z_]*[A-Z_])?(\\d*)(?:\\.(\\d*))?");

    private static final Map<String, SASFormat> USER_FORMATS = new ConcurrentHashMap<String, SASFormat>();

    protected final String name;
    protected final String baseName;
    protected final int width;
    protected final int decimalWidth;
    protected final Locale locale;

    protected SASFormat(String name, String baseName, int width, int decimalWidth, Locale locale)
    {
        this.name = name;
        this.baseName = baseName;
        this.width = width;
        this.decimalWidth = decimalWidth;
        this.locale = locale;
    }

    public static SASFormat getInstance(String name)
    {
        return getInstance(name, Locale.getDefault());
    }

    public static SASFormat getInstance(String name, Locale locale)
    {
        if (name == null) {
            return null;
        }
        String n = name.trim().toUpperCase(Locale.ENGLISH);
        SASFormat user = USER_FORMATS.get(n.endsWith(".") ? n.substring(0, n.length() - 1) : n);
        if (user != null) {
            return user;
        }
        Matcher m = NAME.matcher(n);
        if (n.length() == 0 || !m.matches()) {
            return null;
        }
        String base = m.group(1) == null ? "" : m.group(1);
        if (base.length() == 0 && m.group(2).length() == 0) {
            return null;
        }
        int w = m.group(2).length() > 0 ? Integer.parseInt(m.group(2)) : 0;
        int d = m.group(3) != null && m.group(3).length() > 0 ? Integer.parseInt(m.group(3)) : 0;
        return create(n, base, w, d, locale == null ? Locale.getDefault() : locale);
    }

    public static SASFormat getInstance(String baseName, int width, int decimalWidth)
    {
        return getInstance(baseName, width, decimalWidth, Locale.getDefault());
    }

    public static SASFormat getInstance(String baseName, int width, int decimalWidth, Locale locale)
    {
        if (baseName == null) {
            return null;
        }
        String base = baseName.trim().toUpperCase(Locale.ENGLISH);
        String n = base + (width > 0 ? String.valueOf(width) : "") + "." + (decimalWidth > 0 ? String.valueOf(decimalWidth) : "");
        return create(n, base, width, decimalWidth, locale == null ? Locale.getDefault() : locale);
    }

    private static SASFormat create(String n, String base, int w, int d, Locale locale)
    {
        if (base.startsWith("$")) {
            return new SASFormat(n, base, w, 0, locale);
        }
        if (SASNumericFormat.knows(base)) {
            return new SASNumericFormat(n, base, w, d, locale);
        }
        if (SASDateTimeFormat.knows(base)) {
            return new SASDateTimeFormat(n, base, w, d, locale);
        }
        return null;
    }

    /** Makes a format findable by getInstance under its name (used by SASUserDefinedFormat). */
    static void register(String formatName, SASFormat format)
    {
        USER_FORMATS.put(formatName.toUpperCase(Locale.ENGLISH), format);
    }

    public String getName()
    {
        return name;
    }

    public String getBaseFormatName()
    {
        return baseName;
    }

    public int getWidth()
    {
        return width;
    }

    public int getDecimalWidth()
    {
        return decimalWidth;
    }

    public boolean isNumericFormat()
    {
        return false;
    }

    public boolean isDateFormat()
    {
        return false;
    }

    public boolean isTimeFormat()
    {
        return false;
    }

    public boolean isDateTimeFormat()
    {
        return false;
    }

    /** A character format shows the value's text, cut to the width when one is given. */
    public String format(Object value)
    {
        String s = value == null ? "" : String.valueOf(value);
        return width > 0 && s.length() > width ? s.substring(0, width) : s;
    }

    public String format(double value)
    {
        return format(Double.valueOf(value));
    }
}
