package com.ralnoro.bi.dashboard.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the queries and cache directive for an indicator's data; lists are stored and returned by
 * reference.
 */
public class IndicatorData extends com.ralnoro.bi.dashboard.domain.SecuredDomainEntityObject {
	
	private static final long serialVersionUID = 1L;

	private com.ralnoro.bi.dashboard.domain.TimingCacheDirective cacheDirective;

	/**
	 * Starts empty, but setModelQueries can store null, which both getters then return.
	 */
	private List<ModelQuery> modelQueries = new ArrayList<ModelQuery>();

	private List<String> queryExec = null;

	/**
	 * Sets the timing cache directive
	 */

	public void setTimingCacheDirective(com.ralnoro.bi.dashboard.domain.TimingCacheDirective timingCacheDirective) {
		cacheDirective = timingCacheDirective;
	}

	/**
	 * Returns the timing cache directive
	 */

	public com.ralnoro.bi.dashboard.domain.TimingCacheDirective getTimingCacheDirective() {
		return cacheDirective;
	}

	/**
	 * Stores the given list itself, so getQueryList and getModelQueries then return that same
	 * instance.
	 */
	public void setModelQueries(List<ModelQuery> queryList) {
		modelQueries = queryList;
	}

	/**
	 * Returns the same list as getModelQueries
	 */
	
	public List<ModelQuery> getQueryList() {
		// Reads the same field as getModelQueries, so a change made through either getter is
		// visible through both.
		return modelQueries;
	}

	/**
	 * Returns a list of model queries
	 *
	 */
	
	public List<ModelQuery> getModelQueries() {
		return modelQueries;
	}

	/**
	 * Sets query execution list. each element of the list has a query executed to retrieve numeric and text
	 */
	public void setQueryExecution(List<String> queryExec)
	{
		this.queryExec = queryExec;
	}

	/**
	 * Returns query execution list
	 * @return null if no queries are executed at this stage
	 */

	public List<String> getQueryExecution() {
		return queryExec;
	}



}
