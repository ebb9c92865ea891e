/*
 * Stand-in for the outside platform's user-defined value formats. createFormat parses a definition such as
 * "Value name LOW-<10.0 = 'Low' 10.0-<HIGH = 'High' " (ranges low-high, low-<high, low<-high, single values,
 * LOW/HIGH/OTHER) and registers the format under its name, where SASFormat.getInstance finds it; format gives the
 * label of the first range holding the value, else the value in BEST notation.
 */
package com.ralnoro.text;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SASUserDefinedFormat extends SASFormat
{
    private static final String NUM = "([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?|LOW|HIGH|OTHER)";
    private static final Pattern HEAD = Pattern.compile("\\s*value\\s+(\\S+)\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern RANGE = Pattern.compile("\\s*(?:" + NUM + "\\s*(<?)-(<?)\\s*" + NUM + "|" + NUM
        + ")\\s*=\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

    private final List<double[]> bounds = new ArrayList<double[]>();
    private final List<String> labels = new ArrayList<String>();
    private String otherLabel;

    private SASUserDefinedFormat(String name)
    {
        super(name, name, 0, 0, Locale.getDefault());
    }

    public static void createFormat(String definition) throws ParseException
    {
        Matcher h = HEAD.matcher(definition);
        if (!h.lookingAt()) {
            throw new ParseException("Format definition must start with VALUE and a name: " + definition, 0);
        }
        // The name is taken as written, with no check of the platform's format-name rules, such as
        // a numeric format name not ending in a digit.
        SASUserDefinedFormat f = new SASUserDefinedFormat(h.group(1));
        int pos = h.end();
        Matcher m = RANGE.matcher(definition);
        while (pos < definition.length()) {
            m.region(pos, definition.length());
            if (!m.lookingAt()) {
                throw new ParseException("Cannot read the format range at: " + definition.substring(pos), pos);
            }
            String label = m.group(6);
            if (m.group(5) != null) {
                if (m.group(5).equalsIgnoreCase("OTHER")) {
                    f.otherLabel = label;
                } else {
                    double v = bound(m.group(5), pos);
                    f.add(v, v, false, false, label);
                }
            } else {
                f.add(bound(m.group(1), pos), bound(m.group(4), pos), m.group(2).length() > 0, m.group(3).length() > 0,
                    label);
            }
            pos = m.end();
        }
        register(f.getName(), f);
    }

    private static double bound(String s, int pos) throws ParseException
    {
        if (s.equalsIgnoreCase("LOW")) {
            return Double.NEGATIVE_INFINITY;
        }
        if (s.equalsIgnoreCase("HIGH")) {
            return Double.POSITIVE_INFINITY;
        }
        if (s.equalsIgnoreCase("OTHER")) {
            throw new ParseException("OTHER cannot bound a range", pos);
        }
        return Double.parseDouble(s);
    }

    private void add(double low, double high, boolean lowExcluded, boolean highExcluded, String label)
    {
        bounds.add(new double[] { low, high, lowExcluded ? 1 : 0, highExcluded ? 1 : 0 });
        labels.add(label);
    }

    public boolean isNumericFormat()
    {
        return true;
    }

    public int getWidth()
    {
        int w = 1;
        for (String l : labels) {
            w = Math.max(w, l.length());
        }
        return w;
    }

    public String format(Object value)
    {
        if (value instanceof Number) {
            return format(((Number) value).doubleValue());
        }
        return value == null ? "." : String.valueOf(value);
    }

    public String format(double value)
    {
        // Overlapping ranges are accepted here and the first one listed wins, where the platform
        // rejects a definition whose ranges overlap.
        for (int i = 0; i < bounds.size(); i++) {
            double[] b = bounds.get(i);
            boolean aboveLow = b[2] > 0 ? value > b[0] : value >= b[0];
            boolean belowHigh = b[3] > 0 ? value < b[1] : value <= b[1];
            if (aboveLow && belowHigh) {
                return labels.get(i);
            }
        }
        if (otherLabel != null) {
            return otherLabel;
        }
        return SASFormat.getInstance("BEST12.").format(value);
    }
}
