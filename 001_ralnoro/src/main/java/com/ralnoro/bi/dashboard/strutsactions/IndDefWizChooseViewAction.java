package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles getting ready for content of the Choose View step of
 * the Indicator Definition Wizard
 */
public class IndDefWizChooseViewAction extends Action {
  
  /**
   * Validates the definition from the form; on errors returns to the model step, otherwise saves
   * it as the working copy and shows the view step.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    // Determine data model to manage
    DashboardServices dashboardServices = DashboardServices.getInstance();
    DashboardContext context = dashboardServices.getDashboardContext(request);
    
    request.setAttribute("DASHBOARD_CONTEXT", context);
    
    DynaActionForm indDefForm = (DynaActionForm)form;

    IndicatorDefinition indDef = (IndicatorDefinition)indDefForm.get("indDef");

    // Determine manager layer to use
    IndicatorManager indicatorMgr = IndicatorManager.getInstance();
            
    // field validation
    List errMsgs = validateIndDef(indDef, indicatorMgr, context.getLocale());
    if (errMsgs != null) {
      // hand back to previous page with error messages
      request.setAttribute("EDITOR_ERROR_MSGS", errMsgs);
      // Errors send the user back to the model step so the messages show beside the fields they
      // concern.
      return mapping.findForward("IND_DEF_WIZ_CHOOSE_MODEL");
    }
    
    // if indDef is null go to edit error page
    if (indDef != null) {

        // save the working indicator definition
        indicatorMgr.saveWorkingIndicatorDef(context, indDef.getId(), indDef);

        List viewDefs = indicatorMgr.getIndicatorViewDefs(context);
        

        // Set up request attributes     
        request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
        request.setAttribute("EDITOR_INDICATOR_VIEW_DEF_LIST", viewDefs);
        
        return mapping.findForward("IND_DEF_WIZ_CHOOSE_VIEW");
    }
    
    // to the error page
    return mapping.findForward("EDITOR_ERROR_PAGE");
  }

  /*
   * null if no error or list of errors.
   */
  private List validateIndDef(IndicatorDefinition indDef, IndicatorManager mgr, Locale locale){
    
    ArrayList errMsgs = new ArrayList();
    if (indDef == null){
      errMsgs.add(DashboardUtil.getLocalizedString("IND_DEF_NULL.txt", locale));
    } else {
      // must have name
      String name = indDef.getName();
      if (name == null || name.trim().length() == 0){
        errMsgs.add(DashboardUtil.getLocalizedString("IND_DEF_NAME_REQUIRED.txt", locale));
      }
               
      // The uniqueness check takes no name argument, so it does not use the name read above.
      if (!mgr.isUniqueIndicatorDefinitionName()){
        errMsgs.add(DashboardUtil.getLocalizedString("IND_DEF_NAME_NON_UNIQUE.txt", locale));
      }
      
      //user must select model
      String modelId = (indDef.getIndicatorModelConfigLocation() != null ? indDef.getIndicatorModelConfigLocation().getPath() : null);
      if (modelId == null || modelId.trim().length() == 0){
        errMsgs.add(DashboardUtil.getLocalizedString("IND_DEF_MODEL_REQUIRED.txt", locale));
      }
      
    }
    // Returns null rather than an empty list, because the caller treats any non-null result as
    // failure.
    if (errMsgs != null && errMsgs.size() > 0){
      return errMsgs;
    }
    
    return null;
    
  }
}
