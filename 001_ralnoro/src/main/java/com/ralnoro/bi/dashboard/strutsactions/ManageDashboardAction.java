/*
 * Serves the admin page for managing dashboards. execute resolves the user's dashboard context,
 * redirecting to logon when there is none and forwarding to "toLogoff" for users who are not
 * admins. It then works out the rows per page and whether the dashboard table must be rebuilt.
 * When a rebuild is needed, getDashboardTable builds a table model whose cells hold HTML, and the
 * model is cached in the session; otherwise the model cached on an earlier request stays in use.
 * getTabMenu and getModel supply the tab bar and the toolbar, and the toolbar's refresh item comes
 * back into execute as refresh=true to force a rebuild.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManageDashboardAction extends Action{

	/**
	 * num of rows per page in the dashboard table
	 */
	private int ROWS_PER_PAGE = 15;
	

	/**
	 * The order matters: the context and admin checks come first, then paging, then the rebuild
	 * decision, and the table and menus are built before the forward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//retrieve the dashboard context
		DashboardServices services = DashboardServices.getInstance();
		DashboardContext dc = services.getDashboardContext(request);
		
		// With no dashboard context the user is sent to the logon path, carrying the
		// application-name init parameter with spaces replaced by '+', so "My App" becomes
		// "My+App".
		if(dc == null){
	    ServletContext ctx = services.getServletContext();
	    String compName = ctx.getInitParameter("application-name");
	    compName = compName.replace(" ","+");
	   
	    String url = response.encodeRedirectURL("/SASLogon/?_sasapp="+compName+"&");
	    response.sendRedirect(url);
			return null;
		}
		
		// Users who are not admins never reach the table; they are forwarded to the "toLogoff"
		// mapping instead.
		if( !dc.isAdminUser())
    {
      return StrutsHelper.forward(mapping, "toLogoff");
    }
		Locale locale = dc.getLocale();
		// This session parameter string is saved with the table model as "Dashboard_Table_Attrs"
		// whenever the table is rebuilt.
		String _ctx_param = DashboardUtil.makeSessionParamString(dc, false, false);
		
	    // Dashboard rownumbers
		String rownumber = (String)request.getSession().getAttribute("DashboardRowNumber");
		// The session value is seeded once from the context's default and then persists across
		// pages.
		if(rownumber == null) {
		    // Start with defaults for this user
		    rownumber = dc.getDashboardRowNumber();
		    // Put in session for future pages
		    request.getSession().setAttribute("DashboardRowNumber", rownumber);
		}
		
		// Check for new change of rows and number of rows
	    String therownumber = request.getParameter("dashboardrownumber");
	    int therownumberN = -1;
	    // Any parse failure, including a missing parameter, is treated as -1, which counts as
	    // invalid.
	    try{
	    	therownumberN = Integer.parseInt(therownumber);
	    }catch(Exception ex) { therownumberN = -1; }
	    // A value of zero or below is invalid. A warning is raised only if the parameter was
	    // actually sent, for example "0" or "abc", and then the stored session value is used
	    // instead.
	    if(therownumberN <= 0) {
		if(therownumber != null) {
		    Messages messages = VisualsHelper.getMessages(request);
            messages.addWarning(RB.getString("invalid.rows.txt", locale));
		}
		// If the stored value is itself not a number, rows fall back to 15 and the session is
		// reset to "15".
		try {
		    ROWS_PER_PAGE = Integer.parseInt(rownumber);
		    request.getSession().setAttribute("DashboardRowNumber", rownumber);		    
		} catch(Exception ex) {
		    ROWS_PER_PAGE = 15;
		    request.getSession().setAttribute("DashboardRowNumber", "15");
		}
	    } else {
		// A valid request value wins and becomes the new session default, for example
		// dashboardrownumber=25 gives 25 rows on this page and on later pages.
		ROWS_PER_PAGE = therownumberN;
		request.getSession().setAttribute("DashboardRowNumber", therownumber);
	    }

		// if we're coming from the portlet... refresh
		String fromPortlet  = request.getParameter("fromPortlet");
		// The table is rebuilt when coming from the portlet, when CMDID is missing or empty, when
		// fromDashboardEditor=ok, when refresh=true, or when the sort mode changed; otherwise the
		// session copy is reused.
		boolean isFirstTime =  ((fromPortlet != null) && "true".equalsIgnoreCase(fromPortlet));
		
		String notFirstFlag = request.getParameter("CMDID");
		if(notFirstFlag == null || notFirstFlag.compareTo("") ==0){
	    isFirstTime = true;
		}

        if(!isFirstTime) {
        	String fromDBEditor = request.getParameter("fromDashboardEditor");
        	isFirstTime = (fromDBEditor != null) && "ok".equalsIgnoreCase(fromDBEditor);
        }
        if(!isFirstTime) {
        	String refresh = request.getParameter("refresh");
        	isFirstTime = (refresh != null) && "true".equalsIgnoreCase(refresh);
        }
		
		
		// Table params
		String ddid = request.getParameter("ddid");
		ddid = (ddid != null) ? ddid : (String)request.getAttribute("ddid");

		request.setAttribute("sortguid",ddid);
		// The sort mode is compared with the one saved in the session, and a change forces a
		// rebuild so the cached model is re-sorted.
		String sort = DashboardUtil.getSortMode(request, ddid);
		
		String oldSort = (String)request.getSession().getAttribute("oldSortManageDashboards");
		if(oldSort == null){
			oldSort = "";
			request.getSession().setAttribute("oldSortManageDashboards", oldSort);
		}
		
		//need to repaint table if sort is requested
		if( !sort.equalsIgnoreCase(oldSort) ){
			// The new sort is saved so that the next request with the same sort reuses the cache.
			isFirstTime = true;
			request.getSession().setAttribute("oldSortManageDashboards", sort);			
		}


		// The flag is autoboxed to a Boolean so the view can tell whether the table was freshly
		// built.
		request.setAttribute("isFirstTime", isFirstTime);
		// Only a rebuild replaces the session model and its context parameter string; at other
		// times both keep the values of an earlier request.
		if (isFirstTime){
			DefaultTableModel dtm = getDashboardTable(request,dc,locale, sort);
			request.getSession().setAttribute("dasbTableviewModel", new SortableTableModelAdapter(dtm));
			request.getSession().setAttribute("Dashboard_Table_Attrs", _ctx_param);
		}

		request.setAttribute("ddid",ddid);

	  request.setAttribute("DASHBOARD_CONTEXT", dc);

	  // The tab bar and the toolbar are rebuilt on every request, unlike the table.
	  request.setAttribute("PrimaryDashboardMenu",getTabMenu(dc,locale));

	  request.setAttribute("SecondaryDashboardMenu",getModel(request, dc,locale));
		//set page title
		VisualsHelper.setPageTitle(RB.getString("ManageDashboardTitle.txt", locale), request);
    
		IndicatorModelManager imm = IndicatorModelManager.getInstance();
		RangeManager rm = RangeManager.getInstance();
    boolean isModelEmpty = imm.isModelConfigsEmpty();
    boolean isRangeEmpty = rm.isRangeDefsEmpty();
		// Exactly one info message is chosen: the combined message when both models and ranges are
		// empty, otherwise the one for whichever is empty.
		if(isModelEmpty || isRangeEmpty) {
	    Messages messages = VisualsHelper.getMessages(request);
	    if(isModelEmpty && isRangeEmpty){
	      messages.addInfo(RB.getString("no.models.ranges.txt", locale));
	    }else if(isModelEmpty) {
	      messages.addInfo(RB.getString("no.models.txt", locale));
	    }else{
	      messages.addInfo(RB.getString("no.ranges.txt", locale));
	    }
	    VisualsHelper.saveMessages(request, messages);
    }
		
  	request.setAttribute("doHCMBackUrl", "true");
		return StrutsHelper.forward(mapping, request);				
	}

	
	
	/**
	 * Returns a table model of the readable dashboards, with links to edit
	 * each dashboard and its indicators.
	 */
	public DefaultTableModel getDashboardTable(HttpServletRequest request, DashboardContext dc , Locale locale, String sort)
	{
		// This empty model is returned as is when no readable dashboards exist, so callers always
		// get a non-null model.
		DefaultTableModel dtm = new DefaultTableModel();

		String iconFileName = "thead_New.gif";
		DashboardUtil.getImagePath(request, iconFileName);

		String moreInfoPath  = DashboardUtil.getImagePath(request, "ActionMenu.gif");
		
		// Stays 0 unless the highlighted id is found; otherwise it holds the 1-based row number
		// published as "thehighlightrow".
		int highlightrow = 0;
		//setup headers
		int COLUMN_COUNT = 5;
		String[] columnNameArray = new String[COLUMN_COUNT];
		//id
		columnNameArray[0] = "DASHBOARD_CONFIG_TO_EDIT";
		//"Type", 
		columnNameArray[1] = RB.get("TYPE.txt", locale);	
		//"Dashboard",
		columnNameArray[2] = RB.get("ManageDashboardGroup.txt",locale);
		//"Indicators", 
		columnNameArray[3] =  RB.get("indicator.txt", locale);


		// Add a column to check the displays

		String checkAllString = RB.get("CheckAll.txt", locale);

		//add in the action menu link for the table header
		request.setAttribute("tableactionmenu","ManageDashboardTable");

		//hightlight selected row if it exists
		String higheleID = request.getParameter("CM_DAVID");
		if (null == higheleID) {
			higheleID = (String) request.getAttribute("CM_DAVID");
		}

		DashboardManager dashboardManager  = DashboardManager.getInstance();
		IndicatorManager indicatorManager = IndicatorManager.getInstance();
		
		List dashboards = dashboardManager.getReadableDashboards(dc);
		
		if( dashboards == null) return dtm;

		// An empty sort keeps the manager's order, and any sort value other than the two name
		// modes also leaves the order unchanged.
		if(!"".equals(sort)){
			if("dbname".equals(sort)){
				final Locale _locale = locale;
				Collections.sort(dashboards,
					new Comparator(){ 
				  	public int compare( Object first, Object second )
				  	{
				  		// A collator is created for each comparison. When it is a SASCollator its
				  		// strength is set to 0; the plain java.text.Collator fallback keeps its
				  		// default strength.
				  		SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
				  		if(comparator instanceof SASCollator)
							{
				  			SASCollator _colator = (SASCollator)comparator;
				  			_colator.setStrength(0);           	
				  			return _colator.compare(((DashboardConfig) first).getName(_locale), ((DashboardConfig) second).getName(_locale));
				  		}
				  		else
				  		{
				  			Collator _colator = Collator.getInstance(_locale);
				  			return _colator.compare(((DashboardConfig) first).getName(_locale), ((DashboardConfig) second).getName(_locale));
							}				  	}
				  }
				);
			}
			else if("dbnamedescending".equals(sort)){
				final Locale _locale = locale;
				Collections.sort(dashboards,
					new Comparator(){ 
				  	public int compare( Object first, Object second )
				  	{
				  		SASStringComparator comparator = SASCollatorFactory.createCollator(_locale);
				  		if(comparator instanceof SASCollator)
							{
				  			SASCollator _colator = (SASCollator)comparator;
				  			_colator.setStrength(0);           	
				  			// Descending order comes from passing the second name before the
				  			// first, reversing the ascending comparison.
				  			return _colator.compare(((DashboardConfig) second).getName(_locale), ((DashboardConfig) first).getName(_locale));
				  		}
				  		else
				  		{
				  			Collator _colator = Collator.getInstance(_locale);
				  			return _colator.compare(((DashboardConfig) second).getName(_locale), ((DashboardConfig) first).getName(_locale));
							}				  	}
				  }
				);
				
			}
		}

		// One row is allocated per dashboard and filled in iteration order by the counter i.
		Object[][] dataArray = new Object[dashboards.size()][COLUMN_COUNT];

		String alttext = RB.get("ManageDashboardAltImage.txt", locale);
		String modelImagePath = DashboardUtil.getImagePath(request, "Dashboard.gif");

		Iterator dashboardIter = dashboards.iterator();

		int dbCount = dashboards.size();

		// The last header cell holds the action-menu icon and a check-all box; dbCount tells the
		// script how many row checkboxes spm_checkMetrics should toggle.
		columnNameArray[COLUMN_COUNT-1] = ("<table><tr><td nowrap><a href=\"javascript:doKbPopup('_iMtrcs');\"><img id='_iMtrcs' src='" + moreInfoPath +"' alt=\"\" border=\"0\" /></a>" + 
			"<input id='_cMtrcs' name='_cMtrcs' type='checkbox' title='" + checkAllString + "' onClick='spm_checkMetrics(" + String.valueOf(dbCount) + ");'/>" + 
		"</td></tr></table>");				

		int i = 0;
		String dbid = "";
		String checkedMetrics = null;
		ArrayList iids = null;
		while (dashboardIter.hasNext()){

			DashboardConfig dboardConfig = (DashboardConfig)dashboardIter.next();
			
			String[] rowStr = new String[COLUMN_COUNT];

			dbid = dboardConfig.getId();
			// When this row is the one to highlight, the first row of its page is also published
			// so the view can open on that page.
			if (higheleID != null && (higheleID.equals(dbid))) {

				highlightrow = i + 1;
				// Integer division gives the zero-based page index; with i=20 and 15 rows per
				// page, n=1, the first row is 16 and the highlighted row is 21.
				int n = (int) Math.floor( i / ROWS_PER_PAGE);
					int rownum = n * ROWS_PER_PAGE + 1;
					request.setAttribute("thefirstrow", new Integer(rownum));
			}

			rowStr[0] = dbid;

			StringBuffer buffer = new StringBuffer();

			// This buffer first holds only the opening edit link, which column 1 closes around the
			// icon.
			buffer.append("<a href=\"editDashboard.do?");
			buffer.append("DASHBOARD_CONFIG_TO_EDIT");
			buffer.append('=');
			buffer.append(dboardConfig.getId());
			buffer.append("\">");
			rowStr[1] = buffer.toString() + "<img border=\"0\" src=\"" + modelImagePath + "\" title=\"" + alttext + "\" /></a>" ;
			// The same buffer then gets the escaped name and a closing tag, so column 2 is a
			// separate text link to the same edit URL.
			buffer.append(StringEscapeUtils.escapeHtml(dboardConfig.getName(locale)));
			buffer.append("</a>");
			rowStr[2] = buffer.toString();
			
			//setup indicator column info
			iids = dboardConfig.getIndicatorIds();
			
			buffer = new StringBuffer();
			
			// Each indicator id becomes a row of a nested table linking to its editor in the
			// global store; ids with no matching config are skipped.
			if(iids != null){
				buffer.append("<table>");
				for(int j = 0; j < iids.size(); j++){
					String iid = (String)iids.get(j);
					IndicatorConfig aic = indicatorManager.getIndicatorConfig(iid, dc);
					if(aic != null){
						String inm = aic.getName(locale);
						buffer.append("<tr><td nowrap>");
						
						buffer.append("<a href=\"editIndicatorConfig.do?NAV_SOURCE=todashboards&");
						buffer.append("indDefId");
						buffer.append("=");
						buffer.append(iid);
						buffer.append('&');
						buffer.append("INDICATOR_CONFIG_STORE");
						buffer.append("=");
						buffer.append("global");
						buffer.append("\">");	
						buffer.append(StringEscapeUtils.escapeHtml(inm));
						buffer.append("</a>");
						buffer.append("</td></tr>");
					}
				}
				buffer.append("</table>");
				rowStr[3] = buffer.toString();
			}else{
				// A dashboard with no indicator list gets an empty cell rather than an empty
				// table.
				rowStr[3] = "";
			}
			
			
			String iStr = String.valueOf(i);
			
			if ( checkedMetrics == null )
			  checkedMetrics = "";
			String checked = (checkedMetrics.indexOf(dbid) == -1) ? "" : "checked ";
			String chkId = "_cMtrc" + iStr;
			// Each row checkbox has an id ending in its row index (_cMtrc0, _cMtrc1, …) and
			// reports its dashboard id to spm_checkMetric.
			rowStr[4] = "<input id='" + chkId + "' type='checkbox' " + checked + "onClick='spm_checkMetric(\"" + dbid + "\");'/>";			

			dataArray[i] = rowStr;

			i++;
		}
		
    // The model is built from the filled rows and headers, replacing the empty one created at the
    // start.
    dtm = new DefaultTableModel(dataArray, columnNameArray);
    request.setAttribute("thehighlightrow", new Integer(highlightrow) );

	return dtm;
	}
	
	private TabMenu getTabMenu(DashboardContext dc, Locale locale)
	{
		TabMenu tabMenu = new TabMenu();
		tabMenu.setLook("Banner");
		tabMenu.setId("tabMenuId");
		// Users who can manage indicators see four tabs (dashboards, indicators, models, ranges);
		// other users see only the dashboards tab. The dashboards tab is active in both cases.
		if(dc.canManageIndicators())
		{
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
			tabMenu.setActiveTab(tab1);
		}
		else
		{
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
	 * Builds the toolbar: a new-dashboard item, a separator and a refresh item.
	 */
	private List getModel(HttpServletRequest request, DashboardContext dc, Locale locale)
	{
		ArrayList menuItems = new ArrayList();

		MenuBarItem item1 = new MenuBarItem();
    item1.setText(RB.get("NewDashboard.label.txt", locale));
    // The portlet action URL is followed directly by isNew=true, so the editor opens a blank
    // dashboard.
    item1.setUrl(DashboardUtil.makePortletActionUrl(dc,"editDashboard") + "isNew=true");
    item1.setImage("Dashboard.gif");
    item1.setAlternateText(RB.get("NewDashboard.label.txt",locale));
    menuItems.add(item1);
    
    MenuBarItem separator1 = new MenuBarItem();
    separator1.setSeparator(true);
    menuItems.add(separator1);

    MenuBarItem item2 = new MenuBarItem();
    item2.setText(RB.get("refresh.txt", locale));
    // refresh=true makes execute treat the request as a first visit and rebuild the cached table.
    item2.setUrl(DashboardUtil.makePortletActionUrl(dc, "manageDashboard") + "refresh=true");
    item2.setImage("Refresh.gif");
    item2.setAlternateText(RB.get("refresh.txt",locale));
    menuItems.add(item2);
    return menuItems;
	}
	
	  private String _ctx_param = null;

}
