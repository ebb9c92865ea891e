/*
 * Builds the page that manages indicator models for a Struts request. execute works out rows per
 * page and sort mode, and rebuilds the model table only on a first visit or when the sort changes.
 * It caches that table in the session as modelTableviewModel, so paging requests reuse it.
 * getModelTable turns the model configs into six-column rows that hold HTML: a type icon link, a
 * name link, the provider name, the indicators that use the model and a checkbox. The session keys
 * ModelRowNumber and oldSortManageModels carry state between requests, and execute must set the
 * modelRowsPerPage request attribute before getModelTable reads it.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.model.ModelQuery;
import com.ralnoro.bi.dashboard.provider.ModelProvider;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManageModelAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm baseForm, HttpServletRequest request,
      HttpServletResponse response) throws Exception {
    DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
    String _ctx_param = DashboardUtil.makeSessionParamString(ctx, false, false);
    Locale locale = ctx.getLocale();
    String ddid = request.getParameter("ddid");
    // The page id comes from the request parameter and falls back to a request attribute of the
    // same name, for requests that reach this action by a forward.
    ddid = ddid != null ? ddid : (String) request.getAttribute("ddid");

    // //////////////////////////////////////////////////////////////////////
    // rows per page
    // //////////////////////////////////////////////////////////////////////
    String rownumber = (String) request.getSession().getAttribute("ModelRowNumber");
    // The value stored in the session takes precedence; the context default is read only when the
    // session has none, and is then stored there.
    if (rownumber == null) {
      rownumber = ctx.getmodelRowNumber();
      request.getSession().setAttribute("ModelRowNumber", rownumber);
    }
    // A non-blank modelrownumber parameter overrides the stored value for this request and, if it
    // parses, is written back to the session below.
    String therownumber = request.getParameter("modelrownumber");
    if (therownumber != null && !therownumber.trim().equals("")) {
      rownumber = therownumber;
    }
    int ROWS_PER_PAGE = 15;
    // A value that does not parse, such as "abc", falls back to 15, and the session value is reset
    // to "15" so later requests do not reuse it.
    try {
      ROWS_PER_PAGE = Integer.parseInt(rownumber);
      request.getSession().setAttribute("ModelRowNumber", rownumber);
    } catch (Exception e) {
      ROWS_PER_PAGE = 15;
      request.getSession().setAttribute("ModelRowNumber", "15");
    }
    // getModelTable reads this attribute to place the highlighted row on a page, so it has to be
    // set before the table is built.
    request.setAttribute("modelRowsPerPage", new Integer(ROWS_PER_PAGE));
    // //////////////////////////////////////////////////////////////////////
    boolean isFirstTime = false;
    // A missing or empty CMDID parameter marks the first request for the page, which forces the
    // table to be rebuilt.
    String notFirstFlag = request.getParameter("CMDID");
    if (notFirstFlag == null || notFirstFlag.compareTo("") == 0) {
      isFirstTime = true;
    }
    // //////////////////////////////////////////////////////////////////////
    // sort
    // //////////////////////////////////////////////////////////////////////
    request.setAttribute("sortguid", ddid);
    // A sort mode that differs from the last one stored in the session also forces a rebuild. The
    // first visit stores "", so any non-empty sort counts as a change.
    String sort = DashboardUtil.getSortMode(request, ddid);
    String oldSort = (String) request.getSession().getAttribute("oldSortManageModels");
    if (oldSort == null) {
      oldSort = "";
      request.getSession().setAttribute("oldSortManageModels", oldSort);
    }
    if (!sort.equalsIgnoreCase(oldSort)) {
      isFirstTime = true;
      request.getSession().setAttribute("oldSortManageModels", sort);
    }
    // //////////////////////////////////////////////////////////////////////

    request.setAttribute("isFirstTime", isFirstTime);

    // The table is recomputed and cached only on a rebuild. Otherwise the page uses the
    // modelTableviewModel left in the session by an earlier request, so data added since then
    // shows only after a rebuild.
    if (isFirstTime) {
      DefaultTableModel dtm = getModelTable(request, ctx, locale, sort);
      request.getSession().setAttribute("modelTableviewModel", new SortableTableModelAdapter(dtm));
      request.getSession().setAttribute("Dashboard_Table_Attrs", _ctx_param);

    }
    request.setAttribute("doHCMBackUrl", "true");
    // The tab menu and the secondary menu do not depend on the cached table and are built on every
    // request.
    request.setAttribute("PrimaryModelMenu", getTabMenu(ctx, locale));
    request.setAttribute("SecondaryModelMenu", getModel(request, ctx, locale));
    request.setAttribute("ddid", ddid);
    request.setAttribute("DASHBOARD_CONTEXT", ctx);
    VisualsHelper.setPageTitle(RB.getString("ManageModelTitil.txt", locale), request);
    return StrutsHelper.forward(mapping, request);
  }

  /**
   * Returns an empty table model when IndicatorManager.getInstance() gives null. Otherwise each
   * non-null model config becomes a row with its location path in column 0. The method also sets
   * the thehighlightrow request attribute, and it sets thefirstrow as well when the CM_DAVID
   * parameter matches a model's location path.
   */
  public DefaultTableModel getModelTable(HttpServletRequest request, DashboardContext ctx, Locale locale, String sort) {

    DefaultTableModel dtm = new DefaultTableModel();

    DashboardUtil.getImagePath(request, "thead_New.gif");
    String actionMenuTheme = DashboardUtil.getImagePath(request, "ActionMenu.gif");

    int COLUMN_COUNT = 6;

    int highlightrow = 0;

    Integer rowsPerPageAttr = (Integer) request.getAttribute("modelRowsPerPage");
    int ROWS_PER_PAGE = rowsPerPageAttr != null ? rowsPerPageAttr.intValue() : 15;

    // The header of column 5 is filled in after the list is loaded, because its check-all handler
    // needs the number of models.
    String[] columnNameArray = new String[COLUMN_COUNT];
    columnNameArray[0] = "EDITOR_INDICATOR_MODEL_CONFIG_ID";
    columnNameArray[1] = RB.get("TYPE.txt", locale);
    columnNameArray[2] = RB.get("ManageModelModelColumn.txt", locale);
    columnNameArray[3] = RB.get("ManageModelDataColumn.txt", locale);
    columnNameArray[4] = RB.get("indicator.txt", locale);
    String checkAllString = RB.get("CheckAll.txt", locale);
    request.setAttribute("tableactionmenu", "ManageModelTable");
    // build table
    IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

    // need indicators
    IndicatorManager indicatorManager = IndicatorManager.getInstance();

    if (indicatorManager == null) {
      return dtm;
    }
    List indicatorDefs = new ArrayList();
    // Indicators from all folders are loaded once, so that each model row can list the indicators
    // whose model config has the same location path.
    indicatorDefs = indicatorManager.getIndicatorConfigsFromAllFolders(ctx);

    List modelList = modelMgr.getIndicatorModelConfigs(ctx, false);

    if (modelMgr == null) {
      return dtm;
    }

    // CM_DAVID holds a model location path; the matching row is highlighted and its page is chosen
    // as the one to show.
    String higheleID = request.getParameter("CM_DAVID");

    // ///////////////////////////////////////////////////////////////////////////////
    // sort by
    // ///////////////////////////////////////////////////////////////////////////////
    if (!"".equals(sort)) {
      // Name sorting compares localized names. When SASCollatorFactory returns a SASCollator it is
      // set to primary strength, at which java.text.Collator counts only base-letter differences.
      // Otherwise the JDK collator for the locale is used at its default strength.
      if ("modelname".equals(sort)) {
        final Locale _locale = locale;
        // A new collator is created on every comparison, so its strength setting never carries
        // over between calls.
        Collections.sort(modelList, new Comparator() {
          public int compare(Object obj1, Object obj2) {
            SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
            if (comparator instanceof SASCollator) {
              SASCollator _colator = (SASCollator) comparator;
              _colator.setStrength(Collator.PRIMARY);
              return _colator.compare(((IndicatorModelConfig) obj1).getName(_locale),
                  ((IndicatorModelConfig) obj2).getName(_locale));
            } else {
              Collator _colator = Collator.getInstance(_locale);
              return _colator.compare(((IndicatorModelConfig) obj1).getName(_locale),
                  ((IndicatorModelConfig) obj2).getName(_locale));
            }
          }
        });
      } else if ("modelnamedescending".equals(sort)) {
        // The descending name sort uses the same collator logic, with the two operands swapped.
        final Locale _locale = locale;
        Collections.sort(modelList, new Comparator() {
          public int compare(Object obj1, Object obj2) {
            SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
            if (comparator instanceof SASCollator) {
              SASCollator _colator = (SASCollator) comparator;
              _colator.setStrength(Collator.PRIMARY);
              return _colator.compare(((IndicatorModelConfig) obj2).getName(_locale),
                  ((IndicatorModelConfig) obj1).getName(_locale));
            } else {
              Collator _colator = Collator.getInstance(_locale);
              return _colator.compare(((IndicatorModelConfig) obj2).getName(_locale),
                  ((IndicatorModelConfig) obj1).getName(_locale));
            }
          }
        });
      }
      
      // Source sorting orders by the provider name of each model's first query, using the inner
      // comparator classes.
      if ("modelsource".equals(sort)) {
        Collections.sort(modelList, new AscendingSourceComparator(locale));
      } else if ("modelsourcedescending".equals(sort)) {
        Collections.sort(modelList, new DecendingSourceComparator(locale));
      }
   }
    
   

    // Rows are indexed by i, which counts only the non-null configs, while the array is sized to
    // the full list.
    Object[][] dataArray = new Object[modelList.size()][COLUMN_COUNT];
    String alttext = RB.get("ManageModelAltImage.txt", locale);
    String dbTheme = DashboardUtil.getImagePath(request, "SourceDatabase.gif");
    Iterator dashboardIter = modelList.iterator();
    // The model count is passed to spm_checkMetrics in the header so that the check-all box knows
    // how many rows there are.
    int dbCount = modelList.size();
    // Column with checkbox:
    columnNameArray[5] = "<table><tr><td nowrap><a href=\"javascript:doKbPopup('_iMtrcs');\"><img id='_iMtrcs' src='"
        + actionMenuTheme + "' alt=\"\" border=\"0\" /></a><input id='_cMtrcs' name='_cMtrcs' type='checkbox' title='"
        + checkAllString + "' onClick='spm_checkMetrics(" + String.valueOf(dbCount) + ");'/></td></tr></table>";

    int i = 0;
    String dbid = "";
    String checkedMetrics = null;
    while (dashboardIter.hasNext()) {
      IndicatorModelConfig modelConfig = (IndicatorModelConfig) dashboardIter.next();
      if (modelConfig == null) {
        continue;
      }
      String[] rowStr = new String[COLUMN_COUNT];
      dbid = modelConfig.getLocationPath();
      // highlightrow is 1-based, and thefirstrow is the 1-based first row of the page that holds
      // it. For example, with i = 37 and 15 rows per page, integer division gives page index 2, so
      // thefirstrow is 31 and highlightrow is 38.
      if (higheleID != null && higheleID.equals(dbid)) {
        highlightrow = i + 1;

        int pageIndex = (int) Math.floor(i / ROWS_PER_PAGE);
        int rownum = ((pageIndex) * ROWS_PER_PAGE) + 1;
        request.setAttribute("thefirstrow", new Integer(rownum));
      }
      rowStr[0] = dbid;

      // Column:Name
      StringBuffer buffer = new StringBuffer();

      // This buffer is still open after rowStr[1] is taken. rowStr[2] then extends the same
      // opening anchor with the escaped name and a closing tag, so both columns link to
      // dataModel.do for the same model.
      buffer.append("<a href=\"dataModel.do?");
      buffer.append("EDITOR_INDICATOR_MODEL_CONFIG_ID");
      buffer.append("=");
      buffer.append(modelConfig.getLocationPath());
      buffer.append("\">");
      rowStr[1] = buffer.toString() + "<img border=\"0\" src=\"" + dbTheme + "\" title=\"" + alttext + "\" /></a>";

      buffer.append(escapeHtml(modelConfig.getName(locale)));
      buffer.append("</a>");
      rowStr[2] = buffer.toString();


      // Column Sources
      List query = modelConfig.getModelQueries();
      if (query.size() > 0) {
        ModelQuery mq = (ModelQuery) query.get(0);
        String modelProviderId = mq.getModelProvider();
        ModelProvider provicer = modelMgr.getModelProvider(modelProviderId);
        if (provicer != null) {
          rowStr[3] = provicer.getProviderName(locale);
        } else {
          rowStr[3] = "";
        }
      } else {
        rowStr[3] = "";
      }

      // A fresh buffer is needed here because the old one still holds the name column's markup.
      buffer = new StringBuffer();

      rowStr[4] = "";
      // For each model the whole indicator list is scanned, so the work grows with models times
      // indicators. Indicators without a definition or a model config are skipped.
      if (indicatorDefs != null) {
        Iterator indicatorIter = indicatorDefs.iterator();
        buffer.append("<table>");
        while (indicatorIter.hasNext()) {
          IndicatorConfig indicatorDef = (IndicatorConfig) indicatorIter.next();
          if (indicatorDef == null || indicatorDef.getIndicatorDefinition() == null) {
            continue;
          }

          IndicatorModelConfig imodelConfig = indicatorDef.getModelConfig();
          if (imodelConfig == null || !imodelConfig.getLocationPath().equals(modelConfig.getLocationPath())) {
            continue;
          }
          // Each matching indicator gets a row in a nested table, linking to its editor in the
          // global store with NAV_SOURCE=tomodels.
          buffer.append("<tr><td nowrap>");
          buffer.append("<a href=\"editIndicatorConfig.do?NAV_SOURCE=tomodels&");
          buffer.append("indDefId");
          buffer.append("=");
          buffer.append(indicatorDef.getLocationPath());
          buffer.append('&');
          buffer.append("INDICATOR_CONFIG_STORE");
          buffer.append("=global");
          buffer.append("\">");
          buffer.append(escapeHtml(indicatorDef.getName(locale)));
          buffer.append("</a>");
          buffer.append("</td></tr>");
        }
        buffer.append("</table>");
        rowStr[4] = buffer.toString();
      }
      String iStr = String.valueOf(i);
      checkedMetrics = (checkedMetrics != null) ? checkedMetrics : "";
      // checkedMetrics stays "", and indexOf("") returns 0 for any string, so the result depends
      // on dbid: an empty dbid yields "checked ", any other dbid yields "".
      String checked = (checkedMetrics.indexOf(dbid) == -1) ? "" : "checked ";
      // Checkbox ids are _cMtrc followed by the row index, for example _cMtrc0 for the first row.
      String chkId = "_cMtrc" + iStr;
      // The path goes inside a double-quoted JavaScript string within a single-quoted attribute.
      // Backslashes are escaped first so that the escapes added for quotes are not doubled, and
      // then the result is HTML-escaped. For example, a\b"c becomes a\\b\"c, and then
      // a\\b\&quot;c, which the browser decodes back before running the script.
      rowStr[5] = "<input id='" + chkId + "' type='checkbox' " + checked + "onClick='spm_checkMetric(\"" + escapeHtml(dbid.replace("\\", "\\\\").replace("\"", "\\\""))
          + "\");'/>";

      dataArray[i] = rowStr;
      i++;

    }

    // If no row matched CM_DAVID, thehighlightrow stays 0.
    dtm = new DefaultTableModel(dataArray, columnNameArray);
    request.setAttribute("thehighlightrow", new Integer(highlightrow));
    return dtm;
  }
  
  /**
   * Orders models by the localized provider name of each one's first query, treating a missing
   * query or provider as "". It compares with a primary-strength SASCollator when the factory
   * returns one, and otherwise with the JDK collator. It looks up IndicatorModelManager on every
   * call.
   */
  class AscendingSourceComparator implements Comparator {
    Locale _locale;
    public AscendingSourceComparator(Locale locale) {
      _locale = locale;
    }

    public int compare(Object obj1, Object obj2) {

      IndicatorModelConfig ind1 = (IndicatorModelConfig) obj1;
      IndicatorModelConfig ind2 = (IndicatorModelConfig) obj2;

      String source1 = "";
      String source2 = "";
      List query = ind1.getModelQueries();
      if (query.size() > 0) {
        ModelQuery mq = (ModelQuery) query.get(0);
        String modelProviderId = mq.getModelProvider();
        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

        ModelProvider provicer = modelMgr.getModelProvider(modelProviderId);
        if (provicer != null) {
          source1 = provicer.getProviderName(_locale);
        } else {
          source1 = "";
        }
      } else {
        source1 = "";
      }

      query = ind2.getModelQueries();
      if (query.size() > 0) {
        ModelQuery mq = (ModelQuery) query.get(0);
        String modelProviderId = mq.getModelProvider();
        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

        ModelProvider provicer = modelMgr.getModelProvider(modelProviderId);
        if (provicer != null) {
          source2 = provicer.getProviderName(_locale);
        } else {
          source2 = "";
        }
      } else {
        source2 = "";
      }

      SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
      if (comparator instanceof SASCollator) {
        SASCollator _colator = (SASCollator) comparator;
        _colator.setStrength(Collator.PRIMARY);
        return _colator.compare(source1, source2);
      } else {
        Collator _colator = Collator.getInstance(_locale);
        return _colator.compare(source1, source2);
      }

    }

  }
  /**
   * Same source-name comparison as AscendingSourceComparator, with the operands swapped to reverse
   * the order.
   */
  class DecendingSourceComparator implements Comparator {
    Locale _locale;
    public DecendingSourceComparator(Locale locale) {
      _locale = locale;
    }

    public int compare(Object obj1, Object obj2) {

      IndicatorModelConfig ind1 = (IndicatorModelConfig) obj1;
      IndicatorModelConfig ind2 = (IndicatorModelConfig) obj2;

      String source1 = "";
      String source2 = "";
      List query = ind1.getModelQueries();
      if (query.size() > 0) {
        ModelQuery mq = (ModelQuery) query.get(0);
        String modelProviderId = mq.getModelProvider();
        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

        ModelProvider provicer = modelMgr.getModelProvider(modelProviderId);
        if (provicer != null) {
          source1 = provicer.getProviderName(_locale);
        } else {
          source1 = "";
        }
      } else {
        source1 = "";
      }

      query = ind2.getModelQueries();
      if (query.size() > 0) {
        ModelQuery mq = (ModelQuery) query.get(0);
        String modelProviderId = mq.getModelProvider();
        IndicatorModelManager modelMgr = IndicatorModelManager.getInstance();

        ModelProvider provicer = modelMgr.getModelProvider(modelProviderId);
        if (provicer != null) {
          source2 = provicer.getProviderName(_locale);
        } else {
          source2 = "";
        }
      } else {
        source2 = "";
      }

      SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
      if (comparator instanceof SASCollator) {
        SASCollator _colator = (SASCollator) comparator;
        _colator.setStrength(Collator.PRIMARY);
        return _colator.compare(source2, source1);
      } else {
        Collator _colator = Collator.getInstance(_locale);
        return _colator.compare(source2, source1);
      }
    }

  }
  /**
   * Escapes the five characters that are special in HTML text and attributes and returns null for
   * null. For example, R&D <x> becomes R&amp;D &lt;x&gt;.
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    for (int k = 0; k < value.length(); k++) {
      char c = value.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Users who can manage indicators get four tabs with the models tab active. Other users get only
   * the dashboards tab, which is then the active one.
   */
  private TabMenu getTabMenu(DashboardContext ctx, Locale locale) {
    TabMenu tabMenu = new TabMenu();
    tabMenu.setLook("Banner");
    tabMenu.setId("tabMenuId");
    if (ctx.canManageIndicators()) {
      TabButton tab1 = new TabButton();
      tab1.setId("tab1");
      tab1.setLabel(RB.get("Dashboards.label.txt", locale));
      tab1.setOnClick("activateTab('manageDashboard');");
      tabMenu.add(tab1);
      TabButton tab2 = new TabButton();
      tab2.setId("tab2");
      tab2.setLabel(RB.get("Indicators.label.txt", locale));
      tab2.setOnClick("activateTab('indicators');");
      tabMenu.add(tab2);
      TabButton tab3 = new TabButton();
      tab3.setId("tab3");
      tab3.setLabel(RB.get("ManageModels.label.txt", locale));
      tab3.setOnClick("activateTab('manageModels');");
      tabMenu.add(tab3);
      TabButton tab4 = new TabButton();
      tab4.setId("tab4");
      tab4.setLabel(RB.get("ManageRanges.label.txt", locale));
      tab4.setOnClick("activateTab('manageRange');");
      tabMenu.add(tab4);
      tabMenu.setActiveTab(tab3);
    } else {
      TabButton tab1 = new TabButton();
      tab1.setId("tab1");
      tab1.setLabel(RB.get("Dashboards.label.txt", locale));
      tab1.setOnClick("activateTab('manageDashboard');");
      tabMenu.add(tab1);
      tabMenu.setActiveTab(tab1);
    }
    return tabMenu;
  }

  /**
   * The secondary menu has a new-model link to the dataModel action, a separator, and a refresh
   * link back to manageModels, each made by appending query parameters to the portlet action URL.
   */
  private List getModel(HttpServletRequest request, DashboardContext ctx, Locale locale) {
    ArrayList menuItems = new ArrayList();
    MenuBarItem item1 = new MenuBarItem();
    item1.setText(RB.get("NewModels.label.txt", locale));
    item1.setUrl(DashboardUtil.makePortletActionUrl(ctx, "dataModel") + "newModel=true&NAV_SOURCE=fromModelView");

    item1.setImage("SourceDatabase.gif");
    item1.setAlternateText(RB.get("NewModels.label.txt", locale));
    menuItems.add(item1);
    MenuBarItem separator1 = new MenuBarItem();
    separator1.setSeparator(true);
    menuItems.add(separator1);

    MenuBarItem item2 = new MenuBarItem();
    item2.setText(RB.get("refresh.txt", locale));
    item2.setUrl(DashboardUtil.makePortletActionUrl(ctx, "manageModels") + "refresh=true");
    item2.setImage("Refresh.gif");
    item2.setAlternateText(RB.get("refresh.txt", locale));
    menuItems.add(item2);

    return menuItems;
  }
}
