/*
 * Loads or builds the indicator configuration held in the editor form, and fills request and form
 * attributes with the option lists the indicator editor page needs. execute first works out which
 * way the request came in: a new indicator, a postback from the editor with a tab command, a
 * return from the model editor, a return from the range editor, or a plain edit of a stored
 * indicator by id. It adjusts the form's IndicatorConfig for that case. It then derives the
 * data-source, link-type, PDV handler and group-by lists from the selected model and view. Private
 * helpers copy gauge preferences, reconcile info graph configs to a view and refresh the model
 * config, while getModelList turns parallel name and id vectors into combo box models. State
 * passes only through the DynaActionForm, the request and the session.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntityComparator;
import com.ralnoro.bi.dashboard.common.LinkHandlerComparator;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.GaugeView;
import com.ralnoro.bi.dashboard.indicator.GraphDataSeriesRole;
import com.ralnoro.bi.dashboard.indicator.GraphGaugeRole;
import com.ralnoro.bi.dashboard.indicator.GroupByConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorDefinition;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.indicator.InfoGraphConfig;
import com.ralnoro.bi.dashboard.link.HyperlinkTemplate;
import com.ralnoro.bi.dashboard.link.LinkHandler;
import com.ralnoro.bi.dashboard.model.IndicatorModel;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelMetaData;
import com.ralnoro.bi.dashboard.nls.LocalizedTextBundle;
import com.ralnoro.bi.dashboard.nls.LocalizedTextList;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.pdv.AxisFormat;
import com.ralnoro.bi.dashboard.pdv.PdvHandlerConfig;
import com.ralnoro.bi.dashboard.pdv.PdvManager;
import com.ralnoro.bi.dashboard.range.DynamicGaugePreferences;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

/**
 * perpares the metadata for editing an indicator definition.
 */
public class IndicatorConfigEditorAction extends Action {

  /**
   * Location path given to a new indicator's view when the sorted view list holds a view whose
   * location path equals this same literal (see the check at 320 and its use at 341).
   */
  private static final String default_viewDef = "MultiGaugeIndicator";

  /**
   * Returns StrutsHelper.forward for the mapping, or the "EDITOR_ERROR_PAGE" forward when a
   * required indDefId is missing or the stored indicator cannot be loaded. The order of steps
   * matters: range definitions and model configs are listed before the per-path setup because new
   * ranges and new indicators read the first entry of each.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm baseForm,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    DashboardServices svcs = DashboardServices.getInstance();
    DashboardContext ctx = svcs.getDashboardContext(request);
    request.setAttribute( "DASHBOARD_CONTEXT", ctx );
    IndicatorManager indicatorMgr = IndicatorManager.getInstance();
    PdvManager pdvMgr = PdvManager.getInstance();

    boolean isNewIndicator = false;
    boolean isFromSave = false;
    boolean isFromModel = false;
    boolean isFromModelOk = false;
    boolean isFromRange = false;
    @SuppressWarnings("unused")
        boolean isTabIndicator = false;
    @SuppressWarnings("unused")
        boolean isTabLinks = false;
    @SuppressWarnings("unused")
        boolean isTabSortFormat = false;
    @SuppressWarnings("unused")
        boolean isTabConfigure = false;
    String id = null;
    String fromNewModel = null;
    String fromRange = null;

    String newIndicator = request.getParameter("isNew");
    // Compared case-insensitively, so "TRUE" also starts a new indicator; an absent parameter or
    // any other value means an existing one.
    isNewIndicator = newIndicator != null && "true".equalsIgnoreCase(newIndicator);
    Locale locale = ctx.getLocale();

    // keep track of nav source, defaulting to an empty one
    String navSource = request.getParameter("NAV_SOURCE");
    navSource = navSource != null ? navSource : "";
    // An empty string is stored instead of null, so the session attribute is set on every request
    // that gets this far.
    request.getSession().setAttribute("NAV_SOURCE", navSource);

    DynaActionForm indicatorForm = (DynaActionForm) baseForm;
    // Read before the branches below; the new-indicator path replaces both this config and its
    // definition.
    IndicatorConfig indicatorConfig = (IndicatorConfig) indicatorForm.get("indicatorConfig");
    IndicatorDefinition indicatorDef = indicatorConfig.getIndicatorDefinition();

    List rangeDefs = indicatorMgr.getRangeDefs(ctx);
    // After this locale-aware sort, the first range definition becomes the default range
    // definition for every range built from gauge views further down.
    Collections.sort(rangeDefs, new DashboardFrameworkEntityComparator(locale));
    Vector rangeIdVector = new Vector();
    Vector rangeNameVector = new Vector();
    Iterator itor = rangeDefs.iterator();
    while (itor.hasNext()) {
      RangeDefinition rangeDef = (RangeDefinition)itor.next();
      rangeIdVector.add(rangeDef.getLocationPath());
      rangeNameVector.add(rangeDef.getName(locale));
    }
    // getModelList pairs names and ids by index, so both vectors are filled in the same loop to
    // keep them aligned.
    request.setAttribute("RANGEDEF_IDs", getModelList(rangeNameVector, rangeIdVector));

    // deal with "New..." scenario, reset form if new or populate it if existing
    if (isNewIndicator) {
      // The form is reset before a fresh config is built, so no values from an earlier edit
      // survive into the new indicator.
      indicatorForm.reset(mapping, request);

      indicatorConfig = new IndicatorConfig();
      indicatorConfig.setName(locale, "");
      // A new indicator is stored globally, with the current user as its store principal.
      indicatorConfig.setStore(IndicatorConfig.STORE.GLOBAL);
      indicatorConfig.setStorePrincipal(ctx.getUserId());
      HyperlinkTemplate hlTemplate = new HyperlinkTemplate();
      indicatorConfig.setHyperlinkTemplate(hlTemplate);
      indicatorDef = new IndicatorDefinition();
      indicatorDef.setName(locale, "");
      indicatorConfig.setIndicatorDefinition(indicatorDef);
    } else {
      indicatorConfig = (IndicatorConfig) indicatorForm.get("indicatorConfig");
      indicatorDef = indicatorConfig.getIndicatorDefinition();

      String fromSave = request.getParameter("fromIndicatorEditor");
      // Any value of fromIndicatorEditor, even an empty one, marks the request as a postback from
      // the editor page.
      if (fromSave != null) {
        isFromSave = true;
      }
      if (isFromSave) {
        id = request.getParameter("indDefId");
        // A postback with no indDefId goes straight to the error page, before any form or request
        // attributes are changed.
        if (id == null) {
          return mapping.findForward("EDITOR_ERROR_PAGE");
        }
        String ctab = request.getParameter("selected_tab_page");
        if (ctab != null) {
          // Commands are handled only on the indicator tab; the other tabs only set their flags.
          if ("indicator".equalsIgnoreCase(ctab)) {
            String command = request.getParameter("command");
            if (command != null) {
              if ("changeDisplayType".equals(command)) {
                // For changeDisplayType, the newly chosen view location is already bound into the
                // definition, and here it is resolved to the real view definition. A null location
                // leaves the view null.
                String displaySelected = (indicatorDef.getIndicatorViewDefinitionLocation() != null ? indicatorDef.getIndicatorViewDefinitionLocation().getPath() : null);
                IndicatorViewDefinition vd = null;
                if (displaySelected != null) {
                  vd = indicatorMgr.getIndicatorViewDef(ctx, ObjectLocation.fromPath(displaySelected));
                }
                indicatorDef.setIndicatorViewDefinition(vd);
                
                // With no view, every info graph config is dropped; otherwise the existing configs
                // are kept where their ids match the new view's configs.
                if (vd == null) {
                  indicatorDef.setInfoGraphConfigs(null);
                } else {
                  reconcileDefInfoGraphConfigsToView(indicatorDef, vd);
                }
                if (vd != null) {
                  // Height and width go back to the new view's defaults, and only when a view was
                  // found.
                  indicatorConfig.setHeight(vd.getDefaultHeight());
                  indicatorConfig.setWidth(vd.getDefaultWidth());
                }

                List gvs = vd != null ? vd.getGaugeViews() : null;
                int gvsNum = 0;
                if (gvs != null) {
                  gvsNum = gvs.size();
                }
                // One range is built per gauge view, in gauge-view order, so that range i lines up
                // with gauge view i, which the sort-direction lookup at 442-445 relies on.
                // Example: a view with 3 gauge views and 2 range definitions gives 3 ranges, each
                // pointing at the first sorted range definition, with empty targets.
                ArrayList rngs = new ArrayList();
                if (gvsNum > 0) {
                  boolean isRangeDefId = rangeDefs.size() > 0;
                  String rdId = isRangeDefId ? ((RangeDefinition)rangeDefs.get(0)).getLocationPath() : null;
                  itor = gvs.iterator();
                  while (itor.hasNext()) {
                    GaugeView gv = (GaugeView)itor.next();
                    Range r = new Range();
                    // This is a copy of the gauge view's default preferences; when there is none,
                    // or the copy fails, a fresh DynamicGaugePreferences is used instead.
                    DynamicGaugePreferences gaugePrefs = getDynamicPrefs(gv);
                    if (gaugePrefs == null) {
                      gaugePrefs = new DynamicGaugePreferences();
                    }
                    r.setDynamicGaugePreferences(gaugePrefs);
                    r.setId(gv.getId());
                    if (isRangeDefId) {
                      r.setRangeDefinitionLocation(ObjectLocation.fromPath(rdId));
                    } else {
                      // With no range definitions at all, each range gets an empty location path.
                      r.setRangeDefinitionLocation(ObjectLocation.fromPath(""));
                    }
                    // The gauge view's own default appearance location is used when it has one;
                    // otherwise the path is empty.
                    String defaultGaugeDefId = gv.getDefaultGaugeAppearanceDefLocation() == null ? null : gv.getDefaultGaugeAppearanceDefLocation().getPath();
                    if (defaultGaugeDefId != null) {
                      r.setGaugeAppearanceDefLocation(ObjectLocation.fromPath(defaultGaugeDefId));
                    } else {
                      r.setGaugeAppearanceDefLocation(ObjectLocation.fromPath(""));
                    }

                    r.setTarget("");
                    rngs.add(r);
                  }
                }
                indicatorConfig.setRanges(rngs, ctx);
                // The rebuilt ranges replace the old ones, so the sort-by range id and the main
                // sort direction are cleared rather than left pointing at a range that may be
                // gone.
                indicatorConfig.setSortByRange("");
                indicatorForm.set("mainSortDirection", "");
              } else if ("changeGraphType".equals(command)) {

              } else if ("changeModelInfo".equals(command)) {
                // The chosen model location is already bound; updateIndicatorModel loads its
                // config, or clears it for null or "NONE".
                String modelSelected = (indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null);
                updateIndicatorModel(modelSelected, indicatorDef, ctx);
              } else if ("changeNewRange".equals(command)) {

              }

            } else {
              isTabIndicator = true;
            }
          } else if ("links".equalsIgnoreCase(ctab)) {
            isTabLinks = true;
          } else if ("sortformat".equalsIgnoreCase(ctab)) {
            isTabSortFormat = true;
          } else if ("configure".equalsIgnoreCase(ctab)) {
            isTabConfigure = true;
          }
        }
      } else {
        fromNewModel = request.getParameter("fromNewModel");
        // A return from the model editor; only the value "ok" applies a new model, whose id comes
        // from a request attribute rather than a parameter.
        if (fromNewModel != null) {
          isFromModel = true;
          if ("ok".equals(fromNewModel)) {
            isFromModelOk = true;
            String newModelId = (String)request.getAttribute("EDITOR_INDICATOR_MODEL_CONFIG_ID");
            indicatorDef.setIndicatorModelConfigLocation(ObjectLocation.fromPath(newModelId));
            updateIndicatorModel(newModelId, indicatorDef, ctx);
          }
        } else {
          fromRange = request.getParameter("fromRangeEditor");
          if (fromRange != null) {
            isFromRange = true;
            if ("ok".equals(fromRange)) {
              String sRangeIdx = (String)request.getAttribute("rangeIdx");
              // rangeIdx is read from a request attribute; if it is absent or not a number,
              // parseInt throws and the request fails.
              int iRangeIdx = Integer.parseInt(sRangeIdx);
              String sRangeId = (String)request.getAttribute("rangeId");
              Range r = indicatorConfig.getRange(iRangeIdx, ctx);
              // The range definition is updated only when a range exists at that index.
              if (r != null) {
                r.setRangeDefinitionLocation(ObjectLocation.fromPath(sRangeId));
              }
            }
          }
        }
      }
    }
    // Only a plain edit request, matching none of the other paths, needs indDefId here.
    if (!isNewIndicator && !isFromSave && !isFromModel && !isFromRange) {
      id = request.getParameter("indDefId");
      if (id == null) {
        // this was not a "new indicator" request so if no id we are in trouble
        return mapping.findForward("EDITOR_ERROR_PAGE");
      }
      boolean isFromSelectGauge = false;
    }
    

    // keep our model configs for later reference
    IndicatorModelConfig newIndicatorModelConfig = null;

    // get list of configured models
    IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
    itor = modelMgr.getIndicatorModelConfigs(ctx, false).iterator();
    Vector modelIdVector = new Vector();
    Vector modelNameVector = new Vector();
    // "NONE" is always the first model option, shown with a localized label.
    modelIdVector.add("NONE");
    modelNameVector.add(RB.getString("model.bracket.none.txt",locale));
    HashMap modelConfigMap = new HashMap();
    while(itor.hasNext()) {
      IndicatorModelConfig modelConfig = (IndicatorModelConfig)itor.next();
      // for a new indicator, save away the ID from the first config
      // (as we know its the set from configs available for the context)
      if (isNewIndicator && newIndicatorModelConfig == null) {
        newIndicatorModelConfig = modelConfig;
        indicatorDef.setModelConfig(modelConfig);
        indicatorDef.setIndicatorModelConfigLocation(modelConfig.getLocation());
      }
      String modelid = modelConfig.getLocationPath();
      if (modelid == null) {
        continue;
      }
      // Keyed by location path; the stored-indicator branch at 409 uses this map to attach a
      // config when only its location is known.
      modelConfigMap.put(modelid, modelConfig);

      String desc = modelConfig.getName(locale);
      if (desc == null) {
        desc = ""; // its not null by defn - this is just in case...
      }

      modelIdVector.add(modelid);
      modelNameVector.add(desc);
    }
    request.setAttribute("MODEL_DBOARDS_IDs", getModelList(modelNameVector, modelIdVector));

    // setup lookup information
    // display types
    Vector dispIdVector = new Vector();
    Vector dispNameVector = new Vector();
    dispIdVector.add("NONE");
    dispNameVector.add(RB.getString("display.bracket.none.txt",locale));
    List lViewDefs = indicatorMgr.getIndicatorViewDefs(ctx);
    Collections.sort(lViewDefs, new DashboardFrameworkEntityComparator(locale));
    itor = lViewDefs.iterator();
    
    // Maps each view id to whether that view requires a model, for use by the page.
    HashMap modelRequiredMap = new HashMap();

    boolean isMultipleKPI = false;
    IndicatorViewDefinition singleKPIViewDef = null;

    IndicatorViewDefinition firstViewDef = null;
    while(itor.hasNext()) {
      IndicatorViewDefinition viewDef = (IndicatorViewDefinition)itor.next();
      if (firstViewDef == null) {
        firstViewDef = viewDef;
      }
      String viewid = viewDef.getLocationPath();
      // isMultipleKPI becomes true only when some view's location path equals this literal;
      // otherwise a new indicator falls back to the first sorted view.
      if ("MultiGaugeIndicator".equals(viewid)) {
        isMultipleKPI = true;
        singleKPIViewDef = viewDef;
      }
      String desc = viewDef.getName(locale);
      if (desc == null) {
        desc = ""; // its not null by defn - this is just in case...
      }
      dispIdVector.add(viewid);
      dispNameVector.add(desc);
      modelRequiredMap.put(viewid, viewDef.getModelRequired());
    }
    request.setAttribute("MODEL_REQUIRED", modelRequiredMap);
    request.setAttribute("DISPLAY_TYPE_IDs", getModelList(dispNameVector, dispIdVector));



    // A second branch on the entry path, made now that the lookup lists exist; editor postbacks
    // keep the form's state as it is.
    if (!isFromSave) {
      if (isNewIndicator) {
        indicatorDef = indicatorConfig.getIndicatorDefinition();
        if (isMultipleKPI) {
          indicatorDef.setIndicatorViewDefinitionLocation(ObjectLocation.fromPath(default_viewDef));
          indicatorDef.setIndicatorViewDefinition(singleKPIViewDef);
        } else{
          indicatorDef.setIndicatorViewDefinitionLocation(firstViewDef.getLocation());
          indicatorDef.setIndicatorViewDefinition(firstViewDef);
        }
        IndicatorViewDefinition vd = indicatorDef.getIndicatorViewDefinition();
        // A view that ignores the model gets the "NONE" location and no model config.
        if (vd.getModelRequired() == IndicatorViewDefinition.MODEL.IGNORED) {
          indicatorDef.setIndicatorModelConfigLocation(ObjectLocation.fromPath("NONE"));
          indicatorDef.setModelConfig(null);
        }
        // Every user-editing permission starts off for a new indicator.
        indicatorDef.setUserCanEditConfig(new Boolean(false));
        indicatorDef.setUserCanEditConfigSize(new Boolean(false));
        indicatorDef.setUserCanEditConfigGaugeAppearance(new Boolean(false));
        indicatorDef.setUserCanSortConfig(new Boolean(false));
        indicatorDef.setUserCanEditLinkTarget(new Boolean(false));
        
        // A new definition has no info graph configs yet, so each config of the view gets a fresh
        // config that carries only its id.
        reconcileDefInfoGraphConfigsToView(indicatorDef, vd);
        
        List gvs = vd.getGaugeViews();
        int gvsNum = 0;
        if (gvs != null) {
          gvsNum = gvs.size();
        }
        // Unlike the changeDisplayType path, these ranges get fresh preferences and an empty gauge
        // appearance location, not the gauge view's defaults.
        ArrayList rngs = new ArrayList();
        if (gvsNum > 0) {
          boolean isRangeDefId = rangeDefs.size() > 0;
          String rdId = isRangeDefId ? ((RangeDefinition)rangeDefs.get(0)).getLocationPath() : null;
          itor = gvs.iterator();
          while (itor.hasNext()) {
            GaugeView gv = (GaugeView)itor.next();
            Range r = new Range();
            r.setDynamicGaugePreferences(new DynamicGaugePreferences());
            r.setId(gv.getId());
            if (isRangeDefId) {
              r.setRangeDefinitionLocation(ObjectLocation.fromPath(rdId));
            } else {
              r.setRangeDefinitionLocation(ObjectLocation.fromPath(""));
            }
            r.setGaugeAppearanceDefLocation(ObjectLocation.fromPath(""));
            r.setTarget("");
            rngs.add(r);
          }
        }
        indicatorConfig.setRanges(rngs, ctx);
        indicatorConfig.setSortByRange("");
        indicatorForm.set("indicatorConfig", indicatorConfig);
        indicatorForm.set("gaugeDefList", RangeManager.getInstance().getGaugeDefs(ctx));
        // The localized texts for the current locale are put on the form so the editor shows and
        // edits them.
        LocalizedTextList textList = indicatorConfig.getLocalizedTextBundle().getLocalizedTextList(locale);
        indicatorForm.set("localizedTextList", textList);
      } else if (isFromModel) {
        if ("ok".equals(fromNewModel)) {
        }
      } else if (isFromRange) {
        if ("ok".equals(fromRange)) {
          // nothing yet...
        }
      } else {
        // pull indicator metadata for edit
        indicatorConfig = indicatorMgr.getIndicator(ctx, ObjectLocation.fromPath(id));
        if (indicatorConfig == null) {
          return mapping.findForward("EDITOR_ERROR_PAGE");
        }
        indicatorDef = indicatorConfig.getIndicatorDefinition();
        // if we only have the indicator model id, go set the model config as its not always set
        if (indicatorDef.getModelConfig() == null
            && (indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null) != null 
            && !"NONE".equals((indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null))) {
          indicatorDef.setModelConfig((IndicatorModelConfig)modelConfigMap.get((indicatorDef.getIndicatorModelConfigLocation() != null ? indicatorDef.getIndicatorModelConfigLocation().getPath() : null)));
        }
        if (indicatorDef != null) {
          String viewDefId = (indicatorDef.getIndicatorViewDefinitionLocation() != null ? indicatorDef.getIndicatorViewDefinitionLocation().getPath() : null);
          // "NONE" means no view on purpose, so no lookup is tried.
          if (!"NONE".equals(viewDefId)) {
            IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
            // if we have "NONE" then we ok, otherwise we need to do something about a null
            if (viewDefId != null && viewDef == null) {
              indicatorDef.setIndicatorViewDefinition(indicatorMgr.getIndicatorViewDef(ctx, ObjectLocation.fromPath(viewDefId)));
              viewDef = indicatorDef.getIndicatorViewDefinition();
            }
            // A view that cannot be resolved is switched to "NONE", and an error message is shown.
            // Setting the sort-by range to "NONE" also keeps the sort lookup at 437 from reading
            // that missing view.
            if (viewDef == null) {
              // push to none, then indicate a problem must have occured with view
              // since it cannot be found
              viewDefId = "NONE";
              indicatorDef.setIndicatorViewDefinitionLocation(ObjectLocation.fromPath(viewDefId));
              indicatorConfig.setSortByRange("NONE");
              Messages messages = VisualsHelper.getMessages(request);
              messages.addError(RB.getString("error.indicator.badview.txt", locale));
              VisualsHelper.saveMessages(request, messages);
            }
          }
        }
        indicatorForm.set("indicatorConfig", indicatorConfig);
        indicatorForm.set("gaugeDefList", RangeManager.getInstance().getGaugeDefs(ctx));
        // set the main sort direction as it uses a gauge def...
        String mainSortDirection = "";
        // Finds the range whose id equals the sort-by id by walking gauge views and ranges by the
        // same index. Example: sort-by "r2" with ranges [r1, r2] and gauge view 1 sortable gives
        // r2's direction text; if gauge view 1 is not sortable, the direction stays empty and the
        // loop still stops.
        String sb = indicatorConfig.getSortByRange();
        if (sb != null && sb.length() > 0 && !"NONE".equals(sb)) {
          List ranges = indicatorConfig.getRanges(ctx);
          if (ranges != null && ranges.size() > 0) {
            List gaugeViews = indicatorDef.getIndicatorViewDefinition().getGaugeViews();
            if (gaugeViews != null && gaugeViews.size() > 0) {
              for (int i = 0; i < gaugeViews.size(); i++) {
                GaugeView gaugeView = (GaugeView)gaugeViews.get(i);
                boolean isSortable = gaugeView.isSortable();
                Range rg = (Range)ranges.get(i);
                if (sb.equals(rg.getId())) {
                  if (isSortable) {
                    mainSortDirection = rg.getSortDirection().getText();
                    if (mainSortDirection == null) {
                      mainSortDirection = "";
                    }
                  }
                  break;
                }
              }
            }
          }
        }
        // make sure every range has dynamic gauge preferences
        List ranges = indicatorConfig.getRanges(ctx);
        if (ranges != null) {
          for (int i = 0; i < ranges.size(); i++) {
            Range rg = (Range)ranges.get(i);
            if (rg.getDynamicGaugePreferences() == null) {
              rg.setDynamicGaugePreferences(new DynamicGaugePreferences());
            }
          }
        }
        indicatorForm.set("mainSortDirection", mainSortDirection);
        
        
        LocalizedTextList textList = indicatorConfig.getLocalizedTextBundle().getLocalizedTextList(locale);
        indicatorForm.set("localizedTextList", textList);
      }
    }

    // data repositories and data sources
    Vector dsVector = new Vector();
    Vector ds2Vector = new Vector();
    Vector dn2Vector = new Vector();
    Vector dluVector = new Vector();
    HashMap dsMap1 = new HashMap();
    HashMap dsMap2 = new HashMap();
    // A new indicator uses the first listed model config; every other path uses the definition's
    // own config, which may be null.
    IndicatorModelConfig modelConfig = isNewIndicator ? newIndicatorModelConfig : indicatorDef.getModelConfig();
    boolean modelLoadFailed = false;
    if (modelConfig != null) {
      try { 
        // Any exception while loading the model or reading its metadata sets modelLoadFailed; the
        // lists keep whatever was added before the failure.
        IndicatorModel model = modelMgr.getModel(modelConfig, ctx, ctx, false);
        ModelMetaData modelMetaDataUnion = model.getUnionOfModelMetaData();       
        List allPropIds = modelMetaDataUnion.getPropertyIds();
        // dsVector and ds2Vector are limited to numeric values
        for (int propIndx = 0; propIndx < allPropIds.size(); propIndx++) {
          String propId = (String)allPropIds.get(propIndx);
          String type = modelMetaDataUnion.getPropertyType(propId);
          // Only NUMERIC properties become target data sources, while every property becomes a
          // data lookup. Example: properties [sales NUMERIC, region STRING] give data sources
          // [sales] and lookups [sales, region].
          if ("NUMERIC".equals(type)) {
            String ds = (String)allPropIds.get(propIndx);
            dsVector.add(ds);
            dsMap1.put(ds, Boolean.TRUE);
            ds2Vector.add(ds);
            dsMap2.put(ds, Boolean.TRUE);
            dn2Vector.add(ds);
          }
          // dluVector legal to be any data type
          dluVector.add(allPropIds.get(propIndx));
        }

      } catch(Exception e) {
        modelLoadFailed = true;
      }
    }
    // After a new model is applied, parameters whose source lookup is not a property of that model
    // are removed. This is skipped when the model failed to load. With no model at all, the lookup
    // list is empty, so every parameter is removed and parameters are switched off.
    if (isFromModelOk && !modelLoadFailed) {
      // we must cleanup our parameter set of any values that use an invalid
      // data lookup
      List paramList = indicatorDef.getDashboardParamSet().getParams();
      List delParamList = new ArrayList();
      Iterator existingParams = paramList.iterator();
      while (existingParams.hasNext()) {
        DashboardParam param = (DashboardParam)existingParams.next();
        if (!dluVector.contains(param.getSourceLookup())) {
          delParamList.add(param);
        }
      }
      // Matching parameters are collected first and removed afterwards, so the list is not changed
      // while it is being iterated.
      paramList.removeAll(delParamList);
      
      // if set is empty, clear all
      if (paramList.size() == 0) {
        indicatorDef.getDashboardParamSet().getParams().clear();
        indicatorDef.setUseParams(Boolean.FALSE);
      }
      
    }

    DefaultComboBoxModel dsCB = new DefaultComboBoxModel(dsVector);
    DefaultComboBoxModel dluCB = new DefaultComboBoxModel(dluVector);
    // The lookup combo goes on the form and holds properties of any type.
    indicatorForm.set("dataSourceCB", dluCB);
    request.setAttribute("DATASOURCE_IDs", getModelList(dsVector, dsVector));

    // The optional data-source list starts with an empty-string value labelled as none, and its
    // labels are the property ids themselves.
    Vector odsVector = new Vector(dsVector); // add None to the begginning, value of ""
    odsVector.add(0,"");
    Vector odsNamesVector = new Vector(dsVector); // add None to the begginning, matches value ""
    odsNamesVector.add(0,RB.getString("display.bracket.none.txt",locale));
    request.setAttribute("OPT_DATASOURCE_IDs", getModelList(odsNamesVector, odsVector));
    request.setAttribute("DATALOOKUP_IDs", getModelList(dluVector, dluVector));

    // The secondary list uses "NONE" as its none value, while the optional list at 539 uses an
    // empty string.
    ds2Vector.add(0, "NONE");
    dn2Vector.add(0, RB.getString("display.bracket.none.txt",locale));
    request.setAttribute("DATASOURCE_ID2s", getModelList(dn2Vector, ds2Vector));

    // clear range targets that are not numeric data sources of the model
    List ranges = indicatorConfig.getRanges(ctx);
    // Primary and secondary targets that are not numeric properties of the model are cleared. This
    // is skipped after a load failure, so stored targets survive; with no model, every non-empty
    // target is cleared.
    if (ranges != null && !modelLoadFailed) {
      for (int i = 0; i < ranges.size(); i++) {
        Range rg = (Range)ranges.get(i);
        if (rg.getTarget() != null && rg.getTarget().length() > 0 && dsMap1.get(rg.getTarget()) == null) {
          rg.setTarget("");
        }
        if (rg.getSecondaryTarget() != null && rg.getSecondaryTarget().length() > 0
            && dsMap2.get(rg.getSecondaryTarget()) == null) {
          rg.setSecondaryTarget("");
        }
      }
    }

    // link type
    // get list of link configurations
    Vector lhiVector = new Vector();
    Vector lhnVector = new Vector();
    // The handlers are copied into a new ArrayList before sorting, so the collection returned by
    // the manager is not reordered.
    List handlers = new ArrayList(indicatorMgr.getLinkHandlers());
    Collections.sort(handlers, new LinkHandlerComparator(locale));
    itor = handlers.iterator();
    // Three maps keyed by handler id expose each handler's valid targets and its editing and
    // parameter flags to the page.
    HashMap linkHandlerTargets = new HashMap();
    HashMap linkAllowLinkEditing = new HashMap();
    HashMap linkAllowAddingParameters = new HashMap();
    while(itor.hasNext()) {
      LinkHandler lH = (LinkHandler)itor.next();
      lhiVector.add(lH.getId());
      lhnVector.add(lH.getName(locale));
      linkHandlerTargets.put(lH.getId(), lH.getValidTargets());
      linkAllowLinkEditing.put(lH.getId(), lH.getAllowLinkEditing());
      linkAllowAddingParameters.put(lH.getId(), lH.getAllowAddingParameters());
    }
    request.setAttribute("LINKTYPE_IDs", getModelList(lhnVector, lhiVector));
    request.setAttribute("LINKTYPE_NAMEs", new DefaultComboBoxModel(lhnVector));
    request.setAttribute("EDITOR_LINK_HANDLER_TARGETS", linkHandlerTargets);
    request.setAttribute("LINKTYPE_EDITLINK", linkAllowLinkEditing);
    request.setAttribute("LINKTYPE_ADDPARAMS", linkAllowAddingParameters);

    // indicator handlers
    // PDV Handler
    Vector pdvIdVector = new Vector();
    Vector pdvNameVector = new Vector();
    if (indicatorDef != null) {
      IndicatorViewDefinition curViewDef = indicatorDef.getIndicatorViewDefinition();
      // Only PDV handlers valid for the definition's current view are offered.
      List pdvHandlers = pdvMgr.getValidPdvHandlerConfigsForView(ctx, curViewDef);
      if (pdvHandlers != null) {
        Iterator pdvItor = pdvHandlers.iterator();
        while (pdvItor.hasNext()) {
          PdvHandlerConfig pdvHandlerConfig = (PdvHandlerConfig)pdvItor.next();
          String pdvId = pdvHandlerConfig.getLocationPath();
          String pdvName = pdvHandlerConfig.getName(ctx.getLocale());
          pdvIdVector.add(pdvId);
          pdvNameVector.add(pdvName);
        }
      }
    }
    DefaultComboBoxModel pdvIdCB = new DefaultComboBoxModel(pdvIdVector);
    DefaultComboBoxModel pdvNameCB = new DefaultComboBoxModel(pdvNameVector);
    request.setAttribute("PDV_HANDLER_IDs", getModelList(pdvNameVector, pdvIdVector));
    
    // group by set
    Vector smGroupByIdVector = new Vector();
    Vector smGroupByNameVector = new Vector();
    // The first group-by option has the literal string "null" as its value and is labelled as
    // none; the other options are the data lookups.
    smGroupByIdVector.add("null");
    smGroupByIdVector.addAll(dluVector);
    String noGroupByStr = RB.getString("display.bracket.none.txt",locale);
    smGroupByNameVector.add(noGroupByStr);
    smGroupByNameVector.addAll(dluVector);
    request.setAttribute("GROUP_BY_IDS", getModelList(smGroupByNameVector, smGroupByIdVector));
    
    // required group by
    Vector reqGroupByVector = new Vector();
    reqGroupByVector.addAll(dluVector);
    // The required group-by list is never empty: a single empty entry stands in when there are no
    // lookups.
    if (reqGroupByVector.size() == 0) {
      reqGroupByVector.add("");
    }
    request.setAttribute("REQ_GROUP_BY_IDs", getModelList(reqGroupByVector, reqGroupByVector));
    
    // For each info graph of the view that the definition also has, this aligns the definition's
    // config with its PDV handler: it checks the handler id, picks a default handler when needed,
    // and resizes the axis formats, group-by configs and data-series roles to match the handler.
    IndicatorViewDefinition vD = indicatorDef.getIndicatorViewDefinition();
    if (vD != null) {
      List iGList = vD.getInfoGraphConfigs();
      if (iGList != null) {
        Iterator igListItor = iGList.iterator();
        while (igListItor.hasNext()) {
          InfoGraphConfig someViewIGC = (InfoGraphConfig)igListItor.next();
          InfoGraphConfig someCurInfoGraphConfig = indicatorDef.getInfoGraphConfig(someViewIGC.getId());
          
          if (someCurInfoGraphConfig == null) {
            continue;
          }
          
          //check to ensure pdvId is in set of valid ones
          String pdvId = (someCurInfoGraphConfig.getPdvHandlerConfigLocation() != null ? someCurInfoGraphConfig.getPdvHandlerConfigLocation().getPath() : null);
          // The valid handlers are fetched again for each graph and checked against the configured
          // handler path.
          List pdvHandlerConfigs = pdvMgr.getValidPdvHandlerConfigsForView(ctx, vD);
          boolean pdvIdIsValid = false;
          if (pdvHandlerConfigs != null && pdvId != null) {
            Iterator pdvHandlerConfigItor = pdvHandlerConfigs.iterator();
            while (pdvHandlerConfigItor.hasNext()) {
              PdvHandlerConfig pHC = (PdvHandlerConfig)pdvHandlerConfigItor.next();
              if (pHC != null && pHC.getLocationPath().equals(pdvId)) {
                pdvIdIsValid = true;
              }
            }
          }
          // A handler id that is missing, or not among the valid handlers for this view, is
          // cleared from the graph config.
          if (!pdvIdIsValid) {
            pdvId = null;
            someCurInfoGraphConfig.setPdvHandlerConfigLocation(null);
          }
          
          
          
          PdvHandlerConfig pdvConfig = pdvMgr.getPdvHandlerConfig(ObjectLocation.fromPath(pdvId));

          // if no pdv is set but the graph requires it.. then set a default
          if (someViewIGC != null && pdvConfig == null && 
              someViewIGC.getAppendPdvParams() == Boolean.TRUE) {
            
            // Does the framework know about any handlers?                                    
            if (pdvHandlerConfigs != null && pdvHandlerConfigs.size() > 0) {
              pdvConfig = (PdvHandlerConfig)pdvHandlerConfigs.get(0);
            }
            
          }

          if (pdvConfig != null) {
            someCurInfoGraphConfig.setPdvHandlerConfigLocation(pdvConfig.getLocation());
            
            // axis formats
            List axisFormats = pdvConfig.getAxisFormats();
            if (axisFormats != null) {
              // This request attribute is set once per graph, so when several graphs have handlers
              // with axis formats, the last one processed wins.
              request.setAttribute("GRAPH_AXIS_FORMATs", axisFormats);
              //  ensure enough format objects for graph
              List configedAxisFormats = null;
              if (someCurInfoGraphConfig != null) {
                configedAxisFormats = someCurInfoGraphConfig.getAxisFormats();
              }
              if (configedAxisFormats == null) {
                configedAxisFormats = new ArrayList();
              }
              // The configured axis formats are padded or trimmed to the handler's count. Example:
              // a handler with 3 formats and a config with 1 gets two new AxisFormat entries; a
              // config with 5 loses its last two.
              while (configedAxisFormats.size() < axisFormats.size()) {
                configedAxisFormats.add(new AxisFormat());
              }
              while (configedAxisFormats.size() > axisFormats.size()) {
                configedAxisFormats.remove(configedAxisFormats.size()-1);
              }
              someCurInfoGraphConfig.setAxisFormats(configedAxisFormats);
            }

            //group by map
            List groupByConfigsFromPdvHandler = pdvConfig.getGroupByConfigs();
            if (groupByConfigsFromPdvHandler != null) {
              Iterator groupByItor = groupByConfigsFromPdvHandler.iterator();
              while (groupByItor.hasNext()) {
                GroupByConfig someGroupByConfig = (GroupByConfig)groupByItor.next();
                String groupById = someGroupByConfig.getId();
                // Group-by ids missing from the graph config get an empty GroupByConfig. Existing
                // entries are kept, and ids the handler lacks are not removed.
                if (someCurInfoGraphConfig.getGroupByConfig(groupById) == null) {
                  someCurInfoGraphConfig.setGroupByConfig(someGroupByConfig.getId(), new GroupByConfig());
                }
              }
            }
            
            //role map
            List gaugeRoleList = pdvConfig.getGaugeRoleList();
            if (gaugeRoleList != null) {
              // Keyed by gauge id, so when roles repeat a gauge id, the later role replaces the
              // earlier one. Like the axis formats, the last graph processed sets the attribute.
              HashMap gaugeToGraphGaugeRoleMap = new HashMap();
              Iterator gRLItor = gaugeRoleList.iterator();
              while (gRLItor.hasNext()) {
                GraphGaugeRole gGR = (GraphGaugeRole)gRLItor.next();
                String gaugeId = gGR.getGaugeId();
                gaugeToGraphGaugeRoleMap.put(gaugeId, gGR);
              }
              request.setAttribute("PDV_HANDLER_GRAPH_ROLE_MAP", gaugeToGraphGaugeRoleMap);
            }
            
            //  graph data role props 
            List handlerDSPList = pdvConfig.getDataSeriesSourceRoleProperties();
            
            List curPropsList = someCurInfoGraphConfig.getDataSeriesSourceRoleProperties();
            int sourceSize = curPropsList != null ? curPropsList.size() : 0;
            int targetSize = handlerDSPList != null ? handlerDSPList.size() : 0;
            // The data-series roles are resized to the handler's count. Example: 1 current role
            // and 3 handler roles gives 2 new GraphDataSeriesRole entries; with no handler roles,
            // every current role is removed.
            if (sourceSize != targetSize) {
              if (curPropsList == null) {
                curPropsList = new ArrayList();
              }
              while(targetSize > curPropsList.size()) {
                curPropsList.add(new GraphDataSeriesRole());
              }
              while (curPropsList.size() > targetSize) {
                curPropsList.remove(curPropsList.size()-1);
              }
            }
            someCurInfoGraphConfig.setDataSeriesSourceRoleProperties(curPropsList);
         }
        }
      }
    }
    
    
    
    // setup page title and get out
    if (!isNewIndicator && indicatorConfig.getId() != null && indicatorConfig.getId().length() != 0) {
      VisualsHelper.setPageTitle(RB.getString("indicator.properties.txt",locale), request);

      // For the id "__isNew__", the localized text list and the name add-on in the title are
      // skipped.
      if (!"__isNew__".equalsIgnoreCase(id)) {
        LocalizedTextList list = null;
        LocalizedTextBundle bundle = indicatorConfig.getLocalizedTextBundle();
        list = bundle.getLocalizedTextList(locale);
        request.setAttribute("EDITOR_LOCALIZED_TEXT_LIST", list);
        VisualsHelper.setTitleAddOn(indicatorConfig.getName(locale), request);
      }
      MenuHelper.disableMenus(request);
      return StrutsHelper.forward(mapping, request);
    }

    VisualsHelper.setPageTitle(RB.getString("new.indicator.txt",locale), request);
    MenuHelper.disableMenus(request);
    return StrutsHelper.forward(mapping, request);
  }

  /**
   * helper method -- returns a copy of the gauge view's default dynamic preferences,
   * so the view's own preferences do not get changed.
   */
  private DynamicGaugePreferences getDynamicPrefs(GaugeView gv) {
    // Returns null when the gauge view has no defaults or when cloning fails; the caller then
    // substitutes fresh preferences.
    DynamicGaugePreferences gaugePrefs = gv.getDefaultDynamicGaugePreferences();
    // always return a copy b/c we don't want users to adjust the protoype
    // config
    if (gaugePrefs != null) {
      try {
        gaugePrefs = (DynamicGaugePreferences) gaugePrefs.clone();
      } catch (java.lang.CloneNotSupportedException cE) {
        gaugePrefs = null;
      }
    }
    return gaugePrefs;
  }
  
  /**
   * private helper that rebuilds the indicator definition's info graph configs from
   * the ones of the view definition, keeping the definition's existing configs where
   * their ids match.
   * 
   * @param indicatorDef, cannot be null
   * @param vd, the view definition to reconcile to, cannot be null
   */
  private void reconcileDefInfoGraphConfigsToView(
      IndicatorDefinition indicatorDef, IndicatorViewDefinition vd) {

    IndicatorViewDefinition ivd = indicatorDef.getIndicatorViewDefinition();
    // When the target view has no gauge views, the gauge views on the definition's current view
    // are cleared as well.
    if (ivd != null && vd.getGaugeViews() == null) {
      // the view has no gauge views, so clear them on the definition's view as well
      ivd.setGaugeViews(null);
    }
    
    
    // store the definition's current configs in a map by id
    HashMap iGCFromDefMap = new HashMap();
    // The definition's current configs are indexed by id so they can be matched to the view's
    // configs.
    List iGCFromDefList = indicatorDef.getInfoGraphConfigs();
    if (iGCFromDefList != null) {
      Iterator itor = indicatorDef.getInfoGraphConfigs().iterator();
      while (itor.hasNext()) {
        InfoGraphConfig iGCFromDef = (InfoGraphConfig)itor.next();
        iGCFromDefMap.put(iGCFromDef.getId(), iGCFromDef);
      }
    }
    
    // build up a new list with values from the view than contain the values from def or defaults
    ArrayList newIGCFromDefList = new ArrayList();
    // The new list follows the view's order, and definition configs whose ids the view lacks are
    // dropped. Example: definition [a, b] and view [b, c] give [b, carrying the view's roles,
    // group-by, handler and axis settings; c, new with only its id]; a is dropped.
    List iGCFromViewList = vd.getInfoGraphConfigs();
    if (iGCFromViewList != null) {
      Iterator itor = iGCFromViewList.iterator();
      while (itor.hasNext()) {
        InfoGraphConfig iGCFromView = (InfoGraphConfig)itor.next();
        InfoGraphConfig iGCFromDef = (InfoGraphConfig)iGCFromDefMap.get(iGCFromView.getId());
        if (iGCFromDef != null) {
          iGCFromDef.setGaugeRoleList(iGCFromView.getGaugeRoleList());
          iGCFromDef.setDataSeriesSourceRoleProperties(iGCFromView.getDataSeriesSourceRoleProperties());
          iGCFromDef.setGroupByConfigs(iGCFromView.getGroupByConfigs());
          iGCFromDef.setPdvHandlerConfigLocation(iGCFromView.getPdvHandlerConfigLocation());
          iGCFromDef.setAxisFormats(iGCFromView.getAxisFormats());
          iGCFromDefMap.remove(iGCFromDef); // use up the default objects/copies
        } else {
          // no config in the definition yet
          iGCFromDef = new InfoGraphConfig(); //create default or dummy objects...
          iGCFromDef.setId(iGCFromView.getId());
        }
        newIGCFromDefList.add(iGCFromDef);
      }
    }
    
    // and update def to get going again
    indicatorDef.setInfoGraphConfigs(newIGCFromDefList);
  }
  
  /**
   * A null or "NONE" id clears the model config; any other id is loaded as a location path.
   */
  private void updateIndicatorModel(String modelId, IndicatorDefinition indicatorDef, DashboardContext ctx) {
    IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();
    if (modelId == null || "NONE".equals(modelId)) {
      indicatorDef.setModelConfig(null);
    } else {
      IndicatorModelConfig modelConfig = modelMgr.getIndicatorModelConfig(ctx, ObjectLocation.fromPath(modelId), true);
      indicatorDef.setModelConfig(modelConfig);
    }
  }

  /**
   * When isSorted is true, each name stays paired with its id while the pairs are sorted by name
   * with a Collator for the given locale; Collator.getInstance is called outside the try, so a
   * null locale fails here. Names drive the loop length: extra ids are ignored, and if there are
   * fewer ids, the caught exception returns the entries built so far.
   */
  public static DefaultComboBoxModel getModelList(Vector dboardsNameVector, 
      Vector dboardsIdVector, boolean isSorted, Locale locale) {
    DefaultComboBoxModel list = new DefaultComboBoxModel();
    if (isSorted) {
      List pairs = new ArrayList();
      for (int i = 0; i < dboardsNameVector.size(); i++) {
        pairs.add(new String[] { (String)dboardsNameVector.get(i),
            (String)dboardsIdVector.get(i) });
      }
      final Collator _colator = Collator.getInstance(locale);
      Collections.sort(pairs, new Comparator() {
        public int compare(Object a, Object b) {
          return _colator.compare(((String[])a)[0], ((String[])b)[0]);
        }
      });
      try {
        for (int i = 0; !(i >= pairs.size()); i++) {
          JavaScriptNode jsn = new JavaScriptNode();
          String[] pair = (String[])pairs.get(i);
          jsn.setValue(pair[1]);
          jsn.setText(pair[0]);
          list.addElement(jsn);
        }
      } catch (Exception e) {
      }
    } else {
      try {
        for (int i = 0; !(i >= dboardsNameVector.size()); i++) {
          JavaScriptNode jsn = new JavaScriptNode();
          jsn.setValue((String) dboardsIdVector.get(i));
          jsn.setText((String) dboardsNameVector.get(i));
          list.addElement(jsn);
        }
      } catch (Exception e) {
      }
    }
    return (list);
  }


  /**
   * Keeps the caller's order without sorting, which is why the callers above sort their source
   * lists before building the vectors.
   */
  public static DefaultComboBoxModel getModelList(Vector dboardsNameVector, Vector dboardsIdVector) {
    return getModelList(dboardsNameVector, dboardsIdVector, false, null);
  }
}
