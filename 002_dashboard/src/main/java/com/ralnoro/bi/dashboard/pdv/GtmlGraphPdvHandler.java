/*
 * Answers every request with a fixed placeholder: a PNG-typed response with no bytes and empty
 * image map markup. Caching is allowed, the call itself is the cache key, and any cached response
 * counts as valid. Any exception while building the response becomes an HTML error response that
 * carries the message and the throwable.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.common.Logger;

public class GtmlGraphPdvHandler implements PdvHandler {
	private static Logger logger=Logger.getLogger(ScatterPlotPdvHandler.class);

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#init(com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig, com.ralnoro.bi.dashboard.pdv.PdvManager)
	 */
	public void init(PdvHandlerConfig config, PdvManager mgr) throws PdvHandlerInitException {
		this.config=config;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getId()
	 */
	public String getId() {
		return "GtmlGraphPdvHandler";
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#getPdvResponse(int, com.ralnoro.bi.dashboard.pdv.PdvCall)
	 */
	public PdvResponse getPdvResponse(int threadSig, PdvCall pdvCall) {
		try {
			// Returns an empty PNG response with empty image map markup
			BinaryResponseImpl pdvResponse=new BinaryResponseImpl();
			pdvResponse.setContentType("image/png");
			String html = "";
			pdvResponse.setImageMapMarkup(html);
			byte[] zby = new byte[0];
			pdvResponse.setBytes(zby);
			// The key is the PdvCall passed in, the same object that makeCacheKeyForRequest
			// returns for this call.
			pdvResponse.setPdvResponseKey(pdvCall);
			return pdvResponse;			
		} catch(Exception e) {
			logger.debug(e);
			ErrorResponseImpl errorResponse=new ErrorResponseImpl();
			errorResponse.setErrorMessage("Error rendering image: "+e.getMessage());
			errorResponse.setSourceThrowable(e);
			return errorResponse;
		}
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.bi.dashboard.pdv.PdvHandler#isCachedPdvResponseValid(com.ralnoro.bi.dashboard.pdv.PdvResponse)
	 */
	public boolean isCachedPdvResponseValid(PdvResponse resp) {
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
		return pdvCall;
	}

	PdvHandlerConfig config=null;
}
