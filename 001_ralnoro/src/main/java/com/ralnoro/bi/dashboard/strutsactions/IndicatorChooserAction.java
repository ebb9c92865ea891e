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

/**
 * IndicatorChooserAction displays a page that allows the user to select one
 * of the indicator configurations.
 */
public class IndicatorChooserAction extends Action {

  /** Handle the chooser action. */
  public ActionForward execute (
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response
  )
  throws Exception {
  // get the DashboardContext
      DashboardServices svcs = DashboardServices.getInstance();
      // The list below holds only the configs this context can see across all folders.
      DashboardContext dashboardCtx = svcs.getDashboardContext(request);
    
  // get a pointer to the singleton indicator manager
    IndicatorManager imgr = IndicatorManager.getInstance();

  // get a list of the indicators that can be edited by the current dashboard context
    List indicatorConfigList = imgr.getIndicatorConfigsFromAllFolders(dashboardCtx);

  //give the list to the jsp    
    request.setAttribute("EDITOR_INDICATOR_LIST", indicatorConfigList);
    // The chooser page reads both the list and the context from request attributes.
    request.setAttribute("DASHBOARD_CONTEXT", dashboardCtx);

  // display the chooser page
    return mapping.findForward("EDITOR_INDICATOR_CHOOSER");
  }

}
