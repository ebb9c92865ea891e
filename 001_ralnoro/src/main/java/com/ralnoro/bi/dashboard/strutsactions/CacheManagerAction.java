/*
 * Gives the cache manager page two request attributes, the dashboard context and the cache manager
 * held by the indicator model manager singleton, then forwards. The page works with that live
 * manager object itself, not a snapshot of it.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.cache.CacheManager;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * EDITOR_CACHE_MGR
 *
 */
public class CacheManagerAction extends Action {

  /* (non-Javadoc)
   * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
    HttpServletRequest request, HttpServletResponse response)
    throws Exception {

    DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext ctx = svcs.getDashboardContext(request);
    // The cache manager is reached through the model manager, so the page sees the same cache that
    // the indicator models use.
    IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
    CacheManager cacheMgr = modelMgr.getCacheManager();

    request.setAttribute("DASHBOARD_CONTEXT", ctx);
    // The page reads the manager under this attribute name, so renaming it here requires the same
    // change in the page.
    request.setAttribute("EDITOR_CACHE_MGR_INSTANCE", cacheMgr);

    return mapping.findForward("EDITOR_CACHE_MGR");

  }
}
