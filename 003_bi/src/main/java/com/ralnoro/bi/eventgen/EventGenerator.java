/*
 * Builds a set of event candidate type handlers, keeps one per type string, and dispatches
 * candidates to them. The instance is the Spring bean "eventGenerator" returned by getInstance,
 * and its setters must supply the stores, services and sender before init runs. init configures
 * the handler-config and work-content stores, then repeatedly reads the handler configs,
 * instantiating each handler by class name into handlerMap. processEventCandidate looks up that
 * map by the candidate's type.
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
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventGenerator {

	private static Logger logger = Logger.getLogger(EventGenerator.class);
	
	/**
	 * Lazily filled from the Spring context, so the instance and its injected fields come from the
	 * bean definition rather than a constructor call here.
	 */
	private static EventGenerator singleton = null;

	private DashboardServicesMock ds = null;

	private EventSenderInterface eventSender;

	/**
	 * Keyed by each handler's getType(); a later handler with the same type replaces an earlier
	 * one. Filled during init and read by processEventCandidate.
	 */
	private Map<String, EventCandidateTypeHandler> handlerMap = 
		new HashMap<String, EventCandidateTypeHandler>();
	private LocalStore handlerXmlStore = null;
	private LocalStore workXmlStore = null;
	
	private ConfigurationServiceInterface confSvc = null;
	private ServicesFacadeInterface services = null;
	
	/**
	 * Becomes true once a non-empty config list was read, even if no handler could be created from
	 * it; this is what ends init's retry loop.
	 */
	private boolean isMakeEventCandidateTypeHandlerConfigMap = false;
	
	private int initAttempt = 1;
	
	/**
	 * 120 attempts with a 30 second sleep after each failure gives 3600 seconds, about an hour.
	 */
	private static int maxAttempts = 120; // should try roughly for an hour
	/**
	 * Passed to limitRepeatedWarnings: attempt 1 and attempts 20, 40, 60 and so on log at warn
	 * level, the rest only at debug.
	 */
	private static int warningFrequency = 20;
	
	public void setServices(ServicesFacadeInterface services) {
		this.services = services;
	}


	public void setConfigurationService(
			ConfigurationServiceInterface cs) {
		this.confSvc = cs;
	}

	public void setDashboardServices(DashboardServicesMock ds) {
		this.ds = ds;
	}

	public void setHandlerXmlStore(LocalStore store) {
		this.handlerXmlStore = store;
	}

	public void setWorkXmlStore(LocalStore store) {
		this.workXmlStore = store;
	}
	
	public void setEventSender(EventSenderInterface sender) {
		this.eventSender = sender;
	}
	
	public static synchronized EventGenerator getInstance() {
		if (singleton == null) {
			singleton = (EventGenerator) SpringApplicationContext.getBean("eventGenerator");
		}
		return singleton;
	}

	public void init() throws Exception {

		handlerXmlStore.setObjectClass(EventCandidateTypeHandlerConfig.class);
		// Handler configs are stored as .cth objects under the system root with CONFIG caching,
		// using one Castor mapping file given with a "path=" prefix.
		handlerXmlStore.init(new ClassesMap() {

			@Override
			public String[] getMappingFile(Class<?> clazz) {
				String[] retval = { "path=com/ralnoro/bi/eventgen/config/EventCandidateTypeHandlerConfigMapping.xml" };
				return retval;
			}

			@Override
			public String getObjectExtension(Class<?> clazz) {
				return ".cth";
			}

			@Override
			public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
				return Persistor.ROOT_FOLDER.SYSTEM;
			}

			@Override
			public String getObjectFolder(Class<?> clazz) {
				return "function:getCandidateTypeHandlerConfigLocation,file:candidateTypeHandlerConfigs,report:CandidateTypeHandlerConfigs";
			}

			@Override
			public String getObjectPublicType(Class<?> clazz) {
				return DashboardUtil
						.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT);
			}

			@Override
			public Class<?> getEntryClass(Class<?> clazz) {
				return OMRDashboardComponentEntry.class;
			}

			@Override
			public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(
					Class<?> clazz) {
				return OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_TYPEHANDLER;
			}

			@Override
			public Persistor.CACHING_TYPE getCachingType(Class<?> clazz) {
				return Persistor.CACHING_TYPE.CONFIG;
			}
		});
		
		workXmlStore.setObjectClass(WorkContent.class);
		workXmlStore.init(new ClassesMap() {

			@Override
			public String[] getMappingFile(Class<?> clazz) {
				String[] retval = { };
				return retval;
			}

			@Override
			public String getObjectExtension(Class<?> clazz) {
				return ".ser";
			}

			@Override
			public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
				return Persistor.ROOT_FOLDER.SYSTEM;
			}

			@Override
			public String getObjectFolder(Class<?> clazz) {
				return "function:getWorkContentLocation,file:work,report:Work";
			}

			@Override
			public String getObjectPublicType(Class<?> clazz) {
				return DashboardUtil
						.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT);
			}

			@Override
			public Class<?> getEntryClass(Class<?> clazz) {
				return OMRDashboardComponentEntry.class;
			}

			@Override
			public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(
					Class<?> clazz) {
				return OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_WORK;
			}

			@Override
			public Persistor.CACHING_TYPE getCachingType(Class<?> clazz) {
				return Persistor.CACHING_TYPE.NONE;
			}
		});
		
		// Retry building the handler map until the configs could be read or maxAttempts is reached
		initAttempt = 1;
		// If the first read succeeds the loop exits without sleeping; otherwise each failed
		// attempt waits 30 seconds, so init can block its caller for about an hour.
		while (initAttempt <= maxAttempts) {
			makeEventCandidateTypeHandlerConfigMap();
			if (isMakeEventCandidateTypeHandlerConfigMap) {
				break;
			} else {
				Thread.sleep(30000); // wait half a minute
				initAttempt++;
			}
		}
		// An empty map covers both outcomes that end without handlers: the configs were never read
		// within maxAttempts, or they were read but none produced a handler with a non-null type.
		if (handlerMap.size() == 0) {
			throw new Exception("Unable to initialize EventGen configuration - exceeded max attempts - will not retry");
		}
	}

	private void makeEventCandidateTypeHandlerConfigMap() {
		// Compile a list of all the EventCandidateTypeHandler configs that exist in the handler store
		List<EventCandidateTypeHandlerConfig> list = null;
		DashboardContext ctx = null;
		try {
			// The context carries the admin local session from the injected DashboardServicesMock,
			// so setDashboardServices must have run before init.
			ctx = new SASDashboardContext(null);
			((SASDashboardContext) ctx).setLocalSessionContext(ds.getAdminLocalSession());

			list = (List<EventCandidateTypeHandlerConfig>) handlerXmlStore.getObjects(ctx);
			if ((list == null) || (list.size() == 0)) {
				EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt "
								+ initAttempt
								+ " - EventCandidateTypeHandlerConfig list is null or empty - will retry",
								initAttempt, warningFrequency);
				return;
			}
		} catch (Exception ex) {
			EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt "
							+ initAttempt
							+ " - Unable to read the list of EventCandidateTypeHandlerConfig - "
							+ ex.getLocalizedMessage()
							+ " - will retry",
							initAttempt, warningFrequency);
			// The stack trace is printed at most on the first attempt, and only with debug
			// logging, so retries do not repeat it.
			if ((initAttempt == 1) && (logger.isDebugEnabled())) {
				ex.printStackTrace();
			}
			return;
		}
		
		// Iterate through the list of configs and for each one, attempt to instantiate
		// and initialize the instance, and add it to the hash map.
		for (EventCandidateTypeHandlerConfig config : list) {
			String classname = config.getClassname();
			try {
				Class handlerClass = Class.forName(classname);
				EventCandidateTypeHandler handler =
					(EventCandidateTypeHandler) handlerClass.newInstance();
				handler.init(confSvc, services, config, this.workXmlStore);
				handler.setEventSender(eventSender);
				String type = handler.getType();
				if (type != null) {
					handlerMap.put(type, handler);
				}
			} catch (Exception ex) {
				logger.debug("Couldn't create EventCandidateTypeHandler with classname: " + classname);
				if (logger.isDebugEnabled()) {
					ex.printStackTrace();
				}
			}
		}

		// Set even when every handler failed, so init stops retrying and then throws because
		// handlerMap is empty.
		isMakeEventCandidateTypeHandlerConfigMap = true;
		
		if (handlerMap.size() > 0) {
			if (initAttempt > 1) {
				logger.warn("Initializing EventGen Config ... EventCandidateTypeHandler list initialization is complete");
			} else {
				logger.debug("Initializing EventGen Config ... EventCandidateTypeHandler list initialization is complete");
			}
		}
	}
	
	public void processEventCandidate(EventCandidate candidate) {
		if (candidate == null) {
			return;
		}
		
		// get the ref and set status
		EventCandidateRef ref = candidate.getEventCandidateRef();
		// The status is set before the handler lookup, so a candidate whose type has no handler is
		// still marked BEING_PROCESSED and nothing further happens to it.
		ref.setStatus(EventCandidateRef.BEING_PROCESSED);
		
		// get the handlerId
		String handlerId = candidate.getType();
		EventCandidateTypeHandler candidateHandler = handlerMap.get(handlerId);
		
		if (candidateHandler != null) {
			// call processEventCandidate on the handler with this candidate object
			candidateHandler.processEventCandidate(candidate);
		}
	}
}
