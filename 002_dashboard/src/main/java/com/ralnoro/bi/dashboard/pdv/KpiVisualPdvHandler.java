/*
 * Renders a KPI gauge as a PNG image for one request. Request parameters choose the gauge kind,
 * skin, scale, orientation and colour tweaks. The request's ranges become boundary values and
 * colours for a segmented range model. The first two data series supply the actual and target
 * values. The chart is painted off-screen into a bitmap, scaled up first if it is too small to
 * draw, shrunk back to the requested box, encoded, and returned as a binary response.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.runtime.ColorStyle;
import com.ralnoro.bi.dashboard.runtime.ColorStyleResolver;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.graphics.components.GraphConstants;
import com.ralnoro.graphics.components.SegmentedRangeModel;
import com.ralnoro.graphics.components.kpichart.KPIChart;
import com.ralnoro.graphics.components.kpichart.KPIChartModel;
import com.ralnoro.graphics.components.kpichart.KPIChartSegmentedRangeColorModel;
import com.ralnoro.graphics.components.kpichart.KPIChartSimpleDataModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.RepaintManager;

/**
 * Stateless apart from the config kept by init, so one instance can serve many calls once init has
 * run.
 */
public class KpiVisualPdvHandler implements PdvHandler {
	
	// fields
	private static Logger logger = Logger.getLogger(KpiVisualPdvHandler.class);

	/**
	 * Set only by init; getPdvResponse passes it on to the font and background helpers, so
	 * rendering before init hands them null.
	 */
	PdvHandlerConfig config = null;

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig, com.ralnoro.bi.dashboard.pdv.PdvManager)
	 */
	public void init(PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		this.config = config;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
	 */
	public String getId() {
		// Fixed identifier; it does not depend on config.
		return "KpiVisualPdvHandler";
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		
		// Missing dimensions default to 250 pixels, so the bitmap always has a usable size even
		// when the call gives none.
		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();

		int h = (heightI != null) ? heightI.intValue() : 250;
		int w = (widthI != null) ? widthI.intValue() : 250;
		boolean adjustSize = false;
		
		ColorStyle colorStyle = RuntimeManager.getInstance().getColorStyle(pdvCall.getColorStyle());

		//////////////////////////////////////////////////////////////////////
		// Data Series
		//////////////////////////////////////////////////////////////////////
		ArrayList propList = null;
		// Only the first property of each series is read: series 0 gives the actual value and the
		// active range index, and series 1 gives the target value.
		PdvDataSeries ds1 = pdvCall.getDataSeries(0);
		if ( ds1 != null) {
		    propList = ds1.getDataSeries();
		}
		PdvClassifiedDataProperty prop = null;
		if ( propList != null && propList.size() > 0) {
		    prop = (PdvClassifiedDataProperty)propList.get(0);
		}
		
		ArrayList propList2 = null;
		PdvDataSeries ds2 = pdvCall.getDataSeries(1);
		if ( ds2 != null) {
		    propList2 = ds2.getDataSeries();
		}
		PdvClassifiedDataProperty prop2 = null;
		if ( propList2 != null && propList2.size() > 0) {
		    prop2 = (PdvClassifiedDataProperty)propList2.get(0);
		}

		
		if ( prop != null) {
			prop.getClassCode();
		}
		
		// Each test lowercases the program name and checks its prefix, so a name such as
		// "Bullet_x" matches "bullet". An unknown or absent name keeps the "dial" value.
		String program = pdvCall.getParameter("_pdv_program");
		
		int vizType = 21000;
		if (program != null) {
			if (program.toLowerCase().startsWith("bullet")) {
				vizType = 21002;
			}
			if (program.toLowerCase().startsWith("dial")) {
				vizType = 21000;
			}
			if (program.toLowerCase().startsWith("slider")) {
				vizType = 21003;
			}
			if (program.toLowerCase().startsWith("traffic_light")) {
				vizType = 21001;
			}
			if (program.toLowerCase().startsWith("speedometer")) {
				vizType = 21004;
			}
		}

		// Matching works as for the program name, and an unrecognised skin falls back to the same
		// value as "basic".
		int graphAppearance = 12300;
		String skin = pdvCall.getParameter("_pdv_skin");
		if (skin != null) {
			if (skin.toLowerCase().startsWith("satin")) {
				graphAppearance = 12301;
			}
			if (skin.toLowerCase().startsWith("modern")) {
				graphAppearance = 12302;
			}
			if (skin.toLowerCase().startsWith("basic") || skin.toLowerCase().startsWith("none")) {
				graphAppearance = 12300;
			}
		}
		// Any value beginning with "f" or "F" hides the scale. Anything else, including an empty
		// string, leaves it shown.
		boolean displayScale = true;
		String displayScaleStr = pdvCall.getParameter("_pdv_display_scale");
		if ((displayScaleStr != null) && (displayScaleStr.toLowerCase().startsWith("f"))) {
			displayScale = false;
		}
		
		boolean ghostInactiveIntervals = false;
		String ghostInactiveIntervalsStr = pdvCall.getParameter("_pdv_ghost_inactive_intervals");
		if ((ghostInactiveIntervalsStr != null) && (ghostInactiveIntervalsStr.toLowerCase().startsWith("t"))) {
			ghostInactiveIntervals = true;
		}
		
		// A value that does not parse is logged and leaves the factor at 0, which means no change.
		// Parsed values are clamped to [-1, 1], so "2.5" becomes 1.
		float bleachFactor = 0;
		String bleachFactorStr = pdvCall.getParameter("_pdv_increase_brightness");
		if (bleachFactorStr != null) {
			try {
				bleachFactor = Float.parseFloat(bleachFactorStr);
			} catch (NumberFormatException e) { logger.debug(e.getMessage(),e); }
		}
		bleachFactor = (bleachFactor > 1) ? 1 : bleachFactor;
		bleachFactor = (bleachFactor < -1) ? -1 : bleachFactor;
		
		float desaturateFactor = 0;
		String desaturateFactorStr = pdvCall.getParameter("_pdv_decrease_saturation");
		if (desaturateFactorStr != null) {
			try {
				desaturateFactor = Float.parseFloat(desaturateFactorStr);
			} catch (NumberFormatException e) { logger.debug(e.getMessage(),e); }
		}
		desaturateFactor = (desaturateFactor > 1) ? 1 : desaturateFactor;
		desaturateFactor = (desaturateFactor < -1) ? -1 : desaturateFactor;
	
		
		// Spark tables always drop the scale and always render at the original size, then resize.
		// Because adjustSize is set here, validateSize is skipped for them.
		if ( pdvCall.isSparkTable() ) {
			displayScale = false;
			adjustSize = true;
		}
		
		// The "h" test runs second, so a value containing both letters, like "vh", ends up
		// horizontal. With no value, no orientation is set and validateSize treats the gauge as
		// horizontal.
		Integer orientation = null;
		String orientationStr = pdvCall.getParameter("_pdv_orientation");
		if (orientationStr != null && orientationStr.toLowerCase().indexOf("v") != -1) {
			orientation = new Integer(1);
		}
		if (orientationStr != null && orientationStr.toLowerCase().indexOf("h") != -1) {
			orientation = new Integer(0);
		}

		List ranges = pdvCall.getRanges();
		if ( ranges == null ) {
			ranges = new ArrayList();
		}
		ArrayList specialRanges = new ArrayList();
		double[] valueList = null;
		Color[] activeColorList = null;
		Color[] orgActiveColorList = null;
		int actualRangeCount = 0;
		if ( ranges != null ) {
		    // n ranges give n+1 boundary values (each range's lower bound plus the last range's
		    // upper bound) and n colours. A boundary left null stays at the array default of 0.0
		    // unless it is patched below.
		    valueList = new double[ranges.size() + 1];
		    
		    activeColorList = new Color[(ranges.size())];
		    
			boolean lowestLowBoundUnset = false;
			boolean highestHighBoundUnset = false;

			// build the default lower bounds values
			for ( int i = 0; i < ranges.size(); i++ ) {
			    PdvRange range = (PdvRange)ranges.get(i);

                Double lowerBound = range.getLowerBound();

                // A colour that cannot be parsed falls back to gray, so one bad range does not
                // stop rendering.
                Color c =	SasGraphicsUtil.hexToColor( range.getColor() );
                if  (c == null) {// if something wrong with this color passed from client, just sets it to gray
                    c = Color.GRAY;
                }
                
                Integer rangeIndx = (prop != null) ? prop.getRangeIndex() : null;
                // Ghosting only applies when the first series names an active range. Every other
                // range's colour is then shifted in HSB space, while the active range keeps its
                // original colour.
                if ( rangeIndx != null && i != rangeIndx.intValue() && ghostInactiveIntervals ) {
                	float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
                    // apply desaturation.
                	if (desaturateFactor >= 0) {
                		// Positive factors scale saturation down toward 0, for example 0.8 with
                		// 0.5 gives 0.4. Negative factors move it toward 1, for example 0.8 with
                		// -0.5 gives 0.8 + 0.2 * 0.5 = 0.9.
                		hsb[1] *= (1 - desaturateFactor);	// floor scaling on saturation
                	} else {
                		hsb[1] += (1 - hsb[1]) * (desaturateFactor * -1); // ceiling scaling to max saturation
                	}
                    // apply brightness
                	if (bleachFactor >= 0) {
                		// Positive factors move brightness toward 1, for example 0.6 with 0.5
                		// gives 1 - 0.4 * 0.5 = 0.8. Negative factors scale it down, for example
                		// 0.6 with -0.5 gives 0.3.
                		hsb[2] = 1 - ((1 - hsb[2]) * (1 - bleachFactor));	// ceiling scaling to max brightness
                	} else {
                		hsb[2] *= (1 + bleachFactor);	// floor scaling on brightness.
                	}
                	
                	int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
                	c = new Color(rgb);
                }
                activeColorList[i] = c;

                if (lowerBound != null) {
                    valueList[i] = lowerBound.doubleValue();
                }
                else if ( i == 0) {
                    lowestLowBoundUnset = true;
                }
                if ( i == ranges.size()-1) {
                    Double upperBound = range.getUpperBound();
                    if ( upperBound != null) {
                        valueList[i+1] = upperBound.doubleValue();
                    }
                    else {
                        highestHighBoundUnset = true;
                    }
                }
			} 
	
			// Keeps a reference to the untrimmed colours, because the single-boundary case below
			// takes its fallback colours from it.
			orgActiveColorList = activeColorList;
	
	        // When a scale is drawn for a non-traffic-light gauge, open-ended outer ranges are
	        // dropped rather than given made-up bounds. For example, three ranges with null low
	        // and high ends (4 values, 3 colours) trim to colours [1] and values [1..2].
	        if ((vizType != 21001) && displayScale) {
	            int startOffset = 0;
	            int endOffset = 0;
	            
	            if ( lowestLowBoundUnset) {
	                // need to shift the value axis range entry start
	                startOffset = 1;
	            }
	            
	            if ( highestHighBoundUnset && activeColorList.length > startOffset) {
	                endOffset = 1;
	            }
	            Color[] newC = new Color[activeColorList.length - startOffset - endOffset];
	            double[] newValueList = new double[valueList.length - startOffset - endOffset];
	            System.arraycopy(activeColorList, 0 + startOffset, newC, 0, newC.length);
	            System.arraycopy(valueList, 0 + startOffset, newValueList, 0, newValueList.length);
	            activeColorList = newC;
	            valueList = newValueList;
	        }
	        else {
	            // Without a scale, open ends are closed with the adjacent representable double
	            // instead. For example, values [0.0, 10, 20, 0.0] become [just below 10, 10, 20,
	            // just above 20].
	            if ( lowestLowBoundUnset && valueList.length > 1) {
	                valueList[0] = ChoiceFormat.previousDouble(valueList[1]);
	            }
	            if ( highestHighBoundUnset && valueList.length > 1) {
	                valueList[valueList.length-1] = ChoiceFormat.nextDouble(valueList[valueList.length-2]);
	            }
	        }
		}

		// A single boundary happens with no ranges (the lone value is 0.0) or after trimming one
		// open-lowered range. It is widened to three points one ulp apart with two segments,
		// coloured gray unless original colours exist.
		if ( valueList.length == 1) {
		    double[] newValueList = new double[3];
		    newValueList[0] = ChoiceFormat.previousDouble(valueList[0]);
		    newValueList[1] = valueList[0];
		    newValueList[2] = ChoiceFormat.nextDouble(valueList[0]);
		    valueList = newValueList;
			activeColorList = new Color[2];
			activeColorList[0] = Color.GRAY;
			activeColorList[1] = Color.GRAY;
			if ( orgActiveColorList != null) {
				if ( orgActiveColorList.length > 0 )
					activeColorList[0] = orgActiveColorList[0];
				if ( orgActiveColorList.length > 1 )
					activeColorList[1] = orgActiveColorList[1];
			}
		}
		
		SegmentedRangeModel rangeModel = SegmentedRangeModel.newSegmentedRangeModel(valueList);

		KPIChartSegmentedRangeColorModel context = new KPIChartSegmentedRangeColorModel(rangeModel, activeColorList);
				
		// helper class that implements KPI data model interface
		KPIChartSimpleDataModel dataModel = new KPIChartSimpleDataModel();
		
		// The actual value is set whenever present, even outside the range bounds.
		if ((prop != null) && (prop.getValue() != null)) {
			Double actualVal = prop.getValue();
			if (actualVal != null) {
					dataModel.setActualValue(prop.getValue());
			}
		}

		if ((prop2 != null) && (prop2.getValue() != null)) {
			Double targetVal = prop2.getValue();

			// The target is dropped unless it lies within the first and last boundaries,
			// inclusive, so the marker never falls outside the drawn range.
			if (targetVal != null &&
					targetVal.doubleValue() >= valueList[0] &&
					targetVal.doubleValue() <= valueList[valueList.length-1]) {
				
				dataModel.setTargetValue(prop2.getValue());
			}
		}
		
		// instantiate a new Sas Graphic Component
		KPIChart graph = new KPIChart();
		graph.setLocale(pdvCall.getLocale());		
	
		// add data and range models to the component
		graph.setDataModel(dataModel);
		
		// setup visualization abstraction data 
		// and model for view customization       
		KPIChartModel graphModel = new KPIChartModel();
		
		graphModel.setSegmentedRangeColorModel(context);
		graphModel.setKPIChartType(vizType);
		graphModel.setSkin(graphAppearance);
		graph.setGraphModel(graphModel);
		
		// The actual label and value text are hidden, so the image shows only the gauge itself.
		graph.getGraphModel().getActualLabelTextStyle().setVisible(false);
		graph.getGraphModel().getActualValueTextStyle().setVisible(false);
		
		graph.getGraphModel().getFrameLineStyle().setVisibilityPolicy(10202);

		if (!displayScale) {
			graph.getGraphModel().getRangeValueTextStyle().setVisible(false);
		}
		else {
			graph.getGraphModel().getRangeValueTextStyle().setVisible(true);
			// The speedometer keeps the chart's own font and uses a fixed dark gray. The other
			// gauges take their font and axis text colour from config and the colour style.
			if ( vizType != 21004 ) {
				Font font = SasGraphicsUtil.getDefaultValueFont(config, colorStyle, graph.getGraphModel().getRangeValueTextStyle().getFont());
				graph.getGraphModel().getRangeValueTextStyle().setFont(font);
				graph.getGraphModel().getRangeValueTextStyle().setColor(ColorStyleResolver.getInstance().getColorFromHexString(colorStyle.getAxisTextColor()));
			} else {
				graph.getGraphModel().getRangeValueTextStyle().setColor(new Color(65, 65, 65));
			}
		}
		
		if (orientation != null) {
			graph.getGraphModel().setOrientation(orientation.intValue());
		}
		
		
		graph.getGraphModel().setCustomOptions(GraphConstants.CUSTOM_OPTION_DASHBOARD_MARGIN_ENABLED);
		
		String formatStr = pdvCall.getRangeDisplayFormat();
		// validates format string and returns client number format if condition allows
		formatStr = SasGraphicsUtil.validateFormatString(formatStr);
		dataModel.setFormat(formatStr);
		
		Color bgColor = SasGraphicsUtil.getBackgroundColor(this.config, colorStyle);
		// A null background leaves the fill invisible, so the ARGB image stays transparent behind
		// the gauge.
		if (bgColor == null) {
			graph.getGraphModel().getBackgroundFillStyle().setVisible(false);
		} else {	
			graph.setBackground(bgColor);
			graph.getGraphModel().getBackgroundFillStyle().setSolidFillColor(bgColor);
			graph.getGraphModel().getBackgroundFillStyle().setFillType(20000);
			graph.getGraphModel().getBackgroundFillStyle().setVisible(true);
		}
		
		RepaintManager repaintManager = RepaintManager.currentManager(graph);
		// Double buffering is turned off so paintAll draws straight into the bitmap's Graphics
		// instead of going through the repaint manager's buffer.
		repaintManager.setDoubleBufferingEnabled(false);
		
		Integer origHeight = pdvCall.getOrigHeight();
		Integer origWidth = pdvCall.getOrigWidth();

		// Original sizes default to 30 and are only used when adjustSize is true. For a spark
		// table they are the render size, but for undersized gauges they are replaced by w and h
		// times the factor.
		int oh = (origHeight != null) ? origHeight.intValue() : 30;
		int ow = (origWidth != null) ? origWidth.intValue() : 30;

		if ( !adjustSize ) {
			// If the gauge cannot draw at w by h, it is rendered at an integer multiple of that
			// size. The scale font grows by the same factor so the text keeps its proportion after
			// the image is shrunk.
			int adjustmentFactor = validateSize(vizType, w, h, displayScale, (orientation != null) ? orientation.intValue() : 0 );
			if ( adjustmentFactor > 0 ) {
				adjustSize = true;
				ow = w * adjustmentFactor;
				oh = h * adjustmentFactor;
				if (displayScale) {
					Font font = graph.getGraphModel().getRangeValueTextStyle().getFont();
					if ( font != null) {
						Font adjustedFont = font.deriveFont((float)adjustmentFactor*font.getSize());
						if ( adjustedFont != null ) {
							graph.getGraphModel().getRangeValueTextStyle().setFont(adjustedFont);
						}
					}
				}
			}
		}
	
		BufferedImage i;
		if ( adjustSize ) {
			i = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_ARGB);
		}
		else {
			i = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		Graphics ig = i.createGraphics();
		
		// using intrinsic functions to setting drawing bounds
		Rectangle b = new Rectangle(0, 0, i.getWidth(null), i.getHeight(null));
		
		// The component has no window, so auto repaint is disabled and addNotify is called by
		// hand. The bounds are set to the bitmap's size before prepareToPaint and paintAll, so the
		// chart lays out to fill the whole image.
		graph.setAutoRepaintEnabled(false);
		graph.addNotify();
		graph.setBounds(0, 0, b.width, b.height);
		graph.prepareToPaint();
		
		// draw the object into the bitmap (ig is associated with this bitmap)
		graph.paintAll(ig);
		
		if ( adjustSize ) {
			// Fits the oversized render into w by h while keeping its aspect ratio. For example, a
			// 200x40 render into 100x20 has ratio 5, width 100 and height 20, which fits. A 300x60
			// render into 100x50 gives 100x20.
			double widthToHeightRatio = ((double)ow)/((double)oh);
			double scaledWidth = ((double)w);
			double scaledHeight = scaledWidth/widthToHeightRatio;
			if ( scaledHeight > (double)h ) {
				scaledHeight = (double)h;
				scaledWidth = scaledHeight*widthToHeightRatio;
			}
			i = SasGraphicsUtil.resizeImage(i, (int)scaledWidth, (int)scaledHeight);
		} 
		
		// write bitmap into a byte array 
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// The image is encoded before the try block, so only failures while building the binary
		// response become an error response.
		SasGraphicsUtil.writeImageStream(i, byteStream);

		try {
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();				
			pdvResponse.setContentType("image/png");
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

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachedPdvResponseValid(com.ralnoro.bi.dashboard.pdv.PdvResponse)
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		// A cached response is never rejected, so a cached image is reused for as long as the
		// cache keeps it.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachingAllowed()
	 */
	public boolean isCachingAllowed() {
		return true;
	}

	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The call object itself serves as the cache key, so hits depend on how PdvCall compares
		// instances.
		return pdvCall;
	}
	
	// returns the integer factor needed to reach the gauge's minimum drawable size, or 0 if none is needed
	private int validateSize(int gaugeType, int w, int h, boolean displayScale, int orientation) {   
		// Zero means no scaling. Otherwise the result is the smallest integer that lifts each
		// dimension to its minimum, and the larger of the two per-dimension factors wins.
		int scaleFactor = 0;

		int maxValue;
		int minValue;
		int maxFactor;
		int minFactor;
		int min;

		switch (gaugeType) {
			case 21002:
			case 21003:
			case 21001:
				maxValue = w;
				minValue = h;
				// Linear gauges need 120 pixels along their length and 40 across. A vertical
				// orientation swaps which of w and h counts as the length.
				if (orientation == 1) {
					maxValue = h;
					minValue = w;
				}
				
				if (minValue >= 40 && maxValue >= 120) {
					break;
				}
				// Integer division plus one when there is a remainder gives a ceiling. For a
				// horizontal gauge at w=100 and h=20: 40/20 = 2 with no remainder, and 120/100 = 1
				// with remainder 20, so 2, and the result is 2.
				minFactor = 40/minValue;
				maxFactor = 120/maxValue;
				if ((40 % minValue) > 0) minFactor++;
				if ((120 % maxValue) > 0) maxFactor++;
				scaleFactor = minFactor > maxFactor ? minFactor : maxFactor;
				break;
				
			case 21000:
				// The gauge chosen for "dial" needs 80 by 80. For w=50 and h=100: 80/50 rounds up
				// to 2 and 80/100 rounds up to 1, so the result is 2.
				if (w >= 80 && h >= 80) {
					break;
				}
				int wFactor = 80/w;
				int hFactor = 80/h;
				if ((80 % w) > 0) wFactor++;
				if ((80 % h) > 0) hFactor++;
				scaleFactor = wFactor > hFactor ? wFactor : hFactor;
				break;
				
			
			case 21004:
				// The speedometer needs 80 pixels per side, or 160 when the scale is shown.
				min = 80;
				if (displayScale) {
					min = 160;
				}
				
				if (w >= min && h >= min) {
					break;
				}
				
				wFactor = min/w;
				hFactor = min/h;
				if ((min % w) > 0) wFactor++;
				if ((min % h) > 0) hFactor++;
				scaleFactor = wFactor > hFactor ? wFactor : hFactor;
				break;
		
		}

		return scaleFactor;
	}

}
