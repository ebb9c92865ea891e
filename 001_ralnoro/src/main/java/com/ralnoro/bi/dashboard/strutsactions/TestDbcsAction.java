package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class for forwarding to the DBCS test page.
 */
public class TestDbcsAction extends Action {

    /**
     * This logger is not used by execute.
     */
    Logger logger = new Logger();

    /**
     * Forwards to the DBCS test page.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return forward, program steps forward to other components
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The form and request are ignored; this only forwards to the TEST_DBCS mapping.
        return mapping.findForward("TEST_DBCS");
    }

}
