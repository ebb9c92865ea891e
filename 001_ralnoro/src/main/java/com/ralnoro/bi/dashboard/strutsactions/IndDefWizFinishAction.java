package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * IndDefWizFinishAction handles saving the created Indicator Definition
 * as the final step in the Indicator Definition Wizard, and displaying
 * the GLOBAL_IND_CONFIG page.
 */
public class IndDefWizFinishAction extends Action {

	/** Handle the finish action. */
	public ActionForward execute (
			ActionMapping  mapping,
			ActionForm     baseForm,
			HttpServletRequest   request,
			HttpServletResponse  response )

	throws Exception {

		// get the DashboardContext
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext    ctx = svcs.getDashboardContext( request );
		request.setAttribute("DASHBOARD_CONTEXT", ctx);
		
		// get a pointer to the manager.
		IndicatorManager indicatorMgr = IndicatorManager.getInstance();
		
		// get the form bean which contains the IndicatorDefinition
		DynaActionForm indDefForm = (DynaActionForm) baseForm;
		IndicatorDefinition indDef = (IndicatorDefinition) indDefForm.get("indDef");
		
		if (indDef != null){
			String store = null;
			String targetStore = null;		
			// get the source store from the request
			String navStore = request.getParameter("NAV_SOURCE_STORE");
			
			// The working copy is saved under the definition's own id before the persistent save.
			// Both run before any attribute is set, so an exception from either skips the forward
			// entirely.
			indicatorMgr.saveWorkingIndicatorDef(ctx, indDef.getId(), indDef);
			indicatorMgr.saveIndicatorDef(ctx, indDef);
			
			// The literal text "null" is treated like a missing parameter. Both cases fall back to
			// the "global" store.
			if ((navStore != null) && !navStore.equals("null")){
				store = navStore;
				targetStore = navStore;
			}
			else{
				store = "global";
				targetStore = "global";
			}
			request.setAttribute("INDICATOR_CONFIG_STORE", store);
			request.setAttribute("INDICATOR_CONFIG_TARGET_STORE", targetStore);
			
			request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
	
			IndicatorConfig indicatorConfig = null;		
				
			// Only a context that may write the definition converts the configs that refer to it.
			// The saves above run either way.
			if (indDef.isWriteAuthorized(ctx)){
				// now convert all the indicatorconfigs that refer to this indicatordef
				indicatorMgr.transformIndicatorConfigsForDef(ctx, indDef);
			}
			
			// The definition's id is what goes under INDICATOR_CONFIG_TO_EDIT.
			request.setAttribute("INDICATOR_CONFIG_TO_EDIT", indDef.getId()); 
						
			return mapping.findForward( "GLOBAL_IND_CONFIG" );
		}
		// Reached only when the form holds no indDef, so nothing was saved.
		return mapping.findForward( "EDITOR_ERROR_PAGE" );
	}

}
