/*
 * Dispatches PDV requests to pluggable handlers and caches what they return. init reads the
 * handler configuration files with the "phx" extension from the given directories, reads the
 * caching and cache-size properties, builds the URL root, and then creates each configured handler
 * class by reflection and registers it by id. init has to run before any request, because doPdv
 * looks handlers up in the map that init fills. A servlet request becomes a PdvCall, taken from
 * the HTTP session under the pdvCallKey parameter or built from the request. doPdv then serves a
 * cached response if the handler allows one, or asks the handler for a fresh one, and attaches a
 * call key. The single shared instance comes from getInstance.
 */
package com.ralnoro.bi.dashboard.pdv;

import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.GraphGaugeRole;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.xmlbind.XMLBindFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PdvManager implements PdvServiceInterface {
    
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static PdvManager singleton = null;
    
    /**
     * Maps a handler id to its initialised PdvHandler. An id whose class failed to load or
     * initialise has no entry, so requests for that id get the error page in doPdv.
     */
    private HashMap pdvHandlerMap = new HashMap();
    
    /**
     * Size-bounded store of handler responses. It is created in init, so init must run before
     * doPdv consults the cache.
     */
    private CacheManager imageCache = null;
    
    /**
     * Handler configurations loaded in init, in id-list order. This is null when the id list was
     * null. getValidPdvHandlerConfigsForView sorts this list.
     */
    private List pdvHandlerConfigs = null;
    
    /**
     * Maps an id to its configuration. The entry is kept even when that handler's class fails to
     * load.
     */
    private HashMap pdvHandlerConfigMap = new HashMap();
    
    /**
     * Global switch for caching. A response is cached only when this and the handler's
     * isCachingAllowed are both true.
     */
    private boolean cacheOn = true;
    
    /**
     * After init this always ends in "/pdv?". For example, an empty root becomes "/pdv?" and
     * "/app" becomes "/app/pdv?".
     */
    private String pdvUrlRoot;
    
    // one-up counter used to build unique call keys
    private long idCounter = 0;
    
    public void init(List pdvHandlerConfigDirs, Properties props) {
        Logger.debug(this, "------------ init PdvManager with config root: " + pdvHandlerConfigDirs);
        List handlerList = DashboardUtil.getIdList(pdvHandlerConfigDirs, "phx");
        this.pdvHandlerConfigs = this.loadPdvHandlerConfigs(pdvHandlerConfigDirs, handlerList);
        
        // The check ignores case, so any value starting with f, n, off or 0 ("false", "No", "OFF",
        // "0") turns caching off. Every other value, such as "true", "yes" or "1", leaves it on.
        String cacheOnStr = props.getProperty("cachePdvOutput", "true");
        this.cacheOn = true;
        if(cacheOnStr.toLowerCase().startsWith("f")) {
            this.cacheOn = false;
        } else if(cacheOnStr.toLowerCase().startsWith("n")) {
            this.cacheOn = false;
        } else if(cacheOnStr.toLowerCase().startsWith("off")) {
            this.cacheOn = false;
        } else if(cacheOnStr.toLowerCase().startsWith("0")) {
            this.cacheOn = false;
        }
        
        // The default limit is 10 × 1048576 = 10485760.
        long maxCacheSize = 10 * 1048576;
        String maxCacheSizeStr = props.getProperty("maxPdvOutputCacheSize");

        // When the property is missing, getProperty returns null and Long.parseLong(null) throws
        // NumberFormatException, so the default is kept. The same happens for a value that is not
        // a number.
        try {
            maxCacheSize = Long.parseLong(maxCacheSizeStr);
        } catch (NumberFormatException e) {
            Logger.debug(this, "property maxDataCacheSize isn't a long");
            Logger.debug(this, "maxDataCacheSize defaults to " + maxCacheSize);
        }
        this.imageCache = new CacheManager(maxCacheSize);
        
        this.pdvUrlRoot = props.getProperty("Portlet.root","");
        
        if(!this.pdvUrlRoot.endsWith("/")) {
            this.pdvUrlRoot = this.pdvUrlRoot + "/";
        }
        
        this.pdvUrlRoot = this.pdvUrlRoot + "pdv?";
        
        // Handlers are created last, so the manager passed to each handler's init already has its
        // cache and URL root set.
        this.initPdvHandlers(props, this.pdvHandlerConfigs);
    }
    
    /**
     * Each configuration is put in the config map before its class is loaded, so
     * getPdvHandlerConfig still finds it if construction fails. The class needs a public
     * no-argument constructor for newInstance. A handler enters pdvHandlerMap only after its init
     * succeeds. Any exception for one entry is printed and the loop moves on to the next entry.
     */
    public void initPdvHandlers(Properties props,
                                List pdvHandlerConfigs) {
        if(pdvHandlerConfigs != null) {
            Iterator itor = pdvHandlerConfigs.iterator();
            while(itor.hasNext()) {
                try {
                    PdvHandlerConfig pdvHandlerConfig = (PdvHandlerConfig)itor.next();
                    String id = pdvHandlerConfig.getId();

                    pdvHandlerConfigMap.put(id, pdvHandlerConfig);
                    
                    Logger.debug(this, "Found PdvHandlerConfig: " + id);
                    
                    String classname = pdvHandlerConfig.getHandlerClass();

                    Class pdvClass = Class.forName(classname);
                    if(pdvClass == null) {
                        Logger.debug(this, "Can't load class: " + classname + ", skipping");
                        continue;
                    }

                    PdvHandler pdvHandler = (PdvHandler)pdvClass.newInstance();

                    pdvHandler.init(props, pdvHandlerConfig, this);
                    pdvHandlerMap.put(id, pdvHandler);
                    
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Runs doPdv on the calling thread with thread number 0, then stamps the URL root on the
     * returned status so the caller can build a fetch URL from it.
     */
    @Override
	public PdvRequestStatus issueAsynchPdvRequest(PdvCall call) throws IOException {
        PdvRequestStatus pdvRequestStatus = null;
        
        pdvRequestStatus = this.doPdv(0, call);
        
        if(pdvRequestStatus != null) {
        pdvRequestStatus.setPdvUrlRoot(this.pdvUrlRoot);
        }
		return pdvRequestStatus;
	}
    
    /**
     * Resolves the call, applies the request locale, and writes the handler's output or a fallback
     * HTML page straight to the response.
     */
    public void doPdv(int threadNum, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // find if there is a matching call key in session
        String pdvCallKey = req.getParameter("pdvCallKey");
        PdvCall pdvCall = null;
        
        if((pdvCallKey != null) && (req != null)) {
            HttpSession sess = req.getSession();
            pdvCall = (PdvCall) sess.getAttribute(pdvCallKey);
            
            // Remove the item from the session unless explicitly told not to
            String holdPdvCallKeyInSession = req.getParameter("holdPdvCallInSession");
            // The stored call is removed unless holdPdvCallInSession starts with lowercase "t" or
            // "y". So "true" and "yes" keep it, while "True" or a missing parameter removes it,
            // and the key then works only once.
            if((holdPdvCallKeyInSession == null) ||
               (!holdPdvCallKeyInSession.startsWith("t") && !holdPdvCallKeyInSession.startsWith("y"))) {
                sess.removeAttribute(pdvCallKey);
            }
        }

        // Used when there is no key, or the session has nothing stored under it.
        if(pdvCall == null) {
            // create the pdv call from the request
            pdvCall = new PdvCall(req);
        }
        
        Locale locale = null;
        try {
            locale = req.getLocale();
        } catch (Exception ex) {} // Don't care what this message is
        
        // A request locale replaces any locale already set on a call taken from the session.
        if(locale != null) {
            pdvCall.setLocale(locale);
        }
        PdvRequestStatus status = this.doPdv(threadNum, pdvCall);
        
        try {
            if(status == null) {
                // done sending back information
                return;
            }

            PdvResponse pdvResponse = status.getPdvResponse();

            // Throwables raised while writing are logged and not rethrown. Only an IOException
            // from the doPdv call above reaches the servlet.
            if(pdvResponse != null) {
                pdvResponse.writeOutput(resp);
            } else {
                try {
                    PrintWriter out = resp.getWriter();

                    out.write("<html><head><title>PDV Error</title></head>");
                    out.write("<body><h1>PDV Error</h1>");
                    out.write("<p>Got null response from handler</p></body></html>");
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        } catch(Throwable t) {
            Logger.log(this, t);
        }
    }
    
    /**
     * Turns a call into a status holding a response and a call key. It looks up the handler, tries
     * the cache, falls back to the handler, and stores new responses in the cache.
     */
    public PdvRequestStatus doPdv(int threadNum, PdvCall pdvCall) throws IOException {
        PdvRequestStatus status = new PdvRequestStatus();
        
        // get the id of the requested handler
        String handlerStr = pdvCall.getHandlerId();
        PdvHandler handler = null;
        
        if(handlerStr != null) {
            handler = (PdvHandler)pdvHandlerMap.get(handlerStr);
        }

        // Runs for a missing or unknown handler id. The id is escaped before it goes into the
        // page, the status is marked failed, and no call key is set.
        if(handler == null) {
            // send back something about this failing
            
            ErrorResponseImpl errorResponse = new ErrorResponseImpl();
            String perror = RB.getString("PdvHandler.error.txt", pdvCall.getLocale());

            String s = "<html><head><title>" + perror + "</title></head>";

            s += "<body><h1>" + perror + "</h1>";
            s += "<p>" + RB.formatString("PdvHandler.error.null.txt", pdvCall.getLocale(), new Object[] { escapeHtml(handlerStr) }) + "</p></body></html>";

            errorResponse.setErrorMessage(s);
            status.setPdvResponse(errorResponse);
            status.setFailedStatus();
            
            return status;
        }
        
        PdvResponse pdvResponse = null;
        boolean newObjCreated = false;
        String pdvKey = null;
        
        // is this an already cached object?
        if(this.cacheOn && handler.isCachingAllowed()) {
            Object key = handler.makeCacheKeyForRequest(pdvCall);
            pdvResponse = this.getCachedResponse(key);
            if(pdvResponse != null) {
                PdvCall inCachePdvCall = (PdvCall)pdvResponse.getPdvResponseKey();
                if(inCachePdvCall != null) {
                    pdvKey = inCachePdvCall.getLookupKey();
                }
            }
        }

        if((pdvResponse != null) && (!handler.isCachedPdvResponseValid(pdvResponse))) {
            // the cached data is not valid for this request
            pdvResponse = null;
        }

        // A handler throwable becomes an error response carrying the throwable's message.
        // newObjCreated stays false in that case, so error responses are never cached.
        if(pdvResponse == null) {
            try {
                // the cached response wasn't good or needed, go to handler
                pdvResponse = handler.getPdvResponse(threadNum, pdvCall);
                newObjCreated = true;
            } catch(Throwable t) {
                // need to get a response of some sort, this is an error response                                
                ErrorResponseImpl errResp = new ErrorResponseImpl();
                errResp.setErrorMessage(t.getMessage());

                Logger.debug(this, "PDV Handler Error", t);

                pdvResponse = errResp;
            }
        }
        
        if(this.cacheOn && handler.isCachingAllowed() && newObjCreated) {
            // A response is cached only when it reports a size. Its response key is cast to
            // PdvCall, given a fresh unique lookup key, and used as the cache key.
            Long cachedSize = (Long)pdvResponse.getCachedSize();
            if(cachedSize != null) {
                long size = cachedSize.longValue();
                PdvCall responsePdvCall = (PdvCall)pdvResponse.getPdvResponseKey();

                pdvKey = makeUniqueCallKey(pdvCall);

                responsePdvCall.setLookupKey(pdvKey);
                imageCache.cacheObject(responsePdvCall, pdvResponse, size);
            }
        }
         
        // Reached for responses that were not cached, responses without a size, and cache hits
        // whose call carried no lookup key.
        if(pdvKey == null) {
            // still don't have a key, make a unique one
            pdvKey = makeUniqueCallKey(pdvCall);
        }
        
        status.setCallKey(pdvKey);
        status.setPdvResponse(pdvResponse);
        
        return status;
    }
    
    /**
     * Replaces the five HTML-special characters, so `a<b & "c"` becomes `a&lt;b &amp;
     * &quot;c&quot;`. Null stays null.
     */
    private static String escapeHtml(String s) {
        if(s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Builds the key as handlerId_hexTime_hexCounter. For example, id "h" at 255 ms with counter
     * 16 gives "h_ff_10". String concatenation turns a null id into "null".
     */
    private String makeUniqueCallKey(PdvCall pdvCall) {
        String id = pdvCall.getHandlerId();
        
        long time = System.currentTimeMillis();
        long counter = incrementCounter();
        
        id = id + "_" + Long.toHexString(time);
        id = id + "_"+ Long.toHexString(counter);
        
        return id;
    }
    
    /**
     * Synchronized, so concurrent calls receive distinct values. After Long.MAX_VALUE the counter
     * wraps to 0.
     */
    private synchronized long incrementCounter() {
        idCounter = (idCounter < Long.MAX_VALUE ? idCounter + 1 : 0);
        return idCounter; 
    }
 
    /**
     * For each id, the roots are tried in order and the first file that binds to a
     * PdvHandlerConfig wins. An id found in no root is dropped silently, and an exception skips
     * only that id.
     */
    private List loadPdvHandlerConfigs(List configRoots, List handlerIdList) {
        ArrayList handlerConfigs = new ArrayList();
        
        if(handlerIdList == null) {
            return null;
        }

        Iterator itor = handlerIdList.iterator();
        
        while(itor.hasNext()) {
            try {
                String id = (String)itor.next();
                Class clazz = PdvHandlerConfig.class;
                String mapping = "PdvHandlerConfigMapping.xml";
                for( int i = 0; i < configRoots.size() ; i++ ) {
                	String configRoot = (String) configRoots.get( i );
                
                	XMLBindFactory bindFactory =
                		new XMLBindFactory(mapping,
                                           clazz,
                                           configRoot, "phx", "UTF-8" );

                	// The path is a plain concatenation, so each root must end with a separator.
                	// For example, "conf/" and "x" give "conf/x.phx".
                	Object o = bindFactory.getBindingByPath(configRoot + id + ".phx");
                
                	if(o != null && o instanceof PdvHandlerConfig) {
                		handlerConfigs.add(o);
                		break;
                	}
                }                
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        
        return handlerConfigs;
    }
    
    private PdvResponse getCachedResponse(Object key) {
        return (PdvResponse) imageCache.getCachedObject(key);
    }
    
    public PdvHandlerConfig getPdvHandlerConfig(String id) {
        return (PdvHandlerConfig)pdvHandlerConfigMap.get(id);
    }

    public CacheManager getImageCacheManager() {
        return this.imageCache;
    }
    
    /**
     * Returns null when the context or view is null, the view has no info graphs, or sorting
     * yields null. Otherwise it keeps, in localized-name order, each config that has data-series
     * source role properties and whose every gauge role id has a matching gauge view. For example,
     * roles "g1" and "g2" with only "g1" in the view exclude that config.
     */
    public List getValidPdvHandlerConfigsForView(DashboardContext ctx, IndicatorViewDefinition viewDef) {
        if(ctx == null) {
            return null;
        }

        if(viewDef == null) {
            return null;
        }
        
        ArrayList infoGraphConfigs = viewDef.getInfoGraphConfigs();
        if((infoGraphConfigs == null) || (infoGraphConfigs.size() == 0)) {
            // no PDV without any info graphs
            return null;
        }
        
        List sortedList = DashboardUtil.sortByLocalizedName(this.pdvHandlerConfigs, ctx.getLocale());
        
        if (sortedList == null)
            return null;

        ArrayList retList = new ArrayList();

        for(int pdvHCIndx = 0; pdvHCIndx < sortedList.size(); ++pdvHCIndx) {
            PdvHandlerConfig pdvHandlerConfig = (PdvHandlerConfig)sortedList.get(pdvHCIndx);
            
            ArrayList sourceRoleProps = pdvHandlerConfig.getDataSeriesSourceRoleProperties();
            
            if(sourceRoleProps != null) {
                
                boolean skipHandler = false;
                ArrayList gaugeRoleList = pdvHandlerConfig.getGaugeRoleList();
                if(gaugeRoleList != null) {
                    for(int gRLIndx = 0; gRLIndx < gaugeRoleList.size(); ++gRLIndx) {
                        GraphGaugeRole graphGaugeRole = (GraphGaugeRole)gaugeRoleList.get(gRLIndx);
                        String gGRId = graphGaugeRole.getId();
                        GaugeView gV = viewDef.getGaugeView(gGRId);
                        if(gV == null) {
                            skipHandler = true;
                        }
                    }
                    
                    if(skipHandler) {
                        continue;
                    }
                }
                
                retList.add(pdvHandlerConfig);                
            }
        }
        
        return retList;
    }
    
    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized PdvManager getInstance() {
        if (singleton == null) {
            singleton = new PdvManager();
        }

        return singleton;
    }
}
