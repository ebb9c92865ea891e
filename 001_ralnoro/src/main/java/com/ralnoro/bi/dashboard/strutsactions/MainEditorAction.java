/*
 * Prepares the main dashboard editor page. It resolves the user's dashboard context and the
 * dashboard display config, and loads the list of dashboard configs. It checks whether the user
 * may create dashboards and stores all of these as request attributes for the view to read. It
 * then sets a localized page title, disables the menus and forwards through the mapping.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.framework.webapp.helpers.FrameworkHelper;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MainEditorAction extends Action
{
	public ActionForward execute(ActionMapping mapping, 
		ActionForm form, HttpServletRequest request, 
		HttpServletResponse response) throws Exception
	{

		//retrieve the dashboard context
		DashboardServices services = DashboardServices.getInstance();
		DashboardContext dc = services.getDashboardContext(request);
		DashboardManager dm = DashboardManager.getInstance();
		
		//retrieve the dashboard display config
		DashboardDisplayConfig ddc = dm.getDashboardDisplayConfig(dc,true);
		String selectDashboardId = request.getParameter("ddid");
		// The dashboard id comes from the "ddid" parameter when present, otherwise from a "ddid"
		// attribute set earlier in the same request.
		selectDashboardId = (selectDashboardId != null) ? selectDashboardId : (String)request.getAttribute("ddid");
		String selectedDboardId = (String)request.getAttribute("EDITOR_SELECTED_DASHBOARD_ID");
		// Storing the resolved id back as an attribute gives the view one place to read it,
		// whichever source supplied it.
		request.setAttribute("ddid",selectDashboardId);	

		request.setAttribute("DASHBOARD_DISPLAY_CONFIG_TO_EDIT", ddc);
		
		//config to edit
		List dboardsToEdit = dm.getDashboardConfigs(dc);
		request.setAttribute("DASHBOARD_CONFIG_LIST_EDIT", dboardsToEdit);

		//list of config to select for cloning
		List dboardsToSelect = dm.getDashboardConfigs(dc);
		request.setAttribute("DASHBOARD_CONFIG_LIST_READ", dboardsToSelect);
	
		// The check is wrapped as a Boolean because request attributes hold objects only.
		Boolean createAuth = new Boolean(dm.isDashboardCreateAuthorized(dc));
		request.setAttribute("EDITOR_IS_DASHBOARD_CREATE_AUTHORIZED", createAuth);
		
		
		// The context is exposed so the page can use the same per-user context that produced the
		// lists above.
		request.setAttribute("DASHBOARD_CONTEXT", dc);

		//set page title
		Locale locale = FrameworkHelper.getUserLocale(request);
		VisualsHelper.setPageTitle(DashboardUtil.getLocalizedString("MAIN_EDITOR.txt", locale), request);
		// Menus are disabled before forwarding so the editor page renders without them.
		MenuHelper.disableMenus(request);
		return StrutsHelper.forward(mapping, request);
	}
}
