package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.audit.LogonAuditManager;
import com.ralnoro.bi.dashboard.cache.CacheFactory;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;

import javax.servlet.ServletContextEvent;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This is the Listener is configured to be loaded when the web application
 * starts up and it initializes the Spring ApplicationContext.  This listener
 * will load files identified by the <b>contextConfigLocation</b> param-value
 * specified in the <b>web.xml</b> file.
 */
public class ContextLoaderListener extends
		org.springframework.web.context.ContextLoaderListener {

	/**
	 * Starts the Spring context and makes it reachable through SpringApplicationContext
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		SpringApplicationContext.setContext(WebApplicationContextUtils.getWebApplicationContext(event.getServletContext()));
	}

	/**
	 * Shutdown any dependencies during web application destruction
	 */
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// shutdown any caching
		CacheFactory.shutdown();
		// shutdown the logon audit manager
		LogonAuditManager logonAuditManager = (LogonAuditManager)SpringApplicationContext.getBean("logonAuditManager");
		// Runs before the Spring context closes, because the bean is looked up through it.
		logonAuditManager.shutdown(event);
		super.contextDestroyed(event);
		SpringApplicationContext.setContext(null);
	}
	
	
}
