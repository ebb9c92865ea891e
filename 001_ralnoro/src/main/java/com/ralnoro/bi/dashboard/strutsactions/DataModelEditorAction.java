/*
 * Prepares the data model editor page. execute chooses between a new model, editing a model by id,
 * or redisplaying a config already placed on the request. It then loads or creates the
 * IndicatorModelConfig and publishes it together with the reconciled model and the navigation
 * parameters. getDateFormatList builds the date format choices from numbered localized resources,
 * and getModelList pairs those ids and labels into JavaScriptNode entries for a drop-down.
 * Navigation parameters are turned into empty strings when absent, so the page always gets
 * non-null values.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DataModelEditorAction extends Action {
    /**
     * Upper bound of the numbered resource keys probed, dateFmt1.lcl through dateFmt20.lcl; a slot
     * that is missing or empty is left out of the list.
     */
    private static int NUMBEROFDATEFMTS = 20;

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        DashboardServices svcs = DashboardServices.getInstance();
        DashboardContext ctx = svcs.getDashboardContext(request);
        Locale locale = ctx.getLocale();
        String navSource = request.getParameter("NAV_SOURCE");
        navSource = navSource != null ? navSource : "";
        String navSourceIndicatorId = request.getParameter("NAV_SOURCE_INDICATOR_ID");
        navSourceIndicatorId = navSourceIndicatorId != null ? navSourceIndicatorId : "";
        String navSourceIndicatorStore = request.getParameter("NAV_SOURCE_STORE");
        navSourceIndicatorStore = navSourceIndicatorStore != null ? navSourceIndicatorStore : "";
        IndicatorModelManager modelMgr =
            IndicatorModelManager.getInstance();
        String modelConfigId = request.getParameter("EDITOR_INDICATOR_MODEL_CONFIG_ID");
        IndicatorModelConfig modelConfig = null;
        // A config already on the request, for example from a failed save, takes priority and
        // skips the lookup by id below.
        modelConfig =
                (IndicatorModelConfig)request.getAttribute("INDICATOR_CONFIG_TO_EDIT");
        boolean isNewModel = false;
        boolean isEditModel = false;
        String action = request.getParameter("newModel");
        //if a new model.. create new modelConfig and display
        if (action != null && action.equals("true")) {
            isNewModel = true;
        } else {
            action = request.getParameter("editModel");
            if (action != null && action.equals("true")) {
                isEditModel = true;
            }
            //if modifying an existing model..  retrieve config by id and make a new working copy
            if (isEditModel) {
                // In edit mode the id comes from the ID parameter, replacing any
                // EDITOR_INDICATOR_MODEL_CONFIG_ID value read earlier.
                modelConfigId = request.getParameter("ID");
            }
        }
        // Holds the newModel value when it was "true"; otherwise it holds the editModel parameter,
        // which may be null.
        request.setAttribute("newModel", action);
        if (modelConfig == null) {
            if (modelConfigId != null) {
                // The loaded config is registered as the working copy under its id string.
                modelConfig =
                        modelMgr.getIndicatorModelConfig(ctx, ObjectLocation.fromPath(modelConfigId), true);
                modelMgr.saveWorkingModelConfig(modelConfigId, modelConfig);
            } else {
                // With no attribute and no id, a blank config flagged as new is created.
                modelConfig = new IndicatorModelConfig();
                modelConfig.setIsNewObject(true);
            }
        }
        MenuHelper.disableMenus(request);
        if (isNewModel) {
            VisualsHelper.setPageTitle(RB.getString("NewModelTitle.txt",
                                                    locale), request);
        } else {
            VisualsHelper.setPageTitle(RB.getString("ModelProperty.txt",
                                                    locale), request);
        }

        //if config exists, reconile mappings, set values into request, and send the user to the model editor
        if (modelConfig != null) {
            IndicatorModel model =
                modelMgr.reconcileQueryMappings(ctx, modelConfig);
            request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConfig);
            request.setAttribute("DASHBOARD_CONTEXT", ctx);
            request.setAttribute("EDITOR_LOCALIZED_QUERIES", Boolean.FALSE);
            request.setAttribute("EDITOR_MULTI_QUERY_MODEL", Boolean.FALSE);
            request.setAttribute("NAV_SOURCE", navSource);
            request.setAttribute("NAV_SOURCE_INDICATOR_ID",
                                 navSourceIndicatorId);
            request.setAttribute("NAV_SOURCE_STORE", navSourceIndicatorStore);
            // Index 0 holds the format patterns, index 1 their display labels and index 2 the
            // preselected pattern.
            Object[] vectors = getDateFormatList(ctx.getLocale());
            // getModelList takes labels first and ids second, so the vectors are passed in that
            // order.
            request.setAttribute("MODEL_DATEFORMAT_IDs",
                                 getModelList((Vector)vectors[1],
                                              (Vector)vectors[0]));
            request.setAttribute("MODEL_DATEFORMAT_NAMEs",
                                 new DefaultComboBoxModel((Vector)vectors[1]));
            request.setAttribute("MODEL_DATEFORMAT_SELECTED", vectors[2]);
            request.setAttribute("EDITOR_DATA_MODEL", model);
            return StrutsHelper.forward(mapping, request);
        }
        return StrutsHelper.forward(mapping, "done");
    }

    /**
     * Returns a three-slot array rather than a typed object, so callers must cast each slot.
     */
    private Object[] getDateFormatList(Locale locale) {
        Date today = new Date();
        Vector dateFormatNames = new Vector();
        Vector dateFormatIds = new Vector();
        String selected;
        try {
            // If the selection resource is missing, the default selection is the empty string.
            selected = RB.getString("dateFmtSelected.lcl", locale);
        } catch (Exception e) {
            selected = "";
        }
        for (int i = 1; i <= NUMBEROFDATEFMTS; i++) {
            try {
                String localizedDateFormat =
                    RB.getString("dateFmt" + Integer.toString(i) + ".lcl",
                                 locale);
                // Any exception in a slot, including an invalid pattern rejected by
                // SimpleDateFormat, is swallowed and only that slot is skipped, so the ids and
                // labels vectors stay aligned.
                if (localizedDateFormat != null &&
                    !localizedDateFormat.equals("")) {
                    SimpleDateFormat dateFormat =
                        new SimpleDateFormat(localizedDateFormat, locale);
                    String hint =
                        " (" + localizedDateFormat.toUpperCase() + ")";
                    String label = dateFormat.format(today);
                    // A short pattern gets itself appended as a hint: "yyyy-MM-dd" has length 10,
                    // so its label is the current date in that format followed by " (YYYY-MM-DD)";
                    // a pattern of 11 or more characters shows the date alone.
                    if (localizedDateFormat.trim().length() < 11) {
                        label = label + hint;
                    }
                    dateFormatNames.add(label);
                    dateFormatIds.add(localizedDateFormat);
                }
            } catch (Exception e) {
            }
        }
        Object[] vectors = new Object[3];
        vectors[0] = dateFormatIds;
        vectors[1] = dateFormatNames;
        vectors[2] = selected;
        return vectors;
    }

    /**
     * Builds one JavaScriptNode per label, using the id at the same index as its value. Both
     * vectors are expected to have the same length; an exception stops the loop and the nodes
     * built so far are returned.
     */
    private DefaultComboBoxModel getModelList(Vector dboardsNameVector,
                                              Vector dboardsIdVector) {
        DefaultComboBoxModel list = new DefaultComboBoxModel();
        try {
            JavaScriptNode jsn = new JavaScriptNode();
            for (int i = 0; i < dboardsNameVector.size(); i++) {
                jsn = new JavaScriptNode();
                jsn.setValue((String)dboardsIdVector.get(i));
                jsn.setText((String)dboardsNameVector.get(i));
                list.addElement(jsn);
            }
        } catch (Exception e) {
        }
        return list;
    }
}
