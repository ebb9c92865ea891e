/*
 * Stand-in for the outside platform's date, time and datetime formats. Values follow the platform's numbering:
 * a date is a count of days since 1 January 1960, a time a count of seconds since midnight, a datetime a count
 * of seconds since 1 January 1960 00:00. The value is turned into a java.util.Date and written with
 * java.text.SimpleDateFormat / DateFormat (NL* formats in the format's locale, the others in English).
 */
package com.ralnoro.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class SASDateTimeFormat extends SASFormat
{
    /** Milliseconds from 1 January 1970 back to 1 January 1960 (3653 days). */
    private static final long EPOCH_1960 = -3653L * 86400000L;

    private static final Set<String> DATES = new HashSet<String>(Arrays.asList("DATE", "NLDATE", "MMDDYY", "DDMMYY",
        "YYMMDD", "MONYY", "YEAR", "MONTH", "MONNAME", "DOWNAME", "WORDDATE", "WEEKDATE"));
    private static final Set<String> TIMES = new HashSet<String>(Arrays.asList("TIME", "HHMM", "HOUR", "TOD", "NLTIME"));
    private static final Set<String> DATETIMES = new HashSet<String>(Arrays.asList("DATETIME", "NLDATM", "DTDATE",
        "DTMONYY", "DTYEAR"));

    SASDateTimeFormat(String name, String baseName, int width, int decimalWidth, Locale locale)
    {
        super(name, baseName, width, decimalWidth, locale);
    }

    static boolean knows(String base)
    {
        return DATES.contains(base) || TIMES.contains(base) || DATETIMES.contains(base);
    }

    /** The date number (days since 1 January 1960) of a Java time in milliseconds, on this machine's calendar. */
    public static double javaDateToSASDate(long millis)
    {
        long local = millis + TimeZone.getDefault().getOffset(millis);
        return Math.floor((local - EPOCH_1960) / 86400000.0);
    }

    public boolean isDateFormat()
    {
        return DATES.contains(baseName);
    }

    public boolean isTimeFormat()
    {
        return TIMES.contains(baseName);
    }

    public boolean isDateTimeFormat()
    {
        return DATETIMES.contains(baseName);
    }

    public String format(Object value)
    {
        if (value instanceof Date) {
            long ms = ((Date) value).getTime();
            double v = isDateFormat() ? javaDateToSASDate(ms)
                : (ms + TimeZone.getDefault().getOffset(ms) - (isTimeFormat() ? 0 : EPOCH_1960)) / 1000.0;
            if (isTimeFormat()) {
                v = ((v % 86400) + 86400) % 86400;
            }
            return format(v);
        }
        if (value instanceof Number) {
            return format(((Number) value).doubleValue());
        }
        return value == null ? "." : String.valueOf(value);
    }

    public String format(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return ".";
        }
        long ms;
        if (isDateFormat()) {
            ms = EPOCH_1960 + (long) Math.floor(value) * 86400000L;
        } else if (isTimeFormat()) {
            ms = (long) Math.floor(value * 1000);
        } else {
            ms = EPOCH_1960 + (long) Math.floor(value * 1000);
        }
        DateFormat df = dateFormat();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = df.format(new Date(ms));
        return upper() ? s.toUpperCase(Locale.ENGLISH) : s;
    }

    private boolean upper()
    {
        return baseName.equals("DATE") || baseName.equals("MONYY") || baseName.startsWith("DT")
            || baseName.equals("DATETIME");
    }

    private DateFormat dateFormat()
    {
        String b = baseName;
        int w = width;
        if (b.equals("NLDATE")) {
            return DateFormat.getDateInstance(DateFormat.LONG, locale);
        }
        if (b.equals("NLTIME")) {
            return DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        }
        if (b.equals("NLDATM")) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        }
        String p;
        if (b.equals("DATE") || b.equals("DTDATE")) {
            p = w >= 9 ? "ddMMMyyyy" : (w == 5 || w == 6) ? "ddMMM" : "ddMMMyy";
        } else if (b.equals("MMDDYY")) {
            p = w >= 10 ? "MM/dd/yyyy" : "MM/dd/yy";
        } else if (b.equals("DDMMYY")) {
            p = w >= 10 ? "dd/MM/yyyy" : "dd/MM/yy";
        } else if (b.equals("YYMMDD")) {
            p = w >= 10 ? "yyyy-MM-dd" : "yy-MM-dd";
        } else if (b.equals("MONYY") || b.equals("DTMONYY")) {
            p = w >= 7 ? "MMMyyyy" : "MMMyy";
        } else if (b.equals("YEAR") || b.equals("DTYEAR")) {
            p = w == 2 ? "yy" : "yyyy";
        } else if (b.equals("MONTH")) {
            p = "M";
        } else if (b.equals("MONNAME")) {
            p = "MMMM";
        } else if (b.equals("DOWNAME")) {
            p = "EEEE";
        } else if (b.equals("WORDDATE")) {
            p = "MMMM d, yyyy";
        } else if (b.equals("WEEKDATE")) {
            p = "EEEE, MMMM d, yyyy";
        } else if (b.equals("TIME")) {
            p = w > 0 && w < 8 ? "H:mm" : "H:mm:ss";
        } else if (b.equals("HHMM")) {
            p = "H:mm";
        } else if (b.equals("HOUR")) {
            p = "H";
        } else if (b.equals("TOD")) {
            p = "HH:mm:ss";
        } else {
            p = w >= 18 ? "ddMMMyyyy:HH:mm:ss" : "ddMMMyy:HH:mm:ss";
        }
        return new SimpleDateFormat(p, Locale.ENGLISH);
    }
}
