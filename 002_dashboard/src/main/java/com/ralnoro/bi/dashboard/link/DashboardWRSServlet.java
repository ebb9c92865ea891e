package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.config.AppConfig;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.report.models.ReportUtils;
import com.ralnoro.report.models.prompteditem.PromptInformation;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.webapp.contextsharing.WebappContextParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DashboardWRSServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(DashboardWRSServlet.class);

	private String sasPortalRoot = null;
	private String wrsRoot = null; // path to wrs root including context

	/**
	 * Retrieve the SAS portal application root, ending with a slash
	 */
	private String getSASPortalRoot() {

		if (sasPortalRoot == null) {
			DashboardServices.getInstance();
			sasPortalRoot = AppConfig.getInstance().getSASPortalRoot();
			if (!sasPortalRoot.endsWith("/")) { sasPortalRoot = sasPortalRoot + "/"; }
		}

		return sasPortalRoot;  
	}

	/**
	 * Return the WRS root, including its context
	 */
	private String getWrsRoot() {
		if (wrsRoot == null) {
			DashboardServices.getInstance();
			wrsRoot = AppConfig.getInstance().getSASWRSRoot();
			if (!wrsRoot.endsWith("/")) { wrsRoot = wrsRoot + "/"; }
		}
		return wrsRoot;
	}
	
	/**
	 * Return the prompt information for the given object
	 */
	private PromptInformation[] getPromptInformation(String sbipurl, SessionContextInterface sc) throws Exception {
		return ReportUtils.getPromptInformation(sbipurl,sc);
	}

	/**
	 * Whether the URL, relative to the request's, leads to this server or to the portal's
	 */
	private boolean isOwnOrPortalUrl(HttpServletRequest req, String url) {
		try {
			URL requestUrl = new URL(req.getRequestURL().toString());
			String host = new URL(requestUrl, url).getHost();
			String portalRoot = AppConfig.getInstance().getSASPortalRoot();
			return host.equalsIgnoreCase(requestUrl.getHost())
					|| (portalRoot != null && host.equalsIgnoreCase(new URL(requestUrl, portalRoot).getHost()));
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Return, in ascending order, the indexes below max of the paramN request parameters present
	 */
	private static SortedSet<Integer> getParamIndexes(HttpServletRequest req, int max) {
		SortedSet<Integer> indexes = new TreeSet<Integer>();
		Enumeration<?> names = req.getParameterNames();
		while (names != null && names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name != null && name.startsWith("param")) {
				try {
					int i = Integer.parseInt(name.substring(5));
					if (i >= 0 && i < max && name.equals("param" + i)) {
						indexes.add(i);
					}
				} catch (NumberFormatException e) {}
			}
		}
		return indexes;
	}

	/**
	 * Process a servlet GET request. The request parameters are:
	 * the report name parameter = sbip://,... or URI to the report
	 * param0=column or variable to receive a value
	 * val0=value
	 * type0=s,n,d
	 * maxparams=number of params; one larger than the last param index
	 * _target=_top,...
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) {

		try {
			String reportName = req.getParameter(WRSLinkHandler.REPORTNAME);
			String sbipurl = "SBIP://" + AppConfig.getInstance().getMetaserver() + "/Report";

			DashboardServices ds = DashboardServices.getInstance();
			DashboardContext ctx = null;
			SessionContextInterface sci = null;
			String entityKey = null;
			MetadataInterface item = null;
			try {

				ctx = ds.getDashboardContext(req);
				sci = ctx.getSharedSessionContext();

				if (reportName != null) {
					item = ds.getMetadataObjectByPath(reportName);
				}
				if (item == null) {
					item =  ds.getMetadataObjectByKeyQuietly(ctx, reportName);
				}
				if (item != null) {
					entityKey = item.getEntityKey();
					PathUrl pathUrl = item.getPathUrl();
					if (pathUrl != null) {
						sbipurl = pathUrl.toString();
					}
				}
			} catch (Exception e1) {
				// can't get context from session request. Logoff
				logger.debug("Failed to get report ID, shared session may no longer exist.", e1);
				req.getRequestDispatcher("/PortalLogoff.do").forward(req, resp);
				return;
			}

			String baseUrl = ds.getDashboardRoot();
			// Create a fully qualified URL
			String slash = "";
			if (!baseUrl.endsWith("/")) {
				slash = "/";
			}

			String baseReportUrl = this.getWrsRoot(); // WRS root including context
			String fwdUrl = baseReportUrl + slash + "logonAndRender.do";
			String logoffUrl = baseReportUrl + slash + "logoff.do";
			String timeoutURL = baseReportUrl + slash + "main.do";
			PromptInformation[] piArray = null;
			PromptInformation pi = null;
			try {
				piArray = getPromptInformation(sbipurl, ctx.getSessionContext());
			} catch (Exception e) {

				logger.error("Failed to get list of prompts from the report.", e);
			}

			Map parms = new HashMap();
			try {
				if (piArray != null) {
					String maxparams = req.getParameter("maxparams");
					int maxp = 0;
					if (maxparams != null) {
						maxp = Integer.parseInt(maxparams);
					}
					for (int i : getParamIndexes(req, maxp)) {
						String var = req.getParameter("param" + i);
						String val = req.getParameter("val" + i);
						String type = req.getParameter("type" + i); // s,n,d
						for (int j = 0; j < piArray.length; ++j) {
							pi = piArray[j];
							if (pi.getID().getEntityAttributeId().equals(var)
									|| pi.getLabel().equals(var)) {
								break;
							}
							pi = null;
						}
						if (pi != null && type != null && var != null
								&& val != null) {
							if (type.equals("s")) {
								// string
								String [] sa = {val};
								parms.put(pi.getIDString(), sa);
							} else if (type.equals("n")) {
								// number
								Double [] da = {Double.valueOf(val)};
								parms.put(pi.getIDString(), da);
							} else if (type.equals("d")) {
								// date
								java.sql.Date [] dta = {java.sql.Date.valueOf(val)};
								parms.put(pi.getIDString(), dta);
							}
						}			
					}
				}
			} catch (Exception e) {
				logger.error("Failed to get the prompts for the report.", e);
			}

			List backLabelList = new ArrayList();
			List backURLList = new ArrayList();
			String _target = req.getParameter("_target");

			if("_top".equals (_target)){
				// Use back target: 
				// 1. If there is a return URL specified in the preferences, use it
				// 2. Otherwise, if there is a Referer specified in the request header, use it
				// with limitations because SWF uses 'Referer' instead of 'Referer URL',
				// and only when it leads to this server or the portal's.
				String backURL = ctx.getJsr168ReturnUrl();
				if (backURL == null) {
					backURL = req.getHeader("Referer");	
					req.getParameter ("Referer");
					if((backURL == null) ||  (backURL != null && backURL.endsWith(".swf")) || ((backURL != null)  && (( backURL.contains ("inFrame=t")|| backURL.contains ("inFrame=T"))) )) {
						// Referer URL is missing or it is a report result request - attempt to use the one provided as Referer URL
						backURL = req.getParameter("Referer");
						if (backURL != null) {
							try {
								backURL = URLDecoder.decode(backURL, "UTF-8");
							} catch (Exception e){}
						}	
					}
					if (backURL != null && !isOwnOrPortalUrl(req, backURL)) {
						backURL = null;
					}
				}

				// Check if backURL is same as portal root, append to portal backToMain.do
				if(backURL != null) {
					String portalWebAppContext =  ds.getSoftwareComponentContext(AppConfig.getInstance().getSASPortalApplicationName());	
					String backUrlFilePath = null;
					try {
						URL u = new URL (backURL);
						backUrlFilePath = u.getFile();
					} catch (MalformedURLException e) {}
					if (backUrlFilePath != null && backUrlFilePath.startsWith(portalWebAppContext)) {
						String root = this.getSASPortalRoot();
						if (root != null) {
							backURL = root + "backToMain.do";
						}
					}
				}
				// Check if backURL is same as dashboard URL, if so convert it to correct Dashboard URL
				if (backURL != null && backURL.contains ("dashboardFrame.do")) {
					String portletRoot = ctx.getPortletRoot();
					portletRoot = portletRoot + "Director?_directive=DisplayDashboard&";
					int indx = backURL.indexOf("?");
					if ( indx > 0 && indx < backURL.length () - 2) {						
						backURL = portletRoot + backURL.substring(indx + 1); 
					} else {
						backURL = null;
					}    			
				}
				// Check if backURL is same as indicator URL, if so convert it to correct Indicator URL
				if (backURL != null && backURL.contains ("displayIndicator.do")) {
					String portletRoot = ctx.getPortletRoot();
					portletRoot = portletRoot + "Director?_directive=DisplayIndicator&";
					int indx = backURL.indexOf("?");
					if ( indx > 0 && indx < backURL.length () - 2) {                        
						backURL = portletRoot + backURL.substring(indx + 1);
					} else {
						backURL = null;
					}   
				}
				// check if our backURL is a login page
				String saslogon = AppConfig.getInstance().getSASLogonRoot();
				int pos = saslogon.lastIndexOf("/", saslogon.length() - 2);
				saslogon = saslogon.substring(pos + 1, saslogon.length() - 1);
				if (backURL != null && backURL.contains(saslogon)) {
					backURL = null;
				}
				if (backURL != null && backURL.length() > 0 && _target != null){
					// add back label
					String backLabel = DashboardUtil.getLocalizedString("BACK.txt", ctx.getLocale());
					backURLList.add(backURL);
					backLabelList.add(backLabel);
				}
			}

			// Set the desired locale on the shared session before building the redirect URL.
			sci.setAttribute("com.ralnoro.bip.locale", ctx.getLocale());	

			try {
				String redirectUrl = getRedirectURL(sci, item, sbipurl, fwdUrl, backLabelList, backURLList, logoffUrl, timeoutURL, parms, entityKey);
				if (redirectUrl == null) {
					redirectUrl = baseUrl;
				}
				resp.sendRedirect(redirectUrl);
			} catch (Exception e) {
				logger.error("Failed to redirect to: " + fwdUrl, e);
			}

		} catch (Exception ex) {
			logger.error("Problem creating WrvParameters object.", ex);
		}      

	} // end doGet
	
	/**
	 * Return the URL to redirect to given a shared session context, the report url and the location of the WRS servlets and applications
	 * @param entityKey the entity key of the report, if it was resolved
	 * @return The URL to redirect to, or null if it could not be built
	 */
	@SuppressWarnings("rawtypes")
	private String getRedirectURL(SessionContextInterface sci, MetadataInterface item, String reportURL, String wrsURL, List backURLLabel, List backURL, String logoffURL, String timeOutURL, Map promptMap, String entityKey) {
		logger.debug("Redirect URL generated from WebappContextParams: " + reportURL);
		try {
			WebappContextParams params = new WebappContextParams(sci, wrsURL);
			params.setParamRequestType ("saspfs_request_type_processentity");
			params.setParamRequestAction("saspfs_request_action_displayentitykey");
			params.setParamRequestEntitykey(entityKey);
			params.setParamRequestSource("IDPortal");
			params.setParamRequestPathUrl(reportURL);
			params.setParamRequestAuthDomain("DefaultAuth");
			params.setParamRequestBacklabelList(backURLLabel);
			params.setParamRequestBackurlList(backURL);
			Map paramsMap = params.getRequestParams();
			paramsMap.put("saspfs_request_report_prompts", promptMap);

			return params.getURL();
		} catch (Exception e){
			return null;
		}
	}
}
