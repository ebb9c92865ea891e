/*
 * Prepares the select gauge appearance screen. It first resolves the Range being edited, either
 * from a range index on an existing indicator config or, failing that, from a range definition id.
 * It then lists the gauge appearance definitions of one gauge type that this range accepts. The
 * gauge type comes from a clicked gauge definition if one is found, else from the
 * EDITOR_GAUGE_TYPE parameter, else "dynamic". Gauge type codes are sorted for the locale with the
 * dynamic entry moved to the front, and the results are set as request attributes together with
 * the incoming editor parameters.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Provides arrays of items to use on the select gauge definition screen.
 */
public class GaugeDefChooserAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {
    
    // Each parameter may be null; only the indicator id, range index and range id decide where the
    // Range comes from.
    String indicatorId  = request.getParameter("INDICATOR_CONFIG_TO_EDIT");
    String lock         = request.getParameter("indicatorConfig.lock");
    String rangeIndxStr = request.getParameter("EDITOR_RANGE");
    String gaugeType    = request.getParameter("EDITOR_GAUGE_TYPE");    
    String selid=request.getParameter("gaugeid"); 
    

    // Determine data model to manage
    DashboardServices  dashbaordServices = DashboardServices.getInstance();
    DashboardContext   context           = dashbaordServices.getDashboardContext(request);    
    request.setAttribute("DASHBOARD_CONTEXT", context);
    
    // Always must have the request locale.
    Locale locale = context.getLocale();
  
    // Determine manager layer to use
    IndicatorManager indicatorMgr = IndicatorManager.getInstance();
    RangeManager rangeMgr = RangeManager.getInstance();
        
    Range range = null;
    
    // Start by determining if we are editing an existing IndicatorConfig
    if (indicatorId != null && indicatorId.length() > 0) {
      // The indicator id is a path, turned into an ObjectLocation for the lookup.
      IndicatorConfig config = indicatorMgr.getIndicator(context, ObjectLocation.fromPath(indicatorId));
      if (config != null){
        try {
          // Integer.parseInt throws NumberFormatException on a null, empty or non-numeric index
          // such as "2a", so range stays null and the direct range definition lookup below is
          // tried instead.
          int rangeIndx = Integer.parseInt(rangeIndxStr);
          range = config.getRange(rangeIndx, context);
        } catch (NumberFormatException nfe) {
          Logger.debug(this, rangeIndxStr + " not a number");
        }
      }
    }
    
    
    // If we did not find a range to get from the indicator, look for it directly
    if (range == null) {
      String rangeDefId = request.getParameter("EDITOR_RANGE_ID");
      // Without a range definition id there is nothing left to build a Range from.
      if (rangeDefId == null){
        
        return mapping.findForward("EDITOR_ERROR_PAGE");
        
      } else {

        RangeDefinition rdef = rangeMgr.getRangeDef(rangeDefId, context);
        // A Range is created even when no definition is found for the id; it then carries no
        // definition location and no intervals.
        range = new Range();
        if (rdef != null) {
          range.setRangeDefinitionLocation(ObjectLocation.fromPath(rangeDefId));
          range.setIntervals(rdef.getIntervals(), context); 
        }
      }
    }
    
    // If we still did not get a range the problem is fatal, return the error page
    if (range == null){
      return mapping.findForward("EDITOR_ERROR_PAGE");
    }
    
    // Get the available gauge types
    HashMap gaugeTypes = rangeMgr.getDistinctGaugeTypeCodes(context, locale);
    
    HttpSession session=request.getSession();
    // A clicked gauge definition overrides the EDITOR_GAUGE_TYPE parameter, but only when the
    // definition is found; the id is remembered in the session as sessClickItem either way.
    if(selid!=null){
    	
    	//get the type code from the gauge definition
    	GaugeAppearanceDef gaugeDef=rangeMgr.getGaugeDef(context, ObjectLocation.fromPath(selid));
        if (gaugeDef!=null){
                gaugeType=gaugeDef.getTypeCode();
        }
        session.setAttribute("sessClickItem",selid);
    	session.removeAttribute("");
    	
    }
    
    if (gaugeType == null) {
      gaugeType = "dynamic";
    }
    
    // Runs after the gauge id step, so when both clickItem and gaugeid are sent, clickItem is what
    // sessClickItem ends up holding.
    String clickItem=request.getParameter("clickItem");
    if(clickItem!=null){
      session.setAttribute("sessClickItem",clickItem);
    }

    // Get the gauge def list based on the selected gauge type
    List gaugeDefs = rangeMgr.getGaugeDefsByTypeCode(context, gaugeType);
      
    // Definitions the range rejects are removed through the iterator, because calling remove on
    // the list while iterating it would throw ConcurrentModificationException.
    Iterator itor = gaugeDefs.iterator();
    while(itor.hasNext())    {
        GaugeAppearanceDef gaugeDef = (GaugeAppearanceDef)itor.next();
        if (!range.isValidGaugeAppearanceDef(gaugeDef, context)){
          itor.remove();
        }
    }
    
    // Sort the keys according to locale
    String[] keys = null;
    // With no gauge type map, keys stays null and the page gets a null array.
    if (gaugeTypes != null) {
      Object[] okeys = gaugeTypes.keySet().toArray();
      keys = new String[okeys.length];
      for (int i=0; i<okeys.length; i++) {
        keys[i] = (String)okeys[i];
      }
      // Collator orders by the rules of the context locale rather than by raw character codes, so
      // accented and mixed-case names sort as a reader of that locale expects.
      final Collator _colator = Collator.getInstance( locale );
      Arrays.sort( keys, 
          new Comparator() {
            public int compare( Object obj1, Object obj2 ) {
              return _colator.compare((String)obj1, (String)obj2);
            }
          }
      );
      

      // Always putting "DYNAMIC" at top
      for (int i=0; i<keys.length; i++)
        if (keys[i].equalsIgnoreCase("DYNAMIC") && i!=0) {
          String temp = keys[0];
          keys[0] = keys[i];
          keys[i] = temp;
          break;
        }
    }
    

    // Set up request attributes     
    request.setAttribute("EDITOR_GAUGE_TYPES", gaugeTypes);
    request.setAttribute("EDITOR_GAUGE_TYPES_ARRAY", keys); //for gauge drop down list
    request.setAttribute("EDITOR_GAUGE_DEFS", gaugeDefs);
    request.setAttribute("EDITOR_GAUGE_TYPE", gaugeType);
    request.setAttribute("EDITOR_RANGE", range);
    // The raw index string is passed back even when it failed to parse or was absent.
    request.setAttribute("EDITOR_RANGE_INDEX", rangeIndxStr); 
    request.setAttribute("INDICATOR_CONFIG_TO_EDIT", indicatorId);
    request.setAttribute("indicatorConfig.lock", lock);
    
    VisualsHelper.setPageTitle(RB.getString("SELECT_GAUGE_APPEARANCE.txt", locale), request);
    MenuHelper.disableMenus(request);
    return StrutsHelper.forward(mapping, request);            
  }
}
