package com.ralnoro.bi.dashboard.config;

import com.ralnoro.services.user.UserContextInterface;

import java.util.Properties;

/**
 * Interface class for the reader that will be used to access configuration information from
 * the persistence layer.
 */
public interface AppConfigReader {

    /**
     * Read properties at the specified metadata location.
     * 
     * @param appConfigLocation Path of where to read the properties from, specified in terms of 
     * location full path URI.
     * 
     * @return Properties object stored at the specified location.
     * 
     * @throws AppConfigException If the properties cannot be read.
     */
    DashboardProperties readProperties(String appConfigLocation) throws AppConfigException;
    
    /**
     * Method to return the full path to a managed application's location in the metadata. 
     * 
     * @param appConfigLocation Path to a managed application.
     * 
     * @return Full path to a managed application location in metadata.
     * 
     * @throws AppConfigException If the application root cannot be read.
     */
    String getApplicationRoot(String appConfigLocation) throws AppConfigException;
    
    /**
     * Method to return the version of a managed application at the specified location.
     * 
     * @param appConfigLocation Path to a managed application.
     * 
     * @return Version of a managed application.
     * 
     * @throws AppConfigException If the info cannot be read.
     */
    String getApplicationVersion(String appConfigLocation) throws AppConfigException;

    /**
     * Method to get the workspace server properties.
     * 
     * @param userContext User context to use when executing the request. 
     * @param host Host name.
     * @param port Port. 
     * 
     * @return Properties object.
     * 
     * @throws AppConfigException If the properties cannot be read.
     */
    Properties getWorkspaceServerProperties(UserContextInterface userContext, String host, String port)
            throws AppConfigException;
    
    /**
     * Store information about the application we are deploying and its alerts status.
     * 
     * @param alertsEnabled Indicate whether the generation of alerts is enabled or not.
     *        Valid options are "true" or "false".
     * 
     * @throws AppConfigException If the info cannot be stored.
     */
    void setUpdateAlertsStatus(String alertsEnabled) throws AppConfigException;
}
