package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class for launching the troubleshooting page.
 */
public class TroubleshootAction extends Action {

    /**
     * This logger is not used by execute.
     */
    Logger logger = new Logger();

    /**
     * Launches the troubleshooting page.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return forward, program steps forward to other components
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // No state is set; the page is reached only through the EDITOR_TROUBLESHOOT_PAGE mapping.
        return mapping.findForward("EDITOR_TROUBLESHOOT_PAGE");

    }

}
