package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles getting ready for content of the Choose Analytic Model step of
 * the Indicator Definition Wizard
 */
public class IndDefWizChooseModelAction extends Action {
  
  /**
   * Prepares the Choose Analytic Model step: loads the indicator definition named by indDefId and
   * the model configurations to choose from.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    // Determine data model to manage
    DashboardServices dashboardServices = DashboardServices.getInstance();
    DashboardContext context = dashboardServices.getDashboardContext(request);
    
    request.setAttribute("DASHBOARD_CONTEXT", context);

    //get current def from id param
    String indDefId = request.getParameter("indDefId");
    
    Map map = request.getParameterMap();
    // Logs the whole parameter map at debug level to help trace wizard requests.
    Logger.debug(this, "map: " + map);
    
    // Determine manager layer to use
    IndicatorManager indicatorMgr = IndicatorManager.getInstance();
    
    //get the indicator definition
    IndicatorDefinition indDef = indicatorMgr.getIndicatorDef(context, indDefId, true);
        
    IndicatorModelManager imMgr = IndicatorModelManager.getInstance();
    // The returned list is passed to the page as is; no null check is made here.
    List modelConfigs = imMgr.getIndicatorModelConfigs(context, false);

    // Set up request attributes     
    request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
    request.setAttribute("EDITOR_INDICATOR_MODEL_LIST", modelConfigs);
      
    return mapping.findForward("IND_DEF_WIZ_CHOOSE_MODEL");
      
  }

  
}
