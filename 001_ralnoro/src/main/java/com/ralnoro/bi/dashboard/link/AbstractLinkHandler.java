/*
 * Base for link handlers. Nearly every getter forwards to a LinkHandlerDefinition, which must be
 * set with setLinkHandlerDefinition before use, or those calls throw NullPointerException. The
 * list of allowed HTML link targets is derived from the definition's flags on first request and
 * then cached.
 */
package com.ralnoro.bi.dashboard.link;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbstractLinkHandler implements LinkHandler {
    private LinkHandlerDefinition linkHandlerDefinition = null;
    private ArrayList validTargetsList = null;

    public void setLinkHandlerDefinition(LinkHandlerDefinition linkHandlerDefinition) {
        this.linkHandlerDefinition = linkHandlerDefinition;
    }

    protected LinkHandlerDefinition getLinkHandlerDefinition() {
        return this.linkHandlerDefinition;
    }

    /**
     * A null flag in the definition counts as false.
     */
    public boolean supportsParameters() {
        Boolean supportsParams = this.linkHandlerDefinition.getSupportsParameters();
        return supportsParams != null ? supportsParams.booleanValue() : false;
    }

    public String getDefaultTarget() {
        return this.linkHandlerDefinition.getDefaultTarget();
    }

    public Boolean getAllowCustomTargets() {
        return this.linkHandlerDefinition.getAllowCustomTargets();
    }

    public Boolean getAllowTargetThisWindow() {
        return this.linkHandlerDefinition.getAllowTargetThisWindow();
    }

    public Boolean getAllowTargetThisFrame() {
        return this.linkHandlerDefinition.getAllowTargetThisFrame();
    }

    public Boolean getAllowTargetNewWindow() {
        return this.linkHandlerDefinition.getAllowTargetNewWindow();
    }

    public Boolean getAllowLinkEditing() {
        return this.linkHandlerDefinition.getAllowLinkEditing();
    }

    public Boolean getAllowAddingParameters() {
        return this.linkHandlerDefinition.getAllowAddingParameters();
    }

    public String getId() {
        return this.linkHandlerDefinition.getId();
    }

    public String getName(Locale locale) {
        return this.linkHandlerDefinition.getName(locale);
    }

    public String getName() {
        return this.linkHandlerDefinition.getName();
    }

    /**
     * The list is built once and cached. Later changes to the definition show up only if
     * makeValidTargetsList is called again.
     */
    public List getValidTargets() {
        if (this.validTargetsList == null) {
            this.makeValidTargetsList();
        }

        return this.validTargetsList;
    }

    /**
     * Replaces the cached list. Targets are added in a fixed order: _top, _blank, _self. A null
     * flag adds nothing. Example: this-window and this-frame allowed, new-window not, gives
     * ["_top", "_self"].
     */
    public void makeValidTargetsList() {
        this.validTargetsList = new ArrayList();
        if (this.getAllowTargetThisWindow() == Boolean.TRUE) {
            this.validTargetsList.add("_top");
        }

        if (this.getAllowTargetNewWindow() == Boolean.TRUE) {
            this.validTargetsList.add("_blank");
        }

        if (this.getAllowTargetThisFrame() == Boolean.TRUE) {
            this.validTargetsList.add("_self");
        }

    }
}
