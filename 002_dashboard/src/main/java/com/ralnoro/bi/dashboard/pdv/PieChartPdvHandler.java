/*
 * Renders the data of a PdvCall as a PNG pie chart with image-map markup. getPdvResponse reads the
 * size, wraps the call's table in a TableModelWrapper, and rejects oversized matrices early. It
 * then builds a PieChart whose category and response variables come from the columns holding the
 * CATEGORY and RESPONSE roles, styles it from the call's ColorStyle, paints it and packs the bytes
 * into a BinaryResponseImpl. Caching is always allowed and cached responses are always accepted.
 * The call object itself is both the cache key and the response key.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.AnalysisVariable;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ClassificationVariable;
import com.ralnoro.graphics.components.ColorScheme;
import com.ralnoro.graphics.components.DataElementColors;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.Variable;
import com.ralnoro.graphics.components.piechart.OtherThreshold;
import com.ralnoro.graphics.components.piechart.PieChart;
import com.ralnoro.graphics.components.piechart.PieChartTableDataModel;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.swing.table.DefaultTableModel;

public class PieChartPdvHandler implements PdvHandler {
	
	private static Logger logger = Logger.getLogger(PieChartPdvHandler.class);
	
	PdvHandlerConfig config = null;

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig, com.ralnoro.bi.dashboard.pdv.PdvManager)
	 */
	public void init(PdvHandlerConfig config, PdvManager mgr)
			throws PdvHandlerInitException {
		this.config = config;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
	 */
	public String getId() {
		return "PieChartPdvHandler";
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		
		// A missing height or width falls back to 250 pixels, so a call with width 400 and no
		// height renders 400 by 250.
		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();
		int h = (heightI != null ? heightI.intValue() : 250);
		int w = (widthI != null ? widthI.intValue() : 250);
		
		
		// get the TableModel from the PdvCall and create a TableModelWrapper
		TableModelWrapper modelWrapper = new TableModelWrapper(pdvCall);
		DefaultTableModel tableModel = modelWrapper.getTableModel();
		 
		// Check the size of the matrix to make sure that we have a reasonable size graph
		ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, w, h);
		// validateMatrixSize checks the wrapped data against w and h and returns an error response
		// when the graph would be unreasonable; that response goes straight back and no chart is
		// built.
		if (errResponse != null) {
			return errResponse;
		}
		
		// create a shell graph
		PieChart pieChart = new PieChart();
		// Uses the call's locale, so formatted values follow the requester.
		pieChart.setLocale(pdvCall.getLocale());
						
		// Creating the data model
		PieChartTableDataModel pieTableModel = 
			new PieChartTableDataModel(tableModel);
		
		// Null when no column carries the CATEGORY role, which selects the fallback branch below.
		String categoryColName = modelWrapper.getColumnForRole("CATEGORY");
		
		pieChart.getGraphModel().setMissingPolicy(10201);

		// With a role column, its property format and data-series label are attached to the
		// classification variable; the fallback uses only a column name.
		if (categoryColName != null) {
						
			String categoryFormatStr = pdvCall.getPropertyFormat(categoryColName);
			String categoryLabel = pdvCall.getDataSeriesLabelForId(categoryColName);
	
			pieTableModel.setCategoryVariable(new ClassificationVariable(
					categoryColName,
					categoryFormatStr,
					(String) null,
					categoryLabel,
					10400));
						
		} else {
			
			String categoryVariableName = modelWrapper.getMetaNameForName(0);
			
			// no category column: fall back to the first column's name
			pieTableModel.setCategoryVariable(new ClassificationVariable(
					categoryVariableName));
		}

		// setting the response variable
		String responseColumn = modelWrapper.getColumnForRole("RESPONSE");
		// Label and format are looked up by the RESPONSE column id, the same way as for the
		// category.
		String responseLabel =  pdvCall.getDataSeriesLabelForId(responseColumn);
		String responseFormatStr = pdvCall.getPropertyFormat(responseColumn);
		// The checked format from SasGraphicsUtil replaces the raw one before it reaches the
		// AnalysisVariable.
		responseFormatStr = SasGraphicsUtil.validateFormatString(responseFormatStr);
		
		
		int statistic = 10506;
		
		// build the analysis variable
		pieTableModel.setResponseVariable(
				new AnalysisVariable(
						responseColumn,
						responseFormatStr,
						(String) null,
						responseLabel,
						statistic,
						null,
						(String) null));
		
		// slice labels are only shown when requested and not a thumbnail
		String labels = pdvCall.getExtendedAttribute("SHOW_LABELS");
		
		// The literal is the receiver, so a missing attribute compares as false instead of
		// throwing; thumbnails always take the else branch.
		if ( "true".equalsIgnoreCase(labels) && !pdvCall.isThumbnail()) {
			pieChart.getGraphModel().
				setOutsideSliceLabelContent(10609);
		} else {
			pieChart.getGraphModel().
				setOutsideSliceLabelContent(10601);
		}
		
		// Turn on the legend (if it is requested)
		
		String legend = pdvCall.getExtendedAttribute("SHOW_LEGEND");
		
		// Like slice labels, the legend needs both the attribute set to true and a non-thumbnail
		// call.
		if ("true".equalsIgnoreCase(legend) && !pdvCall.isThumbnail()){
			pieChart.getGraphModel().getLegendModel().setVisible(true);
			pieChart.getGraphModel().getLegendModel().getBackgroundFillStyle().setVisible(false);
			pieChart.getGraphModel().getLegendModel().getFrameLineStyle().setVisibilityPolicy(10202);
			// An empty legend title leaves only the entries.
			pieChart.getGraphModel().getLegendModel().setLabel(""); 
		} else {
			pieChart.getGraphModel().getLegendModel().setVisible(false);
		}
		
		pieChart.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);

		// Apply SAS Specified Colours
		ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());
		// colorStyle is used without a null check here and below for background, text colors and
		// skin, so the call's style name must resolve.
		pieChart.applyColorScheme(getPieChartColorScheme(colorStyle));

		// Apply the background paint
		ColorStyleResolver resolver = ColorStyleResolver.getInstance();
		Color backgroundColor = resolver.getBackgroundColor(colorStyle);
		Color backgroundWallColor =  resolver.getColorFromHexString(colorStyle.getBackgroundWallColor());

		if (pdvCall.isThumbnail()) {
			// Replacing the background with the wall color gives thumbnails a single uniform fill.
			backgroundColor = backgroundWallColor; // Thumbnails only have one color
		}
		
		// When no background color resolves, the background fill is hidden rather than painted.
		if (backgroundColor != null) {
			pieChart.setBackground(backgroundColor);
			pieChart.getGraphModel().getBackgroundFillStyle().setSolidFillColor(backgroundColor); 
			pieChart.getGraphModel().getBackgroundFillStyle().setFillType(20000);
			pieChart.getGraphModel().getBackgroundFillStyle().setVisible(true);
		} else {
			pieChart.getGraphModel().getBackgroundFillStyle().setVisible(false);
		}
		pieChart.getGraphModel().getFrameLineStyle().setVisibilityPolicy(10202);
		// Slice labels and both legend text styles share the style's axis text color.
		pieChart.getGraphModel().getOutsideSliceLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
		pieChart.getGraphModel().getResponseLabelTextStyle().setVisible(false);
		pieChart.getGraphModel().getLegendModel().getLabelTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
		pieChart.getGraphModel().getLegendModel().getValueTextStyle().setColor(resolver.getColorFromHexString(colorStyle.getAxisTextColor()));
		
		pieChart.getGraphModel().setOtherThreshold(new OtherThreshold("0 percent"));
		
		

		// add the auxiliary link variables
		Variable[] auxVars = {new Variable("LINK"),
							  new Variable("LINK_TARGET")
							  };

		// The auxiliary LINK and LINK_TARGET variables are set on the model before it is attached
		// to the chart just below.
		pieTableModel.setAuxiliaryVariable(auxVars);	
		
		// setting the data model
		pieChart.setDataModel(pieTableModel);
		// The skin comes from the same ColorStyle as the colors.
		pieChart.getGraphModel().setSkin(colorStyle.getSkin());

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    BufferedImage image = 
			SasGraphicsUtil.paintGraph(pieChart, w, h, 2);
		
		// Encodes the painted image into byteStream, whose bytes become the response body.
		SasGraphicsUtil.writeImageStream(image, byteStream);
		// Read only after paintGraph has run; the markup is tied to the call's graph id.
		ChartImageMapInfo imageMapInfo = pieChart.getImageMapInfo();
		String imageMapMarkup = SasGraphicsUtil.makeImageMapMarkup(imageMapInfo,pdvCall.getGraphId());
	        
        // Only response assembly is guarded; an exception from painting or encoding above leaves
        // the method uncaught.
        try {
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
			pdvResponse.setContentType("image/png");
			pdvResponse.setBytes(byteStream.toByteArray());
			// Keying the response by the call matches makeCacheKeyForRequest, which also returns
			// the call.
			pdvResponse.setPdvResponseKey(pdvCall);
			pdvResponse.setImageMapMarkup(imageMapMarkup);
			return pdvResponse;
        } catch (Exception e) {
        	logger.debug(e);
        	// The error response carries both a readable message and the original exception.
        	ErrorResponseImpl errorResponse = new ErrorResponseImpl();
        	errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
        	errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
	}

	// builds a color scheme from the style's twelve fill colors
	private ColorScheme getPieChartColorScheme(ColorStyle colorStyle) {
		ColorStyleResolver resolver = ColorStyleResolver.getInstance();
		DataElementColors dataElementColors = new DataElementColors();
		// Colors are passed in order from fill color 1 to 12, each parsed from the style's hex
		// string.
		dataElementColors.setDiscreteFillColors(
				new Color[] {
						resolver.getColorFromHexString(colorStyle.getFillColor1()),
						resolver.getColorFromHexString(colorStyle.getFillColor2()),
						resolver.getColorFromHexString(colorStyle.getFillColor3()),
						resolver.getColorFromHexString(colorStyle.getFillColor4()),
						resolver.getColorFromHexString(colorStyle.getFillColor5()),
						resolver.getColorFromHexString(colorStyle.getFillColor6()),
						resolver.getColorFromHexString(colorStyle.getFillColor7()),
						resolver.getColorFromHexString(colorStyle.getFillColor8()),
						resolver.getColorFromHexString(colorStyle.getFillColor9()),
						resolver.getColorFromHexString(colorStyle.getFillColor10()),
						resolver.getColorFromHexString(colorStyle.getFillColor11()),
						resolver.getColorFromHexString(colorStyle.getFillColor12())
						
				});
		ColorScheme cs = new ColorScheme();
		cs.setDataElementColors(dataElementColors);
		return cs;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachedPdvResponseValid(com.ralnoro.bi.dashboard.pdv.PdvResponse)
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {

		// No staleness check is made, so a cached chart is reused for as long as the cache keeps
		// it.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachingAllowed()
	 */
	public boolean isCachingAllowed() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#makeCacheKeyForRequest(com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The request object itself is the cache key, so cache hits depend on how PdvCall
		// compares.
		return pdvCall;
	}

}
