/*
 * Prepares the Configure Links wizard step. It takes the working IndicatorDefinition from the
 * indDef form field, loads the indicator model for its model config, and gives the page the
 * model's merged metadata together with the definition. A missing definition, or any exception
 * while building the merged metadata, sends the user to the editor error page. Unlike the gauges
 * and info graphs steps, this action does not save the working definition.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelMetaData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles getting ready for content of the Configure Links step of 
 * the Indicator Definition wizard.
 */
public class IndDefWizConfigLinksAction extends Action {
    
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

      // Determine data model to manage
      DashboardServices dashboardServices = DashboardServices.getInstance();
      DashboardContext context = dashboardServices.getDashboardContext(request);
      request.setAttribute("DASHBOARD_CONTEXT", context);
        
      // Determine manager layer to use
      IndicatorManager.getInstance();
    
      DynaActionForm indDefForm = (DynaActionForm)form;
      IndicatorDefinition indDef = (IndicatorDefinition)indDefForm.get("indDef");    
        
      if (indDef == null) {
          return mapping.findForward("EDITOR_ERROR_PAGE");
      }
      
      IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
      // This call is outside the try, so its exceptions leave execute rather than leading to the
      // error page.
      IndicatorModel model = modelMgr.getModel(indDef.getModelConfig(), context, context, false);
      
      ModelMetaData modelMetaDataUnion = null;
      
      try {
        // A null model throws here and is caught like any other failure.
        modelMetaDataUnion = model.getUnionOfModelMetaData();
      }
      catch(Exception e) {
    	  // The caught exception is not passed on, so the error page gets no messages or exception
    	  // list from this action.
    	  return mapping.findForward(
  				"EDITOR_ERROR_PAGE");
      }      
      
      request.setAttribute("EDITOR_MODEL_META_DATA_UNION", modelMetaDataUnion);
      
      request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
        
      return mapping.findForward("IND_DEF_WIZ_LINKS"); 
          
    }

    
}
