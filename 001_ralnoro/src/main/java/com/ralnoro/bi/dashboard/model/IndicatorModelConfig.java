package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Represents the configuration of a Model.
 * A Model is a representation of a data source. Here we provide the
 * the path to that data (service, query, table) as well as a set of possible
 * values for various things that will matter when we actually ask for data.
 *
 */
public class IndicatorModelConfig extends DashboardFrameworkEntity
{
	/**
	 * The list is shared by reference: getQueryList, getModelQueries and setModelQueries all hand
	 * out or take in this same list, so outside changes show up here.
	 */
	private ArrayList modelQueries = new ArrayList();
	private ArrayList queryExec = null;	//Each query will have a set of exection params here...
	/**
	 * Built only by makeModelQueriesMap and stays null until then; removeQuery keeps it in step
	 * with the list.
	 */
	private HashMap modelQueriesMap = null;

    private TimingCacheDirective cacheDirective;

	public ArrayList getQueryList()
	{
		return modelQueries;
	}
	public void setTimingCacheDirective(TimingCacheDirective newCacheDirective){
	    cacheDirective = newCacheDirective;
	}
	public TimingCacheDirective getTimingCacheDirective(){
	    return cacheDirective;
	}
	
	/**
	 * Compute a Map of queries where each queryId
	 * points to the associated ModelQuery instance.
	 * If refreshing the modelQueries, this is used to avoid 
	 * looping over the list of queries.
	 * Returns nothing and uses the modelQueriesMap value.
	 */
	public void makeModelQueriesMap()
	{
		// Rebuilt from scratch on every call, so it reflects the list at that moment; for
		// duplicate ids the later query in the list wins.
		modelQueriesMap = new HashMap();
		Iterator itor = modelQueries.iterator();
		
		while (itor.hasNext())
		{
			ModelQuery query = (ModelQuery)itor.next();
			Logger.debug(this, "Putting query:"+query.getId()+":");
			modelQueriesMap.put(query.getId(), query);
		}
	}
	/**
	 * Replace the current array of ModelQuery instances with a new array.
	 * 
	 * @param queries
	 */
	public void setModelQueries(ArrayList queries)
	{
		this.modelQueries = queries;
	}
	/**
	 * Return the entire List of ModelQuery instances.
	 */
	public ArrayList getModelQueries()
	{
		return modelQueries;
	}
	
	/**
	 * Convenience method that returns the ith query from the
	 * list of query instances.
	 * 
	 * @param i the index of the query to return
	 * @return whatever is there, or null if indx is invalid. Will not throw errors.
	 */
	public ModelQuery getModelQuery(int i)
	{
		if (modelQueries == null)
		{
			return null;
		}
		else if (i < 0 || i>= modelQueries.size())
		{
			return null;
		}
		else
		{
			return (ModelQuery)modelQueries.get(i);
		}
	}
	
	private boolean hasQueryId(String id)
	{
		for (int i=0;i<modelQueries.size();i++)
		{
			if (id.equals(((ModelQuery)modelQueries.get(i)).getId()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The new id is based on the current list size, moving on to the next number while that id
	 * is already in use, e.g. with query0 and query2 left, the next one is query3.
	 */
	public void addEmptyModelQuery(String queryType)
	{
		ModelQuery query = new ModelQuery();
		int n = modelQueries.size();
		while (hasQueryId("query"+n))
		{
			n++;
		}
		query.setId("query"+n);
		query.setModelProvider(queryType);
        // An empty query text is stored under the default locale so the query has at least one
        // locale id and is not dropped by removeLocalizedQuery.
        query.setLocalizedQuery(Locale.getDefault().toString(), "");
		query.setIsEmpty(true);
		modelQueries.add(query);
	}
	
	/**
	 * Tries to get queries and turn off the isEmpty boolean.
	 */
	public void setQueriesNonEmpty()
	{
		if (modelQueries != null)
		{
			for (int i=0;i<modelQueries.size();i++)
			{
				ModelQuery query  = (ModelQuery)modelQueries.get(i);
				query.setIsEmpty(false);
			}
		}
	}
	
	public void setQueryExecution(ArrayList queryExec)
	{
		this.queryExec = queryExec;
	}
	public ArrayList getQueryExecution()
	{
		return queryExec;
	}
	
	public boolean hasModelEditPermission(DashboardContext ctx)
	{	
		return this.isWriteAuthorized(ctx);
	}
	
	/**
	 * If removing this locale leaves the query with no localized text at all, the whole query is
	 * removed from the list and from the map.
	 */
	public void removeLocalizedQuery(int removeQueryIndx, String removeQueryLocale)
	{
		ModelQuery mQ = getModelQuery(removeQueryIndx);
		if (mQ != null)
		{
			mQ.removeLocalizedQuery(removeQueryLocale);
			//On a new model, a remove might mean there's no query anymore. 
			List list = mQ.getQueryLocaleIds();
			if (list == null || list.size() == 0)
			{
				removeQuery(mQ);
			}
		}
	}
	
	private void removeQuery(ModelQuery mQ)
	{
		modelQueries.remove(mQ);
		if (modelQueriesMap != null)
		{
			modelQueriesMap.remove(mQ.getId());
		}
	}
	
	/**
	 * Every query must say TRUE explicitly; a null or FALSE flag makes the whole config
	 * uncacheable. A config with no queries counts as cacheable.
	 */
	public boolean isCacheable(){
		for(int i = 0; modelQueries != null && i < modelQueries.size(); i++){
			ModelQuery query = (ModelQuery)modelQueries.get(i);
			Boolean b = query.getIsCacheable();
			// Reference comparison against Boolean.TRUE, so only that cached instance passes; a
			// Boolean made some other way holding true fails.
			if(b != Boolean.TRUE){
				return false;
			}
		}
		return true;
	}
	
}
