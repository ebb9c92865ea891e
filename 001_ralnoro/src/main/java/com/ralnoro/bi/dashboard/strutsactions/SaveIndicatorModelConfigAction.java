/*
 * Handles a submit from the data-model editor: it reads the indicator model config from the form
 * bean and, driven by request parameters, either adds an empty query, copies a localized query,
 * removes a localized query, redisplays only, or checks and persists the model. The branches are
 * tested in a fixed order and the first one that matches returns, so a request carrying several
 * commands acts on only one. Before most returns to the editor, the working copy is stored through
 * saveWorkingModelConfig under the config id, so the next editor request can reload the edits. Any
 * exception not handled inside a branch lands in the outer catch, which also returns to the editor
 * with messages.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;

import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Class for saving an {@link IndicatorModelConfig} object.
 */
public class SaveIndicatorModelConfigAction extends Action {

    /**
     * Performs required actions depending upon the save command.
     * 
     * @param mapping The ActionMapping used to select this instance
     * @param form The optional ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @return forward, program steps forward to other components
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Fetched before the try block so the outer catch can add to the same message list.
        Messages messages = VisualsHelper.getMessages(request);

        DashboardServices services = DashboardServices.getInstance();
        DashboardContext dashboardContext = services.getDashboardContext(request);
        Locale locale = dashboardContext.getLocale();

        IndicatorModelConfig modelConf = null;

        try {
            // Set before any branch so every forward, including the one from the outer catch, has
            // the context available.
            request.setAttribute("DASHBOARD_CONTEXT", dashboardContext);

            String navSource = request.getParameter("NAV_SOURCE");
            String navSourceIndicatorId = request.getParameter("NAV_SOURCE_INDICATOR_ID");
            String navSourceIndicatorStore = request.getParameter("NAV_SOURCE_STORE");

            // The navigation parameters are echoed into the request so the editor page can post
            // them back; after a successful save, NAV_SOURCE picks the final forward.
            request.setAttribute("NAV_SOURCE", navSource);
            request.setAttribute("NAV_SOURCE_INDICATOR_ID", navSourceIndicatorId);
            request.setAttribute("NAV_SOURCE_STORE", navSourceIndicatorStore);

            IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

            DynaActionForm theForm = (DynaActionForm) form;
            modelConf = (IndicatorModelConfig) theForm.get("indicatorModelConfig");

            // After the model is refreshed, this data source will not be the source that was
            // originally queried, so we should remove queries and resubmit them to the new data source
            String refreshDataSource = request.getParameter("refreshDataSource");
            // Only the exact lowercase string "true" turns this on.
            boolean isRefreshDataSource = refreshDataSource != null && "true".equals(refreshDataSource);

            if (isRefreshDataSource) {
                // The queries are cleared before any command branch runs, so every branch below
                // works on the emptied list.
                modelConf.getModelQueries().clear();
            }

            String addQueryOfTypeStr = request.getParameter("EDITOR_ADD_QUERY_OF_TYPE");
            String addQueryOfLocaleStr = request.getParameter("EDITOR_ADD_QUERY_OF_LOCALE");

            String removeQueryIndxStr = request.getParameter("EDITOR_REMOVE_QUERY_INDEX");
            String removeQueryLocaleStr = request.getParameter("EDITOR_REMOVE_QUERY_LOCALE");

            String refreshOnlyStr = request.getParameter("EDITOR_ONLY_REFRESH_MODEL");
            boolean refreshOnly = false;
            
            // An absent parameter means false, but any present value not starting with "n" or "N"
            // means true: "No" gives false, while "yes" and even "" give true.
            if (refreshOnlyStr != null && !refreshOnlyStr.toLowerCase().startsWith("n")) {
                refreshOnly = true;
            }

            // If we are adding a query, and the type of the query is provided, we're finished
            if ((addQueryOfTypeStr != null) && (addQueryOfTypeStr.length() > 0)) {
                // This branch wins over all others, so a request that gives both a query type and
                // a locale only adds the typed query.
                modelConf.addEmptyModelQuery(addQueryOfTypeStr);
                modelMgr.saveWorkingModelConfig(modelConf.getId(), modelConf);

                request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                return mapping.findForward("EDITOR_DATA_MODEL");
            }

            // If we are adding a localized query. We additionally require the index of the
            // query from which to get the localized query source string
            if ((addQueryOfLocaleStr != null) && (addQueryOfLocaleStr.length() > 0)) {
                String localizedQueryIndxStr = request.getParameter("EDITOR_LOCALIZE_QUERY_INDX");
                String sourceLocale = request.getParameter("EDITOR_SOURCE_QUERY_LOCALE");
                try {
                    // A non-numeric index, or an exception from getModelQuery, is caught by the
                    // empty catch below and falls through to the error path, just like a null
                    // query.
                    int localizedQueryIndx = Integer.parseInt(localizedQueryIndxStr);
                    ModelQuery mQ = modelConf.getModelQuery(localizedQueryIndx);

                    if (mQ != null) {
                        // The query text for sourceLocale is copied into the new locale, and the
                        // query is marked non-empty so it is treated as filled in.
                        String srcStr = mQ.getLocalizedQuery(sourceLocale);
                        mQ.setLocalizedQuery(addQueryOfLocaleStr, srcStr);
                        mQ.setIsEmpty(false);

                        modelMgr.saveWorkingModelConfig(modelConf.getId(), modelConf);

                        request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                        return mapping.findForward("EDITOR_DATA_MODEL");
                    }
                } catch (Exception e) {
                }
                    
                // Reached when the index did not parse, when the lookup threw, or when no query
                // exists at that index.
                messages.addError(RB.getString("InvaildQuery.txt", locale));
                VisualsHelper.saveMessages(request,  messages);

                ArrayList errMsgList = new ArrayList();
                errMsgList.add("Couldn't add localized query. Query index: " + localizedQueryIndxStr);

                request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);

                return mapping.findForward("EDITOR_DATA_MODEL");
            }

            if ((removeQueryIndxStr != null) && (removeQueryIndxStr.length() > 0)) {
                try {
                    // Only NumberFormatException is caught here; any other exception from
                    // removeLocalizedQuery propagates to the outer catch.
                    int removeQueryIndx = Integer.parseInt(removeQueryIndxStr);

                    modelConf.removeLocalizedQuery(removeQueryIndx, removeQueryLocaleStr);
                    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                    return mapping.findForward("EDITOR_DATA_MODEL");
                } catch (NumberFormatException e) {
                    ArrayList errMsgList = new ArrayList();
                    errMsgList.add("Couldn't add remove query." + " Query index: " + removeQueryIndxStr + ", locale: " + removeQueryLocaleStr);

                    request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);

                    return mapping.findForward("EDITOR_DATA_MODEL");
                }
            }

            // Refresh-only marks the queries non-empty and redisplays the editor without saving
            // anything.
            if (refreshOnly) {
                modelConf.setQueriesNonEmpty();
                request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                return mapping.findForward("EDITOR_DATA_MODEL");
            } else {
                // Save the model. Create a working copy of the model data, then do the save
                modelConf.setQueriesNonEmpty();
                // The model is built from the config before the name checks, so a failure here
                // goes to the outer catch rather than to the checks below.
                modelMgr.getModel(modelConf, dashboardContext, dashboardContext, false);
                // The new-object flag is cleared before validation, so even when a check below
                // fails, the working copy is stored as not new.
                modelConf.setIsNewObject(false);

                // A missing data source parameter is treated as empty, so it fails the check that
                // follows.
                String ds = request.getParameter("indatesource");
                if (ds == null) {
                    ds = "";
                }
                
                // A whitespace-only data source name counts as empty.
                if (ds.trim().equals("")) {

                    // there was an error, so save the returned model config
                    modelMgr.saveWorkingModelConfig(modelConf.getId(), modelConf);
                    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                    messages.addError(RB.getString("Modelemptysourcename.txt", locale));
					VisualsHelper.saveMessages(request,messages);
                    return mapping.findForward("EDITOR_DATA_MODEL");
                }
				
				// The model name in the context locale goes through the same blank check as the
				// data source name.
				String name = modelConf.getName(locale);
				if ( name.trim().equals("") ){

                    // there was an error, so save the returned model config
                    modelMgr.saveWorkingModelConfig( modelConf.getId(), modelConf );
                    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

                    messages.addError(RB.getString("Modelemptymodelname.txt", locale));
					VisualsHelper.saveMessages(request,messages);
                    return mapping.findForward("EDITOR_DATA_MODEL");
					
				}
				
                try {
                    // DuplicateNameException is handled separately so that it gets its own
                    // message; any other failure uses the generic handler below.
                    modelMgr.saveIndicatorModelConfig(dashboardContext, modelConf);

                } catch (DuplicateNameException dne) {
					
                    // there was an error, so save the returned model config
                    modelMgr.saveWorkingModelConfig(modelConf.getId(), modelConf);
                    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);
                    
                    // The messages are read again from the request rather than reusing the local
                    // instance.
                    messages = VisualsHelper.getMessages(request);
                    messages.addError(RB.formatString("error.duplicate.name.txt", locale, name));
                    VisualsHelper.saveMessages(request, messages);
                    
                    return mapping.findForward("EDITOR_DATA_MODEL");
                    
                } catch (Exception e) {
                    // there was an error, so save the returned model config
                    modelMgr.saveWorkingModelConfig(modelConf.getId(), modelConf);
                    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);
                    messages = VisualsHelper.getMessages(request);

                    // The cause of the failure decides the message: if the user lacks write
                    // authorization, the message names the model and the user id; otherwise the
                    // exception is logged and a generic save error is shown.
                    if (modelConf != null && !modelConf.isWriteAuthorized(dashboardContext)) {
                        messages.addError(RB.formatString("ItemEditAuthorizationError.txt", dashboardContext.getLocale(),
                                modelConf.getName(dashboardContext.getLocale()), dashboardContext.getUserId()));
                    } else {
                        Logger.log(this, e);
                        messages.addError(RB.getString("error.save.txt", locale));
                    }
                    
                    VisualsHelper.saveMessages(request, messages);
                    
                    return mapping.findForward("EDITOR_DATA_MODEL");
                }

                // After a successful save, NAV_SOURCE chooses where to go; a null or unrecognized
                // value falls through to the model list.
                if ((navSource != null) && navSource.equals("NAV_SOURCE_IND_DEF")) {
                    
                    return mapping.findForward("EDITOR_CLOSER_PAGE");
                }

                if ((navSource != null) && navSource.equals("NAV_SOURCE_IND_CONFIG")) {
                    // The saved model's location path is passed so that the indicator editor can
                    // refer to it.
                    request.setAttribute("EDITOR_INDICATOR_MODEL_CONFIG_ID", modelConf.getLocationPath());
                    return mapping.findForward("EDITOR_INDICATOR");
                }

                if ((navSource != null) && navSource.equals("toindicators")) {
                    return mapping.findForward("toindicators");
                }

                return mapping.findForward("EDITOR_DATA_MODELS");
            }
        } catch (Exception e) {

            // modelConf is still null here if the failure happened before the form bean was read.
            request.setAttribute("INDICATOR_CONFIG_TO_EDIT", modelConf);

            ArrayList errMsgList = new ArrayList();
            errMsgList.add("Problem loading model");
            errMsgList.add(e.getMessage());

            request.setAttribute("EDITOR_ERROR_MSGS", errMsgList);

            ArrayList exceptionList = new ArrayList();
            // The exception object itself is kept alongside its message text so the editor page
            // can show details.
            exceptionList.add(e);
            request.setAttribute("EDITOR_ERROR_EXCEPTIONS", exceptionList);
            
            messages.addError(e.getMessage());
            VisualsHelper.saveMessages(request, messages);
            
            return mapping.findForward("EDITOR_DATA_MODEL");
        }
        
    }
}
