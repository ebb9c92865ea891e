/*
 * Stand-in for the outside platform: the Struts helper the actions return through. It forwards by the
 * mapping's own forwards: by the name the action gives, or, when the action names none, by the mapping's
 * "success" forward; a mapping without one gets no forward (the action has written or redirected the
 * answer itself).
 */
package com.ralnoro.framework.webapp.helpers;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class StrutsHelper
{
    private StrutsHelper()
    {
    }

    public static ActionForward forward(ActionMapping mapping, String name)
    {
        return mapping.findForward(name);
    }

    public static ActionForward forward(ActionMapping mapping, HttpServletRequest request)
    {
        return mapping.findForwardConfig("success") == null ? null : mapping.findForward("success");
    }
}
