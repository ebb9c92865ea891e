/*
 * Builds HTML image-map markup and tooltips for the hot-spot zones of rendered charts and plots,
 * and gives static helpers that style axes, matrix cells, reference lines and fonts from a
 * ColorStyle and a PdvHandlerConfig. The public makeImageMapMarkup overloads pull variable lists
 * and value zones from the image-map info. They pass them to one private builder, which calls
 * buildToolTip and one of two coordinate writers for each zone. The range helpers turn a list of
 * PdvRange intervals into bound and color arrays, reference lines or a user-defined format.
 * paintGraph renders a Graph into a BufferedImage, makes one fixed background color transparent
 * through makeColorTransparent, and writeImageStream can then emit the result as PNG. The only
 * shared state is the static logger; every method takes its inputs as arguments.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AdvancedTextStyle;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ClassificationCellStyle;
import com.ralnoro.graphics.components.ContentsModel;
import com.ralnoro.graphics.components.DataZone;
import com.ralnoro.graphics.components.Graph;
import com.ralnoro.graphics.components.GraphMatrixAxisModel;
import com.ralnoro.graphics.components.LineStyle;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotValueZone;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.StrokeLineStyle;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;
import com.ralnoro.measures.BaseLength;
import com.ralnoro.text.SASFormat;
import com.ralnoro.text.SASUserDefinedFormat;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.RepaintManager;

/**
 * Holds only static helpers and is never instantiated by its own code; the logger is its one piece
 * of class state.
 */
public class SasGraphicsUtil {

   /**
    * Shared by buildRangeIntervalCustomFormat and writeImageStream, which log failures here
    * instead of throwing them.
    */
   private static Logger logger = Logger.getLogger(SasGraphicsUtil.class);

   /**
    * Delimiters used to assemble the map markup, its coordinate lists and the newline-separated
    * tooltip lines.
    */
   private static final String COMMA = ",";
   private static final String DQUOTE = "\"";
   private static final String NEWLINE = "\n";
   private static final String COLON_SPACE = ": ";

   /**
    *
    * @param imageMapInfo
    *                 - may be null, in which case null is returned.
    * @param id
    * @return
    */
   public static String makeImageMapMarkup(PlotImageMapInfo imageMapInfo, String id) {

      if(imageMapInfo == null) {
         return null;
      }

      // Plot zones carry X and Y variables, so they fill the category and response slots of the
      // shared builder, and polygon coordinates are always used.
      return SasGraphicsUtil.makeImageMapMarkup(
              imageMapInfo.getColumnVariableList(),
              imageMapInfo.getRowVariableList(),
              imageMapInfo.getXVariableList(),
              imageMapInfo.getYVariableList(),
              imageMapInfo.getAuxiliaryVariableList(),
              imageMapInfo.getDataElementValueZones(),
              id, false);
   }

   /**
    *
    * @param imageMapInfo
    *                 - may be null, in which case null is returned.
    * @param id
    * @return
    */
   public static String makeImageMapMarkup(ChartImageMapInfo imageMapInfo, String id) {

      if(imageMapInfo == null) {
         return null;
      }

      // Delegates with bounding boxes off, so each area lists the zone outline's own vertices.
      return SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, id, false);
   }

   /**
    *
    * @param imageMapInfo
    *                 - may be null, in which case null is returned.
    * @param id
    * @return
    */
   public static String makeImageMapMarkup(ChartImageMapInfo imageMapInfo, String id, boolean useBboxForCoords) {

      if(imageMapInfo == null) {
         return null;
      }

      // Chart zones supply category and response lists directly; the flag picks rectangle or
      // outline coordinates for every area alike.
      return SasGraphicsUtil.makeImageMapMarkup(
         imageMapInfo.getColumnVariableList(),
         imageMapInfo.getRowVariableList(),
         imageMapInfo.getCategoryVariableList(),
         imageMapInfo.getResponseVariableList(),
         imageMapInfo.getAuxiliaryVariableList(),
         imageMapInfo.getDataElementValueZones(),
         id, useBboxForCoords);
   }

   /**
    * Emits one map element named by id, with one polygon area per zone in array order; a null
    * zones array yields an empty map. The variable lists are shared by all zones, while each zone
    * brings its own value lists.
    */
   private static String makeImageMapMarkup( VariableList columnVariableList,
                                             VariableList rowVariableList,
                                             VariableList categoryVariableList,
                                             VariableList responseVariableList,
                                             VariableList auxiliaryVariableList,
                                             DataZone[] zones, String id, boolean useBboxForCoords ) {

      // Each area tag is opened here but closed by the coordinate writer, which appends the coords
      // attribute and the closing "/>"; the attributes must therefore all be appended before that
      // call.
      StringBuffer sb = new StringBuffer();
      sb.append("<map name=");
      sb.append(DQUOTE).append(id).append(DQUOTE);
      sb.append(">").append(NEWLINE);

      for ( int i = 0; (zones != null) && (i < zones.length); i++ ) {
         sb.append("<area shape=");
         sb.append(DQUOTE).append("polygon").append(DQUOTE);

         DataZone zone = zones[i];

         Shape shape = zone.getShape();

         ValueList valueList = null;
         // Zones must be ChartValueZone or PlotValueZone, because every other DataZone falls into
         // the PlotValueZone cast.
         if ( (zone instanceof ChartValueZone) ) {
            valueList = ((ChartValueZone)zone).getAuxiliaryValue();
         } else {
            valueList = ((PlotValueZone)zone).getAuxiliaryValue();
         }

         String tooltip = null;

         String linkTarget = null;
         String link       = null;

         // The auxiliary values are positional: the first is the link URL and the second is the
         // link target.
         if ( valueList != null ) {
            link = valueList.getFormattedValue();

            valueList = valueList.getNext();
            if ( valueList != null ) {
               linkTarget = valueList.getFormattedValue();

               valueList = valueList.getNext();
               if ( valueList != null )
                  tooltip = valueList.getFormattedValue();
            }
         }

         // An href and target are written only for a non-empty link, so zones without links give
         // areas with just title, alt and coords.
         if ( link != null && link.length() > 0 ) {

            sb.append(" href=");
            String str = DashboardUtil.cleanXmlString(link);
            sb.append(DQUOTE).append(str).append(DQUOTE);
            sb.append(" target=");
            String target = (linkTarget == null) ? null : DashboardUtil.cleanXmlString(linkTarget);
            sb.append(DQUOTE).append(target).append(DQUOTE);
         }

         // The tooltip is rebuilt from the variable labels and the zone values, and the same text
         // fills both title and alt.
         tooltip = buildToolTip(columnVariableList, rowVariableList, categoryVariableList, responseVariableList, auxiliaryVariableList, zone);
         // Real newlines are turned into the two characters backslash and n before XML cleaning,
         // so the multi-line tooltip stays on one attribute line.
         tooltip = tooltip.replace(NEWLINE, "\\n");
         tooltip = DashboardUtil.cleanXmlString(tooltip);
         sb.append(" title=");
         sb.append(DQUOTE).append(tooltip).append(DQUOTE);
         sb.append(" alt=");
         sb.append(DQUOTE).append(tooltip).append(DQUOTE);

         // Bounding-box mode writes a closed five-point rectangle, while the other mode follows
         // the shape's move and line segments.
         if (useBboxForCoords) {
            generateBoundingBoxCoordinateList(sb, shape);
         } else {
            generateRegularCoordinateList(sb, shape);
         }
      }

      sb.append("</map>").append(NEWLINE);

      return sb.toString();

   }

   /**
    * Builds lines of the form "label: value", separated by newlines. Column and row group-by lines
    * come first, then point-label lines, then the category, response and other auxiliary lines in
    * list order. A line already present anywhere in the text is skipped, and no newline trails the
    * result.
    */
   private static String buildToolTip(VariableList columnVariableList,
                                      VariableList rowVariableList,
                                      VariableList categoryVariableList,
                                      VariableList responseVariableList,
                                      VariableList auxiliaryVariableList,
                                      DataZone zone) {

      StringBuffer groupByTip = new StringBuffer();

      StringBuffer tip = new StringBuffer();

      // For each of the two group-by name/value pairs:
      //    1. Fetch the variable and univariate value.
      //    2. If both variable and value are not null, append the name/value pair.
      ValueList columnValueList;
      ValueList rowValueList;

      // For categories (x) and responses (y), we allow for multiple occurrences.  After the name/value pair is
      // assembled, it is searched to see if it has already been appended to the tooltip.
      ValueList categoryValueList;
      ValueList responseValueList;
      ValueList auxiliaryValueList;

      // Plot zones map their X and Y values onto the category and response roles, so the loops
      // below treat both zone kinds the same way.
      if ( (zone instanceof ChartValueZone) ) {
         columnValueList = ((ChartValueZone)zone).getColumnValue();
         rowValueList = ((ChartValueZone)zone).getRowValue();
         categoryValueList = ((ChartValueZone)zone).getCategoryValue();
         responseValueList = ((ChartValueZone)zone).getResponseValue();
         auxiliaryValueList = ((ChartValueZone)zone).getAuxiliaryValue();
      } else {
         columnValueList = ((PlotValueZone)zone).getColumnValue();
         rowValueList = ((PlotValueZone)zone).getRowValue();
         categoryValueList = ((PlotValueZone)zone).getXValue();
         responseValueList = ((PlotValueZone)zone).getYValue();
         auxiliaryValueList = ((PlotValueZone)zone).getAuxiliaryValue();
      }

      // Create the tooltip.
      if ( ((columnVariableList != null) && (columnValueList != null))) {
         // Group-by lines go into a separate buffer so later loops can test for duplicates against
         // them and so they can be put in front of everything at the end.
         groupByTip.append(columnVariableList.getLabel()).append(COLON_SPACE)
            .append(columnValueList.getFormattedValue().trim()).append(NEWLINE);
      }

      // A row pair equal to the column pair, e.g. both "Region: East", is written only once.
      if ( ((rowVariableList != null) && (rowValueList != null))) {
         StringBuffer rowSnippet = new StringBuffer(rowVariableList.getLabel()).append(COLON_SPACE)
            .append(rowValueList.getFormattedValue().trim()).append(NEWLINE);

         // If the label/value pair already is appended to tooltip, then don't
         // append it.
         if ( groupByTip.indexOf(rowSnippet.toString()) < 0 )
            groupByTip.append(rowSnippet);
      }

      // Variable and value lists are walked in lockstep, and the loop stops as soon as either list
      // ends, so surplus entries in the longer list are ignored.
      while ( (categoryVariableList != null) && (categoryValueList != null) ) {

         // Get the next data category variable/value.
         StringBuffer catSnippet = new StringBuffer(categoryVariableList.getLabel()).append(COLON_SPACE)
            .append(categoryValueList.getFormattedValue().trim()).append(NEWLINE);

         // If the label/value pair already is appended to tooltip, or if it has
         // already appeared above at the group-by level then don't append it.
         String catSnippetStr = catSnippet.toString();
         if ( tip.indexOf(catSnippetStr) < 0 && groupByTip.indexOf(catSnippetStr) < 0 )
            tip.append(catSnippet);

         categoryVariableList = categoryVariableList.getNext();
         categoryValueList = categoryValueList.getNext();
      }

      while ( (responseVariableList != null) && (responseValueList != null) ) {
         // Get the next data response variable/value.
         StringBuffer respSnippet = new StringBuffer(responseVariableList.getLabel()).append(COLON_SPACE)
            .append(responseValueList.getFormattedValue().trim()).append(NEWLINE);

         // If the label/value pair already is appended to tooltip, or if it has
         // already appeared above at the group-by level then don't append it.
         String respSnippetStr = respSnippet.toString();
         if ( tip.indexOf(respSnippetStr) < 0 && groupByTip.indexOf(respSnippetStr) < 0 )
            tip.append(respSnippet);

         responseVariableList = responseVariableList.getNext();
         responseValueList = responseValueList.getNext();
      }

      String label;

      // Auxiliary entries with a null column name, or the LINK and LINK_TARGET columns used for
      // the href, never reach the tooltip.
      while ( (auxiliaryVariableList != null) && (auxiliaryValueList != null) ) {

         // Skip link and link target variables.
         String auxColumnName = auxiliaryVariableList.getColumnName();

         if ( (auxColumnName != null) && !(auxColumnName.equals("LINK") || auxColumnName.equals("LINK_TARGET")) ) {

            label = auxiliaryVariableList.getLabel();

            if ( label != null ) {

               StringBuffer otherAuxSnippet = new StringBuffer();

               // This pseudo-label stands for a range description, so only the value is shown,
               // with no "label: " prefix.
               if ( label.equals("RANGE_INTERVAL_DESCRIPTION") ) {
                  otherAuxSnippet.append(auxiliaryValueList.getFormattedValue().trim()).append(NEWLINE);
               } else {

                  // The shown label is the text after the first ": ", so "POINT_LABEL: Sales" with
                  // value 12 becomes "Sales: 12".
                  if ( label.startsWith("POINT_LABEL") ) {
                     // Show the label that follows the point label prefix, with its value.
                     String auxValLabel = label.substring(label.indexOf(COLON_SPACE) + 2);
                     otherAuxSnippet.append(auxValLabel).append(COLON_SPACE)
                        .append(auxiliaryValueList.getFormattedValue().trim()).append(NEWLINE);
                  } else {
                     otherAuxSnippet.append(label).append(COLON_SPACE)
                        .append(auxiliaryValueList.getFormattedValue().trim()).append(NEWLINE);
                  }
               }

               // If the label/value pair already is appended to tooltip, or if it has
               // already appeared above at the group-by level then don't append it.
               String otherAuxSnippetStr = otherAuxSnippet.toString();
               if ( tip.indexOf(otherAuxSnippetStr) < 0 && groupByTip.indexOf(otherAuxSnippetStr) < 0 ) {
                  // Point-label lines are inserted at the front of the data lines, so they read
                  // first, right after the group-by lines.
                  if ( label.startsWith("POINT_LABEL") ) {
                     tip.insert(0, otherAuxSnippet);
                  } else {
                     tip.append(otherAuxSnippet);
                  }
               }
            }
         }

         auxiliaryVariableList = auxiliaryVariableList.getNext();
         auxiliaryValueList = auxiliaryValueList.getNext();
      }

      // Group-by lines are put in front only now, after every duplicate check has used both
      // buffers separately.
      tip.insert(0, groupByTip);

      // Strip off trailing newline.
      if ( tip.toString().endsWith(NEWLINE) )
         tip.deleteCharAt(tip.length() - 1);

      return tip.toString();
   }

   /**
    * Returns the given format only when SASFormat can parse it as a numeric or date format; null
    * or any other format falls back to "BEST".
    */
   public static String validateFormatString(String formatStr) {
      if ( formatStr == null ) {
         return "BEST";
      }
      SASFormat sasFormat = SASFormat.getInstance(formatStr);
      if ( (sasFormat != null) && (sasFormat.isNumericFormat() || sasFormat.isDateFormat())) {
         return formatStr;
      } else {
         return "BEST";
      }
   }

   /**
    *
    * @param formatStr  if null, return false
    * @return
    */
   public static boolean isValidNumericFormat(String formatStr) {
      // Applies the same acceptance test as validateFormatString, but answers with a boolean
      // instead of a fallback name.
      if ( formatStr == null ) {
         return false;
      }
      SASFormat sasFormat = SASFormat.getInstance(formatStr);
      if ( (sasFormat != null) && (sasFormat.isNumericFormat() || sasFormat.isDateFormat()) ) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only widens a numeric format: the base name and decimal width are kept and the width is
    * raised to the given value. Null, empty, non-numeric or already wide-enough formats are
    * returned unchanged.
    */
   public static String adjustNumericFormatWidth(String formatStr, int width) {
      if (formatStr == null || formatStr.equals("") ) {
         return formatStr;
      }
      SASFormat sasFormat = SASFormat.getInstance(formatStr);

      if ( (sasFormat != null) && (sasFormat.isNumericFormat()) ) {
         // A width of 8 asked to become 12 is rebuilt with width 12; a width of 14 asked to become
         // 12 is kept at 14, because the format is never narrowed.
         if ( sasFormat.getWidth() < width ) {
            String baseFormat = sasFormat.getBaseFormatName();
            int decimalWidth = sasFormat.getDecimalWidth();
            sasFormat = SASFormat.getInstance(baseFormat, width, decimalWidth);
            return sasFormat.getName();
         }else{
            return formatStr;
         }
      } else {
         return formatStr;
      }
   }

   /**
    * Given a name and a list of ranges, build and register a format from this string -
    * Value name low-&lt;high = 'label' low-&lt;high = 'label' ...
    * @param name
    * @param ranges
    * @return the format name, or null if no format was created
    */
   public static String buildRangeIntervalCustomFormat(String name, List<PdvRange> ranges) {
      // Null ranges return null without registering anything; an empty list still registers a
      // format with no ranges under the given name.
      String fmtName = null;
      String customStr = "";

      if ( ranges != null) {
         // For name "F" and ranges (null..10, label "Low") and (10..null, no label), the built
         // text is "Value F LOW-<10.0 = 'Low' 10.0-<HIGH = '<code>' ", where <code> is the string
         // form of the second range's classification code.
         customStr = "Value " + name + " ";
         for (int i=0; i < ranges.size();i++) {
            PdvRange range = ranges.get(i);
            String low;
            if (range.getLowerBound() == null) {
               low = "LOW";
            } else {
               low = range.getLowerBound().toString();
            }

            String high;
            if (range.getUpperBound() == null) {
               high = "HIGH";
            } else {
               high = range.getUpperBound().toString();
            }
            String descr;
            if (range.getLabel() == null ) {
               descr = range.getClassificationCode().toString();
            } else {
               descr = range.getLabel().trim();
            }
            // Each interval includes its low end and excludes its high end, and a null bound
            // becomes the open LOW or HIGH keyword.
            customStr = customStr + low + "-<" + high + " = '" + descr + "' ";
         }
         // The name is returned only when the format text parses; a parse error is logged and null
         // is returned.
         try {
            SASUserDefinedFormat.createFormat(customStr);
            fmtName = name;
         } catch (ParseException pe) {
            logger.error(pe);
         }
      }
      return fmtName;
   }

   /**
    * Writes every move-to and line-to point as an "x,y" pair, with coordinates cut to int by
    * truncation. Curve and close segments add nothing, so curved outlines come out as their listed
    * end points only.
    */
   private static void generateRegularCoordinateList(StringBuffer sb, Shape shape) {
      float data[] = new float[6];

      sb.append(" coords=").append(DQUOTE);

      PathIterator path = shape.getPathIterator(null);
      while ( !path.isDone() ) {

         // The first pair comes from the move-to with no comma before it, and each later line-to
         // adds a leading comma. A unit square at (10,20) therefore gives
         // "10,20,11,20,11,21,10,21".
         int type = path.currentSegment(data);
         if ( type == PathIterator.SEG_MOVETO ) {
            sb.append((int)data[0]);
            sb.append(COMMA);
            sb.append((int)data[1]);
         } else if ( type == PathIterator.SEG_LINETO ) {
            sb.append(COMMA);
            sb.append((int)data[0]);
            sb.append(COMMA);
            sb.append((int)data[1]);
         }

         path.next();
      }

      sb.append(DQUOTE).append("/>").append(NEWLINE);
   }

   /**
    * Reduces the outline to its axis-aligned bounding box and writes it as a closed polygon of
    * five points.
    */
   private static void generateBoundingBoxCoordinateList(StringBuffer sb, Shape shape) {
      float data[] = new float[6];

      sb.append(" coords=").append(DQUOTE);

      PathIterator path = shape.getPathIterator(null);

      // The y trackers start at the opposite extremes from the x trackers, to match the swapped
      // meaning noted in the loop.
      int xmin = Integer.MAX_VALUE;
      int xmax = Integer.MIN_VALUE;
      int ymin = Integer.MIN_VALUE;
      int ymax = Integer.MAX_VALUE;

      while ( !path.isDone() ) {

         path.currentSegment(data);

         xmin = Math.min((int)data[0], xmin);
         xmax = Math.max((int)data[0], xmax);
         ymin = Math.max((int)data[1], ymin); // ymin holds the largest y, ymax the smallest
         ymax = Math.min((int)data[1], ymax);

         path.next();
      }

      // Points go (xmin, largest y), (xmin, smallest y), (xmax, smallest y), (xmax, largest y) and
      // then back to the start. A box from (10,20) to (30,40) gives
      // "10,40,10,20,30,20,30,40,10,40".
      sb.append(xmin).append(COMMA).append(ymin);
      sb.append(COMMA);
      sb.append(xmin).append(COMMA).append(ymax);
      sb.append(COMMA);
      sb.append(xmax).append(COMMA).append(ymax);
      sb.append(COMMA);
      sb.append(xmax).append(COMMA).append(ymin);
      sb.append(COMMA);
      sb.append(xmin).append(COMMA).append(ymin);

      sb.append(DQUOTE).append("/>").append(NEWLINE);
   }


   /**
    * Takes a list of the intervals and fills the arrays with the ranges
    * and colors
    *
    * @param ranges
    * @param rangeBoundsList
    * @param activeColorList
    * @param rangeIndexes
    */
   public static void loadRangeInfo(List ranges, double rangeBoundsList[],
                                    Color activeColorList[], double rangeIndexes[]) {
      // The arrays must hold at least ranges.size()+1 entries, because the last range also writes
      // index i+1. Slots for a null color, or for a null lower bound after the first range, keep
      // whatever they held before.
      if (ranges != null) {
        for(int i=0; i < ranges.size();i++) {

            // Range i is centered on index i, so its edges sit at i-0.5 and i+0.5. For three
            // ranges the indexes are -0.5, 0.5, 1.5 and 2.5.
            rangeIndexes[i] = (double)i -0.5;

            PdvRange range = (PdvRange)ranges.get(i);
            Double lowerBound = range.getLowerBound();
            Color c = hexToColor(range.getColor());
            if (lowerBound != null) {
              rangeBoundsList[i] = lowerBound.doubleValue();
            } else {
              if (i == 0) {
                // if it is the first interval and the value is missing
                // just use the lowest possible value
                rangeBoundsList[i] = -Double.MAX_VALUE;
              }
            }
            if (c != null) {
               activeColorList[i] = c;
            }
            // if on last range save that upper bound as well
            if (i == ranges.size()-1)   {
                // Only the last range supplies an upper bound; a null one becomes
                // Double.MAX_VALUE, so the final interval is open-ended.
                rangeIndexes[i+1] = (double)(i+1) + 0.5;
                Double upperBound = range.getUpperBound();
                if (upperBound != null) {
                  rangeBoundsList[i+1] = upperBound.doubleValue();
                } else {
                  rangeBoundsList[i+1] = Double.MAX_VALUE;
                }
            }
        }
      }
    }


   /**
    * Uses the opaque RGB image type; the returned image is still ARGB after the transparency step.
    */
   public static BufferedImage paintGraph(Graph graph, int w, int h) {

      return SasGraphicsUtil.paintGraph(graph, w, h, BufferedImage.TYPE_INT_RGB);
   }

   /**
    *
    * @param graph   - graph component to paint.
    * @param w       - preferred image width.
    * @param h       - preferred image height.
    * @param type    - valid values: TYPE_INT_RGB TYPE_INT_ARGB TYPE_INT_ARGB_PRE
    *                                TYPE_INT_BGR TYPE_3BYTE_BGR TYPE_4BYTE_ABGR
    *                                TYPE_4BYTE_ABGR_PRE TYPE_BYTE_GRAY TYPE_USHORT_GRAY
    *                                TYPE_BYTE_BINARY TYPE_BYTE_INDEXED TYPE_CUSTOM
    * @return        BufferedImage   - image content.
    */
   public static BufferedImage paintGraph(Graph graph, int w, int h, int type) {

      // Double buffering is switched off on the repaint manager that serves this graph, so
      // painting goes straight into the image's Graphics.
      RepaintManager repaintManager = RepaintManager.currentManager(graph);
      repaintManager.setDoubleBufferingEnabled(false);

      BufferedImage i = new BufferedImage(w, h, type);
      Graphics ig = i.createGraphics();
      Rectangle b = new Rectangle(0,0,i.getWidth(null),i.getHeight(null));

      // The graph must be set up before painting: auto-repaint off, addNotify, prepareToPaint,
      // then bounds equal to the image size. Only after that does paintAll draw it into the image.
      graph.setAutoRepaintEnabled(false);
      graph.addNotify();
      graph.prepareToPaint();
      graph.setBounds(0, 0, b.width, b.height);
      graph.paintAll(ig);

      // Pixels of this one fixed color become fully transparent, and the result is a new
      // TYPE_INT_ARGB image whatever type was requested.
      i = SasGraphicsUtil.makeColorTransparent(i, ColorStyleResolver.getInstance().getColorFromHexString("#2e2e2f"));

      return i;
   }

   /**
    * Always encodes PNG. Any failure is logged and not thrown, and the stream is left open for the
    * caller.
    */
   public static void writeImageStream(BufferedImage i, OutputStream outStream) {
      try {
         ImageIO.write(i, "png", outStream);
      }catch(Exception e) {
         logger.error("Error: writing image.", e);
      }
   }

   /**
    * Falls back to the background color of the runtime's "ColorStyleDefault" style.
    */
   public static Color getBackgroundColor(PdvHandlerConfig config) {
      return getBackgroundColor(config, RuntimeManager.getInstance().getColorStyle("ColorStyleDefault"));
   }

   public static Color getBackgroundColor(PdvHandlerConfig config, ColorStyle colorStyle) {
      Color defaultColor = ColorStyleResolver.getInstance().getColorFromHexString(colorStyle.getBackgroundColor());
      return getBackgroundColor(config, defaultColor);
   }

   /**
    * A missing backgroundColor parameter gives defaultColor. "NONE", in any letter case, gives
    * null, meaning no background. Any other value is parsed, with defaultColor as the parse
    * fallback.
    */
   public static Color getBackgroundColor(PdvHandlerConfig config, Color defaultColor) {
      Color backgroundColor = null;
      String bgColor = config.getParameter("backgroundColor");
      if (bgColor != null ) {
         if (!bgColor.equalsIgnoreCase("NONE"))
            backgroundColor = config.getParameterAsColor("backgroundColor", defaultColor);
      } else {
         backgroundColor = defaultColor;
      }

      return backgroundColor;

   }

   /**
    * Accepts a hex string with or without a leading "#", or the name of a public static Color
    * field; null or an unknown name returns null.
    */
   public static Color hexToColor(String value){
      if (value == null) {
         return null;
      }

      if (value.startsWith("#")) {
         value = value.substring(1,value.length());
      }

      // "#FF0000" becomes "0xFF0000", which Color.decode reads as red.
      String hstr = "0x" + value;

      Color c = null;
      try {
        // A non-hex value such as "red" fails decode as "0xred" and is then looked up by
        // reflection.
        c = Color.decode(hstr);
      } catch (NumberFormatException e) {

        // assume that they didn't send a color value in but a named color
        // lookup the color name in Color by reflection
        try {
          // The field name must match a public static field of java.awt.Color exactly, e.g. "red"
          // or "RED"; other spellings end in the ignored NoSuchFieldException.
          Class clas = Class.forName("java.awt.Color");
          Field field = clas.getField(value);
          if (field != null) {
            c = (Color)field.get(null);
          } else {
            c = null;
          }
        } catch (NoSuchFieldException e1) {
          // just return null
        } catch (ClassNotFoundException e1) {
        } catch (IllegalAccessException e1) {
        }
      }
      return c;
    }

    /**
     * Makes a reference line for each range boundary that gets one, with label.
     * Returns null if there are fewer than two ranges.
     * @param ranges
     * @return
     */
    public static ReferenceLineModel[] makeReferenceLineModels(List ranges) {
       // One line is made for each range that passes the skip rules and has both a color and a
       // position. The result is an array with no null slots, which may be empty.
       if (ranges == null || ranges.size() < 2) {
          return null;
       }

       ArrayList refLineModels = new ArrayList();

       // Determine where to place the reference line labels.
       int i = 0;
       // rangePos is incremented when the range is read, so inside the body the value 1 means the
       // first range and ranges.size() means the last.
       for ( int rangePos = 0; rangePos < ranges.size(); ) {

          PdvRange curRange = (PdvRange)ranges.get(rangePos++);

          Double curRangeLowerBound = curRange.getLowerBound();
          Double curRangeUpperBound = curRange.getUpperBound();

          // Don't place a reference line label if there is crossing of zero
          if ( (curRangeLowerBound != null) && (curRangeUpperBound != null) && (curRangeLowerBound < 0) && (curRangeUpperBound > 0) )
             continue;

          // Don't place a reference line label for the first range if true when upperbound > 0...
          if ( (rangePos == 1) && (curRangeUpperBound != null) && (curRangeUpperBound > 0) )
             continue;

          // Don't place a reference line label for the last range if true when lowerbound < 0...
          if ( (rangePos == ranges.size()) && (curRangeLowerBound != null) && (curRangeLowerBound < 0) )
             continue;

          Color c = hexToColor(curRange.getColor());

          Double pos = null;
          String label = curRange.getLabel();

          // Place the reference line on the upper bound of the range if it exists and is not positive,
          // otherwise on the lower bound of the range.
          if ( (curRangeUpperBound != null) && (curRangeUpperBound <= 0) )
             pos = curRangeUpperBound;
          else if ( curRangeLowerBound != null )
             pos = curRangeLowerBound;

          // Ranges whose color does not resolve, or that have no usable bound, are dropped
          // silently. For ranges (null,-10), (-10,0), (0,10) and (10,null), all colored, lines
          // land at -10, 0, 0 and 10.
          if ((c != null) && (pos != null)) {
             refLineModels.add(makeReferenceLine(pos.doubleValue(),
                                    label, c));
          }
       }

       // The raw list is copied into a typed array, because callers need ReferenceLineModel[].
       ReferenceLineModel[] referenceLineModels = new ReferenceLineModel[refLineModels.size()];
       for (int ii=0; ii < refLineModels.size(); ii++) {
          referenceLineModels[ii] = (ReferenceLineModel)refLineModels.get(ii);
       }

       return referenceLineModels;
    }

    /**
     * Every reference line gets the same styling: a 2 px line in the range color drawn behind the
     * data, with its text style hidden.
     */
    private static ReferenceLineModel makeReferenceLine(double pos, String label, Color c) {

      BasicStroke stroke = new BasicStroke(3f);

      // Reference line thickness in pixels.
      BaseLength baseLength = new BaseLength(2.0, "px");

      // The BaseLength thickness is what is applied to the line style.
      StrokeLineStyle line = new StrokeLineStyle(c);
      line.setThickness(baseLength);
      AdvancedTextStyle text = new AdvancedTextStyle();
      text.setVisible(false);
      ReferenceLineModel lineModel = new ReferenceLineModel();
      lineModel.setTextStyle(text);
      lineModel.setPosition(pos);
      lineModel.setLineStyle(line);
      lineModel.setInFront(false);
      lineModel.setLabelPlacement(11321);

      return lineModel;
   }


   /**
    * Value text is shrunk to a 1-point font rather than hidden, so the axis keeps its layout. Only
    * AxisModel instances also get the tick policy change and a light-gray axis line.
    */
   public static void hideValueTicks(ContentsModel contentsModel) {

      contentsModel.getValueTextStyle().setFont(new Font(null, Font.PLAIN, 1));

      if ( contentsModel instanceof AxisModel ) {
         AxisModel axisModel = (AxisModel)contentsModel;
         axisModel.getMajorTickStyle().getLineStyle().setVisibilityPolicy(10202);
         axisModel.getAxisLineStyle().setColor(Color.LIGHT_GRAY);
      }
   }

   /**
    * With mimimize true, the axis stays in place but its text is reduced to 1 point. With a color
    * style it is also painted in the style's background wall color, so it blends in. Otherwise the
    * whole contents model is made invisible.
    */
   public static void hideAxis(ContentsModel contentsModel, boolean mimimize, ColorStyle colorStyle) {

      if ( mimimize ) {

         SasGraphicsUtil.hideValueTicks(contentsModel);
         contentsModel.getLabelTextStyle().setFont(new Font(null, Font.PLAIN, 1));

         if ( colorStyle != null ) {
            ColorStyleResolver resolver = ColorStyleResolver.getInstance();

            contentsModel.getLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getBackgroundWallColor()));

            if ( contentsModel instanceof AxisModel ) {
               ((AxisModel)contentsModel).getAxisLineStyle().setColor(resolver.getColorFromHexString(colorStyle.getBackgroundWallColor()));
            }
         }

      } else {
         contentsModel.setVisible(false);
      }
   }

   /**
    * Always takes the full-hide path, which makes the model invisible.
    */
   public static void hideAxis(ContentsModel contentsModel) {
      hideAxis(contentsModel, false, null);
   }

   /**
    * Keeps the axis labels shown.
    */
   public static void setAxisAppearance(AxisModel axisModel, String format, PdvHandlerConfig config, ColorStyle colorStyle, boolean enableMagnitudeAdjust) {
       setAxisAppearance(axisModel, format, config, colorStyle, enableMagnitudeAdjust, false);
   }

   public static void setAxisAppearance(AxisModel axisModel, String format, PdvHandlerConfig config,
                                        ColorStyle colorStyle, boolean enableMagnitudeAdjust, boolean hideAxisLabels) {

      // The model's current label font is captured once and passed as the size fallback for both
      // the label and the value font.
      Font font = axisModel.getLabelTextStyle().getFont();
      ColorStyleResolver resolver = ColorStyleResolver.getInstance();

      axisModel.getLabelTextStyle().setFont(getDefaultLabelFont(config, colorStyle, font));
      axisModel.getValueTextStyle().setFont(getDefaultValueFont(config, colorStyle, font));
      axisModel.getLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
      axisModel.getValueTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
      axisModel.getAxisLineStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisLineColor()));
      axisModel.getMajorTickStyle().getLineStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisLineColor()));

      // Minor tick marks are suppressed.
      axisModel.getMinorTickStyle().getLineStyle().setVisibilityPolicy(10202);

      // This only turns magnitude adjustment on; passing false leaves the model's existing setting
      // as it was.
      if ( enableMagnitudeAdjust ) {
         axisModel.setAdjustValueMagnitudeEnabled(true);
      }

      axisModel.setLabelPlacementPolicy(11306);
      axisModel.setValueFitPolicy(11601);

      // A null format keeps whatever format the model already has.
      if ( format != null ) {
         axisModel.setFormat(format);
      }

      // Hides major ticks and value text but leaves the axis label and line visible.
      if ( hideAxisLabels ) {
         axisModel.getMajorTickStyle().getLineStyle().setVisibilityPolicy(10202);
         axisModel.getValueTextStyle().setVisible(false);
      }

   }

   /**
    * Styles the value cells and text of a matrix axis: cell fill, frame color, label and value
    * fonts, and axis text color.
    */
   public static void setClassificationCellAppearance(GraphMatrixAxisModel matrixAxisModel, PdvHandlerConfig config, ColorStyle colorStyle) {

      ColorStyleResolver resolver = ColorStyleResolver.getInstance();

      ClassificationCellStyle cellStyle = matrixAxisModel.getValueCellStyle();

      Color backgroundColor     = resolver.getColorFromHexString(colorStyle.getBackgroundColor());
      Color backgroundWallColor = resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());

      // When the style's background color resolves to null, the wall color fills the cells
      // instead; both branches set the same background policy.
      if ( backgroundColor == null ) {
         cellStyle.setBackgroundColors(new Color[] { backgroundWallColor });
         cellStyle.setBackgroundVisibilityPolicy(10201);
      } else {
         cellStyle.setBackgroundColors(new Color[] { backgroundColor });
         cellStyle.setBackgroundVisibilityPolicy(10201);
      }

      cellStyle.getFrameLineStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisLineColor()));

      // The font is read before the label font is replaced, so the value font below also falls
      // back to the original label font's size.
      Font font = matrixAxisModel.getLabelTextStyle().getFont();

      matrixAxisModel.getLabelTextStyle().setFont(getDefaultLabelFont(config, colorStyle, font));
      matrixAxisModel.getLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));

      matrixAxisModel.getValueTextStyle().setFont(getDefaultValueFont(config, colorStyle, font));
      matrixAxisModel.getValueTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
   }

   /**
    * The frame takes the axis line color, and its visibility policy comes straight from the
    * style's show-frame setting.
    */
   public static void setFrameLineStyle(LineStyle frameLineStyle, ColorStyle colorStyle) {
      frameLineStyle.setColor(ColorStyleResolver.getInstance().getColorFromHexString(colorStyle.getAxisLineColor()));
      frameLineStyle.setVisibilityPolicy(colorStyle.getShowFrame());
   }

   /**
    * Returns null when every column cell is at least 40 pixels wide and every row cell at least 40
    * pixels tall. Otherwise it returns an error holding the localized column message, the row
    * message, or both, joined by a space.
    */
   public static ErrorResponseImpl validateMatrixSize(TableModelWrapper modelWrapper, int w, int h) {

      int     colCellCount = modelWrapper.getColumnGroupByUniqueCount();
      int     rowCellCount = modelWrapper.getRowGroupByUniqueCount();

      // Whether matrix cells would be too narrow or too short.
      boolean colCellWidthTooSmall  = false,
              rowCellHeightTooSmall = false;

      float colCellWidth;       // Number of pixels for each cell
      // A zero count skips the check for that direction, so an empty dimension never fails.
      if ( colCellCount > 0 ) {
         // This is integer division done before the float assignment: 300 pixels over 8 columns
         // gives 37, which is under 40, so the columns count as too narrow.
         colCellWidth = w / colCellCount;
         if ( colCellWidth < 40 ) {
            colCellWidthTooSmall = true;
         }
      }

      float rowCellHeight;
      if ( rowCellCount > 0 ) {
         rowCellHeight = h / rowCellCount;
         if ( rowCellHeight < 40 ) {
            rowCellHeightTooSmall = true;
         }
      }

      if ( !colCellWidthTooSmall && !rowCellHeightTooSmall ) {
         return null;
      } else {
         ErrorResponseImpl errorResp = new ErrorResponseImpl();

         String errMessage = "";
         if ( colCellWidthTooSmall ) {
            String colErr = RB.get("pdv.too_many_cols_in_matrix.txt");
            errMessage = colErr + " ";
         }
         if ( rowCellHeightTooSmall ) {
            String rowErr = RB.get("pdv.too_many_rows_in_matrix.txt");
            errMessage = errMessage + rowErr;
         }
         errorResp.setErrorMessage(errMessage);
         return errorResp;
      }
   }

   /**
    * Uses the style's label font style and label size; the family comes from the style unless
    * config overrides it.
    */
   public static Font getDefaultLabelFont(PdvHandlerConfig config, ColorStyle colorStyle, Font font) {
      return getDefaultFont(config, colorStyle, colorStyle.getFontStyleLabel(), new Double(colorStyle.getLabelFontSize()), font);
   }

   /**
    * Uses the style's value font style and general font size.
    */
   public static Font getDefaultValueFont(PdvHandlerConfig config, ColorStyle colorStyle, Font font) {
      return getDefaultFont(config, colorStyle, colorStyle.getFontStyleValue(), new Double(colorStyle.getFontSize()), font);
   }

   /**
    * Resolves exactly like getDefaultValueFont.
    */
   public static Font getDefaultFont(PdvHandlerConfig config, ColorStyle colorStyle, Font font) {
      return getDefaultFont(config, colorStyle, colorStyle.getFontStyleValue(), new Double(colorStyle.getFontSize()), font);
   }

   /**
    * Config parameters fontFamily, fontStyle and fontSize override the style values when config is
    * not null. The model font's size is used only when no size results from those steps.
    */
   private static Font getDefaultFont(PdvHandlerConfig config, ColorStyle colorStyle, String fontStyle, Double fontSize, Font font) {

      String someFontFamily   = colorStyle.getFontFamily();
      String someFontStyle    = fontStyle;
      Double someFontSizeD    = fontSize;

      if (config != null) {
         someFontFamily = config.getParameter("fontFamily", someFontFamily);
         someFontStyle = config.getParameter("fontStyle", someFontStyle);
         someFontSizeD = config.getParameterAsNumber("fontSize", someFontSizeD);
      }
      int someFontSize = 0;
      if (someFontSizeD != null) {
         someFontSize = someFontSizeD.intValue();
      } else {
         // use font size from model
         someFontSize = font.getSize();
      }

      // Builds a "family style size" string for Font.decode; family "Dialog", style "bold" and
      // size 12 give "Dialog bold 12".
      String fontCode = someFontFamily + " " + someFontStyle + " " + someFontSize;

      font = Font.decode(fontCode);

      return font;
   }

   /**
    * Scales to exactly width by height with smooth scaling, keeping the original image type unless
    * it is TYPE_CUSTOM.
    */
   public static BufferedImage resizeImage(BufferedImage originalImage, int width,int height){

             java.awt.Image scaledInstance = originalImage.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH);

             int imageType = originalImage.getType();

             // a BufferedImage can't be created with TYPE_CUSTOM
             if(imageType == BufferedImage.TYPE_CUSTOM) {
                imageType = BufferedImage.TYPE_INT_RGB;
             }

             // The target matches the requested size, so the scaled instance is drawn at full size
             // with no further scaling.
             BufferedImage resizedImage = new BufferedImage(width,height,imageType);

             Graphics2D g = resizedImage.createGraphics();
             g.drawImage(scaledInstance, 0, 0, width, height, null);
             g.dispose();

             return resizedImage;
   }

   /**
    *
    * @param originalImage
    * @param color - the color to change to transparent
    * @return
    */
  public static BufferedImage makeColorTransparent(BufferedImage originalImage,final Color color)
  {
    ImageFilter filter = new RGBImageFilter() {
      // Alpha is forced to full on both sides of the comparison, so a pixel matches by RGB alone
      // whatever its alpha.
      public int markerRGB = color.getRGB() | 0xFF000000;
      public final int filterRGB(int x, int y, int rgb) {
        // A matching pixel keeps its RGB but gets alpha 0: 0xFF123456 against color 0x123456
        // becomes 0x00123456. Every other pixel passes through unchanged.
        if ((rgb | 0xFF000000) == markerRGB) {
          return 0x00FFFFFF & rgb;
        } else {
          return rgb;
        }
      }
    };
    // The filter runs through a Toolkit image, which is then drawn into a new ARGB image so the
    // cleared alpha survives in a BufferedImage.
    ImageProducer ip = new FilteredImageSource(originalImage.getSource(), filter);
    Image img = Toolkit.getDefaultToolkit().createImage(ip);
    BufferedImage transparentImage = new BufferedImage(originalImage.getWidth(),originalImage.getHeight(),BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = transparentImage.createGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return transparentImage;
  }



}
