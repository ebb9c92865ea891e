/*
 * Stand-in for the outside platform: its logoff endpoint in a web application (<root>/Logoff, <root>/logoff),
 * plain. It ends the platform session named by saspfs_sessionid (so it is unusable afterwards) and the caller's
 * HTTP session, and answers a logoff page.
 */
package com.ralnoro.webapp.logon;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoffServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        SessionContextInterface session = new SessionService().getSessionContext(req.getParameter("saspfs_sessionid"));
        if (session != null) {
            session.destroy();
        }
        HttpSession http = req.getSession(false);
        if (http != null) {
            http.invalidate();
        }
        resp.setContentType("text/html");
        resp.getWriter().println("<html><head><title>Logoff</title></head><body><p>"
                + (session != null ? "You have logged off." : "No session to log off.") + "</p></body></html>");
    }
}
