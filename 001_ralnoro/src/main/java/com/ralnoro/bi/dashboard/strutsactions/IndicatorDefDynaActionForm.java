/*
 * Prepares the "indDef" form property with the working indicator definition for the definition
 * wizard. reset takes the definition named by the "indDefId" parameter from the manager, or asks
 * the manager to make a new one when that parameter is missing or empty. In both cases it applies
 * the "indDef.name" parameter as the name. It then adds a placeholder info graph configuration for
 * each info graph of the definition's view that it lacks, and grows the dashboard parameter set to
 * "paramCount" entries when that parameter is positive.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.range.ClassificationCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * IndicatorDefDynaActionForm is the DynaActionForm holding the working
 * IndicatorDefinition.
 */
public class IndicatorDefDynaActionForm extends DynaActionForm{

	@Override
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
		try {
			super.reset(actionMapping, httpServletRequest);

			//      get the DashboardContext
			DashboardServices svcs            = DashboardServices.getInstance();
			DashboardContext  dashboardCtx    = svcs.getDashboardContext(httpServletRequest);
			IndicatorManager  mgr             = IndicatorManager.getInstance();

			String indicatorDefId = httpServletRequest.getParameter("indDefId");
			IndicatorDefinition indicatorDef = null;

			// get the name passed in
			String name = httpServletRequest.getParameter("indDef.name");

			// An empty "indDefId" counts as absent, so a new definition is made rather than one
			// being looked up.
			if ((indicatorDefId != null) && (indicatorDefId.length() > 0)){
				// existing
				indicatorDef = mgr.getWorkingIndicatorDef(dashboardCtx, indicatorDefId);

				// update the name
				indicatorDef.setName(dashboardCtx.getLocale(), name);
			}
			else{
				// new
				indicatorDef = mgr.makeWorkingIndicatorDef(name, dashboardCtx.getLocale());
			}

			// make sure we have a view
			if (indicatorDef.getIndicatorViewDefinition() != null){
				resolveInfoGraphs( indicatorDef );
			}

			// check for the param count when providing the dashlet param ids for the modelConfig
			int paramCount = 0;
			String tmpParamCount = httpServletRequest.getParameter("paramCount");
			// A missing or empty "paramCount" leaves the count at 0, which skips the resize; a
			// non-numeric value throws, and because of the catch below, "indDef" is then not set
			// for this request.
			if ((tmpParamCount != null) && (tmpParamCount.length() > 0)){
				paramCount = Integer.parseInt(tmpParamCount);
			}

			if (paramCount > 0){
				indicatorDef.getDashboardParamSet().ensureParamSetSize(paramCount);
			}

			set("indDef", indicatorDef);

		} catch (Exception e) {
			// Errors are only logged; reset never throws to Struts.
			Logger.log(this, e);
		}
	}

	/**
	 * Adds a placeholder InfoGraphConfig to the definition for each info graph
	 * of its view that the definition does not have yet.
	 */
	private void resolveInfoGraphs( IndicatorDefinition indicatorDef) {
		IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();

		List infoGraphs = viewDef.getInfoGraphConfigs();
		if (infoGraphs == null || infoGraphs.size() == 0) return;

		for (Iterator itor = infoGraphs.iterator(); itor.hasNext(); ) {
			InfoGraphConfig igConfig = (InfoGraphConfig)itor.next();
			String igId = igConfig.getId();
			InfoGraphConfig curIGC = indicatorDef.getInfoGraphConfig(igId);
			// Example: if the view has info graphs "a" and "b" and the definition already has "a",
			// only "b" gets a new configuration, carrying the id and the view's text bundle.
			if (curIGC == null) {
				curIGC = new InfoGraphConfig();
				curIGC.setId(igId);
				curIGC.setLocalizedTextBundle( igConfig.getLocalizedTextBundle());				
				indicatorDef.setInfoGraphConfig(igId, curIGC);
			}
		}
	}

	private ArrayList makeDefaultClassCodeList() {
		ArrayList dCCodesList = new ArrayList();
		ClassificationCode cCode = null;
		cCode = new ClassificationCode();
		cCode.setId("BelowTarget");
		cCode.setName(Locale.ENGLISH,"Below Target");
		dCCodesList.add(cCode);
		cCode = new ClassificationCode();
		cCode.setId("OnTarget");
		cCode.setName(Locale.ENGLISH,"On Target");
		dCCodesList.add(cCode);
		cCode = new ClassificationCode();
		cCode.setId("AboveTarget");
		cCode.setName(Locale.ENGLISH,"Above Target");
		dCCodesList.add(cCode);

		return dCCodesList;
	}
}
