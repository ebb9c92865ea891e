package com.ralnoro.bi.dashboard.pdv;

import java.util.Properties;

public interface PdvHandler
{

    /**
     * Access the handle of this PDV Handler, this will be returned
     * when classes call the request function to get this particular
     * implementation.  For example, if a client calls for a particular
     * request and provides a PDV_HANDLER identifier of "new_dial",
     * then the class with the getId() function that returns "new_dial"
     * as its private ID will be accessed to perform the operation.
     *
     * @return
     */
    public String getId();

    /**
     * Initializes the handler so that when its <code>getPdvResponse</code> function
     * is called, the implementation has a context for rendering, caching, and
     * controlling more specifics relating to the actual fulfillment of a request.
     *
     * @param pdvConfig PDV configuration
     * @param pdvHandlerConfig individual handler configuration
     * @param pdvManager the PdvManager object that maintains this instance of the handler
     * @throws PdvHandlerInitException
     */
    public void init(Properties pdvConfig, PdvHandlerConfig pdvHandlerConfig, PdvManager pdvManager)
    	throws PdvHandlerInitException;

    /**
     * Returns whether the given cached response may still be used.
     *
     * @param pdvResponse
     * @return
     */
    public boolean isCachedPdvResponseValid(PdvResponse pdvResponse);

    /**
     * Creates the key under which the response to the given
     * call can be cached.
     *
     * @param call
     * @return
     */
    public Object makeCacheKeyForRequest(PdvCall call);

	/**
     * Return the value indicating if PDV handler caching is allowed
     *
     * @return
     */
    public boolean isCachingAllowed();
    
    /**
     * Gets the raster for the given request as well as the image map
     * information.
     *
     * @param requestCode
     * @param pdvCall
     * @return
     */
    public PdvResponse getPdvResponse(int requestCode, PdvCall pdvCall);
    
}
