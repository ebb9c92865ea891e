package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.Iterator;
import java.util.List;

/**
 * Thread for independently updating the cache.  
 *
 */
class CachedModelUpdateThread extends Thread implements Runnable{


    IndicatorModelManager modelMgr = null;
    CacheManager cacheMgr = null;
    
    long pause = 10000L;
    
    /**
     * pauseTime is not stored, so the loop always sleeps for the 10000 ms default.
     */
    public CachedModelUpdateThread(IndicatorModelManager mgr, CacheManager cacheMgr, long pauseTime)
    {
        this.modelMgr = mgr;
        this.cacheMgr = cacheMgr;
    }
    
    @Override
    public void run()
    {
        DashboardServices services = DashboardServices.getInstance();
        
        // Never ends. The outer catch of Throwable keeps one failed pass from stopping later
        // passes.
        while(true)
        {
            try
            {
                //get a list of keys from the cache
                List cacheKeys = this.cacheMgr.getLruListKeys();

                if (cacheKeys != null)
                {
                    long modelsUpdated = 0;
                    long modelsRemoved = 0;
                    //loop thru and see if modelRequests are updatable
                    {
                        Iterator cacheKeysIter = cacheKeys.iterator();

                        while (cacheKeysIter.hasNext())
                        {
                            ModelRequest modelRequest = (ModelRequest) cacheKeysIter.next();

                            if (modelRequest != null) // just being safe
                            {
                                //see if model request is stale first
                                if (modelRequest.isStale())
                                {
                                    // A stale request is removed, but it still goes on to the
                                    // refresh check below in the same pass.
                                    this.cacheMgr.removeObjectByKey(modelRequest);
                                    modelsRemoved++;
                                }

                                if (modelRequest.isReadyForRefresh())
                                {
                                
                                    Object cached = this.cacheMgr.getCachedObject(modelRequest);
                                    IndicatorModel curModel = null;
                                    // curModel stays null when the entry is missing or is not a
                                    // CachedModel, so the comparison below counts the refreshed
                                    // model as changed.
                                    if (cached instanceof CachedModel)
                                    {
                                        cached = ((CachedModel)cached).getModel();
                                        if (cached instanceof IndicatorModel)
                                        {
                                            curModel = (IndicatorModel)cached;
                                        }
                                    }
                                    
                                    //We have to be able to get a model out of this, to update the cache
                                    try
                                    {
                                        // Reloads straight from the source, bypassing the cache,
                                        // using the admin dashboard context.
                                        IndicatorModel model = modelMgr.getModel(
                                                                modelRequest, 
                                                                modelRequest,
                                                                services.getAdminDashboardContext(), 
                                                                true); //true - always obtain from the source -- not from cache
                                        
                                        if (model != null)
                                        {
                                            // The originate time is updated before the request is
                                            // re-prepared and used again as the cache key.
                                            modelRequest.updateOriginateTime(System.currentTimeMillis());
                                            modelRequest.prepareAsCacheKey();
                                            
                                            this.cacheMgr.cacheObject(modelRequest, 
                                                        new CachedModel(model, modelRequest), model.getModelSize());
                                            
                                            //tell the manager this model was refreshed
                                            modelMgr.updateRefreshedModelCount(modelRequest);
                                            modelsUpdated++;
                                            
                                            
                                            //according to the model.equals - does the new cached model mean something new?
                                            
                                            boolean modelIsTheSame = model.equals(curModel);
                                            
                                            if (!modelIsTheSame)
                                            {
                                                //set the manager's track on when the model was last updated
                                                
                                                modelMgr.updateModelUpdateTime(modelRequest.getModelConfig());
                                                
                                            }
                                            
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.debug(this, "Didn't update cached object: " + modelRequest.toString());
                                        Logger.log(this, e);
                                    }
                                }
                            }

                        }

                        // The sleep only happens when a key list was returned. A null list makes
                        // the loop spin with no pause.
                        try
                        {
                            Thread.sleep(this.pause);
                        }
                        catch (InterruptedException e)
                        {
                            Logger.debug(this, "Interrupted exception in update thread");
                            Logger.log(this, e);
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                //catch the 'unraveling' of this thread, so that the thread won't just 'die'.
                //this thread is not dependent on users' requests through the model manager, so
                //thus to simplistically ensure its continuance, we'll make sure exceptions 
                //etc. don't knock it out from commission.
                
                Logger.log(this, Logger.LOG_LEVEL_WARNING,  
                        "WARNING: update cache thread encountered error: " + t);
                Logger.log(this, t);
            }
        }
    }
}
