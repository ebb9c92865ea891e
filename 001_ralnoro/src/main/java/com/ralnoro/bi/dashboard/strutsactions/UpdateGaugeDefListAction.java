package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.range.GaugeAppearanceDef;
import com.ralnoro.bi.dashboard.range.Range;
import com.ralnoro.framework.webapp.helpers.StrutsHelper;
import com.ralnoro.framework.webapp.helpers.VisualsHelper;

import java.util.ArrayList;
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
 * Class for updating the list of gauge appearance definitions that are valid for a range.
 */
public class UpdateGaugeDefListAction extends Action {

	/**
	 * Builds the list of gauge appearance definitions that are valid for the requested range.
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating	
	 * @return forward, program steps forward to other components
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        DashboardServices services = DashboardServices.getInstance();
        DashboardContext dashboardContext = services.getDashboardContext(request);
        Locale locale = dashboardContext.getLocale();
    	

        DynaActionForm indicatorForm = (DynaActionForm)form;
        IndicatorConfig indicatorConfig = (IndicatorConfig)indicatorForm.get("indicatorConfig");
        List ranges = indicatorConfig.getRanges(dashboardContext);
        // The rangeId parameter is required; if it is missing, the comparison below throws.
        String rangeId = request.getParameter("rangeId");
        
        Vector gaugeIdVector = new Vector();        
        Vector gaugeNameVector = new Vector();
        
            
        // Only the first range with a matching id is used; if none matches, the lists stay empty
        // and an empty list is returned.
        for (int rIndx = 0; rIndx < ranges.size(); rIndx++) {
            Range range = (Range)ranges.get(rIndx);
            
            if(rangeId.equals(range.getId())){
            	
    			List gaugeDefList = (List) indicatorForm.get("gaugeDefList");
    			Iterator itor = gaugeDefList.iterator();
    			while( itor.hasNext() ){
    				GaugeAppearanceDef gaugeDef = (GaugeAppearanceDef)itor.next();
    			     			
    				// Add definitions only for gauges that can accommodate the range high / low and size
    				if ( range.isValidGaugeAppearanceDef( gaugeDef, dashboardContext ) ){
                        // The id and name vectors are filled together so their positions stay
                        // paired for the list builder.
                        gaugeIdVector.add(gaugeDef.getLocationPath());
                        gaugeNameVector.add(gaugeDef.getName(locale));
    				}									
    			}    			
    	        

            	break;
            }            
        }
               
        IndicatorConfigEditorAction ieAction = new IndicatorConfigEditorAction();
        // The result is passed back in the hidden gauge id attribute for the page to replace its
        // gauge choices.
        DefaultComboBoxModel newList = ieAction.getModelList(gaugeNameVector,gaugeIdVector,true,locale);
        
        request.setAttribute("_hiddenGaugeIds", newList);
        					
		VisualsHelper.setContent( mapping.findForward("appcontent").getPath(), request );
		return StrutsHelper.forward(mapping, "sas.basic_page");						
        
	}
	
}
