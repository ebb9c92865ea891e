/*
 * Renders a pivoted data call as a scatter plot and returns it as a PNG image with image-map
 * markup. getPdvResponse sizes the image, checks the data series, and wraps the call's data in a
 * table model whose X_VALUE and Y_VALUE role columns become the plot axes. Optional row and column
 * group-bys become classification panels, and markers are grouped by CLASS_CODE. makeMarkerStyles
 * gives each classification range its own marker shape and colour. The config stored by init is
 * read later while painting, so init must run before getPdvResponse.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.ClassificationCellStyle;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.LineStyle;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotVariable;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.scatterplot.ScatterPlot;
import com.ralnoro.graphics.components.scatterplot.ScatterPlotTableDataModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 *
 * <p>Title: Scatter Plot plugin</p>
 *
 * <p>Description: renders the data series as a scatter plot.</p>
 *
 */


public class ScatterPlotPdvHandler implements PdvHandler {

    //----------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------
    PdvHandlerConfig config = null;
    /**
     * Keeps only the handler config, which the axis, cell and font helpers read during rendering;
     * props and mgr are not used.
     */
    public void init(Properties props,
                     PdvHandlerConfig config,
                     PdvManager mgr) throws PdvHandlerInitException {
        this.config = config;
    }

    /**
     * Fixed identifier for this handler, independent of the call being served.
     */
    public String getId() {
        return "ScatterPlotPdvHandler";
    }

    /**
     * Reads the table model from the PdvCall object and renders the dataset as a graph.
     *
     * The response types of this method are a PNG image stored in a BinaryResponseImpl.
     *
     * @param threadSig
     * The signature of the submitting thread.
     *
     * @param pdvCall
     * A PdvCall object representing an Optimizable Dataset.
     *
     * @return
     * A PdvResponse holding the PNG image bytes if successful,
     * or an
     * ErrorResponse if an exception occurred.
     *
     */
    public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
        Integer heightI = pdvCall.getHeight();
        Integer widthI  = pdvCall.getWidth();
        // Either dimension falls back to 250 pixels when the call leaves it unset, so a call with
        // only a width of 400 renders at 400 by 250.
        int h = heightI != null ? heightI.intValue() : 250;
        int w = widthI  != null ? widthI.intValue()  : 250;

        pdvCall.getDataSeries(0);
        pdvCall.getDataSeries(1);

        pdvCall.getParameter("_pdv_program");

        // The first entry of the ranges list holds the x ranges, so the list needs at least one
        // entry; bounds and indexes get one more slot than there are ranges, and colours get one
        // slot per range.
        List rangesList = pdvCall.getRangesList();
        List xRanges    = (List) rangesList.get(0);
        double[] xRangeBoundsList = new double[xRanges.size()+1];
        java.awt.Color[] xColorList = new java.awt.Color[xRanges.size()];
        double[] xRangeIndexes = new double[xRanges.size()+1];
        SasGraphicsUtil.loadRangeInfo(xRanges,xRangeBoundsList,xColorList,xRangeIndexes);

        // More than two series are capped at two, and zero or fewer series yield a localized error
        // before any table model is built.
        int numDataSeries = pdvCall.getNumDataSeries();
        if(numDataSeries>2)
            numDataSeries=2;
        if ( numDataSeries <= 0 ) {
            ErrorResponseImpl errorResp = new ErrorResponseImpl();
            String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
            errorResp.setErrorMessage(emsg);
            return errorResp;
        }

        TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall, true, false, null);
        DefaultTableModel tableModel = modelWrapper.getTableModel();

        // validate the data matrix size
        ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, w, h);
        // A non-null result from the size check is returned to the caller as is, and plotting
        // stops there.
        if(errResponse != null) {
            return errResponse;
        }

        ScatterPlotTableDataModel plotTableModel = new ScatterPlotTableDataModel(tableModel);

        // Each axis resolves its column index and series id from the wrapper by role, then takes
        // its display label from the call for that id.
        int xColIndex = modelWrapper.getColumnIndexForRole("X_VALUE");
        String xId    = modelWrapper.getColumnForRole("X_VALUE");
        String xLabel = pdvCall.getDataSeriesLabelForId(xId);
        plotTableModel.setXVariable(new PlotVariable(xColIndex, null, null, xLabel));

        int yColIndex = modelWrapper.getColumnIndexForRole("Y_VALUE");
        String yId    = modelWrapper.getColumnForRole("Y_VALUE");
        String yLabel = pdvCall.getDataSeriesLabelForId(yId);
        plotTableModel.setYVariable(new PlotVariable(yColIndex, null, null, yLabel));

        String columnGroupBy = modelWrapper.getColumnGroupBy();
        // Column and row classification panels are added only when the wrapper reports a group-by
        // column for them.
        if (columnGroupBy!=null) {
            String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
            ClassificationVariable columnVar = new ClassificationVariable(columnGroupBy, null, null, columnGroupByLabel, 10403 );
            plotTableModel.setColumnVariable( columnVar );
        }

        String rowGroupBy = modelWrapper.getRowGroupBy();
        if (rowGroupBy!=null) {
            String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
            ClassificationVariable rowVar = new ClassificationVariable(rowGroupBy, null, null, rowGroupByLabel, 10403 );
            plotTableModel.setRowVariable( rowVar );
        }

        // Markers are grouped by the CLASS_CODE column, which the marker-style filtering below
        // relies on.
        plotTableModel.setGroupVariable(new ClassificationVariable("CLASS_CODE"));

        ScatterPlot graph = new ScatterPlot(plotTableModel);
        graph.getGraphModel().setUniformEnabled(true);

        graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

        String xFormatStr = pdvCall.getAxisFormat("X_AXIS");
        xFormatStr=SasGraphicsUtil.validateFormatString(xFormatStr);

        String yFormatStr = pdvCall.getAxisFormat("Y_AXIS");
        yFormatStr=SasGraphicsUtil.validateFormatString(yFormatStr);

        // Axis and cell appearance come from the config saved in init, so a null config is passed
        // through if init was skipped.
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getXAxisModel(),xFormatStr, config, true);
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getYAxisModel(),yFormatStr, config, true);

        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getRowAxisModel(), config);
        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getColumnAxisModel(), config);
        SasGraphicsUtil.setFrameLineStyle(graph.getGraphModel().getFrameLineStyle());

        MarkerStyle[] rangeMarkerStyles = makeMarkerStyles(pdvCall, xRanges);
        ArrayList _tmpMarkerStyles = new ArrayList();

        // keep only the marker styles of ranges that occur in the data
        ArrayList dataSeries = pdvCall.getDataSeries(0);
        // Keeps a range's marker style only if some non-null row of the first series has that
        // range index, preserving range order. With ranges 0, 1 and 2 and rows whose indexes are 0
        // and 2, the result holds the styles for ranges 0 and 2 at positions 0 and 1. A null
        // series gives an empty array.
        for(int r=0; r<rangeMarkerStyles.length; r++) {
            boolean isValidRange = false;
            for(int i=0; (dataSeries!=null && i<dataSeries.size()); i++) {
                PdvClassifiedDataProperty prop = (PdvClassifiedDataProperty) dataSeries.get(i);
                if(prop != null && r == prop.getRangeIndex().intValue()) {
                    isValidRange = true;
                }
            }
            if(isValidRange){
                _tmpMarkerStyles.add(rangeMarkerStyles[r]);
            }
       }
       // Copies the filtered list into the typed array that setMarkerStyles takes.
       MarkerStyle[]  markerStyles = new MarkerStyle[_tmpMarkerStyles.size()];
       for(int k=0; k<_tmpMarkerStyles.size();k++) {
           markerStyles[k] = (MarkerStyle) _tmpMarkerStyles.get(k);
       }
       graph.getGraphModel().getDataElementStyles().setMarkerStyles(markerStyles);

       LineStyle frameLineStyle = graph.getGraphModel().getFrameLineStyle();
       // Runs after setFrameLineStyle, so this light gray replaces whatever colour that helper
       // set.
       frameLineStyle.setColor(java.awt.Color.LIGHT_GRAY);

       ClassificationCellStyle colCellStyle = graph.getGraphModel().getColumnAxisModel().getValueCellStyle();
       // Runs after setClassificationCellAppearance, so column value cells end up with a white
       // background whatever the config says.
       colCellStyle.setBackgroundColors(new Color[]{Color.WHITE});

       Variable[] auxVars = new Variable[3];
       auxVars[0] = new Variable("LINK");
       auxVars[1] = new Variable("LINK_TARGET");
       auxVars[2] = new Variable("TOOLTIP");
       // Names the LINK, LINK_TARGET and TOOLTIP columns as auxiliary variables of the plot model.
       plotTableModel.setAuxiliaryVariable(auxVars);

       // Labels markers with the column whose meta name the wrapper gives for index 0.
       plotTableModel.setTopMarkerLabelVariable(new Variable(modelWrapper.getMetaNameForName(0)));

       graph.getGraphModel().getColorLegendModel().setVisible(false);

       graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

       graph.setBackground(Color.WHITE);

        // Starts from the graph's own top-label font and lets the config supply a default in its
        // place.
        Font font = graph.getGraphModel().getTopMarkerLabelTextStyle().getFont();
        font = SasGraphicsUtil.getDefaultFont(config, font);
        graph.getGraphModel().getTopMarkerLabelTextStyle().setFont(font);
        //paint the graph onto an Image
        BufferedImage i = SasGraphicsUtil.paintGraph(graph, w, h);
       //prepare an imagemap string from infoMap
       PlotImageMapInfo imageMapInfo = graph.getImageMapInfo();
       // The image map from the painted graph is turned into markup keyed by the call's graph id,
       // so painting must come first.
       String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding happens before the try block, so a failure here reaches the caller as an
        // exception rather than an error response.
        SasGraphicsUtil.writeImageStream(i, baos);
        try {
            //---------------------------------------------------
            //Prepare a response object to hold the image and other information
            //---------------------------------------------------
            BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
            pdvResponse.setContentType("image/png");
            pdvResponse.setImageMapMarkup(imageMapMarkup);
            pdvResponse.setBytes(baos.toByteArray());
            // The call itself is set as the response key, the same object makeCacheKeyForRequest
            // returns.
            pdvResponse.setPdvResponseKey(pdvCall);
            //---------------------------------------------------
            // Now pass back the response.
            //---------------------------------------------------
            return pdvResponse;
        }
        catch (Exception e) {
            // Logs the exception and returns it as an error response that carries both the message
            // and the throwable.
            Logger.log(this, e);
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
            errorResponse.setSourceThrowable(e);
            return errorResponse;
        }
    }

    /**
     * Returns one style per range at the same index as the range list. A null or empty list yields
     * a single-element array instead, so the result never has zero elements. The classification
     * code picks the shape case-insensitively, and any other code gets the fallback shape.
     */
    private MarkerStyle[] makeMarkerStyles(PdvCall pdvCall, List rangeList) {
        if ( rangeList==null || rangeList.size()==0 ) {
            MarkerStyle[] markerStyles = new MarkerStyle[1];
            markerStyles[0] = new MarkerStyle(16);
            return markerStyles;
        }
        MarkerStyle[] markerStyles = new MarkerStyle[rangeList.size()];
        for (int i=0; i<markerStyles.length; i++) {
            PdvRange range = (PdvRange) rangeList.get(i);
            String code = range.getClassificationCode();
            if (range!=null) {
                MarkerStyle markerStyle = null;

                if ( "belowtarget".equalsIgnoreCase(code) )
                    markerStyle = new MarkerStyle(21);
                else if ( "ontarget".equalsIgnoreCase(code) )
                    markerStyle = new MarkerStyle(16);
                else if ( "abovetarget".equalsIgnoreCase(code) )
                    markerStyle = new MarkerStyle(18);
                else    // Defaults
                    markerStyle = new MarkerStyle(19);

                // The range colour is applied only when the hex conversion yields a colour,
                // otherwise the style keeps its own default.
                String colorStr = range.getColor();
                java.awt.Color c = SasGraphicsUtil.hexToColor(colorStr);
                if(c != null) {
                    markerStyle.setColor(c);
                }
                markerStyles[i] = markerStyle;
            }
        }
        return markerStyles;
    }


    /**
     * Returns if cached value is still valid.
     *
     * @param resp
     */
    public boolean isCachedPdvResponseValid(PdvResponse resp) {
        // Reports every cached response as valid, so this handler never invalidates a cached
        // entry.
        return true;
    }

    /**
     * Returns whether the output of this handler can be cached.
     *
     * <br /><br />Absent other behaviorial properties, this is normally true.
     *
     * @return
     * Always returns true.
     */
    public boolean isCachingAllowed() {
        return true;
    }

    /**
     * The request object itself is the cache key, matching the key set on the response in
     * getPdvResponse.
     */
    public Object makeCacheKeyForRequest(PdvCall pdvCall) {
        return pdvCall;
    }

}
