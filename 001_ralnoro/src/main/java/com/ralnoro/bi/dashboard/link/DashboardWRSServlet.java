/*
 * Handles a GET that names a report and answers with a redirect to the report viewer. doGet looks
 * the report up through the dashboard context, matches numbered request parameters to the report's
 * prompts by label, and, for a top-level target, builds one back link. getRedirectURL then packs
 * all of this into WebappContextParams to form the target URL. The only instance state is the
 * lazily cached portal root. If the context lookup fails, the request is forwarded to logoff;
 * other failures are logged, and that step is skipped.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DashboardWRSServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private String sasPortalRoot = null;

    /**
     * Computes the portal root once per servlet instance and caches it with a trailing slash, so
     * that appending "backToMain.do" forms a path under the root.
     */
    private String getSASPortalRoot() {
        if (this.sasPortalRoot == null) {
            DashboardServices ds = DashboardServices.getInstance();
            this.sasPortalRoot = ds.getSoftwareComponentURL("Information Delivery Portal 4.2");
            if (!this.sasPortalRoot.endsWith("/")) {
                this.sasPortalRoot = this.sasPortalRoot + "/";
            }
        }

        return this.sasPortalRoot;
    }

    /**
     * Whether the URL, relative to the request's, leads to this server or to the portal's
     */
    private boolean isOwnOrPortalUrl(HttpServletRequest req, String url) {
        try {
            URL requestUrl = new URL(req.getRequestURL().toString());
            String host = new URL(requestUrl, url).getHost();
            String portalRoot = DashboardServices.getInstance().getSoftwareComponentURL("Information Delivery Portal 4.2");
            // Hosts are compared case-insensitively, and the portal root is also resolved against
            // the request, so a relative root counts as this server's host.
            return host.equalsIgnoreCase(requestUrl.getHost())
                    || portalRoot != null && host.equalsIgnoreCase(new URL(requestUrl, portalRoot).getHost());
        } catch (MalformedURLException e) {
            // An unparsable URL counts as foreign, so the caller drops the back link.
            return false;
        }
    }

    /**
     * Thin delegate to ReportUtils, kept as a method so doGet's prompt lookup goes through one
     * place.
     */
    private PromptInformation[] getPromptInformation(String sbip, SessionContextInterface sc) throws Exception {
        return ReportUtils.getPromptInformation(sbip, sc);
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) {
        try {
            String reportName = req.getParameter(WRSLinkHandler.REPORTNAME);
            // Default path, used when the report key resolves to no item or the item has no
            // PathUrl.
            String sbipurl = "SBIP://METASERVER/Report";
            DashboardServices ds = DashboardServices.getInstance();
            DashboardContext ctx = null;
            SessionContextInterface sci = null;
            String entityKey = null;
            MetadataInterface item = null;

            try {
                ctx = ds.getDashboardContext(req);
                sci = ctx.getSharedSessionContext();
                // The lookup may return null; entityKey then stays null and the default path is
                // used.
                item = ds.getMetadataObjectByKeyQuietly(ctx, reportName);
                if (item != null) {
                    entityKey = item.getEntityKey();
                    PathUrl pathUrl = item.getPathUrl();
                    if (pathUrl != null) {
                        sbipurl = pathUrl.toString();
                    }
                }
            } catch (Exception e) {
                Logger.debug(this, "Failed to get report ID, shared session may no longer exist.");
                // Any failure while getting the context or the shared session ends the request at
                // the logoff page, with no redirect.
                req.getRequestDispatcher("/PortalLogoff.do").forward(req, resp);
                return;
            }

            String baseUrl = ds.getDashboardRoot();
            String slash = "";
            if (!baseUrl.endsWith("/")) {
                slash = "/";
            }

            String fwdUrl = baseUrl + slash + "Director?_directive=BIViewReport";
            String logoffUrl = baseUrl + slash + "logoff.do";
            String timeoutURL = baseUrl + slash + "main.do";
            PromptInformation[] piArray = null;
            PromptInformation pi = null;

            try {
                // On failure piArray stays null, no prompt values are passed on, and the redirect
                // still happens.
                piArray = this.getPromptInformation(sbipurl, ctx.getSessionContext());
            } catch (Exception e) {
                Logger.error(this, "Failed to get list of prompts from the report.");
                Logger.log(this, e);
            }

            Map parms = new HashMap();

            try {
                if (piArray != null) {
                    String maxparams = req.getParameter("maxparams");
                    int maxp = 0;
                    if (maxparams != null) {
                        // A non-numeric maxparams throws here and is caught below, leaving parms
                        // empty; when maxparams is absent, maxp is 0 and no pairs are read.
                        maxp = Integer.parseInt(maxparams);
                    }

                    // Reads param0..param(maxp-1) with matching valN and typeN values; e.g.
                    // maxparams=2 reads param0 and param1.
                    for(int i = 0; i < maxp; ++i) {
                        String var = req.getParameter("param" + i);
                        String val = req.getParameter("val" + i);
                        String type = req.getParameter("type" + i);

                        // Linear search by prompt label; pi keeps the matching element on break,
                        // or ends null when no label equals var.
                        for(int j = 0; j < piArray.length; ++j) {
                            pi = piArray[j];
                            if (pi.getLabel().equals(var)) {
                                break;
                            }

                            pi = null;
                        }

                        if (pi != null && type != null && var != null && val != null) {
                            // Type codes: "s" keeps the text, "n" parses a Double, "d" parses
                            // java.sql.Date in yyyy-mm-dd form; any other code is ignored.
                            if (type.equals("s")) {
                                String[] sa = new String[]{val};
                                parms.put(pi.getIDString(), sa);
                            } else if (type.equals("n")) {
                                Double[] da = new Double[]{Double.valueOf(val)};
                                parms.put(pi.getIDString(), da);
                            } else if (type.equals("d")) {
                                // A bad number or date throws and is caught below, which stops the
                                // loop, but values already put stay in parms.
                                Date[] dta = new Date[]{Date.valueOf(val)};
                                parms.put(pi.getIDString(), dta);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(this, "Failed to get the prompts for the report.");
                Logger.log(this, e);
            }

            List backLabelList = new ArrayList();
            List backURLList = new ArrayList();
            String _target = req.getParameter("_target");
            // A back link is built only when _target is exactly "_top".
            if ("_top".equals(_target)) {
                // The portal's return URL, when present, is used as the back link without further
                // checks.
                String backURL = ctx.getJsr168ReturnUrl();
                if (backURL == null) {
                    backURL = req.getHeader("Referer");
                    req.getParameter("Referer");
                    // The Referer header is replaced by the Referer request parameter when the
                    // header is missing, ends in ".swf", or contains "inFrame=t" or "inFrame=T".
                    if (backURL == null || backURL != null && backURL.endsWith(".swf") || backURL != null && (backURL.contains("inFrame=t") || backURL.contains("inFrame=T"))) {
                        backURL = req.getParameter("Referer");
                        if (backURL != null) {
                            try {
                                // A decoding failure leaves the raw parameter value in place.
                                backURL = URLDecoder.decode(backURL, "UTF-8");
                            } catch (Exception e) {
                            }
                        }
                    }
                    // A URL taken from the header or parameter is kept only when it resolves to
                    // this server's host or the portal's host.
                    if (backURL != null && !this.isOwnOrPortalUrl(req, backURL)) {
                        backURL = null;
                    }
                }

                if (backURL != null) {
                    String portalWebAppContext = ds.getSoftwareComponentContext("Information Delivery Portal 4.2");
                    String backUrlFilePath = null;
                    try {
                        // Only absolute URLs parse here; a relative one leaves backUrlFilePath
                        // null, and the back URL is kept as is.
                        URL u = new URL(backURL);
                        backUrlFilePath = u.getFile();
                    } catch (MalformedURLException e) {
                    }
                    // Any back URL whose path starts with the portal's web-app context is replaced
                    // by the portal's main page.
                    if (backUrlFilePath != null && backUrlFilePath.startsWith(portalWebAppContext)) {
                        String root = this.getSASPortalRoot();
                        if (root != null) {
                            backURL = root + "backToMain.do";
                        }
                    }
                }

                int indx;
                if (backURL != null && backURL.contains("dashboardFrame.do")) {
                    String portletRoot = ctx.getPortletRoot();
                    portletRoot = portletRoot + "Director?_directive=DisplayDashboard&";
                    indx = backURL.indexOf("?");
                    // At least two characters must follow the "?": "x/dashboardFrame.do?id=5"
                    // becomes portletRoot + "Director?_directive=DisplayDashboard&id=5", while
                    // "a?b" gives null.
                    if (indx > 0 && indx < backURL.length() - 2) {
                        backURL = portletRoot + backURL.substring(indx + 1);
                    } else {
                        backURL = null;
                    }
                }

                if (backURL != null && backURL.contains("displayIndicator.do")) {
                    String portletRoot = ctx.getPortletRoot();
                    portletRoot = portletRoot + "Director?_directive=DisplayIndicator&";
                    indx = backURL.indexOf("?");
                    // Same rewrite as above for indicator pages, using the DisplayIndicator
                    // directive.
                    if (indx > 0 && indx < backURL.length() - 2) {
                        backURL = portletRoot + backURL.substring(indx + 1);
                    } else {
                        backURL = null;
                    }
                }

                // Any back URL containing this marker is dropped, so no back link is offered.
                if (backURL != null && backURL.contains("SASLogon")) {
                    backURL = null;
                }

                if (backURL != null && backURL.length() > 0 && _target != null) {
                    // The label and URL lists run in parallel and hold at most one entry each.
                    String backLabel = DashboardUtil.getLocalizedString("BACK.txt", ctx.getLocale());
                    backURLList.add(backURL);
                    backLabelList.add(backLabel);
                }
            }

            // The locale is stored on the shared session before the redirect, so the viewer can
            // read it under this key.
            sci.setAttribute("com.ralnoro.bip.locale", ctx.getLocale());

            try {
                String redirectUrl = this.getRedirectURL(sci, item, sbipurl, fwdUrl, backLabelList, backURLList, logoffUrl, timeoutURL, parms, entityKey);
                // A null result from getRedirectURL sends the user to the dashboard root instead.
                resp.sendRedirect(redirectUrl != null ? redirectUrl : baseUrl);
            } catch (Exception e) {
                Logger.error(this, "Failed to redirect to: " + fwdUrl);
                Logger.log(this, e);
            }
        } catch (Exception e) {
            Logger.error(this, "Problem creating WrvParameters object.");
        }

    }

    /**
     * Builds the viewer URL from fixed request type, action, source and auth-domain values plus
     * the entity key, report path and back lists. Prompt values are added to the params' request
     * map before getURL is called. Any exception yields null, which the caller treats as "go to
     * the dashboard root".
     */
    private String getRedirectURL(SessionContextInterface sci, MetadataInterface item, String reportURL, String wrsURL, List backURLLabel, List backURL, String logoffURL, String timeOutURL, Map promptMap, String entityKey) {
        Logger.debug(this, "Redirect URL generated from WebappContextParams: " + reportURL);

        try {
            WebappContextParams params = new WebappContextParams(sci, wrsURL);
            params.setParamRequestType("saspfs_request_type_processentity");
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
        } catch (Exception e) {
            return null;
        }
    }
}
