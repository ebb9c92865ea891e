/*
 * Starts the event generator in the background when the container loads this servlet, and answers
 * GET requests by including status.jsp. init reads the application-name parameter, takes the
 * configuration service from Spring, starts an EventGenInit thread and returns at once. That
 * thread polls for the application settings, initializes the DashboardServicesMock singleton with
 * them, stores the web application context on the servlet and calls completeInit. completeInit
 * initializes the EventGenerator, the request manager and the ref manager in that order, stopping
 * at the first failure. destroy shuts down whichever managers were obtained.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.DashboardException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.mock.DashboardServicesMock;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class EventGeneratorServlet extends ActionServlet {
	
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(EventGeneratorServlet.class);

	private ConfigurationServiceInterface configurationService;

	private WebApplicationContext webAppCtx = null;

	private EventCandidateRequestManager requestMgr = null;
	private EventCandidateRefManager refMgr = null;

	/**
	 * Set from the "application-name" init parameter and used by the init thread as the key for
	 * the settings lookup.
	 */
	private String compName = null;
	private UserContextInterface adminUC = null;
	private ServicesFacadeInterface services = null;

	/**
	 * @param adminUC the adminUC to set
	 */
	public void setAdminUC(UserContextInterface adminUC) {
		this.adminUC = adminUC;
	}

	/**
	 * @param services the services to set
	 */
	public void setServices(ServicesFacadeInterface services) {
		this.services = services;
	}

	public void setConfigurationService(
			ConfigurationServiceInterface configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * Must be set before completeInit, which passes this context to both managers' init calls; the
	 * init thread does this in that order.
	 */
	protected void setWebApplicationContext(WebApplicationContext ctx) {
		this.webAppCtx = ctx;
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/status.jsp");
		dispatcher.include(req, resp);
	}

	/*
	 * Waiting for WIP to initialize happens in a separate thread, so init() returns immediately.
	 */
	@Override
	public void init() {
		ServletContext ctx = getServletContext();
		compName = ctx.getInitParameter("application-name");
		// The container makes the servlet, so its setter is fed from the Spring context here.
		setConfigurationService((ConfigurationServiceInterface) SpringApplicationContext.getBean("configurationService"));
		System.out.println("\n*****************************\nInitializing Dashboard Event Generator\n*****************************");
		// The container is not held up by the waits below, but requests can reach this servlet
		// before the generator is ready.
		new EventGenInit(this, compName, configurationService, ctx).start();
	}
	
	/*
	 * Called from the init thread once the application settings are available.
	 */
	protected void completeInit(Properties props) {
		// Initialize the EventGenerator and the request and ref managers.
		// If any of them fails, report the error and stop initializing.
		EventGenerator eventGen = null;
		// EventGenerator.init may itself retry for about an hour; neither manager is touched
		// unless it succeeds.
		try {
			// Initialize the singleton EventGenerator instance
			eventGen = EventGenerator.getInstance();
			eventGen.init();
		}catch (Exception ex) {
			System.out.println("\nERROR in initializing EventGenerator: " + ex.getMessage());
			ex.printStackTrace();
			System.out.println("\n*****************************\nFAILED to initialize Dashboard Event Generator\n*****************************");
			return;
		}
		
		requestMgr = null;
		try {
			// Assigned before its init call, so if init throws, destroy still calls destroy on the
			// instance obtained.
			requestMgr = EventCandidateRequestManager.getInstance();
			requestMgr.init(webAppCtx);
		} catch (Exception ex) {
			System.out.println("\nERROR in initializing EventCandidateRequestManager: " + ex.getMessage());
			ex.printStackTrace();
			System.out.println("\n*****************************\nFAILED to initialize Dashboard Event Generator\n*****************************");
			return;
		}
		
		refMgr = null;
		try {
			refMgr = EventCandidateRefManager.getInstance();
			refMgr.init(webAppCtx);
		} catch (Exception ex) {
			System.out.println("\nERROR in initializing EventCandidateRefManager: " + ex.getMessage());
			ex.printStackTrace();
			System.out.println("\n*****************************\nFAILED to initialize Dashboard Event Generator\n*****************************");
			return;
		}
	}

	@Override
	public void destroy() {
		// Null checks cover the cases where the init thread stopped early or has not reached the
		// managers.
		if (requestMgr != null) {
			requestMgr.destroy();
		}
		if (refMgr != null) {
			refMgr.destroy();
		}
		super.destroy();
	}

	private class EventGenInit extends Thread {
	
		private ConfigurationServiceInterface configurationService;
		private String compName;
		private ServletContext servletContext;
		private EventGeneratorServlet servlet;
	
		public EventGenInit(EventGeneratorServlet servlet, String componentName, ConfigurationServiceInterface configService, ServletContext context) {
			this.servlet = servlet;
			this.compName = componentName;
			this.configurationService = configService;
			this.servletContext = context;
		}
	
		public void run() {
			try {
				Properties props;
				// Retries every 10 seconds for as long as getSettings throws. Thread.sleep sits in
				// the catch block, so its InterruptedException escapes this inner try and ends the
				// thread through the outer catch.
				while (true) {
					try {
						props = configurationService.getSettings(compName);
						break;
					} catch (Exception ex) {
						System.out.println("Dashboard EventGenerator is waiting for WIP to initialize before proceeding.");
						Thread.sleep(10000);
					}
				}
	
				// Initialize the application config properties or throw an exception
				try {
					// A null or empty result is turned into a DashboardException, which the catch
					// below logs as fatal, ending the thread without completing init.
					if ((props == null) || (props.isEmpty())) {
						throw new DashboardException("Application properties were not initialized properly: " + props);
					}
					AppConfigPropertiesWrapper wrappedProps = new AppConfigPropertiesWrapper(props);
					logger.info("EventGenerator initialization completed successfully.");
					
					DashboardServicesMock dsMock = null;
					try {
						dsMock = (DashboardServicesMock) DashboardServicesMock.getInstance();
						// The services singleton is initialized with the raw properties before
						// completeInit; if this fails, the thread prints the error and stops.
						dsMock.init(props);
					} catch (Exception ex) {
						System.out.println("\nERROR in initializing services: " + ex.getMessage());
						ex.printStackTrace();
						System.out.println("\n*****************************\nFAILED to initialize Dashboard Event Generator\n*****************************");
						return;
					}
					WebApplicationContext ctx = 
						WebApplicationContextUtils.getWebApplicationContext(servletContext);
					this.servlet.setWebApplicationContext(ctx);
					// completeInit runs on this thread, so the generator's retry loop blocks here
					// and not in the servlet's init.
					this.servlet.completeInit(wrappedProps);	
				} catch (Exception e) {
					logger.fatal("EventGenerator initialization failed.", e);
					return;
				}
			} catch (InterruptedException ie) {
				System.out.println("WaitForWip interrupted...");
			}
		}
	}
}
