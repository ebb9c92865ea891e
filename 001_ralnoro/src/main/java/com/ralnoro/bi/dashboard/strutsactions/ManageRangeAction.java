/*
 * Serves the range management pages as a Struts dispatch action, where the request's method
 * parameter picks the handler. list builds an HTML-cell table model of every range definition,
 * keeps it in the session for paging and rebuilds it only when the sort key changes or a new pass
 * starts. createPrepare and editPrepare load a RangeForm with a blank or stored definition;
 * editPrepare rewrites stored bounds from the server locale's number format into the user's.
 * createProcess reads the posted interval fields, applies the add, delete, validate or save
 * command, and on save turns bounds back into server format before handing the definition to
 * RangeManager. The request attribute CM_DAVID, set after cancel or save, lets the list highlight
 * the range just edited.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.DuplicateNameException;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.i18n.RB;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;
import com.ralnoro.bi.dashboard.range.Interval;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.bi.dashboard.range.RangeDefinition;
import com.ralnoro.bi.dashboard.range.RangeManager;
import com.ralnoro.framework.webapp.helpers.MenuHelper;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;
import com.ralnoro.framework.webapp.util.Messages;
import com.ralnoro.nls.collator.SASCollator;
import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.servlet.tbeans.html.TabButton;
import com.ralnoro.servlet.tbeans.html.TabMenu;
import com.ralnoro.servlet.tbeans.menus.model.MenuBarItem;
import com.ralnoro.servlet.tbeans.models.JavaScriptNode;
import com.ralnoro.swing.models.SortableTableModelAdapter;

import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.DefaultTableModel;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Implements the functionality executed when a Manage Range request is received.
 */
public class ManageRangeAction extends DispatchAction {

    /**
     * Resource keys for the page title of the new-range editor and of the edit-range editor.
     */
    private static  final String NEW_RANGE_KEY = "newrangetitle.txt";
    private static  final String EDIT_RANGE_KEY = "rangepropertiestitle.txt";

    /**
     * Resource keys for the five interval table columns; getColumnHeaders returns these keys
     * untranslated.
     */
    private static  final String INTERVAL_HEADER1_KEY = "range.interval.column.CodeInterval.txt";
    private static  final String INTERVAL_HEADER2_KEY = "range.interval.column.Interval.txt";
    private static  final String INTERVAL_HEADER3_KEY = "range.interval.column.Label.txt";
    private static  final String INTERVAL_HEADER4_KEY = "range.interval.column.Color.txt";
    private static  final String INTERVAL_HEADER5_KEY = "range.interval.column.Delete.txt";
    
    public static final String INTERVAL_LIST_MODEL = "intervalListModel";
    
    /**
     * Edit modes written to RangeForm: createPrepare sets "new", editPrepare sets "existing".
     */
    private static  final String EDIT_MODE_NEW = "new";
    private static  final String EDIT_MODE_EXISTING = "existing";

    /**
     * Action method that populates the range list and its menus and forwards to the
     * range management page.
     * @param mapping the ActionMapping
     * @param baseForm the Form
     * @param request the http request
     * @param response the http response
     * @return the forward to the range management page
     * @throws Exception if an exception occurs
     */
    public ActionForward list(ActionMapping mapping,
                              ActionForm baseForm,
                              HttpServletRequest request,
                              HttpServletResponse response)
    throws Exception {

        // The session parameter string is stored next to the table model whenever the model is
        // rebuilt.
        DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
        String _ctx_param = DashboardUtil.makeSessionParamString(ctx, false, false);

        Locale locale = ctx.getLocale();
        // ddid comes from the request parameter, or from a request attribute when the parameter is
        // absent; it also becomes the sortguid used by the sort lookup.
        String ddid = request.getParameter("ddid");
        ddid = ddid != null ? ddid : (String) request.getAttribute("ddid");

        // Rows per page persist in the session; the first visit seeds the value from the dashboard
        // context.
        String rownumber = (String)request.getSession().getAttribute("RangeRowNumber");
        if(rownumber==null){
            rownumber = ctx.getrangeRowNumber();
            request.getSession().setAttribute("RangeRowNumber", rownumber);
        }
        // A non-blank rangerownumber parameter overrides the session value for this request and,
        // once parsed, replaces it.
        String therownumber = request.getParameter("rangerownumber");
        if(therownumber!=null && !therownumber.trim().equals(""))
            rownumber = therownumber;
        int ROWS_PER_PAGE = 15;
        // Any non-numeric value, null included, makes parseInt throw; the page then falls back to
        // 15 rows and stores "15" so the bad value is not retried.
        try{
            ROWS_PER_PAGE = Integer.parseInt(rownumber);
            request.getSession().setAttribute("RangeRowNumber", rownumber);
        }catch(Exception e){
            ROWS_PER_PAGE = 15;
            request.getSession().setAttribute("RangeRowNumber", "15");
        }
        // getRangeTable reads this attribute to place the highlighted row on the right page, so it
        // must be set before the table is built.
        request.setAttribute("rangeRowsPerPage", new Integer(ROWS_PER_PAGE));
        
        // Is this the first time through this page?
        boolean isFirstTime = false;
        // A missing or empty CMDID parameter marks a fresh visit rather than a paging or sorting
        // round-trip.
        String notFirstFlag = request.getParameter("CMDID");
        if (notFirstFlag == null || notFirstFlag.compareTo("") == 0) {
            isFirstTime = true;
        }

        request.setAttribute("sortguid", ddid);

        //Retrieve the Current Sort Method
        String sort = DashboardUtil.getSortMode(request, ddid);
        // With no sort chosen the list sorts by range name, ascending.
        if (sort.equals("")) {
            sort = "rangename";
        }

        //Is this a paging operation? Is so, retrieve the old sort key and compare
        String oldSort = (String) request.getSession().getAttribute("oldSortManageRanges");

        // No previous sort key yet, store an empty one
        if (oldSort == null) {
            // Storing an empty key makes the first request of a session always count as a sort
            // change, because sort is never empty at this point.
            oldSort = "";
            request.getSession().setAttribute("oldSortManageRanges", oldSort);
        }

        //Compare the sort keys
        if (!sort.equalsIgnoreCase(oldSort)) {
            // A changed sort key (compared without case) forces a rebuild, so the session model is
            // never paged in a stale order.
            isFirstTime = true;
            //Save the current sort key.
            request.getSession().setAttribute("oldSortManageRanges", sort);
        }

        // Autoboxed to Boolean for the page.
        request.setAttribute("isFirstTime", isFirstTime);

        // Rebuild the table model only on the first pass or after a sort change
        if (isFirstTime) {
            // Paging requests skip this block and reuse the session's model, so new or removed
            // ranges appear only after a rebuild, such as via the refresh item that calls list
            // without CMDID.
            DefaultTableModel dtm = getRangeTable(request, ctx, locale, sort);
            request.getSession().setAttribute("rangeTableviewModel",new SortableTableModelAdapter(dtm));
            request.getSession().setAttribute("Dashboard_Table_Attrs", _ctx_param);
        }

        request.setAttribute("doHCMBackUrl", "true");

        // Primary tabs depend on the user's permission to manage indicators; the secondary bar
        // offers New Range and Refresh.
        request.setAttribute("PrimaryRangeMenu",getTabMenu(ctx, locale));
        request.setAttribute("SecondaryRangeMenu", getModel(request, ctx,locale));

        request.setAttribute("ddid", ddid);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        VisualsHelper.setPageTitle(RB.getString("managerangetitle.txt", locale), request);

        return StrutsHelper.forward(mapping, request);
    }

    public ActionForward createPrepare(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Prepares the editor for a new range: the form gets an empty definition whose interval
        // list is an empty ArrayList, so createProcess can iterate it and add to it.
        DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        Locale locale = ctx.getLocale();

        ((RangeForm)form).setEditMode(EDIT_MODE_NEW);

        RangeDefinition rd=new RangeDefinition();
        ArrayList interval = new ArrayList();
        rd.setIntervals(interval);
        ((RangeForm)form).setRangeDefinition(rd);
        // The code combo model lists every distinct gauge classification code RangeManager
        // returns, with translated labels.
        RangeManager rm = RangeManager.getInstance();

        ((RangeForm)form).setRangeName("");
        ((RangeForm)form).setRangeDescription("");
        
        ((RangeForm)form).setCodeModel(getIntervalCode(ctx, rm, locale));
        // The form is exposed as "rangeform" and the menus are disabled while the editor is open.
        request.setAttribute("rangeform", ((RangeForm)form));

        MenuHelper.disableMenus(request);

        VisualsHelper.setPageTitle(RB.getString(NEW_RANGE_KEY, locale), request);
        ((RangeForm)form).setPageTitle(RB.getString(NEW_RANGE_KEY, locale));

        return StrutsHelper.forward(mapping, request);
    }
    
    /**
     * Rewrites a stored bound into the user's locale with grouping removed. The string is first
     * normalised so the server formatter can read it, then reformatted. Example with a server
     * using '.' decimal and ',' grouping: "1.234,5" has grouping after the decimal, so dots are
     * removed and the comma becomes a dot, giving "1234.5"; a German user then sees "1.234,5" from
     * format, and stripping '.' yields "1234,5". A ParseException returns the input unchanged.
     */
    private String convertDoubleServerToUser(String val, char serverDecChar, char serverSepChar, char userSepChar, NumberFormat serverFormatter, 
                                             NumberFormat userFormatter) {
        
        // lastIndexOf positions decide which character is really acting as the decimal mark.
        int decPos = val.lastIndexOf(String.valueOf(serverDecChar));
        boolean isDec = (decPos >= 0);
        
        int sepPos = val.lastIndexOf(String.valueOf(serverSepChar));
        boolean isSep = (sepPos >= 0);
        
        // replaceAll takes a regular expression, so a dot must be escaped to match only a literal
        // dot; in the replacement argument the same escape yields a plain dot.
        String serverDecStr = (serverDecChar == '.') ? "\\." : String.valueOf(serverDecChar);
        String serverSepStr = (serverSepChar == '.') ? "\\." : String.valueOf(serverSepChar);
        String userSepStr = (userSepChar == '.') ? "\\." : String.valueOf(userSepChar);
        
        String newStr = null;
        if (isDec && isSep) {
            
            // grouping separator after the decimal separator: swap their roles
            if (sepPos > decPos) {
                // Grouping character after the decimal character means the value was written in
                // the opposite convention, so the roles are swapped.
                newStr = val.replaceAll(serverDecStr, "");
                newStr = newStr.replaceAll(serverSepStr, serverDecStr);
            }
            else {
                newStr = val;
            }
            
        }
        else if (isSep) {
            // Only a grouping character present: it is read as a decimal mark, e.g. "12,5" becomes
            // "12.5" on a '.'-decimal server.
            newStr = val.replaceAll(serverSepStr, serverDecStr);
        }
        else if (!isDec && val.lastIndexOf(".") >= 0) {
            // Reached only when neither server character is a dot; a dot in the value is then
            // treated as the decimal mark and rewritten to the server's one.
            newStr = val.replaceAll("\\.", serverDecStr);
        }
        else {
            newStr = val;
        }
        
        try {
            // The default NumberFormat from getInstance keeps at most three fraction digits when
            // formatting, so longer fractions are rounded.
            Double dblVal = serverFormatter.parse(newStr).doubleValue();
            String result = userFormatter.format(dblVal).replaceAll(userSepStr, "");
            return result;
        }
        catch (ParseException e) {
            return val;
        }
        
    }

    /**
     * Loads an existing range into the editor, converting its bounds for display; createProcess's
     * save step applies the reverse conversion.
     */
    public ActionForward editPrepare(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {

        DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        Locale locale = ctx.getLocale();
        RangeManager rm = RangeManager.getInstance();

        ((RangeForm)form).setEditMode(EDIT_MODE_EXISTING);

        // The id is the location path placed in the edit links that getRangeTable builds.
        String rangeId = request.getParameter("EDITOR_RANGE_ID");
        RangeDefinition rd  = rm.getRangeDef(rangeId, ctx, true);

        if (rd != null) {
            List intervals = rd.getIntervals();
            
            // Convert server specific values to current user's locale if necessary
            if (intervals != null) {
                
                // Server format comes from the JVM default locale; the casts require getInstance
                // to return a DecimalFormat, otherwise a ClassCastException ends the request.
                NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());
                char serverDecChar = ((DecimalFormat) serverNf).getDecimalFormatSymbols().getDecimalSeparator();
                char serverSepChar = ((DecimalFormat) serverNf).getDecimalFormatSymbols().getGroupingSeparator();
                
                NumberFormat userNf = NumberFormat.getInstance(locale);
                char userSepChar = ((DecimalFormat) userNf).getDecimalFormatSymbols().getGroupingSeparator();
                

                // Bounds are rewritten in place on the Interval objects in the definition's own
                // list; empty or null bounds mark an open end and are left alone.
                for (int i = 0; i < intervals.size(); i++) {
                    Interval aintval = (Interval)intervals.get(i);
                    
                    String tmpBnd = aintval.getLowerBound();
                    if (tmpBnd != null && tmpBnd.length() > 0) {
                        tmpBnd = convertDoubleServerToUser(tmpBnd, serverDecChar, serverSepChar, userSepChar, serverNf, userNf);
                        aintval.setLowerBound(tmpBnd);                        
                    }
                    
                    tmpBnd = aintval.getUpperBound();
                    if (tmpBnd != null && tmpBnd.length() > 0) {
                        tmpBnd = convertDoubleServerToUser(tmpBnd, serverDecChar, serverSepChar, userSepChar, serverNf, userNf);
                        aintval.setUpperBound(tmpBnd);                        
                    }
                }
            }
        }
        // A range that no longer exists, for example one another user removed, ends on the error
        // page as in the other editors.
        if (rd == null) {
            return mapping.findForward("EDITOR_ERROR_PAGE");
        }

        ((RangeForm)form).setRangeDefinition(rd);
        ((RangeForm)form).setRangeName(rd.getName(locale));

        // A missing description is shown as an empty string.
        if (rd.getDescription(locale) == null)
            ((RangeForm)form).setRangeDescription("");
        else
            ((RangeForm)form).setRangeDescription(rd.getDescription(locale));
        
        ((RangeForm)form).setCodeIntervals(rm.getDistinctGaugeCodes(ctx));
        ((RangeForm)form).setCodeModel(getIntervalCode(ctx, rm, locale));
        ((RangeForm)form).setPageTitle(RB.getString(EDIT_RANGE_KEY, locale));

        request.setAttribute("rangeform", ((RangeForm)form));

        MenuHelper.disableMenus(request);

        VisualsHelper.setPageTitle(RB.getString(EDIT_RANGE_KEY, locale), request);

        return StrutsHelper.forward(mapping, request);
    }
    
    /**
     * Builds the combo model of classification codes. Each code is looked up under
     * "RangeCode.<code>.txt", e.g. code belowTarget uses key RangeCode.belowTarget.txt; if the
     * lookup throws, the raw code is the label. Each node carries the code as value and the label
     * as text, in the order the manager returns them.
     */
    public DefaultComboBoxModel getIntervalCode(DashboardContext ctx, RangeManager rm, Locale locale)
    {
        List clist = rm.getDistinctGaugeCodes(ctx);
        
        DefaultComboBoxModel list = new DefaultComboBoxModel();
        Iterator it = clist.iterator();
        JavaScriptNode jsn = new JavaScriptNode();
        
        while (it.hasNext()) {
            String ap = (String) it.next();
            String id = ap;
            String tmpkey = "RangeCode."+id+".txt";
            String label ="";
            try{
                label =  RB.getString(tmpkey, locale);
            }catch(Exception e){
                label = id;
            }
            jsn = new JavaScriptNode();
            jsn.setValue(id);
            jsn.setText(label);
            list.addElement(jsn);
        }
        return list;
    }


    /**
     * Action method that processes the range editor commands: cancel, adding and deleting
     * intervals, validation and saving the range definition.
     * @param mapping the ActionMapping
     * @param form the Form
     * @param request the http request
     * @param response the http response
     * @return the forward destination
     * @throws Exception if an exception occurs
     */
    public ActionForward createProcess(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Handles every post from the range editor; the command on the form picks the branch, and
        // the interval edits below are applied first for all commands except cancel.
        DashboardContext ctx = DashboardServices.getInstance().getDashboardContext(request);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);
        Locale locale = ctx.getLocale();
        RangeManager rm = RangeManager.getInstance();

        RangeForm myForm = (RangeForm) form;
        Messages messages = VisualsHelper.getMessages(request);

        // The definition is the one the prepare step or the previous post left on the form.
        RangeDefinition rd =myForm.getRangeDefinition();
        // Determine how to proceed.
        if (myForm.getCommand().equals("cancel")) {

            //Remember the Last Range they were working in.
            if (rd != null)
                request.setAttribute("CM_DAVID", rd.getLocationPath());
            
            // The source parameter sends the user back to the indicator editor or the indicators
            // page instead of the range list.
            String sSource = request.getParameter("source");
            if (sSource == null) sSource = "";

            //Indicator dialog re Ranges.
            if ("indicatorConfigEditor".equals(sSource)) {
                return mapping.findForward("toIndEditCancel");
           }else if ("toindicators".equals(sSource)) {
                return mapping.findForward("toindicators");
            }
            
            return mapping.findForward("cancel");
        }

        // Name and description are taken from the form on every post, so add and delete keep what
        // was typed.
        rd.setName(locale,myForm.getRangeName());
        rd.setDescription(myForm.getRangeDescription());

        List intervals = rd.getIntervals();
        // A null list is replaced locally; it reaches the definition only through the setIntervals
        // calls in the add and delete branches.
        if (intervals == null)
            intervals = new ArrayList();
        Iterator iter = intervals.iterator();
        Interval in0=null;
        Interval in1=null;
        
        // Form fields are named by interval index: label_i, icode_i and color_i for every
        // interval, upperoperation_i for all but the last, operation_i and lower_i for all but the
        // first, and hupper_i for the middle ones. The page must post each of them, since a
        // missing one makes trim fail. The first interval is open below and the last open above.
        int is = intervals.size();
        // extract the form data and set the interval
        for (int i=0; i <is ; i++) {
            Interval aintval = (Interval) iter.next();
            String labelpar="label_"+i;
            aintval.setName(locale,request.getParameter(labelpar).trim());
            String code="icode_"+i;
            aintval.setClassificationCode(request.getParameter(code).trim());
            String colorid = "color_"+i;
            aintval.setColor(request.getParameter(colorid).trim());
            if(i< is -1){
                String upperopepar="upperoperation_"+i;
                    // "<=" sets an inclusive upper bound and "<" an exclusive one; any other value
                    // leaves the flag as it was.
                    if( request.getParameter(upperopepar).trim().equals("<=") )
                        aintval.setUpperBoundInclusive(Boolean.TRUE);
                    else if( request.getParameter(upperopepar).trim().equals("<"))
                        aintval.setUpperBoundInclusive(Boolean.FALSE);
                
            }

            if (i != 0){
                String lowopepar="operation_"+i;
                    if( request.getParameter(lowopepar).trim().equals(">=") )
                        aintval.setLowerBoundInclusive(Boolean.TRUE);
                    else if( request.getParameter(lowopepar).trim().equals(">"))
                        aintval.setLowerBoundInclusive(Boolean.FALSE);

                String lowid ="lower_"+i;
                aintval.setLowerBound( request.getParameter(lowid).trim());
                if(  i< is -1 ){
                    String upid = "hupper_"+i;
                    // Middle upper bounds come from the hupper_ field and are not trimmed.
                    aintval.setUpperBound( request.getParameter(upid));
                }
                if ( i == 1 ){ in1 = aintval; }
            }else{ in0 = aintval;}
        }
        // The first interval has no bound fields of its own: its upper bound is copied from the
        // second interval's lower bound with the opposite inclusivity. Example: second is ">= 50",
        // so first becomes "< 50"; second "> 50" gives first "<= 50". The identity check works
        // only if the flag holds the Boolean.TRUE constant.
        if(in0 != null && in1 != null){
            in0.setUpperBound( in1.getLowerBound() );
            if (in1.getLowerBoundInclusive() == Boolean.TRUE)
                in0.setUpperBoundInclusive(Boolean.FALSE);
            else
                in0.setUpperBoundInclusive(Boolean.TRUE);
        }

        // modify the intervals for what was added or deleted, based on the command
        if (myForm.getCommand().equals("addInterval")) {
            // The new boundary value is parsed with the user's locale; null or unparseable input,
            // or any failure in the split below, only adds the empty-interval error and
            // redisplays.
            String addin = request.getParameter("addInterval");

            NumberFormat nf = NumberFormat.getInstance(locale);
            try{
                // parse with the user's locale, which also validates the number
                double addint = nf.parse(addin).doubleValue();

                Interval addi= null;
                int addindex = 0;
                boolean issame = false;
                // find the interval whose upper bound lies above the new value
                Iterator itr = intervals.iterator();
                // Scans every interval except the last, which has no upper bound, for the first
                // upper bound above the new value. An unparseable upper bound falls back to
                // -100000000 so that interval is normally passed over.
                for(int j=0; j< is -1;j++){
                    Interval aintval = (Interval) itr.next();
                    double upper = -100000000;
                    try{
                        upper = nf.parse(aintval.getUpperBound()).doubleValue();
                    }catch( Exception e){
                    }
                    // A value equal to an existing boundary adds nothing and shows no error.
                    if( upper == addint){ issame=true; break;}
                    // Splits interval j at the new value. Example: [<10], [10,20), [>=20] plus 15:
                    // j=0 has 10, not above 15; j=1 has 20, so interval 1 ends at 15 and a new
                    // interval from 15 to 20 (the next interval's lower bound) is inserted at
                    // index 2. The new interval's inclusivity flags are not set here.
                    if( upper > addint ){
                        aintval.setUpperBound(addin);
                        addi = new Interval();
                        addi.setClassificationCode("belowTarget");
                        addi.setLowerBound(addin);
                        Interval nexti = (Interval) itr.next();
                        addi.setUpperBound( nexti.getLowerBound() );
                        addindex = j+1;
                        break;
                    }
                }

                if( !issame ){
                    // No upper bound lay above the value, so the new interval goes at the end: the
                    // old last interval now stops at the value and the new one starts there, open
                    // above.
                    if( addi == null ){
                        addi = new Interval();
                        addi.setClassificationCode("belowTarget");
                        if(is != 0){
                            Interval aintval = (Interval) intervals.get(is-1);
                            aintval.setUpperBound(addin);
                            addi.setLowerBound(addin);
                        }
                        else
                            addi.setUpperBound(addin);
                        addindex = is;
                    }
                    // From an empty list one value creates two intervals: one open below ending at
                    // the value, inserted first, and one starting at the value, inserted second.
                    // Example: adding 50 gives [below 50] and [from 50].
                    if(is==0){
                        intervals.add(addindex,addi);
                        //create a new interval
                        Interval addi2 = new Interval();
                        addi2.setClassificationCode("belowTarget");
                        addi2.setLowerBound(addin);
                        intervals.add(1, addi2);
                    }
                    else
                        intervals.add(addindex,addi);
                }

            } catch ( Exception e ){
                messages.addError(RB.getString("emptyintervalerrormessage.txt", locale));
                VisualsHelper.saveMessages(request, messages);
            }
            // Writing the list back covers the case where a fresh list was created above.
            rd.setIntervals(intervals);
            myForm.setRangeDefinition(rd);
            request.setAttribute("rangeform", myForm);

            // the menu bar
            MenuHelper.disableMenus(request);

            VisualsHelper.setPageTitle(myForm.getPageTitle(), request);
            return StrutsHelper.forward(mapping, request);
        }else if (myForm.getCommand().equals("deleteInterval/")) {
            // lowerboundinterval holds the index of the interval to remove; a non-numeric value
            // makes parseInt throw out of the method.
            String lowerboundinterval = request.getParameter("lowerboundinterval");
            int index = Integer.parseInt(lowerboundinterval);

            // Two intervals share a single boundary, so deleting either leaves no boundary and the
            // list is emptied.
            if(intervals.size()==2) // one interval only
                intervals.clear();
            else if( index == intervals.size()-1 ){
                //lower interval upper to "",
                Interval aint = (Interval) intervals.get(index-1);
                aint.setUpperBound("");
                intervals.remove(index);
            }else if (index == 0 ){
                //upper interval lower to ""
                Interval aint = (Interval) intervals.get(index+1);
                aint.setLowerBound("");
                intervals.remove(index);
            }
            else{
                // A middle interval is absorbed by its predecessor, which takes its upper bound.
                // Example: [<10], [10,15), [15,20), [>=20] minus index 2 gives [<10], [10,20),
                // [>=20].
                Interval aint = (Interval) intervals.get(index-1);
                Interval aintl = (Interval) intervals.get(index);
                aint.setUpperBound(aintl.getUpperBound());
                intervals.remove(index);
            }
            rd.setIntervals(intervals);
            myForm.setRangeDefinition(rd);

            // the menu bars
            MenuHelper.disableMenus(request);

            VisualsHelper.setPageTitle(myForm.getPageTitle(), request);
            request.setAttribute("rangeform", myForm);

            return StrutsHelper.forward(mapping, request);

        }else if (myForm.getCommand().equals("validate")) {
            // Validation is handled by whatever the "validate" forward targets.
            return StrutsHelper.forward(mapping, "validate");
        }else if (myForm.getCommand().equals("process")) {
            // Save requires a non-blank name and between 1 and 9 intervals; each failure sets
            // saveError and returns to the editor with a message.
            if (myForm.getRangeName().trim().equals("")) {
                myForm.setCommand("saveError");
                messages.addError(RB.getString("rangeemptyrangename.txt", locale));

                // the menu bars
                MenuHelper.disableMenus(request);

                VisualsHelper.setPageTitle(myForm.getPageTitle(), request);

                VisualsHelper.saveMessages(request, messages);
                return StrutsHelper.forward(mapping, "edit.error");
            }else if(myForm.getRangeDefinition().getIntervals().size() == 0 || myForm.getRangeDefinition().getIntervals().size() >= 10){
                myForm.setCommand("saveError");
                messages.addError(RB.getString("range.intervals.requirements.txt", locale));

                // the menu bars
                MenuHelper.disableMenus(request);

                VisualsHelper.setPageTitle(myForm.getPageTitle(), request);

                VisualsHelper.saveMessages(request, messages);
                return StrutsHelper.forward(mapping, "edit.error");
            }
            // The localized name is read back here for use in the duplicate-name message.
            String name = rd.getName(locale);
            rd.setName(locale,name);     
            
            //Convert user-entered (locale-specific) numbers to server-specific format.
            NumberFormat serverNf = NumberFormat.getInstance(Locale.getDefault());
            char serverDecChar = ((DecimalFormat) serverNf).getDecimalFormatSymbols().getDecimalSeparator();
            char serverSepChar = ((DecimalFormat) serverNf).getDecimalFormatSymbols().getGroupingSeparator();
            String serverSepToken = (serverSepChar == '.') ? "\\." : String.valueOf(serverSepChar);
            String serverSepToken2 = null;
            String serverSepToken3 = null;
            if (serverDecChar == '.') {
                if (!serverSepToken.equals(",")) serverSepToken2 = ",";
            }
            else if (serverDecChar == ',') {
                if (!serverSepToken.equals("\\.")) serverSepToken2 = "\\.";
            }
            else {
                serverSepToken2 = ",";
                serverSepToken3 = "\\.";
            }
            
            NumberFormat nf = NumberFormat.getInstance(locale);
            // Each non-empty bound is parsed with the user's locale and reformatted for the
            // server. Example: a German user enters "1.234,5" on a '.'-decimal server with ','
            // grouping: parse gives 1234.5, format gives "1,234.5", stripping ',' leaves "1234.5".
            for (int i = 0; i < intervals.size(); i++) {
                Interval aintval = (Interval)intervals.get(i);
                
                String tmpBnd = aintval.getLowerBound();
                if (tmpBnd != null && tmpBnd.length() > 0) {
                    double tmpDbl  = nf.parse(tmpBnd).doubleValue();
                    tmpBnd = serverNf.format(tmpDbl).replaceAll(serverSepToken, "");
                    if (serverSepToken2 != null) tmpBnd = tmpBnd.replaceAll(serverSepToken2, "");
                    if (serverSepToken3 != null) tmpBnd = tmpBnd.replaceAll(serverSepToken3, "");
                    aintval.setLowerBound(tmpBnd);
                }
                
                tmpBnd = aintval.getUpperBound();
                if (tmpBnd != null && tmpBnd.length() > 0) {
                    double tmpDbl = nf.parse(tmpBnd).doubleValue();
                    tmpBnd = serverNf.format(tmpDbl).replaceAll(serverSepToken, "");
                    if (serverSepToken2 != null) tmpBnd = tmpBnd.replaceAll(serverSepToken2, "");
                    if (serverSepToken3 != null) tmpBnd = tmpBnd.replaceAll(serverSepToken3, "");
                    aintval.setUpperBound(tmpBnd);
                }
            }

            try {
                rm.saveRangeDefinition(rd,ctx);
            }
            catch (DuplicateNameException dne){
                myForm.setCommand("saveError");
                messages.addError(RB.formatString("error.duplicate.name.txt", locale, name));
                MenuHelper.disableMenus(request);
                VisualsHelper.setPageTitle(myForm.getPageTitle(), request);
                VisualsHelper.saveMessages(request, messages);
                return StrutsHelper.forward(mapping, "edit.error");
            }
            catch (Exception e) {
            	// Report a missing write authorization separately from other save failures
               	if (rd != null && !rd.isWriteAuthorized(ctx)) {
                    myForm.setCommand("saveError");
                    messages.addError(RB.formatString("ItemEditAuthorizationError.txt", ctx.getLocale(), rd.getName(ctx.getLocale()), ctx.getUserId()));
                   	// the menu bars
                    MenuHelper.disableMenus(request);
                    VisualsHelper.setPageTitle(myForm.getPageTitle(), request);
                    VisualsHelper.saveMessages(request, messages);
                    return StrutsHelper.forward(mapping, "edit.error");
                 }
            	
                Logger.log(this, e);
                myForm.setCommand("saveError");
                messages.addError(RB.getString("error.save.txt", locale));

                // the menu bars
                MenuHelper.disableMenus(request);

                VisualsHelper.setPageTitle(myForm.getPageTitle(), request);

                VisualsHelper.saveMessages(request, messages);
                return StrutsHelper.forward(mapping, "edit.error");
            }

            //Remember the Last Range they were working in.
            String newid = rd.getLocationPath();
            request.setAttribute("CM_DAVID", newid);
            
            String sSource = request.getParameter("source");
            if (sSource == null) sSource = "";

            //Indicator dialog re Ranges.
            if ("indicatorConfigEditor".equals(sSource)) {

                // Returning to the indicator editor passes back the posted rangeIdx and the new
                // range path as request attributes.
                request.setAttribute("rangeIdx", request.getParameter("rangeIdx"));
                request.setAttribute("rangeId", newid);
                return mapping.findForward("toIndEdit");

            }else if ("toindicators".equals(sSource)) {
                return mapping.findForward("toindicators");
            }

            return mapping.findForward("ok");
        }else if (myForm.getCommand().equals("saveError")) {
            // A post that arrives while the command is still saveError redisplays the form and
            // resets the command, then falls through to the default forward.
            request.setAttribute("rangeform", myForm);
            myForm.setCommand(null, true);
        }

        //****NO-OP****//
        return StrutsHelper.forward(mapping, request);
    }

    /**
     * Create table model of the range definitions for the range management page.
     *
     * @param   request
     * @param   ctx
     * @param   locale
     * @param   sort
     * @return  The organized range table model.
     */
    @SuppressWarnings("unchecked")
    private DefaultTableModel getRangeTable(HttpServletRequest request, DashboardContext ctx, Locale locale, String sort) {
        // Each row holds six HTML cells: id, icon link to the editor, name link to the editor,
        // preview link with hidden iframe, table of indicators that use the range, and a selection
        // checkbox.
        DefaultTableModel dtm = new DefaultTableModel();
        Integer rowsPerPageAttr = (Integer) request.getAttribute("rangeRowsPerPage");
        // Rows per page come from the attribute list sets, defaulting to 15.
        int ROWS_PER_PAGE = rowsPerPageAttr != null ? rowsPerPageAttr.intValue() : 15;

        DashboardUtil.getImagePath(request, "thead_New.gif");
        String actionMenuTheme = DashboardUtil.getImagePath(request, "ActionMenu.gif");

        final int COLUMN_COUNT = 6;
        int highlightrow = 0, n;
        String[] columnNameArray = new String[COLUMN_COUNT];
        columnNameArray[0] = "EDITOR_RANGE_ID";
        columnNameArray[1] = RB.get("TYPE.txt",locale);
        columnNameArray[2] = RB.get("rangeNameColumn.txt",locale);  //"Name" beside the range image in form button
        columnNameArray[3] = "";
        columnNameArray[4] = RB.get("indicator.txt",locale);
        String checkAllString = RB.get("CheckAll.txt",locale);


        // Name the action menu used by the table
        request.setAttribute("tableactionmenu", "ManageRangeTable");

        Object[][] dataArray;
        IndicatorManager indicatorManager = IndicatorManager.getInstance();
        // Without an indicator manager an empty model with no columns is returned.
        if (indicatorManager == null ) return dtm;

        List rangeDefs= indicatorManager.getRangeDefs(ctx);
        List indicatorDefs = new ArrayList();
        // Indicator configurations from all folders are scanned once per range to fill the usage
        // column.
        indicatorDefs = indicatorManager.getIndicatorConfigsFromAllFolders(ctx);

        //Find the ID of the Range that we just came back from being edited.
        String dbid;
        // CM_DAVID, set after cancel or save, names the range to highlight.
        String higheleID = (String) request.getAttribute("CM_DAVID");

        // If a sort is desired, sort the Ranges by the desired key.
        if (!"".equals(sort)) {
            // Names are compared with a locale collator created for each comparison; the SAS
            // collator is set to strength 0 and the java.text fallback keeps its default strength.
            // The descending case swaps the arguments. Any other sort value keeps the manager's
            // order.
            if ("rangename".equals(sort)) {
                final Locale _locale = locale;
                Collections.sort(rangeDefs, new Comparator() {
                    public int compare(Object a, Object b) {
                        SASStringComparator comparator = SASCollatorFactory
                        .createCollator(_locale);
                        if (comparator instanceof SASCollator) {
                            SASCollator _colator = (SASCollator) comparator;
                            _colator.setStrength(0);
                            return _colator.compare(((RangeDefinition) a)
                            .getName(_locale), ((RangeDefinition) b)
                            .getName(_locale));
                        } else {
                            Collator _colator = Collator.getInstance(_locale);
                            return _colator.compare(((RangeDefinition) a)
                            .getName(_locale), ((RangeDefinition) b)
                            .getName(_locale));
                        }
                    }
                });
            }
            else if ("rangenamedescending".equals(sort)) {
                final Locale _locale = locale;
                Collections.sort(rangeDefs, new Comparator() {
                    public int compare(Object a, Object b) {
                        SASStringComparator comparator = SASCollatorFactory
                        .createCollator(_locale);
                        if (comparator instanceof SASCollator) {
                            SASCollator _colator = (SASCollator) comparator;
                            _colator.setStrength(0);
                            return _colator.compare(((RangeDefinition) b)
                            .getName(_locale), ((RangeDefinition) a)
                            .getName(_locale));
                        } else {
                            Collator _colator = Collator.getInstance(_locale);
                            return _colator.compare(((RangeDefinition) b)
                            .getName(_locale), ((RangeDefinition) a)
                            .getName(_locale));
                        }
                    }
                });
            }
        }

        // One row per range definition, filled in iteration order after sorting.
        dataArray = new Object[rangeDefs.size()][COLUMN_COUNT];

        int i = 0;
        String tmpstr;
        String alttext = RB.get("ManageRangeAltImage.txt",locale);
        String dbTheme = DashboardUtil.getImagePath(request, "RangeSPM.gif");
            
        String previewalttext = RB.get("PreviewRangeAltImage.txt",locale);
        String previewTheme = ctx.getPortletRoot() + "images/PreviewResults.gif";

        int dbCount = rangeDefs.size();

        // The last column's header holds the action-menu icon and a check-all box that is passed
        // the row count.
        columnNameArray[COLUMN_COUNT-1] = "<table><tr><td nowrap>" +
                "<a href=\"javascript:doKbPopup('_iMtrcs');\">" +
                "<img id='_iMtrcs' src='" + actionMenuTheme + "' alt=\"\" border=\"0\" /></a>" +
                "<input id='_cMtrcs' name='_cMtrcs' type='checkbox' title='"+checkAllString+"' onClick='spm_checkMetrics(" + String.valueOf(dbCount)+");'/>" +
                "</td></tr></table>";

        String checkedMetrics = null;
        Iterator itor = rangeDefs.iterator();
        while (itor.hasNext()) {
            RangeDefinition rangeDef = (RangeDefinition)itor.next();
            String[] rowStr = new String[COLUMN_COUNT];
            dbid = rangeDef.getLocationPath();
            // highlightrow is 1-based and stays 0 when nothing matches. thefirstrow is the first
            // row of the page holding the match: index 17 with 15 rows per page gives n=1 and row
            // 16.
            if (higheleID != null && higheleID.equals(dbid)) {
                highlightrow = i + 1;
                n = (int)Math.floor(i/ROWS_PER_PAGE);
                int rownum = n*ROWS_PER_PAGE + 1;
                request.setAttribute("thefirstrow",new Integer(rownum));
            }

            rowStr[0] = dbid;
            StringBuffer buffer = new StringBuffer();
            // The buffer is used twice: column 1 takes the opening link tag plus the icon, then
            // the encoded name and closing tag are appended so column 2 is the same link around
            // the name.
            buffer.append("<a href=\"editRange.do?method=editPrepare&");
            buffer.append("EDITOR_RANGE_ID");
            buffer.append("=");
            buffer.append(rangeDef.getLocationPath());
            buffer.append("\">");
            rowStr[1] = buffer.toString() + "<img border=\"0\" src=\"" + dbTheme + "\" alt=\"" + alttext + "\" /></a>";
            buffer.append(encodeHtml(rangeDef.getName(locale)));
            buffer.append("</a>");
            rowStr[2] = buffer.toString();
            
            // The preview link and the hidden div and iframe ids all embed the range id, so each
            // row's preview targets its own iframe.
            tmpstr = "<a href=\"javascript:previewRange('"+dbid+"');\"><img id=\"selectData"+dbid+"\" border=\"0\" src=\""+previewTheme+"\" alt=\""+previewalttext+"\" />"+"</a>";
            // Hidden div holding the iframe that displays the range preview
            tmpstr = tmpstr+"<div id='directiveIframeDiv"+dbid+"' "+"style='width:600;height:1440;display:none;position:absolute;'>"
            +"<iframe id='directiveIframe"+dbid+"' ></iframe></div>";
            rowStr[3] = tmpstr;

            buffer = new StringBuffer();
            // List the indicator configurations that use this range inside a table.
            rowStr[4] = "";
            // An indicator configuration is listed once for this range as soon as one of its
            // ranges points to it, because the inner loop breaks on the first match;
            // configurations without a definition are skipped.
            if(indicatorDefs != null){
                Iterator indicatorIter = indicatorDefs.iterator();
                buffer.append("<table>");
                while(indicatorIter.hasNext()){
                    IndicatorConfig indicatorDef = (IndicatorConfig)indicatorIter.next();
                    if(indicatorDef!=null && indicatorDef.getIndicatorDefinition() != null){
                        List rl= indicatorDef.getRanges(ctx);
                        for(int j=0;j<rl.size(); j++){
                            Range range = (Range)rl.get(j);
                            String rangeDefId = (range.getRangeDefinitionLocation() != null ? range.getRangeDefinitionLocation().getPath() : null);
                            if(dbid.equals(rangeDefId)){
                                buffer.append("<tr><td nowrap>");
                                buffer.append("<a href=\"editIndicatorConfig.do?NAV_SOURCE=toranges&");
                                buffer.append("indDefId");
                                buffer.append("=");
                                buffer.append(indicatorDef.getLocationPath());
                                buffer.append('&');
                                buffer.append("INDICATOR_CONFIG_STORE");
                                buffer.append("=global");
                                buffer.append("\">");
                                buffer.append(encodeHtml(indicatorDef.getName(locale)));
                                buffer.append("</a>");
                                buffer.append("</td></tr>");
                                break;
                            }
                        }
                    }
                }
                buffer.append("</table>");
                rowStr[4] = buffer.toString();
            }

            String iStr = String.valueOf(i);
            // checkedMetrics is set to empty here, so the checked attribute depends only on
            // whether the id can be found in it.
            if (checkedMetrics == null) checkedMetrics = "";
            String checked = ((checkedMetrics.indexOf(dbid) == -1) ? "" : "checked ");
            String chkId = "_cMtrc" + iStr;
            // The id is escaped for a JavaScript double-quoted string (backslash and quote) and
            // then HTML-encoded because it sits inside an attribute.
            rowStr[COLUMN_COUNT-1] = "<input id='" + chkId + "' type='checkbox' " + checked + "onClick='spm_checkMetric(\"" + encodeHtml(dbid.replace("\\", "\\\\").replace("\"", "\\\"")) + "\");'/>";
            dataArray[i] = rowStr;
            i++;
        }

        //Construct the DefaultTableModel with range data
        dtm = new DefaultTableModel(dataArray, columnNameArray);

        //Save the high light row
        request.setAttribute("thehighlightrow", new Integer(highlightrow));
        return dtm;
    }

    /**
     * Encodes plain text for output in HTML content.
     *
     * @param text the text to encode
     * @return the encoded text, or null if the text is null
     */
    private static String encodeHtml(String text) {
        // Replaces the five HTML-special characters with entities, e.g. "A&B" becomes "A&amp;B";
        // null passes through as null.
        if (text == null) return null;
        StringBuffer sb = new StringBuffer(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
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
     * Give the interval filter an array to fill in the table headers.
     *
     * @return The array to fill in the table headers.
     */
    private String[] getColumnHeaders(){
        // Returns resource keys, not translated labels.
        String[] headers = new String[]{INTERVAL_HEADER1_KEY,
                                        INTERVAL_HEADER2_KEY,
                                        INTERVAL_HEADER3_KEY,
                                        INTERVAL_HEADER4_KEY,
                                        INTERVAL_HEADER5_KEY};
        return headers;
    }

    /**
     * Populate an array of placeholder table cell values.
     *
     * @return Array filled with test values.
     */
    private Object[][] getDataArray(){
        // A single row of five "test" values, matching the five interval headers.
        Object[][] array = new Object[1][5];
        array[0][0] = "test";
        array[0][1] = "test";
        array[0][2] = "test";
        array[0][3] = "test";
        array[0][4] = "test";
        return array;
    }

    /**
     * Simple check to check input for double type values.
     *
     * @param interval interval value as a string.
     * @return Indicator of success (true) or failure (false);
     */
    public boolean isDoubleNumber(String interval){
        // Double.parseDouble ignores locale, so "1.5" passes and "1,5" fails; null throws inside
        // the try and yields false.
        try{
            Double.parseDouble(interval);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Builds the primary tab menu. The management tabs are shown only to users
     * who can manage indicators.
     *
     * @param ctx
     * @param locale
     * @return A tab menu object.
     */
    private TabMenu getTabMenu(DashboardContext ctx, Locale locale) {
        // Users who may manage indicators get four tabs with Ranges active; other users get only
        // the Dashboards tab, active.
        final TabMenu tabMenu = new TabMenu();
        tabMenu.setLook("Banner");
        tabMenu.setId("tabMenuId");
        
        //This property 'canManageIndicators' is set based on the users permissions
        boolean manageingIndicators = ctx.canManageIndicators();
        if (manageingIndicators) {
            TabButton tab1 = new TabButton();
            tab1.setId("tab1");
            final String label1 = "Dashboards.label.txt";
            tab1.setLabel(RB.get(label1,locale));
            tab1.setOnClick("activateTab('manageDashboard');");
            tabMenu.add(tab1);
            
            //manage indicator menu
            TabButton tab2 = new TabButton();
            tab2.setId("tab2");
            final String label2 = "Indicators.label.txt";
            tab2.setLabel(RB.get(label2,locale));
            tab2.setOnClick("activateTab('indicators');");
            tabMenu.add(tab2);
            
            //manage models menu
            TabButton tab3 = new TabButton();
            tab3.setId("tab3");
            final String label3 = "ManageModels.label.txt";
            tab3.setLabel(RB.get(label3,locale));
            tab3.setOnClick("activateTab('manageModels');");
            tabMenu.add(tab3);

            //manage range menu
            TabButton tab4 = new TabButton();
            tab4.setId("tab4");
            final String label4 = "ManageRanges.label.txt";
            tab4.setLabel(RB.get(label4,locale));
            tab4.setOnClick("activateTab('manageRange');");
            tabMenu.add(tab4);

            tabMenu.setActiveTab(tab4);
        }else {
            // There is only one 'Manage Dashboard' menu to display
            TabButton tab1 = new TabButton();
            tab1.setId("tab1");
            final String label1 = "Dashboards.label.txt";
            tab1.setLabel(RB.get(label1,locale));
            tab1.setOnClick("activateTab('manageDashboard');");
            tabMenu.add(tab1);
            tabMenu.setActiveTab(tab1);
        }
        return tabMenu;
   }

    /**
     * Creates the model for the secondary menu bar to display as a submenu.
     * @param request
     * @param ctx
     * @return
     */
    @SuppressWarnings("unchecked")
    private List getModel(HttpServletRequest request, DashboardContext ctx, Locale locale) {
        // The New Range item calls createPrepare and the Refresh item calls list with refresh=true
        // and no CMDID, which forces the table model to be rebuilt.
        final ArrayList menuItems = new ArrayList();

        MenuBarItem item1 = new MenuBarItem();
        item1.setText(RB.get("NewRange.label.txt", locale));
        item1.setUrl(DashboardUtil.makePortletActionUrl(ctx, "createRangePrepare") + "method=createPrepare");
        item1.setImage("RangeSPM.gif");
        
        item1.setAlternateText(RB.get("NewRange.label.txt", locale));
        menuItems.add(item1);
        
        // Add a menu item that is a separator
        MenuBarItem separator1 = new MenuBarItem();
        // A separator item carries no text or URL and only divides the two actions.
        separator1.setSeparator(true); // Mark this menu item as a separator
        menuItems.add(separator1);

        // Add the refresh menu item with text and image
        MenuBarItem item2 = new MenuBarItem();
        item2.setText(RB.get("refresh.txt", locale));
        item2.setUrl(DashboardUtil.makePortletActionUrl(ctx, "manageRange") + "method=list&refresh=true");
        item2.setImage("Refresh.gif");
        item2.setAlternateText(RB.get("refresh.txt", locale));
        menuItems.add(item2);

        return menuItems;
    }
}
