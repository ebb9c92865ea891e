/*
 * Builds the data for an indicator management page in a Struts web application. execute checks the
 * session context and then works out the page size, the dashboard filter and the sort mode from
 * request parameters and session attributes. From these it decides whether to rebuild the
 * indicator table; only a rebuild calls getIndicatorTable, whose model is wrapped and kept in the
 * session so later paging requests reuse it. getIndicatorTable collects indicator configurations,
 * sorts them with inline or inner comparators, and renders each row as HTML fragments, passing
 * text through encodeHtml and encodeJs. execute then sets request attributes for the dashboard
 * drop-down, info messages and both menus before forwarding.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardConfig;
import com.ralnoro.bi.dashboard.common.DashboardManager;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.indicator.IndicatorViewDefinition;
import com.ralnoro.bi.dashboard.model.IndicatorModelConfig;
import com.ralnoro.bi.dashboard.model.IndicatorModelManager;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action class is responsible for collecting all the information that
 * will be displayed on the Manage Indicators page.
 */
public class IndicatorAction extends Action {

    /**
     * Not written by execute, which keeps the session parameter string of each request in a local
     * variable and stores it in the session when the table model is rebuilt.
     */
    private String _ctx_param = null;
    /**
     * Default page size of the indicator table. getIndicatorTable uses it to find which page holds
     * the highlighted row when the request carries no page size set by execute.
     */
    private int ROWS_PER_PAGE = 15; // rows per page of the indicator table, default

    /**
     * Handles one page request and returns the forward to render, or null once a redirect has been
     * sent. Session attributes carry state between requests: the page size, the selected
     * dashboard, the last sort mode and the prepared table model. The order matters because the
     * page size must be in the request before getIndicatorTable runs, and the sort comparison must
     * happen before the rebuild decision is final.
     */
    public ActionForward execute(ActionMapping mapping,
                                  ActionForm baseForm,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception {

         DashboardManager dashboardManager = DashboardManager.getInstance();
         DashboardServices svcs = DashboardServices.getInstance();
         
         
     
         //b) call Stp service to get context
         DashboardContext ctx = svcs.getDashboardContext(request);
         // With no dashboard context the user is sent to the logon page, and the application name
         // from the servlet init parameters is passed in the query string.
         if (ctx == null){
              ServletContext servctx = svcs.getServletContext(); 
              String compName = servctx.getInitParameter("application-name");
              // A space becomes '+', the form encoding of a space, so an application name such as
              // "My App" is sent as "My+App".
              compName = compName.replace(" ", "+");
              String url = response.encodeRedirectURL("/SASLogon/?_sasapp=" + compName);
              response.sendRedirect(url);
              // Returning null tells Struts that the response is already committed by the
              // redirect, so no view is rendered.
              return null;
         }
        

         //c) no assigned aid
         if (!ctx.isBIDAdminRole()) {
             // Users without the administrator role never reach the table code; they are forwarded
             // to the "toLogoff" mapping.
             return StrutsHelper.forward(mapping, "toLogoff");
         }

         // Computed on every request but stored in the session only when the table model is
         // rebuilt, so the stored value always matches the model beside it.
         String ctxParam = DashboardUtil.makeSessionParamString(ctx, false, false);
         Locale locale = ctx.getLocale();

		//this block is try to store the paga num in session	
		String rownumber=(String)request.getSession().getAttribute("IndicatorRowNumber");
		// The page size is chosen in priority order: the "indicatorrownumber" request parameter,
		// then the session value, then the context default on the first visit to the session.
		if(rownumber==null)
		{
		 	rownumber=ctx.getIndicatorRowNumber();
		 	request.getSession().setAttribute("IndicatorRowNumber",rownumber);
		}
        String therownumber=request.getParameter("indicatorrownumber");
        // A blank or whitespace-only parameter is ignored, so the value from the session or the
        // context stays in effect.
        if(therownumber!=null && !therownumber.trim().equals("")){
        	rownumber=therownumber;
        }
        
		int rowsPerPage;
		try 
		{
		   // The parsed size is stored back in the session so the next request without the
		   // parameter keeps it. getIndicatorTable divides by this value, so it must not be zero.
		   rowsPerPage=Integer.parseInt(rownumber);
		   request.getSession().setAttribute("IndicatorRowNumber",rownumber);
		} 
		catch(Exception e) 
		{
		   // Anything that does not parse as an int, such as "abc", resets both the page size and the
		   // session to 15.
		   rowsPerPage=15;
		   request.getSession().setAttribute("IndicatorRowNumber","15");
		}
		// Passed to getIndicatorTable through the request; there it is read as an Integer and
		// replaces the ROWS_PER_PAGE default.
		request.setAttribute("IndicatorRowsPerPage", Integer.valueOf(rowsPerPage));
		
		

        //d)check if it is called by portlet, portlet will pass "fromPortlet" true to this action
        String fromPortlet = request.getParameter("fromPortlet");
        // Only the exact text "true", in any case, counts; any other value or a missing parameter
        // means false.
        boolean isFirstTime = ((fromPortlet != null && "true".equalsIgnoreCase(fromPortlet) ) ? true : false);
     
       //the first time login portal should show the table data as default selected option
       if (isFirstTime) {
        	// A portlet entry resets the dashboard filter to the "none" choice, but a "dashboard"
        	// parameter on the same request still overrides it just below.
        	request.getSession().setAttribute("DASHBOARD_ID", "_SelectDashboard");
       }
       //need to handle the sort mode and page number or the column dropped
     	String notFirstFlag=request.getParameter("CMDID");
	
	 // The filter comes from the request when present and is remembered in the session; otherwise
	 // the last remembered value is used. The literal text "null" is treated the same as a missing
	 // parameter.
	 String dashboardId = request.getParameter("dashboard");
     if (dashboardId != null && !"null".equals(dashboardId))
     	request.getSession().setAttribute("DASHBOARD_ID",dashboardId);
     else {
     	dashboardId = (String)request.getSession().getAttribute("DASHBOARD_ID");
     }

     // Normalises a stored "null" string to a real null, which getIndicatorTable treats as "all
     // indicators".
     if (dashboardId != null && "null".equals(dashboardId))
     dashboardId = null;

    
	 // A request without a CMDID command, such as a plain navigation to the page, always rebuilds
	 // the table. Requests that carry a command reuse the session model unless a refresh or a sort
	 // change below forces a rebuild.
	 if(notFirstFlag==null || notFirstFlag.compareToIgnoreCase("")==0) {	
     	isFirstTime=true;
     }
     
//Criteria 3 refrsh from portal on indicator page , portlet will pass a request parameter "refresh"=true
    if(!isFirstTime) {
      	// The refresh flag is checked only when nothing earlier has forced a rebuild, since it can
      	// only turn the flag on.
      	String refresh = request.getParameter("refresh");
        isFirstTime =((refresh != null && "true".equalsIgnoreCase(refresh) )?true:false);
    }

    //Get sort mode. If the ddid is not empty,which means the use clicked sorting icon, set sort mode to request.
    final String ddid = (request.getParameter("ddid") != null) ? request.getParameter("ddid") : (String)request.getAttribute("ddid");
    // The column id that was clicked is kept under two request attributes: "sortguid" here and
    // "ddid" near the end.
    request.setAttribute("sortguid", ddid);
    String sort = com.ralnoro.bi.dashboard.common.DashboardUtil.getSortMode(request, ddid);
   
    final String sortSession = "oldSortManageIndicator";
    // The last applied sort mode is kept in the session, starting as an empty string, so a change
    // is detected by comparing against it.
    String oldSort = (String)request.getSession().getAttribute(sortSession);
    if(oldSort==null) {
    	oldSort="";
    	request.getSession().setAttribute(sortSession,oldSort);
    }

    //Criteria 6 if the sorting has changed .
    if(!sort.equalsIgnoreCase(oldSort)) {
         // A new sort mode forces a rebuild, because the stored model holds rows in the old order;
         // the new mode is saved so the next request with the same mode reuses the model.
         isFirstTime = true;   	   	
    	 request.getSession().setAttribute(sortSession,sort);   		
   	}
    	
   //tell the page whether the table model has been rebuilt
   request.setAttribute("isFirstTime", Boolean.valueOf(isFirstTime));
              

    //if it required re-fresh
   if ( isFirstTime ) {
      //prepare the indicator table model
      DefaultTableModel dtm = getIndicatorTable(request, ctx, locale, sort, dashboardId);
      // The model is wrapped for sorting and kept in the session, where requests that do not
      // rebuild pick it up again.
      request.getSession().setAttribute("indicatortableview", new SortableTableModelAdapter(dtm));
   
     // set the dash tables params attr into session
      request.getSession().setAttribute("Dashboard_Table_Attrs",ctxParam);
   } // end if (isFirstTime)
   
//Criteria 8 prepare the dashboard list drop down
    String selectDashboardTxt = "display.bracket.none.txt";
    // If the resource bundle has no entry, the key text itself stays as the label of the first
    // drop-down entry.
    try { 
       selectDashboardTxt = RB.getString(selectDashboardTxt, locale);
    }
    catch (MissingResourceException mre) {
    }
    // The two vectors are parallel: position n of the id vector pairs with position n of the name
    // vector. The first two entries are fixed pseudo-dashboards whose ids getIndicatorTable checks
    // for.
    Vector dboardsIdVector=new Vector();
    Vector dboardsNameVector=new Vector();
    dboardsIdVector.add("_SelectDashboard");
    dboardsNameVector.add(selectDashboardTxt);	
   //Add an "Unassigned" option
    dboardsIdVector.add("_UnassignedDashboard");
    dboardsNameVector.add(RB.getString("unassigned.txt", locale));	
    //Get the dashboard configuration list that the user has read permissions for. 
    List dashboardList = dashboardManager.getDashboardConfigs(ctx);
    // Appends each readable dashboard after the two fixed entries, using its location path as id;
    // getIndicatorTable later turns that path back into a location.
    vectorizeDashboardList(dashboardList,ctx.getLocale(),dboardsIdVector,dboardsNameVector);
    //store the dropdown models in the request
    request.setAttribute("MODEL_DBOARDS_IDs", getDashboardList(dboardsNameVector,dboardsIdVector));
    // The page gets two models: value/text nodes for the select options and a plain list of names.
    request.setAttribute("MODEL_DBOARDS_NAMEs", new DefaultComboBoxModel(dboardsNameVector));
  	
  	//check if any models or ranges defined
    IndicatorModelManager imm = IndicatorModelManager.getInstance();
    RangeManager rm = RangeManager.getInstance();

    // The page shows one info message about missing models, missing ranges, or both; when both
    // exist, no message is added.
    List modelConfigList = imm.getIndicatorModelConfigs(ctx);
    boolean isModelEmpty = modelConfigList == null || modelConfigList.isEmpty();
    boolean isRangeEmpty = rm.isRangeDefsEmpty();
    if (isModelEmpty || isRangeEmpty) {
      Messages messages = VisualsHelper.getMessages(request);
      if (isModelEmpty && isRangeEmpty)
      	messages.addInfo(RB.getString("no.models.ranges.txt", locale));
      else if (isModelEmpty)
	      messages.addInfo(RB.getString("no.models.txt", locale));
	  else
	      messages.addInfo(RB.getString("no.ranges.txt", locale));
      // Messages are saved back to the request so the page can display them.
      VisualsHelper.saveMessages(request, messages);
    }
    
    //set the back url flag
    request.setAttribute("doHCMBackUrl","true");
        
    //set tab menu
   
    request.setAttribute("PrimaryIndicatorMenu",getTabMenu(ctx,locale));
    // The secondary menu's refresh item links back to this action with refresh=true, which the
    // rebuild check above reacts to.
    request.setAttribute("SecondaryIndicatorMenu",getModel(request,ctx,locale));
    request.setAttribute("ddid",ddid);
    // The context is exposed to the page under this attribute for use during rendering.
    request.setAttribute("DASHBOARD_CONTEXT", ctx);
    
                                
                                
   //e) set page title and return     
    VisualsHelper.setPageTitle(RB.getString("ManageIndicatorTitle.txt",locale),request);
      
    // Forwards to the view the helper resolves from the mapping and request.
    return StrutsHelper.forward(mapping,request);

 }


    /**
     * Return the manage Indicators table model
     *
     * @param request the HTTPservlet request
     * @param ctx the DashboardContext
     * @return the table model
     */
    public DefaultTableModel getIndicatorTable(HttpServletRequest request,
                                                                   DashboardContext ctx,
                                                                   Locale locale, final String sort, String dashboard) {


        // Builds the table model for the selected dashboard filter and sort mode. Each row holds
        // the indicator location path and HTML cells for type icon, name link, alerts link, model
        // link, display name, ranges with gauges, and a checkbox. As side effects it sets the
        // request attributes "tableactionmenu", "thefirstrow" and "thehighlightrow". Returns an
        // empty model, without those paging attributes, when the indicator list is null.
        DefaultTableModel dtm = new DefaultTableModel();
        DashboardUtil.getImagePath(request, "thead_New.gif");
        // Theme image paths are resolved once from the request and reused in every row.
        String actionMenuTheme = DashboardUtil.getImagePath(request, "ActionMenu.gif");
        String alertsTheme = DashboardUtil.getImagePath(request, "Alert.gif");
        String noAlertsTheme = DashboardUtil.getImagePath(request, "AlertInactive.gif");
        
        

        // Set up the array for the column headings.
        int COLUMN_COUNT = 8;
        // Column 0 holds the raw location path under the fixed header "indDefId". The headers of
        // columns 1 to 6 are localised, and column 7's header is HTML filled in after the row
        // count is known.
        String[] columnNameArray = new String[COLUMN_COUNT];
        columnNameArray[0] = "indDefId";
        columnNameArray[1] = RB.get("TYPE.txt",locale);
        columnNameArray[2] = RB.get("Indicatorcolumn.txt",locale);
        columnNameArray[3] = RB.get("alerts.txt",locale);  
        columnNameArray[4] = RB.get("Modelcolumn.txt",locale);  
        columnNameArray[5] = RB.get("Displaycolumn.txt",locale); 
        columnNameArray[6] = RB.get("RangeGaugeColumn.txt",locale);
        String checkAllString = RB.get("CheckAll.txt",locale);

        request.setAttribute("tableactionmenu", "ManageIndicatorTable");

        // Retrieve the indicator manager
        IndicatorManager indicatorManager = IndicatorManager.getInstance();

        //use the range manager to look up the range names
		 final RangeManager rangeManager = RangeManager.getInstance();   
		
        // Selects the indicators to show. "_SelectDashboard" or null gives every indicator from
        // all folders. "_UnassignedDashboard" gives those not referenced by any dashboard the user
        // can read. Any other value is a dashboard location path whose referenced indicators are
        // listed in its own order.
        List indicatorDefs = new ArrayList();
       
       final DashboardManager dm = DashboardManager.getInstance();
       if ((dashboard != null) && (!dashboard.equals("_SelectDashboard"))) {
          if (dashboard.equals("_UnassignedDashboard")) 
          {
            indicatorDefs = indicatorManager.getIndicatorConfigsFromAllFolders(ctx);
        	// A Vector copy lets references be removed through equals. Each reference removes one
        	// matching entry, so an indicator used by three dashboards is dropped on the first hit
        	// and skipped on the later ones.
        	Vector indicatorDefsVec = new Vector(indicatorDefs);
           List dashboards = dm.getDashboardConfigs(ctx);
           Iterator dashboardIter = dashboards.iterator();
            while (dashboardIter.hasNext()) {
              DashboardConfig dboardConfig = (DashboardConfig)dashboardIter.next();
              List inIds = dboardConfig.getIndicatorDefinitionLocations();
              if (inIds != null)
              {
               	for(int n=0;n<inIds.size();n++) {
                   ObjectLocation iid = (ObjectLocation)inIds.get(n); 
                   IndicatorConfig indConf2 = indicatorManager.getIndicator(ctx, iid);
                   // References that no longer resolve to an indicator are ignored.
                   if(indConf2!=null && indicatorDefsVec.contains(indConf2) )  {
                   	 indicatorDefsVec.remove(indConf2);                       	
                   }
                 }                         
			  }
           }
          indicatorDefs = new ArrayList(indicatorDefsVec); 
          }
          else {
           // The id comes from the drop-down built in execute, where it is a dashboard location
           // path, so it is converted back with fromPath.
           final DashboardConfig dc = dm.getDashboardConfig(ctx, ObjectLocation.fromPath(dashboard));
           final  List indicatorIds = dc.getIndicatorDefinitionLocations();
            if (indicatorIds != null) {
              for(int m=0;m<indicatorIds.size();m++) {
                ObjectLocation iid = (ObjectLocation)indicatorIds.get(m); 
                IndicatorConfig indConf = indicatorManager.getIndicator(ctx, iid);
                // Unresolvable references are skipped, so the list can be shorter than the
                // dashboard's reference list.
                if(indConf!=null)  {
                 indicatorDefs.add(indConf);
                }
             }
           }
          }
        }
        else {
            indicatorDefs = indicatorManager.getIndicatorConfigsFromAllFolders(ctx);
        }

      

        // A null list from the indicator manager yields the empty model created above.
        if (indicatorDefs == null) return dtm;
       
      //perform comparator if required
      if (!"".equals(sort)) {
           if ("indname".equals(sort)) {
              final Locale _locale = locale;	
	          // The name comparators build a collator for each comparison. When the factory
	          // returns its own collator type, strength 0 (primary) makes names differing only in
	          // case or accents compare equal. Otherwise a java.text.Collator for the locale with
	          // its default strength is used.
	          Collections.sort(indicatorDefs, new Comparator() {
			     public int compare(Object a, Object b) {
                                com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                                if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                                   com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
				                   _colator.setStrength(0); // primary strength
				                   return _colator.compare(((IndicatorConfig)a).getName(_locale),((IndicatorConfig)b).getName(_locale));
                                }
                                java.text.Collator _colator = java.text.Collator.getInstance(_locale);
                                return _colator.compare(((IndicatorConfig)a).getName(_locale),((IndicatorConfig)b).getName(_locale));
				  }
			  });
		   }
		   else if ("indnamedescending".equals(sort)) {
               final Locale _locale = locale;	
	           // Same as the ascending name sort, but the arguments are swapped, so "B" sorts
	           // before "A".
	           Collections.sort(indicatorDefs, new Comparator() {
			     public int compare(Object a, Object b) {
                                com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                                if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                                   com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
				                   _colator.setStrength(0); // primary strength
				                   return _colator.compare(((IndicatorConfig)b).getName(_locale),((IndicatorConfig)a).getName(_locale));
                                }
                                java.text.Collator _colator = java.text.Collator.getInstance(_locale);
							    return _colator.compare(((IndicatorConfig)b).getName(_locale),((IndicatorConfig)a).getName(_locale));
				  }
			  });
		   }
	   // Model and display sorts use the inner comparator classes, which compare the model or view
	   // names; an indicator lacking one sorts as an empty string.
	   if ("indmodel".equals(sort))
	     Collections.sort(indicatorDefs, new AscendingModelComparator(locale));
	   else if ("indmodeldescending".equals(sort))
	     Collections.sort(indicatorDefs, new DecendingModelComparator(locale));

	   if ("indview".equals(sort))
	     Collections.sort(indicatorDefs, new AscendingDisplayComparator(locale));
           else if ("indviewdescending".equals(sort))
	     Collections.sort(indicatorDefs, new DecendingDisplayComparator(locale));
       
       }  
       
      
       // Location path of the indicator to highlight, read from a request attribute; null means no
       // highlighting.
       String higheleID=(String)request.getAttribute("CM_DAVID");

       // Sized for every indicator; i counts only the rows actually written, so it is also the
       // next free row index.
       Object dataArray[][] = new Object[indicatorDefs.size()][COLUMN_COUNT];

       // Add all the indicator definitions to the table.
       String alttext = RB.get("IndicatorAltImage.txt",locale);
       String dbTheme = DashboardUtil.getImagePath(request, "ElementGeneric.gif");
       Iterator indicatorIter = indicatorDefs.iterator();
       
       String[] rowStr = null;
       int dbCount = indicatorDefs.size();
       
       //check all icon
       columnNameArray[7] = "<table><tr><td nowrap><a href=\"javascript:doKbPopup('_iMtrcs');\"><img id='_iMtrcs' src='"+actionMenuTheme+"' alt=\"\" border=\"0\" /></a><input id='_cMtrcs' name='_cMtrcs' type='checkbox' title='"+checkAllString+"' onClick='spm_checkMetrics("+String.valueOf(dbCount)+");'/></td></tr></table>";
       
       int i=0;
       String dbid="";
       String checkedMetrics=(String)null;
       // Names of range and gauge definitions are cached across rows, keyed by location path (null
       // allowed), so definitions shared by many indicators are looked up once.
       HashMap rangeDefMap = new HashMap();
       HashMap gaugeDefMap = new HashMap();
       String editAlertTip = RB.get("alert.edit.txt",locale);
       // Ends with "indDefId=", so each row only appends its location path to get its alert
       // editing link.
       String editAlertUrl = DashboardUtil.makePortletActionUrl(ctx, "editAlerts")+"start=true&"+"indDefId"+"=";
       int highlightrow=0;
       Object rowsAttr = request.getAttribute("IndicatorRowsPerPage");
       // Uses the page size set by execute when present; a direct caller without that attribute
       // gets the 15-row default.
       int rowsPerPage = (rowsAttr instanceof Integer) ? ((Integer)rowsAttr).intValue() : ROWS_PER_PAGE;

       while (indicatorIter.hasNext()) {

           IndicatorConfig indicatorDef = (IndicatorConfig) indicatorIter.next();
           
           //check null_pointer ( should never happen)
           if (indicatorDef == null || indicatorDef.getIndicatorDefinition() == null) continue;

           dbid = indicatorDef.getIndicatorDefinition().getLocationPath();
           rowStr = new String[COLUMN_COUNT];
           
          // Finds the first row of the page holding the highlighted indicator. Example with 15
          // rows per page and the match at index 37: n = 37/15 = 2 with integer division, the
          // first row is 2*15+1 = 31, and the 1-based highlight row is 38.
          if(higheleID!=null && higheleID.equals(dbid)) {
         	highlightrow=i+1;
         	int n=(int)Math.floor(i/rowsPerPage);
         	int rownum=n*rowsPerPage+1;
        	request.setAttribute("thefirstrow",Integer.valueOf(rownum));            	    
          }
          
          rowStr[0] = dbid;

          StringBuffer buffer = new StringBuffer();
          // The link prefix is built once and used twice: column 1 appends the type icon to a
          // copy, and column 2 continues the same buffer with the encoded name.
          buffer.append("<a href=\"editIndicatorConfig.do?");
          buffer.append("indDefId");
          buffer.append("=");
          buffer.append(dbid);
          buffer.append('&');
          buffer.append("INDICATOR_CONFIG_STORE");
          buffer.append("=global");
          buffer.append('&');
          buffer.append("\">");
          rowStr[1] = buffer.toString() +"<img border=\"0\" src=\"" + dbTheme + "\" title=\"" +alttext+"\" /></a>";
          
          buffer.append(encodeHtml(indicatorDef.getName(locale)));
          buffer.append("</a>");

          rowStr[2] = buffer.toString();
          
          
          List rl = indicatorDef.getAlertConfigs();
          // The alert icon shows the active image when the indicator has at least one alert
          // configuration and the inactive image otherwise; both link to the alert editor.
          rowStr[3]="<a href=\""+editAlertUrl+dbid+"\">" + "<img border=\"0\" src=\""+((rl != null && rl.size() > 0) ? alertsTheme : noAlertsTheme)+"\" alt=\"" +editAlertTip+"\" /></a>";

          
          
          // Get Model details
          IndicatorModelConfig modelConfig = indicatorDef.getModelConfig();
         // An indicator without a model gets an empty model cell rather than a link.
         if (modelConfig != null) {
	         buffer = new StringBuffer();
	         buffer.append("<a href=\"dataModel.do?NAV_SOURCE=toindicators&");
	         buffer.append("EDITOR_INDICATOR_MODEL_CONFIG_ID");
	         buffer.append("=");
	         buffer.append(modelConfig.getLocationPath());
	         buffer.append('&');
	         buffer.append("\">");
	         buffer.append(encodeHtml(modelConfig.getName(locale)));
	         buffer.append("</a>");
	         rowStr[4] = buffer.toString();
         }
         else {
            rowStr[4] = "";
         }

          // Get View details
          IndicatorViewDefinition viewDef = indicatorDef.getIndicatorViewDefinition();
          if (viewDef != null) {
	          rowStr[5] = encodeHtml(viewDef.getName(locale));
          } else {
              rowStr[5] = "";
          }

          // Get Range details
          rl = indicatorDef.getRanges( ctx );
          rowStr[6] = "";
          
         String tmpstr="";
      	 ArrayList rangeDefIds=new ArrayList();
	      for (int j = 0; j < rl.size(); j++)
	       {
			   Range range = (Range) rl.get(j);
			   String rangeDefId = (range.getRangeDefinitionLocation() != null ? range.getRangeDefinitionLocation().getPath() : null);
			   
			   //skip same range or gauge 
			   if(rangeDefIds.contains(rangeDefId)) continue;
			   rangeDefIds.add(rangeDefId);
	           if (range != null)
	           {
		           String gaugeDefId = (range.getGaugeAppearanceDefLocation() != null ? range.getGaugeAppearanceDefLocation().getPath() : null);
		           String gdname = (String)gaugeDefMap.get(gaugeDefId);
	
		           // Cached names are already HTML-encoded. A missing gauge definition is cached
		           // as the localised "none" text, so it is not looked up again.
		           if (gdname == null) {
			            GaugeAppearanceDef gaugeDef = indicatorManager.getGaugeAppearanceDef(ctx, ObjectLocation.fromPath(gaugeDefId));
			            gdname = (gaugeDef==null)?RB.getString("display.bracket.none.txt", locale):encodeHtml(gaugeDef.getName(locale));
			            gaugeDefMap.put(gaugeDefId, gdname);
		           }
		           
		           String rdname = (String)rangeDefMap.get(rangeDefId);
		           if (rdname == null) {
			            RangeDefinition rangeDef = rangeManager.getRangeDef(rangeDefId, ctx);
			            // An empty string marks a missing range definition. It is cached like a
			            // real name and makes the cell show "none" instead of an edit link.
			            rdname = (rangeDef==null)?"":encodeHtml(rangeDef.getName(locale));
			            rangeDefMap.put(rangeDefId , rdname);
		           }
	
			       buffer = new StringBuffer();
			       if ("".equals(rdname)) {
				        buffer.append(RB.getString("display.bracket.none.txt", locale));
			        }
			        else {
				        buffer.append("<a href=\"editRange.do?method=editPrepare&source=toindicators&");
				        buffer.append("EDITOR_RANGE_ID");
				        buffer.append("=");
				        buffer.append(rangeDefId);
				        buffer.append('&');
				        buffer.append("\">");
				        buffer.append(rdname);
				        buffer.append("</a>");
			        }
			       
		               // Each distinct range becomes one nested table row reading "range / gauge".
		               tmpstr=tmpstr+"<tr><td  nowrap>"+buffer.toString() +  "&nbsp;/&nbsp;"+gdname+"</td></tr>";
			    
		        }
	        }//end for
	      rowStr[6] = "<table>"+tmpstr+"</table>";
        //checkbox icon for othe columns
         String iStr = String.valueOf(i);
         if(checkedMetrics==null) checkedMetrics="";
         // The location path is searched for as a substring of the checked list; a match pre-ticks
         // the box.
         String checked = (checkedMetrics.indexOf(dbid)==-1? "" : "checked "); 
         String chkId = "_cMtrc"+iStr;
         // Row checkbox ids follow the pattern "_cMtrc" plus the row index, matching the count
         // passed to the check-all script. The path is escaped for a JavaScript string inside a
         // single-quoted attribute.
         rowStr[7] = "<input id='"+chkId+"' type='checkbox' "+checked+"onClick='spm_checkMetric(\""+encodeJs(dbid)+"\");'/>";
           
	      dataArray[i++] = rowStr;
	
      }//end while (indicatorIter.hasNext())

     // The model is created from the finished row array and the headers, replacing the empty model
     // used for the early return.
     dtm = new DefaultTableModel(dataArray, columnNameArray);
    // 1-based index of the highlighted row, or 0 when no row matched.
    request.setAttribute("thehighlightrow",new Integer(highlightrow));
        return dtm;
    }
    
    /**
     * Orders indicators by their model's name in ascending collation order; an indicator without a
     * model compares as an empty string and so sorts first. If either argument is null the result
     * is 0. It is an inner class, so each instance belongs to an IndicatorAction.
     */
    class AscendingModelComparator implements Comparator{
       public AscendingModelComparator(Locale locale) 
       {
       	  _locale = locale;
       }
  
   	 /**
   	  * The collator is chosen on each call, as in the inline name comparators: the factory's own
   	  * collator at primary strength when available, otherwise a java.text.Collator for the stored
   	  * locale.
   	  */
   	 public int 	compare(Object a, Object b) {
		  
		  IndicatorConfig ind1 = (IndicatorConfig)a;
		  IndicatorConfig ind2 = (IndicatorConfig)b;
		  String source1="";
		  String source2="";
		  
		  if(ind1==null || ind2==null ) return source1.compareToIgnoreCase(source2);
		  
		  IndicatorModelConfig imc1 = ind1.getModelConfig();
		  if(imc1!=null) source1=imc1.getName(_locale);
		  
		  IndicatorModelConfig imc2 = ind2.getModelConfig();
		  if(imc2!=null) source2=imc2.getName(_locale);
		   
                  com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                  if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                      com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
	                  _colator.setStrength(0); // primary strength
	                  return _colator.compare(source1,source2);
                  }
                  else {
                      java.text.Collator _colator = java.text.Collator.getInstance(_locale);
                      return _colator.compare(source1,source2);

                  }
       }
       
       
        Locale _locale;
    }
    
    /**
     * Reverses AscendingModelComparator by swapping the names passed to the collator, so a missing
     * model (empty name) sorts last.
     */
    class DecendingModelComparator implements Comparator{
       public DecendingModelComparator(Locale locale) 
       {
       	  _locale = locale;
       }
  
   	 public int compare(Object a, Object b) {
		  
		  IndicatorConfig ind1 = (IndicatorConfig)a;
		  IndicatorConfig ind2 = (IndicatorConfig)b;
		  String source1="";
		  String source2="";
		  
		  if(ind1==null || ind2==null ) return 0;
		  
		  IndicatorModelConfig imc1 = ind1.getModelConfig();
		  if(imc1!=null) source1=imc1.getName(_locale);
		  
		  IndicatorModelConfig imc2 = ind2.getModelConfig();
		  if(imc2!=null) source2=imc2.getName(_locale);
		   
                  com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                  if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                      com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
	                  _colator.setStrength(0); // primary strength
	                  return _colator.compare(source2,source1);
                  }
                  else {
                      java.text.Collator _colator = java.text.Collator.getInstance(_locale);
                      return _colator.compare(source2,source1);

                  }
       }
       Locale _locale;
    }
    
    
    /**
     * Orders indicators by the name of their view definition, ascending; a missing view compares
     * as an empty string and sorts first, and null arguments compare as equal.
     */
    class AscendingDisplayComparator implements Comparator{
       public AscendingDisplayComparator(Locale locale) 
       {
       	  _locale = locale;
       }
  
   	 public int 	compare(Object a, Object b) {
		  
		  IndicatorConfig ind1 = (IndicatorConfig)a;
		  IndicatorConfig ind2 = (IndicatorConfig)b;
		  String source1="";
		  String source2="";
		  
		  if(ind1==null || ind2==null ) return source1.compareToIgnoreCase(source2);
		  
		  IndicatorViewDefinition imc1 = ind1.getIndicatorViewDefinition();
		  if(imc1!=null) source1=imc1.getName(_locale);
		  
		  IndicatorViewDefinition imc2 = ind2.getIndicatorViewDefinition();
		  if(imc2!=null) source2=imc2.getName(_locale);
		   
                  com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                  if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                      com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
	                  _colator.setStrength(0); // primary strength
	                  return _colator.compare(source1,source2);
                  }
                  else {
                      java.text.Collator _colator = java.text.Collator.getInstance(_locale);
                      return _colator.compare(source1,source2);

                  }
       }
       
       
        Locale _locale;
    }
    
    /**
     * Reverses AscendingDisplayComparator by passing the view names to the collator in swapped
     * order, so a missing view sorts last.
     */
    class DecendingDisplayComparator implements Comparator{
       public DecendingDisplayComparator(Locale locale) 
       {
       	  _locale = locale;
       }
  
   	 public int compare(Object a, Object b) {
		  
		  IndicatorConfig ind1 = (IndicatorConfig)a;
		  IndicatorConfig ind2 = (IndicatorConfig)b;
		  String source1="";
		  String source2="";
		  
		  if(ind1==null || ind2==null ) return 0;
		  
		  IndicatorViewDefinition imc1 = ind1.getIndicatorViewDefinition();
		  if(imc1!=null) source1=imc1.getName(_locale);
		  
		  IndicatorViewDefinition imc2 = ind2.getIndicatorViewDefinition();
		  if(imc2!=null) source2=imc2.getName(_locale);
		   
                  com.ralnoro.nls.collator.SASStringComparator comparator = com.ralnoro.nls.collator.SASCollatorFactory.createCollator(_locale);
                  if (comparator instanceof com.ralnoro.nls.collator.SASCollator) {
                      com.ralnoro.nls.collator.SASCollator _colator = (com.ralnoro.nls.collator.SASCollator)comparator;
	                  _colator.setStrength(0); // primary strength
	                  return _colator.compare(source2,source1);
                  }
                  else {
                      java.text.Collator _colator = java.text.Collator.getInstance(_locale);
                      return _colator.compare(source2,source1);

                  }
       }
       Locale _locale;
    }
    
    //add the id and the name of each dashboard to the given vectors
	 private void vectorizeDashboardList(List dboards,Locale locale,Vector Ids, Vector Names)
	 {
        // The list must not be null here; the two vectors stay parallel because each dashboard
        // adds one id and one name.
        Iterator dboardIter = dboards.iterator();

        while (dboardIter.hasNext()) {
            DashboardConfig dboardConfig = (DashboardConfig) dboardIter.next();
            Ids.add(dboardConfig.getLocationPath());
            Names.add(dboardConfig.getName(locale));					
        }
        
	 	
	 }


	/**
	 * Pairs the two parallel vectors into value/text nodes, one per name, in order. Both vectors
	 * must be the same length. Any exception stops the loop and returns the nodes added so far, so
	 * the drop-down may be partly filled.
	 */
	public DefaultComboBoxModel getDashboardList(Vector dboardsNameVector,Vector dboardsIdVector) {
		 DefaultComboBoxModel list = new DefaultComboBoxModel();

		 try{
			 JavaScriptNode jsn = new JavaScriptNode();
			 for(int i=0;i<dboardsNameVector.size();i++)
			 {
				 jsn =new JavaScriptNode();
				 jsn.setValue((String)dboardsIdVector.get(i));
				 jsn.setText((String)dboardsNameVector.get(i));
				 list.addElement(jsn);
			 }
			 
		 }
		 catch(Exception e){}

		 return list;
    }
	
	/**
	 * Create the tab menu.
	 * 
	 * @param ctx               The Dashboard context
	 * @param locale            The locale
	 * 
	 * @return                  The TabMenu object
	 */
	private TabMenu getTabMenu(DashboardContext ctx, Locale locale) {
	
	       // An administrator who can manage indicators gets four tabs (dashboards, indicators,
	       // models, ranges) with the indicators tab active. Otherwise there is a single active
	       // dashboards tab. Each tab's click calls the page's activateTab function with a view
	       // name.
	       TabMenu tabMenu = new TabMenu();
	       
	       //set the style- line etc..
	       tabMenu.setLook("Banner");
	       tabMenu.setId("tabMenuId");
	       
	       // The choice depends only on this permission.
	       if (ctx.canManageIndicators())
	       {
	           //dashboard
	           TabButton tab1 = new TabButton();
	           tab1.setId("tab1");
	           tab1.setLabel(RB.get("Dashboards.label.txt",locale));
	           tab1.setOnClick("activateTab('manageDashboard');");
	           tabMenu.add(tab1);
	
	
	           //indiactors
	           TabButton tab2 = new TabButton();
	           tab2.setId("tab2");
	           tab2.setLabel(RB.get("Indicators.label.txt",locale));
	           tab2.setOnClick("activateTab('indicators');");
	           tabMenu.add(tab2);
	           
	           //model
	           TabButton tab3 = new TabButton();
	           tab3.setId("tab3");
	           tab3.setLabel(RB.get("ManageModels.label.txt",locale));
	           tab3.setOnClick("activateTab('manageModels');");
	           tabMenu.add(tab3);
	
	            //range
	           TabButton tab4 = new TabButton();
	           tab4.setId("tab4");
	           tab4.setLabel(RB.get("ManageRanges.label.txt",locale));
	           tab4.setOnClick("activateTab('manageRange');");
	           tabMenu.add(tab4);
	           
	           tabMenu.setActiveTab(tab2);
       
	       }
	       else {
              //dashboard
	          TabButton tab1 = new TabButton();
	          tab1.setId("tab1");
	          tab1.setLabel( RB.get("Dashboards.label.txt",locale));
	          tab1.setOnClick("activateTab('manageDashboard');");
	          tabMenu.add(tab1);
	          tabMenu.setActiveTab(tab1);
	       }
	       	
	       return tabMenu;
	       
	}
	
	/**
	 * Create the model for a Menu definition.
	 * 
	 * @param request           The HTTP request
	 * @param ctx               The Dashboard context
	 * @param locale			The locale
	 * 
	 * @return                  The List representing a Menu object
	 */
         private List getModel(HttpServletRequest request, DashboardContext ctx, Locale locale) {
	       
	       // Three items in order: a link to create a new indicator, a separator, and a refresh
	       // link. Both links are portlet action URLs with a query parameter appended.
	       ArrayList menuItems = new ArrayList();
	       
	       // New
	       MenuBarItem item1 = new MenuBarItem();
	       item1.setText( RB.get("NewIndicator.label.txt",locale));
	       item1.setUrl( DashboardUtil.makePortletActionUrl(ctx, "editIndicatorConfig") + "isNew=true" );
	       item1.setImage("ElementNew.gif");
	       item1.setAlternateText( RB.get("NewIndicator.label.txt",locale));
	       menuItems.add(item1);
	       
	       // Separator
	       MenuBarItem separator1 = new MenuBarItem();
	       separator1.setSeparator(true);
	       menuItems.add(separator1);
	       
	       // Refresh
	       MenuBarItem item2 = new MenuBarItem();
	       item2.setText(RB.get("refresh.txt",locale));
	       // refresh=true is the parameter execute reads to force a table rebuild even when a
	       // command id is present.
	       item2.setUrl(DashboardUtil.makePortletActionUrl(ctx, "indicators") + "refresh=true");
	       item2.setImage("Refresh.gif");
	       item2.setAlternateText(RB.get("refresh.txt",locale));
	       menuItems.add(item2);
	
	       return menuItems;
	}

	/**
	 * Encode a plain text value for inclusion in HTML markup.
	 */
	private static String encodeHtml(String s) {
		// Replaces the five HTML-special characters with entity references and copies every other
		// character as is; for example "A&B <x>" becomes "A&amp;B &lt;x&gt;". Null comes back as
		// null.
		if (s == null) return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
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
	 * Encode a plain text value for a JavaScript string literal inside an HTML attribute.
	 */
	private static String encodeJs(String s) {
		if (s == null) return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&') {
				sb.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
