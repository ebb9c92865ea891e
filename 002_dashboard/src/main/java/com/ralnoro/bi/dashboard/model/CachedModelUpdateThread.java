/*
 * Refreshes cached indicator models in the background. Each pass walks the cache's ModelRequest
 * keys, drops stale entries, and rebuilds refresh-ready ones by loading a new model under the
 * admin context and putting it back under the same request. The manager's update time is bumped
 * only when the rebuilt model differs from the cached one. Passes repeat, pause milliseconds
 * apart, until the thread is terminated.
 */
package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SafeThread;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.List;

class CachedModelUpdateThread extends SafeThread implements Runnable {

	private static final Logger logger = Logger.getLogger(CachedModelUpdateThread.class);
	private IndicatorModelManager modelMgr = null;
	private Cache cache = null;
	/**
	 * The constructor always replaces this default with its own argument.
	 */
	private long pause = 10000;  // an event every 10 seconds

	public CachedModelUpdateThread(IndicatorModelManager mgr, Cache dataCache,
			long p) {
		super("BID Cached Model Update Thread");
		modelMgr = mgr;
		cache = dataCache;
		pause = p;
	}

	protected void doRun() {
		DashboardServices svcs = DashboardServices.getInstance();
		List<ModelRequest> cachedKeys = null;

		while (! isTerminated()) {
			try {
				cachedKeys = (List)cache.getKeys();
				if (cachedKeys != null) {
					long modelsUpdated = 0;
					long modelsRemoved = 0;
					for (ModelRequest modelRequest : cachedKeys) {
						if (modelRequest.isStale()) {
							cache.remove(modelRequest);
							modelsRemoved++;
						}
						if (modelRequest.isReadyForRefresh()) {
							CachedModel model = (CachedModel)cache.get(modelRequest);
							if (model != null) {
								IndicatorModel curModel = model.getModel();
								try {
									IndicatorModelConfig modelConfig = modelRequest.getModelConfig();
									if (modelConfig != null) {
										IndicatorModel freshModel = new BasicIndicatorModelImpl();
										freshModel.init(modelRequest, modelRequest.getParamResolver(), modelConfig, modelMgr);
										freshModel.load(svcs.getAdminDashboardContext());
										// Reached only after init and load succeed; if either
										// throws, the catch below logs it and the old cached model
										// stays in place.
										modelRequest.markRefreshed();
										modelRequest.prepareAsCacheKey();
										cache.put(modelRequest, new CachedModel(freshModel, modelRequest));
										modelsUpdated++;
										// A rebuild equal to the previous model still replaces the
										// cache entry but leaves the update time unchanged.
										boolean modelIsTheSame = freshModel.equals(curModel);
										if (! modelIsTheSame) {
									        modelMgr.updateModelUpdateTime(modelRequest);
										}
									}
								}
								catch (Exception e) {
									logger.debug("Didn't update cached object: " + modelRequest.toString(), e);
								}
							}
						}
					}
				}
				if (! isTerminated()) {
					try {
						// An interrupt only cuts the sleep short; the loop then re-checks
						// isTerminated.
						Thread.sleep(pause);
					}
					catch (InterruptedException e) {
					}
				}
			}
			catch (Throwable t) {
				// Any failure in a pass is logged and the loop continues, so the thread keeps
				// running.
				logger.warn("Update cache thread encountered error: ", t);
			}
		}


	}



}
