/*
 * Deletes a batch of range definitions whose ids arrive comma-separated in a request parameter. It
 * publishes the dashboard context on the request and returns early only when the context is
 * missing. Each id is looked up and handed to the range manager for deletion. No message is
 * produced for a failed or missing range. The action always forwards to EDITOR_DELETE_COMPLETE.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MultDeleteRangeAction extends Action
{
	public ActionForward execute( ActionMapping mapping,
									ActionForm baseForm,
									HttpServletRequest request,
									HttpServletResponse response ) throws Exception
	{



		
		// Obtain the dashboard context
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext ctx = svcs.getDashboardContext(request);
		request.setAttribute("DASHBOARD_CONTEXT", ctx);

		// Obtain the locale for error and waring messages
		if (ctx != null) ctx.getLocale();

		VisualsHelper.getMessages(request);
		

		String metrics = request.getParameter("_metricList");

		// Obtain range manager
		RangeManager rangeMgr = RangeManager.getInstance();

		// make sure our dashboard context is good
		if (ctx == null) {
			// EDITOR_ERROR_MSGS here holds a single plain string in a list, which is what the
			// completion page receives when the context cannot be found.
			ArrayList errMsgList = new ArrayList();
			errMsgList.add("DashboardContext is null");
			request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
			return (mapping.findForward("EDITOR_DELETE_COMPLETE"));
		}
		 
		String[] mArray = null;
		// There is no blank-list check here; trailing commas are dropped by split, and entries
		// keep any surrounding spaces.
		mArray=metrics.split(",");
		
		for(int m=0; m < mArray.length; m++){

	    	String str=mArray[m];

	    	// The lookup result goes to deleteRangeDef whether or not a range was found.
	    	RangeDefinition rf = rangeMgr.getRangeDef(str, ctx);

	    	// delete the range; failures are ignored
			try {
				// Because the catch is empty, one bad id does not stop the others from being
				// deleted, and the user is not told which ones failed.
				rangeMgr.deleteRangeDef(ctx, rf);
			} catch (Exception e) {
			}
			
		} // for loop

		return (StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE"));
	}
}
