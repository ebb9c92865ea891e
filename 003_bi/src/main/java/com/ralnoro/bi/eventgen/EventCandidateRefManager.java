/*
 * Supplies event candidate refs by building handlers from stored configs and polling them. The
 * manager is fetched as the Spring bean "eventRefManager" and gets its store, request manager and
 * services through setters, which must all run before init. init loads the handler configs from
 * the local store and builds one handler per config by reflection. It retries every 30 seconds
 * until a non-empty config list is read, then starts a heartbeat thread that holds this manager.
 * execHeartbeat polls each handler whose interval has passed and hands the returned refs to the
 * request manager's queue.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.ClassesMap;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.SASDashboardContext;
import com.ralnoro.bi.dashboard.metadata.DashboardUtil;
import com.ralnoro.bi.dashboard.metadata.OMRDashboardComponentEntry;
import com.ralnoro.bi.dashboard.mock.DashboardServicesMock;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.xmlbind.Persistor;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Specialized service for employing the various EventCandidateRefHandler 
 * instances available. Handlers supply EventCandidateRefs for which the framework
 * eventually will request further information.
 */

public class EventCandidateRefManager {
	private static Logger logger  =
	    Logger.getLogger(EventCandidateRefManager.class);
	
	/**
	 * Set on the first getInstance call from the Spring bean "eventRefManager"; later calls return
	 * this cached reference.
	 */
	private static EventCandidateRefManager singleton = null;
	private DashboardServicesMock ds = null;
	private List<EventCandidateRefHandler> escRefHandlers = null;
	private EventCandidateRequestManager requestMgr = null;
	private ApplicationContext appCtx = null;
	private LocalStore refHandlerStore = null;
	private EventCandidateRefHeartbeatThread heartbeatThread = null;
	private ServicesFacadeInterface services = null;
	/**
	 * Maps a handler id to the Long start time of that handler's last poll. An id with no entry
	 * has never been polled, so the first heartbeat polls every handler.
	 */
	private HashMap lastHeartbeatMap = new HashMap(); 
	/**
	 * Set true once a non-empty config list is read, even if no handler class can then be loaded;
	 * this is what ends the retry loop in init.
	 */
	private boolean isMakeEventSourceCandidateRefHandlerList = false;
	/**
	 * Attempt counter starting at 1, read by the builder methods for their log text and for
	 * warning throttling.
	 */
	private int initAttempt = 1;
	private static int maxAttempts = 120;  // 60 min at 1/2 min intervals
	private static int warningFrequency = 20;  // show repeated warnings every n times
	private ConfigurationServiceInterface configSvc = null;

    public static synchronized EventCandidateRefManager getInstance() {
        if (singleton == null) {
            singleton =
                (EventCandidateRefManager)SpringApplicationContext.getBean("eventRefManager");
        }
        return singleton;
    }
    
    public void setRefHandlerStore(LocalStore store) {
    	this.refHandlerStore = store;
    }
    
    public void setEventRequestManager(EventCandidateRequestManager mgr) {
    	this.requestMgr = mgr;
    }
    
    public void setServices(ServicesFacadeInterface services) {
    	this.services = services;
    }
    
    public void setConfigurationService(ConfigurationServiceInterface cs) {
    	this.configSvc = cs;
    }
    
    public void setDashboardServices(DashboardServicesMock svcs) {
    	this.ds = svcs;
    }
    
    public void destroy() {
    	heartbeatThread.kill();
    	heartbeatThread = null;
    }

	public void init(ApplicationContext appCtx) throws Exception {
		this.appCtx = appCtx;
		// The object class is set before the store's init, which gets a mapping for ".crh" handler
		// configs: mapping file, system root folder, folder spec, public type, entry class,
		// transform role and config caching.
		refHandlerStore.setObjectClass(EventCandidateRefHandlerConfig.class);
	  	refHandlerStore.init(new ClassesMap() {	
			public String[] getMappingFile(Class<?> clazz) {
				return new String[] {
					"path=com/ralnoro/bi/eventgen/config/EventCandidateRefHandlerMapping.xml"
				};
			}
			public String getObjectExtension(Class<?> clazz) {
				return ".crh";
			}
			public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
				return Persistor.ROOT_FOLDER.SYSTEM;
			}
			public String getObjectFolder(Class<?> clazz) {
				return "function:getCandidateRefHandlerConfigsSystemLocation,file:candidateRefHandlerConfigs,report:CandidateRefHandlerConfigs";
			}
			
			public String getObjectPublicType(Class<?> clazz) {
				return DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT);
			}
			public Class<?> getEntryClass(Class<?> clazz) {
				return OMRDashboardComponentEntry.class;
			}
			public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(Class<?> clazz) {
				return OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REFHANDLER;
	        }
	        public Persistor.CACHING_TYPE getCachingType(Class<?> clazz) {
	            return Persistor.CACHING_TYPE.CONFIG;
	        }			
		});
	  	
	  	// Reset so a repeated init counts from 1. A failed attempt sleeps 30 seconds, including
	  	// the last one. With maxAttempts 120 that is 120 sleeps before giving up, and success on
	  	// attempt 3 comes after 60 seconds of sleeping.
	  	initAttempt = 1;
		while (initAttempt <= maxAttempts) {
			escRefHandlers = makeEventSourceCandidateRefHandlerList();
			if (isMakeEventSourceCandidateRefHandlerList) {
				break;
			}
			Thread.sleep(30000);
			initAttempt += 1;
		}
		
		// Throws in two cases: no config list was ever read, or configs were read but no handler
		// could be created. The second case does not retry, because the flag already stopped the
		// loop.
		if (!(escRefHandlers == null || escRefHandlers.size() == 0)) {
			heartbeatThread = new EventCandidateRefHeartbeatThread(this, 10000);
			heartbeatThread.setName("EventCandidateRef Heartbeat");
			heartbeatThread.start();
		}
		else {
			throw new Exception("Unable to initialize EventGen configuration - exceeded max attempts - will not retry");
		}
	}
	
	/**
	 * A handler is polled when it has no recorded time or when the elapsed time is strictly
	 * greater than its interval. Example: interval 60000 and last run at 100000; at 160000 the
	 * elapsed 60000 is not greater, so it is skipped, and at 160001 it runs. The previous run
	 * time, null on the first run, is passed as the first argument.
	 */
	protected void execHeartbeat() {
		// for each registered handler, determine if the heartbeat interval
		// has passed - if so, execute its operation
		
		Iterator itor = escRefHandlers.iterator();
		while (itor.hasNext()) {
			EventCandidateRefHandler handler = (EventCandidateRefHandler)itor.next();
			long heartbeatInterval = handler.getHeartbeatInterval();
			String handlerId = handler.getId();
			Long lastExecTime = (Long)lastHeartbeatMap.get(handlerId);
			// Taken per handler before the poll, so the stored time marks the start of that
			// handler's poll.
			long thisExecTime = System.currentTimeMillis();
			boolean execHeartbeat = true;
			if (lastExecTime != null) {
				long elapsedTime = thisExecTime - lastExecTime.longValue(); 
				if (elapsedTime <= heartbeatInterval) {
					execHeartbeat = false;
				}
			}
			if (execHeartbeat) {
				logger.debug("Executing heartbeat operation for: " + handlerId);
				List list = handler.getEventCandidateList(lastExecTime, null, null);
				requestMgr.enqueueEventCandidateRefList(list);
				// Recorded only after the enqueue. If getEventCandidateList throws, the time is
				// not updated and the exception leaves the loop, so later handlers are skipped
				// this round.
				lastHeartbeatMap.put(handlerId, new Long(thisExecTime));
			}
		}
	}

	/**
	 * Returns null when the config list is null or empty, and init then retries. Otherwise each
	 * config's class is loaded, instantiated and initialized with the config, configSvc and
	 * services. Classes that fail are logged at debug and skipped, so the list can be shorter than
	 * the configs, or empty.
	 */
	private List<EventCandidateRefHandler> makeEventSourceCandidateRefHandlerList() {
		// create EventCandidateRefHandlers according to the handler configuration list (from the rep)
		
		List<EventCandidateRefHandlerConfig> configList = getEventSourceCandidateRefHandlerConfigs();

		if (configList != null && configList.size() != 0) {
			List<EventCandidateRefHandler> retList = new ArrayList<EventCandidateRefHandler>();
			Iterator itor = configList.iterator();
			while (itor.hasNext()) {
				EventCandidateRefHandlerConfig config = (EventCandidateRefHandlerConfig)itor.next();
				String classname = config.getClassname();
				try {
					Class handlerClass = Class.forName(classname);
					EventCandidateRefHandler handler = 
						(EventCandidateRefHandler)handlerClass.newInstance();
					handler.init(config, this.configSvc, services);
					retList.add(handler);
				}
				catch (Exception e) {
					logger.debug("Couldn't create EventCandidateRefHandler with classname: " + classname);
					if (logger.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
			}
			isMakeEventSourceCandidateRefHandlerList = true;
            // Logs at warn only when success followed failed attempts, so the recovery shows at
            // the same level as the earlier retry warnings.
            if (initAttempt > 1) {
            	logger.warn("Initializing EventGen Config ... EventCandidateRefHandler list initialization is complete");
            }
            else {
            	logger.debug("Initializing EventGen Config ... EventCandidateRefHandler list initialization is complete");            	
            }
			return retList;
		}
        EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt " + initAttempt
            + " - EventCandidateRefHandlerConfig list (configList) is null or empty - will retry", 
            initAttempt, warningFrequency);
		return null;
	}

	/**
	 * Reads configs under a new context tied to the admin local session from ds. Any exception
	 * yields null, which the caller treats like an empty list and retries. The stack trace prints
	 * only on attempt 1 with debug on.
	 */
	private List<EventCandidateRefHandlerConfig> getEventSourceCandidateRefHandlerConfigs() {
		List<EventCandidateRefHandlerConfig> list = null;
		DashboardContext ctx = null;
		try {
			ctx = new SASDashboardContext(null);
			((SASDashboardContext)ctx).setLocalSessionContext(ds.getAdminLocalSession());
			list = (List<EventCandidateRefHandlerConfig>)refHandlerStore.getObjects(ctx);
		}
		catch (Exception e) {
		    EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt " + initAttempt
		        + " - Unable to read the list of EventCandidateRefHandlerConfig - " + e.getLocalizedMessage()
		        + " - will retry", initAttempt, warningFrequency);
			if ((initAttempt == 1) && logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
