/*
 * Prepares a range definition for preview: it decodes the request as UTF-8, gets the dashboard
 * context and puts it on the request, looks up the range named by EDITOR_RANGE_ID, and forwards to
 * the PREVIEW_RANGE view with the definition under RANGE_INTERVAL.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewRangeAction extends Action
{
	public ActionForward execute( ActionMapping mapping, ActionForm baseForm, HttpServletRequest request, HttpServletResponse response ) throws Exception
	{
		// The encoding must be set before any parameter is read, or the range id would be decoded
		// with the container default and non-ASCII ids would not match.
		request.setCharacterEncoding("UTF-8");
		
		DashboardServices dboardServices = DashboardServices.getInstance();
		DashboardContext ctx = dboardServices.getDashboardContext(request);
		
		ctx.getLocale();
		
		request.setAttribute( "DASHBOARD_CONTEXT", ctx );
					
		String rangeId = request.getParameter("EDITOR_RANGE_ID");
		RangeManager rm = RangeManager.getInstance();
		// Whatever the lookup returns, including null, is passed to the view unchanged.
		RangeDefinition rd = rm.getRangeDef(rangeId, ctx);
		request.setAttribute("RANGE_INTERVAL", rd);
		
		return mapping.findForward("PREVIEW_RANGE");
	}
}
