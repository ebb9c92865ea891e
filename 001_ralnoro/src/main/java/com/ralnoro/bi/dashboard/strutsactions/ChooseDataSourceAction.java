/*
 * Lists the registered model providers sorted by their localized names and forwards to the data
 * source chooser. If the model manager returns no list, it forwards to the error page instead. The
 * inner comparator does the locale-aware, case-insensitive ordering.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.provider.ModelProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts Action which chooses the model provider
 *
 * EDITOR_DATA_SOURCE_CHOOSER
 *  
 */
public class ChooseDataSourceAction extends Action {

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm baseForm,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

        request.setCharacterEncoding("UTF-8");  
		DashboardServices dboardServices = DashboardServices.getInstance();
		
		DashboardContext ctx = dboardServices.getDashboardContext(request);
		IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
		// A null result is treated as a failure below, whereas an empty list still reaches the
		// chooser.
		List dataSourceList = modelMgr.getModelProviders();

		// Set before the branch, so the context is available to the error page as well.
		request.setAttribute("DASHBOARD_CONTEXT", ctx);

		if (dataSourceList != null) {
			// Collections.sort reorders the list object returned by the manager itself, so any
			// other holder of that list sees the new order.
			Collections.sort(dataSourceList, new DataSourceComparator(ctx.getLocale()));
			request.setAttribute("EDITOR_DATA_SOURCES_LIST", dataSourceList);
			return mapping.findForward("EDITOR_DATA_SOURCE_CHOOSER");
		} else {
			// Only a null provider list leads here.
			return mapping.findForward("EDITOR_ERROR_PAGE");
		}
	}
		
	//
	//	Comparator for sorting data sources
	//
	
	class DataSourceComparator implements Comparator {
		/**
		 * The locale in which provider names are fetched, so the order follows the names the user
		 * actually sees.
		 */
		Locale _locale;

		public DataSourceComparator (Locale locale) {
			_locale = locale;
		}
		/**
		 * Orders providers by name, ignoring case. For example, "alpha" sorts before "Beta"
		 * because 'a' comes before 'b' once case is ignored.
		 */
		public int compare(Object arg0, Object arg1) {

			ModelProvider prov1 = (ModelProvider) arg0;
			ModelProvider prov2 = (ModelProvider) arg1;

			String source1 = "", source2 = "";
			// If either provider is null, two empty strings are compared and the result is 0, so a
			// null counts as equal to any provider.
			if (prov1 == null || prov2 == null)
				return source1.compareToIgnoreCase(source2);
				
			// A null name returned here makes compareToIgnoreCase throw a NullPointerException.
			source1 = prov1.getProviderName(_locale);
			source2 = prov2.getProviderName(_locale);
			return source1.compareToIgnoreCase(source2);			
		}
	}
}
