/*
 * Prepares the Configure Gauges wizard step. It takes the working IndicatorDefinition from the
 * indDef form field, stores it as the working definition, and loads the indicator model for its
 * model config. It then publishes the model's merged metadata, the available gauge codes and, when
 * the model has more than one group, the group ids with the per-group metadata map. An exception
 * while reading the model or the gauge codes becomes error messages plus an exception list on the
 * editor error page, and a missing definition goes straight to that page.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.range.ClassificationCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Handles getting ready for content of the Configure Gauges step of 
 * the Indicator Definition wizard.
 */
public class IndDefWizConfigGaugesAction extends Action {
    
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Determine data model to manage
		DashboardServices dashboardServices = DashboardServices.getInstance();
		DashboardContext context = dashboardServices.getDashboardContext(request);

		request.setAttribute("DASHBOARD_CONTEXT", context);

		request.getParameter("indDefId");

		// Determine manager layer to use
		IndicatorManager indicatorMgr = IndicatorManager.getInstance();

		DynaActionForm indDefForm = (DynaActionForm) form;

		IndicatorDefinition indDef = (IndicatorDefinition) indDefForm.get("indDef");

		// if null go to error page
		if (indDef != null) {

			// save the working indicator definition
			indicatorMgr.saveWorkingIndicatorDef(context, indDef.getId(), indDef);

			IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

			// This call is outside the try, so its exceptions leave execute instead of reaching
			// the error page; a null model makes the first call inside the try throw, which does
			// reach it.
			IndicatorModel model = modelMgr.getModel(indDef.getModelConfig(), context, context, false);

			
			List groupIds = null;
			Map modelMetaDataMap = null;
			ModelMetaData modelMetaDataUnion = null;
			
			try {
				modelMetaDataUnion = model.getUnionOfModelMetaData();
				groupIds = model.getGroupIds();
				modelMetaDataMap = model.getModelMetaDataMap();	
				
				List availableCodes = indicatorMgr.getDistinctGaugeCodes(context);
				
				// With one group or none, no per-group attributes are set and the page only has
				// the merged metadata.
				if (groupIds != null && groupIds.size() > 1) {
					request.setAttribute("EDITOR_MODEL_GROUP_IDS", groupIds);
					request.setAttribute("EDITOR_MODEL_META_DATA_MAP", modelMetaDataMap);
				}
				

				// Set up request attributes
				
				request.setAttribute("EDITOR_MODEL_META_DATA_UNION", modelMetaDataUnion);
				request.setAttribute("EDITOR_INDICATOR_DEF_TO_EDIT", indDef);
				
				request.setAttribute("EDITOR_AVAILABLE_CODES", availableCodes);
				
				return mapping.findForward(
						"IND_DEF_WIZ_CONFIG_GAUGES"); 
			}
			catch(Exception e) {
				// The list holds a fixed text followed by the exception message, which may be
				// null.
				ArrayList errMsgList = new ArrayList();
				errMsgList.add("Problem loading model");
				errMsgList.add(e.getMessage());

				// go to the error page with the error
				request.setAttribute("EDITOR_ERROR_MSGS",
						errMsgList);
				
				// The exception object itself is handed to the error page alongside the messages.
				ArrayList exceptionList = new ArrayList();
				exceptionList.add(e);
				request.setAttribute("EDITOR_ERROR_EXCEPTIONS", exceptionList);
				return mapping.findForward(
						"EDITOR_ERROR_PAGE");
			} 
			
			
		} else
			return mapping.findForward("EDITOR_ERROR_PAGE");

	}
	
	/**
	 * Returns a new list of three classification codes, BelowTarget, OnTarget and AboveTarget in
	 * that order, each named only for Locale.ENGLISH.
	 */
	private ArrayList makeDefaultClassCodeList () {
		ArrayList dCCodesList = new ArrayList();    
		
		ClassificationCode cCode = new ClassificationCode();
		cCode.setId("BelowTarget");
		cCode.setName(Locale.ENGLISH, "Below Target");
		dCCodesList.add(cCode);
		cCode = new ClassificationCode();    
		cCode.setId("OnTarget");
		cCode.setName(Locale.ENGLISH, "On Target");
		dCCodesList.add(cCode);
		cCode = new ClassificationCode();
		cCode.setId("AboveTarget");
		cCode.setName(Locale.ENGLISH, "Above Target"); 
		dCCodesList.add(cCode);
		
		return dCCodesList;
	}

}
