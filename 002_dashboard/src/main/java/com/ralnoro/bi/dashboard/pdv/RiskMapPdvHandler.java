package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.MarkerStyle;
import com.ralnoro.graphics.components.PlotImageMapInfo;
import com.ralnoro.graphics.components.PlotVariable;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlot;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlotModel;
import com.ralnoro.graphics.components.riskmapplot.RiskMapPlotTableDataModel;
import com.ralnoro.graphics.components.riskmapplot.SimpleRiskMap;
import com.ralnoro.measures.BaseLength;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.ChoiceFormat;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Renderer that paints a risk map plot.
 */
public class RiskMapPdvHandler extends AbstractPdvHandler implements
		PdvHandler {
	// The logger

	private static Logger logger = Logger
			.getLogger(RiskMapPdvHandler.class);

	// ////////////////////////////////////////////////////////////////////////
	// PDVHandler interface impl
	// ////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig
	 * , com.ralnoro.bi.dashboard.pdv.PdvManager)
	 */
	public void init(PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		this.config = config;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
	 */
	public String getId() {
		return "RiskMapPdvHandler";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard
	 * .pdv.PdvCall)
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {

		initSize(pdvCall);

		// Based on the incoming color style id find the correct style definition
		ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(
				pdvCall.getColorStyle());

		// Risk maps must contain data series on each axis.  The third data series is optional.  
		int numDataSeries = pdvCall.getNumDataSeries();
		// At most two series are counted, one per axis, so a third optional series never affects
		// this check; only zero or fewer series stops rendering.
		numDataSeries = numDataSeries > 2 ? 2 : numDataSeries;

		// No data series, no rendering.  
		if (numDataSeries <= 0) {
						ErrorResponseImpl errResponse = new ErrorResponseImpl();
						errResponse
								.setErrorMessage(RB
										.getString("PdvHandlerConfigs.no_data_series_to_render.txt"));
						return errResponse;
		}

		// Wrap the safe PdvCall methods with a TableModelWrapper around the
		// table data model which represents the aggregated data set
		TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
		DefaultTableModel tableModel = modelWrapper.getTableModel();

		// Must run after the wrapper is built, since validation reads the aggregated table; any
		// error response ends the call before a plot is created.
		ErrorResponseImpl errResponse = validateAndAdjustSize(pdvCall,
				modelWrapper);
		if (errResponse != null)
			return errResponse;

		// Wrap the aggregated table model in a risk map table data model
		RiskMapPlotTableDataModel riskTableModel = new RiskMapPlotTableDataModel(
				tableModel);
	
		// ////////////////////////////////////////////////////////
		// Set the x-axis variable
		// Reference the role indexed column for the x variable
		int xColIndex = modelWrapper.getColumnIndexForRole("X_VALUE");
		
		// Get the source id for the x axis data series
		String xId = modelWrapper.getColumnForRole("X_VALUE");
		
		String xLabel = pdvCall.getExtendedAttribute("X_AXIS_LABEL");
		// The literal text "null" is treated like a missing attribute, so a stringified null never
		// becomes the axis title.
		if (xLabel == null || xLabel.equals("") || xLabel.equals("null")) {
			// If the extended attribute for X_AXIS label is empty, use the data series label
			xLabel = pdvCall.getDataSeriesLabelForId( xId );
		}
		//Lookup the format for this data series. The format ref ids match up to the ids on the data series
		String xFormatStr = pdvCall.getAxisFormat("X_AXIS");

		// If the axis format could not be resolved, look at the format on the item;
		if (xFormatStr == null || xFormatStr.equals("")) {
			xFormatStr = pdvCall.getPropertyFormat(xId);
		}
		// Both sources of the format string pass through validation, so an axis format and an item
		// format are handled alike.
		xFormatStr = SasGraphicsUtil.validateFormatString(xFormatStr);
		riskTableModel.setXVariable(new PlotVariable(xColIndex, xFormatStr, null, xLabel));

		// ////////////////////////////////////////////////////////
		// Set the y-axis variable
		// Reference the role indexed column for the y variable
		int yColIndex = modelWrapper.getColumnIndexForRole("Y_VALUE");
		// Get the source id for the y axis data series
		String yId = modelWrapper.getColumnForRole("Y_VALUE");
		
		String yLabel = pdvCall.getExtendedAttribute("Y_AXIS_LABEL");
		if (yLabel == null || yLabel.equals("") || yLabel.equals("null")) {
			// If the extended attribute for Y_AXIS label is empty, use the data series label
			yLabel = pdvCall.getDataSeriesLabelForId( yId );	
		}
	
		//Lookup the format for this data series. The format ref ids match up to the ids on the data series
		String yFormatStr = pdvCall.getAxisFormat("Y_AXIS");
		
		// If the axis format could not be resolved, look at the format on the item;
		if (yFormatStr == null || yFormatStr.equals("")) {
			yFormatStr = pdvCall.getPropertyFormat(yId);
		}		
		yFormatStr = SasGraphicsUtil.validateFormatString(yFormatStr);
		riskTableModel.setYVariable(new PlotVariable(yColIndex, yFormatStr, null,yLabel));
		
		// Build the point label variable based upon the presence of a categoryLabels data role. A point label is never shown for
		// thumbnails.
		Variable pointLabelVariable = null;
		if ( !pdvCall.isThumbnail() ){
			// Reference the role indexed column in the Original table model that represents the top marker values and associate a 
			// variable object with the RiskMapPlotTableModel.
			int pointLabelColIndex = modelWrapper.getColumnIndexForRole("CATEGORY");
			// A column index of -1 means no CATEGORY role is bound; the name column of the meta
			// table then supplies the marker labels instead.
			if (pointLabelColIndex != -1) {
								
				// Get the source id for the point label data series
				String pointLabelId = modelWrapper .getColumnForRole("CATEGORY");
				String pointLabelLabel = pdvCall.getDataSeriesLabelForId(pointLabelId);
				String pointLabelFormat = null;

				// See if the data series is using actual labels
				String categoryLabelMapping = pdvCall.getLabelIdForDataSeriesId(
						pointLabelId);
				// An empty or null mapping means the series shows raw values, so a format is
				// needed; a mapped series takes its text from the meta table and keeps a null
				// format.
				if(categoryLabelMapping == null || categoryLabelMapping.equals("")){
					
					// Use the formats provided.
					// Check to see if the point label id was the same as the xAxis data series.
					if(pointLabelId.equals(xId)){
						pointLabelFormat = xFormatStr;
					}
								
					// Check to see if the point label id was the same as the yAxis data series.
					if(pointLabelId.equals(yId)){
						// When the label series is both the x and y series, the y format wins
						// because this check runs second.
						pointLabelFormat = yFormatStr;
					}
					// The point label id did not match either the x or y data series. Have to lookup separately
					if(pointLabelFormat == null)
					{
						// If the axis format could not be resolved, look at the format on the item;
						pointLabelFormat = pdvCall.getPropertyFormat(pointLabelId);
						pointLabelFormat = SasGraphicsUtil.validateFormatString(pointLabelFormat);
					}
				}
				else{
					// The point label category labels come from the "Name" column in the meta table.
					pointLabelId = modelWrapper.getMetaNameForCategoryLabel();
				}	
				riskTableModel.setTopMarkerLabelVariable(new Variable(pointLabelId,pointLabelFormat,(String)null,pointLabelLabel));
				// This second variable carries a "POINT_LABEL: " prefix and is passed as an
				// auxiliary variable, apart from the marker label set above.
				pointLabelVariable = new Variable(pointLabelId,pointLabelFormat,(String)null,"POINT_LABEL: " + pointLabelLabel);
			} else {
				riskTableModel.setTopMarkerLabelVariable(new Variable(modelWrapper.getMetaNameForName(0)));
			}
		}
		
		// Column group by variable.
		String columnGroupBy = modelWrapper.getColumnGroupBy();
		if (columnGroupBy != null) {
			String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
			String columnGroupByFormat = null;
			if(columnGroupBy.equals(yId)){
				columnGroupByFormat = yFormatStr;
			}
			if(columnGroupBy.equals(xId)){
				// Order here is the reverse of the row case: for a series used on both axes the
				// column group takes the x format, while the row group takes the y format.
				columnGroupByFormat = xFormatStr;
			}
			if(columnGroupByFormat == null){
				// If the axis format could not be resolved, look at the format on the item;
				columnGroupByFormat = pdvCall.getPropertyFormat(columnGroupBy);
				columnGroupByFormat = SasGraphicsUtil.validateFormatString(columnGroupByFormat);
			}
			riskTableModel.setColumnVariable(new ClassificationVariable(columnGroupBy,
					columnGroupByFormat,null, columnGroupByLabel,
					10400));
		}

		// Row group by variable.
		String rowGroupBy = modelWrapper.getRowGroupBy();
		if (rowGroupBy != null) {
			String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
			String rowGroupByFormat = null;
			if(rowGroupBy.equals(xId)){
				rowGroupByFormat = xFormatStr;
			}
			if(rowGroupBy.equals(yId)){
				rowGroupByFormat = yFormatStr;
			}
			if(rowGroupByFormat == null){
						
				// If the axis format could not be resolved, look at the format on the item;
				rowGroupByFormat = pdvCall.getPropertyFormat(rowGroupBy);
				rowGroupByFormat = SasGraphicsUtil.validateFormatString(rowGroupByFormat);
			}
			riskTableModel.setRowVariable(new ClassificationVariable(rowGroupBy,
					rowGroupByFormat,null, rowGroupByLabel,
					10400));
		}

		// Construct a RiskMapPlot object using the new table data model
		// which has been wired up with the data values for each role.
		RiskMapPlot graph = new RiskMapPlot(	riskTableModel);
		graph.setLocale(pdvCall.getLocale());

		// Use this object to modify properties in the model.
		RiskMapPlotModel graphModel = graph.getGraphModel();

		// ///////////////////////////////////////////////////////////////////////////
		// Risk Map
		// First creating a SegmentedRangeModel that defines the segmentation for
		// the x-axis
		List rangesList = pdvCall.getRangesList();
		// The ranges list is indexed by axis: entry 0 holds the x ranges and entry 1 the y ranges,
		// so it must hold at least two lists.
		List xRanges = (List) rangesList.get(0);

		// Description variable for the x ranges; only set when a custom range format could be built.
		Variable xRangeIntervalDescriptionVariable = null;
		
		// Create the custom format describing the x ranges, if one is needed.
		String customXRangeFormatStr = SasGraphicsUtil
		.buildRangeIntervalCustomFormat("customXRangeFormatStr",
				xRanges);
		if (customXRangeFormatStr != null) {
			xRangeIntervalDescriptionVariable = new Variable(
					xId,
					customXRangeFormatStr,(String)null, xLabel);
		}
		// Determine the overall min and max values across the x and y data series.
		
		PdvDataSeries xSeries = pdvCall.getDataSeriesById(xId);
		PdvDataSeries ySeries = pdvCall.getDataSeriesById(yId);
		Double min =Double.NaN;
		Double max = Double.NaN;
			
		// Min and max stay NaN unless both series exist and report real bounds; the combined span
		// covers both axes, e.g. x 0..50 and y 10..80 give 0..80.
		if (xSeries!= null && !xSeries.getMinValue().isNaN() && !xSeries.getMaxValue().isNaN() && ySeries != null && !ySeries.getMinValue().isNaN() && !ySeries.getMaxValue().isNaN()){
			if (xSeries.getMinValue() < ySeries.getMinValue()){
				min = xSeries.getMinValue();
			}
			else{
				min = ySeries.getMinValue();
			}
			if (xSeries.getMaxValue() > ySeries.getMaxValue()){
				max = xSeries.getMaxValue();
			}
			else{
				max = ySeries.getMaxValue();
			}
		}
		// Close off the open-ended extreme range bins
		pruneRanges(xRanges,min,max);
		double[] xRangeBoundsList = new double[xRanges.size() + 1];
		Color[] xColorList = new Color[xRanges.size()];
		double[] xRangeIndexes = new double[xRanges.size() + 1];
		SasGraphicsUtil.loadRangeInfo(xRanges, xRangeBoundsList, xColorList,xRangeIndexes);
		

		// Description variable for the y ranges; only set when a custom range format could be built.
		Variable yRangeIntervalDescriptionVariable = null;
		
		// Create the custom format describing the y ranges, if one is needed.
		List yRanges = (List) rangesList.get(1);
		String customYRangeFormatStr = SasGraphicsUtil.buildRangeIntervalCustomFormat("customYRangeFormatStr", yRanges);
		if(customYRangeFormatStr != null){
			yRangeIntervalDescriptionVariable = new Variable(yId,customYRangeFormatStr,(String)null,yLabel);
		}
		pruneRanges(yRanges,min,max);
		double[] yRangeBoundsList = new double[yRanges.size() + 1];
		double[] yRangeIndexes = new double[yRanges.size() + 1];
		// Unlike the x color list, this one has one slot per boundary rather than per range; only
		// the x colors reach the risk map.
		Color[] yColorList = new Color[yRanges.size() + 1];
		SasGraphicsUtil.loadRangeInfo(yRanges, yRangeBoundsList, yColorList,yRangeIndexes);

		SegmentedRangeModel xsegmentedRange = SegmentedRangeModel.newSegmentedRangeModel(xRangeBoundsList);
		// Always create a segmented range model for the y axis as well.
		SegmentedRangeModel ysegmentedRange = SegmentedRangeModel.newSegmentedRangeModel(yRangeBoundsList);
		// Any mapType parameter starting with "diagonal", in any case, selects type 1; everything
		// else, including no parameter, selects type 0.
		int mapType =0;
		String mapTypeStr = config.getParameter("mapType");
		if(mapTypeStr != null && mapTypeStr.toLowerCase().startsWith("diagonal")){
			mapType =1;
		}
		SimpleRiskMap simpleRiskMap = new SimpleRiskMap(xsegmentedRange,ysegmentedRange,xColorList,mapType);
		graphModel.setRiskMap( simpleRiskMap);
		
		// Set uniformEnabled flag.    
		graphModel.setUniformEnabled(true);

		// Turn on the dashboard margin.
		graphModel.setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

		//Set the top markers colors. Use a simple black top marker style - does not need to vary based upon
				// client application color style;
				MarkerStyle markerStyle = new MarkerStyle(
						0);
				markerStyle.setColor(Color.BLACK);
				markerStyle.setSize(new BaseLength(9d, "px"));
				MarkerStyle[] markerStyles = new MarkerStyle[] { markerStyle };
				graphModel.getDataElementStyles().setMarkerStyles(markerStyles);
				
		Color backgroundColor = ColorStyleResolver.getInstance()
		.getBackgroundColor(colorStyle);
		Color backgroundWallColor = ColorStyleResolver.getInstance().getColorFromHexString(colorStyle.getBackgroundWallColor());
		// Thumbnails paint the whole image in the wall color, so plot and background show as one
		// fill.
		if (pdvCall.isThumbnail()) {
			backgroundColor = backgroundWallColor;
		}

		if (backgroundColor != null) {
			graph.setBackground(backgroundColor);
			graphModel.getBackgroundFillStyle().setSolidFillColor(backgroundColor);
			graphModel.getBackgroundFillStyle().setFillType(20000);
			graphModel.getBackgroundFillStyle().setVisible(true);
		} else {
			graphModel.getBackgroundFillStyle().setVisible(false);
		}
		
		// Set the axis wall fill style
		graphModel.getAxisWallModel().getWallFillStyle().setSolidFillColor(backgroundWallColor);
		graphModel.getAxisWallModel().getWallFillStyle().setFillType(20000);
		graphModel.getAxisWallModel().getWallFillStyle().setVisible(true);
		
		boolean hideAxisTickLabels = false;
		String hideAxisTicks = pdvCall.getExtendedAttribute("HIDE_AXIS_TICKS");
		// Only the exact lowercase "true" turns these options on; any other value leaves them off.
		if(hideAxisTicks !=null && hideAxisTicks.equals("true")){
			hideAxisTickLabels = true;
		}

		boolean scaleX = false;
		String xAxisScaling = pdvCall.getExtendedAttribute("X_AXIS_TICK_SCALING");
		if(xAxisScaling != null && xAxisScaling.equals("true")){
			scaleX = true;
		}

		boolean scaleY = false;
		String yAxisScaling = pdvCall.getExtendedAttribute("Y_AXIS_TICK_SCALING");
		if(yAxisScaling != null && yAxisScaling.equals("true")){
			scaleY = true;
		}
				
		// Each axis is configured independently
		if(pdvCall.isThumbnail()){
			SasGraphicsUtil.hideAxis(graphModel.getXAxisModel(),true,colorStyle);
			SasGraphicsUtil.hideAxis(graphModel.getYAxisModel(),true,colorStyle);
			SasGraphicsUtil.hideAxis(graphModel.getColumnAxisModel());
			SasGraphicsUtil.hideAxis(graphModel.getRowAxisModel());
		}
		else {
			// Only the x axis receives the hide flag directly; the y axis hides its value ticks
			// through the separate call below.
			SasGraphicsUtil.setAxisAppearance(graphModel.getXAxisModel(),xFormatStr, config,colorStyle,scaleX,hideAxisTickLabels);
			SasGraphicsUtil.setAxisAppearance(graphModel.getYAxisModel(),yFormatStr,config,colorStyle,scaleY);
			
			if(hideAxisTickLabels){
				SasGraphicsUtil.hideValueTicks(graphModel.getYAxisModel());	
			}
		}
				
		// Configure the appearance of the category axes.
		SasGraphicsUtil.setClassificationCellAppearance(graphModel.getRowAxisModel(), config,colorStyle);

		SasGraphicsUtil.setClassificationCellAppearance(graphModel.getColumnAxisModel(), config,colorStyle);

		// Plot frame line style
		if(pdvCall.isThumbnail()){
			graphModel.getFrameLineStyle().setVisibilityPolicy(10202);
		}
		else{
			SasGraphicsUtil.setFrameLineStyle(graphModel.getFrameLineStyle(), colorStyle);
		}
				
		Font font = graphModel.getTopMarkerLabelTextStyle().getFont();
		font = SasGraphicsUtil.getDefaultValueFont(config,colorStyle,font);
		graphModel.getTopMarkerLabelTextStyle().setFont(font);	

		// Labels are shown unless the extended attribute turns them off.
		boolean showLabels = true;
		String showLabelsStr =  pdvCall.getExtendedAttribute("SHOW_LABELS");
		// Only the exact value "false" hides labels, so a missing or unrecognised attribute keeps
		// them visible.
		if(showLabelsStr!= null && showLabelsStr.equals("false")){
			showLabels = false;
		}
		graphModel.getTopMarkerLabelTextStyle().setVisible(showLabels);

		// Entries may be null when no point label or range format was built; the positions stay
		// fixed so later entries keep their slots.
		Variable [] auxVars = new Variable[] {new Variable("LINK"),new Variable("LINK_TARGET"),pointLabelVariable,xRangeIntervalDescriptionVariable,yRangeIntervalDescriptionVariable};
		
		riskTableModel.setAuxiliaryVariable(auxVars);
		
		// ////////////////////////////////////////////////////////
		// Render the plot
		BufferedImage image =  this.paintGraph(pdvCall, graph);

		// Construct the image map markup for this plot
		PlotImageMapInfo imageMapInfo = graph.getImageMapInfo();

		// The image map comes from the graph after painting, so this must follow paintGraph.
		String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo,pdvCall.getGraphId());
				
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Encode the image
		SasGraphicsUtil.writeImageStream(image, byteStream);

		// Build the PdvResponse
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
			errorResponse
					.setErrorMessage(RB
							.getString("PdvHandlerConfigs.error_rendering_image.txt")
							+ e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
				
	}

	// ////////////////////////////////////////////////////////////////////////
	// Class Internals
	// ////////////////////////////////////////////////////////////////////////

		
	/**
	 *  Prune the extreme ranges in the range list: a bottom range without a lower bound and a top range
	 *  without an upper bound are replaced by ranges whose open bound is set to the data min or max when
	 *  known, else next to the defined bound.
	 */
    public void pruneRanges(List ranges, Double min, Double max){

    	// An empty or null list is left as is. Each open end takes the data min or max when it is
    	// known and lies beyond the defined bound; otherwise it becomes a one-ulp-wide range beside
    	// its defined bound, e.g. an upper bound of 10 gives a lower bound of the double just below 10.
    	// A range with neither bound nor known data stays open (loadRangeInfo spans it fully).
    	if(ranges != null && ranges.size()>0)
		{
			// get the first item in the list and see if its lower bound is null
			PdvRange bottomRange  = (PdvRange)ranges.get(0);
			if(bottomRange.getLowerBound() == null){
				Double upper = bottomRange.getUpperBound();
				Double lower = (min != null && !min.isNaN() && (upper == null || min < upper))
						? min : (upper != null ? ChoiceFormat.previousDouble(upper) : null);
				ranges.remove(0);
				// The replacement goes back to index 0 so range order, and thus bound and color
				// order, is kept.
				ranges.add(0,new PdvRange(bottomRange.getIndex(),bottomRange.getClassificationCode(),bottomRange.getLabel(),
						lower,bottomRange.getUpperBound(),bottomRange.getColor()));
						
			}
		}
		// Checked again after the first step, since a single range may lack both bounds and be
		// rebuilt twice.
		if(ranges != null && ranges.size()>0)
		{
			// get the last item in the list and see if its upper bound is null
			PdvRange topRange  = (PdvRange)ranges.get(ranges.size()-1);
			if(topRange.getUpperBound() == null){
				Double lower = topRange.getLowerBound();
				Double upper = (max != null && !max.isNaN() && (lower == null || max > lower))
						? max : (lower != null ? ChoiceFormat.nextDouble(lower) : null);
				ranges.remove(ranges.size()-1);
				ranges.add( new PdvRange(topRange.getIndex(),topRange.getClassificationCode(),topRange.getLabel(),
						topRange.getLowerBound(),upper,topRange.getColor()));
							
			}
		}
	}

		
	
}
