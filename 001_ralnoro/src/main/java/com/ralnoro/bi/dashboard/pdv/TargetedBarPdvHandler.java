/*
 * Renders a bar chart, in which each bar carries a target value, into an off-screen PNG and
 * returns the bytes together with HTML image-map markup, or returns an error response. `init`
 * stores the handler config, which `getPdvResponse` later reads, so `init` must run first.
 * `getPdvResponse` sizes the image and builds colour ranges from the call's first range list. It
 * then checks the series count and matrix size, builds the data model with value, target, optional
 * group-by, auxiliary and colour-by-class variables, and configures and paints the chart. Caching
 * treats every stored response as valid and uses the call object itself as its cache key.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.CategorizationModel;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.SegmentedRangeStyle;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.barchart.BarChart;
import com.ralnoro.graphics.components.barchart.BarChartTableDataModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.RepaintManager;

public class TargetedBarPdvHandler extends AbstractBarHandler implements PdvHandler {

	/**
	 * Read when rendering to apply bar options and axis and label appearance; it stays null until
	 * `init` runs.
	 */
	PdvHandlerConfig config = null;

	/**
	 * Initialize this handler
	 */
	@Override
	public void init(Properties props, PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		this.config = config;
	}


	@Override
	public String getId() {
		return "TargetedBarPdvHandler";
	}

	/////////////////////////////////////////////////////////////////
	/**
	 * - Create the bar graph in 2D - do not rotate, rather, create the
	 * correct orientation for display.
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {

		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();

		//Reasonable defaults
		int height = heightI != null ? heightI.intValue() : 250;
		// Width and height fall back separately, so a call giving only a width of 400 yields a 400
		// by 250 image.
		int width = widthI != null ? widthI.intValue() : 250;

		//Get the style ranges, create custom range bounds and color values from them
		List rangesList = pdvCall.getRangesList();
		// Only the first entry of the ranges list is used, so an empty list fails here with an
		// `IndexOutOfBoundsException`.
		List xRanges = (List)rangesList.get(0);
		// For n ranges the arrays get n colours but n+1 boundaries, so 3 ranges give 4 bounds and
		// 3 colours; `loadRangeInfo` fills all three arrays in place.
		double [] rangeBoundsList = new double[xRanges.size()+1];
		Color [] activeColorList = new Color[xRanges.size()];
		double [] rangeIndexes = new double[xRanges.size()+1];

		SasGraphicsUtil.loadRangeInfo(xRanges, rangeBoundsList,	activeColorList, rangeIndexes);

		//Assemble the style range model and style range style with our range info
		SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeIndexes);
		SegmentedRangeStyle segmentedRangeStyle = SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList);
		CategorizationModel cm = new CategorizationModel();
		cm.setSegmentedRangeModel(srm);

		int numDataSeries = pdvCall.getNumDataSeries();
		// More than two series is clamped to two, so 5 becomes 2; a zero or negative count passes
		// through and is rejected just below.
		numDataSeries = numDataSeries > 2 ? 2 : numDataSeries;

		// Rejected before any table model or chart is built, with a message localized for the
		// call's locale.
		if (numDataSeries <= 0) {
			ErrorResponseImpl errorResp = new ErrorResponseImpl();
			String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
			errorResp.setErrorMessage(emsg);
			return errorResp;
		}

		// Format of the response axis
		String formatStr = pdvCall.getAxisFormat("RESPONSE_AXIS");
		// The validated format string is reused for the response variable, the style-by variable
		// and the response axis appearance.
		formatStr = SasGraphicsUtil.validateFormatString(formatStr);

		// Universal handling
		TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall, formatStr);

		// A non-null result means the data matrix is not accepted for this image size, and that
		// error is returned as is.
		ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, width, height);
		if (errResponse != null) {
			return errResponse;
		}

		// Create data model using axis information from backing data...
		BarChartTableDataModel dataModel = new BarChartTableDataModel(modelWrapper.getTableModel());

		// Response variable
		int statistic = 10501;
		// The `VALUE` role column gives the bar heights, labelled through the call's series label
		// for that column id; the `VALUE2` column is passed as the target of the same response
		// variable.
		String value = modelWrapper.getColumnForRole("VALUE");
		String columnLabel = pdvCall.getDataSeriesLabelForId(value);
		String target = modelWrapper.getColumnForRole("VALUE2");
		dataModel.setResponseVariable(new AnalysisVariable(value, formatStr, (String) null, columnLabel, statistic, target, (String) null));

		// The column group by (vertical bars)
		String columnGroupBy = modelWrapper.getColumnGroupBy();
		// Each group-by is optional; when it is null, no classification variable is set on that
		// side of the chart.
		if (columnGroupBy != null) {
			String columnGroupByLabel = pdvCall.getDataSeriesLabelForId(columnGroupBy);

			dataModel.setColumnVariable(new ClassificationVariable(
				columnGroupBy, null, null, columnGroupByLabel, 10403));
		}

		// The row group by (drill-ed vertical bars)
		String rowGroupBy = modelWrapper.getRowGroupBy();
		if (rowGroupBy != null) {
			String rowGroupByLabel = pdvCall.getDataSeriesLabelForId(rowGroupBy);

			dataModel.setRowVariable(new ClassificationVariable(
				rowGroupBy, null, null, rowGroupByLabel, 10403));
		}

		// Auxiliary variables
		Variable [] auxVars = new Variable[3];
		// These three named columns are registered as auxiliary variables of the data model, in
		// addition to the plotted columns.
		auxVars[0] = new Variable("LINK");
		auxVars[1] = new Variable("LINK_TARGET");
		auxVars[2] = new Variable("TOOLTIP");

		dataModel.setAuxiliaryVariable(auxVars);

		// Style by classification model
		statistic = 10501;
		// Colours each bar by the `CLASS_CODE` column, mapped through the segmented range model
		// and range colours built above.
		dataModel.setStyleByVariable(new AnalysisVariable("CLASS_CODE",
			formatStr, (String) null, (String) null, statistic, cm, segmentedRangeStyle));

		//Get the axis
		PdvAxis axis = pdvCall.getResponseAxis();

		// Create the chart component...
		BarChart graph = new BarChart(dataModel);

		// Set transform options
		setBarGraphOptions(config, graph);

		// Dashboard margin handling in rendering
		graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

		//Axis (response)
		SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getResponseAxisModel(), formatStr, config, true);

		//Axis (category x-axis)
		SasGraphicsUtil.setAxisAppearance(graph.getGraphModel().getCategoryAxisModel(), null, config, true);

		//Classification labels appearance
		SasGraphicsUtil.setClassificationCellAppearance(
				graph.getGraphModel().getRowAxisModel(), config);

		//Classification labels appearance
		SasGraphicsUtil.setClassificationCellAppearance(
				graph.getGraphModel().getColumnAxisModel(), config);

		//Frame Line Style
		SasGraphicsUtil.setFrameLineStyle(
				graph.getGraphModel().getFrameLineStyle());

		// Disable the legend
		graph.getGraphModel().getLegendModel().setVisible(false);

		// Scale bounds override the response axis only when the call supplies them; a missing
		// bound leaves that end unset here.
		Double axisLowerBound = axis.getScaleLowerBound();
		if (axisLowerBound != null) {
			graph.getGraphModel().getResponseAxisModel().setMinimum(axisLowerBound);
		}

		Double axisUpperBound = axis.getScaleUpperBound();
		if (axisUpperBound != null) {
			graph.getGraphModel().getResponseAxisModel().setMaximum(axisUpperBound);
		}

		// Dashboard margin option again and a white background
		graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);
		graph.setBackground(Color.WHITE);

		RepaintManager repaintManager = RepaintManager.currentManager(graph);
		// Double buffering is turned off so that `paintAll` draws through the image's `Graphics`
		// rather than a Swing back buffer.
		repaintManager.setDoubleBufferingEnabled(false);

		// Create the in-memory image we will use to render the graph
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics imageGraphics = image.createGraphics();
		Rectangle bounds = new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));

		// Bounds are set to the image size before `addNotify` and `prepareToPaint`, so the chart
		// is prepared at the size it is painted into; auto repaint is disabled first.
		graph.setAutoRepaintEnabled(false);
		graph.setBounds(0, 0, bounds.width, bounds.height);
		graph.addNotify();
		graph.prepareToPaint();
		graph.paintAll(imageGraphics);

		ChartImageMapInfo imageMapInfo = graph.getImageMapInfo();

		// The graph id names the image map, so the markup can be matched to the returned image.
		String imgMapId = pdvCall.getGraphId();

		String imageMapString = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo, imgMapId);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		SasGraphicsUtil.writeImageStream(image, byteStream);
		try {
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();

			pdvResponse.setImageMapMarkup(imageMapString);
			pdvResponse.setContentType("image/png");
			pdvResponse.setBytes(byteStream.toByteArray());
			pdvResponse.setPdvResponseKey(pdvCall);
			return pdvResponse;
		} catch (Exception e) {
			Logger.log(this, e);
			ErrorResponseImpl errorResponse = new ErrorResponseImpl();
			errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
	}


	/**
	 * Cached responses are never invalidated by this handler.
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		return true;
	}

	public boolean isCachingAllowed() {
		return true;
	}

	/**
	 * Create a new cache key for this request
	 */
	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The call itself is the key, so cache hits depend on how `PdvCall` defines equality.
		return pdvCall;
	}
}
