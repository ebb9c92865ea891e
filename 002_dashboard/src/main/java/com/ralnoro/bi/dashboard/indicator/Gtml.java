package com.ralnoro.bi.dashboard.indicator;

import com.ralnoro.bi.dashboard.common.SimpleFrameworkEntity;

/**
 * The Class Gtml. 
 * Implements a persisted name element for serializing a text element.
 */
public class Gtml extends SimpleFrameworkEntity
{
	private static final long	serialVersionUID	= 1L;
	
	/** The Constant NAME. */
	public static final String NAME = "GTML";
	
	/**
	 * Instantiates a new GTML.
	 */
	public Gtml()
	{
		// Every instance is persisted under the element name "GTML".
		super.setPersistedName(NAME);
	}

}
