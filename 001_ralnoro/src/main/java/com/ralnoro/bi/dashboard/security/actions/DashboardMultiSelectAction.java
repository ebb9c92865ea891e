package com.ralnoro.bi.dashboard.security.actions;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.ContextCreationException;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.security.forms.AddUsersAndGroupsForm;
import com.ralnoro.bi.dashboard.security.forms.DisplaySubscriber;
import com.ralnoro.framework.webapp.actions.MultiSelectAction;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Base for all Remove/Add permissions action classes.
 * 
 */
public class DashboardMultiSelectAction extends MultiSelectAction {

    /**
     * Name of table model in the HttpServletRequest.
     */
    public static final String TABLE_MODEL = "bidashboard.table.model";

    /** person element of HTML multiselect value */
    protected static final String PERSON = "person";

    /** group element of HTML multiselect value */
    protected static final String GROUP = "group";

    /** disabled row text */
    protected static final String DISABLED = "disabled";

    /** checked row text */
    protected static final String CHECKED = "checked";

    /** session identity list key */
    protected static final String IDENTITY_LIST = "bidashboard.identity.list";

    private static final Logger logger =
        Logger.getLogger(DashboardMultiSelectAction.class);

    /**
     * Creates the table model based on the ids in the form and the list of
     * identities in the HttpServletRequest's session.
     * 
     * @param form the AddUsersAndGroupsForm with the ids and notification dlg
     * 			   actions
     * @param request the HttpServletRequest for this thread
     */
    protected void createTableModel(AddUsersAndGroupsForm form,
        HttpServletRequest request) {
        // Requires an identity list stored in the session by a prior search; without one this
        // throws. Rows removed below are also removed from that session list.
        List list = (List) request.getSession().getAttribute(IDENTITY_LIST);
        String[] columns = {"name", "desc", "type", "checked", DISABLED, "value"};
        int size = list.size();
        // The model starts with one empty row per identity; rows are removed as identities are
        // skipped so model rows stay aligned with list entries.
        DefaultTableModel model = new DefaultTableModel(columns, size);

        form.resetDisplayMap();

        String userName;
        try {
            DashboardServices svcs = DashboardServices.getInstance();
            DashboardContext ctx = svcs.getDashboardContext(request);
            UserContextInterface user = ctx.getUserContext();
            userName = user.getName();
        } catch (RemoteException e) {
            logger.warn(e.getMessage(), e);
            userName = "";
        } catch (ContextCreationException e) {
            logger.warn(e.getMessage(), e);
            userName = "";
        }

        String personImage = DashboardUtil.getImagePath(request,
            "PersonImage.gif");
        String groupImage = DashboardUtil.getImagePath(request, "GroupItem.gif");

        for (int i = 0; i < size; i++) {
            try {
                IdentityInterface identity = ((IdentityInterface) list.get(i));
                String name = identity.getName();

                // Hides the current user unless the form asks to include them; after removing the
                // row and list entry, i and size are decremented so the next identity, now at
                // index i, is not skipped.
                if (name.equals(userName) && !form.isIncludeUser()) {
                    model.removeRow(i);
                    list.remove(i);
                    size--;
                    i--;
                } else {
                    model.setValueAt(name, i, 0);
                    String displayName;
                    try {
                        displayName = identity.getDisplayName();
                    } catch (Exception e) {
                        displayName = identity.getDescription();
                    }
                    model.setValueAt(displayName, i, 1);
                    // Column 2 holds an image path, while column 5 holds the "person_" or "group_"
                    // prefixed name used as the multiselect value and as the key in the form maps.
                    String type = personImage;
                    String omrType = PERSON;
                    if (identity instanceof IdentityGroupInterface) {
                        type = groupImage;
                        omrType = GROUP;
                    }
                    model.setValueAt(type, i, 2);
                    // Also records the identity in the form's display map as a side effect, which
                    // later add processing relies on.
                    model.setValueAt(getChecked(form, identity, displayName,
                        request), i, 3);
                    model.setValueAt(getDisabled(form, identity, request), i, 4);
                    model.setValueAt(omrType + "_" + name, i, 5);
                }
            } catch (RemoteException e) {
                logger.warn(e.getMessage(), e);
                // An identity that fails to answer remotely is dropped from both model and session
                // list, with the same index adjustment as above.
                model.removeRow(i);
                list.remove(i);
                size--;
                i--;
            }
        }
        request.setAttribute(DashboardMultiSelectAction.TABLE_MODEL, model);
    }

    /**
     * Returns whether of not subscriber should be marked as checked.
     * 
     * @param form AddUsersAndGroupsForm containing cumulative map
     * @param identity identity to compare to subscribers in cumulative map.
     * @param displayName display name of the identity
     * @param request HttpServletRequest
     * @return whether of not the subscriber is already in the cumulated
     *         subscriber list
     */
    protected String getChecked(AddUsersAndGroupsForm form,
        IdentityInterface identity, String displayName,
        HttpServletRequest request) {
        try {
            String name = identity.getName();
            String name1;
            if (identity instanceof IdentityGroupInterface) {
                name1 = GROUP + "_" + name;
            } else {
                name1 = PERSON + "_" + name;
            }

            // Keys are "group_" or "person_" plus the identity name, matching the multiselect
            // value format. An empty display name falls back to the plain name.
            if (form.isFoundInCummulativedMap(name1)) {
                form.putIntoDisplayMap(name1, new DisplaySubscriber(name1,
                    (displayName.length() == 0) ? name : displayName, true));
                return CHECKED;
            } else {
                form.putIntoDisplayMap(name1, new DisplaySubscriber(name1,
                    (displayName.length() == 0) ? name : displayName, false));
                return "";
            }

        } catch (RemoteException e) {
            logger.warn(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Returns whether of not subscriber is already in the original list
     * 
     * @param form AddUsersAndGroupsForm containing original map
     * @param identity compare to subscribers in original map.
     * @param request the HttpServletRequest
     * @return whether of not the subscriber is already in the original
     *         subscriber list
     */
    protected String getDisabled(AddUsersAndGroupsForm form,
        IdentityInterface identity, HttpServletRequest request) {
        try {
            // Uses the same prefixed key format as the checked and value columns, so an identity
            // already in the original map is shown disabled.
            String name = (((identity instanceof IdentityGroupInterface)
                ? GROUP : PERSON) + "_" + identity.getName());
            return form.isFoundInOriginalMap(name) ? DISABLED : "";
        } catch (RemoteException e) {
            logger.warn(e.getMessage(), e);
            return "";
        }
    }

}
