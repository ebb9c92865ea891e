/*
 * Stand-in for the outside platform's numeric formats: formats a number by the named format with
 * java.text.DecimalFormat / NumberFormat (BEST, w.d and F, COMMA, COMMAX, DOLLAR, DOLLARX, EURO, EUROX, PERCENT,
 * PERCENTN, NEGPAREN, Z, E, and the locale-dependent NLNUM, NLMNY, NLPCT). A missing value (NaN) shows as ".".
 */
package com.ralnoro.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SASNumericFormat extends SASFormat
{
    private static final Set<String> BASES = new HashSet<String>(Arrays.asList("", "BEST", "D", "F", "COMMA", "COMMAX",
        "DOLLAR", "DOLLARX", "EURO", "EUROX", "PERCENT", "PERCENTN", "NEGPAREN", "Z", "E", "NUMX", "NLNUM", "NLNUMI",
        "NLMNY", "NLMNYI", "NLPCT", "NLPCTI"));

    SASNumericFormat(String name, String baseName, int width, int decimalWidth, Locale locale)
    {
        super(name, baseName, width, decimalWidth, locale);
    }

    static boolean knows(String base)
    {
        return BASES.contains(base);
    }

    public boolean isNumericFormat()
    {
        return true;
    }

    public String format(Object value)
    {
        if (value instanceof Number) {
            return format(((Number) value).doubleValue());
        }
        if (value instanceof String) {
            try {
                return format(Double.parseDouble(((String) value).trim()));
            } catch (NumberFormatException e) {
                return (String) value;
            }
        }
        return value == null ? "." : String.valueOf(value);
    }

    public String format(double value)
    {
        if (Double.isNaN(value)) {
            return ".";
        }
        String b = baseName;
        if (b.equals("") || b.equals("F")) {
            return pattern("0", false, Locale.US).format(value);
        }
        if (b.equals("BEST") || b.equals("D")) {
            return best(value, width > 0 ? width : 12);
        }
        if (b.equals("COMMA")) {
            return pattern("#,##0", false, Locale.US).format(value);
        }
        if (b.equals("COMMAX")) {
            return pattern("#,##0", false, Locale.GERMANY).format(value);
        }
        if (b.equals("NUMX")) {
            return pattern("0", false, Locale.GERMANY).format(value);
        }
        if (b.equals("DOLLAR")) {
            return pattern("$#,##0", false, Locale.US).format(value);
        }
        if (b.equals("DOLLARX")) {
            return pattern("$#,##0", false, Locale.GERMANY).format(value);
        }
        if (b.equals("EURO")) {
            return pattern("\u20ac#,##0", false, Locale.US).format(value);
        }
        if (b.equals("EUROX")) {
            return pattern("\u20ac#,##0", false, Locale.GERMANY).format(value);
        }
        if (b.equals("PERCENT")) {
            return pattern("#,##0", true, Locale.US).format(value);
        }
        if (b.equals("PERCENTN")) {
            return pattern("#,##0%", false, Locale.US).format(value);
        }
        if (b.equals("NEGPAREN")) {
            DecimalFormat df = pattern("#,##0", false, Locale.US);
            return value < 0 ? "(" + df.format(-value) + ")" : df.format(value);
        }
        if (b.equals("Z")) {
            String s = pattern("0", false, Locale.US).format(Math.abs(value));
            StringBuilder sb = new StringBuilder(value < 0 ? "-" : "");
            for (int i = s.length() + sb.length(); i < width; i++) {
                sb.append('0');
            }
            return sb.append(s).toString();
        }
        // The E format ignores width and decimal width here and writes the exponent with no sign,
        // so 1234 gives 1.234E03, where the platform's E format writes a signed exponent such as
        // 1.234E+03.
        if (b.equals("E")) {
            return new DecimalFormat("0.0##E00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        }
        NumberFormat nf;
        if (b.startsWith("NLMNY")) {
            nf = NumberFormat.getCurrencyInstance(locale);
        } else if (b.startsWith("NLPCT")) {
            nf = NumberFormat.getPercentInstance(locale);
        } else {
            nf = NumberFormat.getNumberInstance(locale);
        }
        nf.setMinimumFractionDigits(decimalWidth);
        nf.setMaximumFractionDigits(decimalWidth);
        return nf.format(value);
    }

    /** A DecimalFormat of the given integer pattern with decimalWidth decimals; percent puts negatives in (). */
    private DecimalFormat pattern(String integerPattern, boolean percent, Locale symbols)
    {
        StringBuilder p = new StringBuilder(integerPattern);
        if (decimalWidth > 0 && !integerPattern.endsWith("%")) {
            p.append('.');
            for (int i = 0; i < decimalWidth; i++) {
                p.append('0');
            }
        } else if (decimalWidth > 0) {
            p.setLength(p.length() - 1);
            p.append('.');
            for (int i = 0; i < decimalWidth; i++) {
                p.append('0');
            }
            p.append('%');
        }
        if (percent) {
            String pos = p.toString() + "%";
            p = new StringBuilder(pos).append(";(").append(pos).append(')');
        }
        return new DecimalFormat(p.toString(), DecimalFormatSymbols.getInstance(symbols));
    }

    /** The most precise plain notation that fits the width, else scientific notation. */
    private static String best(double value, int w)
    {
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        String whole = df.format(value);
        if (whole.length() <= w) {
            df.setMaximumFractionDigits(Math.max(0, w - whole.length() - 1));
            String s = df.format(value);
            if (!s.equals("0") && !s.equals("-0") || value == 0) {
                return s.equals("-0") ? "0" : s;
            }
        }
        return new DecimalFormat("0.###E0", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
