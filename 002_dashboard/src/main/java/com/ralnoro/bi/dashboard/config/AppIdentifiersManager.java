package com.ralnoro.bi.dashboard.config;

import com.ralnoro.bi.dashboard.common.AbstractDashboardFrameworkManager;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.persistence.LocalStore;
import com.ralnoro.bi.dashboard.persistence.LocalStoreException;

/**
 * Manager class for the dashboard identifier file.
 */
public class AppIdentifiersManager extends AbstractDashboardFrameworkManager {
    
    /**
     * Access to the logging service.
     */
    private static Logger logger = Logger.getLogger(AppIdentifiersManager.class);
    
    /**
     * Dashboard Identifiers Store.
     */
    private LocalStore identifiersStore = null;

    /**
     * Dependency injected configuration of the identifiersStore.
     * @param store Store to use for persistence of the identifiers object.
     */
    public void setIdentifiersStore(LocalStore store) {
        identifiersStore = store;
    }

    /**
     * Get the identifiers store.
     * @return Store to use for persistence of the identifiers object.
     */
    public LocalStore getIdentifiersStore() {
        return identifiersStore;
    }

    /**
     * Spring initialization method.
     * @throws Exception If the identifiers manager fails to initialize.
     */
    public void init() throws Exception {
        logger.info("Initializing identifiers manager.");
        // The object class must be set before init so the store reads and writes AppIdentifiers
        // objects.
        identifiersStore.setObjectClass(AppIdentifiers.class);
        identifiersStore.init();
        
        logger.info("Identifiers manager has been initialized.");
    }

    /**
     * Method to save the identifiers object.
     * @param ids Object to save.
     * 
     * @throws AppIdentifiersException If the identifiers object cannot be saved.
     */
    public void saveAppIdentifiers(AppIdentifiers ids)
            throws AppIdentifiersException {

        try {
            // Saves always use the admin context, whatever the user of the calling request.
            identifiersStore.saveObject(dashboardSvc.getAdminDashboardContext(), ids);
        } catch (LocalStoreException soe) {
            // Store failures are wrapped, and the original message is copied into the new one.
            throw new AppIdentifiersException("AppIdentifiersException: " + soe.getMessage(), soe);
        } catch (ContextCreationException e) {
            throw new AppIdentifiersException("Failed to obtain admin user context to save identifiers.", e);
        }
    }

    /**
     * Method to save an identifiers object under the given name.
     * 
     * @param ids Object to save.
     * @param objectName Object name to use when saving the identifiers object.
     * 
     * @throws AppIdentifiersException If the identifiers file cannot be saved.
     */
    public void saveAppIdentifiers(AppIdentifiers ids, String objectName)
            throws AppIdentifiersException {
        
        try {
            // The object is stored at the path made from objectName instead of the store's default
            // location.
            identifiersStore.saveObject(dashboardSvc.getAdminDashboardContext(), ids, ObjectLocation.fromPath(objectName));
        } catch (LocalStoreException soe) {
            throw new AppIdentifiersException("AppIdentifiersException: " + soe.getMessage(), soe);
        } catch (ContextCreationException e) {
            throw new AppIdentifiersException("Failed to obtain admin user context to save identifiers.", e);
        }
    }

    /**
     * Method to read the AppIdentifiers object from persistence.
     * When none is stored yet, null is returned and the calling method can initialize the
     * AppIdentifiers and store them.
     * 
     * @return AppIdentifiers object read from persistence. Null if none is stored.
     * 
     * @throws AppIdentifiersException If the identifiers object cannot be read.
     */
    public AppIdentifiers getAppIdentifiers() throws AppIdentifiersException {
        
        AppIdentifiers ids = null;
        try {
            // The read uses the fixed name "IDS" through AppIdentifiers.NAME.
            ids = (AppIdentifiers) this.identifiersStore.getObject(dashboardSvc.getAdminDashboardContext(),
                    ObjectLocation.fromPath(AppIdentifiers.NAME), true);
        } catch (LocalStoreException soe) {
            throw new AppIdentifiersException("Failed to read AppIdentifiers at location: " + AppIdentifiers.NAME, soe);
        } catch (ContextCreationException e) {
            throw new AppIdentifiersException("Failed to obtain admin user context to read AppIdentifiers at location: "
                    + AppIdentifiers.NAME, e);
        }
        return ids;
    }

    /**
     * Method to read an AppIdentifiers object from a named file in persistence.
     * This method will return null if no such AppIdentifiers is stored.
     * 
     * @param objectName AppID object name to read.
     * 
     * @return Requested AppIdentifiers object, null if none is stored.
     * 
     * @throws AppIdentifiersException If the AppIdentifiers object cannot be read.
     */
    public AppIdentifiers getAppIdentifiers(String objectName) throws AppIdentifiersException {
        
        AppIdentifiers ids = null;
        
        try {
            // The third argument to getObject is passed as true, the same as in the no-argument
            // read.
            ids = (AppIdentifiers) identifiersStore.getObject(dashboardSvc.getAdminDashboardContext(),
                    ObjectLocation.fromPath(objectName), true);
        } catch (LocalStoreException soe) {
            throw new AppIdentifiersException("Failed to read AppIdentifiers at location: " + objectName, soe);
        } catch (ContextCreationException e) {
            throw new AppIdentifiersException("Failed to obtain admin user context to read AppIdentifiers at location: " + objectName, e);
        }
        
        return ids;
    }
}
