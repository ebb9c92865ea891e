/*
 * Stand-in for the outside platform: finds the key of the platform session a request belongs to (the session
 * kept in the HTTP session, else the saspfs_sessionid parameter).
 */
package com.ralnoro.svcs.webapp.servlet;

import com.ralnoro.services.session.SessionContextInterface;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebappServicesFacade implements WebappServicesFacadeInterface
{
    public static final String SESSION_ATTRIBUTE = "com.ralnoro.services.session.remote.SessionContextInterface";

    public String getSessionEntityKey(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        Object o = session == null ? null : session.getAttribute(SESSION_ATTRIBUTE);
        if (o instanceof SessionContextInterface) {
            try {
                return ((SessionContextInterface) o).getEntityKey();
            } catch (java.rmi.RemoteException e) {
                return null;
            }
        }
        if (o instanceof String) {
            return (String) o;
        }
        return request.getParameter("saspfs_sessionid");
    }
}
