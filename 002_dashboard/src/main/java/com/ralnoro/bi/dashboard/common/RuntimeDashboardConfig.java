package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;
import com.ralnoro.bi.dashboard.runtime.RuntimeDefinition;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;

import flex.messaging.io.BeanProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.apache.commons.lang.SerializationUtils;

/**
 * Definition of a runtime dashboard. This definition contains all of the 
 * components, which are contained in the base object class plus a name.
 * 
 */
public class RuntimeDashboardConfig extends BaseDashboardConfig {

    /**
     * serialVersion
     */
    private static final long serialVersionUID = 1L;

    /**
     * Access to the logging service.
     */
    private static Logger logger = Logger.getLogger(RuntimeDashboardConfig.class);
    
    /**
     * Name of the unique text to use for the runtime name.
     */
    private static final String RTN_NAME = "rtnname";
    
    /**
     * Runtime name text bundle.
     */
    private LocalizedTextBundle runtimeTextBundle = null;

    /**
     * Have we made sure the runtime name has been set up? We need to make sure 
     * we set up the name the first time anything tries to access it.
     */
    private boolean isRuntimeNameSet = false;

    /**
     * Keep the runtime text bundle out of bean proxy serialization.
     */
    static {
        // The ignored property name matches the
        // getRuntimeLocalizedTextBundle/setRuntimeLocalizedTextBundle pair, so the bundle is left
        // out when the bean proxy serializes this object.
        BeanProxy.addIgnoreProperty(RuntimeDashboardConfig.class, "runtimeLocalizedTextBundle");
    }    
    
    /**
     * Constructs a new runtime dashboard definition.
     */
    public RuntimeDashboardConfig() {
        super();
        // The bundle is created before any setter runs; the null checks in setRuntimeName and
        // getRuntimeName only matter if it is later cleared.
        this.runtimeTextBundle = new LocalizedTextBundle();
    }

    /**
     * Construct a runtime definition from a dashboard config.
     * 
     * @param baseConfig The designer configuration to initialize all of the values from.
     */
    public RuntimeDashboardConfig(BaseDashboardConfig baseConfig) {
        this();
        // The source is deep-copied first, so the lists and objects handed to the setters below
        // are not shared with the caller's configuration.
        baseConfig = (BaseDashboardConfig) SerializationUtils.clone(baseConfig);
        setId(baseConfig.getId());
        setName(baseConfig.getName());
        setLocation(baseConfig.getLocation());
        setDescription(baseConfig.getDescription());
        setVersion(baseConfig.getVersion());
        setDashboardTemplate(baseConfig.getDashboardTemplate());
        setDashboardTextProperties(baseConfig.getDashboardTextProperties());
        setDashboardTemplateLocation(baseConfig.getDashboardTemplateLocation());
        setGuid(baseConfig.getGuid());
        setIndicatorFrameOn(baseConfig.getIndicatorFrameOn());
        setIndicatorDefinitionLocations(baseConfig.getIndicatorDefinitionLocations());
        setInteractions(baseConfig.getInteractions());
        setRootLayoutElement(baseConfig.getRootLayoutElement());
        // This overridden setter already regenerates the runtime name, and it may load definitions
        // from the runtime manager when none are set yet.
        setRuntimeDefinitionLocations(baseConfig.getRuntimeDefinitionLocations());
        // Setting the definitions directly here replaces anything the locations setter loaded, so
        // the name is regenerated on the next line from the final list.
        setRuntimeDefinitions(baseConfig.getRuntimeDefinitions());
        setRuntimeName(generateDefaultRuntimeName());
        setTimestamp(baseConfig.getTimestamp());
    }
    
    /**
     * Set the runtime name for the default locale.
     */
    public void setRuntimeName(String name) {
        // This uses the JVM default locale, while getRuntimeName() reads with
        // DashboardUtil.getLocale(); the two can differ.
        setRuntimeName(Locale.getDefault(), name);
    }

    /**
     * Set the runtime name.
     */
    public void setRuntimeName(Locale locale, String name) {
        if (runtimeTextBundle != null) {
            runtimeTextBundle.setText(locale, RTN_NAME, name);
        }
    }

    /**
     * Get the string to represent the name of this runtime. The runtime name
     * is language sensitive, so get the name for the current locale.
     * 
     * @return The runtime name.
     */
    public String getRuntimeName() {
        return getRuntimeName(DashboardUtil.getLocale());
    }

    /**
     * Get the string to represent the name of this runtime. The runtime name
     * is language sensitive, so get the name for the given locale.
     * 
     * @return The runtime name.
     */
    public String getRuntimeName(Locale locale) {
        // The third argument to getText is passed as true for every locale lookup.
        return (runtimeTextBundle != null ? runtimeTextBundle.getText(locale, RTN_NAME, true) : null);
    }

    /**
     * Set the locations of the runtime definitions.
     * 
     * @param locations List of runtime definition locations.
     */
    @Override
    public void setRuntimeDefinitionLocations(List<ObjectLocation> locations) {
        super.setRuntimeDefinitionLocations(locations);
        // The name is rebuilt each time the locations change, so it stays in step with the
        // runtimes they point to.
        setRuntimeName(generateDefaultRuntimeName());
    }

    /**
     * Set the runtime name. For bean introspection, we have to create this method.
     * 
     * @param bean Ignored; the runtime name is generated instead.
     */
    @SuppressWarnings("unused")
    public void setRuntimeLocalizedTextBundle(LocalizedTextBundle bean) {
        // The incoming bundle is discarded; the name is only ever generated, and only once per
        // instance through this path or the getter.
        if (!isRuntimeNameSet) {
            setRuntimeName(generateDefaultRuntimeName());
            isRuntimeNameSet = true;
        }
    }
    
    /**
     * Get the runtime text bundle that has the runtime name in it. To allow for
     * the possibility that the dashboard configuration may have been initialized
     * from a collection of runtime definitions, make sure the runtime name has 
     * been set correctly.
     * 
     * @return TextBundle used for runtime name.
     */
    public LocalizedTextBundle getRuntimeLocalizedTextBundle() {
        // Objects filled by introspection may get their definitions without passing through the
        // constructor, so the name is built lazily on first access.
        if (!isRuntimeNameSet) {
            setRuntimeName(generateDefaultRuntimeName());
            isRuntimeNameSet = true;
        }
        return runtimeTextBundle;
    }

    /**
     * Generate the default name to use for the runtime.
     * Call this method when the initial runtime definitions gets set. This 
     * method needs to be set up to handle when the runtime definitions are 
     * set directly and when they are set indirectly. If they are set indirectly,
     * then we obtain the runtime manager from the spring 
     * application context and load all of the defined runtimes.
     * 
     * @return The default runtime name.
     */
    private String generateDefaultRuntimeName() {
        // An empty string is returned, never null, whenever no names can be found.
        String defaultName = "";
        
        // Definitions are only loaded from locations when none are set; already-set definitions
        // are never reloaded.
        if (getRuntimeDefinitions() == null) {
            if (getRuntimeDefinitionLocations() != null) {
                RuntimeManager runtimeManager = null;
                DashboardServices dashboardServices = null;
                DashboardContext adminContext = null;

                try {
                    runtimeManager = (RuntimeManager) SpringApplicationContext.getBean("runtimeManager");
                    dashboardServices = (DashboardServices) SpringApplicationContext.getBean("dashboardServices");
                } catch (Exception e) {
                    // If the Spring beans are not available, the name stays empty instead of
                    // failing construction.
                    return defaultName;
                }

                try {
                    adminContext = dashboardServices.getAdminDashboardContext();
                } catch (ContextCreationException e) {
                    logger.error("Failed to get context to read runtime names.", e);
                    return defaultName;
                }
                List<RuntimeDefinition> runtimes = new ArrayList<RuntimeDefinition>();
                for (ObjectLocation location : this.getRuntimeDefinitionLocations()) {
                    // Locations that resolve to null are skipped, so a stale location does not
                    // abort the rest.
                    RuntimeDefinition runtime = runtimeManager.getRuntime(adminContext, location);
                    if (runtime != null) {
                        runtimes.add(runtime);
                    }
                }
                
                // Loaded definitions are kept only when at least one resolved, so the definitions
                // stay null otherwise.
                if (runtimes.size() > 0) {
                    setRuntimeDefinitions(runtimes);
                }
            }
        }
        
        // No runtime definitions could be found, so there are no names to join.
        if (getRuntimeDefinitions() == null) {
            return defaultName;
        }
        
        // The TreeSet removes duplicate names and sorts them; for example, runtimes "B", "A", "B"
        // give "A, B".
        TreeSet<String> names = new TreeSet<String>();
        Iterator<RuntimeDefinition> runtimeIterator = getRuntimeDefinitions().iterator();
        while (runtimeIterator.hasNext()) {
            RuntimeDefinition runtime = runtimeIterator.next();
            names.add(runtime.getName());
        }
        if (names.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> nameIterator = names.iterator();
            while (nameIterator.hasNext()) {
                // The separator goes before every name except the first, so there is no trailing
                // comma.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(nameIterator.next());
            }
            defaultName = sb.toString();
        }
        
        return defaultName;
    }
}
