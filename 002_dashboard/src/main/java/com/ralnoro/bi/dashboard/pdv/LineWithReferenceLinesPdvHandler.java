/*
 * Renders a line chart of up to two response series, a value and a target, as a PNG with image-map
 * markup, and can draw range boundaries as reference lines on the response axis. getPdvResponse
 * reads roles, labels, formats and extended attributes from the PdvCall and from a
 * TableModelWrapper built on it. From these it builds a LineChartTableDataModel, then styles the
 * LineChart model from the call's ColorStyle and the handler config that init stores. Ranges
 * become segment bounds, colors and reference line models through the graphics utility class. init
 * must run before getPdvResponse, because axis, legend and cell styling read the stored config,
 * and any validation failure returns an ErrorResponseImpl instead of an image.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.AnalysisVariableList;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.DataElementStyles;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.StrokeLineStyle;
import com.ralnoro.graphics.components.TextStyle;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.linechart.LineChart;
import com.ralnoro.graphics.components.linechart.LineChartModel;
import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class LineWithReferenceLinesPdvHandler extends AbstractPdvHandler implements PdvHandler
{
    /**
     * Shared by all instances; it only logs failures while the binary response is being built.
     */
    private static Logger logger = Logger.getLogger(LineWithReferenceLinesPdvHandler.class);

    /**
     * Stores the handler configuration for the axis, font and cell styling done later; the manager
     * argument is not kept.
     */
    public void init(PdvHandlerConfig handlerConfig, PdvManager mgr) throws PdvHandlerInitException
    {
        this.config = handlerConfig;
    }

    /**
     * Returns a constant identifier string for this handler.
     */
    public String getId()
    {
        return "LineWithReferenceLinesdPdvHandler";
    }

    /**
     * Builds the whole chart for one call and returns either a PNG binary response or an error
     * response; threadSig is not read here.
     */
    public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall)
    {
        // Initialize the graph size from the PdvCall
        initSize(pdvCall);

        // The color style is looked up by the name the call carries, and it drives every color set
        // below.
        ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());

        // These two track the overall data extent across the value and target series, and the
        // first finite bound seen replaces the sentinel. For example, value 3..8 and target 5..12
        // give 3 and 12.
        Double minDataValue = Double.MAX_VALUE; // initialize to max so will find the minimum
        Double maxDataValue = -Double.MAX_VALUE; // initialize to -max so will find the maximum

        // define upper/lower bounds for reference lines: Assume no references until check
        Double minRangeValue = new Double(0.0);
        // Both bounds start at zero and can only move outward: the minimum changes only for a
        // negative first upper bound, and the maximum only for a positive last lower bound.
        Double maxRangeValue = new Double(0.0);

        // Handle ranges and convert to Sas Graphics library objects
        List ranges = pdvCall.getRanges();
        // These stay null when the call has no ranges, and the segmented range model below is then
        // built from a null index array.
        double[] rangeBoundsList = null;
        double[] rangeIndexes = null;
        Color[] activeColorList = null;
        if (ranges != null) {
            // n ranges have n+1 boundaries and indexes but only n colors; the utility fills all
            // three arrays in place.
            rangeBoundsList = new double[ranges.size() + 1];
            activeColorList = new Color[ranges.size()];
            rangeIndexes = new double[ranges.size() + 1];
            SasGraphicsUtil.loadRangeInfo(ranges, rangeBoundsList, activeColorList, rangeIndexes);

            // determine minimum lower bound and maximum upper bound for reference lines
            if (ranges.size() > 0) {
                // The first range's upper bound and the last range's lower bound are used, so list
                // order matters. Example: ranges -5..10, 10..50 and 50..100 leave the minimum at
                // 0, because 10 is not below 0, and raise the maximum to 50.
                PdvRange range = (PdvRange) ranges.get(0);
                if (range != null && range.getUpperBound() < minRangeValue) {
                    minRangeValue = range.getUpperBound();
                }
                range = (PdvRange) ranges.get(ranges.size() - 1);
                if (range != null && range.getLowerBound() > maxRangeValue) {
                    maxRangeValue = range.getLowerBound();
                }
            }

        }

        SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeIndexes);
        CategorizationModel cm = new CategorizationModel();
        cm.setSegmentedRangeModel(srm);

        int numDataSeries = pdvCall.getNumDataSeries();
        // At most two series are used, since the chart is built from a value and a target; for
        // example, 3 becomes 2. The zero check runs after the cap, so any count of zero or less
        // returns a localized error response.
        numDataSeries = numDataSeries > 2 ? 2 : numDataSeries; //limit to 2 because we can handle max 2
        if (numDataSeries <= 0) {
            ErrorResponseImpl errorResp = new ErrorResponseImpl();
            String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt",
                                       pdvCall.getLocale());
            errorResp.setErrorMessage(emsg);
            return errorResp;
        }

        // if reach here have data there; make the graph, need to make table model out of data
        TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
        DefaultTableModel tableModel = modelWrapper.getTableModel();

        // Size validation may adjust the size or reject the request. A non-null result is returned
        // as is, before any chart object is built.
        ErrorResponseImpl errResponse = validateAndAdjustSize(pdvCall, modelWrapper);
        if (errResponse != null) {
            return errResponse;
        }

        // Generate LineChartTableDataModel from table model
        LineChartTableDataModel dataModel = new LineChartTableDataModel(tableModel);

        // Handle the category role
        String category = modelWrapper.getColumnForRole("CATEGORY");
        // The axis format from the call takes precedence. Only when it is null or empty does the
        // series' property format apply and label mapping get considered.
        String categoryFormatStr = pdvCall.getAxisFormat("CATEGORY_AXIS");
        if (category != null) {
            // The X_AXIS_LABEL attribute wins unless it is null, empty or the literal text "null";
            // in those cases the category series label is used.
            String categoryLabel = pdvCall.getExtendedAttribute("X_AXIS_LABEL");
            if (categoryLabel == null || categoryLabel.equals("")
                    || categoryLabel.equals("null"))
                categoryLabel = pdvCall.getDataSeriesLabelForId(category);

            // if categoryFormatStr NOT set through heterogeneous data series
            // then may be that categoryLabels are mapping to something else
            boolean useLabelMapping = false;
            if (categoryFormatStr == null || categoryFormatStr.equals("")) {
                categoryFormatStr = pdvCall.getPropertyFormat(category);
                String categoryLabelMapping = pdvCall.getLabelIdForDataSeriesId(category);
                if (categoryLabelMapping != null && !categoryLabelMapping.equals("")) {
                    useLabelMapping = true;
                }
            }
            categoryFormatStr = SasGraphicsUtil.validateFormatString(categoryFormatStr);
            // With label mapping, the category variable points at the meta name of the label
            // column and carries no format string.
            if (useLabelMapping) {
                String categoryLabelId = modelWrapper.getMetaNameForCategoryLabel();
                dataModel.setCategoryVariable(new ClassificationVariable(categoryLabelId,
                                                                         (String) null,
                                                                         (String) null,
                                                                         categoryLabel,
                                                                         10400));
            } else {
                dataModel.setCategoryVariable(new ClassificationVariable(category,
                                                                         categoryFormatStr,
                                                                         (String) null,
                                                                         categoryLabel,
                                                                         10400));
            }
        } else {
            // When there is no CATEGORY role, the first column of the table model serves as the
            // category, with no label or format.
            String categoryVariableName = modelWrapper.getMetaNameForName(0); // Take first
            dataModel.setCategoryVariable(new ClassificationVariable(categoryVariableName));
        }

        // Now handle the analysis statistic role
        int statistic = 10501;
        // Counts how many of the value and target columns exist, and this count sizes the response
        // array below.
        int multiResponseVarNums = 0;

        //handle the response role - SasGraphics handles auto detection using 2 analysis axis variables
        String valueCol = modelWrapper.getColumnForRole("VALUE");
        // The value column's label is looked up as an extended attribute keyed by the column id
        // itself, then falls back to the series label.
        String columnLabel = pdvCall.getExtendedAttribute(valueCol);
        if (columnLabel == null || columnLabel.equals("") || columnLabel.equals("null"))
            columnLabel = pdvCall.getDataSeriesLabelForId(valueCol);

        // VALUE2 is the optional target column; when the role is absent, targetCol is null and no
        // target variable is built.
        String targetCol = modelWrapper.getColumnForRole("VALUE2");
        String targetColumnLabel = pdvCall.getDataSeriesLabelForId(targetCol);
        if (targetColumnLabel == null || targetColumnLabel.equals("") || targetColumnLabel.equals("null"))
            targetColumnLabel = pdvCall.getDataSeriesLabelForId(targetCol);

        // The response axis label uses Y_AXIS_LABEL with the same empty and "null" rules and falls
        // back to the value series label. It is applied only when reference line models exist.
        String axisLabel = pdvCall.getExtendedAttribute("Y_AXIS_LABEL");
        if (axisLabel == null || axisLabel.equals("") || axisLabel.equals("null"))
            axisLabel = pdvCall.getDataSeriesLabelForId(valueCol);

        // Both analysis variables share this one format, so value and target are formatted alike.
        String responseFormatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
        if (responseFormatStr == null || responseFormatStr.equals("")) {
            responseFormatStr = pdvCall.getPropertyFormat(valueCol);
        }
        responseFormatStr = SasGraphicsUtil.validateFormatString(responseFormatStr);

        PdvDataSeries valueSeries = pdvCall.getDataSeriesById(valueCol);
        PdvDataSeries targetSeries = pdvCall.getDataSeriesById(targetCol);
        // A series is skipped when either bound is NaN, so a series with no usable numbers cannot
        // push the extent to NaN.
        if (valueSeries != null && !valueSeries.getMinValue().isNaN() && !valueSeries.getMaxValue().isNaN()) {
            if (valueSeries.getMinValue() < minDataValue) {
                minDataValue = valueSeries.getMinValue();
            }
            if (valueSeries.getMaxValue() > maxDataValue) {
                maxDataValue = valueSeries.getMaxValue();
            }
        }
        if (targetSeries != null && !targetSeries.getMinValue().isNaN() && !targetSeries.getMaxValue().isNaN()) {
            if (targetSeries.getMinValue() < minDataValue) {
                minDataValue = targetSeries.getMinValue();
            }
            if (targetSeries.getMaxValue() > maxDataValue) {
                maxDataValue = targetSeries.getMaxValue();
            }
        }

        // first response variable is the value, second is the target
        AnalysisVariable value = null;
        if (valueCol != null) {
            // Both response variables use the same statistic code and format; only the column and
            // the label differ.
            value = new AnalysisVariable(valueCol,
                                         responseFormatStr,
                                         (String) null,
                                         columnLabel,
                                         statistic,
                                         null,
                                         (String) null);
            multiResponseVarNums++;
        }
        AnalysisVariable target = null;
        if (targetCol != null) {
            target = new AnalysisVariable(targetCol,
                                           responseFormatStr,
                                           (String) null,
                                           targetColumnLabel,
                                           statistic,
                                           null,
                                           (String) null);

            multiResponseVarNums++;
        }

        // The array is sized by the number of present columns and filled in order, so if only the
        // target column exists, index 0 holds the target.
        AnalysisVariable[] responseVars = new AnalysisVariable[multiResponseVarNums];
        int responseIdx = 0;
        if (value != null) {
            responseVars[responseIdx++] = value;
        }
        if (target != null) {
            responseVars[responseIdx++] = target;
        }
        // The list keeps the order value then target, and the chart receives the series in that
        // order.
        AnalysisVariableList multiResponse = new AnalysisVariableList(responseVars);
        // always hide legend for single line charts and at thumbnail size
        boolean legendVisible = !(responseVars.length < 2
                                  || pdvCall.isThumbnail());

        // Set the response variable
        dataModel.setResponseVariable(multiResponse);

        // Handle aux variables
        String customRangeFormatStr =
                SasGraphicsUtil.buildRangeIntervalCustomFormat("customRangeFormatStr",
                                                               ranges);
        // This stays null when no custom range format can be built from the ranges; otherwise it
        // re-reads the value column through that format. Its label is the value column label when
        // a target exists, and the fixed text RANGE_INTERVAL_DESCRIPTION otherwise.
        AnalysisVariable rangeIntervalDescriptionVariable = null;
        if (customRangeFormatStr != null) {
            if (targetCol != null) {
                rangeIntervalDescriptionVariable =
                        new AnalysisVariable(valueCol, customRangeFormatStr, (String) null,
                                             columnLabel, statistic);
            } else {
                rangeIntervalDescriptionVariable =
                        new AnalysisVariable(valueCol, customRangeFormatStr, (String) null,
                                             "RANGE_INTERVAL_DESCRIPTION", statistic);
            }
        }

        // handle columnGroupBy (i.e., series)
        String columnGroupBy = modelWrapper.getColumnGroupBy();
        // A column group-by reuses the response format when it names the value or target column.
        // If it also names the category, the category format wins, because that check runs second.
        // Otherwise its own validated property format is used.
        if (columnGroupBy != null) {
            String columnGroupByLabel =
                pdvCall.getDataSeriesLabelForId(columnGroupBy);
            String columnGroupByFormat = null;

            // if declared as HypoData save those format strings
            if (columnGroupBy.equals(valueCol)
                || (targetCol != null
                    && columnGroupBy
                        .equals(targetCol))) {
                columnGroupByFormat = responseFormatStr;

            }

            if (columnGroupBy.equals(category)) {
                columnGroupByFormat = categoryFormatStr;
            }

            if (columnGroupByFormat == null) {
                columnGroupByFormat =
                        pdvCall.getPropertyFormat(columnGroupBy);
                columnGroupByFormat =
                        SasGraphicsUtil.validateFormatString(columnGroupByFormat);
            }

            dataModel.setColumnVariable(new ClassificationVariable(columnGroupBy,
                                                                   columnGroupByFormat,
                                                                   null,
                                                                   columnGroupByLabel,
                                                                   10400));
        }

        // handle rowGroupBy series
        String rowGroupBy = modelWrapper.getRowGroupBy();
        // These checks run in the opposite order to the column group-by, so a column that matches
        // both the category and a response column ends up with the response format.
        if (rowGroupBy != null) {
            String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
            String rowGroupByFormat = null;

            // if declared as HypoData save those format strings
            if (rowGroupBy.equals(category)) {
                rowGroupByFormat = categoryFormatStr;
            }

            if (rowGroupBy.equals(valueCol)
                || (targetCol != null
                    && rowGroupBy.equals(targetCol))) {
                rowGroupByFormat = responseFormatStr;

            }

            if (rowGroupByFormat == null) {
                rowGroupByFormat = pdvCall.getPropertyFormat(rowGroupBy);
                rowGroupByFormat = SasGraphicsUtil.validateFormatString(rowGroupByFormat);
            }
            dataModel.setRowVariable(new ClassificationVariable(rowGroupBy,
                                                                rowGroupByFormat,
                                                                null,
                                                                rowGroupByLabel,
                                                                10400));
        }

        // The chart model is taken from the chart once the data model is complete, and all styling
        // below is applied to that model.
        LineChart graph = new LineChart(dataModel);
        graph.setLocale(pdvCall.getLocale());
        LineChartModel graphModel = graph.getGraphModel();

        boolean hideAxisTickLabels = false;
        // Only the exact lowercase text "true" hides tick labels; any other value, including
        // "TRUE", leaves them shown.
        String hideAxisTicks = pdvCall.getExtendedAttribute("HIDE_AXIS_TICKS");
        if (hideAxisTicks != null && hideAxisTicks.equals("true")) {
            hideAxisTickLabels = true;
        }

        boolean scaleX = true;
        String xAxisScaling = pdvCall.getExtendedAttribute("X_AXIS_TICK_SCALING");
        // Scaling stays on unless the attribute is exactly "false"; an absent attribute or any
        // other value keeps it on.
        if (xAxisScaling != null && xAxisScaling.equals("false")) {
            scaleX = false;
        }

        // The response axis follows the same rule as the category axis.
        boolean scaleY = true;
        String yAxisScaling = pdvCall.getExtendedAttribute("Y_AXIS_TICK_SCALING");
        if (yAxisScaling != null && yAxisScaling.equals("false")) {
            scaleY = false;
        }

        // Thumbnails hide all four axes. Full-size charts style only the response and category
        // axes, and only the response axis gets the response format.
        if (pdvCall.isThumbnail()) {
            //For thumbnail request clear the axis labels since we don't want to display them
            SasGraphicsUtil.hideAxis(graphModel.getResponseAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getCategoryAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getColumnAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getRowAxisModel());
        } else {
            //For actual requests set axis labels color and tick labels
            SasGraphicsUtil.setAxisAppearance(graphModel.getResponseAxisModel(),
                                              responseFormatStr, config, colorStyle,
                                              scaleY, hideAxisTickLabels);
            SasGraphicsUtil.setAxisAppearance(graphModel.getCategoryAxisModel(),
                                              null, config, colorStyle,
                                              scaleX, hideAxisTickLabels);
        }
        // Row and column cell styling is applied in both cases, including to the axes hidden for
        // thumbnails.
        SasGraphicsUtil.setClassificationCellAppearance(graphModel.getRowAxisModel(),
                                                        config, colorStyle);
        SasGraphicsUtil.setClassificationCellAppearance(graphModel.getColumnAxisModel(),
                                                        config, colorStyle);

        //Set frame line style - if thumbnail set to invisible (but still with color)
        if (pdvCall.isThumbnail()) {
          // The legend frame below uses the same visibility policy code.
          graphModel.getFrameLineStyle().setVisibilityPolicy(10202);
        } else {
          SasGraphicsUtil.setFrameLineStyle(graphModel.getFrameLineStyle(), colorStyle);
        }

        // Change the font color of legend text using themes
        ColorStyleResolver resolver = ColorStyleResolver.getInstance();
        // Legend value text and label text both take the axis text color, so they match the axis
        // labels.
        graphModel.getLegendModel().getValueTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
        graphModel.getLegendModel().getLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));

        DataElementStyles dataElementStyles=new DataElementStyles();
        // There are two line styles, matching the two response variables this handler can build.
        // Both use the default color at 2 px and differ only in style code.
        StrokeLineStyle[] lineStyles=new StrokeLineStyle[2];
        lineStyles[0]=new StrokeLineStyle(30001,
        		                         resolver.getColorFromHexString(colorStyle.getColorDefault()),
                                         new BaseLength(2.0,"px"));
        lineStyles[1]=new StrokeLineStyle(30034,
								                          resolver.getColorFromHexString(colorStyle.getColorDefault()),
								                          new BaseLength(2.0,"px"));
        dataElementStyles.setLineStyles(lineStyles);
        graphModel.getResponseAxisBaselineModel().setPosition(Double.NaN);
        // Markers are sized at 10 px but given a color with zero alpha, so no marker color shows.
        MarkerStyle[] markerStyles=new MarkerStyle[2];
		markerStyles[0]=new MarkerStyle();
		markerStyles[0].setSymbol(0);
		markerStyles[0].setSize(new BaseLength(10.0,"px"));
		markerStyles[0].setColor(new Color(0,0,0,0));
		markerStyles[1]=new MarkerStyle();
		markerStyles[1].setSymbol(0);
		markerStyles[1].setSize(new BaseLength(10.0,"px"));
		markerStyles[1].setColor(new Color(0,0,0,0));
		dataElementStyles.setMarkerStyles(markerStyles);
        graphModel.setDataElementStyles(dataElementStyles);
        // Legend fonts and frame are set only when the legend is visible, which means full-size
        // charts that have both a value and a target.
        graphModel.getLegendModel().setVisible(legendVisible);

        if (legendVisible) {
            //For actual requests set legend fonts
            TextStyle textStyle = graphModel.getLegendModel().getValueTextStyle();
            Font font = textStyle.getFont();
            font = SasGraphicsUtil.getDefaultValueFont(config, colorStyle, font);
            textStyle.setFont(font);
            textStyle = graphModel.getLegendModel().getLabelTextStyle();
            font = textStyle.getFont();
            font = SasGraphicsUtil.getDefaultLabelFont(config, colorStyle, font);
            textStyle.setFont(font);
            graphModel.getLegendModel().getBackgroundFillStyle().setVisible(false);
            graphModel.getLegendModel().getFrameLineStyle().setVisibilityPolicy(10202);
        }

        // add reference lines, unless suppressed by the HIDE_REFERENCE_LINES extended attribute
        boolean hideReferenceLines = false;
        // Only the exact text "true" hides the lines. The range extent is reset to zero, but the
        // reference line models are still built.
        String hideLines = pdvCall.getExtendedAttribute("HIDE_REFERENCE_LINES");
        if (hideLines != null) {
            if (hideLines.equals("true")) {
                hideReferenceLines = true;
                minRangeValue = new Double(0.0);
                maxRangeValue = new Double(0.0);
            }
        }

        ReferenceLineModel[] lineModels = null;
        // The axis label is set only when at least one reference line model exists, even if the
        // lines themselves are hidden.
        lineModels = SasGraphicsUtil.makeReferenceLineModels(ranges);
        if (lineModels != null && lineModels.length > 0) {
            AxisModel axisModel = graphModel.getResponseAxisModel();
            if (!hideReferenceLines) {
                axisModel.setReferenceLineModels(lineModels);
            }
            axisModel.setLabel(axisLabel);
        }

        // set up auxiliary variables, link and link target
        Variable[] auxVars = new Variable[3];
        // Auxiliary slots are positional: link, link target, then the range description, which is
        // null when no custom range format exists.
        auxVars[0] = new Variable("LINK");
        auxVars[1] = new Variable("LINK_TARGET");
        auxVars[2] = rangeIntervalDescriptionVariable;
        dataModel.setAuxiliaryVariable(auxVars);

        // make possible to specify margin using <extended-attribute/> for a plot definition

        graphModel.setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

        Color backgroundColor = resolver.getBackgroundColor(colorStyle);
        Color backgroundWallColor = resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());
        // For thumbnails the wall color replaces the background color, so the background and the
        // axis wall share one color.
        if (pdvCall.isThumbnail()) {
            backgroundColor = backgroundWallColor;
        }
        // A null background color turns off the background fill instead of painting it.
        if (backgroundColor != null) {
            graph.setBackground(backgroundColor);
            graphModel.getBackgroundFillStyle().setSolidFillColor(backgroundColor);
            graphModel.getBackgroundFillStyle().setFillType(20000);
            graphModel.getBackgroundFillStyle().setVisible(true);
        } else {
            graphModel.getBackgroundFillStyle().setVisible(false);
        }
        // The axis wall is always filled, using the wall color from the style.
        graphModel.getAxisWallModel().getWallFillStyle().setSolidFillColor(backgroundWallColor);
        graphModel.getAxisWallModel().getWallFillStyle().setFillType(20000);
        graphModel.getAxisWallModel().getWallFillStyle().setVisible(true);

        // The image map info is read from the chart after painting and turned into markup keyed by
        // the graph id.
        BufferedImage image = paintGraph(pdvCall, graph);
        ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();
        String imageMapMarkup =
                SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        SasGraphicsUtil.writeImageStream(image, byteStream);

        // Only the building of the response object is inside this try; failures while painting or
        // writing the PNG are not caught here.
        try {
            BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
            pdvResponse.setContentType("image/png");
            pdvResponse.setBytes(byteStream.toByteArray());
            pdvResponse.setPdvResponseKey(pdvCall);
            pdvResponse.setImageMapMarkup(imageMapMarkup);
            return pdvResponse;
        } catch (Exception e) {
            logger.debug(e);
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
            errorResponse.setSourceThrowable(e);
            return errorResponse;
        }
    }

    /**
     * Turns a #-prefixed hex string into a Color using at most six digits after the #. For
     * example, "#FF8800" becomes 0xFF8800, and "#FF880080" is cut to that same value. Strings that
     * do not start with # return null, and a null argument throws NullPointerException. Short
     * forms such as "#FFF" decode as the number 0xFFF, not as three-digit shorthand.
     */
    static final Color hexToColor(String value) {
        if (value.startsWith("#")) {
            String digits = value.substring(1, Math.min(value.length(), 7));
            String hstr = "0x" + digits;
            return Color.decode(hstr);
        }
        return null;
    }

}
