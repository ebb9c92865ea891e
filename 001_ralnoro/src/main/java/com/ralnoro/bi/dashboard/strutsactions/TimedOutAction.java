/*
 * Sends a session-timeout request to the portal by a browser redirect.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class for redirecting because the session timed out.
 */

public class TimedOutAction extends Action {

    /**
     * Redirects to the portal.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The path starts at the server root and is not prefixed with this application's context
        // path.
        response.sendRedirect("/Portal");

        // Null tells Struts the response is already complete.
        return null;
    }
    
}
