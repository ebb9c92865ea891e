/*
 * Stand-in for the outside platform: the sign-on server (the "Logon Manager" registration), plain, in the
 * dashboard's process so the sessions it makes are the ones the dashboard finds. Logon.do (ux, px): a user of the
 * settings file with that user's password gets a new platform session and a redirect to the application named by
 * _sasapp with saspfs_sessionid=<session> in the query string; anything else gets the logon page again (no
 * redirect); the root shows that page. CAS protocol 2.0 for the middle tier: v1/tickets (username, password) grants a ticket-granting
 * ticket (201, Location), proxy (pgt, targetService) issues a proxy ticket for that user and service,
 * proxyValidate (ticket, service) validates it once.
 */
package com.ralnoro.webapp.logon;

import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.config.client.ConfigurationService;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogonServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /** Ticket-granting tickets: ticket -> user id. */
    private static final Map<String, String> GRANTING = new ConcurrentHashMap<String, String>();
    /** Proxy tickets not yet validated: ticket -> {user id, service}. */
    private static final Map<String, String[]> PROXY = new ConcurrentHashMap<String, String[]>();

    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        if (path.equals("/Logon.do") || path.equals("/") || path.equals("")) {
            logon(req, resp);
        } else if (path.equals("/v1/tickets") && "POST".equals(req.getMethod())) {
            String user = logonUser(req.getParameter("username"), req.getParameter("password"));
            if (user == null) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "logon refused");
                return;
            }
            String tgt = "TGT-" + UUID.randomUUID();
            GRANTING.put(tgt, user);
            resp.setStatus(HttpServletResponse.SC_CREATED);
            resp.setHeader("Location", req.getRequestURL() + "/" + tgt);
        } else if (path.equals("/proxy")) {
            // Takes any ticket-granting ticket as pgt and answers INVALID_REQUEST for an unknown
            // one, unlike CAS 2.0, which issues proxy tickets only from proxy-granting tickets and
            // answers BAD_PGT.
            String user = req.getParameter("pgt") == null ? null : GRANTING.get(req.getParameter("pgt"));
            String service = req.getParameter("targetService");
            if (user == null || service == null) {
                cas(resp, "<cas:proxyFailure code=\"INVALID_REQUEST\">no such proxy-granting ticket</cas:proxyFailure>");
                return;
            }
            String pt = "PT-" + UUID.randomUUID();
            PROXY.put(pt, new String[] { user, service });
            cas(resp, "<cas:proxySuccess><cas:proxyTicket>" + pt + "</cas:proxyTicket></cas:proxySuccess>");
        } else if (path.equals("/proxyValidate") || path.equals("/serviceValidate")) {
            String ticket = req.getParameter("ticket");
            String[] issued = ticket == null ? null : PROXY.remove(ticket);
            if (issued == null || !issued[1].equals(req.getParameter("service"))) {
                cas(resp, "<cas:authenticationFailure code=\"INVALID_TICKET\">ticket " + escape(ticket)
                        + " not recognized</cas:authenticationFailure>");
                return;
            }
            cas(resp, "<cas:authenticationSuccess><cas:user>" + escape(issued[0])
                    + "</cas:user></cas:authenticationSuccess>");
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private void logon(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        UserContextInterface uc = new UserService().logon(req.getParameter("ux"), req.getParameter("px"));
        if (uc == null) {
            resp.setContentType("text/html");
            resp.getWriter().println("<html><head><title>Logon</title></head><body><form method=\"post\" action=\"Logon.do\">"
                    + (req.getParameter("ux") != null ? "<p>The user ID or password is not valid.</p>" : "") + "<input name=\"ux\"/><input name=\"px\" type=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>");
            return;
        }
        String key = new SessionService().newSessionContext(uc).getEntityKey();
        String app = req.getParameter("_sasapp");
        String root = app == null ? null : new ConfigurationService().getRootUrl(app);
        if (root == null) {
            root = req.getRequestURL().substring(0, req.getRequestURL().length() - req.getRequestURI().length())
                    + req.getContextPath() + "/";
        }
        resp.sendRedirect(root + "?saspfs_sessionid=" + key);
    }

    /** The user id if the settings file holds that user with that password, else null. */
    private static String logonUser(String user, String password)
    {
        return user != null && new UserService().logon(user, password) != null ? user : null;
    }

    private static void cas(HttpServletResponse resp, String body) throws IOException
    {
        resp.setContentType("text/xml;charset=UTF-8");
        resp.getWriter().print("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">" + body
                + "</cas:serviceResponse>");
    }

    private static String escape(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
