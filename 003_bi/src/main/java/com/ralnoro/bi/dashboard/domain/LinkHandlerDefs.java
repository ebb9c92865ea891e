/*
 * Holds link handler definitions in a list that starts empty; setLinkHandlers swaps in the
 * caller's list itself, so null makes getLinkHandlers return null.
 */
package com.ralnoro.bi.dashboard.domain;

import java.util.ArrayList;
import java.util.List;

public class LinkHandlerDefs {

	private List<LinkHandlerDefinition> linkHandlerDefs = new ArrayList<LinkHandlerDefinition>();
	
	public void setLinkHandlers(List<LinkHandlerDefinition> linkHandlers) {
		this.linkHandlerDefs=linkHandlers;
	}

	public List<LinkHandlerDefinition> getLinkHandlers() {
		return linkHandlerDefs;
	}
}
