package com.ralnoro.bi.dashboard.security.actions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.security.forms.AddUsersAndGroupsForm;
import com.ralnoro.common.util.MetadataUtil;
import com.ralnoro.framework.services.SASServicesException;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This handles the Find and Cancel operations of the add users and groups
 * dialog.
 * 
 */
public class ProcessSearchUsersAndGroupsAction extends
				DashboardMultiSelectAction {
	/** cancel command */
	private static final String CANCEL_COMMAND = "cancel";

	/**
	 * find command
	 */
	private static final String FIND_COMMAND = "find";

	/**
	 * Manages Search for Add User and Group permission actions such as Add,
	 * Search, Remove, Done and Cancel Also builds the table model if the command
	 * is Find.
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
		DashboardContext ctx = svcs.getDashboardContext(request);
		AddUsersAndGroupsForm permForm = (AddUsersAndGroupsForm) form;

		String command = permForm.getCommand();

		if (CANCEL_COMMAND.equals(command)) {
			// Clearing the flag makes the next prepare action start the form from scratch.
			permForm.setInitialized(false);
			return StrutsHelper.forward(mapping, "close");
		} 
		else
		if (FIND_COMMAND.equals(command)) {
			doSearch(permForm, request);
			// The table is built from the session list this search just stored, so the order of
			// these two calls matters.
			createTableModel(permForm, request);
		}
		
		return StrutsHelper.forward(mapping, command);
	}

	/**
	 * Do the search and store the list of identities in the session.
	 * 
	 * @param form
	 *            the form containing the search string
	 * @param request
	 *            the HttpServletRequest
	 * @throws RemoteException
	 * @throws SASServicesException 
	 * @throws Exception
	 */
	protected void doSearch(AddUsersAndGroupsForm form,
					HttpServletRequest request) throws RemoteException, SASServicesException, Exception {
		List list = new ArrayList();
		String search = form.getSearch();
		// Assumes a non-null search string; a null value throws here.
		if (search.length() == 1 && search.charAt(0) == '*') {
			search = "";// a lone '*' is searched as the empty string
		}
		FilterComponent comp = new FilterComponent();
		FilterComponent filter2 = new FilterComponent();
		// Name and Desc are each matched against the search text and combined by aggregation mode
		// 1; the numeric modes come from the metadata filter API.
		filter2.setFilter("Name", 1, search);
		comp.addComponent(filter2);
		filter2 = new FilterComponent();
		filter2.setFilter("Desc", 1, search);
		comp.addComponent(filter2);
		comp.setAggregation(1);

		Filter filter = new Filter();
		filter.setFilterComponent(comp);

		boolean groups = form.getGroups();
		boolean users = form.getUsers();
		
		DashboardServices svcs = DashboardServices.getInstance();
		DashboardContext ctx = svcs.getDashboardContext(request);
		UserContextInterface user = ctx.getUserContext();
		
		// The same filter is reused with a different type, so persons come first and groups are
		// appended; the sort below then merges them by name.
		if (users) {
			filter.setType("Person");
			list.addAll(MetadataUtil.find(user, filter));
		}

		if (groups) {
			filter.setType("IdentityGroup");
			list.addAll(MetadataUtil.find(user, filter));
		}
		// Sorted by name with a locale collator; a name that cannot be read sorts as the empty
		// string instead of failing the sort.
		Collections.sort(list, new Comparator() {
			private SASStringComparator comparator = SASCollatorFactory.createCollator();

			public int compare(Object o1, Object o2) {
				String identityName1 = "";
				String identityName2 = "";
				try {
					identityName1 = ((IdentityInterface) o1).getName();
				} catch (RemoteException re) {}
				try {
					identityName2 = ((IdentityInterface) o2).getName();
				} catch (RemoteException re) {}
				return comparator.compare(identityName1,identityName2);
			}
		});
		// Replaces the previous search result that createTableModel reads and trims.
		request.getSession().setAttribute(IDENTITY_LIST, list);
	}
}
