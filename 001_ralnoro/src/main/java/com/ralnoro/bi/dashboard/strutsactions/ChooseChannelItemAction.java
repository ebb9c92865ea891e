/*
 * Lists a channel's unique package names for either HTML or image output and forwards to the click
 * item chooser. The output type parameter selects which entry interface filters the channel
 * contents. The list is placed on the request under a fixed name.
 */
package com.ralnoro.bi.dashboard.strutsactions;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.context.DashboardServices;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lists the unique package names of a channel for the requested output type
 * (HTML or image).
 */
public class ChooseChannelItemAction extends Action {
	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm baseForm,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {

		// The encoding must be set before the first getParameter call; once parameters are parsed,
		// setting it has no effect on them.
		request.setCharacterEncoding("UTF-8");  
		DashboardServices dboardServices = DashboardServices.getInstance();

		String channelName = request.getParameter("EDITOR_CHANNEL_NAME");
		DashboardContext ctx = dboardServices.getDashboardContext(request);
        
        // Only the two exact strings in the checks below are recognised; any other value, or a
        // missing parameter, leaves the list null.
        String outputType = request.getParameter("INFO_GRAPH_OUTPUT_TYPE");

        // Stays null unless one of the two checks matches, so the chooser page must handle a null
        // list.
        List list = null;
        
        // HTML output keeps only entries of the HTML entry interface type.
        if (outputType != null && outputType.equals("INFO_GRAPH_OUTPUT_TYPE_HTML"))
            list = dboardServices.getUniquePackageNamesFromChannel(ctx, channelName, com.ralnoro.services.publish.HTMLEntryInterface.class);
            
        // This check is independent of the one above. Because both compare against distinct
        // constants, at most one of them can assign the list.
        if (outputType != null && outputType.equals("INFO_GRAPH_OUTPUT_TYPE_IMAGE"))
            list = dboardServices.getUniquePackageNamesFromChannel(ctx, channelName, com.ralnoro.services.publish.BinaryFileEntryInterface.class);

        // Set even when the list is null, so the attribute is always present on the request,
        // possibly with a null value.
        request.setAttribute("EDITOR_CHANNEL_ITEMS_LIST", list);
        request.setAttribute("DASHBOARD_CONTEXT", ctx);

        return mapping.findForward("EDITOR_CLICK_ITEM_CHOOSER");
    }
}
