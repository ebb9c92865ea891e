package com.ralnoro.bi.dashboard.model;

/**
 * Used in set/get operations with the CacheManager -- encapsulates teh cached model
 * along with other useful things like the model request itself.
 *
 */
class CachedModel
{
    /**
     * Holds the model cached under cachedRequest, so a cache entry carries the request it was
     * built for.
     */
    private IndicatorModel model = null;
    private ModelRequest cachedRequest = null;
    
    
    CachedModel (IndicatorModel model, ModelRequest modelRequest)
    {
        this.model = model;
        this.cachedRequest = modelRequest;
    }
    
    
    IndicatorModel getModel () 
    {
        return model;
    }
    
    ModelRequest getModelRequest()
    {
        return cachedRequest;
    }
   
}
