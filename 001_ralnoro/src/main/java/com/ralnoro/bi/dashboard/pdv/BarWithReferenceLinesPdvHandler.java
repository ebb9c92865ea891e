/*
 * Renders one bar chart as a PNG with an HTML image map, in response to a PdvCall. It takes the
 * size, format and column roles from the call and builds a table data model through
 * TableModelWrapper. It then configures a BarChart: the config options inherited from
 * AbstractBarHandler, axis styling, a grey bar fill, and reference lines built from the call's
 * ranges. The first and last reference lines colour the bars that lie past them. No data, or a
 * matrix too large for the image size, produces an ErrorResponseImpl instead. The call itself is
 * the cache key, and a cached response is always accepted as valid.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.FillStyle;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.LineStyle;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.barchart.BarChart;
import com.ralnoro.graphics.components.barchart.BarChartTableDataModel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class BarWithReferenceLinesPdvHandler extends AbstractBarHandler implements PdvHandler
{
    /**
     * Set only in init and read in getPdvResponse, so init must run before any render. The props
     * and dataManager arguments are not kept.
     */
    PdvHandlerConfig config = null;

    public void init(
    		Properties props,
    		PdvHandlerConfig config,
    		PdvManager dataManager)
            	throws PdvHandlerInitException
    {
        this.config = config;
    }

    public String getId()
    {
        return "BarWithReferenceLinesPdvHandler";
    }

    public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall)
    {
        // Get height and width
        // --------------------
        Integer heightI = pdvCall.getHeight();
        Integer widthI  = pdvCall.getWidth();
        // A missing height or width falls back to 250 pixels, so a call with neither gives a
        // 250x250 image.
        int h = (heightI != null) ? heightI.intValue() : 250;
        int w = (widthI != null) ? widthI.intValue() : 250;

        // Get data and configure graph
        // ----------------------------
        pdvCall.getParameter("_pdv_program");
        List ranges = pdvCall.getRanges();
        double[] rangeBoundsList = null;
        double[] rangeIndexes = null;
        Color[] activeColorList = null;
        int numDataSeries = pdvCall.getNumDataSeries();
        // The count is capped at 2, so 5 series becomes 2 while 0 stays 0. Only the no-data check
        // below uses it.
        numDataSeries = (numDataSeries > 2) ? 2 : numDataSeries;

        // If there is no data, send back an error response and return
        // -----------------------------------------------------------
        if (numDataSeries <= 0)
        {
	   ErrorResponseImpl errorResp = new ErrorResponseImpl();
	   String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
	   errorResp.setErrorMessage(emsg);
	   return (PdvResponse)errorResp;
        }

        // GraphModel information
        // ----------------------
        String formatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
        // The format is normalised before it reaches both the table wrapper and the response axis,
        // so the values and the axis labels use the same format.
        formatStr = SasGraphicsUtil.validateFormatString(formatStr);

        TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall, formatStr);
        // Returns a non-null error response when the data matrix does not fit the requested w and
        // h. Rendering stops there.
        ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, w, h);
        if (errResponse != null)
        {
            return (PdvResponse)errResponse;
        }

        DefaultTableModel tableModel = modelWrapper.getTableModel();
        BarChartTableDataModel dataModel = new BarChartTableDataModel(tableModel);

        // Analysis statistic
        // ------------------
        int statistic = 10501;

        // Response variable
        // -----------------
        String measureColumn = modelWrapper.getColumnForRole("VALUE");
        String columnLabel = pdvCall.getDataSeriesLabelForId(measureColumn);
        // The measure column is whichever column has the VALUE role. Its display label comes from
        // the call's data-series labels.
        dataModel.setResponseVariable(new AnalysisVariable(measureColumn, formatStr, (String)null, columnLabel, statistic, null, (String)null));

        // Category variable
        // -----------------
        String categoryVariableName = modelWrapper.getMetaNameForName(0);
        // The category axis uses the column whose meta name is at index 0 of the wrapper.
        dataModel.setCategoryVariable(new ClassificationVariable(categoryVariableName));

        // Set up the graph and its axes
        // -----------------------------
        PdvAxis axis = pdvCall.getResponseAxis();
        BarChart graph = new BarChart(dataModel);
        // Runs before the axis styling, so orientation and bar shape are already set when the axes
        // are styled.
        setBarGraphOptions(config, graph);
        // Only the response axis gets the number format. The category axis is passed null.
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getResponseAxisModel(), formatStr, config, true);
        SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getCategoryAxisModel(), null, config, true);
        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getRowAxisModel(), config);
        SasGraphicsUtil.setClassificationCellAppearance(graph.getGraphModel().getColumnAxisModel(), config);
        SasGraphicsUtil.setFrameLineStyle(graph.getGraphModel().getFrameLineStyle());

        //Legend information
        // ------------------
        graph.getGraphModel().getLegendModel().setVisible(false);

        // Bar fill color
        // --------------
        FillStyle fillStyle[] =
        {
            new FillStyle(new Color(215, 215, 215))
        };
        // Holds a single entry, so every bar that does not fall under a threshold style is drawn
        // in the same light grey.
        graph.getGraphModel().getDataElementStyles().setFillStyles(fillStyle);

        // Reference lines
        // ---------------
        ReferenceLineModel[] lineModels = SasGraphicsUtil.makeReferenceLineModels(ranges);
        // Take 3 line models as an example. Model 0 sets the lower threshold colour and position,
        // model 2 sets the upper ones plus the axis scale bounds, and model 1 is only drawn as a
        // line.
        if (   lineModels != null
        	&& lineModels.length > 0)
        {
            AxisModel axisModel = graph.getGraphModel().getResponseAxisModel();
            axisModel.setReferenceLineModels(lineModels);

            if (lineModels[0] != null)
            {
                Color c = lineModels[0].getLineStyle().getColor();
                double pos = lineModels[0].getPosition();

                graph.getGraphModel().getDataElementStyles().setLowerThresholdFillStyle(new FillStyle(c));
                graph.getGraphModel().setResponseAxisLowerThreshold(pos);
            }

            if (   lineModels.length > 1
            	&& lineModels[lineModels.length - 1] != null)
            {
                Color c = lineModels[lineModels.length - 1].getLineStyle().getColor();
                double pos = lineModels[lineModels.length - 1].getPosition();

                graph.getGraphModel().getDataElementStyles().setUpperThresholdFillStyle(new FillStyle(c));
                graph.getGraphModel().setResponseAxisUpperThreshold(pos);

                // The scale bounds from the call's response axis are applied only in this branch,
                // so when there are fewer than two reference lines the chart keeps its own axis
                // range.
                Double axisLowerBound = axis.getScaleLowerBound();

                if (axisLowerBound != null)
                {
                    graph.getGraphModel().getResponseAxisModel().setMinimum(axisLowerBound);
                }

                Double axisUpperBound = axis.getScaleUpperBound();

                if (axisUpperBound != null)
                {
                    graph.getGraphModel().getResponseAxisModel().setMaximum(axisUpperBound);
                }
            }
            else if (lineModels.length == 1)
            {
                Color c = lineModels[0].getLineStyle().getColor();
                double pos = lineModels[0].getPosition();

                graph.getGraphModel().getDataElementStyles().setUpperThresholdFillStyle(new FillStyle(c));
                graph.getGraphModel().setResponseAxisUpperThreshold(pos);
            }
        }

        // Custom options
        // --------------
        graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

        // Group by columns
        // ----------------
        String columnGroupBy = modelWrapper.getColumnGroupBy();
        // The label is looked up before the null check. It is only used when the call has a column
        // group-by.
        String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);

        if (columnGroupBy != null)
        {
            dataModel.setColumnVariable(new ClassificationVariable(columnGroupBy, null, null, columnGroupByLabel, 10403));
        }

        String rowGroupBy = modelWrapper.getRowGroupBy();
        String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);

        if (rowGroupBy != null)
        {
            dataModel.setRowVariable(new ClassificationVariable(rowGroupBy, null, null, rowGroupByLabel, 10403));
        }

        // Other things
        // ------------
        LineStyle frameLineStyle = graph.getGraphModel().getFrameLineStyle();
        // This follows setFrameLineStyle above, so the frame ends up grey whatever colour that
        // call set.
        frameLineStyle.setColor(java.awt.Color.GRAY);
        graph.setBackground(java.awt.Color.WHITE);

        // Setup auxiliary variables - links, tooltips, etc
        // ------------------------------------------------
	    Variable[] auxVars = new Variable[3];
	    auxVars[0] = new Variable("LINK");
	    auxVars[1] = new Variable("LINK_TARGET");
	    auxVars[2] = new Variable("TOOLTIP");
	    // Declares the LINK, LINK_TARGET and TOOLTIP columns as auxiliary data of the model,
	    // beside the chart variables.
	    dataModel.setAuxiliaryVariable(auxVars);

	    // Paint the graph, set up the imagemap
        // ------------------------------------
        BufferedImage i = SasGraphicsUtil.paintGraph(graph, w, h);
        // Read from the same graph that was just painted at w by h. The markup is tied to this
        // graph's id from the call.
        ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();
        String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());

        // Return PdvResponse
        // ------------------
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // This write sits outside the try block, so an unchecked exception here propagates instead
        // of becoming an error response.
        SasGraphicsUtil.writeImageStream(i, byteStream);

        try
        {
            BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
            // Overrides BinaryResponseImpl's default of image/gif.
            pdvResponse.setContentType("image/png");
            pdvResponse.setBytes(byteStream.toByteArray());
            // Storing the call as the key makes the response's image URL the call's toString.
            pdvResponse.setPdvResponseKey((Object)pdvCall);
            pdvResponse.setImageMapMarkup(imageMapMarkup);

        return (PdvResponse)pdvResponse;
        }
        catch (Exception e)
        {
           Logger.log(this, e);
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
            errorResponse.setSourceThrowable(e);
            return ((PdvResponse)errorResponse);
        }
    }
    
    public boolean isCachingAllowed()
    {
    	return true;
    }
    
    public Object makeCacheKeyForRequest(PdvCall request)
    {
    	// The request object itself is the cache key, so a cache hit depends on how PdvCall
    	// defines equals and hashCode.
    	return request;
    }
    
    public boolean isCachedPdvResponseValid(PdvResponse response)
    {
    	return true;
    }
}
