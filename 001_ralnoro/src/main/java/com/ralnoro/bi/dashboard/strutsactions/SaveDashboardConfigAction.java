package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Save config to domain
 */

public class SaveDashboardConfigAction extends Action
{    
    /** Save the current config 
     */
    public ActionForward execute
	(ActionMapping mapping,
	 ActionForm abaseForm,
	 HttpServletRequest request,
	 HttpServletResponse response)
    throws Exception
    {    
	DashboardServices svcs = DashboardServices.getInstance(); // Access to Dashboard services
	DashboardContext ctx = svcs.getDashboardContext(request);
	DashboardManager mgr = DashboardManager.getInstance();
	request.setAttribute("DASHBOARD_CONTEXT", ctx);

	
	String command = request.getParameter("command");
	// A missing or empty command is treated as cancel, so a bare request saves nothing and leaves
	// the editor.
	if (command == null || command.length() == 0)
	    	command = "cancel";
	String noLayout = request.getParameter("_noLayoutTab");
	request.setAttribute("_noLayoutTab", noLayout);
	// Only a case-insensitive "true" turns on no-layout mode; any other value or no parameter
	// keeps the layout tab.
	boolean isNoLayout = noLayout != null && "true".equalsIgnoreCase(noLayout);
	
	if ("cancel".equals(command))
	{
	    	// this id may be passed from either of these parms in EDIT, both need passed back
	    	String dboardId = null, ddid = null;
	    	// The request parameter wins over a request attribute of the same name; both ids are
	    	// put back as attributes so the caller can reopen the same dashboard.
	    	dboardId = request.getParameter("DASHBOARD_CONFIG_TO_EDIT");
	    	if (dboardId == null) dboardId = (String)request.getAttribute("DASHBOARD_CONFIG_TO_EDIT");
	    	ddid = request.getParameter("ddid");
	    	if ( ddid == null) ddid = (String)request.getAttribute("ddid");
	    	request.setAttribute("DASHBOARD_CONFIG_TO_EDIT", dboardId);
	    	request.setAttribute("ddid", ddid);
	    
	    	// No-layout requests come from dashboard management and return there; all others
	    	// return to the portal.
	    	return StrutsHelper.forward(mapping, 
	    			isNoLayout ? "managedashboard.cancel" : "portal.return");
	}
	
    
	// which tab we were on?
	String curTab;
	if (isNoLayout) // without the layout tab only the indicator tab exists
	    	curTab = "indicator";
	else
	{
	    	curTab  = request.getParameter("selected_tab_page");
	    	if (curTab == null || curTab.length() == 0)
	    		curTab = "indicator";
	}
	
	
	// Any tab name other than "indicator" (compared without case) is treated as the layout tab.
	boolean isIndicator = "indicator".equalsIgnoreCase(curTab);

	Logger.debug(this, "SaveDashboardConfigAction");
	
	/*
	 * Build a dashboard configuration from the cached DashboardConfig object and the information provided
	 * in the dashboard editor's "General" and "Indicators" page tabs.
	 */
	
	DynaActionForm dashboardConfigForm = (DynaActionForm) abaseForm;
	Map map = dashboardConfigForm.getMap();  
	DashboardConfig dashboardConfig = (DashboardConfig) map.get("dashboardConfig");
 
	// if user pressed "ok", to take care of portal back dashboard, may need on any tab
	boolean isOK = 	"ok".equalsIgnoreCase(command);    
	// The indicator part is also validated and saved on "ok" from the layout tab, so pressing ok
	// on either tab stores the whole dashboard.
	if (isIndicator || isOK)
	{
	    	// get indicators
	    	String selectedIndicators = request.getParameter("selected_indicators");
	    	String[] indicatorIds = null;
	    	// With no selected_indicators parameter the stored indicator list is left unchanged;
	    	// an empty value clears it.
	    	if( selectedIndicators != null )
	    		indicatorIds = selectedIndicators.split( "," );
	
	     	if( indicatorIds != null )
	    	{
	    		ArrayList idList = new ArrayList();
	    		for(int i = 0; i < indicatorIds.length; i++)
	    		{
	    			// Empty pieces are dropped, so "a,,b," gives the list [a, b] and a lone ","
	    			// gives an empty list.
	    			if(indicatorIds[i].length() > 0)
	    			{
	    				idList.add(ObjectLocation.fromPath(indicatorIds[i]));
	    			}
	    		}
	    		dashboardConfig.setIndicatorDefinitionLocations( idList );
	    	}
	    
	    	// get name
	    	Locale locale = ctx.getLocale();
	    	String name = dashboardConfig.getName(locale);
	    	// A name made only of blanks counts as empty; nothing is saved and the editor reopens
	    	// with an error.
	    	if (name.trim().equals(""))
	    	{
		
	    		Messages messages = VisualsHelper.getMessages(request);
	    		messages.addError(RB.getString("Dashboardemptyrangename.txt", locale));
	    		VisualsHelper.saveMessages(request, messages);	   
	    		request.setAttribute("ERROR_DASHBOARD_CONFIG_NAME", name);
		    	request.setAttribute("ERROR_DASHBOARD_CONFIG_INDICATORS", dashboardConfig.getIndicatorDefinitionLocations());
	    		return StrutsHelper.forward(mapping, "edit");
	    	}

	    	// Width and height are only checked when the layout tab exists; zero, negative and
	    	// missing values are all rejected, and every failing dimension adds its own message.
	    	if (!isNoLayout) // not routed via Portal, got new width/height
	    	{
	    		boolean isDimensionError = false;
	    		Messages errMsgs = VisualsHelper.getMessages(request);
		
	    		DashboardDisplayConfig dashboardDisplayConfig = (DashboardDisplayConfig)map.get("dashboardDisplayConfig");
	    		Integer width = dashboardDisplayConfig.getWidth();
	    		if (width == null || width.intValue() <= 0)
	    		{
	    			isDimensionError = true;
	    			errMsgs.addError(RB.getString("WIDTH_INVALID_MSG.txt", locale));
	    		}
		
	    		Integer height = dashboardDisplayConfig.getHeight();
	    		if (height == null || height.intValue() <= 0)
	    		{
	    			isDimensionError = true;
	    			errMsgs.addError(RB.getString("HEIGHT_INVALID_MSG.txt", locale));
	    		}
		
	    		if (isDimensionError)
	    		{
	    			prepareForReEdit(request, ctx, dashboardConfig);
	    			VisualsHelper.saveMessages(request, errMsgs);
			    
	    			request.setAttribute("DASHBOARD_DISPLAY_CONFIG_TO_EDIT", dashboardDisplayConfig);
		    
	    			// page requires page title
	    			String newDashboard =  request.getParameter("newModel");
	    			boolean isNewDashboard = (newDashboard != null && "true".equalsIgnoreCase(newDashboard));
	    			if (isNewDashboard)
	    				VisualsHelper.setPageTitle(RB.getString("new.dashboard.txt", locale), request); 
	    			else
	    			{
	    				VisualsHelper.setPageTitle(RB.getString("EDIT_DASHBOARD.txt", locale), request); 
	    				VisualsHelper.setTitleAddOn(dashboardConfig.getName(locale), request);
	    			}
	    			MenuHelper.disableMenus(request);
	    			// Returns the mapping's default forward with the title set, so the same editor
	    			// page shows again with the entered values.
	    			return StrutsHelper.forward(mapping, request);
	    		}
	    	} 

		
	    	dashboardConfig.setName(locale, name); 
	    	try
	    	{
	    		// Without the right to create dashboards, the save needs an update-level fetch of
	    		// this id to succeed; otherwise nothing is saved and no error is shown.
	    		if (mgr.isDashboardCreateAuthorized(ctx)   
	    				|| mgr.getDashboardConfig(ctx, dashboardConfig.getLocation(), true) != null) 
	    		{	//... only if user may create dashboards, or can update (not just view) the dboard
	    			mgr.saveDashboardConfig(ctx, dashboardConfig);
	    		}
	    	}
	    	catch (DuplicateNameException dne)
	    	{
	    		Messages messages = VisualsHelper.getMessages(request);
	    		messages.addError(RB.formatString("error.duplicate.name.txt", locale, name));
	    		VisualsHelper.saveMessages(request, messages);   	    		
	    		// also for re-edit put name and selected indicators into request
		    	request.setAttribute("ERROR_DASHBOARD_CONFIG_NAME", name);
		    	request.setAttribute("ERROR_DASHBOARD_CONFIG_INDICATORS", dashboardConfig.getIndicatorDefinitionLocations());

	    		return StrutsHelper.forward(mapping, "edit");
	    	}
	    	catch (Exception e)
	    	{
	    		// report error to editor
	    		Logger.log(this, e);
	    		Messages messages = VisualsHelper.getMessages(request);
	    		messages.addError(
	    				RB.formatString("ItemEditError2.txt", locale,
	    						dashboardConfig.getName(), e.getLocalizedMessage()));
	    		VisualsHelper.saveMessages(request, messages);	   
	    		// also for re-edit put name and selected indicators into request
		    	request.setAttribute("ERROR_DASHBOARD_CONFIG_NAME", name);
		    	request.setAttribute("ERROR_DASHBOARD_CONFIG_INDICATORS", dashboardConfig.getIndicatorDefinitionLocations());
		    	// Unlike the duplicate-name case, the config id is also put back so the edit page
		    	// can reload this dashboard.
		    	request.setAttribute("DASHBOARD_CONFIG_TO_EDIT", dashboardConfig.getLocationPath()); // needed again for edit
		    	return StrutsHelper.forward(mapping, "edit");
	    	}
	}
	
	// adjust required ids and check if display config also needs saved
	request.setAttribute("DASHBOARD_CONFIG_TO_EDIT", dashboardConfig.getLocationPath()); // this is how it is expected to be when person invokes an edit
	// The display config is saved from the layout tab, or on "ok" when the layout tab exists; an
	// indicator-tab apply or an "ok" in no-layout mode skips it.
	if (!isIndicator || (isOK &&  !isNoLayout))
	{
	    	DashboardDisplayConfig displayConfig = (DashboardDisplayConfig) map.get("dashboardDisplayConfig");
	    	// Without portlet update rights the save is skipped, but the display id is still
	    	// returned so the editor keeps working.
	    	if (ctx.canUpdatePortlet())
	    		mgr.saveDashboardDisplayConfig(ctx, displayConfig);
	    	request.setAttribute("ddid", displayConfig.getLocationPath());
	}
    
	// only 'ok' leaves the editor, otherwise stay on the editor tabs
	if ("ok".equals(command))
	{
	    	// put config id into the request for the caller
	    	request.setAttribute("CM_DAVID", dashboardConfig.getLocationPath());
	    	return StrutsHelper.forward(mapping, 
	    		isNoLayout ? "managedashboard.ok" : "portal.return");
	}
	// Any command other than cancel or ok (an apply) saves and stays in the editor.
	return StrutsHelper.forward(mapping, "edit");
    }

    private void prepareForReEdit(HttpServletRequest request, DashboardContext ctx, DashboardConfig dboardConfig )
    {
    	
    	// Puts back every id and flag the edit page needs, since a failed check reopens the editor
    	// in this same request.
    	request.setAttribute("_noLayoutTab", request.getParameter("_noLayoutTab"));
    	request.setAttribute("DASHBOARD_CONFIG_TO_EDIT", dboardConfig);
    	DashboardConfigEditorAction.setDualListIndicators(request, ctx,dboardConfig);
    	request.setAttribute("ddid", request.getParameter("ddid"));
    	request.setAttribute("DASHBOARD_CONTEXT", ctx);
    	
    }
}
