package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.AdvancedTextStyle;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.GraphStyle;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.SegmentedRangeStyle;
import com.ralnoro.graphics.components.StrokeLineStyle;
import com.ralnoro.graphics.components.linechart.LineChart;
import com.ralnoro.graphics.components.linechart.LineChartTableDataModel;
import com.ralnoro.measures.BaseLength;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * Renders the first data series as a line chart. Each point is colour-coded by the range index of
 * its class code. An optional second series supplies target values, and three fixed reference
 * lines are drawn on the response axis.
 */
public class ShadedLineChartPdvHandler implements PdvHandler {

    //----------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------
    public void init(Properties props,
                     PdvHandlerConfig config,
                     PdvManager mgr)
        throws PdvHandlerInitException
    {
    }

    public String getId() {
        return "BarAndTrendPdvHandler";
    }

    /**
     * Reads the table model from the PdvCall object and renders the dataset as a shaded line chart.
     * <br /><br />
     * The response types of this method are a PNG image stored in a BinaryResponseImpl.
     *
     * @param pdvCall
     * A PdvCall object representing an Optimizable Dataset.
     *
     * @return
     * A PdvResponse holding the PNG image bytes if successful,
     * or an
     * ErrorResponse if an exception occurred.
     */
    public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall)
    {
        Integer heightI = pdvCall.getHeight();
        Integer widthI  = pdvCall.getWidth();
        int h = heightI != null ? heightI.intValue() : 250;
        int w = widthI  != null ? widthI.intValue()  : 250;

        pdvCall.getDataSeries(1);
        pdvCall.getDataSeries(2);

        pdvCall.getParameter("_pdv_program");

        //
        // Get the raw ranges.
        //
        List ranges = pdvCall.getRanges();

        double[] rangeBoundsList = null;
        double[] rangeIndexes = null;
        java.awt.Color[] activeColorList = null;

        // When there are no ranges, all three arrays stay null and are passed to the segmented
        // range models as null.
        if ( ranges!=null ) {
            rangeBoundsList = new double[ranges.size()+1];
            activeColorList = new java.awt.Color[ranges.size()];
            rangeIndexes = new double[ranges.size()+1];
            // Slot i gets index i, the range's lower bound and its colour. A null bound leaves 0.0
            // and a null colour leaves null. The last range also fills slot n with its upper
            // bound. For example, ranges 0-10 and 10-20 give bounds {0, 10, 20} and indexes {0, 1,
            // 2}.
            for (int i=0; i<ranges.size(); i++) {

                rangeIndexes[i] = i;
                PdvRange range = (PdvRange) ranges.get(i);

                Double lowerBound       = range.getLowerBound();
                java.awt.Color c        = hexToColor( range.getColor());
                if (lowerBound  != null) rangeBoundsList[i] = lowerBound.doubleValue();
                if (c           != null) activeColorList[i] = c;

                // Just need to grab the upper bound of the very last range,
                //   after all upper bounds are the same as the lower bounds
                //   of the next range (which can be a maximum of one more)
                if ( i == ( ranges.size() - 1 ) ) {
                    rangeIndexes[i+1] = i+1;
                    Double upperBound       = range.getUpperBound();
                    if (upperBound  != null) rangeBoundsList[i+1] = upperBound.doubleValue();
                }
            }
        }

        // Prepare the segemented ranges used to control which classifications get specific colours
        SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeIndexes);
        SegmentedRangeStyle segmentedRangeStyle = SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList) ;

        // Now make the categorization model that will be used to colour-code the target values based on the segmentated ranges
        CategorizationModel cm = new CategorizationModel();
        cm.setSegmentedRangeModel( srm );

        int numDataSeries = pdvCall.getNumDataSeries();
        // At most two data series are used. With none, a localized error is returned before any
        // table is built.
        if(numDataSeries>2)
            numDataSeries=2;
        if ( numDataSeries <= 0 ) {
            ErrorResponseImpl errorResp = new ErrorResponseImpl();
            String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
            errorResp.setErrorMessage(emsg);
            return errorResp;
        }

        // build the columnNames for the table model, the target column only with a second data series
        String[] columnNames = new String[numDataSeries + 2];
        // One series gives three columns: Name, Value and ClassCode. A second series adds Target
        // as the fourth.
        columnNames[0] = "Name";
        columnNames[1] = "Value";
        columnNames[2] = "ClassCode";
        int colNamesLength = columnNames.length;
        if ( colNamesLength == 4) {
            columnNames[3]="Target";
        }

        ArrayList firstDataSeries = pdvCall.getDataSeries( 0 );
        ArrayList secondDataSeries = pdvCall.getDataSeries( 1 );

        // initialize the DefaultTableModel used by the GRAPH for rendering
        DefaultTableModel tableModel = new DefaultTableModel();
        tableModel.setColumnIdentifiers(columnNames);

        // Add one table row per data point of the first data series
        for ( int i = 0; ( firstDataSeries != null && i < firstDataSeries.size() ); i++){
            // Each entry of the first series becomes one row. The second series is matched by
            // position, so a shorter second series leaves Target null for the remaining rows. A
            // null entry leaves name, value and class unset.
            PdvClassifiedDataProperty prop = (PdvClassifiedDataProperty) firstDataSeries.get(i);
            String name = null;
            Double val = null;
            Double target = null;
            if ( prop != null ) {
                name = prop.getName();
                val = prop.getValue();
            }

            if ( secondDataSeries != null && i < secondDataSeries.size() ) {
                PdvClassifiedDataProperty prop2 = (PdvClassifiedDataProperty) secondDataSeries.get(i);
                target = prop2.getValue();
            }

            // For now we just build an "Array" of Objects for putting into the
            // table model.
            Object[] rowData = new Object[numDataSeries + 2];
            rowData[0] = name; // 1st Data Series
            rowData[1] = val; // 1st Data Series
            if ( prop != null ) {
                String classCodeStr = prop.getClassCode();
                // The class code is stored as its range index, as a Double. This puts it on the
                // same scale as the segmented range indexes 0..n built above.
                rowData[2] = new Double( pdvCall.getRangeIndex(classCodeStr));
            }
            if(rowData.length==4)
                rowData[3] = target;  // 2nd Data Series if exists

            tableModel.addRow(rowData);

        }

        // Check to see if this is a percentage, 'PercentDollar83', otherwise
        // not supported, need to specify a format
        String formatStr = pdvCall.getParameter("_pdv_ds1_sclfm");
        // Any format starting with PERCENT, in any case, becomes "percent". Other formats pass
        // through unchanged, and null stays null.
        if ( formatStr != null && formatStr.toUpperCase().startsWith("PERCENT") )
            formatStr = "percent";

        LineChartTableDataModel dataModel = new LineChartTableDataModel(tableModel);
        int statistic = 10506;
        // Value is the plotted response and Target is named alongside it. ClassCode drives the
        // colour through the categorization model and the segmented range style.
        dataModel.setResponseVariable(new AnalysisVariable("Value", formatStr,(String)null, (String)null,statistic, "Target",(String)null));
        statistic = 10501;
        dataModel.setStyleByVariable(new AnalysisVariable("ClassCode", formatStr,(String)null, (String)null, statistic, cm, segmentedRangeStyle) ) ;

        PdvAxis axis = pdvCall.getResponseAxis();

        GraphStyle gs = new GraphStyle(100011);
        LineChart graph = new LineChart(dataModel, gs);
        graph.getGraphModel().getLegendModel().setVisible(false);

        // Response and category axis labels are blanked and hidden, and the row axis label is
        // blanked.
        graph.getGraphModel().getResponseAxisModel().setLabel("");
        graph.getGraphModel().getResponseAxisModel().getLabelTextStyle().setVisible(false);
        graph.getGraphModel().getRowAxisModel().setLabel("");
        graph.getGraphModel().getCategoryAxisModel().setLabel("");
        graph.getGraphModel().getCategoryAxisModel().getLabelTextStyle().setVisible(false);

        // If there are bounds specified in the pdv response then set the
        // axis accordingly
        //
        Double axisLowerBound = axis.getScaleLowerBound();
        // The axis minimum and maximum are set only when the call supplies them. Otherwise the
        // chart's own scaling applies.
        if ( axisLowerBound != null ) {
            graph.getGraphModel().getResponseAxisModel().setMinimum(axisLowerBound );
        }
        Double axisUpperBound = axis.getScaleUpperBound();
        if ( axisUpperBound != null ) {
            graph.getGraphModel().getResponseAxisModel().setMaximum(axisUpperBound );
        }

        graph.setBackground(Color.white);

        // There are three reference lines at fixed positions 0.01, 0.2 and 0.5. The first is green
        // and the other two red, all drawn behind the data.
        ReferenceLineModel[] myReferenceLineModels = new ReferenceLineModel[3];

        new BasicStroke(3.0F);

        Font font = new Font("Arial",0,8);
        BaseLength baseLength = new BaseLength(10d, "px");

        StrokeLineStyle greenLine = new StrokeLineStyle(20,java.awt.Color.green, baseLength);
        AdvancedTextStyle greenText = new AdvancedTextStyle(font,java.awt.Color.green,0, true, 0.0);

        StrokeLineStyle redLine = new StrokeLineStyle(20,java.awt.Color.red, baseLength);
        AdvancedTextStyle redText = new AdvancedTextStyle(font,java.awt.Color.red,0, true, 0.0);

        myReferenceLineModels[0] = new ReferenceLineModel();
        myReferenceLineModels[0].setPosition(0.01);
        myReferenceLineModels[0].setLineStyle(greenLine);
        myReferenceLineModels[0].setTextStyle(greenText);
        myReferenceLineModels[0].setInFront(false);

        myReferenceLineModels[1] = new ReferenceLineModel();
        myReferenceLineModels[1].setPosition(0.2);
        myReferenceLineModels[1].setLineStyle(redLine);
        myReferenceLineModels[1].setTextStyle(redText);
        myReferenceLineModels[1].setInFront(false);

        myReferenceLineModels[2] = new ReferenceLineModel();
        myReferenceLineModels[2].setPosition(0.5);
        myReferenceLineModels[2].setLineStyle(redLine);
        myReferenceLineModels[2].setTextStyle(redText);
        myReferenceLineModels[2].setInFront(false);

        AxisModel axisModel = graph.getGraphModel().getResponseAxisModel();
        axisModel.setReferenceLineModels(myReferenceLineModels);

        BufferedImage i;

        // The image has no alpha channel. The white background set above fills it.
        i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        //---------------------------------------------------
        // Obtain a Graphics object on which to paint the image.
        //---------------------------------------------------
        // ig (Graphics) refers directly to the image buffer.
        Graphics ig = i.createGraphics();
        // b (Rectangle) represents the area to paint in.
        Rectangle b = new Rectangle(0, 0, i.getWidth(null), i.getHeight(null));

        //---------------------------------------------------
        // Build the graph
        //---------------------------------------------------
        // * If autorepaint is not disabled then there will be a redundant repaint
        graph.setAutoRepaintEnabled(false);
        graph.addNotify();
        graph.prepareToPaint();

        //---------------------------------------------------
        // Set the graphics bounds
        //---------------------------------------------------
        graph.setBounds(0,0,b.width,b.height);

        //---------------------------------------------------
        // Paint the graph to the graphics context.
        //---------------------------------------------------
        graph.paintAll(ig);

        //---------------------------------------------------
        // Once we have now painted our graph onto the image, we can
        // write out the image stream to the output stream.
        // -----
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SasGraphicsUtil.writeImageStream(i, baos);

        try {
            //---------------------------------------------------
            //Prepare a response object to hold the image and other information
            //---------------------------------------------------
            BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
            pdvResponse.setContentType("image/png");
            // No image map markup is set on this response.
            pdvResponse.setBytes(baos.toByteArray());
            pdvResponse.setPdvResponseKey(pdvCall);
            //---------------------------------------------------
            // Now pass back the response.
            //---------------------------------------------------
            return pdvResponse;
        } catch (Exception e) {
            // A failure while building the response is logged and returned as an ErrorResponse
            // with the message and the throwable.
            Logger.log(this, e);
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
            errorResponse.setSourceThrowable(e);
            return errorResponse;
        }
    }


    /**
     * Returns if cached value is still valid.
     *
     * @param resp
     */
    public boolean isCachedPdvResponseValid(PdvResponse resp) {
        // A cached response is always treated as valid.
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

    public Object makeCacheKeyForRequest(PdvCall pdvCall) {
        // The call object itself serves as the cache key.
        return pdvCall;
    }


    /**
     * Converts a String such as #RRGGBB (HEX codes) to a Color.
     *
     * "#" followed by three hexadecimal numbers signifying red, green and blue, respectively.
     *
     *
     * @param value
     *
     * @return the Color for value, or null if value is null or does not start with "#"
     *
    */
    final static Color hexToColor (String value){
        if (value != null && value.startsWith("#")){
            // At most six characters after "#" are used. For example, "#ff0000" becomes
            // "0xff0000", which is red, and "#ff0000aa" is cut to the same value. Characters that
            // are not hex digits, or a bare "#", make Color.decode throw NumberFormatException
            // instead of returning null.
            String digits = value.substring(1, Math.min(value.length(), 7));
            String hstr = "0x"+digits;
            Color c = Color.decode(hstr);
            return c;
        }
        return null;
    }

}
