/*
 * Stand-in for the outside platform's chart data model: keeps the numeric and text columns (name, label, format,
 * values) that the caller adds, and paints them for GTMLStreamSSR as a plain bar picture: one bar per row at the
 * first numeric column's value, named by the first text column, with an image map area per bar.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.data;

import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class DataModel
{
    private final List<String[]> names = new ArrayList<String[]>();
    private final List<Object> values = new ArrayList<Object>();

    public void addDoubleColumn(String name, String label, String format, double min, double max, int missingCount,
                                double[] columnValues)
    {
        names.add(new String[] { name, label, format });
        values.add(columnValues);
    }

    public void addStringColumn(String name, String label, String format, int maxLength, int missingCount,
                                String[] columnValues)
    {
        names.add(new String[] { name, label, format });
        values.add(columnValues);
    }

    /** Paints the bars on a white background over the whole image and returns their image map area tags. */
    public String paint(BufferedImage image)
    {
        int w = image.getWidth();
        int h = image.getHeight();
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int num = -1;
        int text = -1;
        for (int c = 0; c < values.size(); c++) {
            if (num < 0 && values.get(c) instanceof double[]) {
                num = c;
            } else if (text < 0 && values.get(c) instanceof String[]) {
                text = c;
            }
        }
        StringBuilder map = new StringBuilder();
        if (num >= 0) {
            double[] v = (double[]) values.get(num);
            double min = 0;
            double max = 0;
            for (double d : v) {
                min = Double.isNaN(d) ? min : Math.min(min, d);
                max = Double.isNaN(d) ? max : Math.max(max, d);
            }
            double span = max > min ? max - min : 1;
            double slot = v.length == 0 ? 0 : (w - 8) / (double) v.length;
            int zero = (int) (h - 4 - (0 - min) / span * (h - 8));
            SASFormat format = names.get(num)[2] == null ? null : SASFormat.getInstance(names.get(num)[2]);
            g.setColor(new Color(0x4F81BD));
            for (int r = 0; r < v.length; r++) {
                if (Double.isNaN(v[r])) {
                    continue;
                }
                int at = (int) (h - 4 - (v[r] - min) / span * (h - 8));
                int x = (int) (4 + slot * r + slot * 0.2);
                int y = Math.min(at, zero);
                int bw = (int) Math.max(1, slot * 0.6);
                int bh = Math.max(1, Math.abs(at - zero));
                g.fillRect(x, y, bw, bh);
                String title = (text >= 0 ? label(text) + ": " + ((String[]) values.get(text))[r] + "\n" : "")
                    + label(num) + ": " + (format != null ? format.format(v[r]).trim() : String.valueOf(v[r]));
                title = title.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
                map.append("<area shape=\"rect\" coords=\"").append(x).append(',').append(y).append(',')
                    .append(x + bw).append(',').append(y + bh).append("\" title=\"").append(title).append("\" alt=\"")
                    .append(title).append("\"/>\n");
            }
        }
        g.dispose();
        return map.toString();
    }

    private String label(int column)
    {
        String[] n = names.get(column);
        return n[1] != null ? n[1] : n[0];
    }
}
