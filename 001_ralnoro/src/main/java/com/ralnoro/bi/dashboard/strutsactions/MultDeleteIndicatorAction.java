/*
 * Deletes a batch of indicator definitions named in a comma-separated request parameter. It gets
 * the dashboard context and publishes it on the request. It returns early when the list is blank
 * or the context is missing; otherwise it looks up each name, checks delete authorization and
 * deletes the definition. Authorization refusals and delete failures become localized errors while
 * the loop moves on to the next name. Messages are saved to the request only if at least one error
 * occurred, and every path ends at the EDITOR_DELETE_COMPLETE forward.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MultDeleteIndicatorAction extends Action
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
		FrameworkHelper.getUserLocale(request);

		// create and save messages
		Messages messages = VisualsHelper.getMessages(request);
		

		// A missing parameter is turned into an empty string, so a null list and a blank list both
		// take the early return, which happens before the context is checked.
		String metrics = request.getParameter("_metricList");
		if(metrics == null)
		{
			metrics = "";
		}
	
		// make sure we have metrics selected
		if (metrics.trim().equals("")) {
			return (StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE"));
		}

		// Obtain Indicator manager
		IndicatorManager indicatorMgr = IndicatorManager.getInstance();

		// make sure our dashboard context is good
		if (ctx == null) {
			// On this path EDITOR_ERROR_MSGS holds a plain list of strings rather than a Messages
			// object.
			ArrayList errMsgList = new ArrayList();
			errMsgList.add("DashboardContext is null");
			request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);
			return (mapping.findForward("EDITOR_DELETE_COMPLETE"));
		}
		 
		String[] mArray = null;
		// String.split drops trailing empty entries and does not trim, so "a,b," gives "a" and
		// "b", while "a, b" gives "a" and " b", and the second name is looked up with its leading
		// space.
		mArray=metrics.split(",");
		
		boolean bErrorMsg = false;
		
	    for(int m=0; m < mArray.length; m++){
	    	String str=mArray[m];
	    	
	    	IndicatorDefinition indDef = indicatorMgr.getIndicatorDef(ctx, str);
	    	
	    	// delete the indicator
			if (indDef != null) {
				try {
					// Check for delete authorization
					if (indDef.isDeleteAuthorized(ctx))
					{
						indicatorMgr.deleteIndicatorDef(ctx, indDef);
					}
					else
					{// write error message 
						// The flag lets the loop keep going after a refusal and still report it
						// once the loop ends.
						bErrorMsg = true;
	    				messages.addError(RB.formatString("ItemDeleteAuthorizationError.txt",ctx.getLocale(),indDef.getName(ctx.getLocale()),ctx.getUserId()));
					}
				}
				catch (Exception ex) {			
					// write error message 
					bErrorMsg = true;
    				messages.addError(RB.formatString("ItemDeleteError.txt",ctx.getLocale(),(indDef==null?str:indDef.getName(ctx.getLocale())),ex.getLocalizedMessage()));
				}
			}
		} // for loop
	    
	    // saveMessages is called only when the flag is set, so a batch with no errors never calls
	    // it.
	    if (bErrorMsg)
	    {
		    VisualsHelper.saveMessages(request, messages);
			request.setAttribute("EDITOR_ERROR_MSGS", messages);
	    }

		return (StrutsHelper.forward(mapping, "EDITOR_DELETE_COMPLETE"));
	}
}
