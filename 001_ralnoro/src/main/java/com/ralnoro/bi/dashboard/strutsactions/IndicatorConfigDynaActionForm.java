/*
 * Builds the form's "indicatorConfig" for editing an existing indicator chosen by the "indDefId"
 * request parameter, and fills in whatever that configuration lacks before the page renders. reset
 * returns early when the form already holds a configuration with an id. Otherwise it loads the
 * configuration and backfills its definition, model configuration, view definition, hyperlink
 * template and per-range gauge preferences. It then derives the main sort direction and the
 * localized texts. Every failure is logged and swallowed, so the form may be left partly filled.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.nls.LocalizedTextList;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.Range;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorActionForm;

/**
 * IndicatorConfigDynaActionForm populates the dyna validator form with the
 * IndicatorConfig wrapping the requested IndicatorDefinition.
 */
public class IndicatorConfigDynaActionForm extends DynaValidatorActionForm {
  @Override
  public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
    Logger.debug(this, "IndicatorConfigDynaActionForm called");
    super.reset(actionMapping, httpServletRequest);

    try {
        
      IndicatorConfig indicatorConfig = (IndicatorConfig) (get("indicatorConfig"));
      // A configuration that already has an id is kept as it is, so nothing below runs and no form
      // property is replaced.
      if(indicatorConfig != null && indicatorConfig.getId() != null) {
        // already set up
        return;
      }
      
      // populates indicator def from indicator id
      String id = httpServletRequest.getParameter("indDefId");
      // "__isNew__" marks an indicator with nothing to load; for it, or for a missing parameter,
      // the form keeps the values super.reset gave it.
      if (id != null && !"__isNew__".equals(id)) {      

          //      get the DashboardContext
          DashboardServices svcs            = DashboardServices.getInstance();
          DashboardContext  dashboardCtx    = svcs.getDashboardContext(httpServletRequest);
          IndicatorManager  imgr            = IndicatorManager.getInstance();

          // we want to create a new IndicatorConfig wrapper for the chosen
          // IndicatorDefinition to edit. 
          indicatorConfig = imgr.getIndicator(dashboardCtx, ObjectLocation.fromPath(id));
  
          // in case IndicatorManager.getIndicatorConfig returned an indConf without a 
          // def, make sure we have one.
          IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();      
          // A blank definition, with an empty name for the context's locale, is attached so the
          // steps below always have a definition to work on.
          if (indicatorDef == null){
              indicatorDef = new IndicatorDefinition();
              indicatorDef.setName(dashboardCtx.getLocale(), "");
              indicatorConfig.setIndicatorDefinition(indicatorDef);
          }    
          // The model configuration is fetched only when none is loaded and its location has a
          // path other than "NONE"; the inline checks treat a missing location like a missing
          // path.
          if (indicatorDef.getModelConfig() == null && (indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null) != null
                  && !"NONE".equals((indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null))) {
              IndicatorModelManager indicatorModelMgr = IndicatorModelManager.getInstance();
              indicatorDef.setModelConfig(indicatorModelMgr.getIndicatorModelConfig(dashboardCtx, indicatorDef.getIndicatorModelConfigLocation()));
          }
          
          String indicatorViewDefId = (indicatorDef.getIndicatorViewDefinitionLocation() != null ? indicatorDef.getIndicatorViewDefinitionLocation().getPath() : null);
          if (!"NONE".equals(indicatorViewDefId)) {
        	  IndicatorViewDefinition indicatorViewDef = indicatorDef.getIndicatorViewDefinition();
        	  // A view location without a loaded view is resolved through the manager; if that
        	  // lookup finds nothing, the definition still has no view and falls into the next
        	  // branch.
        	  if (indicatorViewDefId != null && indicatorViewDef == null) {
        		  indicatorDef.setIndicatorViewDefinition(imgr.getIndicatorViewDef(dashboardCtx, ObjectLocation.fromPath(indicatorViewDefId)));
        		  indicatorViewDef = indicatorDef.getIndicatorViewDefinition();
        	  }
        	  if (indicatorViewDef == null) {
        		  // this view doesn't exist.               
        		  indicatorViewDefId = "NONE";
        		  // update the view def id.
        		  indicatorDef.setIndicatorViewDefinitionLocation(ObjectLocation.fromPath(indicatorViewDefId));
        		  // Clearing the sort range along with the view keeps the sort-direction step
        		  // below from asking a missing view for its gauge views.
        		  indicatorConfig.setSortByRange("NONE");
        	  }
          }
          
          // hyperlink definition creation if it wasn't found 
          if(indicatorConfig.getHyperlinkTemplate() == null) {
			  indicatorConfig.setHyperlinkTemplate(new HyperlinkTemplate());          	  
          }

          
          set("indicatorConfig", indicatorConfig);
          
          if(get("gaugeDefList") == null) {
              set("gaugeDefList", RangeManager.getInstance().getGaugeDefs(dashboardCtx));
          }

        String mainSortDirection = ""; 
        String sb = indicatorConfig.getSortByRange();
        // Gauge views and ranges are paired by index. Example: with sort range "r2", ranges [r1,
        // r2] and gauge views [g1, g2], index 1 matches; if g2 is sortable, the direction text of
        // r2 becomes the main direction, otherwise it stays "" and the loop still stops.
        if (sb != null && sb.length() > 0 && !"NONE".equals(sb)){
          List ranges = indicatorConfig.getRanges(dashboardCtx);
          if (ranges != null && ranges.size() > 0){
            List gaugeViews = indicatorDef.getIndicatorViewDefinition().getGaugeViews();
            if ((gaugeViews != null) && (gaugeViews.size() > 0)){
              for (int i=0; i< gaugeViews.size();i++){
                GaugeView gaugeView = (GaugeView) gaugeViews.get(i);
                boolean isSortable = gaugeView.isSortable();
                Range rg = (Range) ranges.get(i);
                if (sb.equals(rg.getId())){
                   if (isSortable){
                     // get the appropriate direction (asc or desc)
                      mainSortDirection = rg.getSortDirection().getText();
                     // A null direction text falls back to "", so the form property is never null.
                     if (mainSortDirection == null) mainSortDirection = "";
                   }
                   break;
                }
              }
            }
          }
        }        
		// we have to make sure all ranges have a dgp.
        List ranges = indicatorConfig.getRanges(dashboardCtx);
        if (ranges != null){
          for (int i=0; i< ranges.size();i++){
        	Range rg = (Range) ranges.get(i);
        	DynamicGaugePreferences dgp = rg.getDynamicGaugePreferences();
        	// A range without dynamic gauge preferences gets an empty instance, so every range has
        	// one after this loop.
        	if (dgp == null){ 
        	  dgp = new DynamicGaugePreferences();
        	  rg.setDynamicGaugePreferences(dgp);
        	}
          }
        }
        set("mainSortDirection",mainSortDirection);
        LocalizedTextList textList = indicatorConfig.getLocalizedTextBundle().getLocalizedTextList(dashboardCtx.getLocale());
        set("localizedTextList", textList);
      }
    } catch (Exception e) {
      // Any exception, including a failed lookup or a null result used above, ends up here; it is
      // only logged, and reset returns normally.
      Logger.log(this, e);
    }
  }

}
