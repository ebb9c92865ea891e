/*
 * Collects the indicator definitions the dashboard context may edit, and whether it may create new
 * ones, and hands both, with the context, to the definitions editor page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IndicatorDefinitionsEditorAction extends Action {
  
/**
 *
 * Handle the action
 */
  public ActionForward execute(
    ActionMapping      mapping,
    ActionForm         form,
    HttpServletRequest request,
    HttpServletResponse response)
  throws Exception {

	// get the dashboard context
	DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext    ctx = svcs.getDashboardContext(request);
	request.setAttribute("DASHBOARD_CONTEXT", ctx);
    
    // get the singleton indicator manager
    IndicatorManager imgr = IndicatorManager.getInstance();

    // get a list of indicator def that may be edited
    List indicatorDefs = imgr.getIndicatorDefs(ctx);
        
    request.setAttribute("EDITOR_INDICATOR_DEF_LIST", indicatorDefs);
    
    // The permission is boxed as a Boolean because request attributes hold objects; the page reads
    // it under the key set next.
    Boolean createAuth = new Boolean(imgr.isIndicatorDefinitionCreateAuthorized(ctx));
    
    request.setAttribute("EDITOR_IS_INDICATOR_DEF_CREATE_AUTHORIZED", createAuth);
    
    // No branch leads to an error page; every request ends on the editor page.
    return mapping.findForward("EDITOR_INDICATOR_DEFINITIONS");
  }
}
