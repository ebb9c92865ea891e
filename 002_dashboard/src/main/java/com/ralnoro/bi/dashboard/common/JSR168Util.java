/*
 * Resolves the caller's session context for a dashboard request through one shared instance. The
 * session id is read from the "saspfs_sessionid" request header, or from a request parameter of
 * the same name when the header is absent. The id is passed to a session service that is looked up
 * from the Spring application context on first use and then kept in a field. A RemoteException
 * from the service is printed and yields a null context.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;

public class JSR168Util {

	/**
	 * Filled on the first call to getSessionService and reused afterwards.
	 */
	private SessionServiceInterface localSessionService = null;

	private static JSR168Util singleton = new JSR168Util();
	
	private JSR168Util(){
	}
	
	public static JSR168Util getInstance(){
		return singleton;
	}
	
	private SessionServiceInterface getSessionService() {
		if (localSessionService == null) {
			ApplicationContext appContext = SpringApplicationContext.getContext();
			localSessionService = (SessionServiceInterface) appContext.getBean("localSessionService");	
			// If the bean comes back null, the parent context is asked for the same bean name.
			if ( localSessionService==null ) {
				localSessionService = (SessionServiceInterface) appContext.getParent().getBean("localSessionService");
			}
		}
		return localSessionService;
	}		
	
	public String getSessionKey(DashboardContext ctx) {
		HttpServletRequest req = ctx.getHttpServletRequest();
		String sessionId = req.getHeader("saspfs_sessionid");
		// The header wins; the parameter is read only when the header is missing, and with neither
		// present the id is null.
		if (sessionId==null) {
			sessionId = req.getParameter("saspfs_sessionid");
		}
		return sessionId;		
	}
	
	public SessionContextInterface getSessionContext(DashboardContext ctx) {
		HttpServletRequest req = ctx.getHttpServletRequest();
				
		String sessionId = req.getHeader("saspfs_sessionid");
		if (sessionId==null) {
			sessionId = req.getParameter("saspfs_sessionid");
		}
		SessionServiceInterface sessionService = getSessionService();
		SessionContextInterface sessionContext = null;
		try {
			sessionContext = sessionService.getSessionContext(sessionId);
		} catch (RemoteException e) {
			// The stack trace is printed and null is returned, so callers must handle a null
			// context.
			e.printStackTrace();
		}
		return sessionContext;
	}
	
	/**
	 * Same service lookup as the request-based overload, but with an id the caller already has.
	 */
	public SessionContextInterface getSessionContext(String sessionId) {
		SessionServiceInterface sessionService = getSessionService();
		SessionContextInterface sessionContext = null;
		try {
			sessionContext = sessionService.getSessionContext(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return sessionContext;
	}
	
}
