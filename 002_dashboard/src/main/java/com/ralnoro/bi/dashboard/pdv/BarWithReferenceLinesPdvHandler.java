/*
 * Renders a bar chart with colored value ranges and optional reference lines as a PNG, returned
 * with an HTML image-map string in a BinaryResponseImpl. init stores the handler config, which
 * getPdvResponse later reads through setBarGraphOptions and the axis appearance helpers, so init
 * must run first. getPdvResponse sizes the request, turns the call's ranges into a segmented range
 * model and colors, checks the data matrix against the image size, binds category, response, style
 * and group-by columns to a table data model, styles a BarChart from it and paints it. A missing
 * data series or a matrix that will not fit returns an ErrorResponseImpl early.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.AxisModel;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.ReferenceLineModel;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.SegmentedRangeStyle;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.barchart.BarChart;
import com.ralnoro.graphics.components.barchart.BarChartModel;
import com.ralnoro.graphics.components.barchart.BarChartTableDataModel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * The Bar chart with reference lines pdv handler.
 */
public class BarWithReferenceLinesPdvHandler extends AbstractBarHandler implements PdvHandler {

	private static Logger logger = Logger.getLogger(BarWithReferenceLinesPdvHandler.class);
	
	public BarWithReferenceLinesPdvHandler() {
	}

	/** inherited javadoc */
	public void init(PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		// Same assignment as the base init; the stored config later drives bar orientation, bar
		// shape and axis appearance.
		this.config = config;
	}

	/** inherited javadoc */
	public String getId() {
		return "BarWithReferenceLinesPdvHandler";
	}

	/** inherited javadoc */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		// initSize copies the requested width and height, each defaulting to 250, into both the
		// generate and final sizes that validateAndAdjustSize and paintGraph read later.
		initSize(pdvCall);
        // The resolved style feeds axes, frame, background and skin; its wall color and skin are
        // read without null checks, so a null style would throw.
        ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());
		
        // local variables
        Double minDataValue = Double.MAX_VALUE, maxDataValue = -Double.MAX_VALUE;
        // Range extremes start at 0 and only widen outward, from the first range's upper bound and
        // the last range's lower bound.
        Double minRangeValue = new Double(0), maxRangeValue = new Double(0);

        // getRanges is used without a null check, so the call must supply a list, possibly empty.
        List ranges = pdvCall.getRanges();
        
        // n ranges have n+1 boundaries but n colors, e.g. 3 ranges give 4 bounds and 3 colors;
        // loadRangeInfo fills these arrays in place.
        double[] rangeBoundsList = new double[ranges.size() + 1];
        Color[] activeColorList = new Color[ranges.size()];
        double[] rangeIndexes = new double[ranges.size() + 1];
        
        SasGraphicsUtil.loadRangeInfo(ranges, rangeBoundsList, activeColorList, rangeIndexes);
        SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeBoundsList);
                
        SegmentedRangeStyle segmentedRangeStyle = SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList);
        CategorizationModel cm = new CategorizationModel();
        cm.setSegmentedRangeModel(srm);
        
        // Example: a first upper bound of -5 sets minRangeValue to -5, while 10 leaves it at 0; a
        // last lower bound of 50 sets maxRangeValue to 50.
        if(ranges.size()>0) {
            PdvRange range = (PdvRange)ranges.get(0);
            if(range!=null && range.getUpperBound()<minRangeValue)
                minRangeValue = range.getUpperBound();
            range = (PdvRange)ranges.get(ranges.size()-1);
            if(range!=null && range.getLowerBound()>maxRangeValue)
                maxRangeValue = range.getLowerBound();
        }

        // should only have 1 value and 1 group by series...
		int numDataSeries = pdvCall.getNumDataSeries();
		// The series count is capped at 2, e.g. 5 becomes 2; zero or negative counts pass through
		// to the check below.
		numDataSeries = numDataSeries>2 ? 2 : numDataSeries;
		
        // With no data series there is nothing to chart, so a localized error returns before any
        // table model is built.
        if(numDataSeries<=0) {
			// we need atleast 1 data series so return an error to say so
	        ErrorResponseImpl errorResp = new ErrorResponseImpl();
	        String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
	        errorResp.setErrorMessage(emsg);
			return errorResp;
        }

       	// If the matrix does not fit, adjustSize rescales the generate size so its longer side
       	// equals the larger indicator side: final 400x200 with indicator 100x80 gives scale
       	// 100/400 = 0.25 and generate size 100x50, scaled back on paint. With no positive
       	// indicator size the error is returned.
       	TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
      
    	// validate matrix size and set generate size appropriately
    	ErrorResponseImpl errResponse = this.validateAndAdjustSize(pdvCall, modelWrapper);   	
    	
    	// if an error occurred validating the size of the matrix, return the error
    	if (errResponse != null) return errResponse;
        
        DefaultTableModel tableModel = modelWrapper.getTableModel();
        BarChartTableDataModel dataModel = new BarChartTableDataModel(tableModel);

		// category attached data source
		String category = modelWrapper.getColumnForRole("CATEGORY");
		String categoryFormatStr = pdvCall.getAxisFormat("CATEGORY_AXIS");
		if (category != null) {
			String categoryLabel = pdvCall.getExtendedAttribute("X_AXIS_LABEL");
			// X_AXIS_LABEL counts as absent when null, empty or the literal text "null", falling
			// back to the category series label.
			if(categoryLabel==null  ||  categoryLabel.equals("")  ||  categoryLabel.equals("null"))
				categoryLabel = pdvCall.getDataSeriesLabelForId(category);
			boolean useLabelMapping = false;
			// An explicit CATEGORY_AXIS format wins; only without one are the property format and
			// label mapping consulted, so label mapping never combines with an axis format.
			if(categoryFormatStr==null || categoryFormatStr.equals("")) {
				categoryFormatStr = pdvCall.getPropertyFormat(category);
				// category column labels
				String categoryLabelMapping = pdvCall.getLabelIdForDataSeriesId(category);
				if(categoryLabelMapping!=null && !categoryLabelMapping.equals(""))
					useLabelMapping = true;
			}
			categoryFormatStr = SasGraphicsUtil.validateFormatString(categoryFormatStr);
			// With a label mapping, the category binds to the wrapper's label column and carries
			// no format.
			if(useLabelMapping) {
				String categoryLabelId = modelWrapper.getMetaNameForCategoryLabel();
				dataModel.setCategoryVariable(new ClassificationVariable(categoryLabelId, (String) null, (String) null, categoryLabel, 10400));
			} else {
				dataModel.setCategoryVariable(new ClassificationVariable(category, categoryFormatStr, (String) null, categoryLabel, 10400));
			}
		} else {
			// When no column has the CATEGORY role, the first column's meta name becomes a
			// category with no format or label.
			String categoryVariableName = modelWrapper.getMetaNameForName(0);
			dataModel.setCategoryVariable(new ClassificationVariable(categoryVariableName));
		}
		
		// statistic used for the response values
		int statistic = 10501;
		
        // values added as AnalysisVariable, labels from PDV data series label
		String measureColumn = modelWrapper.getColumnForRole("VALUE");
		// Same fallback as the category label: null, empty or "null" text uses the series label.
		String columnLabel = pdvCall.getExtendedAttribute("Y_AXIS_LABEL");
		if(columnLabel==null  ||  columnLabel.equals("")  ||  columnLabel.equals("null"))
			columnLabel = pdvCall.getDataSeriesLabelForId(measureColumn);

		// The format comes from RESPONSE_AXIS, else the measure's property format; once validated
		// it is reused for response axis ticks and any group-by on the measure column.
		String responseFormatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
		if(responseFormatStr==null || responseFormatStr.equals(""))
			responseFormatStr = pdvCall.getPropertyFormat(measureColumn);
		responseFormatStr = SasGraphicsUtil.validateFormatString(responseFormatStr);
		dataModel.setResponseVariable(new AnalysisVariable(measureColumn, responseFormatStr, (String) null, columnLabel, statistic, null, (String) null));
		
		// track overall min/max of the response values
		PdvDataSeries valueSeries = pdvCall.getDataSeriesById(measureColumn);
		// Series whose min or max is NaN are skipped, so the data extremes keep their starting
		// values when no usable series exists.
		if((valueSeries!=null) && 
				!(valueSeries.getMinValue().isNaN() || valueSeries.getMaxValue().isNaN())) {
			if(valueSeries.getMinValue() < minDataValue)
				minDataValue = valueSeries.getMinValue();
			if(valueSeries.getMaxValue() > maxDataValue)
				maxDataValue = valueSeries.getMaxValue();
		}
		
        // the dataModel also has an AnalysisVariable attached to it for stylebyvariable binding
		dataModel.setStyleByVariable(new AnalysisVariable(measureColumn, (String) null, (String) null, (String) null, statistic, cm, segmentedRangeStyle));
        
		// use a custom format for the range variable that generates the range description
        String customRangeFormatStr = SasGraphicsUtil.buildRangeIntervalCustomFormat("customRangeFormatStr", ranges);
        // Stays null when no custom range format is built, and is then stored as null in the third
        // auxiliary slot.
        AnalysisVariable rangeIntervalDescriptionVariable = null;
        if (customRangeFormatStr != null) {
            rangeIntervalDescriptionVariable = new AnalysisVariable(measureColumn, customRangeFormatStr, (String) null, "RANGE_INTERVAL_DESCRIPTION", statistic, cm, segmentedRangeStyle);
        }
        
        // create the chart
        BarChart graph = new BarChart(dataModel);
        graph.setLocale(pdvCall.getLocale());

		BarChartModel graphModel = graph.getGraphModel();

        // set bar graph options from the handler config
        setBarGraphOptions(config, graph);
        
		// hide axis tick labels
		boolean hideAxisTickLabels = false;
		String hideAxisTicks = pdvCall.getExtendedAttribute("HIDE_AXIS_TICKS");
		// Only the exact lowercase text "true" hides tick labels; "TRUE" or "yes" leave them
		// shown.
		if ((hideAxisTicks != null) && hideAxisTicks.equals("true")) hideAxisTickLabels = true;
		
		// x (and y) tick scaling
		boolean scaleX = true;
		String xAxisScaling = pdvCall.getExtendedAttribute("X_AXIS_TICK_SCALING");
		// Scaling stays on unless the attribute is exactly "false".
		if ((xAxisScaling != null) && xAxisScaling.equals("false")) scaleX = false;
		
		boolean scaleY = true;
		String yAxisScaling = pdvCall.getExtendedAttribute("Y_AXIS_TICK_SCALING");
		if ((yAxisScaling != null) && yAxisScaling.equals("false")) scaleY = false;
				
        // axes configuration - for thumbnail, hide axes
        if (pdvCall.isThumbnail()) {
            // Thumbnails hide all four axes; full charts style only the response and category
            // axes.
            SasGraphicsUtil.hideAxis(graphModel.getResponseAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getCategoryAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getColumnAxisModel());
            SasGraphicsUtil.hideAxis(graphModel.getRowAxisModel());            
        } else {
            SasGraphicsUtil.setAxisAppearance(graphModel.getResponseAxisModel(), responseFormatStr, config, colorStyle, scaleY, hideAxisTickLabels);
            // The category axis gets a null format override, leaving tick text to the category
            // variable's own format.
            SasGraphicsUtil.setAxisAppearance(graphModel.getCategoryAxisModel(), null, config, colorStyle, scaleX, hideAxisTickLabels);
        }
        
        // set rowAxis/colAxis appearance
		SasGraphicsUtil.setClassificationCellAppearance(graphModel.getRowAxisModel(), config, colorStyle);
        SasGraphicsUtil.setClassificationCellAppearance(graphModel.getColumnAxisModel(), config, colorStyle);

        // frame appearance
        if (pdvCall.isThumbnail()) {
            // Thumbnails set the frame line's visibility policy directly instead of applying the
            // color style's frame look.
            graphModel.getFrameLineStyle().setVisibilityPolicy(10202);
        } else {
            SasGraphicsUtil.setFrameLineStyle(graphModel.getFrameLineStyle(), colorStyle);
        }

        // no legends
        graphModel.getLegendModel().setVisible(false);

        // now add reference line information in code below ...
        boolean hideReferenceLines = false;
		String hideLines = pdvCall.getExtendedAttribute("HIDE_REFERENCE_LINES");
		// Lines show unless the value is exactly "true"; hiding also resets the range extremes to
		// 0 and keeps the line models off the response axis below.
		if ((hideLines != null) && hideLines.equals("true")) {
			hideReferenceLines = true;  // set hideReferenceLines flag to indicate hide lines
			minRangeValue = new Double(0);
			maxRangeValue = new Double(0);
		}

        
        // set up array of reference line models
        ReferenceLineModel[] lineModels = SasGraphicsUtil.makeReferenceLineModels(ranges);
        // Line models built from the ranges reach the response axis only when at least one exists
        // and hiding is off.
        if (lineModels != null && lineModels.length > 0) {
            AxisModel axisModel = graphModel.getResponseAxisModel();
            if (!hideReferenceLines) {
            	// make the reference lines visible only if hideReferenceLines is not set.
            	axisModel.setReferenceLineModels(lineModels);
            }
        }

        // enable the dashboard margin option
        graphModel.setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);
        
		// GROUPBY support: Set column group by
		String columnGroupBy = modelWrapper.getColumnGroupBy();
		String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
		// A group-by column that is also the measure or category reuses that column's already
		// validated format; any other column gets its own property format, validated.
		if (columnGroupBy != null) {
			String columnGroupByFormat = null;
			
			// reuse the format of the column it matches
			if (columnGroupBy.equals(measureColumn))
				columnGroupByFormat = responseFormatStr;
			if (columnGroupBy.equals(category))
				columnGroupByFormat = categoryFormatStr;
			
			if(columnGroupByFormat==null) {
				columnGroupByFormat = pdvCall.getPropertyFormat(columnGroupBy);
				columnGroupByFormat = SasGraphicsUtil.validateFormatString(columnGroupByFormat);
			}
				
			dataModel.setColumnVariable(new ClassificationVariable(columnGroupBy, columnGroupByFormat, null, columnGroupByLabel, 10400));
		}
		
		// GROUPBY support: Set row group by
		String rowGroupBy = modelWrapper.getRowGroupBy();
		String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
		if (rowGroupBy != null) {
			String rowGroupByFormat = null;
			// Same reuse as the column group-by, but checked category first and measure second, so
			// the measure format wins if both match.
			if (rowGroupBy.equals(category))
				rowGroupByFormat = categoryFormatStr;
			if (rowGroupBy.equals(measureColumn))
				rowGroupByFormat = responseFormatStr;
			if(rowGroupByFormat==null) {
				rowGroupByFormat = pdvCall.getPropertyFormat(rowGroupBy);
				rowGroupByFormat = SasGraphicsUtil.validateFormatString(rowGroupByFormat);
			}
			dataModel.setRowVariable(new ClassificationVariable(rowGroupBy, rowGroupByFormat, null, rowGroupByLabel, 10400));
		}

        // background appearance
        ColorStyleResolver resolver = ColorStyleResolver.getInstance();
        // Thumbnails paint the background in the wall color; a null background color turns the
        // background fill off instead.
        Color backgroundColor = resolver.getBackgroundColor(colorStyle);
        Color backgroundWallColor = resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());

        // thumbnail case
        if (pdvCall.isThumbnail())
            backgroundColor = backgroundWallColor;

        // if the background color is null, then disable the background.
        if (backgroundColor != null) {
            graph.setBackground(backgroundColor);
            graphModel.getBackgroundFillStyle().setSolidFillColor(backgroundColor);
            graphModel.getBackgroundFillStyle().setFillType(20000);
            graphModel.getBackgroundFillStyle().setVisible(true);
        } else {
            graphModel.getBackgroundFillStyle().setVisible(false);
        }
       
        // The wall fill is shown in every mode using the style's wall color, and the skin comes
        // from the same style.
        graphModel.getAxisWallModel().getWallFillStyle().setSolidFillColor(backgroundWallColor);
        graphModel.getAxisWallModel().getWallFillStyle().setFillType(20000);
        graphModel.getAxisWallModel().getWallFillStyle().setVisible(true);
        graphModel.setSkin(colorStyle.getSkin());

		// add LINK, LINK_TARGET and range description as auxiliary variables
		Variable[] auxVars = new Variable[3];
		// Slot order is LINK, LINK_TARGET, then the range description variable built above.
		auxVars[0] = new Variable("LINK");
		auxVars[1] = new Variable("LINK_TARGET");
		auxVars[2] = rangeIntervalDescriptionVariable;
		dataModel.setAuxiliaryVariable(auxVars);

		// misc graph options
		graphModel.setMissingPolicy(10201);
		graphModel.setZeroHeightBarsVisible(true);
        graphModel.setMissingResponseEnabled(true);
        
		// paint the graph
        BufferedImage chartImage = paintGraph(pdvCall, graph);
        // paintGraph draws at the generate size, scales to the final size only when the resize
        // flag is set and sizes differ, then clears that flag; the image-map info is read
        // afterward.
        ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();
        
        // build the image map markup
        String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId());
        
        // write our image to a byte stream
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		SasGraphicsUtil.writeImageStream(chartImage, byteStream);

        // Create image or error response
		try {
	        // Create image response 
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
			pdvResponse.setContentType("image/png");
			pdvResponse.setBytes(byteStream.toByteArray());
			// The pdvCall itself is the response key, matching the base makeCacheKeyForRequest,
			// and its toString length counts toward getCachedSize.
			pdvResponse.setPdvResponseKey(pdvCall);
			pdvResponse.setImageMapMarkup(imageMapMarkup);
			return pdvResponse;
		}
		catch (Exception e) {
			// Failures while building the response come back as an ErrorResponseImpl carrying the
			// message and cause instead of propagating.
			logger.debug(e);
			ErrorResponseImpl errorResponse = new ErrorResponseImpl();
			errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
    }

}
