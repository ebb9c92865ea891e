package com.ralnoro.bi.dashboard.config;

/**
 * Interface for Dependency Injected Version of Dashboard Configuration Settings.
 *
 * Contract interface used to identify the supported configuration
 * keys/parameters which can be accessed.
 */
public interface AppConfigInterface {
    
    /**
     * Gets the Selected Cache Manager Classname/Key.
     * 
     * @return the Java Classname or Cache Key to the Cache Manager which will be
     * used to perform the cache operations.
     */
    String getSelectedCacheManager();

    /**
     * Gets the name of the assigned administrative group.
     * 
     * @return Name of the admin group.
     */
    String getMetadataAdminGroup();

    /**
     * Gets the name of the assigned user group.
     * 
     * @return Name of the user group.
     */
    String getMetadataUserGroup();
    
    /**
     * Gets the current Repository URI assigned
     * 
     * @return the URI of the Repository where this Dashboard Configuration
     * instances data is being persisted
     */
    String getRepository();
    
    /**
     * Gets the Configuration File System Folder filter.
     * 
     * @return the initial "system" folder filter for the purpose of loading system level
     * or base configuration metadata during initial start up of the dashboard. 
     */ 
    String getConfigSystemFolder();
    
    /**
     * Gets the Configuration Product System Folder filter.
     *
     * @return the secondary (products) "system" folder filter for the purpose of loading system
     *  level or product-specific configuration metadata during initial start up of the
     *  dashboard.
     */     
    String getConfigProductsFolder();

    /**
     * Gets the current application level filter for the purpose of loading end-user
     * level dashboard metadata during initial start up of the dashboard.
     * 
     * @return the folder filter for the purpose of loading user level (and related group
     * level) configuration metadata during initial start up of the dashboard.  
     */
    String getConfigUsersFolder();

    /**
     * Gets the current application level filter for the purpose of loading system-level
     * dashboard metadata cache during initial start up of the dashboard.
     * 
     * @return the folder filter for the purpose of loading system-level (and related group
     * level) configuration metadata into memory cache.  
     */
    String getConfigEventGenSystemFolder();

    /**
     * Gets the current application Security Setting
     * 
     * @return Whether security is enabled.
     */
    boolean isSecurityEnabled();

    /**
     * Gets the default xml character set encoding for the dashboard XML files
     * 
     * @return The string representation of the default character set encoding.
     */
    String getXmlCharEncoding();

    /**
     * Gets the name of the Metadata Server
     * 
     * @return the name of the metadata server
     */
    String getMetaserver();
    
    /**
     * Gets the Sufficiency time (in millis) by which we consider the userDataCache as current.
     * 
     * @return the time (in millis) by which we consider the userDataCache as current.
     */
    long getUserDataLatencyTolerance();
    
    /**
     * Gets the Sufficiency time (in millis) by which we consider the configDataCache as current.
     * 
     * @return the time (in millis) by which we consider the configDataCache as current.
     */
    long getConfigDataLatencyTolerance();
}
