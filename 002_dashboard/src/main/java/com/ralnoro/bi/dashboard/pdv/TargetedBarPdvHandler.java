/*
 * Renders a targeted bar chart as PNG bytes plus image-map markup for one dashboard call, or
 * returns an error response. getPdvResponse first turns the call's first ranges list into a
 * segmented range model that colors each bar. It then maps the wrapper's role columns onto a bar
 * chart data model: category, value, target and the optional row and column group-by columns. Next
 * it styles the axes, frame, background and wall from the call's color style, and thumbnails hide
 * the axes and frame. Finally it paints the chart and encodes the image. initSize runs before
 * validateAndAdjustSize and paintGraph, which come from the supertypes together with config and
 * setBarGraphOptions.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.GraphModel;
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

public class TargetedBarPdvHandler extends AbstractBarHandler implements PdvHandler {

	private static Logger logger = Logger.getLogger(TargetedBarPdvHandler.class);

	public String getId() {
		return "TargetedBarPdvHandler";
	}

	/**
	 * Returns an error response in three cases: no data series, a non-null result from
	 * validateAndAdjustSize, or an exception while the binary response is built. Otherwise it
	 * returns a binary response keyed by the call.
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		initSize(pdvCall);
		ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(
				pdvCall.getColorStyle());
		
		List rangesList = pdvCall.getRangesList();
		// Only the first ranges list is used. n ranges need n+1 boundaries but only n colors, so 3
		// ranges give 4 bounds and 3 colors; loadRangeInfo fills all three arrays in place.
		List xRanges = (List) rangesList.get(0);
		double[] rangeBoundsList = new double[xRanges.size() + 1];
		Color[] activeColorList = new Color[xRanges.size()];
		double[] rangeIndexes = new double[xRanges.size() + 1];
		SasGraphicsUtil.loadRangeInfo(xRanges, rangeBoundsList, activeColorList, rangeIndexes);
		
		// The range model and style built here are shared by the style-by variable and the
		// range-description variable below.
		SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeBoundsList);
		SegmentedRangeStyle segmentedRangeStyle = SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList);
		CategorizationModel cm = new CategorizationModel();
		cm.setSegmentedRangeModel(srm);
		

		int numDataSeries = pdvCall.getNumDataSeries();
		
		// targeted bar chart only supports up to two data series
		numDataSeries = (numDataSeries > 2) ? 2 : numDataSeries;
		
		// Counts above two were clamped just above, so 5 becomes 2 and rendering goes on. Zero or
		// a negative count returns a localized message looked up in the call's locale.
		if (numDataSeries <= 0) {
			ErrorResponseImpl errorResp = new ErrorResponseImpl();
			String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
			errorResp.setErrorMessage(emsg);
			return errorResp;
		}
		TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
		// A non-null result stops rendering before any chart objects are built.
		ErrorResponseImpl errResponse = validateAndAdjustSize(pdvCall, modelWrapper);
		if (errResponse != null) return errResponse;
		
		BarChartTableDataModel dataModel = new BarChartTableDataModel(modelWrapper.getTableModel());

		// graph category column
		String category = modelWrapper.getColumnForRole("CATEGORY");
		// An explicit axis format has priority. Only when it is null or empty are the property
		// format and the label mapping looked at, so an axis format also turns label mapping off.
		String categoryFormatStr = pdvCall.getAxisFormat("CATEGORY_AXIS");
		// With no category column, no category variable is set on the data model.
		if (category != null) {
			String categoryLabel = pdvCall.getExtendedAttribute("X_AXIS_LABEL");
			// An empty attribute, or the literal text "null", counts as absent and falls back to
			// the data series label.
			if (categoryLabel == null || categoryLabel.equals("") || categoryLabel.equals("null"))
				categoryLabel = pdvCall.getDataSeriesLabelForId(category);

			// use label id and mapping if the assigned data server column
			// has associated a label server field
			boolean useLabelMapping = false;
			if (categoryFormatStr == null || categoryFormatStr.equals("")) {
				categoryFormatStr = pdvCall.getPropertyFormat(category);
				String categoryLabelMapping = pdvCall.getLabelIdForDataSeriesId(category);
				if (categoryLabelMapping != null && ! categoryLabelMapping.equals(""))
					useLabelMapping = true;
			}
			categoryFormatStr = SasGraphicsUtil.validateFormatString(categoryFormatStr);
			// The label-mapping branch names the wrapper's meta column and passes no format, so
			// the validated category format only applies in the other branch.
			if (useLabelMapping) {
				// name the meta column using the assigned label server mapping
				String categoryLabelId = modelWrapper.getMetaNameForCategoryLabel();
				dataModel.setCategoryVariable(new ClassificationVariable(
								categoryLabelId, null, null, categoryLabel,
								10400));
			} else {
				dataModel.setCategoryVariable(new ClassificationVariable(
								category, categoryFormatStr, null, categoryLabel,
								10400));
			}
		}

		// response axis is an analysis column
		int statistic = 10501;
		// The statistic code declared above is shared by every analysis variable this method
		// builds.
		String value = modelWrapper.getColumnForRole("VALUE");

		String columnLabel = pdvCall.getExtendedAttribute("Y_AXIS_LABEL");
		// This uses the same fallback as the category label: null, empty or "null" gives the value
		// column's data series label.
		if (columnLabel == null || columnLabel.equals("") || columnLabel.equals("null"))
			columnLabel = pdvCall.getDataSeriesLabelForId(value);
		String responseFormatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
		// The axis format wins over the value column's property format. The validated result
		// formats the response axis, the target tooltip, the range variable and matching group-by
		// columns.
		if (responseFormatStr == null || responseFormatStr.equals(""))
			responseFormatStr = pdvCall.getPropertyFormat(value);
		responseFormatStr = SasGraphicsUtil.validateFormatString(responseFormatStr);

		// target value is used to display mouseover text
		String target = modelWrapper.getColumnForRole("VALUE2");
		// target may be null, and the group-by comparisons below guard for that before calling
		// equals.
		String targetLabel = pdvCall.getDataSeriesLabelForId(target);
		
		// This pairs the value column with the target column and its label in one response
		// variable.
		dataModel.setResponseVariable(new AnalysisVariable(value, responseFormatStr,
						        null, columnLabel, statistic,
						        target, targetLabel));		
	
		// make AnalysisVariable for tooltip
		AnalysisVariable targetVariable =
			new AnalysisVariable(target, responseFormatStr,
				null, targetLabel, statistic);
		
	
		// optional series identification column
		String columnGroupBy = modelWrapper.getColumnGroupBy();
		// A group-by column that repeats the value or target column takes the response format, and
		// one that repeats the category takes the category format. The category check runs second,
		// so it wins when both match. Only an unmatched column falls back to its own validated
		// property format.
		if (columnGroupBy != null) {
			String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);
			String columnGroupByFormat = null;
			if (columnGroupBy.equals(value) || (target != null && columnGroupBy.equals(target))) {
				columnGroupByFormat = responseFormatStr;
			}
			if (columnGroupBy.equals(category)) {
				columnGroupByFormat = categoryFormatStr;
			}			
			if (columnGroupByFormat == null) {
				columnGroupByFormat = pdvCall.getPropertyFormat(columnGroupBy);
				columnGroupByFormat = SasGraphicsUtil.validateFormatString(columnGroupByFormat);	
			}
			dataModel.setColumnVariable(new ClassificationVariable(
					columnGroupBy,
					columnGroupByFormat,
					null, 
					columnGroupByLabel,
					10400));
		}
		
		
		// optional series identification column
		String rowGroupBy = modelWrapper.getRowGroupBy();
		if (rowGroupBy != null) {
			String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);
			String rowGroupByFormat = null;
			// Here the order is reversed from the column group-by: the value/target check runs
			// last and wins over a category match.
			if (rowGroupBy.equals(category)) {
				rowGroupByFormat = categoryFormatStr;
			}
			if (rowGroupBy.equals(value) || (target != null && rowGroupBy.equals(target))) {
				rowGroupByFormat = responseFormatStr;
			}
			if (rowGroupByFormat == null) {
				rowGroupByFormat = pdvCall.getPropertyFormat(rowGroupBy);
				rowGroupByFormat = SasGraphicsUtil.validateFormatString(rowGroupByFormat);	
			}
			dataModel.setRowVariable(new ClassificationVariable(
					rowGroupBy,
					rowGroupByFormat,
					null, 
					rowGroupByLabel,
					10400));
		}
		
		
		// bars are styled by range, using the gauge view target column when there is one
		String styleByProp = modelWrapper.getTargetForGaugeView("VALUE");
		String columnName;
		// The style-by column is the value column's gauge-view target when there is one. Its
		// values pick a segment in the shared range model, and that segment's color colors the
		// bar.
		if (styleByProp != null) {
			columnName = styleByProp; 
		} else {
			columnName = value;
		}		
		AnalysisVariable rangeVariable = 
			new AnalysisVariable(columnName, responseFormatStr, null, pdvCall.getDataSeriesLabelForId(columnName),  statistic, cm, segmentedRangeStyle);
		dataModel.setStyleByVariable(rangeVariable);
		
		// create custom format for showing range intervals	
		String customRangeFormatStr =  SasGraphicsUtil.buildRangeIntervalCustomFormat("customRangeFormatStr", xRanges);
		AnalysisVariable rangeIntervalDescriptionVariable = null;
		// When no interval format can be built, auxiliary slot 4 stays null.
		if (customRangeFormatStr != null) {
			rangeIntervalDescriptionVariable =
				new AnalysisVariable(columnName, customRangeFormatStr, null, "RANGE_INTERVAL_DESCRIPTION",  statistic, cm, segmentedRangeStyle);		
		}		
		
		// tooltip support
		Variable[] auxVars = new Variable[5];
		// Auxiliary slots are fixed: link, link target, target tooltip, range, range description.
		auxVars[0] = new Variable("LINK");
		auxVars[1] = new Variable("LINK_TARGET");
		auxVars[2] = targetVariable;
		auxVars[3] = rangeVariable;
		auxVars[4] = rangeIntervalDescriptionVariable;
		dataModel.setAuxiliaryVariable(auxVars); 
		
		// Read here and used only for the scale bounds after the axes are styled.
		PdvAxis axis = pdvCall.getResponseAxis();

		
		// create the graph
		
		BarChart graph = new BarChart(dataModel);		
		graph.setLocale(pdvCall.getLocale());
		BarChartModel graphModel = (BarChartModel) graph.getGraphModel();
		setBarGraphOptions(config, graph);
		
		// set dashboard margins
		GraphModel model = graph.getGraphModel();
		model.setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

		// Tick labels are hidden only for exactly "true". Scaling stays on unless the attribute is
		// exactly "false", so a missing attribute keeps the defaults.
		boolean hideAxisTickLabels = false;
		String hideAxisTicks = pdvCall.getExtendedAttribute("HIDE_AXIS_TICKS");
		if (hideAxisTicks != null && hideAxisTicks.equals("true"))
			hideAxisTickLabels = true;
		boolean scaleX = true;
		String xAxisScaling = pdvCall.getExtendedAttribute("X_AXIS_TICK_SCALING");
		if (xAxisScaling != null && xAxisScaling.equals("false"))
			scaleX = false;
		boolean scaleY = true;
		String yAxisScaling = pdvCall.getExtendedAttribute("Y_AXIS_TICK_SCALING");
		if (yAxisScaling != null && yAxisScaling.equals("false"))
			scaleY = false;

		// axes specific stuff
		if (pdvCall.isThumbnail()) {
			// Thumbnails hide all four axes. Full views style only the response axis (response
			// format, scaleY) and the category axis (no format, scaleX).
			SasGraphicsUtil.hideAxis(graphModel.getResponseAxisModel());
			SasGraphicsUtil.hideAxis(graphModel.getCategoryAxisModel());
			SasGraphicsUtil.hideAxis(graphModel.getRowAxisModel());
			SasGraphicsUtil.hideAxis(graphModel.getColumnAxisModel());
		} else {
			SasGraphicsUtil.setAxisAppearance(graphModel.getResponseAxisModel(),
							responseFormatStr, config, colorStyle, scaleY, hideAxisTickLabels);
			SasGraphicsUtil.setAxisAppearance(graphModel.getCategoryAxisModel(),
							null, config, colorStyle, scaleX, hideAxisTickLabels);
		}
		
		// fill style
		SasGraphicsUtil.setClassificationCellAppearance(graphModel.getRowAxisModel(), config, colorStyle);
		SasGraphicsUtil.setClassificationCellAppearance(graphModel.getColumnAxisModel(), config, colorStyle);

		// frame color
		if (pdvCall.isThumbnail()) {
			// Thumbnails get a fixed visibility policy on the frame; full views take frame styling
			// from the color style.
			graphModel.getFrameLineStyle().setVisibilityPolicy(
					10202);
		} else {
			SasGraphicsUtil.setFrameLineStyle(graphModel.getFrameLineStyle(), colorStyle);
		}

		// legend
		graphModel.getLegendModel().setVisible(false);

		// scale bounds
		Double axisLowerBound = axis.getScaleLowerBound();
		// Each bound is applied only when set, so a null bound leaves that end to the chart's own
		// scaling.
		if (axisLowerBound != null)
			graphModel.getResponseAxisModel().setMinimum(axisLowerBound);
		Double axisUpperBound = axis.getScaleUpperBound();
		if (axisUpperBound != null)
			graphModel.getResponseAxisModel().setMaximum(axisUpperBound);
		
		// color style
		ColorStyleResolver resolver = ColorStyleResolver.getInstance();
		Color backgroundColor = resolver.getBackgroundColor(colorStyle);
		Color backgroundWallColor = resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());
		if (pdvCall.isThumbnail()) {
			// Thumbnails paint the background in the wall color, so background and wall match.
			backgroundColor = backgroundWallColor;
		}
		// A null background color hides the background fill entirely. The wall below is filled
		// with the wall color in every case.
		if (backgroundColor != null) {
			graph.setBackground(backgroundColor);
			graphModel.getBackgroundFillStyle().setSolidFillColor(backgroundColor);
			graphModel.getBackgroundFillStyle().setFillType(20000);
			graphModel.getBackgroundFillStyle().setVisible(true);			
		} else {
			graphModel.getBackgroundFillStyle().setVisible(false);	
		}
		graphModel.getAxisWallModel().getWallFillStyle().setSolidFillColor(backgroundWallColor);
		graphModel.getAxisWallModel().getWallFillStyle().setFillType(20000);
		graphModel.getAxisWallModel().getWallFillStyle().setVisible(true);
			
		graphModel.setSkin(colorStyle.getSkin());
		
		// The target color comes from the style's hex string, like the wall color.
		graphModel.getDataElementStyles().setTargetColor(resolver.getColorFromHexString(colorStyle.getTargetColor()));
		
		// draw empty bars
		graphModel.setMissingPolicy(10201);
		// These settings, together with the missing policy above, are set before paintGraph so
		// they take effect in the painted image.
		graphModel.setZeroHeightBarsVisible(true);
		graphModel.setMissingResponseEnabled(true);
		BufferedImage image = paintGraph(pdvCall, graph);
		
		// image map support
		ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();
		// Image-map info is read from the graph after painting and tied to the call's graph id.
		String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, pdvCall.getGraphId(), true);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Encoding runs before the try block, so only failures while filling the response are
		// turned into an error response.
		SasGraphicsUtil.writeImageStream(image, byteStream);
		try {
			BinaryResponseImpl pdvResponse;
	        pdvResponse = new BinaryResponseImpl();
			pdvResponse.setImageMapMarkup(imageMapMarkup);
			pdvResponse.setContentType("image/png");
			pdvResponse.setBytes(byteStream.toByteArray());
			pdvResponse.setPdvResponseKey(pdvCall);
			return pdvResponse;
		} catch (Exception e) {
			logger.debug(e);
			// The error keeps the exception's message after a fixed prefix and carries the
			// throwable itself.
			ErrorResponseImpl errorResponse = new ErrorResponseImpl();
			errorResponse.setErrorMessage("Error rendering image: "
					+ e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
	}
}
