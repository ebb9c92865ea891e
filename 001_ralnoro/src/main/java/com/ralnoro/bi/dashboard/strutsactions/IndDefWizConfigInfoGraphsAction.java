/*
 * Prepares the Configure Info Graphs wizard step. It reads the working IndicatorDefinition from
 * the indDef form field and its view definition. When the view has no info graph configs it jumps
 * straight to the links step. Otherwise it saves the definition as the working copy and gives the
 * page the portal Channel items and the definition. A missing definition or view definition leads
 * to the editor error page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles getting ready for content of the Configure Info Graphs step of 
 * the Indicator Definition Wizard.
 */
public class IndDefWizConfigInfoGraphsAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Determine data model to manage
        DashboardServices dashboardServices = DashboardServices.getInstance();
        DashboardContext context = dashboardServices.getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", context);
        
        // Channel items are fetched on every call, but only the info graphs page receives them.
        List channels = dashboardServices.getPortalItems(context, "Channel");    
        
        // Determine manager layer to use
        IndicatorManager indicatorMgr = IndicatorManager.getInstance();
    
        DynaActionForm indDefForm = (DynaActionForm)form;
        IndicatorDefinition indDef = (IndicatorDefinition)indDefForm.get("indDef");    
        
        if (indDef == null){
          return mapping.findForward("EDITOR_ERROR_PAGE");
        }
        
        IndicatorViewDefinition viewDef = indDef.getIndicatorViewDefinition();
        if (viewDef == null){
          return mapping.findForward("EDITOR_ERROR_PAGE");
        }
        
        List infoGraphs = viewDef.getInfoGraphConfigs();
                
        // Both a null and an empty list skip this step, and on that path the working definition is
        // not saved here.
        if (infoGraphs == null || infoGraphs.size() == 0){

          return mapping.findForward("IND_DEF_WIZ_LINKS"); 
        }
        else {

          // Storing the working copy here lets later wizard steps pick up the state as edited so
          // far.
          indicatorMgr.saveWorkingIndicatorDef(context, indDef.getId(), indDef); 
    
          // Set up request attributes    
          request.setAttribute("EDITOR_CHANNELS_LIST", channels);
          request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
        
          return mapping.findForward("IND_DEF_WIZ_CONFIG_INFO_GRAPHS");
        }
        

        
    }

    
}
