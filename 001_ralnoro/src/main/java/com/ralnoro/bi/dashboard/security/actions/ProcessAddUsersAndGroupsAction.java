package com.ralnoro.bi.dashboard.security.actions;

import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.security.forms.AddUsersAndGroupsForm;
import com.ralnoro.bi.dashboard.security.forms.DisplaySubscriber;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This handles adding the users and groups selected in the multi-select.
 * 
 */
public class ProcessAddUsersAndGroupsAction extends DashboardMultiSelectAction {

	/** done command */
	private static final String DONE_COMMAND = "done";

	/**
	 * Manages Add User and Group permission actions such as Add, Search (not in
	 * this class), Remove (not in this class) and Done (not in this class).
	 * Also rebuilds the table model unless the command is Done.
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
		DashboardServices svcs = DashboardServices.getInstance();
		// Called for its effect of creating the dashboard context; the result is not used.
		svcs.getDashboardContext(request);
		AddUsersAndGroupsForm permForm = (AddUsersAndGroupsForm) form;

		List newchecked = getCheckedItems(request);

		if (newchecked != null) {
			doAdd(newchecked, permForm, request);
		}

		String command = permForm.getCommand();

		// Done leaves without rebuilding the table, since no page is redrawn.
		if (!DONE_COMMAND.equals(command)) {
			createTableModel(permForm, request);
		}
		
		return StrutsHelper.forward(mapping, command);
	}

	/**
	 * Updates the cumulative map from the selected subscribers: displayed
	 * subscribers that became checked are added, those that became unchecked
	 * are removed.
	 * 
	 * @param list
	 *            selected subscribers identified in the multi-select
	 * @param form
	 *            form containing cumulative map
	 * @param request
	 *            the HttpServletRequest
	 */
	protected void doAdd(List list, AddUsersAndGroupsForm form, HttpServletRequest request) {
		
		// Set of ids checked in this submission, used for lookups against the displayed rows.
		HashMap checked = new HashMap();
		for (int i = 0; i < list.size(); i++) { 
			String subscriber = (String) list.get(i);
			checked.put(subscriber, subscriber);
		}
		
		HashMap displayMap = form.getDisplayMap();
		Iterator displayIter = displayMap.keySet().iterator();
		while (displayIter.hasNext()) { 
			String id = (String) displayIter.next();
			DisplaySubscriber dsub = (DisplaySubscriber) displayMap.get(id);
			// Only rows shown on the page are reconciled; cumulative entries for identities not
			// displayed stay as they were.
			if (dsub.isChecked()) { 
				// Was checked when shown and is now unchecked, so it leaves the cumulative map.
				if (!checked.containsKey(id)) { 
					form.removeFromCummulativeMap(id);
				}
			}
			else { 
				// Was unchecked when shown and is now checked, so it joins the cumulative map
				// under its display name.
				if (checked.containsKey(id)) { 
					form.putIntoCummulativeMap(id, dsub.getName());
				}
			}
			checked.remove(id);
		}
	}
}
