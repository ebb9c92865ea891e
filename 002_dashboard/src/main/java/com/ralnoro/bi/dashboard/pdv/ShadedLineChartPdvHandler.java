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

import javax.swing.table.DefaultTableModel;

/**
 * Renders a line chart whose markers are colored by the PDV range each point falls in, with fixed
 * reference lines on the response axis, and returns it as a PNG.
 */
public class ShadedLineChartPdvHandler implements PdvHandler {

	private static Logger logger = Logger.getLogger(ShadedLineChartPdvHandler.class);

	/**
	 * Default constructor.
	 */
	public ShadedLineChartPdvHandler() {
	}

	/**
	 * Nothing special to init, yet.
	 * @param handlerConfig
	 * @param mgr
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig, com.ralnoro.bi.dashboard.pdv.PdvManager)
	 */
	public void init(PdvHandlerConfig handlerConfig, PdvManager mgr) throws PdvHandlerInitException {
	}

	/**
	 * Returns the handler id.
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
	 */
	public String getId() {
		// Despite the class name, this handler reports the id "BarAndTrendPdvHandler", so lookups
		// by id must use that string.
		return "BarAndTrendPdvHandler";
	}

	/**
	 * Key method for rendering the lineChart picture blob. 
	 * All PDV paramaters are accessible through pdvCall.
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();
		// Missing height or width falls back to 250 pixels.
		int h = heightI != null ? heightI.intValue() : 250;
		int w = widthI != null ? widthI.intValue() : 250;

		// Fetch datasets
		ArrayList valueList = null;
		ArrayList targetList = null;
		// Series 1 and 2 are read here, while the table rows below come from series 0 and 1;
		// valueList and targetList are not used afterwards.
		PdvDataSeries dsValue = pdvCall.getDataSeries(1);
		if (dsValue != null) {
			valueList = dsValue.getDataSeries();
		}			
		PdvDataSeries dsTarget = pdvCall.getDataSeries(2);
		if (dsTarget != null) {
			targetList = dsTarget.getDataSeries();
		}	

		// The returned value is discarded.
		pdvCall.getParameter("_pdv_program");

		// Ranges
		List ranges=pdvCall.getRanges();
		double [] rangeBoundsList = null; // rangeLowerBoundsList
		Color [] activeColorList = null; // rangeColorList
		double [] rangeIndexes = null;

		if (ranges != null) {
			// One more bound than ranges: lower bounds fill 0..n-1 and the last range's upper
			// bound fills slot n. With three ranges, five arrays slots hold indexes 0,1,2,3 and
			// bounds lower0, lower1, lower2, upper2.
			rangeBoundsList = new double[ranges.size()+1];
			activeColorList = new Color[ranges.size()];			
			rangeIndexes = new double[ranges.size()+1];

			for (int i = 0; i < ranges.size(); i++) {
				rangeIndexes[i]=i;
				PdvRange range = (PdvRange) ranges.get(i);
				Double lowerBound = range.getLowerBound();
				// hexToColor is called on the range color without a null check, and returns null
				// unless the value starts with '#'; such slots stay null in activeColorList.
				Color c = ShadedLineChartPdvHandler.hexToColor(range.getColor());
				if (lowerBound != null) {
					// A missing lower bound leaves the slot at 0.0.
					rangeBoundsList[i] = lowerBound.doubleValue();
				}
				if (c != null) {
					activeColorList[i] = c;
				}
				if (i==ranges.size()-1) {
					rangeIndexes[i+1] = i+1;
					Double upperBound = range.getUpperBound();
					if (upperBound != null) {
						rangeBoundsList[i+1] = upperBound.doubleValue();
					}
				}
			}
		}

		// The segmented range model is built from the range indexes 0..n, not from the bounds,
		// because each row's ClassCode column holds a range index rather than a raw value. If
		// ranges is null, null arrays are passed here.
		SegmentedRangeModel srm = SegmentedRangeModel.newSegmentedRangeModel(rangeIndexes); //Creates a new SegmentedRangeModel that allows custom designation of the lower bounds for each range 
		SegmentedRangeStyle segmentedRangeStyle = SegmentedRangeStyle.newSegmentedRangeStyle(activeColorList);
		CategorizationModel cm = new CategorizationModel();
		cm.setSegmentedRangeModel(srm);

		// check if there's a single, or two datasets:
		int numDataSeries = pdvCall.getNumDataSeries();
		// At most two series are used: the value and an optional target.
		numDataSeries = numDataSeries > 2 ? 2 : numDataSeries;
		if (numDataSeries <= 0) {
			ErrorResponseImpl errorResp = new ErrorResponseImpl();
			String emsg = RB.getString("PdvHandlerConfigs.no_data_series_to_render.txt", pdvCall.getLocale());
			errorResp.setErrorMessage(emsg);
			return errorResp;
		}

		// Checked before building the chart so an oversized matrix for w by h returns an error
		// instead of an image.
		ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(new TableModelWrapper(pdvCall), w, h);
		if (errResponse != null) {
			return errResponse;
		}
		 
		// Column count for LineChartTableDataModel: 
		String[] columnNames;
		// Three columns for one series, four for two. Columns 0 to 2 are always written, which
		// relies on numDataSeries being at least 1 here.
		columnNames = new String[numDataSeries+2];		
		columnNames[0]="Name";
		columnNames[1]="Value";
		columnNames[2]="ClassCode";
		// With two datasets there's a fourth column for the target
	    int colNamesLength = columnNames.length;
		if (colNamesLength==4) {
			columnNames[3]="Target";
		}

		// Here is where I fill in the data:
		ArrayList firstDataSeries = null;
		ArrayList secondDataSeries = null;
	    PdvDataSeries ds1;
	    ds1 = pdvCall.getDataSeries(0);
		
		if (ds1 != null) {
			firstDataSeries = ds1.getDataSeries();
		}
		
	    PdvDataSeries ds2;
	    ds2 = pdvCall.getDataSeries(1);
		
		if (ds2 != null) {
			secondDataSeries = ds2.getDataSeries();
		}
		
		DefaultTableModel tableModel = new DefaultTableModel();
		tableModel.setColumnIdentifiers(columnNames);
		// going through the array here:
		for (int i = 0; firstDataSeries != null && i < firstDataSeries.size(); i++) {
			PdvClassifiedDataProperty prop = (PdvClassifiedDataProperty) firstDataSeries.get(i);

			// Initializing row data
			String name = null;
			Double val = null;
			Double target = null;
			if (prop != null) {
				name = prop.getName();
				val = prop.getValue();
			}
			// target value from the second data series
			if (secondDataSeries != null && i < secondDataSeries.size()) {
				PdvClassifiedDataProperty prop2 = (PdvClassifiedDataProperty) secondDataSeries
						.get(i);
				target = prop2.getValue();
			}

			Object[] rowData;
			rowData = new Object[numDataSeries+2];
			rowData[0] = name;
			rowData[1] = val;			
			// A null entry leaves the class code column empty, like the name and value.
			if (prop != null) {
			String classCodeStr = prop.getClassCode();
			// The class code is mapped to the range index, matching the indexes given to the
			// segmented range model.
			double d = pdvCall.getRangeIndex(classCodeStr);
			rowData[2] = new Double(d);
			}
			
			if (rowData.length==4) {
				rowData[3] = target;
			}

			tableModel.addRow(rowData);
		}

		// Some other settings:
		// first, the data table model:
	    String formatStr = pdvCall.getParameter("_pdv_ds1_sclfm");
	    // Any format starting with "PERCENT", case-insensitive, is reduced to "percent".
	    if (formatStr != null && formatStr.toUpperCase().startsWith("PERCENT")) {
	        formatStr = "percent";
	    } 
		
		LineChartTableDataModel dataModel;
        dataModel = new LineChartTableDataModel(tableModel);
		int role = 10506;
	    dataModel.setResponseVariable(new AnalysisVariable("Value", formatStr, null, null, role, "Target", null));
	    role = 10501;
	    dataModel.setStyleByVariable(new AnalysisVariable("ClassCode", formatStr, null, null, role, cm, segmentedRangeStyle));
		
		// Fetching the axis model
		PdvAxis axis = pdvCall.getResponseAxis();
		GraphStyle gs = new GraphStyle(100011);
		LineChart graph = new LineChart(dataModel, gs);
		graph.setLocale(pdvCall.getLocale());
		graph.getGraphModel().getLegendModel().setVisible(false);
		graph.getGraphModel().getResponseAxisModel().setLabel("");
		graph.getGraphModel().getResponseAxisModel().getLabelTextStyle().setVisible(false);
		graph.getGraphModel().getRowAxisModel().setLabel("");
		graph.getGraphModel().getCategoryAxisModel().setLabel("");
		graph.getGraphModel().getCategoryAxisModel().getLabelTextStyle().setVisible(false);
		Double axisLowerBound = axis.getScaleLowerBound();
		if (axisLowerBound != null) {
			graph.getGraphModel().getResponseAxisModel()
					.setMinimum(axisLowerBound);
		}

		Double axisUpperBound = axis.getScaleUpperBound();
		if (axisUpperBound != null) {
			graph.getGraphModel().getResponseAxisModel()
					.setMaximum(axisUpperBound);
		}
		
		graph.setBackground(Color.WHITE);
		
		// Reference lines on the response axis
		ReferenceLineModel myReferenceLineModels[] = new ReferenceLineModel[3];
		// This stroke is created and discarded.
		new BasicStroke(3.0f);
		Font font = new java.awt.Font("Arial", Font.PLAIN, 8);
		
		// All three reference lines share one stroke width of 10 px.
		BaseLength baseLength = new BaseLength( 10.0, "px");
		
		StrokeLineStyle greenLine = new StrokeLineStyle(20, Color.green, baseLength);
		AdvancedTextStyle greenText = new AdvancedTextStyle(font,Color.green,0,true,0.0d);

		StrokeLineStyle redLine = new StrokeLineStyle(20, Color.red, baseLength);
		AdvancedTextStyle redText = new AdvancedTextStyle(font,Color.red,0,true,0.0d); 

		myReferenceLineModels[0] = new ReferenceLineModel();
    	// The positions 0.01, 0.2 and 0.5 are in response-axis units, fixed regardless of data or
    	// ranges.
    	myReferenceLineModels[0].setPosition( 0.01d);
    	myReferenceLineModels[0].setLineStyle(greenLine);
    	myReferenceLineModels[0].setTextStyle(greenText);
      	myReferenceLineModels[0].setInFront(false);
      	
		myReferenceLineModels[1] = new ReferenceLineModel();
    	myReferenceLineModels[1].setPosition(0.2d);
    	myReferenceLineModels[1].setLineStyle(redLine);
    	myReferenceLineModels[1].setTextStyle(redText);
      	myReferenceLineModels[1].setInFront(false);

      	myReferenceLineModels[2] = new ReferenceLineModel();
      	myReferenceLineModels[2].setPosition(0.5d);
      	myReferenceLineModels[2].setLineStyle(redLine);
      	myReferenceLineModels[2].setTextStyle(redText);
      	myReferenceLineModels[2].setInFront(false);

      	AxisModel axisModel = graph.getGraphModel().getResponseAxisModel();
		axisModel.setReferenceLineModels(myReferenceLineModels);
		
		// And finally creating the picture:
		BufferedImage i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics ig = i.createGraphics();
		Rectangle b = new Rectangle(0, 0, i.getWidth(null), i.getHeight(null));
		// Auto repaint is turned off and the component is notified and prepared so it can paint
		// into an offscreen image without being shown on screen.
		graph.setAutoRepaintEnabled(false);
		graph.addNotify();
		graph.prepareToPaint();
		// Bounds must match the image size or the chart is clipped or leaves unpainted area.
		graph.setBounds(0, 0, b.width, b.height);
		graph.paintAll(ig);

		// Saving as binary
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		SasGraphicsUtil.writeImageStream(i, byteStream);

		// Gather the response image
		try {
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
			pdvResponse.setContentType("image/png");
			// Only this block is guarded; failures in chart building or painting above are not
			// caught here.
			pdvResponse.setBytes(byteStream.toByteArray());
			pdvResponse.setPdvResponseKey(pdvCall);
			return pdvResponse;
		} catch (Exception e) {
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
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachedPdvResponseValid(com.ralnoro.bi.dashboard.pdv.PdvResponse)
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		// Cached responses never expire through this handler.
		return true;
	}

	/**
	 * The PDV should cache it's response.
	 * @return true
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachingAllowed()
	 */
	public boolean isCachingAllowed() {
		return true;
	}

	/**
	 * Uses the call itself as the cache key.
	 * @param pdvCall
	 * @return the cache key
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#makeCacheKeyForRequest(com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The call object is itself the cache key, so cache hits depend on PdvCall equality.
		return pdvCall;
	}

	  /**
	   * 
	   * @param value	one of the pdv range color value in RGB format (HEX) to be converted into an instance of awt.Color
	   * @return	the awt.Color that corresponds to the RGB (hex) value, or null if the value doesn't start with '#'
	   */
	  static final Color hexToColor (String value) {
		  
		  if( value.startsWith("#") ) {
			  // Up to six hex digits after '#' are kept; extra characters are dropped, so
			  // "#FF000080" decodes as "#FF0000".
			  String digits = value.substring( 1, Math.min( value.length(), 7 ) );
			  String hstr = "0x" + digits;
					  
			  // Color.decode throws NumberFormatException on digits it cannot parse.
			  return Color.decode(hstr);
		  }

		  return null;
		}


}
