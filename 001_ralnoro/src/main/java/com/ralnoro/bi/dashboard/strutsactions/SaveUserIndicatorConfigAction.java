/*
 * Handles a submit from the user indicator editor, branching on the "command" parameter. A missing
 * or empty command becomes cancel, and cancel and restore both discard the pending alert list that
 * is kept in the session under the requested session id, then leave. Any other command saves:
 * ranges are first adjusted against their gauge definitions and the chosen sort range, then
 * validated. Next, the session alert configs are attached with the current user as sole
 * subscriber, and the user indicator is persisted. isLocalRedirect limits where restore may send
 * the browser.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.alert.AlertConfig;
import com.ralnoro.bi.dashboard.alert.Subscriber;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Class for persisting, modifying and deleting {@link IndicatorConfig} objects.
 */
public class SaveUserIndicatorConfigAction extends Action {

    /**
     * Performs actions for saving or cancelling indicator modifications.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        DashboardServices services = DashboardServices.getInstance();
        DashboardContext dashboardContext = services.getDashboardContext(request);

        request.setAttribute("DASHBOARD_CONTEXT",dashboardContext);

        String command = request.getParameter("command");

        // Only an empty or missing command becomes cancel; an unrecognized command falls through
        // to the save path.
        if ( command == null || command.length() == 0 ) {
            command = "cancel";
        }
        if ( "cancel".equals(command) ) {
            
            // Drops any alert configs pending in the session under the requested session id.
            request.getSession().removeAttribute(request.getRequestedSessionId());
            
            return StrutsHelper.forward(mapping, "portal.return");

        } else if ( "restore".equals(command) ) {

            request.getSession().removeAttribute(request.getRequestedSessionId());
            
            String path = request.getParameter("restoreUrl");
            String jsr168return = request.getParameter("jsr168return");
            
            if ( jsr168return != null && jsr168return.length() > 0 ) {
                // The token is appended with '&', so the result has a well-formed query only when
                // restoreUrl already contains '?'.
                path = path + "&jsr168return=" + jsr168return;
            }
            
            // A null or non-local path falls back to the portal return forward instead of
            // redirecting.
            if ( !isLocalRedirect(path, request) ) {
                return StrutsHelper.forward(mapping, "portal.return");
            }
            
            // The redirect writes the response itself, so null is returned to tell Struts not to
            // forward.
            response.sendRedirect(path);
            
            return null;

        } 

        IndicatorManager indicatorMgr = IndicatorManager.getInstance();

        DynaActionForm indicatorForm = (DynaActionForm)form;

        IndicatorConfig indConf = (IndicatorConfig)indicatorForm.get("indicatorConfig");
        Logger.debug(this,"indConf: " + indConf );
        
        // Fix up the ranges based on the selected gauge definitions for
        // each of the ranges. Requirements:
        //  1) If the gauge definition has been changed to a non-dynamic gauge definition
        //     then set the dynamic gauge preferences to null
        //  2) If the gauge definition does not support interval gauge display, turn
        //     the display scale off
        RangeManager rm = RangeManager.getInstance();

        // The sort range id is compared with each range's id inside the loop.
        String sortBy = indConf.getSortByRange();
        List ranges = indConf.getRanges(dashboardContext);
        if ( ranges != null ) {
            for( int i=0; i<ranges.size(); i++ ) {
                Range rg = (Range)ranges.get(i);
                // Null when the range has no gauge definition location, which skips the gauge
                // fix-ups.
                String gaugeDefId = (rg.getGaugeAppearanceDefLocation() != null ? rg.getGaugeAppearanceDefLocation().getPath() : null);
                if ( gaugeDefId != null ) {
                    GaugeAppearanceDef gad = rm.getGaugeDef(dashboardContext, ObjectLocation.fromPath(gaugeDefId));
                    if ( gad == null ) {
                        // A gauge definition that can no longer be found is treated like a
                        // non-dynamic one.
                        rg.setDynamicGaugePreferences( null );
                    } else if ( !"DYNAMIC".equalsIgnoreCase( gad.getTypeCode() ) ) {
                        rg.setDynamicGaugePreferences( null );
                    } else if ( !gad.getSupportsIntervalDisplay() ) {
                        // A range without dynamic preferences has no display scale to turn
                        // off.
                        DynamicGaugePreferences dgp = rg.getDynamicGaugePreferences();
                        if ( dgp != null ) {
                            dgp.setDisplayScale( Boolean.FALSE );
                        }
                    }

                }

                // A null or "NONE" sort clears the direction on every range, and a matching id
                // gets mainSortDirection; other ranges keep their direction. With sortBy "r2" and
                // ranges r1 and r2, only r2 is set.
                if ( sortBy == null ) {
                    rg.setSortDirection( null );
                } else if("NONE".equals(sortBy)) {
                    rg.setSortDirection( null );
                }
                else if ( sortBy.equals(rg.getId()) ) {
                    rg.setSortDirection(Range.SORT_DIRECTION.getEnum((String)indicatorForm.get("mainSortDirection")) );
                }
            }
        }

        // Validation runs after the fix-ups, so the checked config already reflects them.
        List errMsgs = indicatorMgr.validateIndicatorConfig( indConf, dashboardContext);

        if ( errMsgs != null && errMsgs.size() != 0 ) {
            Messages messages = VisualsHelper.getMessages(request);

            for(int i=0; i<errMsgs.size(); i++) {
                messages.addError( (String)errMsgs.get(i) );
            }
            
            VisualsHelper.saveMessages(request, messages);
            
            // we put the indicator into the request to merge with the form bean into the editor page
            request.setAttribute( "INDICATOR_CONFIG_TO_EDIT", indConf );
            Logger.debug(this,"saveIndicatorConfigAction returning to editor with errors");

            // On this path the session alert list is kept, so a later successful submit can still
            // attach it.
            return StrutsHelper.forward(mapping, "error.editIndicator");
        }

        // set alerts in indicator config when alerts have been defined
        ArrayList alertConfigs = (ArrayList)request.getSession().getAttribute(request.getRequestedSessionId());
        // With no pending alerts, the indicator's existing alert configs are left as they are.
        if ( alertConfigs != null ) {
            Iterator itor = alertConfigs.iterator();
            while( itor.hasNext() ) {
                AlertConfig alertConfig = (AlertConfig)itor.next();
                
                ArrayList subscribers = new ArrayList();
                // Each alert gets a new one-element list with the current user as a non-group
                // subscriber, replacing whatever subscribers it had.
                Subscriber subscriber = new Subscriber();
                subscriber.setGroup(Boolean.FALSE);
                subscriber.setName(dashboardContext.getUser());
                subscribers.add(subscriber);

                alertConfig.setSubscribers(subscribers);
            }
            
            indConf.setAlertConfigs(alertConfigs);
            // Removed once attached, so the same alerts are not applied again on a later save.
            request.getSession().removeAttribute(request.getRequestedSessionId());
        } 

        // The indicator is saved at the location given by its indicator definition.
        indicatorMgr.saveUserIndicator(dashboardContext, indConf, indConf.getIndicatorDefinition().getIndicatorConfigLocation(), true);

        Logger.debug(this,"saveIndicatorConfigAction returning closer");

        return StrutsHelper.forward(mapping, "portal.return");
    }

    /**
     * Returns true if the path is relative to this server or an absolute
     * http(s) URL whose host is the host of the current request.
     */
    private static boolean isLocalRedirect(String path, HttpServletRequest request) {
        if ( path == null ) {
            return false;
        }
        // Trimming first keeps leading spaces from hiding a "//" or a scheme prefix.
        String target = path.trim();
        for ( int i = 0; i < target.length(); i++ ) {
            // Any character below space, such as tab, CR or LF, rejects the path.
            if ( target.charAt(i) < ' ' ) {
                return false;
            }
        }
        // These prefixes are rejected because browsers can read them as a reference to another
        // host.
        if ( target.startsWith("//") || target.startsWith("/\\") || target.startsWith("\\") ) {
            return false;
        }
        // A colon counts as a scheme separator only if it comes before the first '/', '?' or '#':
        // in "page.do?x=a:b" the colon follows '?', so the path is relative and returns true.
        int colon = target.indexOf(':');
        int delim = target.length();
        String delims = "/?#";
        for ( int i = 0; i < delims.length(); i++ ) {
            int idx = target.indexOf(delims.charAt(i));
            if ( idx >= 0 && idx < delim ) {
                delim = idx;
            }
        }
        // With no scheme, the path is relative to this server.
        if ( colon < 0 || colon > delim ) {
            return true;
        }
        try {
            URL url = new URL(target);
            String protocol = url.getProtocol();
            if ( !"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol) ) {
                return false;
            }
            return url.getHost() != null && url.getHost().equalsIgnoreCase(request.getServerName());
        } catch ( MalformedURLException e ) {
            // Unparsable targets, including ones with an unknown scheme, are refused.
            return false;
        }
    }
    
}
