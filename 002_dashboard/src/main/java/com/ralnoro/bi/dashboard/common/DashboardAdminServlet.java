/*
 * Runs one administrative command per GET request and hands its result back to the admin page.
 * doGet checks the caller's admin role and keeps that caller's locale, then switches to an
 * unrestricted context for the command. The `_cmd` parameter picks one private handler. Most
 * handlers build an HTML fragment and store it as a request attribute through setResult. Every
 * path ends in goBack, which forwards to the admin page that shows that attribute.
 */
package com.ralnoro.bi.dashboard.common;

import com.ralnoro.bi.dashboard.audit.LogonAuditManager;
import com.ralnoro.bi.dashboard.audit.LogonRecord;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class DashboardAdminServlet extends HttpServlet {
	static private Logger logger = Logger.getLogger(DashboardAdminServlet.class);
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Name of the request parameter whose value picks the command; an absent value just returns to
	 * the admin page.
	 */
	private static final String CMD = "_cmd";
	/**
	 * Request attribute that carries the HTML result across the forward done by goBack.
	 */
	private static final String RESULT = "DAS.Result";

	
	public void doGet (HttpServletRequest req, HttpServletResponse resp) {
		try {
			DashboardContext ctx = null;
			Locale locale = null;
			try {
				DashboardServices ds = DashboardServices.getInstance();
				ctx = ds.getDashboardContext(req);
				// The role is checked on the caller's own context, before the switch below, so a
				// non-admin never reaches the unrestricted context.
				if (!ctx.isBIDAdminRole()) {
					logger.error("User must have admin role to run AdminCmd.");
					goBack (req, resp);
					return;
				}
				// The locale is read before `ctx` is replaced, so result text uses the caller's
				// language and not that of the unrestricted context.
				locale = ctx.getLocale();
				// From here on every handler works with the unrestricted context.
				ctx = ds.getUnrestrictedDashboardContext();
			}
			catch (Exception ex) {
				logger.error("Failed to get admin user context.", ex);
				goBack (req, resp);
				return;
			}
			// An unknown command value matches no branch, so it only logs nothing and returns to
			// the page with no result set.
			String cmd = req.getParameter (CMD);
			if (cmd == null) {
				goBack (req, resp);
				return;
			}
			
			if ("viewAllLogs".equals(cmd))
				viewAllLogs (req, resp, locale, ctx);
			
			if ("viewLogsByUser".equals(cmd))
				viewLogsByUser (req, resp, locale, ctx);
			else if ("checkReferences".equals(cmd))
				checkReferences (req, resp, locale, ctx);
			else if ("reinitDataSourceDefs".equals(cmd))
				reinitDataSourceDefs (req, resp, locale, ctx);
			else if ("reinitDashboards".equals(cmd))
				reinitDashboards (req, resp, locale, ctx);
			else if ("reinitIndicators".equals(cmd))
				reinitIndicators (req, resp, locale, ctx);
			else if ("diagnostics".equals(cmd))
				runDiagnostics (req, resp, locale, ctx);
		}
		catch (Exception ex) {
			// The exception is logged and control still falls through to goBack, so the admin page
			// is shown even when a command fails.
			logger.error("Failed to execute admin command.", ex);
		}
		goBack (req, resp);
	}
	
	private void setResult(HttpServletRequest req, String result) {
		req.setAttribute(RESULT, result);
	}
	
	/**
	 * Forwards the same request, so attributes set by setResult stay visible to
	 * `/adminServlet.do`. Any failure to forward is swallowed.
	 */
	private void goBack(HttpServletRequest req, HttpServletResponse resp) {
		try {
			RequestDispatcher dispatcher =
				getServletContext().getRequestDispatcher("/adminServlet.do");
			dispatcher.forward(req, resp);
		}
		catch (Exception ex) {}
	}

	
	private void viewAllLogs(HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx)
			throws Exception {
		LogonAuditManager logonAuditManager = (LogonAuditManager) SpringApplicationContext.getBean("logonAuditManager");
		// Each record becomes one line: user, formatted time, device type, model, device id, OS
		// version and app version, separated by commas.
		List<LogonRecord> recs = logonAuditManager.getAllLogonRecords();
		
		String result;
		// A null or empty list gives the heading followed by `[]`.
		if (recs == null || recs.size() == 0)
			result = "<h3>" + RB.getString("Result.txt", locale) + "</h3><br>[]";
		else {
			result = "<h3>" + RB.getString("Result.txt", locale) + "</h3><br>";
			// The timestamp is passed to `new Date(long)`, so it is read as milliseconds since the
			// epoch, for example `2024.01.31 09:05:00`.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", locale);

			for (LogonRecord rec : recs) {
				// Every text field is HTML-escaped because the fragment is rendered as markup; the
				// formatted date is built from digits and dots only.
				result += StringEscapeUtils.escapeHtml(rec.getUserId())
						+ ", " + sdf.format(new Date(rec.getTimestamp()))
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevType())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevModel())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevId())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getOsVer())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getAppVer())
						+ "<br>";
			}
		}
		setResult(req, result);
	}

	private void viewLogsByUser(HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx)
			throws Exception {
		// The `_user` parameter is passed to the audit manager as it is, including when it is
		// absent.
		String user = req.getParameter("_user");
		LogonAuditManager logonAuditManager = (LogonAuditManager) SpringApplicationContext.getBean("logonAuditManager");
		List<LogonRecord> recs = logonAuditManager.getLogonRecordsByUser(user);
		
		String result;
		if (recs == null || recs.size() == 0)
			result = "<h3>" + RB.getString("Result.txt", locale) + "</h3><br>[]";
		else {
			result = "<h3>" + RB.getString("Result.txt", locale) + "</h3><br>";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", locale);

			for (LogonRecord rec : recs) {
				result += StringEscapeUtils.escapeHtml(rec.getUserId())
						+ ", " + sdf.format(new Date(rec.getTimestamp()))
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevType())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevModel())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getDevId())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getOsVer())
						+ ", " + StringEscapeUtils.escapeHtml(rec.getAppVer())
						+ "<br>";
			}
		}
		setResult(req, result);
	}
	
	private void checkReferences(HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx) throws Exception {
		DashboardManager dMgr = DashboardManager.getInstance();
		IndicatorManager iMgr = IndicatorManager.getInstance();
		if (dMgr == null || iMgr == null)
			throw new Exception("Unable to get instances of DashboardManager or IndicatorManager.");
		
		// Re-points stored indicator references. When a location resolves to a definition whose
		// key differs, the location takes the definition's current key.
		List<DashboardConfig> dcs = dMgr.getDashboardConfigs(ctx);
		if (dcs != null) {
			IndicatorDefinition iDef;
			for (DashboardConfig dc : dcs) {
				boolean doSave = false;
				List<ObjectLocation> locs = dc.getIndicatorDefinitionLocations();
				if (locs != null) {
					for (ObjectLocation loc : locs) {
						iDef = iMgr.getIndicatorDef(ctx, loc, true);
						// Example: a stored key `k1` that resolves to a definition located at `k2`
						// is rewritten to `k2`. A reference that resolves to nothing is left
						// unchanged.
						if (iDef != null && !matchedKeys(loc, iDef.getLocation())) {
							loc.setKey(iDef.getLocationKey());
							doSave = true;
						}
					}
				}

				// also need to check root layout element
				LayoutElement rootLE = dc.getRootLayoutElement();
				if (rootLE != null) {
					List<LayoutElement> LEs = rootLE.getChildren();
					if (LEs != null && LEs.size() > 0) {
						// Only the root element's direct children are checked; deeper layout
						// levels are not visited.
						for (LayoutElement LE : LEs) {
							ObjectLocation LEIndicatorDefLoc = LE.getIndicatorDefinitionLocation();
							iDef = iMgr.getIndicatorDef(ctx, LEIndicatorDefLoc, true);
							if (iDef != null && !matchedKeys(LEIndicatorDefLoc, iDef.getLocation())) {
								LEIndicatorDefLoc.setKey(iDef.getLocationKey());
								doSave = true;
							}
						}
					}
				}

				// A config is saved only when at least one of its keys changed, so unchanged
				// dashboards are not rewritten.
				if (doSave)
					dMgr.saveDashboardConfig(ctx, dc);
			}
		}

		String result = "<h3>" + RB.getString("Result.txt", locale)
			+ "</h3><br>"
			+ RB.getString("checkReferences.result.txt", locale);
		setResult(req, result);
	}
	
	/**
	 * Two null locations match, and two null keys match. A single null on one side never matches.
	 * Otherwise the keys are compared with equals, so `"a"` and `"A"` differ.
	 */
	private boolean matchedKeys(ObjectLocation ol1, ObjectLocation ol2) {

		if (ol1 == null && ol2 == null) {
			return true;
		}
		else if (ol1 == null || ol2 == null) {
			return false;
		}
		else {
			String key1 = ol1.getKey();
			String key2 = ol2.getKey();
			
			if (key1 == null && key2 == null) {
				return true;
			}
			else if (key1 == null || key2 == null) {
				return false;
			}
			else {
				return key1.equals(key2);
			}
		}

	}

	private void reinitDataSourceDefs (HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx)
			throws Exception {
		IndicatorModelManager imm = IndicatorModelManager.getInstance();
		// Only the data source definitions are reloaded; the result text is a fixed message and
		// does not depend on what was reloaded.
		imm.reinitDataSourceDefs();
		String result = "<h3>" + RB.getString("Result.txt", locale)
			+ "</h3><br>"
			+ RB.getString("reinitDataSourceDefs.result.txt", locale);
		setResult(req, result);
	}

	private void reinitDashboards (HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx) throws Exception {
		DashboardManager dMgr = DashboardManager.getInstance();
		// init is called on the shared manager instance, so every dashboard config it holds is
		// reloaded.
		dMgr.init();
		String result = "<h3>" + RB.getString("Result.txt", locale)
				+ "</h3><br>"
				+ RB.getString("reinitDashboards.result.txt", locale);
		setResult(req, result);
	}

	private void reinitIndicators (HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx) throws Exception {
		IndicatorManager iMgr = IndicatorManager.getInstance();
		// init is called on the shared indicator manager instance in the same way; the result
		// message is fixed.
		iMgr.init();
		String result = "<h3>" + RB.getString("Result.txt", locale)
				+ "</h3><br>"
				+ RB.getString("reinitIndicators.result.txt", locale);
		setResult(req, result);
	}
	
	private void runDiagnostics (HttpServletRequest req, HttpServletResponse resp, Locale locale, DashboardContext ctx) throws Exception {
		try {
			// Sends a redirect instead of setting a result; any exception from the redirect is
			// ignored.
			resp.sendRedirect("tiles-components/diagnostics.jsp");
		}
		catch (Exception ex) {
		}
	}
}
