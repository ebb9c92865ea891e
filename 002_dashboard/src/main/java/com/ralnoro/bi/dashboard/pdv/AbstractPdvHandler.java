package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.graphics.components.Graph;

import java.awt.image.BufferedImage;

/**
 * Abtract implmentation of PdvHandler interface. 
 */
public class AbstractPdvHandler implements PdvHandler {
	
	private static Logger logger = Logger.getLogger(AbstractPdvHandler.class);
	
	protected PdvHandlerConfig config = null;
	
	/** inherited javadoc */
	public void init(PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		this.config = config;
	}

	/** inherited javadoc */
	public String getId() {
		return "AbstractPdvHandler";
	}

	/** inherited javadoc */
	public	PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		// The base handler returns an empty PNG response keyed by the call itself.
		try {
			BinaryResponseImpl pdvResponse = new BinaryResponseImpl();
			pdvResponse.setContentType("image/png");
			pdvResponse.setImageMapMarkup("");
			pdvResponse.setBytes(new byte[] {});
			pdvResponse.setPdvResponseKey(pdvCall);
			return pdvResponse;
		}
		catch (Exception e) {
			logger.debug(e);
			ErrorResponseImpl errorResponse = new ErrorResponseImpl();
			errorResponse.setErrorMessage("Error rendering image: " + e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
	}

	/**
	 * Determine if a cached PDV response is still valid.
	 * @param resp the response to validate
	 * @return boolean true if the response is still valid
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
		// cached responses are always valid by default. Override for other behavior
		return true;
	}

	public boolean isCachingAllowed() {
		return true;
	}

	/** inherited javadoc */
	public Object makeCacheKeyForRequest(PdvCall pdvCall) {
		// The call object is the cache key, so cache hits depend on PdvCall equality and hashing.
		return pdvCall;
	}

	/** Perform initial size calculations for the pdv call. */
	protected void initSize(PdvCall pdvCall) {
		Integer heightI = pdvCall.getHeight();
		Integer widthI = pdvCall.getWidth();
		// A missing height or width falls back to 250, each independently, so 250 x 250 when
		// neither is given.
		int h = heightI != null ? heightI.intValue() : 250;
		int w = widthI != null ? widthI.intValue() : 250;
		// Generate and final sizes start equal; only adjustSize changes the generate size, and
		// paintGraph resizes back to the final size.
		pdvCall.setGenerateWidth(w);
		pdvCall.setGenerateHeight(h);
		pdvCall.setFinalWidth(w);
		pdvCall.setFinalHeight(h);
	}
	
	/** Validate that the matrix can fit in the generate height/width.  
	  * If not, then recalculate the width and height to be used during generation. */
	protected ErrorResponseImpl validateAndAdjustSize(PdvCall pdvCall, TableModelWrapper modelWrapper) {
		
		// A non-null result means the matrix does not fit in the current generate size.
		ErrorResponseImpl errResponse = SasGraphicsUtil.validateMatrixSize(modelWrapper, pdvCall.getGenerateWidth(), pdvCall.getGenerateHeight());
		
		if (errResponse != null) {
			// adjust the size of the image
			boolean adjusted = adjustSize(pdvCall);
			// The error is dropped once adjustSize rescales, without checking the matrix again at
			// the new size.
			if (adjusted) // matrix fits with new size
				errResponse = null;
			if (errResponse != null) {
				logger.warn("Image could not be generated at size " + pdvCall.getGenerateWidth() + " x " + pdvCall.getGenerateHeight());
				logger.warn(errResponse.getErrorMessage());
			}
		}
		return errResponse;
	}

	/**
	 * Adjust the format width and height to be used to generate the graph image.
	 * This is done by readjusting the width/height by adjusting the pdv 
	 * width or height by either the indicator width or height (whichever is 
	 * larger). The image is then resized appropriately at the end to the base 
	 * PDV width and height.
	 * 
	 * This is done to ensure any indicators are entireley visible in the graph. 
	 */
	protected boolean adjustSize(PdvCall pdvCall) {
		int indicatorWidth = pdvCall.getIndicatorWidth();
		int indicatorHeight = pdvCall.getIndicatorHeight();
		int finalWidth = pdvCall.getFinalWidth();
		int finalHeight = pdvCall.getFinalHeight();
		
		boolean adjusted = false;
		// Rescaling needs both indicator dimensions to be positive; otherwise the size is left as
		// is and false is returned.
		if (indicatorWidth > 0 && indicatorHeight > 0) {
			// The scale is taken against the longer side, so that side becomes the larger
			// indicator dimension and the aspect ratio is kept. For example, final 400 x 200 with
			// indicators 600 x 300 gives scale 1.5 and a generate size of 600 x 300.
			boolean widthBigger = finalWidth >= finalHeight;
			int maxSize = indicatorWidth > indicatorHeight ? indicatorWidth : indicatorHeight;
			double scaleFactor = 0;
			if (widthBigger) {
				scaleFactor = (double) maxSize / finalWidth;
			} else {
				scaleFactor = (double) maxSize / finalHeight;
			}
			double generateWidth = finalWidth * scaleFactor;
			double generateHeight = finalHeight * scaleFactor;
			
			// The casts truncate toward zero, so the shorter side can lose a fraction of a pixel.
			pdvCall.setGenerateHeight((int)generateHeight);
			pdvCall.setGenerateWidth((int)generateWidth);
			// This flag tells paintGraph to scale the image back to the final size.
			pdvCall.setResizeImage(true);
			adjusted = true;
		}
		else {
			logger.debug("Image could not be generated at size " + pdvCall.getGenerateWidth() + " x " + pdvCall.getGenerateHeight());
		}
		return adjusted;
	}
	
	/**
	 * Create the graph image from the graph.  The image may be generated and resized at a different
	 * size than the requested size.  This is done to ensure any indicators can fit entirely within 
	 * the final image.
	 */
	protected BufferedImage paintGraph(PdvCall pdvCall, Graph graph) {
		int finalWidth = pdvCall.getFinalWidth();
		int finalHeight = pdvCall.getFinalHeight();
		int generateWidth = pdvCall.getGenerateWidth();
		int generateHeight = pdvCall.getGenerateHeight();
		
		BufferedImage image = SasGraphicsUtil.paintGraph(graph, generateWidth, generateHeight, 2);
		
		// A resize happens only when it was requested and the sizes actually differ.
		if (pdvCall.isResizeImage() && (finalWidth != generateWidth || finalHeight != generateHeight))
			image = SasGraphicsUtil.resizeImage(image, finalWidth, finalHeight);
		
		// The flag is cleared so a reused PdvCall does not trigger a resize on a later paint.
		pdvCall.setResizeImage(false);
		return image;
	}

}
