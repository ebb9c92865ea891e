/*
 * Stand-in for the outside platform: the web framework's directive dispatcher (/Director), plain. The request's
 * _directive names the action or servlet that handles it in this web application (settings
 * director.directive.<name>=<path>); the request goes there with all its parameters. An unknown directive
 * answers 404.
 */
package com.ralnoro.webapp.director;

import com.ralnoro.standins.StandInSettings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DirectorServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String directive = req.getParameter("_directive");
        String target = directive == null ? null : StandInSettings.get("director.directive." + directive);
        if (target == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "unknown directive " + directive);
            return;
        }
        req.getRequestDispatcher(target).forward(req, resp);
    }
}
