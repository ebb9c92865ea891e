package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.common.Castable;
import com.ralnoro.bi.dashboard.indicator.IndicatorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * LinkHandlerDefs defines the set of link types that a link
 * template can refer to for linking.  A list is used rather than
 * map for the sake of keeping a controlled order of the link
 * types.
 *
 */
public class LinkHandlerDefs implements Castable {

    /**
     * A list rather than a map, so that handler order stays fixed.
     */
    private List<LinkHandlerDefinition> linkHandlerDefs = new ArrayList<LinkHandlerDefinition>();

	public void setLinkHandlers( List<LinkHandlerDefinition> linkHandlers ) {
		// Stores the caller's list without copying it. Passing null replaces the empty default
		// with null.
		this.linkHandlerDefs = linkHandlers;
	}

	public List<LinkHandlerDefinition> getLinkHandlers() {
		return this.linkHandlerDefs;
	}

	/**
	 * This object should be the main controller of the aggregate
	 * link handler info and so should not have a content copy.
	 */
	public boolean isContentCopied() {
		return false;
	}

	public void setContentCopy(byte[] content) {
		// Nothing since content not copied
	}

	public byte[] getContentCopy() {
		return null;
	}

	/**
	 * Hands this set to the IndicatorManager singleton, which initializes the member handlers.
	 */
	public void cast() {
		// Have the manager initialize the member link handlers
		IndicatorManager.getInstance().initLinkHandler( this);
	}

	/**
	 * Counterpart of cast(), so the manager deinitializes the handlers it initialized.
	 */
	public void removeCast() {
		// Ensure the manager knows to deinitialize the member link handlers
		IndicatorManager.getInstance().deinitLinkHandler( this);
	}

}
