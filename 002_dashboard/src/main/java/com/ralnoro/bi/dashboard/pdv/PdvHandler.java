package com.ralnoro.bi.dashboard.pdv;

/**
 * The minimum functionality needed to be implemented.
 */
public interface PdvHandler {

    /**
     * Get the unique PDV Handler Id.
     * @return the handler id
     */
    public String getId();

    /**
     * Connect the PDV Handler Configuration with the global PDV Manager.
     * @param config
     * @param pdvManager
     * @throws PdvHandlerInitException
     */
    public void init(PdvHandlerConfig config, PdvManager pdvManager) throws
        PdvHandlerInitException;

    /**
     * Create the response asked for by given PdvCall.
     * @param threadSig Integer to indicate that request is for specific thread
     * @param pdvCall Specification for what kind of map or graph requested
     * @return PdvResponse
     */
    public PdvResponse getPdvResponse(int threadSig,
                                      PdvCall pdvCall);

    /**
     * Use to check if current cache contents are valid.
     * @param cachedPdvResponse
     * @return boolean
     */
    public boolean isCachedPdvResponseValid(PdvResponse cachedPdvResponse);

    /**
     * Used by cache mechanism to manage cache of PdvResponse items. Should provide
     * request characteristics that need to match for PDV in order for response be OK.
     * @param pdvCall
     * @return Object
     */
    public Object makeCacheKeyForRequest(PdvCall pdvCall);

    /**
     * Use this to avoid caching of requests handled by this Pdv Handler.
     * @return boolean
     */
    public boolean isCachingAllowed();

}
