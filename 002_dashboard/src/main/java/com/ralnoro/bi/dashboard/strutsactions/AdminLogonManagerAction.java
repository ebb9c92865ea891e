/*
 * Serves the admin logon history page. After checking mobile admin rights and keeping an
 * HttpActionProvider in the session, it loads LogonRecord entries from the logonAuditManager bean,
 * either for one filter field or for all records. The records become seven-column localized rows.
 * Unless detail is requested, consecutive rows for the same user and device collapse to one, and
 * the result is sorted by user then timestamp. The table model, filter choices and showdetail flag
 * go into the session, while a tooltip and a link prefix for blacklisting a device go onto the
 * request. Errors are reported through errorMsg.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.actionprovider.HttpActionProvider;
import com.ralnoro.bi.dashboard.audit.LogonAuditManager;
import com.ralnoro.bi.dashboard.audit.LogonRecord;
import com.ralnoro.bi.dashboard.common.SpringApplicationContext;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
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

public class AdminLogonManagerAction extends Action {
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
        // Stays null if the context lookup fails, so the title falls back to the default locale.
        Locale locale = null;

        try {
            DashboardContext ctx = dashboardSvc.getDashboardContext(request);
            locale = ctx.getLocale();
            HttpSession session = request.getSession();

            if (!ctx.isBIDMobileAdmin())
                throw new Exception(RB.get("InsufficientBlacklistAuthority.txt", ctx.getLocale()));

            HttpActionProvider actionProvider = (HttpActionProvider) session.getAttribute("bid_admin_logon_ap");
            String buildModel = request.getParameter("buildmodel");

            if (buildModel == null)
                buildModel = "";

            // On the first visit the provider is created and stored, and buildModel is forced so
            // the table exists. Afterwards the provider handles the request, and the table is
            // rebuilt only when buildmodel=true is sent.
            if (actionProvider == null) {
                actionProvider = new HttpActionProvider();
                actionProvider.setLocale(request.getLocale());
                actionProvider.setControllerURL("adminLogonManager.do");
                actionProvider.setName("bid_admin_logon_ap");
                session.setAttribute("bid_admin_logon_ap", actionProvider);
                buildModel = "true";
            }

            else {
                actionProvider.executeCommand(request, response, null);
            }

            if ("true".equals(buildModel)) {
                String filterField = request.getParameter("filterfield");
                String filterValue = request.getParameter("filtervalue");
                String shwDetl = request.getParameter("showdetail");
                boolean showDetail = false;
                // Only the exact value y turns detail on. The choice is saved in the session as y
                // or n for the view.
                if ("y".equals(shwDetl)) {
                    showDetail = true;
                    session.setAttribute("bid_admin_logon_showdetail", "y");
                }
                else
                    session.setAttribute("bid_admin_logon_showdetail", "n");
                // The manager is looked up by bean name from the Spring context on each build.
                LogonAuditManager logonAuditManager = (LogonAuditManager) SpringApplicationContext.getBean("logonAuditManager");
                List logonRecs = null;

                // Each known field maps to one query. An unknown field is still stored in the
                // session, yet it leaves logonRecs null and gives an empty table.
                if ((filterField != null) && !"".equals(filterField) && !"none".equals(filterField)) {
                    session.setAttribute("bid_admin_logon_filter_field", filterField);
                    session.setAttribute("bid_admin_logon_filter_value", filterValue);
                    if ("userid".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByUser(filterValue);
                    } else if ("devtype".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByDeviceType(filterValue);
                    } else if ("devmodel".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByDeviceModel(filterValue);
                    } else if ("devid".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByDeviceId(filterValue);
                    } else if ("osver".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByOSVersion(filterValue);
                    } else if ("appver".equals(filterField)) {
                        logonRecs = logonAuditManager.getLogonRecordsByApplicationVersion(filterValue);
                    }
                }

                else {
                    // With no usable filter, the stored filter is cleared and every logon record
                    // is loaded.
                    session.removeAttribute("bid_admin_logon_filter_field");
                    session.removeAttribute("bid_admin_logon_filter_value");
                    logonRecs = logonAuditManager.getAllLogonRecords();
                }

                // Other code relies on these column positions: removeDetail reads the user id at 0
                // and the device id at 3, and TimeStampComparator reads the timestamp at 6.
                Vector<String> columnNames = new Vector<String>();
                Vector<Vector<String>> rowData = new Vector<Vector<String>>();
                columnNames.add(RB.getString("logonmgr.table.userid.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.devtype.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.devmodel.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.devid.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.osver.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.appver.txt", locale));
                columnNames.add(RB.getString("logonmgr.table.timestamp.txt", locale));

                putFilterFieldsOnSession(locale, session);
                // Timestamps are written at one-second precision with this locale's month names,
                // then parsed back with the same format when sorting.
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy:HH:mm:ss", locale);
                request.setAttribute("bltooltip", RB.get("logonmgr.blacklist.tooltip.txt", locale));
                // The prefix is an unclosed anchor, so a device id can be appended to it to form a
                // blacklist link.
                request.setAttribute("urlprefix", makeDeviceURLPrefix(request));
                if (logonRecs != null) {
                    Iterator iter = logonRecs.iterator();

                    while (iter.hasNext()) {
                        LogonRecord tmpRecord = (LogonRecord) iter.next();
                        Vector row = new Vector();
                        row.add(tmpRecord.getUserId());
                        row.add(tmpRecord.getDevType());
                        row.add(tmpRecord.getDevModel());
                        row.add(tmpRecord.getDevId());
                        row.add(tmpRecord.getOsVer());
                        row.add(tmpRecord.getAppVer());
                        // The record holds epoch milliseconds, and formatting drops anything below
                        // a second.
                        long tmpTime = tmpRecord.getTimestamp();
                        row.add(sdf.format(new Date(tmpTime)));
                        rowData.add(row);
                    }
                }

                // Collapsing happens before sorting, so only records that are already adjacent in
                // the manager's order are merged.
                if (!showDetail) {
                    rowData = removeDetail(rowData);
                }

                Collections.sort(rowData, new TimeStampComparator(sdf));

                TableModel defaultTableModel = new DefaultTableModel(rowData, columnNames);
                SortableTableModelAdapter adapter = new SortableTableModelAdapter(defaultTableModel);
                // Both keys are cleared before the new model is set, so nothing from a previous
                // build remains under them.
                session.removeAttribute("bid_logon_tableViewModel");
                session.removeAttribute("bid_logon_tableViewComposite1");
                session.setAttribute("bid_logon_tableViewModel", adapter);
            }
        } catch (Exception e) {
            request.setAttribute("errorMsg", e.getMessage());
        }

        VisualsHelper.setPageTitle(RB.getString("mbid.logon.hist.page.txt", locale == null ? Locale.getDefault()
                : locale), request);
        return StrutsHelper.forward(mapping, request);
    }

    /**
     * Builds the opening of a link to the blacklist add command from this request's URL.
     * Everything before adminLogonManager.do is kept, a slash is added if missing, and
     * adminBlacklistManager.do?command=add&deviceid= is appended. If the controller name is
     * absent, the full request URL is used as the base.
     */
    private String makeDeviceURLPrefix(HttpServletRequest request) {
        StringBuffer blacklistURL = new StringBuffer();

        String reqUrl = request.getRequestURL().toString();
        // An empty URL leaves the buffer empty, so an empty prefix is returned.
        if ((reqUrl != null) && !"".equals(reqUrl)) {
            int p = reqUrl.indexOf("adminLogonManager.do");
            if (p >= 0)
                reqUrl = reqUrl.substring(0, p);
            blacklistURL.append("<a href=\"");
            blacklistURL.append(reqUrl);
            if (!reqUrl.endsWith("/"))
                blacklistURL.append("/");
            blacklistURL.append("adminBlacklistManager.do");
            blacklistURL.append("?command=add&deviceid=");
        }

        return blacklistURL.toString();
    }

    /**
     * Keeps the last row of each run of consecutive rows that share a user id (index 0) and a
     * device id (index 3). For example, rows u1/d1, u1/d1, u2/d9 give the second u1/d1 row and the
     * u2/d9 row. Lists of zero or one row are returned as they are.
     */
    private Vector removeDetail(Vector rowData) {
        String lastUserId = "";
        String lastDeviceId = "";
        Vector noDetailRowData = new Vector();
        Vector lastRow = null;
        boolean firstTime = true;
        if (rowData.size() <= 1)
            return rowData;
        Iterator iter = rowData.iterator();
        while (iter.hasNext()) {
            Vector tmpRow = (Vector) iter.next();
            // The first row only seeds the comparison; it is added later, when its run ends.
            if (firstTime) {
                lastUserId = (String) tmpRow.get(0);
                lastDeviceId = (String) tmpRow.get(3);
                lastRow = tmpRow;
                firstTime = false;
                continue;
            }
            // A change of user or device closes the previous run, so that run's last row is kept.
            if ((lastUserId == null) || !lastUserId.equals(tmpRow.get(0)) || (lastDeviceId == null)
                    || !lastDeviceId.equals(tmpRow.get(3))) {
                noDetailRowData.add(lastRow);
            }

            // The final row is always kept, because no later row can close its run.
            if (!iter.hasNext())
                noDetailRowData.add(tmpRow);

            lastUserId = (String) tmpRow.get(0);
            lastDeviceId = (String) tmpRow.get(3);
            lastRow = tmpRow;
        }
        return noDetailRowData;
    }

    /**
     * Stores the field codes and their localized labels once per session. Later calls keep the
     * first map and the locale it was built in.
     */
    private void putFilterFieldsOnSession(Locale locale, HttpSession session) {
        if (session.getAttribute("bid_admin_logon_filter_fields") == null) {
            HashMap hm = new HashMap();
            hm.put("userid", RB.getString("logonmgr.table.userid.txt", locale));
            hm.put("devtype", RB.getString("logonmgr.table.devtype.txt", locale));
            hm.put("devmodel", RB.getString("logonmgr.table.devmodel.txt", locale));
            hm.put("devid", RB.getString("logonmgr.table.devid.txt", locale));
            hm.put("osver", RB.getString("logonmgr.table.osver.txt", locale));
            hm.put("appver", RB.getString("logonmgr.table.appver.txt", locale));
            session.setAttribute("bid_admin_logon_filter_fields", hm);
        }
    }

    /**
     * Orders rows by user id ascending, then by the timestamp in column 6 ascending, parsed with
     * the format given to the constructor. Empty or null timestamps sort last, and unparseable
     * ones compare equal. For example, of two rows for the same user a second apart, the earlier
     * one comes first.
     */
    class TimeStampComparator implements Comparator {
        private final SimpleDateFormat sdf;

        TimeStampComparator(SimpleDateFormat sdf) {
            this.sdf = sdf;
        }

        public int compare(Object row1, Object row2) {
            String userId1 = (String) ((Vector) row1).get(0);
            String userId2 = (String) ((Vector) row2).get(0);
            String stringDate1 = (String) ((Vector) row1).get(6);
            String stringDate2 = (String) ((Vector) row2).get(6);
            int userCheck = userId1.compareTo(userId2);

            if (userCheck != 0)
                return (userCheck);
            else {
                if (((stringDate1 == null) || "".equals(stringDate1)) && ((stringDate2 == null) || "".equals(stringDate2)))
                    return (0);
                else if (((stringDate1 == null) || "".equals(stringDate1)) && ((stringDate2 != null) && !"".equals(stringDate2)))
                    return (1); // empty dates sort last
                else {
                    try {
                        // Only the second date is missing, so the first row sorts ahead.
                        if ((stringDate1 != null) && !"".equals(stringDate1) && ((stringDate2 == null) || "".equals(stringDate2)))
                            return (-1);
                        Date date1 = sdf.parse(stringDate1);
                        Date date2 = sdf.parse(stringDate2);
                        if (date1.after(date2))
                            return (1);
                        else if (date1.before(date2))
                            return (-1);
                        return (0);
                    } catch (ParseException pe) {
                        // Parse failures count as equal, which leaves those two rows unordered
                        // relative to each other.
                        return (0);
                    }
                }
            }
        }
    }

    private static SimpleDateFormat sdf;
}
