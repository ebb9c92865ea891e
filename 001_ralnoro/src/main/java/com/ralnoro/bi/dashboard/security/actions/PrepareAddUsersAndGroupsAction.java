package com.ralnoro.bi.dashboard.security.actions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.security.forms.AddUsersAndGroupsForm;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Prepares the add users and groups page.
 * 
 */
public class PrepareAddUsersAndGroupsAction extends Action {
	private static final String RB_KEY = "PrepareAddPermissionsAction.";
	private static final String PERSON = "person";
	private static final String GROUP = "group";

	/**
	 * This method will initialize the AddUsersAndGroupsForm for
	 * AddUsersAndGroupsAction. Also extracts a comma-delmited list of subscriber
	 * ids from the http request and then puts each into the inititial subscriber map
	 * in the form.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The ActionForm of the form that populates this request.
	 * @param request
	 *            The HTTP Request we are processing.
	 * @param response
	 *            The HTTP Response we are processing.
	 * @return The forward that tells Struts where to send the user next.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
					HttpServletRequest request, HttpServletResponse response) throws Exception {
		AddUsersAndGroupsForm permForm = (AddUsersAndGroupsForm) form;
		// Flags that the form was already initialized earlier, so an incoming subscribers list
		// must reset it again before use.
		boolean doInitialize = true;
		if (!permForm.isInitialized()) { 
			permForm.setSearch("");
			permForm.setGroups(true);
			permForm.setUsers(true);
			permForm.setInitialized(true);
			permForm.resetOriginalMap();
			permForm.resetDisplayMap();
			permForm.resetCummulativeMap();
			doInitialize = false;
		}
		// A comma-delimited list of prefixed ids, e.g. "person_jdoe,group_admins"; each goes into
		// the original map keyed by the full id with the text after the first underscore as value.
		String initSelected = request.getParameter("subscribers");
		if (initSelected != null) {
			if (doInitialize) { 
				permForm.setSearch("");
				permForm.setGroups(true);
				permForm.setUsers(true);
				permForm.resetOriginalMap();
				permForm.resetDisplayMap();
				permForm.resetCummulativeMap();
			}
			String[] selectArray = initSelected.split(",");
			for (int i = 0; i < selectArray.length; i++) {
				String selected = selectArray[i];
				// Empty entries from leading, trailing or doubled commas are skipped.
				if (selected.length() > 0) { 
					permForm.putIntoOriginalMap(selected, 
						selected.substring(selected.indexOf("_")+1));
				}
			}
		}
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext ctx = svcs.getDashboardContext(request);
		VisualsHelper.setPageTitle(RB.getString(
						RB_KEY + "pageTitle.txt", ctx.getLocale()), request);
		return StrutsHelper.forward(mapping, request);
	}
}
