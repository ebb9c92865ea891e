/*
 * Prepares the request for the indicator editor page. It takes the config to edit from a request
 * attribute, or else from the form, and forwards to "portal.return" when neither has one.
 * Otherwise it stores the config in both places. It then publishes lookup lists as request
 * attributes: range definitions as parallel id and name models, link handlers sorted for the
 * locale with their ids, names and valid targets, and a gauge-to-graph-role map gathered from the
 * data-view handlers of the indicator's info graphs. Page title and menu state are set last,
 * before the forward.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.LinkHandlerComparator;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GraphGaugeRole;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.link.LinkHandler;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class UserIndicatorConfigEditorAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm baseForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        DynaActionForm indicatorForm = (DynaActionForm) baseForm;

        IndicatorConfig indicatorConfig = null;

        // A config on the request takes precedence over the one the form holds.
        Object o = request.getAttribute("INDICATOR_CONFIG_TO_EDIT");
        if (o instanceof IndicatorConfig) {
            indicatorConfig = (IndicatorConfig) o;
        }

        if (indicatorConfig == null) {
            indicatorConfig = (IndicatorConfig) indicatorForm.get("indicatorConfig");
        }
           
        if (indicatorConfig == null) {
            return StrutsHelper.forward(mapping, "portal.return");
        }

        // Whichever source supplied the config, the request attribute and the form now hold the
        // same object.
        request.setAttribute("INDICATOR_CONFIG_TO_EDIT", indicatorConfig);

        indicatorForm.set("indicatorConfig", indicatorConfig);

        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        Locale locale = ctx.getLocale();

        IndicatorManager indicatorMgr = IndicatorManager.getInstance();

        List rangeDefs = indicatorMgr.getRangeDefs(ctx);
        // The two vectors are parallel: for range definitions X and Y, the ids are [path of X,
        // path of Y] and the names are [name of X, name of Y], so index i of one matches index i
        // of the other.
        Vector rangeIdVector = new Vector();
        Vector rangeNameVector = new Vector();
        for (Iterator itor = rangeDefs.iterator(); itor.hasNext();) {
            RangeDefinition rangeDef = (RangeDefinition) itor.next();
            rangeIdVector.add(rangeDef.getLocationPath());
            rangeNameVector.add(rangeDef.getName(locale));
        }

        request.setAttribute("RANGEDEF_IDs", new DefaultComboBoxModel(rangeIdVector));
        request.setAttribute("RANGEDEF_NAMEs", new DefaultComboBoxModel(rangeNameVector));

        Vector lhiVector = new Vector();
        Vector lhnVector = new Vector();

        // Sorting a copy leaves the order of the manager's own handler collection unchanged.
        List handlers = new ArrayList(indicatorMgr.getLinkHandlers());

        Collections.sort(handlers, new LinkHandlerComparator(locale));

        for (Iterator itor = handlers.iterator(); itor.hasNext();) {
            LinkHandler lH = (LinkHandler) itor.next();
            lhiVector.add(lH.getId());
            lhnVector.add(lH.getName(locale));
        }
        // Unlike the plain name model, this model holds one node per handler whose value is the
        // handler id and whose text is its name, in the same sorted order.
        request.setAttribute("LINKTYPE_IDs", getModelList(lhnVector,lhiVector));
        request.setAttribute("LINKTYPE_NAMEs", new DefaultComboBoxModel(lhnVector));

        HashMap linkHandlerTargets = new HashMap();
        for (Iterator itor = handlers.iterator(); itor.hasNext();) {
            LinkHandler lH = (LinkHandler) itor.next();
            // Keyed by handler id, so a handler with a repeated id replaces the valid targets of
            // the earlier one.
            linkHandlerTargets.put(lH.getId(), lH.getValidTargets());
        }

        request.setAttribute("EDITOR_LINK_HANDLER_TARGETS", linkHandlerTargets);

        IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();

        if (indicatorDef != null) {
            IndicatorViewDefinition vD = indicatorDef.getIndicatorViewDefinition();

            if (vD != null) {
                List vdIGList = vD.getInfoGraphConfigs();

                if (vdIGList != null) {
                    Iterator vdIGListItor = vdIGList.iterator();
                    HashMap gaugeToGraphGaugeRoleMap = new HashMap();
                    PdvManager pdvMgr = PdvManager.getInstance();

                    while (vdIGListItor.hasNext()) {
                        InfoGraphConfig vdIGC = (InfoGraphConfig) vdIGListItor.next();
                        // The view's info graph id is looked up on the indicator definition to
                        // reach its data-view handler config; a view id missing from the
                        // definition would make idIGC null here.
                        InfoGraphConfig idIGC = indicatorDef.getInfoGraphConfig(vdIGC.getId());
                        PdvHandlerConfig pdvConfig = pdvMgr.getPdvHandlerConfig(idIGC.getPdvHandlerConfigLocation());
                        if (pdvConfig != null) {
                            List gaugeRoleList = pdvConfig.getGaugeRoleList();
                            if (gaugeRoleList != null) {
                                Iterator gRLItor = gaugeRoleList.iterator();
                                while (gRLItor.hasNext()) {
                                    GraphGaugeRole gGR = (GraphGaugeRole) gRLItor.next();
                                    // Roles are keyed by gauge id across all info graphs, so a
                                    // gauge named by several handlers keeps the role seen last.
                                    gaugeToGraphGaugeRoleMap.put(gGR.getGaugeId(), gGR);
                                }
                            }
                        }
                    }
                    // The attribute is set only when at least one role was found, so the page sees
                    // no attribute rather than an empty map.
                    if (gaugeToGraphGaugeRoleMap.size() > 0) {
                        request.setAttribute("PDV_HANDLER_GRAPH_ROLE_MAP", gaugeToGraphGaugeRoleMap);
                    }
                }
            }
        }

        VisualsHelper.setPageTitle(RB.getString("edit.indicator.txt", locale), request);
        VisualsHelper.setTitleAddOn(indicatorConfig.getName(locale), request);
        // menus are disabled while editing
        MenuHelper.disableMenus(request);
    
        return StrutsHelper.forward(mapping, request);

    }
    
    /**
     * Builds one node per name, taking the id at the same index; an exception such as a shorter id
     * vector or a non-String element ends the loop.
     */
    private DefaultComboBoxModel getModelList(Vector dboardsNameVector, Vector dboardsIdVector){
        
        DefaultComboBoxModel list = new DefaultComboBoxModel();
        try{
        JavaScriptNode jsn = new JavaScriptNode();
        for(int i=0; i < dboardsNameVector.size(); i++){
                jsn = new JavaScriptNode();
            jsn.setValue((String) dboardsIdVector.get(i));
            jsn.setText((String) dboardsNameVector.get(i));
            list.addElement(jsn);
        }
        }catch(Exception e){
        	// return the entries built so far
        }
        return list;
    }

}
