package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.cache.Cache;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.GraphDataSeriesRole;
import com.ralnoro.bi.dashboard.indicator.GraphGaugeRole;
import com.ralnoro.bi.dashboard.indicator.Indicator;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.persistence.LocalStore;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The PdvManager is for internal dashboard use. It manages PdvHandlerConfig objects,
 * and the current state of the pdv - including the PdvHandler instance
 * that implements the operation. It also manages PdvResponses stored in an image
 * cache.
 * 
 */
public class PdvManager implements PdvServiceInterface {
	private static Logger logger = Logger.getLogger(PdvManager.class);
	private static PdvManager bean = null;
	private AppConfig appConfig;
	private DashboardServices dashboardSvc;
	private LocalStore pdvHandlers;
	private Cache imageCache = null;
	private String imageCacheName = null;
	List<PdvHandlerConfig> pdvHandlerConfigs = null;
	private Map<String, PdvHandler> pdvHandlerMap = new HashMap<String, PdvHandler>();
	private Map<ObjectLocation, PdvHandlerConfig> pdvHandlerConfigMap = new HashMap<ObjectLocation, PdvHandlerConfig>();
	private boolean isInitPdvHandlers = false;
	private String pdvUrlRoot;

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

	public void setDashboardServices(DashboardServices dashboardSvc) {
		this.dashboardSvc = dashboardSvc;
	}

	/**
	 * Set a Store for storing PdvHandlerConfig objects.
	 * @param store a LocalStore for persisting PdvHandlerConfig objects
	 */
	public void setPdvHandlersConfigsStore(LocalStore store) {
		this.pdvHandlers = store;
	}

	public void setImageCacheName(String cacheName) {
		this.imageCacheName = cacheName;
	}

	/**
	 * Get the image cache this PdvManager is configured to use.
	 * @return an implementation of Cache
	 */
	public Cache getImageCache() {
		return imageCache;
	}

	public void init() throws Exception {
		logger.info("Initializing pdv manager.");
		if (imageCacheName != null) {
			CacheFactory cacheFactory = (CacheFactory) SpringApplicationContext.getBean("cacheFactory");
			imageCache = cacheFactory.getCache(imageCacheName);
		}
		pdvHandlers.setObjectClass(PdvHandlerConfig.class);
		pdvHandlers.init();
		this.pdvUrlRoot = appConfig.getSASBIDashboardRoot() + "/pdv?";
		logger.info("Pdv manager has been initialized.");
	}

	/**
	 * Obtain all persisted PdvHandlerConfigs in a lazy fashion
	 */
	private void doInitPdvHandlers() {
		// The flag is set before loading, so a failed load is not retried; the list then stays
		// null.
		isInitPdvHandlers = true;
		initPdvHandlers();
	}

	private void initPdvHandlers() {
		// Get the persisted PdvHandlerConfigs
		try {
			// On failure the list stays null, and configs cast later are not added to it.
			pdvHandlerConfigs = (List<PdvHandlerConfig>) pdvHandlers
					.getObjects(dashboardSvc.getAdminDashboardContext());
		}
		catch (Exception e) {
			logger.error("unable to initialize PdvHandlers");
		}
	}

	/**
	 * Add a PdvHandlerConfig to the list of initialized pdvHandlers.
	 * @param pdvHandlerConfig a PdvHandlerConfig object with configuration
	 * for the PDV.
	 */
	public void initPdvHandler(PdvHandlerConfig pdvHandlerConfig) {
		// init the PdvHandler implementation
		if (pdvHandlerConfigs != null && (!pdvHandlerConfigs.contains(pdvHandlerConfig))) {
			pdvHandlerConfigs.add(pdvHandlerConfig);
		}
		String id = pdvHandlerConfig.getId();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Found PdvHandlerConfig: " + id);
			}
			String classname = pdvHandlerConfig.getHandlerClass();
			// Class.forName throws rather than returning null; a bad class name ends in the empty
			// catch below and the config is not registered in the maps.
			Class<?> pdvClass = Class.forName(classname);
			if (pdvClass == null) {
				logger.warn("Can't load class: " + classname + ", skipping");
				return;
			}
			PdvHandler pdvHandler = (PdvHandler) pdvClass.newInstance();
			pdvHandler.init(pdvHandlerConfig, this);
			pdvHandlerMap.put(id, pdvHandler);
			// Both maps are filled only after the handler's init returns, so a handler that fails
			// to init cannot be looked up.
			pdvHandlerConfigMap.put(pdvHandlerConfig.getLocation(), pdvHandlerConfig);
			// also register the config under its bare file name
			String path = pdvHandlerConfig.getLocationPath();
			if (path != null) {
				int pos = path.lastIndexOf('/');
				if (pos >= 0) {
					// Example: "a/b/Chart.pdv" becomes "Chart.pdv" and then "Chart", which is
					// registered as a second key. A path with no slash, or a name starting with
					// '.', gets no second key.
					path = path.substring(pos + 1);
					pos = path.indexOf('.');
					if (pos > 0) {
						path = path.substring(0, pos);
						pdvHandlerConfigMap.put(ObjectLocation.fromPath(path), pdvHandlerConfig);
					}
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Remove a PdvHandlerConfig from the list of initialized pdvHandlers.
	 * @param pdvHandlerConfig a PdvHandlerConfig object with configuration
	 * for the PDV.
	 */
	public void deinitPdvHandler(PdvHandlerConfig pdvHandlerConfig) {
		try {
			// The list is null when the lazy load has not run or has failed; that exception is
			// ignored.
			pdvHandlerConfigs.remove(pdvHandlerConfig);
		}
		catch (Exception e) {
		}
		String id = pdvHandlerConfig.getId();
		if (pdvHandlerMap.containsKey(id)) {
			pdvHandlerMap.remove(id);
		}
		ObjectLocation loc = pdvHandlerConfig.getLocation();
		if (pdvHandlerConfigMap.containsKey(loc)) {
			pdvHandlerConfigMap.remove(loc);
		}
		// remove the entry registered under the bare file name as well
		String path = loc.getPath();
		if (path != null) {
			int pos = path.lastIndexOf('/');
			if (pos >= 0) {
				path = path.substring(pos + 1);
				pos = path.indexOf('.');
				if (pos > 0) {
					path = path.substring(0, pos);
					loc = ObjectLocation.fromPath(path);
					if (pdvHandlerConfigMap.containsKey(loc)) {
						pdvHandlerConfigMap.remove(loc);
					}
				}
			}
		}
	}

	private long idCounter = 0;

	/**
	 * Issue a pdv request and return the status of the pdv request, with the
	 * pdv url root set on it.
	 * @param call a PdvCall object representing the request for a pdvHandler service.
	 */
	public PdvRequestStatus issueAsynchPdvRequest(PdvCall call) throws IOException {
		// Thread number 0 is used for every asynchronous request.
		PdvRequestStatus pdvRequestStatus = doPdv(0, call);
		if (pdvRequestStatus != null) {
			pdvRequestStatus.setPdvUrlRoot(pdvUrlRoot);
		}
		return pdvRequestStatus;
	}

	/**
	 * Create a synchronous pdv request and write the response data to the
	 * HttpServletResponse. The call key is read from the "pdvCallKey" request parameter.
	 * @param threadNum the thread associated with a request to a pdv operation
	 * @param req the http request for the pdv
	 * @param resp the http response
	 */
	public void doPdv(int threadNum, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String pdvCallKey = req.getParameter("pdvCallKey");
		doPdv(threadNum, req, resp, pdvCallKey, null);
	}

	/**
	 * Create a synchronous pdv request and write the response data to the
	 * HttpServletResponse. If no response is available, an html error page is written.
	 * @param threadNum the thread associated with a request to a pdv operation
	 * @param req the http request for the pdv
	 * @param resp the http response
	 * @param pdvCallKey the key of a PdvCall held in the session. When null, the PdvCall
	 * will be created using only the servlet request object. 
	 * @param indicator the Indicator that is associated with the PdvCall, can be null. When set,
	 * its default width and height are passed to the PdvCall.
	 */
	public void doPdv(int threadNum, HttpServletRequest req, HttpServletResponse resp, String pdvCallKey,
			Indicator indicator) throws IOException {
		// see if we already have some parameters cached in the session (from
		// a GUI)
		PdvCall pdvCall = null;
		if ((pdvCallKey != null) && (req != null)) {
			HttpSession sess = req.getSession();
			pdvCall = (PdvCall) sess.getAttribute(pdvCallKey);
			String holdPdvCallKeyInSession = req.getParameter("holdPdvCallInSession");
			// The session copy is kept only when holdPdvCallInSession starts with a lowercase "t"
			// or "y", such as "true" or "yes"; otherwise the call can be used only once.
			if ((holdPdvCallKeyInSession == null)
					|| (!holdPdvCallKeyInSession.startsWith("t")
							&& !holdPdvCallKeyInSession.startsWith("y"))) {
				sess.removeAttribute(pdvCallKey);
			}
		}
		if (pdvCall == null) {
			pdvCall = new PdvCall(req);
		}
		if ((indicator != null) && (indicator.getIndicatorConfig() != null)) {
			IndicatorConfig config = indicator.getIndicatorConfig();
			IndicatorViewDefinition viewDef = config.getIndicatorViewDefinition();
			pdvCall.setIndicatorWidth(viewDef.getDefaultWidth());
			pdvCall.setIndicatorHeight(viewDef.getDefaultHeight());
		}
		Locale locale = null;
		// If the context lookup fails, the locale of the servlet request is used.
		try { // the dashboard context may not be available yet
			DashboardContext ctx = DashboardServices.getInstance()
					.getDashboardContext(req);
			locale = ctx.getLocale();
		}
		catch (Exception e) {
			locale = req.getLocale();
		}
		if (locale != null) {
			pdvCall.setLocale(locale);
		}
		PdvRequestStatus status = doPdv(threadNum, pdvCall);
		try {
			// The inner doPdv always returns a status, so this guard never returns early.
			if (status == null) {
				return;
			}
			PdvResponse pdvResponse = status.getPdvResponse();
			if (pdvResponse != null) {
				pdvResponse.writeOutput(resp);
			}
			else {
				try {
					PrintWriter out = resp.getWriter();
					out.write("<html><head><title>PDV Error</title></head>");
					out.write("<body><h1>PDV Error</h1>");
					out.write("<p>Got null response from handler</p></body></html>");
				}
				catch (IOException e) {
					logger.error(e);
				}
			}
		}
		catch (Throwable t) {
			logger.error(t);
		}
	}

	/**
	 * Create a synchronous pdv request with response data. When request does not contain a call key,
	 * it creates a new pdv call based on request, and issues synchronous request.
	 * @param threadNum the thread associated with a request to a pdv operation
	 * @param req the http request for the pdv
	 * @param pdvCallKey the key of a PdvCall held in the session. When null, the PdvCall
	 * is constructed from the servlet request
	 */
	public PdvRequestStatus doPdv(int threadNum, HttpServletRequest req, String pdvCallKey)
			throws IOException {
		// see if we already have some parameters cached in the session (from
		// a GUI)
		PdvCall pdvCall = null;
		if ((pdvCallKey != null) && (req != null)) {
			HttpSession sess = req.getSession();
			pdvCall = (PdvCall) sess.getAttribute(pdvCallKey);
			String holdPdvCallKeyInSession = req.getParameter("holdPdvCallInSession");
			if ((holdPdvCallKeyInSession == null)
					|| (!holdPdvCallKeyInSession.startsWith("t")
							&& !holdPdvCallKeyInSession.startsWith("y"))) {
				sess.removeAttribute(pdvCallKey);
			}
		}
		if (pdvCall == null) {
			pdvCall = new PdvCall(req);
		}
		return doPdv(threadNum, pdvCall);
	}

	/**
	 * Create a synchronous pdv request with response data. 
	 * @param threadNum the thread associated with a request to a pdv operation
	 * @param pdvCall the PdvCall object representing the current request
	 */
	public PdvRequestStatus doPdv(int threadNum, PdvCall pdvCall) throws IOException {
		PdvRequestStatus status = new PdvRequestStatus();
		// Get requested PdvHandler
		String handlerStr = pdvCall.getHandlerId();
		PdvHandler handler = null;
		// The first request loads the persisted configs.
		if (!isInitPdvHandlers) {
			doInitPdvHandlers();
		}
		if (handlerStr != null) {
			handler = pdvHandlerMap.get(handlerStr);
		}
		if (handler == null) {
			ErrorResponseImpl errorResponse = new ErrorResponseImpl();
			// The error response writes the page and escapes the message
			errorResponse.setErrorMessage(RB.formatString("PdvHandler.error.null.txt", pdvCall
					.getLocale(), new Object[] { handlerStr }));
			status.setPdvResponse(errorResponse);
			status.setFailedStatus();
			return status;
		}
		PdvResponse pdvResponse = null;
		boolean newObjCreated = false;
		String pdvKey = null;
		if (handler.isCachingAllowed()) {
			Object key = handler.makeCacheKeyForRequest(pdvCall);
			pdvResponse = getCachedResponse(key);
			if (pdvResponse != null) {
				// The cached call carries the key it was stored under, so the same key is given
				// back on a hit.
				PdvCall inCachePdvCall = (PdvCall) pdvResponse.getPdvResponseKey();
				if (inCachePdvCall != null) {
					pdvKey = inCachePdvCall.getLookupKey();
				}
			}
		}
		// Make sure it's OK to use the cached response
		if ((pdvResponse != null) && (!handler.isCachedPdvResponseValid(pdvResponse))) {
			pdvResponse = null;
		}
		if (pdvResponse == null) {
			try {
				pdvResponse = handler.getPdvResponse(threadNum, pdvCall);
				newObjCreated = true;
			}
			catch (Throwable t) {
				ErrorResponseImpl errResp = new ErrorResponseImpl();
				errResp.setErrorMessage(t.getMessage());
				logger.debug("PDV Handler Error", t);
				pdvResponse = errResp;
			}
		}
		if (handler.isCachingAllowed() && newObjCreated && pdvResponse != null) {
			Long cachedSize = pdvResponse.getCachedSize();
			// Only responses that report a size go into the cache; a null size means the response
			// is not kept.
			if (cachedSize != null) {
				PdvCall responsePdvCall = (PdvCall) pdvResponse.getPdvResponseKey();
				pdvKey = makeUniqueCallKey(pdvCall);
				responsePdvCall.setLookupKey(pdvKey);
				// The image cache must be set when a handler allows caching, because this put and
				// the get above do not check for null.
				imageCache.put(responsePdvCall, pdvResponse);
			}
		}
		// On a cache miss, or on an uncached response, a fresh key is made for each call.
		if (pdvKey == null) {
			pdvKey = makeUniqueCallKey(pdvCall);
		}
		status.setCallKey(pdvKey);
		status.setPdvResponse(pdvResponse);
		return status;
	}

	/**
	 * Create a unique identifier based on the handler id of the PdvCall object,
	 * the current time and a counter.
	 */
	private String makeUniqueCallKey(PdvCall pdvCall) {
		String id = pdvCall.getHandlerId();
		long time = System.currentTimeMillis();
		long counter = incrementCounter();
		// Example: handler "h1" at time 0x18a and counter 5 gives "h1_18a_5".
		id += "_" + Long.toHexString(time);
		id += "_" + Long.toHexString(counter);
		return id;
	}

	private synchronized long incrementCounter() {
		// Wraps to 0 at Long.MAX_VALUE; the time part still keeps keys apart.
		idCounter = (idCounter < Long.MAX_VALUE) ? (idCounter + 1) : 0;
		return idCounter;
	}

	private PdvResponse getCachedResponse(Object key) {
		return (PdvResponse) imageCache.get(key);
	}

	/**
	 * This API is for other modules that want to peruse the PdvHandlerConfig information 
	 * that a PdvHandler implementation has set up.  It does not return an actual 
	 * PdvHandler object.
	 * 
	 * Configs can be found by their location or by the bare file name of that location,
	 * as registered during initialization.
	 * 
	 * @param location the location to search for a PdvHandlerConfig object
	 * @return a PdvHandlerConfig object for access by other modules.
	 */
	public PdvHandlerConfig getPdvHandlerConfig(ObjectLocation location) {
		if (!isInitPdvHandlers) {
			doInitPdvHandlers();
		}
		return pdvHandlerConfigMap.get(location);
	}

	/**
	 * Returns a list of PdvHandlerConfigs that are valid for the given viewDef.
	 * @param ctx the DashboardContext to look for the PdvHandlerConfigs
	 * @param viewDef the IndicatorViewDefinition to use for looking up PdvHandlerConfigs
	 * @return a List of PdvHandlerConfig objects to apply to the current view definition. Return
	 * null if the view definition has no info graph configs.
	 */ 
	public List getValidPdvHandlerConfigsForView(DashboardContext ctx, IndicatorViewDefinition viewDef) {
		if (ctx == null) {
			return null;
		}
		if (viewDef == null) {
			return null;
		}
		List<InfoGraphConfig> infoGraphConfigs = viewDef.getInfoGraphConfigs();
		if ((infoGraphConfigs == null) || (infoGraphConfigs.size() == 0)) { // just to optimize in case none exist
			return null;
		}
		// With no loaded configs this returns null, unless sortByLocalizedName handles a null
		// list.
		List sortedList = DashboardUtil.sortByLocalizedName(pdvHandlerConfigs, ctx.getLocale());
		if (sortedList == null) {
			return null;
		}
		ArrayList retList = new ArrayList();
		for (int pdvHCIndx = 0; pdvHCIndx < sortedList.size(); pdvHCIndx++) {
			PdvHandlerConfig pdvHandlerConfig = (PdvHandlerConfig) sortedList.get(pdvHCIndx);
			List<GraphDataSeriesRole> sourceRoleProps = pdvHandlerConfig
					.getDataSeriesSourceRoleProperties();
			// Configs with no data series roles are never offered for a view.
			if (sourceRoleProps != null) {
				boolean skipHandler = false;
				List<GraphGaugeRole> gaugeRoleList = pdvHandlerConfig.getGaugeRoleList();
				// Check to see if it needs a gauge in place
				if (gaugeRoleList != null) {
					for (GraphGaugeRole graphGaugeRole : gaugeRoleList) {
						String gGRId = graphGaugeRole
								.getId();
						GaugeView gV = viewDef.getGaugeView(gGRId);
						if (gV == null) { // every required gauge must exist in the view
							skipHandler = true;
						}
					}
					if (skipHandler) {
						continue;
					}
				}
				retList.add(pdvHandlerConfig);
			}
		}
		return retList;
	}

	/**
	 * Get the global PdvManager instance from the singleton bean
	 * 
	 * @return the global PdvManager instance
	 */
	public static synchronized PdvManager getInstance() {
		// The manager is fetched from Spring lazily; synchronized so that only one lookup is made.
		if (bean == null) {
			bean = (PdvManager) SpringApplicationContext.getBean("pdvManager");
		}
		return bean;
	}

}
