/*
 * Holds the list of link handler definitions. It starts as an empty ArrayList, and setLinkHandlers
 * replaces it with the caller's list as given.
 */
package com.ralnoro.bi.dashboard.link;

import java.util.ArrayList;

/**
 * LinkHandlerDefs
 * 
 * Link Handler definition container 
 *
 */
public class LinkHandlerDefs 
{
	private ArrayList linkHandlerDefs;

	public LinkHandlerDefs()
	{
		linkHandlerDefs = new ArrayList();
	}
	
	public void setLinkHandlers(ArrayList linkHandlers) 
	{
		this.linkHandlerDefs = linkHandlers;	
	}

	public ArrayList getLinkHandlers() 
	{
		return linkHandlerDefs;
	}
}
