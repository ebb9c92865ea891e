/*
 * Renders a risk-map scatter plot as a PNG with an HTML image map for a PdvCall. getPdvResponse
 * reads the size, the x and y range lists and the data series from the call. It builds a table
 * model and a plot whose background cells are colored from the ranges, paints the plot, and wraps
 * the PNG bytes in a binary response keyed by the call. Caching is always allowed, the call itself
 * is the cache key, and every cached response is accepted as valid. init must be called first,
 * because the config it stores supplies mapType and the appearance settings.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotVariable;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlot;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlotTableDataModel;
import com.ralnoro.graphics.components.riskmapplot.SimpleRiskMap;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class RiskMapPdvHandler implements PdvHandler {
    
    /**
     * Set by init. getPdvResponse reads mapType, fonts and axis settings from it.
     */
    PdvHandlerConfig config = null;
    
    public RiskMapPdvHandler() {
        
    }
    
    // Keeps the handler configuration for later use
    public void init(Properties props, 
                     PdvHandlerConfig config, 
                     PdvManager mgr) throws PdvHandlerInitException {
        this.config = config;
    }
    
    // The unique id of the PDV handler
    public String getId() {
        return "RiskMapPdvHandler";
    }
    
    /**
     * Width and height default to 250 when the call omits them. The ranges list must hold the x
     * ranges at index 0 and the y ranges at index 1.
     */
    @Override
    public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
        // get width and height
        Integer heightI = pdvCall.getHeight();
        Integer widthI = pdvCall.getWidth();
        
        int h = (heightI != null ? heightI.intValue() : 250);
        int w = (widthI != null ? widthI.intValue() : 250);

        // get ranges list
        List rangesList = pdvCall.getRangesList();
        
        // load ranges info for x and y
        // x ranges
        List xRanges = (List)rangesList.get(0);
        
        // Pruning changes the call's own list in place. After pruning, n ranges give n+1 bounds
        // and n colors, so 3 ranges fill 4 bounds.
        this.pruneRanges(xRanges);
        
        double []xRangeBoundsList = new double[xRanges.size() + 1];
        Color []xColorList = new Color[xRanges.size()];
        double []xRangeIndexes = new double[xRanges.size() + 1];
        
        SasGraphicsUtil.loadRangeInfo(xRanges, xRangeBoundsList, xColorList, xRangeIndexes);
        
        //y ranges
        List yRanges = (List)rangesList.get(1);

        this.pruneRanges(yRanges);

        double [] yRangeBoundsList = new double[yRanges.size() + 1];
        double [] yRangeIndexes = new double[yRanges.size() + 1];
        Color [] yColorList = new Color[yRanges.size() + 1];
        
        SasGraphicsUtil.loadRangeInfo(yRanges, yRangeBoundsList, yColorList, yRangeIndexes);
        
        int numDataSeries = pdvCall.getNumDataSeries();
        
        // The count is capped at 2. Zero or a negative count returns an error response before any
        // table is built.
        numDataSeries = (numDataSeries > 2 ? 2 : numDataSeries);
        
        if(numDataSeries <= 0) {
            // no data series to render
            ErrorResponseImpl errorResp = new ErrorResponseImpl();
            errorResp.setErrorMessage(RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt"));
            return errorResp;
        }
        
        TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall, false, false, null);
        
        DefaultTableModel tableModel = modelWrapper.getTableModel();
       
        RiskMapPlotTableDataModel riskTableModel = new RiskMapPlotTableDataModel(tableModel);
        
        // The role X_VALUE gives the column index for plotting and the series id used to look up
        // the axis label. Y_VALUE below works the same way.
        int xColIndex = modelWrapper.getColumnIndexForRole("X_VALUE");
        String xId = modelWrapper.getColumnForRole("X_VALUE");
        String xLabel = pdvCall.getDataSeriesLabelForId(xId);
        riskTableModel.setXVariable(new PlotVariable(xColIndex, null, null,xLabel));
        
        int yColIndex = modelWrapper.getColumnIndexForRole("Y_VALUE");
        String yId = modelWrapper.getColumnForRole("Y_VALUE");
        String yLabel = pdvCall.getDataSeriesLabelForId(yId);
        riskTableModel.setYVariable(new PlotVariable(yColIndex, null, null, yLabel));
        
        // Row and column classification are optional and are added only when the wrapper reports a
        // group-by series.
        String columnGroupBy = modelWrapper.getColumnGroupBy();
        if(columnGroupBy != null) {
            String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
            riskTableModel.setColumnVariable(new ClassificationVariable(columnGroupBy, null, null, columnGroupByLabel, 10403));
        }
        
        String rowGroupBy = modelWrapper.getRowGroupBy();
        if(rowGroupBy != null) {
            String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
            riskTableModel.setRowVariable(new ClassificationVariable(rowGroupBy, null, null, rowGroupByLabel, 10403));
        }
        
        RiskMapPlot graph = new RiskMapPlot(riskTableModel);
        
        SegmentedRangeModel xsegmentedRange = SegmentedRangeModel.newSegmentedRangeModel(xRangeBoundsList);
        
        SegmentedRangeModel ysegmentedRange = SegmentedRangeModel.newSegmentedRangeModel(yRangeBoundsList);
        
        // mapType is 0 unless the "mapType" parameter starts with "diagonal" in any case, such as
        // "Diagonal-Up", which gives 1.
        int mapType = 0;
        String mapTypeStr = this.config.getParameter("mapType");
        if((mapTypeStr != null) && (mapTypeStr.toLowerCase().startsWith("diagonal"))) {
            mapType = 1;
        }
        // Only the x colors are passed to the risk map.
        SimpleRiskMap simpleRiskMap = new SimpleRiskMap(xsegmentedRange, ysegmentedRange, xColorList, mapType);
        
        graph.getGraphModel().setRiskMap(simpleRiskMap);
        graph.getGraphModel().setUniformEnabled(true);        
        graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);
        
        MarkerStyle markerStyle = new MarkerStyle(19);
        markerStyle.setColor(Color.BLACK);
        MarkerStyle [] markerStyles = new MarkerStyle[] {markerStyle};
        
        // Marker labels come from the first meta name in the wrapper.
        riskTableModel.setTopMarkerLabelVariable(new Variable(modelWrapper.getMetaNameForName(0)));
        graph.getGraphModel().getDataElementStyles().setMarkerStyles(markerStyles);
        graph.setBackground(Color.WHITE);
        
        String xFormatStr = pdvCall.getAxisFormat("X_AXIS");
        // Each axis format from the call is passed through validateFormatString before it is
        // applied.
        xFormatStr = SasGraphicsUtil.validateFormatString(xFormatStr);
        
        String yFormatStr = pdvCall.getAxisFormat("Y_AXIS");
        yFormatStr = SasGraphicsUtil.validateFormatString(yFormatStr);
        
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getXAxisModel(), xFormatStr, this.config, false);
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getYAxisModel(), yFormatStr, this.config, false);
        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getRowAxisModel(), this.config);
        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getColumnAxisModel(), this.config);

        // Line style
        SasGraphicsUtil.setFrameLineStyle(graph.getGraphModel().getFrameLineStyle());
        graph.getGraphModel().getFrameLineStyle().setColor(Color.BLACK);
        graph.getGraphModel().getFrameLineStyle().setThickness(new BaseLength(2.0, "px"));
                
        Font font = graph.getGraphModel().getTopMarkerLabelTextStyle().getFont();
        font = SasGraphicsUtil.getDefaultFont(this.config, font);
        graph.getGraphModel().getTopMarkerLabelTextStyle().setFont(font);
        
        // The auxiliary columns named LINK, LINK_TARGET and TOOLTIP are attached to the table
        // model before painting.
        Variable []auxVars = new Variable[3];
        
        auxVars[0] = new Variable("LINK");
        auxVars[1] = new Variable("LINK_TARGET");
        auxVars[2] = new Variable("TOOLTIP");

        riskTableModel.setAuxiliaryVariable(auxVars);
        
        // The image map info is read from the plot after painting and turned into markup tied to
        // the call's graph id.
        BufferedImage i = SasGraphicsUtil.paintGraph(graph, w, h);

        PlotImageMapInfo imageMapInfo = graph.getImageMapInfo();
        
        String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());
        
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        SasGraphicsUtil.writeImageStream(i, byteStream);

	    // Only the wrapping of the bytes is inside this try. Exceptions from building or painting
	    // the graph propagate to PdvManager.doPdv, which turns them into an error response.
	    try {
	        BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
	        
	        pdvResponse.setContentType("image/png");
	        
	        pdvResponse.setImageMapMarkup(imageMapMarkup);

	        pdvResponse.setBytes(byteStream.toByteArray());
	        
	        // PdvManager casts this key to PdvCall and stamps a lookup key on it before caching.
	        pdvResponse.setPdvResponseKey(pdvCall);

            return pdvResponse;
	    } catch (Exception e) {
	        // return the reason for the exception
			Logger.log(this, e);
			            
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();

            errorResponse.setErrorMessage(RB.getString("PdvHandlerConfigs.error_rendering_image.txt") + e.getMessage());
            
            errorResponse.setSourceThrowable(e);
            
            return errorResponse;
	    }
    }
    
    // If this handler caches output, this method will get called
    // with the cached output. Return true to use the cached output,
    // or return false if the output isn't valid and has to be recomputed.
    public boolean isCachedPdvResponseValid(PdvResponse resp) {
        // Every cached response is reused as is.
        return true;
    }
    
    // drops an open-ended first range and an open-ended last range
    public void pruneRanges(List ranges) {
        if((ranges != null) && (ranges.size() > 0)) {
            if(((PdvRange)ranges.get(0)).getLowerBound() == null) {
                ranges.remove(0);
            }

            // The size is checked again because removing the first range may have emptied the
            // list. For example, [(null,10), (10,20), (20,null)] becomes [(10,20)], while a single
            // (null,null) range is removed by the first check and leaves the list empty.
            if((ranges.size() > 0) && (((PdvRange)ranges.get(ranges.size() - 1)).getUpperBound() == null)) {
                ranges.remove(ranges.size() - 1);
            }
        }
    	
    }

	@Override
	public boolean isCachingAllowed() {
		return true;
	}

	@Override
	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The call object is both the cache key and the response key, so cache lookups use the
		// call itself.
		return pdvCall;
	}    
}
