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
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.ApplicationContext;

/**
 * Specialized service for returning useful EventCandidates from any registered implementations of
 * EventCandidateRequestHandler. Instances of the handler are maintained
 * and made available by this service
 * according to type. 
 */


public class EventCandidateRequestManager{	
	private static Logger logger =
		Logger.getLogger(EventCandidateRequestManager.class);

	private static EventCandidateRequestManager singleton = null;
	private DashboardServicesMock ds = null;
	private EventGenerator eventGenerator = null;
	/**
	 * Synchronized list, but compound operations still lock on the list itself as the enqueue and
	 * dequeue methods do.
	 */
	private List eventCandidateRefQueue = 
		Collections.synchronizedList(new ArrayList());	
	private List<RequestorPoolManager> reqPoolMgrList = new ArrayList<RequestorPoolManager>(); 
	/**
	 * Keyed by requestor type; a later handler with the same type replaces an earlier one.
	 */
	private Map<String, EventCandidateRequestHandler> handlerMap = 
	    new HashMap<String, EventCandidateRequestHandler>();

	private List<EventCandidateRequestHandlerConfig> handlerConfigList =
	    new ArrayList<EventCandidateRequestHandlerConfig>();
	
	/**
	 * Written without synchronization; readers on other threads may see a stale value.
	 */
	private long lastEnqueueTimestamp = 0;
	private LocalStore requestHandlerStore = null;
	private ConfigurationServiceInterface configSvc = null;
	private ServicesFacadeInterface services = null;
	private boolean isMakeEventCandidateRequestHandlerConfigMap = false;
	private int initAttempt = 1;
	private static int maxAttempts = 120;  // 60 min at 1/2 min intervals
	private static int warningFrequency = 20;  // show repeated warnings every n times

    public static synchronized EventCandidateRequestManager getInstance() {
        if (singleton == null) {
            singleton =
                (EventCandidateRequestManager)SpringApplicationContext.getBean("eventRequestManager");
        }
        return singleton;
    }
    
    public void setRequestHandlerStore(LocalStore store) {
    	this.requestHandlerStore = store;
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

	/**
	 * Same retry scheme as the ref manager: 30 second sleeps, up to maxAttempts. It fails only if
	 * no pool manager could be created.
	 */
	public void init(ApplicationContext appCtx) throws Exception {
    	requestHandlerStore.setObjectClass(EventCandidateRequestHandlerConfig.class);
    	requestHandlerStore.init(new ClassesMap() {
			public String[] getMappingFile(Class<?> clazz) {
				return new String[] {
					"path=com/ralnoro/bi/eventgen/config/EventCandidateRequestHandlerMapping.xml"
				};
			}
			public String getObjectExtension(Class<?> clazz) {
				return ".crh";
			}
			public Persistor.ROOT_FOLDER getObjectRootFolder(Class<?> clazz) {
				return Persistor.ROOT_FOLDER.SYSTEM;
			}
			public String getObjectFolder(Class<?> clazz) {
				return "function:getCandidateRequestHandlerConfigsSystemLocation,file:candidateRequestHandlerConfigs,report:CandidateRequestHandlerConfigs";
			}
			public String getObjectPublicType(Class<?> clazz) {
				return DashboardUtil.getPublicType(DashboardUtil.TYPE_KEY.DASHBOARDCOMPONENT);
			}
			public Class<?> getEntryClass(Class<?> clazz) {
				return OMRDashboardComponentEntry.class;
			}
			public OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY getTransformRole(Class<?> clazz) {
				return OMRDashboardComponentEntry.TRANSFORM_ROLE_KEY.EGF_REQUESTHANDLER;
	        }
	        public Persistor.CACHING_TYPE getCachingType(Class<?> clazz) {
	            return Persistor.CACHING_TYPE.CONFIG;
	        }			
    	});
		
		initAttempt = 1;
		while (initAttempt <= maxAttempts) {
			makeEventCandidateRequestHandlerConfigMap();
			if (isMakeEventCandidateRequestHandlerConfigMap) {
				break;
			}
			Thread.sleep(30000);
			initAttempt += 1;
		}
		// Pool managers are built from the config list even if some handler classes failed to
		// instantiate.
		if (handlerConfigList != null && handlerConfigList.size() > 0) {
			initRequestPoolManager();
		}
		
		if (reqPoolMgrList.size() == 0) {
			throw new Exception("Unable to initialize EventGen configuration - exceeded max attempts - will not retry");
		}
	}

	/**
	 * Keys are handler configs, so TreeMap needs them to be Comparable; otherwise put throws
	 * ClassCastException.
	 */
	public TreeMap getHungThreadRecTreeMap() {
		TreeMap tMap = new TreeMap();
		
		Iterator itor = reqPoolMgrList.iterator();
		while (itor.hasNext()) {
			RequestorPoolManager reqPoolMgr = (RequestorPoolManager)itor.next();
			List hungThreadList = reqPoolMgr.getHungThreadRecList();
			EventCandidateRequestHandlerConfig config = 
			    reqPoolMgr.getEventCandidateRequestHandlerConfig();
			if (config == null || hungThreadList == null) {
				// skip managers without a handler config or a hung thread list
				continue;  
			}
			tMap.put(config, hungThreadList);
		}
		
		return tMap;
	}
	
	/**
	 * Marks success only after the configs were read and non-empty; each handler failure is logged
	 * and skipped.
	 */
	private void makeEventCandidateRequestHandlerConfigMap() {
		
		try {
			DashboardContext ctx = new SASDashboardContext(null);
			((SASDashboardContext)ctx).setLocalSessionContext(ds.getAdminLocalSession());
			handlerConfigList = (List<EventCandidateRequestHandlerConfig>)requestHandlerStore.getObjects(ctx);
			if (handlerConfigList == null || handlerConfigList.size() == 0) {
                EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt " + initAttempt
                    + " - EventCandidateRequestHandlerConfig list (handlerConfigList) is null or empty - will retry", 
                    initAttempt, warningFrequency);
				// Returning without setting the flag makes init sleep and retry.
				return;  
			}				
		}
        catch (Exception e) {
            EventGenUtil.limitRepeatedWarnings(logger, "Initializing EventGen Config ... Attempt " + initAttempt
                + " - Unable to read the list of EventCandidateRequestHandlerConfig - " + e.getLocalizedMessage()
                + " - will retry", initAttempt, warningFrequency);
            if ((initAttempt == 1) && logger.isDebugEnabled()) {
                e.printStackTrace();
            }
        	return;
        }
        
        
        String username = null;
        String password = null;
		Iterator itor = handlerConfigList.iterator();
		while (itor.hasNext()) {
			EventCandidateRequestHandlerConfig config = (EventCandidateRequestHandlerConfig)itor.next();
			String classname = config.getClassname();
			
			try {				
				Class handlerClass = Class.forName(classname);
				EventCandidateRequestHandler handler = 
					(EventCandidateRequestHandler)handlerClass.newInstance();
                // The admin identity is resolved once on the first handler and reused for the
                // rest.
                if (username == null) {
                    UserIdentityInterface uii = 
                        this.ds.getAdminUC().getIdentityByDomain("DefaultAuth");
                    // If DefaultAuth gives no identity, the alternate domain is tried. If that
                    // also gives none, uii stays null and getPrincipal throws, so the handler is
                    // skipped.
                    if (uii == null) {
                        DashboardServicesMock ds = (DashboardServicesMock)DashboardServicesMock.getInstance();
                        String auth = ds.getAlternateAuthDomain();
                        if (auth != null) {
                            uii = ds.getAdminUC().getIdentityByDomain(auth);
                        }
                    }
                    username = (String)uii.getPrincipal();
                    password = (String)uii.getCredential();
                }
				handler.init(config, configSvc, services, username, password);
				String type = handler.getRequestorType();
				// Handlers that report no requestor type are initialized but not registered.
				if (type != null) {
				    handlerMap.put(type, handler);
				}
			}
			catch (Exception e) {
				logger.debug("Couldn't create EventCandidateRequestHandler with classname: " 
					+ classname);
				if (logger.isDebugEnabled()){
					e.printStackTrace();
				}
			}
		}
		isMakeEventCandidateRequestHandlerConfigMap = true;
        if (initAttempt > 1) {
            logger.warn("Initializing EventGen Config ... EventCandidateRequestHandler list initialization is complete");        	
        }
        else {
            logger.debug("Initializing EventGen Config ... EventCandidateRequestHandler list initialization is complete");        	
        }
	}
	
	private void initRequestPoolManager() {
		try {
            String username = null;
            String password = null;
                        // username is always null here, so this block always runs; it resolves the
                        // same identity as in makeEventCandidateRequestHandlerConfigMap.
                        if (username == null) {
                            UserIdentityInterface uii = 
                                this.ds.getAdminUC().getIdentityByDomain("DefaultAuth");
                            if (uii == null) {
                                DashboardServicesMock ds = (DashboardServicesMock)DashboardServicesMock.getInstance();
                                String auth = ds.getAlternateAuthDomain();
                                if (auth != null) {
                                    uii = ds.getAdminUC().getIdentityByDomain(auth);
                                }
                            }
                            username = (String)uii.getPrincipal();
                            password = (String)uii.getCredential();
                        }
					Iterator itor = handlerConfigList.iterator();
					while (itor.hasNext()) {
						EventCandidateRequestHandlerConfig handlerConfig = (EventCandidateRequestHandlerConfig)itor.next();

						RequestorPoolManager reqPoolMgr =
							new RequestorPoolManager(handlerConfig, services, this, configSvc,
							    username, password);
						// One pool manager per config, with no check on whether the matching
						// handler class loaded.
						reqPoolMgrList.add(reqPoolMgr);	
					}

                    if (reqPoolMgrList.size() > 0) {
                        if (initAttempt > 1) {
                            logger.warn("Initializing EventGen Config ... RequestPoolManager list initialization is complete");
                        }
                        else {
                            logger.debug("Initializing EventGen Config ... RequestPoolManager list initialization is complete");
                        }
                    }                        							
		}
		catch (Exception e) {
			logger.debug("Failed to initialize RequestPoolManager - " + e.getLocalizedMessage());
			if (logger.isDebugEnabled()){
				e.printStackTrace();
			}
		}
	}
	
	public void destroy() {
		Iterator itor = reqPoolMgrList.iterator();
		while (itor.hasNext()) {
			RequestorPoolManager reqPoolMgr = 
				(RequestorPoolManager)itor.next();
			reqPoolMgr.destroy();
		}
	}
	
	public void setEventGenerator(EventGenerator eventGenerator) {
		this.eventGenerator = eventGenerator;
	}
	
	/**
	 * Allows services to provide a list of implementations of the EventCandidateRef class
	 * for further processing. This method introduces the newly available object(s) 
	 * into an internal queue for eventual processing (whichever one makes it to the front and
	 * is next in line).
	 */
	public void enqueueEventCandidateRefList(List eventSourceCandidateRefs) {
		// Updated even for a null list, so the timestamp shows that an enqueue was attempted, not
		// that refs were added.
		lastEnqueueTimestamp = System.currentTimeMillis();
		
		if (eventSourceCandidateRefs == null) {
			logger.debug("EventCandidateRequestManager - eventSourceCandidateRefs is null");
			return;  // shields the loop below
		}
		else {
			synchronized (eventCandidateRefQueue) {
				// get the existing refs and compare them with the new ones
				List newList = new ArrayList();
				List redundantList = new ArrayList();
				List zombieList = new ArrayList();
				Iterator itor = eventSourceCandidateRefs.iterator();
				while (itor.hasNext()) {
					EventCandidateRef newRef = (EventCandidateRef)itor.next();
					// Membership relies on EventCandidateRef.equals; lastIndexOf finds the most
					// recent matching entry.
					int curRefIndx = eventCandidateRefQueue.lastIndexOf(newRef);
					if (curRefIndx == -1) {
						newList.add(newRef);
					}
					else {
						// if list contains more than one instance of the same ref,
						// store the ref to be removed when the opportunity arises
						int firstIndexOf = eventCandidateRefQueue.indexOf(newRef);
						// A ref at different first and last indexes is queued more than once; the
						// extra copies are pruned after the adds.
						if (firstIndexOf != curRefIndx) {
							zombieList.add(newRef);
						}
						EventCandidateRef curRef = 
							(EventCandidateRef)eventCandidateRefQueue.get(curRefIndx);

						// queue the ref again unless the queued one is still new (status 0)
						if (curRef == null || curRef.getStatus() != EventCandidateRef.WAITING_FOR_REQUESTOR) {
							redundantList.add(newRef);
						} 
					}
				}
				// New refs go before re-queued ones, so they are dequeued first.
				eventCandidateRefQueue.addAll(newList);
				eventCandidateRefQueue.addAll(redundantList);

				// now clear out any zombie refs in queue
				clearZombies(zombieList);
				
			}
		}
	}
	
	/**
	 * Must run while holding the queue lock. It removes the first matching copy only if its status
	 * is not 0, so an unprocessed entry is never removed.
	 */
	private void clearZombies(List zombieList) {
		Iterator itor = zombieList.iterator();
		while (itor.hasNext()) {
			EventCandidateRef someRef = (EventCandidateRef)itor.next();;
			int indx = eventCandidateRefQueue.indexOf(someRef);			
			EventCandidateRef queuedRef = 
				(EventCandidateRef)eventCandidateRefQueue.get(indx);
			if (queuedRef.getStatus() != EventCandidateRef.WAITING_FOR_REQUESTOR) {
				eventCandidateRefQueue.remove(indx);
			}
		}
	}

	/**
	 * Removes only the first equal entry; remaining duplicates are cleared by status 3 or 4 or by
	 * zombie pruning.
	 */
	public void processingComplete(EventCandidateRef ecRef) {
		synchronized (eventCandidateRefQueue) {
			eventCandidateRefQueue.remove(ecRef);
		}
	}
	
	/**
	 * Gets the next available EventCandidateRef from the internal list
	 * and marks it as being in process (status 1).
	 * @param handlerId id of the requesting handler; it is matched against the
	 * request handler id of each queued ref, ignoring case and surrounding
	 * whitespace. If no ref matches, null is returned
	 * @param reqCtx if not null, only refs with an equal requesting context qualify
	 */ 
	public EventCandidateRef getNextEventCandidateRef(String handlerId,
	    RequestingContext reqCtx) {
		if (handlerId == null) {
			return null;
		}
		
		EventCandidateRef retEcRef = null;
		synchronized(eventCandidateRefQueue) {
			// compare handler ids and statuses for each queued ref
			// if you find a new one (status 0) with id matching the one passed
			// in for this thread, return the first of these encountered in the
			// queue for processing by the handler. As we iterate, remove any
			// refs with status 3 or 4 from the list
			Iterator itor = eventCandidateRefQueue.iterator();
			while (itor.hasNext()) {
				EventCandidateRef ecRef =
					(EventCandidateRef)itor.next();
				int ecRefStatus = ecRef.getStatus();
				// Refs at status 3 or 4 are finished and are removed while scanning.
				if (ecRefStatus == EventCandidateRef.PROCESSING_COMPLETE_SUCCESS ||
					ecRefStatus == EventCandidateRef.PROCESSING_COMPLETE_FAILED) {
					itor.remove();
				}
				else if (ecRefStatus == EventCandidateRef.WAITING_FOR_REQUESTOR &&
					(reqCtx==null || reqCtx.equals(ecRef.getRequestingContext()))) {
					String refHandlerId = ecRef.getRequestHandlerId();
					if (refHandlerId != null && 
						refHandlerId.trim().toLowerCase().equals(handlerId.trim().toLowerCase())) {
						if (retEcRef == null) {
							retEcRef = ecRef;
						} 
						else {
							// compare with first valid one encountered - if the same,
							// remove it from the list
							if (retEcRef.equals(ecRef)) {
								itor.remove();
							}
						}
					}
				}
			}
			
			if (retEcRef != null) {
				retEcRef.setStatus(EventCandidateRef.BEING_REQUESTED);
			}
		}
		return retEcRef;
	}

	/**
	 * Returns the live synchronized list, not a copy; iterating it needs the list's own lock.
	 */
	public List getCurrentEventCandidateRefQueue() {
		return eventCandidateRefQueue;
	}

	/**
	 * Notify the framework that one or more EventCandidates 
	 * were delivered by the requestor. 
	 * 
	 */
	public void processEventCandidates(CandidateRequestResponse reqResp) {
		if (reqResp == null) {
			return;
		}
		
		List eventCandidates = reqResp.getEventCandidates();
		// Assumes getEventCandidates never returns null for a non-null response.
		Iterator itor = eventCandidates.iterator();
		while (itor.hasNext()) {
			EventCandidate candidate = (EventCandidate)itor.next();
			eventGenerator.processEventCandidate(candidate);	
		}
	}
	
	/**
	 * Returns the time of the last enqueue operation
	 * @return The time (as in System.currentTimeMillis() format) when the
	 * request queue last had candidates enqueue.
	 */
	public long getLastEnqueueTimestamp() {
		return lastEnqueueTimestamp;
	}

}
