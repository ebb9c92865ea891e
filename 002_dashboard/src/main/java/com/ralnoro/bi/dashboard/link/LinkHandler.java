/*
 * Extends link resolution with the queries a link editor needs: which editor pane, link info and
 * target choices a handler offers, and whether it accepts parameters.
 */
package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.List;
import java.util.Locale;

/**
 * 
 * This interface defines properties for the Link Handler
 *
 */
public interface LinkHandler extends LinkResolver {
    
    /**
     * The shown external and indicator handlers both return null, which the external handler ties
     * to using the default link editor.
     */
    public String   getEditorPane( String linkType);
    /**
     * The shown handlers differ: the external one throws IllegalStateException, the indicator one
     * returns an empty list.
     */
    public List     getLinkInfoList( DashboardContext ctx, String linkType);
    public void     setLinkHandlerDefinition(LinkHandlerDefinition linkHandlerDef);
    public boolean  supportsParameters();
    public String   getId();
    public String   getName();
    public String   getName(Locale locale);
    public String   getDefaultTarget();
    public Boolean 	getAllowCustomTargets();
    public Boolean 	getAllowTargetThisWindow();
    public Boolean 	getAllowTargetThisFrame();
    public Boolean 	getAllowTargetNewWindow();
    public Boolean 	getAllowLinkEditing();
    public Boolean 	getAllowAddingParameters();
    public List     getValidTargets();
}
