/*
 * Stand-in for the outside platform's graphics components: the base of every chart, a Swing component that the
 * callers size and paint into an image. This renderer rebuilds no chart engine: it paints a plain picture of the
 * given data at the component's size with java.awt (background, wall, reference lines, bars / lines / slices /
 * points / a colored scale, axis lines, end values of the scales) and records the area of each data element for
 * the image map. The chart subclasses call the paint methods here with their models.
 */
package com.ralnoro.graphics.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JComponent;

import com.ralnoro.text.SASFormat;

/**
 * Painting runs through paintComponent, which works on a copy of the Graphics with antialiasing
 * on. It fills the background, then calls the subclass's paintData, then draws the frame. The
 * category, pie and plot paints replace imageMapInfo, so it holds only the zones of the most
 * recent of those paints; the segmented scale leaves it as it was. Value ranges come from scale:
 * an axis's fixed bounds override the data extremes, an empty range becomes 0 to 1, and a flat one
 * is widened by 1. Values are formatted with the locale set through setLocale, or the default
 * locale when none is set.
 */
public abstract class Graph extends JComponent
{
    private static final Color[] PALETTE = { new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59),
        new Color(0x8064A2), new Color(0x4BACC6), new Color(0xF79646) };

    private boolean autoRepaintEnabled = true;
    private Locale formatLocale;
    private Object imageMapInfo;

    public abstract GraphModel getGraphModel();

    /** Paints this graph with the data of its models; the subclass calls one of the paint methods below. */
    protected abstract void paintData(Graphics2D g, int w, int h);

    public void setAutoRepaintEnabled(boolean autoRepaintEnabled)
    {
        this.autoRepaintEnabled = autoRepaintEnabled;
    }

    /** Nothing is laid out ahead: the picture is computed when painted. */
    public void prepareToPaint()
    {
    }

    public void setLocale(Locale locale)
    {
        formatLocale = locale;
        super.setLocale(locale);
    }

    protected Locale formatLocale()
    {
        return formatLocale != null ? formatLocale : Locale.getDefault();
    }

    /** The image map info of the last paint, or null before the first. */
    protected Object imageMapInfo()
    {
        return imageMapInfo;
    }

    public void paintAll(Graphics g)
    {
        paint(g);
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth();
            int h = getHeight();
            GraphModel m = getGraphModel();
            if (m.getBackgroundFillStyle().isVisible()) {
                g2.setColor(m.getBackgroundFillStyle().getSolidFillColor());
                g2.fillRect(0, 0, w, h);
            }
            paintData(g2, w, h);
            if (m.getFrameLineStyle().isVisible()) {
                g2.setColor(m.getFrameLineStyle().getColor());
                g2.drawRect(0, 0, w - 1, h - 1);
            }
        } finally {
            g2.dispose();
        }
    }

    /** Bars (or lines) of the response values by category, in the data area left after the axis values. */
    protected void paintCategoryChart(Graphics2D g, int w, int h, TableDataModel data, AxisModel categoryAxis,
                                      AxisModel responseAxis, boolean bars)
    {
        GraphModel m = getGraphModel();
        AnalysisVariable[] responses = data.getResponseVariables();
        int n = data.getRowCount();
        double[][] values = new double[responses.length][n];
        double[][] targets = new double[responses.length][n];
        double min = bars ? 0 : Double.POSITIVE_INFINITY;
        double max = bars ? 0 : Double.NEGATIVE_INFINITY;
        for (int k = 0; k < responses.length; k++) {
            int col = data.columnOf(responses[k]);
            int targetCol = data.columnOf(responses[k].getTargetColumnName());
            for (int r = 0; r < n; r++) {
                values[k][r] = data.number(col, r);
                targets[k][r] = data.number(targetCol, r);
                min = lower(lower(min, values[k][r]), targets[k][r]);
                max = upper(upper(max, values[k][r]), targets[k][r]);
            }
        }
        double[] range = scale(min, max, responseAxis);
        boolean horizontal = bars && m.getOrientation() == 0;
        Rectangle area = dataArea(g, w, h, responseAxis, range, horizontal);
        fillWall(g, area);
        paintReferenceLines(g, area, responseAxis, range, horizontal);

        List<DataZone> zones = new ArrayList<DataZone>();
        Locale locale = formatLocale();
        Variable[] aux = data.getAuxiliaryVariables();
        DataElementStyles styles = m.getDataElementStyles();
        double slot = n == 0 ? 0 : (horizontal ? area.height : area.width) / (double) n;
        for (int k = 0; k < responses.length; k++) {
            Color lineColor = styleColor(styles.getLineStyles(), k);
            Color markerColor = k < styles.getMarkerStyles().length && styles.getMarkerStyles()[k] != null
                ? styles.getMarkerStyles()[k].getColor() : null;
            double[] previous = null;
            for (int r = 0; r < n; r++) {
                double v = values[k][r];
                double mid = (horizontal ? area.y : area.x) + slot * (r + 0.5);
                Shape zone = null;
                if (bars && !Double.isNaN(v)) {
                    double zero = position(Math.max(range[0], Math.min(range[1], 0)), range, area, horizontal);
                    double at = position(v, range, area, horizontal);
                    double thick = Math.max(1, slot * 0.6 / responses.length);
                    double start = mid - slot * 0.3 + thick * k;
                    Rectangle bar = horizontal
                        ? new Rectangle((int) Math.min(zero, at), (int) start, (int) Math.max(1, Math.abs(at - zero)),
                                        (int) thick)
                        : new Rectangle((int) start, (int) Math.min(zero, at), (int) thick,
                                        (int) Math.max(1, Math.abs(at - zero)));
                    AnalysisVariable styleBy = data.getStyleByVariable();
                    Color c = styleBy == null ? null : styleBy.segmentColor(data.number(data.columnOf(styleBy), r));
                    g.setColor(c != null ? c : lineColor);
                    g.fill(bar);
                    zone = bar;
                } else if (!Double.isNaN(v)) {
                    double[] p = { mid, position(v, range, area, false) };
                    g.setColor(lineColor);
                    g.setStroke(new BasicStroke(2f));
                    if (previous != null) {
                        g.draw(new Line2D.Double(previous[0], previous[1], p[0], p[1]));
                    }
                    if (markerColor != null && markerColor.getAlpha() > 0) {
                        g.setColor(markerColor);
                        g.fill(new Ellipse2D.Double(p[0] - 3, p[1] - 3, 7, 7));
                    }
                    previous = p;
                    zone = new Rectangle((int) p[0] - 4, (int) p[1] - 4, 9, 9);
                } else {
                    previous = null;
                }
                paintTarget(g, targets[k][r], mid, slot, range, area, horizontal, styles.getTargetColor());
                if (zone != null) {
                    zones.add(new ChartValueZone(zone, data.values(new Variable[] { data.getColumnVariable() }, r, locale),
                        data.values(new Variable[] { data.getRowVariable() }, r, locale),
                        data.values(new Variable[] { data.getCategoryVariable() }, r, locale),
                        data.values(responses, r, locale), data.values(aux, r, locale)));
                }
            }
            g.setStroke(new BasicStroke(1f));
        }
        paintAxes(g, area, responseAxis, categoryAxis, range, horizontal);
        paintCategoryValues(g, area, data, categoryAxis, slot, horizontal);
        imageMapInfo = new ChartImageMapInfo(VariableList.of(new Variable[] { data.getColumnVariable() }),
            VariableList.of(new Variable[] { data.getRowVariable() }),
            VariableList.of(new Variable[] { data.getCategoryVariable() }), VariableList.of(responses),
            VariableList.of(aux), zones.toArray(new DataZone[zones.size()]));
    }

    /** Slices of the (absolute) response values, colored by the scheme's fill colors. */
    protected void paintPie(Graphics2D g, int w, int h, TableDataModel data, ColorScheme scheme)
    {
        AnalysisVariable[] responses = data.getResponseVariables();
        int n = data.getRowCount();
        int col = responses.length > 0 ? data.columnOf(responses[0]) : -1;
        double total = 0;
        for (int r = 0; r < n; r++) {
            double v = Math.abs(data.number(col, r));
            total += Double.isNaN(v) ? 0 : v;
        }
        Color[] colors = scheme == null || scheme.getDataElementColors() == null ? null
            : scheme.getDataElementColors().getDiscreteFillColors();
        double radius = Math.max(1, Math.min(w, h) / 2.0 - 8);
        double cx = w / 2.0;
        double cy = h / 2.0;
        double angle = 90;
        List<DataZone> zones = new ArrayList<DataZone>();
        Locale locale = formatLocale();
        Variable[] aux = data.getAuxiliaryVariables();
        for (int r = 0; r < n && total > 0; r++) {
            double v = Math.abs(data.number(col, r));
            if (Double.isNaN(v) || v == 0) {
                continue;
            }
            double extent = 360 * v / total;
            Polygon slice = new Polygon();
            slice.addPoint((int) cx, (int) cy);
            int steps = Math.max(2, (int) (extent / 5));
            for (int s = 0; s <= steps; s++) {
                double a = Math.toRadians(angle - extent * s / steps);
                slice.addPoint((int) Math.round(cx + radius * Math.cos(a)), (int) Math.round(cy - radius * Math.sin(a)));
            }
            Color c = colors != null && colors.length > 0 ? colors[r % colors.length] : null;
            g.setColor(c != null ? c : PALETTE[r % PALETTE.length]);
            g.fill(slice);
            g.setColor(Color.WHITE);
            g.draw(slice);
            angle -= extent;
            zones.add(new ChartValueZone(slice, null, null,
                data.values(new Variable[] { data.getCategoryVariable() }, r, locale),
                data.values(responses, r, locale), data.values(aux, r, locale)));
        }
        imageMapInfo = new ChartImageMapInfo(null, null, VariableList.of(new Variable[] { data.getCategoryVariable() }),
            VariableList.of(responses), VariableList.of(aux), zones.toArray(new DataZone[zones.size()]));
    }

    /**
     * Points at their x and y values, with the marker style of their group (groups in ascending order) and their
     * marker label; when risk colors are given, the data area is first painted as a grid of the x and y ranges
     * (map type 1 colors along the diagonal, else by the higher of the two range indexes).
     */
    protected void paintPlot(Graphics2D g, int w, int h, TableDataModel data, AxisModel xAxis, AxisModel yAxis,
                             TextStyle markerLabelStyle, SegmentedRangeModel xRanges, SegmentedRangeModel yRanges,
                             Color[] riskColors, int mapType)
    {
        int n = data.getRowCount();
        int xCol = data.columnOf(data.getXVariable());
        int yCol = data.columnOf(data.getYVariable());
        double[] xr = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
        double[] yr = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
        for (int r = 0; r < n; r++) {
            xr = new double[] { lower(xr[0], data.number(xCol, r)), upper(xr[1], data.number(xCol, r)) };
            yr = new double[] { lower(yr[0], data.number(yCol, r)), upper(yr[1], data.number(yCol, r)) };
        }
        double[] xb = xRanges == null ? new double[0] : xRanges.getBounds();
        double[] yb = yRanges == null ? new double[0] : yRanges.getBounds();
        for (double b : xb) {
            xr = Math.abs(b) < 1e300 ? new double[] { lower(xr[0], b), upper(xr[1], b) } : xr;
        }
        for (double b : yb) {
            yr = Math.abs(b) < 1e300 ? new double[] { lower(yr[0], b), upper(yr[1], b) } : yr;
        }
        xr = scale(xr[0], xr[1], xAxis);
        yr = scale(yr[0], yr[1], yAxis);
        Rectangle area = dataArea(g, w, h, yAxis, yr, false);
        fillWall(g, area);
        if (riskColors != null && riskColors.length > 0 && xb.length > 1 && yb.length > 1) {
            for (int i = 0; i + 1 < xb.length; i++) {
                for (int j = 0; j + 1 < yb.length; j++) {
                    int x0 = (int) position(Math.max(xb[i], xr[0]), xr, area, true);
                    int x1 = (int) position(Math.min(xb[i + 1], xr[1]), xr, area, true);
                    int y0 = (int) position(Math.min(yb[j + 1], yr[1]), yr, area, false);
                    int y1 = (int) position(Math.max(yb[j], yr[0]), yr, area, false);
                    int index = mapType == 1 ? (i + j) * (riskColors.length - 1) / Math.max(1, xb.length + yb.length - 4)
                        : Math.max(i, j);
                    Color c = riskColors[Math.min(index, riskColors.length - 1)];
                    if (c != null && x1 > x0 && y1 > y0) {
                        g.setColor(c);
                        g.fillRect(x0, y0, x1 - x0, y1 - y0);
                    }
                }
            }
        }
        paintReferenceLines(g, area, yAxis, yr, false);

        TreeSet<Double> numericGroups = new TreeSet<Double>();
        TreeSet<String> textGroups = new TreeSet<String>();
        int groupCol = data.columnOf(data.getGroupVariable());
        for (int r = 0; r < n && groupCol >= 0; r++) {
            double gv = data.number(groupCol, r);
            if (Double.isNaN(gv)) {
                textGroups.add(String.valueOf(data.value(groupCol, r)));
            } else {
                numericGroups.add(Double.valueOf(gv));
            }
        }
        List<Object> groups = new ArrayList<Object>(numericGroups);
        groups.addAll(textGroups);
        MarkerStyle[] markers = getGraphModel().getDataElementStyles().getMarkerStyles();
        List<DataZone> zones = new ArrayList<DataZone>();
        Locale locale = formatLocale();
        Variable[] aux = data.getAuxiliaryVariables();
        Variable label = data.getTopMarkerLabelVariable();
        for (int r = 0; r < n; r++) {
            double x = data.number(xCol, r);
            double y = data.number(yCol, r);
            if (Double.isNaN(x) || Double.isNaN(y)) {
                continue;
            }
            int px = (int) position(x, xr, area, true);
            int py = (int) position(y, yr, area, false);
            int group = 0;
            if (groupCol >= 0) {
                double gv = data.number(groupCol, r);
                group = Math.max(0, groups.indexOf(Double.isNaN(gv) ? String.valueOf(data.value(groupCol, r))
                    : (Object) Double.valueOf(gv)));
            }
            MarkerStyle marker = markers.length > 0 ? markers[group % markers.length] : null;
            Color c = marker != null && marker.getColor() != null ? marker.getColor() : PALETTE[group % PALETTE.length];
            if (c.getAlpha() > 0) {
                g.setColor(c);
                g.fillOval(px - 4, py - 4, 9, 9);
            }
            if (label != null && markerLabelStyle != null && readable(markerLabelStyle)) {
                g.setFont(markerLabelStyle.getFont());
                g.setColor(markerLabelStyle.getColor() != null ? markerLabelStyle.getColor() : Color.DARK_GRAY);
                String text = data.formatted(label, r, locale);
                g.drawString(text, px - g.getFontMetrics().stringWidth(text) / 2, py - 6);
            }
            zones.add(new PlotValueZone(new Rectangle(px - 4, py - 4, 9, 9),
                data.values(new Variable[] { data.getColumnVariable() }, r, locale),
                data.values(new Variable[] { data.getRowVariable() }, r, locale),
                data.values(new Variable[] { data.getXVariable() }, r, locale),
                data.values(new Variable[] { data.getYVariable() }, r, locale), data.values(aux, r, locale)));
        }
        paintAxes(g, area, yAxis, xAxis, yr, false);
        if (xAxis.isVisible() && readable(xAxis.getValueTextStyle())) {
            paintValue(g, xAxis, xr[0], area.x, area.y + area.height + 2, false);
            paintValue(g, xAxis, xr[1], area.x + area.width, area.y + area.height + 2, true);
        }
        imageMapInfo = new PlotImageMapInfo(VariableList.of(new Variable[] { data.getColumnVariable() }),
            VariableList.of(new Variable[] { data.getRowVariable() }),
            VariableList.of(new Variable[] { data.getXVariable() }),
            VariableList.of(new Variable[] { data.getYVariable() }), VariableList.of(aux),
            zones.toArray(new DataZone[zones.size()]));
    }

    /**
     * A scale cut into colored segments with a mark at the actual value and a line at the target; as a traffic
     * light, one lamp in the color of the segment holding the actual value.
     */
    protected void paintSegmentedScale(Graphics2D g, int w, int h, SegmentedRangeModel ranges, Color[] colors,
                                       Double actual, Double target, String format, boolean vertical,
                                       boolean trafficLight, TextStyle valueStyle)
    {
        double[] b = ranges == null ? new double[0] : ranges.getBounds();
        if (trafficLight) {
            int s = actual == null ? -1 : ranges.segmentOf(actual.doubleValue());
            int d = Math.max(1, Math.min(w, h) - 8);
            g.setColor(s >= 0 && s < colors.length && colors[s] != null ? colors[s] : Color.GRAY);
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
            return;
        }
        if (b.length < 2) {
            return;
        }
        double[] range = { b[0], b[b.length - 1] };
        int text = readable(valueStyle) ? valueStyle.getFont().getSize() + 4 : 0;
        Rectangle area = vertical ? new Rectangle(w / 3, 4, Math.max(1, w / 3), Math.max(1, h - 8 - text))
            : new Rectangle(4, h / 4, Math.max(1, w - 8), Math.max(1, h / 2 - text / 2));
        for (int i = 0; i + 1 < b.length; i++) {
            int p0 = (int) position(b[i], range, area, !vertical);
            int p1 = (int) position(b[i + 1], range, area, !vertical);
            g.setColor(i < colors.length && colors[i] != null ? colors[i] : Color.GRAY);
            if (vertical) {
                g.fillRect(area.x, p1, area.width, Math.max(1, p0 - p1));
            } else {
                g.fillRect(p0, area.y, Math.max(1, p1 - p0), area.height);
            }
        }
        g.setColor(Color.BLACK);
        if (actual != null) {
            int p = (int) position(Math.max(range[0], Math.min(range[1], actual.doubleValue())), range, area, !vertical);
            if (vertical) {
                g.fillRect(area.x + area.width / 3, p, area.width / 3 + 1, area.y + area.height - p);
            } else {
                g.fillRect(area.x, area.y + area.height / 3, p - area.x, area.height / 3 + 1);
            }
        }
        if (target != null) {
            int p = (int) position(target.doubleValue(), range, area, !vertical);
            g.setStroke(new BasicStroke(2f));
            if (vertical) {
                g.drawLine(area.x, p, area.x + area.width, p);
            } else {
                g.drawLine(p, area.y, p, area.y + area.height);
            }
            g.setStroke(new BasicStroke(1f));
        }
        if (text > 0) {
            SASFormat f = format == null ? null : SASFormat.getInstance(format, formatLocale());
            g.setFont(valueStyle.getFont());
            g.setColor(valueStyle.getColor() != null ? valueStyle.getColor() : Color.DARK_GRAY);
            FontMetrics fm = g.getFontMetrics();
            for (double v : new double[] { range[0], range[1] }) {
                String s = f != null ? f.format(v).trim() : String.valueOf(v);
                int p = (int) position(v, range, area, !vertical);
                if (vertical) {
                    g.drawString(s, area.x + area.width + 2, p + fm.getAscent() / 2);
                } else {
                    g.drawString(s, Math.max(0, Math.min(w - fm.stringWidth(s), p - fm.stringWidth(s) / 2)),
                        area.y + area.height + fm.getAscent() + 2);
                }
            }
        }
    }

    private Rectangle dataArea(Graphics2D g, int w, int h, AxisModel valueAxis, double[] range, boolean horizontal)
    {
        int left = 6;
        int bottom = 6;
        if (valueAxis.isVisible() && readable(valueAxis.getValueTextStyle())) {
            g.setFont(valueAxis.getValueTextStyle().getFont());
            FontMetrics fm = g.getFontMetrics();
            if (horizontal) {
                bottom += fm.getHeight();
            } else {
                left += Math.max(fm.stringWidth(format(valueAxis, range[0])), fm.stringWidth(format(valueAxis, range[1])));
            }
        }
        int extra = Math.max(6, Math.min(w, h) / 12);
        return new Rectangle(left + 2, extra, Math.max(1, w - left - 2 - extra), Math.max(1, h - bottom - 2 * extra));
    }

    private void fillWall(Graphics2D g, Rectangle area)
    {
        FillStyle wall = getGraphModel().getAxisWallModel().getWallFillStyle();
        if (wall.isVisible()) {
            g.setColor(wall.getSolidFillColor());
            g.fill(area);
        }
    }

    private void paintReferenceLines(Graphics2D g, Rectangle area, AxisModel axis, double[] range, boolean horizontal)
    {
        ReferenceLineModel[] lines = axis.getReferenceLineModels();
        for (int i = 0; lines != null && i < lines.length; i++) {
            double v = lines[i] == null ? Double.NaN : lines[i].getPosition();
            if (Double.isNaN(v) || v < range[0] || v > range[1] || !lines[i].getLineStyle().isVisible()) {
                continue;
            }
            g.setColor(lines[i].getLineStyle().getColor());
            g.setStroke(new BasicStroke(2f));
            int p = (int) position(v, range, area, horizontal);
            if (horizontal) {
                g.drawLine(p, area.y, p, area.y + area.height);
            } else {
                g.drawLine(area.x, p, area.x + area.width, p);
            }
            g.setStroke(new BasicStroke(1f));
        }
    }

    private void paintTarget(Graphics2D g, double target, double mid, double slot, double[] range, Rectangle area,
                             boolean horizontal, Color color)
    {
        if (Double.isNaN(target)) {
            return;
        }
        int p = (int) position(target, range, area, horizontal);
        int half = (int) Math.max(2, slot * 0.4);
        g.setColor(color != null ? color : Color.BLACK);
        g.setStroke(new BasicStroke(2f));
        if (horizontal) {
            g.drawLine(p, (int) mid - half, p, (int) mid + half);
        } else {
            g.drawLine((int) mid - half, p, (int) mid + half, p);
        }
        g.setStroke(new BasicStroke(1f));
    }

    /** The value axis line with its end values, and the category (or x) axis line. */
    private void paintAxes(Graphics2D g, Rectangle area, AxisModel valueAxis, AxisModel otherAxis, double[] range,
                           boolean horizontal)
    {
        int bottom = area.y + area.height;
        if (valueAxis.isVisible() && valueAxis.getAxisLineStyle().isVisible()) {
            g.setColor(valueAxis.getAxisLineStyle().getColor());
            if (horizontal) {
                g.drawLine(area.x, bottom, area.x + area.width, bottom);
            } else {
                g.drawLine(area.x, area.y, area.x, bottom);
            }
        }
        if (otherAxis.isVisible() && otherAxis.getAxisLineStyle().isVisible()) {
            g.setColor(otherAxis.getAxisLineStyle().getColor());
            if (horizontal) {
                g.drawLine(area.x, area.y, area.x, bottom);
            } else {
                g.drawLine(area.x, bottom, area.x + area.width, bottom);
            }
        }
        if (valueAxis.isVisible() && readable(valueAxis.getValueTextStyle())) {
            if (horizontal) {
                paintValue(g, valueAxis, range[0], area.x, bottom + 2, false);
                paintValue(g, valueAxis, range[1], area.x + area.width, bottom + 2, true);
            } else {
                paintValue(g, valueAxis, range[1], area.x - 2, area.y, true);
                paintValue(g, valueAxis, range[0], area.x - 2, bottom - g.getFontMetrics().getHeight(), true);
            }
        }
    }

    /** Writes a formatted axis value with its top at y, starting at x (or ending there when rightAligned). */
    private void paintValue(Graphics2D g, AxisModel axis, double v, int x, int y, boolean rightAligned)
    {
        TextStyle style = axis.getValueTextStyle();
        g.setFont(style.getFont());
        g.setColor(style.getColor() != null ? style.getColor() : Color.DARK_GRAY);
        String s = format(axis, v);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(s, rightAligned ? x - fm.stringWidth(s) : x, y + fm.getAscent());
    }

    private void paintCategoryValues(Graphics2D g, Rectangle area, TableDataModel data, AxisModel axis, double slot,
                                     boolean horizontal)
    {
        if (!axis.isVisible() || !readable(axis.getValueTextStyle()) || data.getCategoryVariable() == null) {
            return;
        }
        TextStyle style = axis.getValueTextStyle();
        g.setFont(style.getFont());
        g.setColor(style.getColor() != null ? style.getColor() : Color.DARK_GRAY);
        FontMetrics fm = g.getFontMetrics();
        for (int r = 0; r < data.getRowCount(); r++) {
            String s = data.formatted(data.getCategoryVariable(), r, formatLocale()).trim();
            int mid = (int) ((horizontal ? area.y : area.x) + slot * (r + 0.5));
            if (horizontal) {
                if (fm.getHeight() <= slot) {
                    g.drawString(s, area.x + 2, mid + fm.getAscent() / 2);
                }
            } else if (fm.stringWidth(s) <= slot) {
                g.drawString(s, mid - fm.stringWidth(s) / 2, area.y + area.height + fm.getAscent() + 1);
            }
        }
    }

    private String format(AxisModel axis, double v)
    {
        SASFormat f = axis.getFormat() == null ? null : SASFormat.getInstance(axis.getFormat(), formatLocale());
        if (f == null) {
            f = SASFormat.getInstance("BEST8.");
        }
        return f.format(v).trim();
    }

    private static boolean readable(TextStyle style)
    {
        return style.isVisible() && style.getFont() != null && style.getFont().getSize() > 1;
    }

    /** The pixel of a value along the data area (x when alongX, else y counted from the bottom). */
    private static double position(double v, double[] range, Rectangle area, boolean alongX)
    {
        double f = range[1] > range[0] ? (v - range[0]) / (range[1] - range[0]) : 0.5;
        return alongX ? area.x + f * area.width : area.y + area.height - f * area.height;
    }

    /** The axis range: the axis's fixed bounds, else the data extremes, widened when empty or flat. */
    private static double[] scale(double min, double max, AxisModel axis)
    {
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (axis.getMinimum() != null) {
            min = axis.getMinimum().doubleValue();
        }
        if (axis.getMaximum() != null) {
            max = axis.getMaximum().doubleValue();
        }
        if (max <= min) {
            max = min + 1;
        }
        return new double[] { min, max };
    }

    private static double lower(double a, double b)
    {
        return Double.isNaN(b) ? a : Math.min(a, b);
    }

    private static double upper(double a, double b)
    {
        return Double.isNaN(b) ? a : Math.max(a, b);
    }

    private static Color styleColor(StrokeLineStyle[] styles, int k)
    {
        Color c = k < styles.length && styles[k] != null ? styles[k].getColor() : null;
        return c != null ? c : PALETTE[k % PALETTE.length];
    }
}
