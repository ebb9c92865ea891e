/*
 * Fills the "indicatorConfig" and "localizedTextList" form properties with the user-store
 * indicator configuration named by the request. reset takes the id from "id", or from
 * "INDICATOR_CONFIG_TO_EDIT" when "id" is missing. It loads the configuration through the manager
 * and takes its texts for the context's locale. Failures are logged, not thrown, so the form can
 * stay without a configuration.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.nls.LocalizedTextList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorActionForm;

/**
 * IndicatorDynaActionForm populates the IndicatorConfig object of the
 * dyna form.
 */
public class IndicatorDynaActionForm extends DynaValidatorActionForm {
  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    Logger.debug(this, "IndicatorConfigDynaActionForm called");
    super.reset(mapping, request);
    try {
      DashboardServices svcs        = DashboardServices.getInstance();
      DashboardContext ctx          = svcs.getDashboardContext( request );
      IndicatorManager indicatorMgr     = IndicatorManager.getInstance();

      String id = request.getParameter("id");
      if(id == null) {
          // fall back to the id passed under the config-to-edit name.
          id = request.getParameter("INDICATOR_CONFIG_TO_EDIT");
      }
      // The store is fixed to "user"; it feeds only the debug line and the store set on a
      // configuration found by the second lookup.
      String store = "user";

      Logger.debug(this, "IndicatorConfigDynAction: id: " + id + ", store: " + store);
        
      IndicatorConfig indConf = indicatorMgr.getUserIndicator(ctx, ObjectLocation.fromPath(id));
      
	  if (indConf == null){
		// Existing not editable - get a saveAs copy
		Logger.debug(this,"Calling getIndicatorConfigToSaveAs");
		indConf = indicatorMgr.getUserIndicator(ctx, ObjectLocation.fromPath(id));
		indConf.setStore(IndicatorConfig.STORE.getEnum(store));
	  }
      
      
      Logger.debug(this, "Setting indicatorConfig: " + indConf);
      if(indConf == null) {
        // This exception is caught by the catch at the end of reset, so it only produces a log
        // entry.
        throw new IllegalStateException("Couldn't find indicatorConfig for id: " + id);
      }

      set("indicatorConfig", indConf);

      if (indConf != null){
        LocalizedTextList textList = indConf.getLocalizedTextBundle().getLocalizedTextList(ctx.getLocale());
        
        set("localizedTextList", textList);
      }
    }
    catch (Exception e) {
      Logger.log(this, e);
    }
  }

}
