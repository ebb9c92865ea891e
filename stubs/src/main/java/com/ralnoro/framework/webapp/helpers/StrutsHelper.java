/*
 * Stand-in for the outside platform: the Struts helper the actions return through. It forwards by the
 * mapping's own forwards: by a given name, or, when the action names none, by the mapping's "success"
 * forward or else the first forward the mapping declares.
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
        ActionForward forward = mapping.findForward("success");
        if (forward == null) {
            String[] names = mapping.findForwards();
            if (names != null && names.length > 0) {
                forward = mapping.findForward(names[0]);
            }
        }
        return forward;
    }
}
