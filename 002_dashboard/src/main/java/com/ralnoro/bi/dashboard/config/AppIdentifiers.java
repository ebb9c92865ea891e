package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;

/**
 * Application ids for unique identification of annotations and other
 * dashboard entities which need id's.
 */
public class AppIdentifiers extends SimpleFrameworkEntity {
    
    /**
     * SerialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Persisted name of the identifiers object.
     */
    protected static final String NAME = "IDS";

    /**
     * Initial identifier value.
     */
    private static final String INIT_VALUE = "100000";

    /**
     * Key value for blacklist object.
     */
    protected static final String BLACKLIST = "BLACKLIST";

    /**
     * Singleton instance of the dashboard ids.
     */
    private static AppIdentifiers singletonIDS = null;

    /**
     * Token for the id singleton.
     */
    private static String tokenIDS = "BOGUS";

    /**
     * Token for the blacklist singleton.
     */
    private static String tokenBLACKLIST = "BOGUS";
    
    /**
     * Associated AppIdentifiersManager, looked up lazily from the Spring context.
     */
    private static AppIdentifiersManager mgr = null;
    
    /**
     * Construct a dashboard ids object.
     */
    public AppIdentifiers() {
        super();
        super.setPersistedName(NAME);
    }
    
    /**
     * Method to read and increment the identifiers file and return next available number that can be used as an id. 
     * 
     * @return Unique id.
     * 
     * @throws AppIdentifiersException If the identifiers object cannot be saved.
     */
    public static String getNextIdentifier()
            throws AppIdentifiersException {
        
        // The manager is looked up lazily because this is a static method outside Spring wiring;
        // the check is not synchronized.
        if (mgr == null) {
            mgr = (AppIdentifiersManager) SpringApplicationContext.getBean("identifiersManager");
        }
        
        String result;
        // The lock is a string literal, which is interned, so tokenIDS and tokenBLACKLIST are the
        // same object and the two paths exclude each other.
        synchronized (tokenIDS) {
            if (singletonIDS == null) {
                // The persisted value is read only once per JVM; later calls increment the cached
                // copy.
                singletonIDS = mgr.getAppIdentifiers();
                
                if (singletonIDS == null) {
                    // First time for the ids manager, so start from the initial value.
                    singletonIDS = new AppIdentifiers();
                    singletonIDS.setContent(INIT_VALUE);
                    result = INIT_VALUE;
                } else {
                    String curValue = singletonIDS.getContent();
                    String nextValue;
                    try {
                        // Content that is missing or not a number restarts at INIT_VALUE; for
                        // example, "100005" becomes "100006".
                        nextValue = String.valueOf(Integer.parseInt(curValue) + 1);
                    } catch (Exception e) {
                        nextValue = INIT_VALUE;
                    }
                    singletonIDS.setContent(nextValue);
                    result = nextValue;
                }
            } else {
                String  curValue = singletonIDS.getContent();
                String nextValue;
                try {
                    nextValue = String.valueOf(Integer.parseInt(curValue) + 1);
                } catch (Exception e) {
                    nextValue = INIT_VALUE;
                }
                singletonIDS.setContent(nextValue);
                result = nextValue;
            }
            // The new value is saved before returning, on every call; if the save throws, the
            // in-memory value has still advanced.
            mgr.saveAppIdentifiers(singletonIDS);
        }
        
        return result;
    }

    /**
     * Get the blacklist object.
     * 
     * @return Object read from persistence.
     * @throws AppIdentifiersException If a new blacklist can't be saved to storage.
     */
    public static String getBlackList() throws AppIdentifiersException {
        
        if (mgr == null) {
            mgr = (AppIdentifiersManager) SpringApplicationContext.getBean("identifiersManager");
        }
        
        synchronized (tokenBLACKLIST) {
            AppIdentifiers blacklist = mgr.getAppIdentifiers(BLACKLIST);
            if (blacklist == null) {
                blacklist = new AppIdentifiers();
                // A missing blacklist is created empty and persisted, so later reads find it.
                blacklist.setContent("");
                mgr.saveAppIdentifiers(blacklist, BLACKLIST);
                return "";
            } else {
                return blacklist.getContent();
            }
        }
    }
    
    /**
     * Method to save the blacklist.
     * 
     * @param list List of black listed words.
     * @throws AppIdentifiersException If the blacklist object cannot be saved.
     */
    public static void saveBlackList(String list) throws AppIdentifiersException {
        
        if (mgr == null) {
            mgr = (AppIdentifiersManager) SpringApplicationContext.getBean("identifiersManager");
        }
        
        synchronized (tokenBLACKLIST) {
            AppIdentifiers blacklist = mgr.getAppIdentifiers(BLACKLIST);
            if (blacklist == null) {
                blacklist = new AppIdentifiers();
                blacklist.setContent(list);
                // A new blacklist is saved under the BLACKLIST name; an existing one is saved with
                // the single-argument method.
                mgr.saveAppIdentifiers(blacklist, BLACKLIST);    
            } else {
                blacklist.setContent(list);
                mgr.saveAppIdentifiers(blacklist);                    
            }
        }
    }
}
