/*
 * Renders a line chart of one or two response series with reference lines as a PNG and returns it,
 * together with image map markup, as a binary response. getPdvResponse reads the requested size,
 * ranges and mapped columns from the call and builds a table-backed data model. It then styles and
 * paints the chart; invalid input or a failure while assembling the response produces an error
 * response instead. init must run first, because the stored configuration drives axis, cell and
 * font styling. Responses may be cached, keyed by the call object itself and never invalidated by
 * this handler.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.AnalysisVariableList;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.DataElementStyles;
import com.ralnoro.graphics.components.FillStyle;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.SegmentedRangeStyle;
import com.ralnoro.graphics.components.StrokeLineStyle;
import com.ralnoro.graphics.components.TextStyle;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.linechart.LineChart;
import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class LineWithReferenceLinesPdvHandler implements PdvHandler {

  /**
   * Assigned by init and passed to every SasGraphicsUtil styling call in getPdvResponse; it stays
   * null until init has run.
   */
  PdvHandlerConfig config = null;

  @Override
  public void init(Properties props, PdvHandlerConfig handlerConfig, PdvManager mgr)
      throws PdvHandlerInitException {

    // store configuration for later
    this.config = handlerConfig;
  }

  @Override
  public String getId() {
    // Returned as is, so anything that looks handlers up by id must use this exact string.
    return "LineWithReferenceLinesdPdvHandler";
  }

  @Override
  public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {

    final Integer heightI = pdvCall.getHeight();
    final Integer widthI = pdvCall.getWidth();

    // A missing dimension falls back to 250 pixels on its own, so a call with width 400 and no
    // height renders at 400 by 250.
    final int h = (heightI != null) ? heightI.intValue() : 250;
    final int w = (widthI != null) ? widthI.intValue() : 250;

    pdvCall.getDataSeries(0);
    pdvCall.getDataSeries(1);
    pdvCall.getParameter("_pdv_program");
    // For n ranges, the bounds and indexes arrays hold n+1 entries and the colors array holds n,
    // so 3 ranges give 4, 4 and 3. With no ranges all three stay null, and the null indexes array
    // goes straight into the segmented range model.
    List ranges = pdvCall.getRanges();
    double[] rangeBoundsList = null;
    double[] rangeIndexes = null;
    Color[] activeColorList = null;
    if (ranges != null) {
      rangeBoundsList = new double[ranges.size() + 1];
      activeColorList = new Color[ranges.size()];
      rangeIndexes = new double[ranges.size() + 1];
      SasGraphicsUtil.loadRangeInfo(ranges, rangeBoundsList, activeColorList, rangeIndexes);
    }

    SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeIndexes);
    SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList);
    CategorizationModel cm = new CategorizationModel();
    cm.setSegmentedRangeModel(srm);

    int numDataSeries = pdvCall.getNumDataSeries();
    // A count above two is clamped to two, so 5 becomes 2. A count of zero or less returns a
    // localized error before any table is built.
    numDataSeries = (numDataSeries > 2) ? 2 : numDataSeries;

    if (numDataSeries <= 0) {
      ErrorResponseImpl errorResp = new ErrorResponseImpl();
      String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt",
          pdvCall.getLocale());
      errorResp.setErrorMessage(emsg);
      return errorResp;
    }

    String formatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
    // The response-axis format is validated before the table is built, so the table cells and both
    // analysis variables share the same checked format.
    formatStr = SasGraphicsUtil.validateFormatString(formatStr);
    TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall, formatStr);
    DefaultTableModel tableModel = modelWrapper.getTableModel();

    // The table size is checked against the pixel size before any chart object exists, and the
    // first problem found is returned as the response.
    ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, w, h);
    if (errResponse != null)
      return errResponse;

    LineChartTableDataModel dataModel = new LineChartTableDataModel(tableModel);

    // Process possible response (input role: value)
    int statistic = 10506;
    AnalysisVariable target = null;
    AnalysisVariable value = null;
    int multiResponseVarNums = 0;
    // VALUE is the primary series and VALUE2 the second. Each one adds an analysis variable only
    // when its column is mapped, and multiResponseVarNums counts how many were added.
    String valueCol = modelWrapper.getColumnForRole("VALUE");
    String columnLabel = pdvCall.getDataSeriesLabelForId(valueCol);


    if (valueCol != null) {
      value =
          new AnalysisVariable(valueCol, formatStr, (String) null, columnLabel, statistic, null, (String) null);
      
      multiResponseVarNums++;
      
    }
    String targetCol = modelWrapper.getColumnForRole("VALUE2");
    String targetColumnLabel = pdvCall.getDataSeriesLabelForId(targetCol);


    if (targetCol != null) {
      target = new AnalysisVariable(targetCol, formatStr, (String) null, targetColumnLabel, statistic, null, (String) null);
     
      multiResponseVarNums++;
    }
    // The array is sized by the roles actually present and filled in order with the mapped
    // variables, so if only VALUE2 is mapped, slot 0 holds the target series.
    AnalysisVariable[] responseVars = new AnalysisVariable[multiResponseVarNums];
    int responseIdx = 0;
    if (value != null)
      responseVars[responseIdx++] = value;
    if (target != null)
      responseVars[responseIdx++] = target;
    AnalysisVariableList multiResponse = new AnalysisVariableList(responseVars);
    // The legend appears only when both VALUE and VALUE2 are mapped; with a single series it keeps
    // its default visibility.
    boolean legendVisible = responseVars.length >= 2;
    dataModel.setResponseVariable(multiResponse);

    statistic = 10501;

    // Process possible categories
    PdvAxis axis = pdvCall.getResponseAxis();

    String columnGroupBy = modelWrapper.getColumnGroupBy();
    if (columnGroupBy != null) {
      String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
      dataModel.setColumnVariable(new ClassificationVariable(columnGroupBy, null, null,
          columnGroupByLabel, 10403));

    }

    String rowGroupBy = modelWrapper.getRowGroupBy();
    if (rowGroupBy != null) {
      String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
      dataModel.setRowVariable(new ClassificationVariable(rowGroupBy, null, null, rowGroupByLabel,
          10403));

    }


    LineChart graph = new LineChart(dataModel);

    // Set Axis Appearance
    SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getResponseAxisModel(), formatStr,
        config, true);
    SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getCategoryAxisModel(), null, config,
        true);

    // Set row and column axis cell appearance.
    SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getRowAxisModel(), config);
    SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getColumnAxisModel(), config);

    // Set Frame Lines
    SasGraphicsUtil.setFrameLineStyle(graph.getGraphModel().getFrameLineStyle());
    graph.getGraphModel().getLegendModel().getFrameLineStyle()
        .setVisibilityPolicy(10202);
    graph.getGraphModel().getLegendModel().getValueTextStyle().setColor(Color.BLACK);
    graph.getGraphModel().getLegendModel().getLabelTextStyle().setColor(Color.BLACK);

    // Set line colors to black
    DataElementStyles dataElementStyles = new DataElementStyles();
    // Both series are drawn in black at 2 pixels wide, and the two entries differ only in their
    // line style code.
    StrokeLineStyle[] lineStyles = new StrokeLineStyle[2];
    lineStyles[0] =
        new StrokeLineStyle(30001, Color.BLACK, new BaseLength(2.0,
            "px"));
    lineStyles[1] =
        new StrokeLineStyle(30034, Color.BLACK,
            new BaseLength(2.0, "px"));
    dataElementStyles.setLineStyles(lineStyles);
    graph.getGraphModel().getResponseAxisBaselineModel().setPosition(Double.NaN);

    // Use transparent markers
    MarkerStyle[] markerStyles = new MarkerStyle[2];
    markerStyles[0] = new MarkerStyle();
    markerStyles[0].setSymbol(0);
    markerStyles[0].setSize(new BaseLength(10.0, "px"));
    // An alpha of 0 makes the 10-pixel markers fully transparent, so only the lines are visible.
    markerStyles[0].setColor(new Color(0, 0, 0, 0));
    markerStyles[1] = new MarkerStyle();
    markerStyles[1].setSymbol(0);
    markerStyles[1].setSize(new BaseLength(10.0, "px"));
    markerStyles[1].setColor(new Color(0, 0, 0, 0));

    dataElementStyles.setMarkerStyles(markerStyles);

    graph.getGraphModel().setDataElementStyles(dataElementStyles);

    // Both legend text styles get their fonts from getDefaultFont with the handler configuration,
    // starting from the legend's current font.
    if (legendVisible) {
      graph.getGraphModel().getLegendModel().setVisible(legendVisible);

      // Set legend fonts.
      TextStyle textStyle = graph.getGraphModel().getLegendModel().getValueTextStyle();
      Font font = textStyle.getFont();
      font = SasGraphicsUtil.getDefaultFont(config, font);
      textStyle.setFont(font);

      textStyle = graph.getGraphModel().getLegendModel().getLabelTextStyle();
      font = textStyle.getFont();
      font = SasGraphicsUtil.getDefaultFont(config, font);
      textStyle.setFont(font);

    }

    ReferenceLineModel[] lineModels = SasGraphicsUtil.makeReferenceLineModels(ranges);
    if (lineModels != null && lineModels.length > 0) {
      AxisModel axisModel = graph.getGraphModel().getResponseAxisModel();
      axisModel.setReferenceLineModels(lineModels);

      if (lineModels[0] != null) {
        Color c = lineModels[0].getLineStyle().getColor();
        double pos = lineModels[0].getPosition();
        graph.getGraphModel().getDataElementStyles().setLowerThresholdFillStyle(new FillStyle(c));
        graph.getGraphModel().setResponseAxisLowerThreshold(pos);
      }

      if (lineModels.length > 1 && lineModels[lineModels.length - 1] != null) {
        {
          Color c =
              lineModels[lineModels.length - 1].getLineStyle().getColor();
          double pos = lineModels[lineModels.length - 1].getPosition();
          graph.getGraphModel().getDataElementStyles().setUpperThresholdFillStyle(new FillStyle(c));
          graph.getGraphModel().setResponseAxisUpperThreshold(pos);

        }
      }
    }

    // Explicit scale bounds from the call's response axis override the chart's own range, and a
    // null bound leaves that end of the axis unset here.
    Double axisLowerBound = axis.getScaleLowerBound();
    if (axisLowerBound != null) {
      graph.getGraphModel().getResponseAxisModel().setMinimum(axisLowerBound);

    }

    Double axisUpperBound = axis.getScaleUpperBound();
    if (axisUpperBound != null) {
      graph.getGraphModel().getResponseAxisModel().setMaximum(axisUpperBound);
    }

    // These named auxiliary columns are attached to the data model alongside the response
    // variables.
    Variable[] auxVars =
        new Variable[] {new Variable("LINK"),
            new Variable("LINK_TARGET"),
            new Variable("TOOLTIP")};

    dataModel.setAuxiliaryVariable(auxVars);

    graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

    graph.setBackground(Color.WHITE);

    // The chart is painted at the requested w by h first, and the image map info is read from the
    // same chart object afterwards.
    BufferedImage i = SasGraphicsUtil.paintGraph(graph, w, h);
    ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();

    // The markup is built for the call's graph id and travels in the response next to the image
    // bytes.
    String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());

    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    SasGraphicsUtil.writeImageStream(i, byteStream);
    // Any exception while assembling the response is logged and turned into an error response that
    // carries the message and the throwable.
    try {
      BinaryResponseImpl response = new BinaryResponseImpl();
      response.setContentType("image/png");
      response.setBytes(byteStream.toByteArray());
      response.setPdvResponseKey(pdvCall);
      response.setImageMapMarkup(imageMapMarkup);
      return response;

    } catch (Exception e) {
      Logger.log(this, e);

      ErrorResponseImpl errorResponse = new ErrorResponseImpl();
      errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
      errorResponse.setSourceThrowable(e);
      return errorResponse;
    }


  }

  @Override
  public boolean isCachedPdvResponseValid(PdvResponse resp) {
    // Cached responses never expire here, so a cached image is reused for as long as the cache
    // holds it.
    return true;
  }

  @Override
  public boolean isCachingAllowed() {
    return true;
  }

  @Override
  public Object makeCacheKeyForRequest(PdvCall pdvCall) {
    // The call itself is the key, so cache hits depend on how PdvCall implements equals and
    // hashCode.
    return pdvCall;
  }

  /**
   * Only a value starting with "#" is converted: at most six characters after the hash are kept
   * and prefixed with "0x" for Color.decode. For example, "#FF8800AA" decodes as 0xFF8800, any
   * value without "#" returns null, and characters that are not hex digits make Color.decode throw
   * NumberFormatException.
   */
  final static Color hexToColor(String value) {
    if (value.startsWith("#")) {
      String digits = value.substring(1, Math.min(value.length(), 7));
      String hstr = "0x" + digits;
      Color c = java.awt.Color.decode(hstr);
      return c;
    }
    return null;
  }
}
