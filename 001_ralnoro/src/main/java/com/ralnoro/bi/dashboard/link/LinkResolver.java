package com.ralnoro.bi.dashboard.link;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.param.TypedParamResolver;

import java.util.Properties;

/**
 * LinkResolver
 * 
 * Interface to a hyperlink rsolver.  The purpose of implementing the Hyperlink resolver is to
 * handle logic for resolving a link template, {@link HyperlinkTemplate} into its completed form,
 * {@link Hyperlink}.
 */
public interface LinkResolver 
{

	/**
	 * Initialize the link resolver.
	 * @param props The properties.
	 * @throws Exception
	 */
	public void init (Properties props) throws Exception;

	/**
	 * Resolves the link template.
	 * @param template The template with which to resolve.
	 * @param paramResolver The parameter resolver that has custom resolution logic.
	 * @param ctx The context.
	 * @return The fully resolved link.
	 */
	public Hyperlink resolveLink(HyperlinkTemplate template, TypedParamResolver paramResolver, DashboardContext ctx);
}
