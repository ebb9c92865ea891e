/*
 * Looks up the working copy of an indicator definition by the "indDefId" request parameter and
 * hands it, with the dashboard context, to the wizard's global indicator configuration page.
 * Unlike the other wizard steps, it reads the definition from the manager rather than from a form
 * bean, and it forwards whatever the lookup returns without an error-page branch.
 */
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

/**
* IndDefWizGlobalIndConfigAction handles displaying the Global Indicator Configuration
* page using the working Indicator Definition.
*/
public class IndDefWizGlobalIndConfigAction extends Action {

	/** Handle the global IndConfig action. */
	public ActionForward execute (
			ActionMapping  mapping,
			ActionForm baseForm,
			HttpServletRequest   request,
			HttpServletResponse  response )

	throws Exception {

		// get the DashboardContext
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext    ctx = svcs.getDashboardContext( request );
		request.setAttribute("DASHBOARD_CONTEXT", ctx);

		String indDefId = request.getParameter("indDefId");

		// get a pointer to the manager.
		IndicatorManager indicatorMgr = IndicatorManager.getInstance();

		IndicatorDefinition indDef = null;
		// The id goes to the manager unchecked, so a request without "indDefId" passes null here.
		indDef = indicatorMgr.getWorkingIndicatorDef(ctx, indDefId);
		request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
		
		return mapping.findForward( "IND_DEF_WIZ_GLOBAL_IND_CONFIG" );
	}

}
