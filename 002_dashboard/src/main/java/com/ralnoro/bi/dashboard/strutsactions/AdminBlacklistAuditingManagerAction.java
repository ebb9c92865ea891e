/*
 * Serves the admin page that lists blacklist audit history. It checks that the caller is a mobile
 * admin and keeps an HttpActionProvider in the session across requests. On a model build it
 * queries the audit reporter by user or by device id. Matching Audit records become localized
 * table rows, are sorted by user id then timestamp with TimeStampComparator, and are stored in the
 * session as a sortable table model for the view. The filter choice and the field labels also live
 * in the session so the page can redisplay them. Any failure becomes an errorMsg request
 * attribute, and the page is still forwarded.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.bi.dashboard.common.BlacklistHelper;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditReporterInterface;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import edu.emory.mathcs.backport.java.util.Collections;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AdminBlacklistAuditingManagerAction extends Action {
    protected AppConfig appConfig;
    protected DashboardServices dashboardSvc;

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setDashboardServices(DashboardServices dashboardSvc) {
        this.dashboardSvc = dashboardSvc;
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Kept outside the try so the page title can fall back to the default locale when the
        // context lookup fails.
        Locale locale = null;

        try {
            DashboardContext ctx = dashboardSvc.getDashboardContext(request);
            locale = ctx.getLocale();
            HttpSession session = request.getSession();

            // A non-admin gets an exception whose localized message ends up in errorMsg, and no
            // table is built.
            if (!ctx.isBIDMobileAdmin())
                throw new Exception(RB.get("InsufficientBlacklistAuthority.txt", locale));

            HttpActionProvider actionProvider = (HttpActionProvider) session.getAttribute("bid_admin_blaudit_ap");
            String buildModel = request.getParameter("buildmodel");

            if (buildModel == null)
                buildModel = "";

            // On the first visit in a session a new provider is stored and buildModel is forced to
            // true, so the table exists before any command runs. On later visits the provider
            // handles the request, and the table is rebuilt only when buildmodel=true is sent.
            if (actionProvider == null) {
                actionProvider = new HttpActionProvider();
                actionProvider.setLocale(request.getLocale());
                actionProvider.setControllerURL("adminBlacklistAuditingManager.do");
                actionProvider.setName("bid_admin_blaudit_ap");
                session.setAttribute("bid_admin_blaudit_ap", actionProvider);
                buildModel = "true";
            }

            else {
                actionProvider.executeCommand(request, response, null);
            }

            if ("true".equals(buildModel)) {
                String filterField = request.getParameter("filterfield");
                String filterValue = request.getParameter("filtervalue");
                List logonRecs = null;

                // A null, empty or "none" field clears the stored filter and sets filterErrorMsg,
                // leaving logonRecs null so the table has headers but no rows. A field other than
                // userid or devid is stored but also yields no records.
                if ((filterField != null) && !"".equals(filterField) && !"none".equals(filterField)) {
                    session.setAttribute("bid_admin_blaudit_filter_field", filterField);
                    session.setAttribute("bid_admin_blaudit_filter_value", filterValue);
                    AuditReporterInterface auditReporter = BlacklistHelper.getAuditReporter();
                    // The devid filter queries object history under this object type rather than
                    // user history.
                    String objectType = "MobileDeviceBlackList";
                    if ("userid".equals(filterField)) {
                        logonRecs = auditReporter.getUserHistory(filterValue);
                    }
                    else if ("devid".equals(filterField)) {
                        logonRecs = auditReporter.getObjectHistory(filterValue,objectType);
                    }
                }
                else {
                    session.removeAttribute("bid_admin_blaudit_filter_field");
                    session.removeAttribute("bid_admin_blaudit_filter_value");
                    request.setAttribute("filterErrorMsg", RB.get("BlacklistFilterRequired.txt", locale));
                }

                // Column order fixes the row layout: index 0 is the user id and index 4 is the
                // timestamp, and TimeStampComparator reads both positions directly.
                Vector<String> columnNames = new Vector<String>();
                Vector<Vector<String>> rowData = new Vector<Vector<String>>();
                columnNames.add(RB.getString("blauditmgr.table.userid.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.devid.txt", locale));
                columnNames.add(RB.getString("blauditmgr.table.action.txt", locale));
                columnNames.add(RB.getString("blauditmgr.table.outcome.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.timestamp.txt", locale));

                putFilterFieldsOnSession(locale, session);
                // The same format both writes the timestamp cell and, through the comparator,
                // parses it back. Sorting therefore works at one-second precision and depends on
                // this locale's month names.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy:HH:mm:ss", locale);
                if (logonRecs != null) {
                    Iterator iter = logonRecs.iterator();

                    while (iter.hasNext()) {
                        Audit tmpRecord = (Audit) iter.next();
                        Vector row = new Vector();
                        row.add(tmpRecord.getUserId());
                        row.add(tmpRecord.getObjectId());
                        String actionType = tmpRecord.getActionType();
                        // Only an action type of exactly Create is shown as a blacklist entry; any
                        // other value, null included, is shown as an unblacklist entry.
                        String blacklistAction = "Create";
                        if(blacklistAction.equals(actionType)){
                          row.add(RB.getString("blauditmgr.table.action.blacklist.txt", locale));
                        }
                        else{
                          row.add(RB.getString("blauditmgr.table.action.unblacklist.txt", locale));
                        }
                        // outcome column shows Success or Fail
                        if(tmpRecord.isActionSucceeded()){
                            row.add(RB.getString("blauditmgr.table.success.txt", locale));
                        }
                        else {
                            row.add(RB.getString("blauditmgr.table.fail.txt", locale));
                        }
                        row.add(sdf.format(tmpRecord.getTimestamp()));
                        rowData.add(row);
                    }
                }

                // The comparator is given this request's format so that parsing matches what was
                // just written into the rows.
                TimeStampComparator timeStampComparator = new TimeStampComparator();
                timeStampComparator.sdf = sdf;
                Collections.sort(rowData, timeStampComparator);

                TableModel defaultTableModel = new DefaultTableModel(rowData, columnNames);
                SortableTableModelAdapter adapter = new SortableTableModelAdapter(defaultTableModel);
                // Both keys are cleared before the new model is set, so nothing from a previous
                // build remains under them.
                session.removeAttribute("bid_blaudit_tableViewModel");
                session.removeAttribute("bid_blaudit_tableViewComposite1");
                session.setAttribute("bid_blaudit_tableViewModel", adapter);
            }
        } catch (Exception e) {
            // Every exception, including the failed authority check, is reported here instead of
            // propagating to Struts.
            request.setAttribute("errorMsg", e.getMessage());
        }

        VisualsHelper.setPageTitle(RB.getString("mbid.blacklist.audit.page.txt", locale == null ? Locale.getDefault()
                : locale), request);
        return StrutsHelper.forward(mapping, request);
    }

    /**
     * Builds the filter choice map only once per session. Later calls keep the first map, so its
     * labels stay in the locale of the first build.
     */
    private void putFilterFieldsOnSession(Locale locale, HttpSession session) {
        if (session.getAttribute("bid_admin_blaudit_filter_fields") == null) {
            HashMap hm = new HashMap();
            hm.put("userid", RB.getString("blauditmgr.table.userid.txt", locale));
            hm.put("devid", RB.getString("logonmgr.table.devid.txt", locale));
            session.setAttribute("bid_admin_blaudit_filter_fields", hm);
        }
    }

    /**
     * Orders rows by user id ascending, then by the formatted timestamp ascending. Rows with an
     * empty or null timestamp sort after dated ones, and unparseable pairs compare equal. For
     * example, for the same user, a row stamped one second later sorts after the other.
     */
    class TimeStampComparator implements Comparator {
        /**
         * Must be set by the caller before sorting, because parsing has to use the format that
         * produced the strings.
         */
        SimpleDateFormat sdf;

        public int compare(Object row1, Object row2) {
            String userId1 = (String) ((Vector) row1).get(0);
            String userId2 = (String) ((Vector) row2).get(0);
            String stringDate1 = (String) ((Vector) row1).get(4);
            String stringDate2 = (String) ((Vector) row2).get(4);
            int userCheck = userId1.compareTo(userId2);

            if (userCheck != 0){
                return (userCheck);
            } else if (((stringDate1 == null) || "".equals(stringDate1))
                         && ((stringDate2 == null) || "".equals(stringDate2)))
              return (0);
            else if (((stringDate1 == null) || "".equals(stringDate1))
                          && ((stringDate2 != null) && !"".equals(stringDate2)))
              return (1); // empty dates sort last
            else {
                try {
                    // Only the first row has a date, so it sorts ahead of the empty one.
                    if ((stringDate1 != null) && !"".equals(stringDate1)
                            && ((stringDate2 == null) || "".equals(stringDate2)))
                        return (-1);

                    Date date1 = sdf.parse(stringDate1);
                    Date date2 = sdf.parse(stringDate2);
                    if (date1.after(date2))
                        return (1);
                    else if (date1.before(date2))
                        return (-1);
                    return (0);
                } catch (ParseException pe) {
                    // An unparseable pair counts as equal, which leaves the relative order of
                    // those two rows to the sort.
                    return (0);
                }
            }
        }
    }

    private static SimpleDateFormat sdf;
}
