/*
 * Stand-in for the outside platform: its security filter in front of the web services (/services/*). A request
 * with a ticket parameter has it validated by the sign-on server (the "Logon Manager" registration) through the
 * CAS client, for the request's URL without the ticket; a valid ticket gives the HTTP session that user's
 * platform session (made by trust of this middle tier), where the dashboard reads it
 * ("com.ralnoro.services.session.remote.SessionContextInterface"); a ticket that does not validate is refused
 * (401). Requests without a ticket pass as they are.
 */
package com.ralnoro.webapp.logon;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.authentication.helper.TrustedUserFactory;
import com.ralnoro.svcs.webapp.servlet.WebappServicesFacade;
import com.ralnoro.svcs.config.client.ConfigurationService;
import com.ralnoro.standins.StandInSettings;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.validation.Assertion;
import org.jasig.cas.client.validation.Cas20ProxyTicketValidator;

public class TicketSecurityFilter implements Filter
{
    private String logonApplication;

    public void init(FilterConfig config)
    {
        logonApplication = config.getInitParameter("logon-application");
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException
    {
        HttpServletRequest req = (HttpServletRequest) request;
        String ticket = req.getParameter("ticket");
        if (ticket == null) {
            chain.doFilter(request, response);
            return;
        }
        String user;
        try {
            Cas20ProxyTicketValidator validator =
                    new Cas20ProxyTicketValidator(new ConfigurationService().getRootUrl(logonApplication));
            validator.setAcceptAnyProxy(true);
            Assertion assertion = validator.validate(ticket, req.getRequestURL().toString());
            user = assertion.getPrincipal().getName();
        } catch (Exception e) {
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
            return;
        }
        HttpSession session = req.getSession(true);
        Object held = session.getAttribute(WebappServicesFacade.SESSION_ATTRIBUTE);
        try {
            if (!(held instanceof SessionContextInterface) || ((SessionContextInterface) held).isDestroyPending()
                    || !user.equals(((SessionContextInterface) held).getUserContext().getName())) {
                TrustedUserFactory users = new TrustedUserFactory(new UserService());
                users.setDomain(StandInSettings.get("services.authDomain"));
                session.setAttribute(WebappServicesFacade.SESSION_ATTRIBUTE, new SessionService().newSessionContext(users.create(user)));
            }
        } catch (Exception e) {
            throw new ServletException("no platform session for " + user, e);
        }
        chain.doFilter(request, response);
    }

    public void destroy()
    {
    }
}
