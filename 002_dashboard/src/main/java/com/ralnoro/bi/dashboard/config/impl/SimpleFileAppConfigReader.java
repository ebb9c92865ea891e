package com.ralnoro.bi.dashboard.config.impl;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AbstractAppConfigReader;
import com.ralnoro.bi.dashboard.config.AppConfigException;
import com.ralnoro.bi.dashboard.config.DashboardProperties;
import com.ralnoro.services.user.UserContextInterface;

import java.util.Map;
import java.util.Properties;

/**
 * AppConfigReader for command-line solution stores that are not managed with the OMI configuration
 * service.  This class uses a simple set of properties.
 */
public class SimpleFileAppConfigReader extends AbstractAppConfigReader  {

    private static Logger logger = Logger.getLogger(SimpleFileAppConfigReader.class);

    private Properties properties  = null;

    /**
     * Set the properties to use to find where the solution store is located.
     * @param properties
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
    
    /**
     * Returns the properties object constructed from the properties.
     */
    public DashboardProperties readProperties(String applicationName) throws AppConfigException {
        DashboardProperties props = new SimpleFileProperties(properties);
        return props;
    }

    /**
     * This reader looks for the application root in the properties.
     * 
     * @return The value of the "&lt;key&gt;.Value" property, where key is the first property
     * whose value is the application name, or null if there is none
     */
    public String getApplicationRoot(String applicationName) throws AppConfigException {
        String appRoot = null;

        try {
            
            // Get the repository name
            if (properties.contains(applicationName)) {
            
                // Now find the root
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    // The first entry whose value matches wins. Hashtable iteration order is
                    // unspecified, so if several keys share this value, which one is used is
                    // arbitrary.
                    if (applicationName.equals(entry.getValue())) {
                        
                        // Yup, this is right
                        appRoot  = properties.getProperty((String) entry.getKey() + ".Value");                    
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("getApplicationRoot", e);
        }

        return appRoot;
    }

    /**
     * Returns an empty set of workspace server properties.
     * @return
     */
    public Properties getWorkspaceServerProperties (UserContextInterface metadataUserContext, String repository, String workspaceServerName) throws AppConfigException{
        return new Properties();
    }

    /**
     * Not used for this configuration.
     */
    public void setUpdateAlertsStatus(String status) throws AppConfigException {
    }

    public String getApplicationVersion(String applicationName) throws AppConfigException {
        return "4.31 M1";
    }
}
