package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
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
* IndDefWizConfigPrefsAction handles displaying the Indicator Definition
* Wizard page where the user will configure preferences.
* <p>
*/
public class IndDefWizConfigPrefsAction extends Action {

	/** Handle the configure prefs action. */
	public ActionForward execute (
			ActionMapping  mapping,
			ActionForm    baseForm,
			HttpServletRequest   request,
			HttpServletResponse  response )

	throws Exception {

		// get the DashboardContext
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext    ctx = svcs.getDashboardContext( request );
		// The context is published before the null check, so the error page gets it as well as the
		// wizard page.
		request.setAttribute("DASHBOARD_CONTEXT", ctx);
		
		// make sure the manager is initialized.
		IndicatorManager.getInstance();
		
		// get the form bean which contains the IndicatorDefinition
		DynaActionForm indDefForm = (DynaActionForm) baseForm;
		// A missing or unset indDef form property comes back as null and sends the user to the
		// error page instead of the preferences page.
		IndicatorDefinition indDef = (IndicatorDefinition) indDefForm.get("indDef");
		
		if (indDef == null){
			// the indDef was not provided. :(
			return mapping.findForward("EDITOR_ERROR_PAGE");
		}
		
		// The preferences page reads the definition under this attribute name.
		request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
				
		return mapping.findForward( "IND_DEF_WIZ_CONFIG_PREFS" );
		
	}

}
