/*
 * Starts the dashboard application as a Struts ActionServlet: init runs the Struts setup, binds
 * the shared AppConfig instance and hands the rest of the work to a background thread. That thread
 * reads the configuration properties, stops if they hold errors, then initializes
 * DashboardServices and, in a fixed order, each manager bean looked up by name. The inner thread
 * reads the servlet's appConfig field, so that field must be set before the thread starts. Because
 * the work runs on its own thread, init returns before the dashboard is ready, and failures there
 * are only logged, never passed back to the container.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.audit.LogonAuditManager;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.config.AppConfigException;
import com.ralnoro.bi.dashboard.config.AppIdentifiersManager;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.contribution.ContributionManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.prompt.PromptManager;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.runtime.RuntimeManager;
import com.ralnoro.bi.dashboard.util.XmlUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;

/**
 * This is the main servlet for the SAS BI Dashboard portal.
 *
 */
public class DashboardServlet extends ActionServlet {

	private static final long serialVersionUID = 1L;	
	/**
     * Logging instance
     */
    private static Logger logger = Logger.getLogger(DashboardServlet.class);

    /**
     * Logged both when starting the thread fails in init and when the background initialization
     * throws.
     */
    private static final String FATAL_INIT_FAILURE = "FATAL ERROR - could not initialize SAS BI Dashboard.";
    private static final String ERROR_READ_APPCONFIG = "ERROR - failure in reading application configuration.";

    /**
     * Set in init before the thread starts; the non-static inner thread reads it through the
     * enclosing servlet instance, so a null here would make run fail at its first use.
     */
    private AppConfig appConfig;

    public void setAppConfig(AppConfig appConfig) {
    	this.appConfig = appConfig;
    }

    
    /**
     * Init method, called when the servlet is initialized
     * 
     * @throws ServletException
     */
    @Override
    public void init() throws ServletException {
        // The Struts ActionServlet setup runs first, before any dashboard-specific work.
        super.init();
        // The servlet is not a Spring bean, so it takes the application configuration bean itself.
        setAppConfig(AppConfig.getInstance());
        
        // This try covers only the logging, the context lookup and the thread start; errors inside
        // the thread's run never reach this catch.
        try {
            logger.debug("\n*****************************\n" +
                    "Initializing SAS BI Dashboard" +
                    "\n*****************************");

            ServletContext servletContext = getServletContext();
            
            // Start initialization of the BI Dashboard in a separate thread
            new DashboardInit(servletContext).start();

        } catch (Throwable e) {
            logger.error(FATAL_INIT_FAILURE, e);
            // Wrapping in ServletException makes the container treat the servlet as failed to
            // initialize, so it is not put into service.
            throw new ServletException(e);
        }
    }

    /**
     * This is the SAS BI Dashboard initialization thread, started during the
     * servlet's initialization. 
     */
    private class DashboardInit extends Thread {
        /**
         * Captured at construction so that run, on the other thread, can pass it to the
         * configuration reader and DashboardServices.
         */
        private ServletContext servletContext;

        public DashboardInit(ServletContext servletContext) {
            this.servletContext = servletContext;
        }

        @Override
        public void run() {
        	
        	Logger dashboardInitlogger = Logger.getLogger(DashboardInit.class);	
        	dashboardInitlogger.info("Logger has been initialized.");

            // Read the application configuration. On errors, the exception is logged at
            // this point. 
    		try {
    			// An AppConfigException is only logged here; whether to go on is decided by
    			// isErrorInProperties below, not by the exception itself.
    			appConfig.readAppConfigProperties(servletContext);
    			dashboardInitlogger.info("INFO - reading application configuration completed successfully.");
    		}
    		catch (AppConfigException e) {
    			dashboardInitlogger.error(e);
    		}

            // Terminate the initialization if the configuration has errors.
    		if (appConfig.isErrorInProperties()) {
                dashboardInitlogger.error(ERROR_READ_APPCONFIG);
                // Ending run here leaves DashboardServices and every manager uninitialized, while
                // the servlet itself stays in service.
                return;
            }
    		
            try {
                // write the list of parameters
            	dashboardInitlogger.debug("List of BI Dashboard application properties:\n" + appConfig.dumpProperties());
            	
                dashboardInitlogger.info("Initializing DashboardServices.");
            	// DashboardServices is initialized before initManagers runs, so every manager init
            	// comes after it.
            	DashboardServices ds = (DashboardServices) SpringApplicationContext.getBean("dashboardServices");
                ds.init(servletContext);
                dashboardInitlogger.info("DashboardServices has been initialized.");

                //
                // Initialize all manager classes
                //
                dashboardInitlogger.info("Initializing managers.");
                XmlUtil.getXsltVersion();
                // Any exception from a manager stops the sequence at that manager; the ones after
                // it in initManagers stay uninitialized.
                initManagers();
                dashboardInitlogger.info("Managers have been initialized.");
            
                dashboardInitlogger.info("Dashboard initialization completed successfully.");
                
            } catch (Exception e) {
            	// Only Exception is caught, so an Error thrown here ends the thread without this
            	// log entry.
            	dashboardInitlogger.fatal(FATAL_INIT_FAILURE,e);
            }
        }
    }
    
    /**
     * Manually initialize all SAS BI Dashboard manager classes.
     * 
     * @throws Exception
     */
    private void initManagers() throws Exception {

			// Each manager is fetched by bean name and cast, so a wrong name or type throws at
			// that step; init calls run strictly in the order written, one manager after another.
			CommonManager commonManager = (CommonManager) SpringApplicationContext.getBean("commonManager");
			commonManager.init();

			AppIdentifiersManager identifiersManager = (AppIdentifiersManager) SpringApplicationContext.getBean("identifiersManager");
			identifiersManager.init();

			PromptManager promptManager = (PromptManager) SpringApplicationContext.getBean("promptManager");
			promptManager.init();

			RuntimeManager runtimeManager = (RuntimeManager) SpringApplicationContext.getBean("runtimeManager");
			runtimeManager.init();
         
			DashboardManager dboardManager = (DashboardManager) SpringApplicationContext.getBean("dashboardManager");
			dboardManager.init();

			IndicatorManager indicatorManager = (IndicatorManager) SpringApplicationContext.getBean("indicatorManager");
			indicatorManager.init();

			PdvManager pdvManager = (PdvManager) SpringApplicationContext.getBean("pdvManager");
			pdvManager.init();

			IndicatorModelManager indicatorModelManager = (IndicatorModelManager) SpringApplicationContext.getBean("modelManager");
			indicatorModelManager.init();

			RangeManager rangeManager = (RangeManager) SpringApplicationContext.getBean("rangeManager");
			rangeManager.init();
		
			ContributionManager contributionManager = (ContributionManager) SpringApplicationContext.getBean("contributionManager");
			contributionManager.init();

			LogonAuditManager logonAuditManager = (LogonAuditManager) SpringApplicationContext.getBean("logonAuditManager");
			logonAuditManager.init();
                
    }



}
