package com.ralnoro.bi.dashboard.runtime;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;

/**
 * A capability defines a runtime interaction, a link to a particular
 * resource, a dashboard element (e.g., poptext) supported by the runtime, or
 * a display type. By default, the capability is allowed; however, there is an
 * ability to specify what capabilities are allowed out of all defined capabilities.
 */

public class RuntimeCapability extends DashboardFrameworkEntity 
                               implements IRuntimeCapability
{
    /**
     * Every capability starts out allowed; only an explicit setAllowed(false) restricts it.
     */
    private boolean allowed = true;
    private String type;

    /** 
     * The types of capabilities
     * 
    */
    public static final String DISPLAY_TYPE = "displayType";
    public static final String INTERACTION = "interaction";
    /**
     * Unlike the other type values, this one is upper case, so comparisons against it must use
     * "LINK" exactly.
     */
    public static final String LINK = "LINK";
    public static final String PROPERTY = "property";
    public static final String DASHBOARD_ELEMENT = "dashboardElement";


    /**
     * Returns if this capability is allowed or not allowed.
     *
     * @return boolean Whether this capability is allowed.
     *  If true, then the capability is allowed; If false,
     *  then the capability is not allowed.
    */
    public boolean getAllowed(){
       return allowed;
    }

    /**
     * Returns the type of capability.
     *
     * @return String type The type of the capability.
     *  Valid values are: "displayType", "interaction",
     *  "LINK", "property" and "dashboardElement".
    */
    public String getType(){
       return type;
    }
	
    /**
     * Sets whether this capability is allowed.
     *
     * @param boolean allowed Whether this capability
     * is allowed.
     *
    */
    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Sets the type of the capability.
     *
     * @param String type This is the type of the
     * capability. Valid values are: "displayType", "interaction",
     * "LINK", "property" and "dashboardElement".
     *
    */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Changing this value makes previously serialized capabilities unreadable.
     */
    private static final long serialVersionUID = -912417537805465014L;
}
