/*
 * Starts the dashboard web application from a Struts action servlet. After the framework's own
 * init, a background thread fetches the application's settings from the injected configuration
 * service. It then configures logging, initialises the dashboard services singleton and then each
 * manager singleton in a fixed order, and optionally syncs indicator metadata. The configuration
 * service and the real shadow bridge are both injected through setters and must be present before
 * init runs; the bridge is needed only when SecurityEnabled is true. Failures after the framework
 * init are printed or logged rather than thrown, so startup can stop part way with some managers
 * uninitialised.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.xmlbind.DummyShadowObjectBridgeImpl;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridge;
import com.ralnoro.bi.dashboard.xmlbind.ShadowObjectBridgeImpl;
import com.ralnoro.framework.config.ConfigurationServiceInterface;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;

public class DashboardServlet extends ActionServlet {
    /**
     * Injected before init and handed to the startup thread, which asks it for the settings of the
     * component named by the application-name init parameter.
     */
    private ConfigurationServiceInterface configurationService;
    /**
     * Bridge used only when SecurityEnabled is true; it is set through the setter, which accepts
     * only the concrete implementation.
     */
    private ShadowObjectBridge shadowBridgeReal;
    /**
     * Bridge actually shared with every manager, chosen in initManagers: either shadowBridgeReal
     * or a fresh dummy implementation.
     */
    private ShadowObjectBridge shadowBridge;

    public void setConfigurationService(ConfigurationServiceInterface cs) {
        configurationService = cs;
    }

    public void setShadowBridge(ShadowObjectBridgeImpl sob) {
        shadowBridgeReal = sob;
    }

    /**
     * Runs the Struts initialisation first, then starts the dashboard setup on a separate thread
     * so this method returns without waiting for it; requests can therefore arrive before the
     * managers are ready.
     */
    public void init() throws ServletException {
        super.init();
        ServletContext ctx = getServletContext();
        String compName = ctx.getInitParameter("application-name");
        try {
            System.out.println("\n" +
                               "*****************************\n" +
                               "Initializing SAS BI Dashboard\n" +
                               "*****************************");
            // A missing application-name parameter gives a null component name, which is passed on
            // unchanged.
            new DashboardInit(compName, configurationService, ctx).start();
        } catch (Throwable e) {
            System.out.println("FATAL ERROR, could not get access to services: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Startup work carried out off the servlet's init thread; it calls the outer servlet's helpers
     * through DashboardServlet.this, and initManagers sets the outer shadowBridge field.
     */
    private class DashboardInit extends Thread {
        private String compName;
        private ConfigurationServiceInterface configurationService;
        private ServletContext servletContext;

        public DashboardInit(String cn, ConfigurationServiceInterface cs,
                             ServletContext sc) {
            this.compName = cn;
            this.configurationService = cs;
            this.servletContext = sc;
        }

        /**
         * Order matters: the log file is set up before anything is logged through Logger, and the
         * dashboard services are initialised before the managers, whose metadata sync reads the
         * admin context from those services.
         */
        public void run() {
            Properties props = null;
            try {
                // Any failure here, including a null configuration service, ends the thread after
                // a console message, and nothing else is initialised.
                props = configurationService.getSettings(compName);
            } catch (Exception e) {
                System.out.println("Call to WIP to fetch configuration properties failed.");
                return;
            }
            try {
                DashboardServices ds = DashboardServices.getInstance();
                // A null or empty result counts as a fatal setup error and is reported by the
                // catch below, before any manager is touched.
                if (props == null || props.isEmpty()) {
                    throw (new DashboardException("Application properties were not initialized properly."));
                }
                AppConfigPropertiesWrapper wrappedProps =
                    new AppConfigPropertiesWrapper(props);
                System.out.println("Attempting to initialize the logger.");
                // Messages before this point go to standard output; the log file is chosen here
                // from LogFile or DashboardConfig.
                DashboardServlet.this.initLogger(wrappedProps);
                com.ralnoro.bi.dashboard.common.Logger.info(this,
                                                        "Logger has been initialized.");
                
                // Dumps every setting at debug level, one name = value per line.
                com.ralnoro.bi.dashboard.common.Logger.debug(this,
                                                         "Properties from ConfigurationService:\n"
                                                         + DashboardServlet.this.prettyProps(wrappedProps));
                
                ds.init(wrappedProps, servletContext);
                DashboardServlet.this.initManagers(wrappedProps);
                com.ralnoro.bi.dashboard.common.Logger.info(this,
                                                        "Dashboard initialization completed successfully.");
            } catch (Exception e) {
                com.ralnoro.bi.dashboard.common.Logger.fatal(this,
                                                         "Dashboard initialization failed.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one name = value line per key held directly in the table; defaults chained behind the
     * Properties are not enumerated. Every key must be a String or the cast fails.
     */
    private String prettyProps(Properties p) {
        StringBuffer sb = new StringBuffer();
        Enumeration nameEnum = p.keys();
        while (nameEnum.hasMoreElements()) {
            String name = (String)nameEnum.nextElement();
            sb.append(name);
            sb.append(" = ");
            sb.append(p.getProperty(name));
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Points the logger at the log4j.config file under WEB-INF and at a log file taken from
     * LogFile. When LogFile is missing or empty, the log file defaults to logs/BIDashboardLog.txt
     * under the first DashboardConfig folder. Nothing is configured if log4j.config is absent or
     * no log file could be worked out.
     */
    private void initLogger(Properties props) {
        String log4j_props =
            getServletContext().getRealPath("/WEB-INF") + File.separator +
            "log4j.config";
        String logFile = props.getProperty("LogFile");
        if (logFile == null || "".equals(logFile)) {
            String dashboardConfig = props.getProperty("DashboardConfig");
            if (dashboardConfig != null && !dashboardConfig.equals("")) {
                // Only the first entry of the semicolon-separated list is used, without its
                // trailing separator. Example: "/opt/cfg/;/opt/more" becomes "/opt/cfg", giving
                // /opt/cfg/logs/BIDashboardLog.txt.
                int semicolon = dashboardConfig.indexOf(';');
                if (semicolon >= 0)
                    dashboardConfig = dashboardConfig.substring(0, semicolon);
                if (dashboardConfig.endsWith(File.separator))
                    dashboardConfig =
                            dashboardConfig.substring(0, dashboardConfig.length() - 1);
                String lfDir =
                    dashboardConfig.concat(File.separator + "logs");
                logFile =
                        lfDir.concat(File.separator + "BIDashboardLog.txt");
                System.out.println("BI Dashboard log file has not been specified, defaulting to " +
                                   logFile);
                try {
                    File lfDirFile = new File(lfDir);
                    // mkdir creates only the last level, so the logs folder appears only if the
                    // configuration folder already exists; on failure a message is printed but
                    // logFile keeps its value.
                    if (!lfDirFile.exists())
                        if (!lfDirFile.mkdir())
                            System.out.println("BI Dashboard log file cannot be created.  No logging will take place.");
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }
        
        String logLevelStr = props.getProperty("LogLevel");
        // LogLevel is passed through as read, possibly null.
        if (new File(log4j_props).exists() && logFile != null) {
            
            Logger.setLogfile(log4j_props, logFile);
            Logger.setLogLevel(logLevelStr);
        }
    }

    /**
     * Chooses the shadow bridge, then initialises the dashboard, indicator, Pdv, indicator model
     * and range managers in that order. All of them get the same bridge, metadata root folder,
     * admin and user groups and cache flag. The optional metadata sync runs last.
     */
    private void initManagers(Properties props) throws Exception {
        String shadowRoot = 
            props.getProperty("metadataRootFolder");
        String adminGroupName = props.getProperty("adminGroup");
        String userGroupName = props.getProperty("userGroup"); 
        String cacheOnStartStr = props.getProperty("buildObjectCacheOnStart");
        // Caching on start defaults to on. Any value starting with n or f in any case, such as
        // "No" or "FALSE", turns it off, while anything else, even "0", leaves it on.
        boolean cacheOnStart=true;
        if (cacheOnStartStr != null){
            cacheOnStartStr = cacheOnStartStr.toLowerCase();
            if (cacheOnStartStr.startsWith("n") || cacheOnStartStr.startsWith("f")){
                cacheOnStart=false;
            }
        } 
        
        String securityEnabled = props.getProperty("SecurityEnabled");
        // Only the word true, ignoring case, enables security. The injected bridge must then have
        // been set, and it is initialised with the settings and both group names before any
        // manager receives it.
        if ("true".equalsIgnoreCase(securityEnabled)) {
            shadowBridge = shadowBridgeReal;
            shadowBridge.init(props, adminGroupName, userGroupName);
        } else {
            // Without security every manager gets this new dummy bridge, and shadowBridgeReal is
            // not used.
            shadowBridge = new DummyShadowObjectBridgeImpl();
        }

        DashboardManager dboardManager = DashboardManager.getInstance();
        dboardManager.init(props, shadowBridge, shadowRoot,
                           adminGroupName, userGroupName,cacheOnStart);

        IndicatorManager indicatorManager = IndicatorManager.getInstance();
        indicatorManager.init(props, shadowBridge, shadowRoot,
                              adminGroupName, userGroupName, cacheOnStart);

        initPdvManager(props);

        IndicatorModelManager indicatorModelManager =
            IndicatorModelManager.getInstance();
        
        indicatorModelManager.init(props, shadowBridge, shadowRoot,
                                   adminGroupName, userGroupName,cacheOnStart);

        RangeManager rangeManager = RangeManager.getInstance();
        rangeManager.init(props, shadowBridge, shadowRoot,
                          adminGroupName, userGroupName, cacheOnStart);

        // if syncIndicatorModels == "true", sync everytime app is started
        // if syncIndicatorModels == "once", sync once then set "syncIndicatorModels" to false
        // anything else (like "false", or not set at all), do nothing
        String syncModels = props.getProperty("syncIndicatorModels");
        if ("true".equalsIgnoreCase(syncModels) ||
            "once".equalsIgnoreCase(syncModels)){
            Logger.info(this,"Beginning metadata synchronization");
            DashboardServices dboardServices = DashboardServices.getInstance();
            // Indicator models are synchronised before indicator configurations, both with the
            // admin dashboard context from the already initialised services.
            indicatorModelManager.syncIndicatorModels(dboardServices.getOmrAdminDashboardContext());
            indicatorManager.syncIndicatorsConfigs(dboardServices.getOmrAdminDashboardContext());
            if ("once".equalsIgnoreCase(syncModels)){
                // Writes false back to the stored application settings using the context from
                // getOmrAdminUC, so the next start skips the sync.
                dboardServices.setAppConfigProperty(dboardServices.getOmrAdminUC(), 
                                                    "syncIndicatorModels",
                                                    "false",
                                                    props);
            }
            Logger.info(this,"Ending metadata synchronization");
        }
    }
    
    /**
     * Collects the pdvHandlerConfigs subfolders that exist under each configured search folder, in
     * search order, and hands them with the settings to the Pdv manager.
     */
    private void initPdvManager(Properties props) throws IOException {
        PdvManager pdvMgr = PdvManager.getInstance();
        List dirs = DashboardUtil.getSearchOrder(props);
        List pdvHandlerDirs = DashboardUtil.getDirStrs("pdvHandlerConfigs", dirs);
        pdvMgr.init(pdvHandlerDirs, props);
    }

}
