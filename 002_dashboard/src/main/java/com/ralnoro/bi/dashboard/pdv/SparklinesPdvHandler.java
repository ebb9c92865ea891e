/*
 * Renders a sparkline for a PDV call as a PNG image and returns it as a binary response.
 * getPdvResponse reads the requested size, rejects calls with no data series, builds a table from
 * the call through TableModelWrapper and checks that the data fit the image. It then plots column
 * "x" against column "y" in a LineChart with both axes hidden and a single line colored by the
 * call's color style. The chart is painted with extra margin into a transparent image, which is
 * cropped to the requested size. Caching is allowed, cached responses always count as valid, and
 * the call itself serves as the cache key.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.DataElementStyles;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.StrokeLineStyle;
import com.ralnoro.graphics.components.linechart.LineChart;
import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.swing.table.DefaultTableModel;

public class SparklinesPdvHandler
  implements PdvHandler
{
  private static Logger logger = Logger.getLogger(SparklinesPdvHandler.class);
  /**
   * Holds the configuration passed to init; it is null until init runs.
   */
  PdvHandlerConfig config = null;

  /**
   * Stores the handler configuration.
   * @param handlerConfig
   * @param mgr
   * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig, com.ralnoro.bi.dashboard.pdv.PdvManager)
   */
  public void init(PdvHandlerConfig handlerConfig, PdvManager mgr) throws PdvHandlerInitException
  {
	  config = handlerConfig;
  }

  /**
   * Returns the handler id.
   * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
   */
  public String getId()
  {
    return "LineWithReferenceLinesdPdvHandler";
  }

  /**
   * Key method for rendering the sparkline picture blob. 
   * All PDV paramaters are accessible through pdvCall.
   * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard.pdv.PdvCall)
   */
  public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall)
  {
    Integer heightI = pdvCall.getHeight();
    Integer widthI = pdvCall.getWidth();
    // A missing height or width falls back to 250 pixels.
    int h = heightI != null ? heightI.intValue() : 250;
    int w = widthI != null ? widthI.intValue() : 250;

    // The default color of this style becomes the line color further down.
    ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());

    int numDataSeries = pdvCall.getNumDataSeries();
    // More than two series are capped at two; zero or fewer return a localized error response and
    // nothing is drawn.
    numDataSeries = (numDataSeries > 2 ? 2 : numDataSeries);
    if (numDataSeries <= 0)
    {
      ErrorResponseImpl errorResp = new ErrorResponseImpl();
      String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
      errorResp.setErrorMessage(emsg);
      return errorResp;
    }

    // Build the table model
    TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
    DefaultTableModel tableModel = modelWrapper.getTableModel();

    // A non-null result is returned unchanged, so no image is painted when the data do not fit the
    // requested size.
    ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, w, h);
    if (errResponse != null)
    {
      return errResponse;
    }

    LineChartTableDataModel dataModel;
    dataModel = new LineChartTableDataModel(tableModel);

    // The chart takes its categories from column "x" and its values from column "y" of the wrapped
    // table.
    dataModel.setCategoryVariable(new ClassificationVariable("x", null, null,
      null, 10401));
    dataModel.setResponseVariable(new AnalysisVariable("y", null, null, null,
      10501, null, null));

    LineChart graph = new LineChart(dataModel);
    graph.setLocale(pdvCall.getLocale());

    SasGraphicsUtil.hideAxis(graph.getGraphModel().getCategoryAxisModel());
    SasGraphicsUtil.hideAxis(graph.getGraphModel().getResponseAxisModel());

    ColorStyleResolver resolver = ColorStyleResolver.getInstance();

    DataElementStyles dataElementStyles = new DataElementStyles();
    StrokeLineStyle[] lineStyles = new StrokeLineStyle[1];
    // A single line style, 2 px wide, drawn in the color style's default color.
    lineStyles[0] = new StrokeLineStyle(30001, 
    		resolver.getColorFromHexString(colorStyle.getColorDefault()), new BaseLength(2.0, "px"));
    
    dataElementStyles.setLineStyles(lineStyles);
    
    MarkerStyle[] markerStyles = new MarkerStyle[1];
    markerStyles[0] = new MarkerStyle();
    
    markerStyles[0].setSymbol(0);
    markerStyles[0].setSize( new BaseLength( (double) 10, "px") );
    // Alpha is 0, so the markers are fully transparent and only the line shows.
    markerStyles[0].setColor(new Color(0,0,0,0));

    dataElementStyles.setMarkerStyles(markerStyles);
        
    graph.getGraphModel().setDataElementStyles(dataElementStyles);

    graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);
    // With these fills hidden and an ARGB image, everything except the line stays transparent.
    graph.getGraphModel().getBackgroundFillStyle().setVisible(false);
    graph.getGraphModel().getAxisWallModel().getWallFillStyle().setVisible(false);
    
    // Render with extra margin, then crop to the requested size
    BufferedImage i = SasGraphicsUtil.paintGraph(graph, w + 8, h + 16, BufferedImage.TYPE_INT_ARGB);
    // The offsets are half of the extra 8 and 16 pixels, so equal margins are trimmed from each
    // side. For example, w=250 and h=250 paint a 258x266 image and keep x 4..253 and y 8..257.
    i = i.getSubimage(4, 8, w, h);

    // Saving as binary
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    SasGraphicsUtil.writeImageStream(i, byteStream);

    // Gather the response image
    try
    {
      // Only building the response sits inside the try; any exception here is logged at debug
      // level and returned as an error response that carries its message and cause.
      BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
      pdvResponse.setContentType("image/png");
      pdvResponse.setBytes(byteStream.toByteArray());
      // The call object serves as the response key, the same object that makeCacheKeyForRequest
      // returns.
      pdvResponse.setPdvResponseKey(pdvCall);
      
      return pdvResponse;
    }
    catch (Exception e)
    {
      logger.debug(e);
      ErrorResponseImpl errorResponse = new ErrorResponseImpl();
      errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
      errorResponse.setSourceThrowable(e);
      return errorResponse;
    }

  }

  /**
   * The cached PDV response should still be valid.
   * @param resp
   * @return true
   */
  public boolean isCachedPdvResponseValid(PdvResponse resp)
  {
    // Always true, so this check never invalidates a cached image.
    return true;
  }

  public boolean isCachingAllowed()
  {
    return true;
  }

  public Object makeCacheKeyForRequest(PdvCall pdvCall)
  {
    // Returns the call itself, so matching a cached response to a later call depends on how the
    // caching side compares PdvCall objects.
    return pdvCall;
  }
}
