/*
 * Prepares the dashboard properties editor page. execute reads the request flags and the dashboard
 * id, then loads or creates the DashboardConfig. It reapplies any name or indicator list left by a
 * failed validation and stores everything the page needs as request attributes before forwarding.
 * setDualListIndicators, which is public and static, splits every indicator known to the
 * IndicatorManager into the dashboard's selected list and the remaining unselected list, each
 * paired with a parallel list of display names. The portlet and new-dashboard flags are resolved
 * first because both the id lookup and the title text depend on them.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardDisplayConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DashboardConfigEditorAction extends Action {
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        String fromPortlet = request.getParameter("fromPortlet");
        // Any case of "true" counts, so "TRUE" also sets the flag; a missing or other value leaves
        // it false.
        boolean isFromPortlet =  fromPortlet != null && "true".equalsIgnoreCase(fromPortlet);
        String newDashboard = request.getParameter("isNew");
        boolean isNewDashboard = newDashboard != null && "true".equalsIgnoreCase(newDashboard);
        if (!isFromPortlet) {
            String noLayout = request.getParameter("_noLayoutTab");
            // When the portlet flag is off, an explicit _noLayoutTab=false also switches the
            // action into portlet mode, which later adds the display config and the edit title.
            isFromPortlet = noLayout != null && "false".equalsIgnoreCase(noLayout);
        }
        // The attribute is "false" only in portlet mode for an existing dashboard; every other
        // combination gives "true", e.g. a new dashboard opened from a portlet still gives "true".
        request.setAttribute("_noLayoutTab", String.valueOf(!isFromPortlet || isNewDashboard));

        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        Locale locale = ctx.getLocale();
        DashboardManager dboardManager = DashboardManager.getInstance();
        String dboardId = null;
        String ddid = null;
        // A new dashboard ignores any id sent, so dboardId stays null and a fresh DashboardConfig
        // is built below; ddid is then stored on the request as null.
        if (!isNewDashboard) {
            // A parameter wins over an attribute, which lets another action forward here with the
            // id set on the request instead of in the URL.
            dboardId = request.getParameter("DASHBOARD_CONFIG_TO_EDIT");
            if (dboardId == null) {
                dboardId = (String)request.getAttribute("DASHBOARD_CONFIG_TO_EDIT");
            }
            ddid = request.getParameter("ddid");
            if (ddid == null) {
                ddid = (String)request.getAttribute("ddid");
            }
        }
        DashboardConfig dboardConfig;
        if (dboardId == null) {
            // New dashboard.
            dboardConfig = new DashboardConfig();
        } else {
            // The id is a path string turned into an ObjectLocation; a null result is caught below
            // and sent to the error page.
            dboardConfig = dboardManager.getDashboardConfig(ctx, ObjectLocation.fromPath(dboardId), true);
        }
        String name = (String)request.getAttribute("ERROR_DASHBOARD_CONFIG_NAME");
        if (name != null && dboardConfig != null) {
            // Redisplay the dashboard name on the properties page if the
            // validation of it failed.
            dboardConfig.setName(locale,name);
        }
        List ids = (List)request.getAttribute("ERROR_DASHBOARD_CONFIG_INDICATORS");
        if (ids != null && dboardConfig != null) {
            // Redisplay the dashboard assigned indicators on the properties page
            // if the validation of it failed.
            dboardConfig.setIndicatorDefinitionLocations(ids);
        }
        // Reached only for an existing id whose lookup returned null, since a new dashboard always
        // has a config.
        if(dboardConfig == null) {
            request.setAttribute("EDITOR_ERROR_MSG",
                    "Dashboard with id: " + dboardId + " not found");
            return mapping.findForward("EDITOR_ERROR_PAGE");
        }

        request.setAttribute("DASHBOARD_CONFIG_TO_EDIT", dboardConfig);
        // Runs after the failed-validation indicator list is applied, so the dual list shows what
        // the user submitted rather than what is stored.
        setDualListIndicators(request, ctx, dboardConfig);

        request.setAttribute("ddid",  ddid);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        // Only portlet mode receives the default display settings; outside it this attribute is
        // not set.
        if (isFromPortlet) {
            // This default values contains all the default dashboard portlet display
            // settings for the dashboard.
            DashboardDisplayConfig config = dboardManager.getDashboardDisplayConfig(ctx, true);

            request.setAttribute("DASHBOARD_DISPLAY_CONFIG_TO_EDIT", config);
        }

        // Set the page title.
        if (isNewDashboard) {
            VisualsHelper.setPageTitle(RB.getString("new.dashboard.txt", locale), request);
        } else {
            if (isFromPortlet) {
                VisualsHelper.setPageTitle(
                    RB.getString("EDIT_DASHBOARD.txt", locale), request);
            } else {
                VisualsHelper.setPageTitle(
                    RB.getString("dashboard.properties.txt", locale), request);
            }

            // An existing dashboard appends its name in the context locale to the title; a new one
            // has no name to show.
            VisualsHelper.setTitleAddOn(dboardConfig.getName(locale), request);
        }
        MenuHelper.disableMenus(request);
        return StrutsHelper.forward(mapping, request);

    }
    /**
     * Fills four request attributes used as a dual list: selected ids and names in the dashboard's
     * own order, and unselected ids and names in the order the IndicatorManager returns them. An
     * indicator's id is the path of its definition location. If the manager returns null, all four
     * models are stored empty; if the dashboard has no location list, every indicator lands in the
     * unselected pair.
     */
    public static void setDualListIndicators(HttpServletRequest request,
                                             DashboardContext ctx,
                                             DashboardConfig dboardConfig) {
        // Now get all the indicators for this dashboard.
        DefaultComboBoxModel selectedIndicators = new DefaultComboBoxModel();
        DefaultComboBoxModel selectedIndicatorsDescs = new DefaultComboBoxModel();
        DefaultComboBoxModel unselectedIndicators = new DefaultComboBoxModel();
        DefaultComboBoxModel unselectedIndicatorsDescs = new DefaultComboBoxModel();

        IndicatorManager indicatorMgr = IndicatorManager.getInstance();
        List indConfigs = indicatorMgr.getIndicatorConfigsFromAllFolders(ctx);
        if (indConfigs != null) {
            Locale locale = ctx.getLocale();
            List dboardIndLocations = dboardConfig.getIndicatorDefinitionLocations();
            ArrayList dboardIndConfigs = null;
            if (dboardIndLocations != null) {
                dboardIndConfigs = new ArrayList();
                for (Iterator locItor = dboardIndLocations.iterator(); locItor.hasNext(); ) {
                    dboardIndConfigs.add(((ObjectLocation) locItor.next()).getPath());
                }
            }
            // The copy works as a tally: each id matched to a known indicator is struck from it,
            // so whatever remains after the loop are ids the dashboard references but no listed
            // indicator carries.
            ArrayList copyDboardIndicatorIds = dboardIndConfigs == null ? null
                : (ArrayList)dboardIndConfigs.clone();
            Iterator itor = indConfigs.iterator();
            HashMap selectedIndicatorMap = new HashMap();
            while (itor.hasNext()) {
                IndicatorConfig someInd = (IndicatorConfig)itor.next();
                // Entries without a definition location have no id and are left out of both lists.
                String id = someInd.getIndicatorDefinitionLocation() != null
                    ? someInd.getIndicatorDefinitionLocation().getPath() : null;
                if (id == null) {
                    continue; // skip empty dirs
                }
                // A user-store indicator takes the name of the indicator loaded through its
                // definition location; if that lookup returns null, the user copy keeps its own
                // name.
                if (someInd.getStore() == IndicatorConfig.STORE.USER) {
                    IndicatorConfig gInd = indicatorMgr.getIndicator(ctx, someInd.getIndicatorDefinitionLocation());
                    // User copies show the name of the global indicator.
                    if (gInd != null) {
                        someInd.setName(gInd.getName(locale));
                    }
                }
                String name = someInd.getName(locale);
                // A blank name falls back to the id, so an indicator named "  " at path /a/b is
                // listed as /a/b.
                if (name == null || name.trim().length() == 0) {
                    name = id;
                }
                if (dboardIndConfigs != null && dboardIndConfigs.contains(id)) {
                    // Selected names are parked in the map and emitted later, because the selected
                    // list must follow the dashboard's order rather than this loop's.
                    selectedIndicatorMap.put(id, name);
                    if (copyDboardIndicatorIds != null) {
                        // remove this one as one there is a match.
                        copyDboardIndicatorIds.remove(id);
                    }

                } else {
                    unselectedIndicators.addElement(id);
                    unselectedIndicatorsDescs.addElement(name);
                }
            } // done going through all indicator refs in db

            if (copyDboardIndicatorIds != null) {
                // For each indicators in indConfigs, each matching id was remove, all that
                // are left are the indicators no longer in ref table. Remove these from the
                // indicator id list.
                itor = copyDboardIndicatorIds.iterator();
                while (itor.hasNext()) {
                    String id = (String)itor.next();
                    // Stale ids vanish from the selected list shown for the dashboard being
                    // edited. Example: ids [a, b, c] with only a and c known leave [a, c].
                    dboardIndConfigs.remove(id);
                }
            }
            // Once stale ids are gone, every remaining id was matched in the loop and so has a
            // name in selectedIndicatorMap. Example: dashboard ids [c, a], both known, yield
            // selected [c, a] whatever order the manager listed them in.
            if (dboardIndConfigs != null) {
                itor = dboardIndConfigs.iterator();
                while (itor.hasNext()) {
                    String id = (String)itor.next();
                    String name = (String)selectedIndicatorMap.get(id);
                    selectedIndicators.addElement(id);
                    selectedIndicatorsDescs.addElement(name);
                }
            }
        }


        request.setAttribute("EDITOR_SELECTED_INDICATORS", selectedIndicators);
        request.setAttribute("EDITOR_SELECTED_INDICATORS_DESCS",
                             selectedIndicatorsDescs);
        request.setAttribute("EDITOR_UNSELECTED_INDICATORS", unselectedIndicators);
        request.setAttribute("EDITOR_UNSELECTED_INDICATORS_DESCS",
                             unselectedIndicatorsDescs);
    }
}
