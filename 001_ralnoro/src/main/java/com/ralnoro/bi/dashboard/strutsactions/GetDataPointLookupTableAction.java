/*
 * Prepares the data lookup page from the indicator form. It reads the indicatorConfig and
 * dataSourceCB entries of the DynaActionForm and appends an empty DashboardParam to the parameter
 * list of the definition's param set. It publishes the data source combo box model and renders the
 * appcontent page inside sas.basic_page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Sets up the data lookup attributes and forwards to the basic page
 * with the application content.
 */
public class GetDataPointLookupTableAction extends Action{
        
    public ActionForward execute(ActionMapping mapping, ActionForm form,           
        HttpServletRequest request, HttpServletResponse response) throws Exception {

      // Determine data model to manage
      DashboardServices svcs = DashboardServices.getInstance();
      svcs.getDashboardContext(request);
      
      
      DynaActionForm indicatorForm = (DynaActionForm)form;
      
      // The mapping must supply a DynaActionForm holding an indicatorConfig; a null config makes
      // the next line throw NullPointerException.
      IndicatorConfig indicatorConfig = (IndicatorConfig)indicatorForm.get("indicatorConfig");

      IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();
      List paramList = indicatorDef.getDashboardParamSet().getParams();
      //add blank
      paramList.add(new DashboardParam());


      DefaultComboBoxModel cb = (DefaultComboBoxModel) indicatorForm.get("dataSourceCB");
      
            
      
      // Both attributes refer to the same combo box model object.
      request.setAttribute("DATALOOKUP_IDs", cb);
      request.setAttribute("DATALOOKUP_NAMEs", cb);
           
      // The appcontent forward must be configured for this mapping, otherwise findForward returns
      // null and getPath throws.
      VisualsHelper.setContent(mapping.findForward("appcontent").getPath(), request);
      return StrutsHelper.forward(mapping,"sas.basic_page");
         
    }
}
