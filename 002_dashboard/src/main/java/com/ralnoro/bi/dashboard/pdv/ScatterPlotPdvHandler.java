/*
 * Renders a scatter plot for a dashboard view call and returns it as PNG bytes plus image map
 * markup, or an error response. getPdvResponse reads the call's ranges and data series and builds
 * a table model through TableModelWrapper. It maps the X_VALUE and Y_VALUE role columns to plot
 * variables, adds optional point-label, column/row classification and auxiliary link/range
 * variables, and styles the axes, frame, background and markers from the color style before
 * painting. makeMarkerStyles gives each range a marker keyed on its classification code, and only
 * ranges that some data point references are kept. init must run first because the appearance
 * helpers read the stored config.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.ClassificationCellStyle;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotVariable;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.scatterplot.ScatterPlot;
import com.ralnoro.graphics.components.scatterplot.ScatterPlotModel;
import com.ralnoro.graphics.components.scatterplot.ScatterPlotTableDataModel;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ScatterPlotPdvHandler extends AbstractPdvHandler implements PdvHandler {
    /**
     * Static logger, used only to record an exception raised while assembling the binary response.
     */
    private static Logger logger = Logger.getLogger(ScatterPlotPdvHandler.class);

    /**
     * Keeps only the configuration and ignores the manager. Call this before getPdvResponse, since
     * the axis, cell and font helpers all receive this config.
     */
    public void init(PdvHandlerConfig config, 
        PdvManager mgr) throws PdvHandlerInitException {
        this.config = config;
    }

    /**
     * Fixed identifier for this handler.
     */
    public String getId() {
        return "ScatterPlotPdvHandler";
    }

    /**
     * Works in a fixed order: the size is set up, then data is validated, then every variable is
     * put on the table model before the ScatterPlot is built from it, then styling is applied and
     * the graph is painted. It returns an ErrorResponseImpl on the first failure and a
     * BinaryResponseImpl otherwise.
     */
    public PdvResponse getPdvResponse(int threadSig, 
        PdvCall pdvCall) {
        // Runs before validateAndAdjustSize so that validation sees the requested size.
        initSize(pdvCall);
        ColorStyle colorStyle = 
            RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());

        //gather ordered range information list
        List rangesList = pdvCall.getRangesList();
        // The first entry of the ranges list is taken as the X ranges. It is reused later for
        // marker styles and for the range interval description, and get(0) throws if the list is
        // empty.
        List xRanges = (List)rangesList.get(0);


        // The bounds and index arrays are one slot longer than the color array; with 3 ranges they
        // hold 4 slots, while the color array holds 3.
        double[] xRangeBoundsList = new double[xRanges.size() + 1];
        Color[] xColorList = new Color[xRanges.size()];
        double[] xRangeIndexes = new double[xRanges.size() + 1];

        // Fills the three arrays in place from the range objects.
        SasGraphicsUtil.loadRangeInfo(xRanges, xRangeBoundsList, xColorList, 
            xRangeIndexes);

        // The count is clamped: 3 or more series become 2, 1 stays 1, and 0 or a negative count
        // falls through to the error below.
        int numDataSeries = pdvCall.getNumDataSeries();
        //scatter plot only has x and y range data series.
        numDataSeries = numDataSeries > 2? 2 : numDataSeries;

        if (numDataSeries <= 0) 
        {
            // The localized message uses the caller's locale, and the method returns before any
            // model is built.
            ErrorResponseImpl errorResp = new ErrorResponseImpl();
            String emsg =
                RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt",
                             pdvCall.getLocale());
            errorResp.setErrorMessage(emsg);
            return errorResp;
        }

        // build table model for the graph
        TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
        DefaultTableModel tableModel = modelWrapper.getTableModel();
        // A non-null result means the data or size failed validation and is returned unchanged.
        ErrorResponseImpl errResponse = validateAndAdjustSize(pdvCall, modelWrapper);
        if (errResponse != null) {
            return errResponse;
        }

        //create table data model for output to graph object
        ScatterPlotTableDataModel plotTableModel = 
            new ScatterPlotTableDataModel(tableModel);
        
        //plot model stores variables and formatters
        //if axis format is in pdvcall then use this, otherwise use format for that property
        //x variable is set to column with the X_VALUE role
        int xColIndex = modelWrapper.getColumnIndexForRole("X_VALUE");
        // The index feeds the PlotVariable, while the id is the key for looking up the label and
        // the property format.
        String xId = modelWrapper.getColumnForRole("X_VALUE");
        String xLabel = pdvCall.getExtendedAttribute("X_AXIS_LABEL");
        // An empty string or the literal text "null" counts the same as a missing attribute, and
        // the data series label is used instead.
        if (xLabel == null || xLabel.equals("") || xLabel.equals("null"))
        {
          xLabel = pdvCall.getDataSeriesLabelForId(xId);
        }
        // An explicit axis format on the call takes priority; otherwise the column's property
        // format applies.
        String xFormatStr = pdvCall.getAxisFormat("X_AXIS");
        if (xFormatStr == null || xFormatStr.equals("")) 
        {
            xFormatStr =
                    pdvCall.getPropertyFormat(xId);
        }
        // The X format is validated once here so the point-label and group-by blocks can reuse the
        // same string.
        xFormatStr = SasGraphicsUtil.validateFormatString(xFormatStr);
        plotTableModel.setXVariable(new PlotVariable(xColIndex, xFormatStr,
                                                     null, xLabel));

        //y variable is set to column with the Y_VALUE role
        int yColIndex = modelWrapper.getColumnIndexForRole("Y_VALUE");
        String yId = modelWrapper.getColumnForRole("Y_VALUE");
        String yLabel = pdvCall.getExtendedAttribute("Y_AXIS_LABEL");
        // Same fallback as for X: null, empty or "null" means the data series label is used.
        if (yLabel ==  null || yLabel.equals("") || yLabel.equals("null"))
        {
          yLabel = pdvCall.getDataSeriesLabelForId(yId);
        }
        String yFormatStr = pdvCall.getAxisFormat("Y_AXIS");
        if (yFormatStr == null || yFormatStr.equals("")) {
            yFormatStr =
                    pdvCall.getPropertyFormat(yId);
        }
        // The validated Y format is also reused for any category or group-by column that is the Y
        // column.
        yFormatStr = SasGraphicsUtil.validateFormatString(yFormatStr);

        plotTableModel.setYVariable(new PlotVariable(yColIndex, yFormatStr,
                                                     null, yLabel));

        // Stays null for thumbnails or when there is no CATEGORY column, which leaves auxiliary
        // slot 2 empty.
        Variable pointLabelVariable = null;
        
        //set marker label variable - pointLabel
        //mapped category labels use the label column, otherwise the column's format is used
        if (!pdvCall.isThumbnail()) {          
            int pointLabelColIndex =
                modelWrapper.getColumnIndexForRole("CATEGORY");
            // A value of -1 means no column has the CATEGORY role.
            if (pointLabelColIndex != -1) {
                String pointLabelId =
                    modelWrapper.getColumnForRole("CATEGORY");
                String pointLabelLabel = 
                    pdvCall.getDataSeriesLabelForId(pointLabelId);
                String pointLabelFormat = null;
                String categoryLabelMapping = pdvCall.getLabelIdForDataSeriesId(pointLabelId);
                // When the category has a label mapping, the label column's meta name replaces the
                // id and the format stays null, so the mapped text is used as is.
                if (categoryLabelMapping != null && !categoryLabelMapping.equals(""))
                {
                    pointLabelId =
                            modelWrapper.getMetaNameForCategoryLabel();
                }
                else
                {
                    // A category column that is also an axis column reuses that axis format; Y is
                    // checked second, so Y wins if the column matches both.
                    if (pointLabelId.equals(xId)) 
                    {
                      pointLabelFormat = xFormatStr;
                    }
                    if (pointLabelId.equals(yId)) 
                    {
                      pointLabelFormat = yFormatStr;
                    }
                    // Only when neither axis matched is the column's own property format fetched
                    // and validated.
                    if (pointLabelFormat == null) 
                    {
                        pointLabelFormat =
                                pdvCall.getPropertyFormat(pointLabelId);
                        pointLabelFormat = SasGraphicsUtil.validateFormatString(pointLabelFormat);
                    }
                }

                // add point label variable to table model
                plotTableModel.setTopMarkerLabelVariable(new Variable(pointLabelId, 
                                                                      pointLabelFormat,
                                                                      (String)null, 
                                                                      pointLabelLabel));
                // Second variable for the same column, with its label prefixed by "POINT_LABEL: ";
                // it goes into the auxiliary variables used for link info.
                pointLabelVariable = new Variable(pointLabelId, pointLabelFormat, 
                                                  (String)null, "POINT_LABEL: " + 
                                                  pointLabelLabel);
            }
            else 
            {
                // Without a CATEGORY column, labels come from the metadata name at index 0.
                plotTableModel.setTopMarkerLabelVariable(new Variable(modelWrapper.getMetaNameForName(0)));
            }
        }
        //set column variables (for categorical axes)
        String columnGroupBy = modelWrapper.getColumnGroupBy();
        // A column group-by is optional; when present, it becomes the classification variable of
        // the column axis.
        if (columnGroupBy != null) {
        //column axis
            String columnGroupByLabel = 
                pdvCall.getDataSeriesLabelForId(columnGroupBy);
            String columnGroupByFormat = null;
            // Here X is checked after Y, so X's format wins when the group-by column is both,
            // which is the reverse of the row block.
            if (columnGroupBy.equals(yId)) 
            {
              columnGroupByFormat = yFormatStr;
            }
            if (columnGroupBy.equals(xId)) 
            {
              columnGroupByFormat = xFormatStr;
            }
            if (columnGroupByFormat == null ) 
            {
                columnGroupByFormat = 
                        pdvCall.getPropertyFormat(columnGroupBy);
                columnGroupByFormat = SasGraphicsUtil.validateFormatString(columnGroupByFormat);
            }
            plotTableModel.setColumnVariable(new ClassificationVariable(columnGroupBy,
                                             columnGroupByFormat, null,
                                             columnGroupByLabel,
                                             10400));
        }
        // The row group-by follows the same pattern, except Y is checked last and wins a double
        // match.
        String rowGroupBy = modelWrapper.getRowGroupBy();
        if (rowGroupBy != null) {    
            String rowGroupByLabel = 
                pdvCall.getDataSeriesLabelForId(rowGroupBy);
            String rowGroupByFormat = null;
            // Reuses the X format when the row group-by column is the X column.
            if (rowGroupBy.equals(xId)) 
            {
              rowGroupByFormat = xFormatStr;
            }
            if (rowGroupBy.equals(yId)) 
            {
              rowGroupByFormat = yFormatStr;
            }
            // Falls back to the group-by column's own validated property format.
            if (rowGroupByFormat == null) 
            {
                rowGroupByFormat = 
                        pdvCall.getPropertyFormat(rowGroupBy);
                rowGroupByFormat = SasGraphicsUtil.validateFormatString(rowGroupByFormat);
            }
            plotTableModel.setRowVariable(new ClassificationVariable(rowGroupBy,
                                                                     rowGroupByFormat,
                                                                     null,
                                                                     rowGroupByLabel,

                                                                      10400));

        }

        // group points by their classification code
        plotTableModel.setGroupVariable(new ClassificationVariable("CLASS_CODE"));

        // Constructed only after every variable is on plotTableModel.
        ScatterPlot graph = new ScatterPlot(plotTableModel);

        //set locale so labels are formatted for the caller
        graph.setLocale(pdvCall.getLocale());
        

        ScatterPlotModel graphModel = graph.getGraphModel();
        graphModel.setUniformEnabled(true);
        // use dashboard margins
        graphModel.setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

        
        // HIDE_AXIS_TICKS hides tick labels only for the exact value "true"; any other value keeps
        // them.
        boolean hideAxisTickLabels = false;
        String hideAxisTicks =
            pdvCall.getExtendedAttribute("HIDE_AXIS_TICKS");
        if (hideAxisTicks != null && hideAxisTicks.equals("true"))
        {
          hideAxisTickLabels = true;
        }
        
        // Axis tick scaling stays on unless the attribute is exactly "false".
        boolean scaleX = true;
        String xAxisScaling  =
            pdvCall.getExtendedAttribute("X_AXIS_TICK_SCALING");
        if (xAxisScaling!= null && xAxisScaling.equals("false"))
        {
          scaleX = false;
        }
        boolean scaleY = true;
        String yAxisScaling  =
            pdvCall.getExtendedAttribute("Y_AXIS_TICK_SCALING");
        if (yAxisScaling!= null && yAxisScaling.equals("false"))
        {
        
          scaleY = false;
        }


        // Thumbnails hide all four axes. Otherwise the X hide flag goes through setAxisAppearance,
        // while Y gets the same effect through hideValueTicks.
        if (pdvCall.isThumbnail()) {
            SasGraphicsUtil.hideAxis(graphModel.getXAxisModel(), true, colorStyle);
            SasGraphicsUtil.hideAxis(graphModel.getYAxisModel(), true, colorStyle);
            SasGraphicsUtil.hideAxis(graphModel.getColumnAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getRowAxisModel());
        } else {
            // set axis font 
            //fontSpec will default to theme/color style value
            SasGraphicsUtil.setAxisAppearance(graphModel.getXAxisModel(),
                                              xFormatStr, config,
                                              colorStyle, scaleX, hideAxisTickLabels);
            SasGraphicsUtil.setAxisAppearance(graphModel.getYAxisModel(),
                                              yFormatStr, config,
                                              colorStyle, scaleY);
            if (hideAxisTickLabels)
            {
              SasGraphicsUtil.hideValueTicks(graphModel.getYAxisModel());
            }
         }
        // Classification cells are styled in both thumbnail and full mode.
        SasGraphicsUtil.setClassificationCellAppearance(graphModel.getRowAxisModel(),
                                   config, colorStyle);
        SasGraphicsUtil.setClassificationCellAppearance(graphModel.getColumnAxisModel(),
                                   config, colorStyle);

        // Thumbnails set a fixed frame visibility policy; full views take the frame line style
        // from the color style.
        if (pdvCall.isThumbnail()) {
            graphModel.getFrameLineStyle().setVisibilityPolicy(
                    10202);
        } else {
            SasGraphicsUtil.setFrameLineStyle(graphModel.getFrameLineStyle(), 
                                              colorStyle);
        }


        // one marker style per range
        MarkerStyle[] rangeMarkerStyles = makeMarkerStyles(pdvCall, xRanges);

        // set markers for only those ranges that contain data (avoid a
        // legend entry for nonexistent records)
        // this could be a subset of the ranges based on the data
        ArrayList _tmpMarkerStyles = new ArrayList();
        // Stays null if series 0 is missing, in which case no range matches and the marker array
        // ends up empty.
        ArrayList dataSeries = null;

        // get data series for X
        PdvDataSeries ds = pdvCall.getDataSeries(0);
        if (ds != null) {
            dataSeries = ds.getDataSeries();
        }

        // A range r is kept only if some data property has range index r. For example, with ranges
        // 0 to 3 and data only in ranges 1 and 3, the result is [style1, style3].
        for (int r = 0; r < rangeMarkerStyles.length; r++) {
            boolean isValidRange = false;
            // only add range to series, if we have data for that range
            for (int i = 0; (dataSeries != null) && (i < dataSeries.size()); i++) {
                PdvClassifiedDataProperty prop = 
                    (PdvClassifiedDataProperty)dataSeries.get(i);
                // Null entries are skipped. Scanning continues after a match, which does not
                // change the outcome.
                if (prop != null && r == prop.getRangeIndex().intValue()) {
                    isValidRange = true;
                }
            }
            if (isValidRange) {
                _tmpMarkerStyles.add(rangeMarkerStyles[r]);
            }
        }

        // Copies the kept styles into a typed array, preserving range order.
        MarkerStyle[] markerStyles = 
            new MarkerStyle[_tmpMarkerStyles.size()];
        for (int k = 0; k < _tmpMarkerStyles.size(); k++) {
            markerStyles[k] = (MarkerStyle)_tmpMarkerStyles.get(k);
        }


        graphModel.getDataElementStyles().setMarkerStyles(markerStyles);


        // Range columns for the VALUE target; if none is set, auxiliary slots 3 and 4 stay null.
        String rangeCol = pdvCall.getGaugeViewRangeTarget("VALUE");
        Variable rangeVariable = null;
        Variable rangeIntervalDescriptionVariable = null;
        if (rangeCol != null) {
            String rangeLabelFmt =
                    pdvCall.getPropertyFormat(rangeCol);
            rangeLabelFmt = SasGraphicsUtil.validateFormatString(rangeLabelFmt);
            rangeVariable = 
                  new Variable(rangeCol, rangeLabelFmt, (String)null, pdvCall.getDataSeriesLabelForId(rangeCol));
            
            //get range interval description if available
            String customRangeFormatStr = SasGraphicsUtil.
            buildRangeIntervalCustomFormat("customRangeFormatStr", xRanges);
            if (customRangeFormatStr != null) 
            {
              rangeIntervalDescriptionVariable = 
                new Variable(rangeCol, customRangeFormatStr, (String)null, "RANGE_INTERVAL_DESCRIPTION");
            }
        }
        // additional variables required for link info (tooltip, web link, url)
        Variable[] auxVars = 
            new Variable[5];
        auxVars[0] = new Variable("LINK");
        auxVars[1] = new Variable("LINK_TARGET");
        auxVars[2] = pointLabelVariable;
        //range info, may be null
        auxVars[3] = rangeVariable;
        auxVars[4] = rangeIntervalDescriptionVariable;

        plotTableModel.setAuxiliaryVariable(auxVars);

        // The color legend is always hidden for this plot.
        graphModel.getColorLegendModel().setVisible(false);

        ColorStyleResolver resolver = ColorStyleResolver.getInstance();
        Color backgroundColor = resolver.getBackgroundColor(colorStyle);
        Color backgroundWallColor =
            resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());
        ClassificationCellStyle colCellStyle =
            graphModel.getColumnAxisModel().getValueCellStyle();

        // thumbnails use the wall color as background
        if (pdvCall.isThumbnail()) {
            backgroundColor = backgroundWallColor;
        }

        // When a background color exists, it fills the graph and the column axis cells. Otherwise
        // the background fill is hidden and the cells use the wall color.
        if (backgroundColor != null) {
            graph.setBackground(backgroundColor);
            graphModel.getBackgroundFillStyle().setSolidFillColor(backgroundColor);
            graphModel.getBackgroundFillStyle().setFillType(20000);
            graphModel.getBackgroundFillStyle().setVisible(true);
            colCellStyle.setBackgroundColors(new Color[] { backgroundColor });
        } else {
            graphModel.getBackgroundFillStyle().setVisible(false);
            colCellStyle.setBackgroundColors(new Color[] { backgroundWallColor });
        }

        // The axis wall is always filled with the wall color, whether or not a background was set.
        graphModel.getAxisWallModel().getWallFillStyle().setSolidFillColor(backgroundWallColor);
        graphModel.getAxisWallModel().getWallFillStyle().setFillType(20000);
        graphModel.getAxisWallModel().getWallFillStyle().setVisible(true);

        // The marker label font starts from the current text style font and is adjusted by the
        // config and color style. Its color comes from the style's marker text color.
        Font font = graphModel.getTopMarkerLabelTextStyle().getFont();
        font = SasGraphicsUtil.getDefaultValueFont(config, colorStyle, font); 
        graphModel.getTopMarkerLabelTextStyle().setFont(font);
        graphModel.getTopMarkerLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getMarkerTextColor()));


        // Point labels are shown unless SHOW_LABELS is exactly "false".
        boolean showLabels = true;
        String showLabelsStr =
            pdvCall.getExtendedAttribute("SHOW_LABELS");
        if (showLabelsStr != null && showLabelsStr.equals("false"))
        {
          showLabels = false;
        }
        graphModel.getTopMarkerLabelTextStyle().setVisible(showLabels);

        // The image map info is read only after painting, from the painted graph.
        BufferedImage image = paintGraph(pdvCall, graph);

        PlotImageMapInfo imageMapInfo = graph.getImageMapInfo();
        // The markup is tied to the call's graph id.
        String imageMapMarkup =
            SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Encodes the painted image into the in-memory stream.
        SasGraphicsUtil.writeImageStream(image, byteStream);

        // An exception while filling the BinaryResponseImpl is logged at debug level and returned
        // as an error response that carries the message and the cause.
        try {
            BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
            pdvResponse.setContentType("image/png");
            pdvResponse.setImageMapMarkup(imageMapMarkup);
            pdvResponse.setBytes(byteStream.toByteArray());
            pdvResponse.setPdvResponseKey(pdvCall);
            return pdvResponse;
        } catch (Exception e) {
            logger.debug(e);
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            errorResponse.setErrorMessage("Error rendering image: " + 
                                          e.getMessage());
            errorResponse.setSourceThrowable(e);
            return errorResponse;
        }
    }
    
  /**
   * Builds one marker per range, at the same index as the range, with a shape chosen by
   * classification code and a color from the range's hex color.
   */
  private MarkerStyle[] makeMarkerStyles(PdvCall pdvCall, List rangeList)
  {
    // without ranges use a single default marker
    if ((rangeList == null) || (rangeList.size() == 0) )
    {
      MarkerStyle[] markerStyles = new MarkerStyle[1];
      markerStyles[0] = new MarkerStyle(16);
      markerStyles[0].setSize(new BaseLength(9.0, "px"));

      return markerStyles;
    }
 
    // The array is the same length as the range list, so index i always matches range i.
    MarkerStyle[] markerStyles = new MarkerStyle[rangeList.size()];

    for (int i = 0; i < markerStyles.length; ++i) 
    {
      PdvRange range = (PdvRange)rangeList.get(i);
      String code = range.getClassificationCode();
      if (range!=null)
      {
        MarkerStyle markerStyle = null;
        // Codes are compared ignoring case. Any code other than belowtarget, ontarget or
        // abovetarget, including null, falls into the final else.
        if ("belowtarget".equalsIgnoreCase(code))
        {
          markerStyle = new MarkerStyle(21);
        }
        else if ("ontarget".equalsIgnoreCase(code))
        {
          markerStyle = new MarkerStyle(16);
        }
        else if ("abovetarget".equalsIgnoreCase(code))
        {
          markerStyle = new MarkerStyle(18);
        }
        else
        {
          markerStyle = new MarkerStyle(19);
        }
        // Every range marker is 9 px, the same size as the default marker.
        markerStyle.setSize(new BaseLength(9.0, "px"));

        String colorStr = range.getColor();
        // The color is set only when hexToColor returns non-null; otherwise the marker keeps its
        // default color.
        Color c = SasGraphicsUtil.hexToColor(colorStr);
        if (c!=null)
        { 
          markerStyle.setColor(c);
        }
        markerStyles[i] = markerStyle;
      }
    
    }

    // Returns one style per range, in the same order as the input list.
    return markerStyles;
    

 }
}
