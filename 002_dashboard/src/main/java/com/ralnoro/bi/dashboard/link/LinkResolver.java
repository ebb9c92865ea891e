package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

/**
 * This interface defines how link handlers resolve links. 
 */
public interface LinkResolver {

    /**
     * Initializes the resolver.
     * @throws Exception Indicates a failure to initiate the resolver.
     */
	void init() throws Exception;
	
	/**
	 * Resolves a link object into a hyperlink.
	 * @param link The link template which defines the link.
	 * @param params Parameter resolver for use with link parameters.
	 * @param returnUrl The URL to define as the return if provider-supported.
	 * @param ctx The Dashboard running context.
	 * @return The hyperlink object which should be used to create an anchor tag.
	 */
	Hyperlink resolveLink( HyperlinkTemplate link, TypedParamResolver params,
			String returnUrl, String returnDependency, String returnDescription, DashboardContext ctx);
	
}
