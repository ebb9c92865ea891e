package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.PersistedShadowedDashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.context.DashboardContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class represents the configuration for a query model.  This is serializable, so it can be streamed to and from XML.
 * This class is the configuration xml for the configurable elements of an indicator query model.  Each indicator may use
 * one of these models to retrieve configurations, data objects, etc.
 * 
 * 
 */
public class IndicatorModelConfig extends PersistedShadowedDashboardFrameworkEntity {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(IndicatorModelConfig.class);
	private List<ModelQuery> modelQueries = new ArrayList<ModelQuery>();
	private List<String> queryExec = null;
	private Map<String, ModelQuery> modelQueriesMap = null;
	private TimingCacheDirective cacheDirective;
	
	/**
	 * retrieves the query list.
	 * 
	 * @return list of querties
	 */
	public List<ModelQuery> getQueryList() {
		return modelQueries;
	}
	
	/**
	 * set cache directive of this model
	 * @param cacheDirective to set
	 */
	public void setTimingCacheDirective(TimingCacheDirective cacheDirective) {
		this.cacheDirective = cacheDirective;
		
	}
	
	
	/**
	 * gets cache directive of this model
	 * @return cacheDirective cache directive of this model
	 */
	public TimingCacheDirective getTimingCacheDirective() {
		return cacheDirective;
	}
	
	/**
	 * makes a map keyed by the model query id.
	 */
	public void makeModelQueriesMap() {
	    // Rebuilds the map from scratch; with duplicate query ids the later query in the list
	    // wins. Until this runs, the map is null.
	    modelQueriesMap = new HashMap<String, ModelQuery>();
	    Iterator<ModelQuery> itor = modelQueries.iterator();
	    while (itor.hasNext()) {
	        ModelQuery query = itor.next();
	        logger.debug("Putting query:" + query.getId() + ":");
	        modelQueriesMap.put(query.getId(), query);
	    }
	}
	
	/**
	 * set all the queries for the model schema.
	 * 
	 * @param queries are all the queries for the model schema.
	 */
	public void setModelQueries(List<ModelQuery> queries) {
		this.modelQueries = queries;
	}
	

	/**
	 * gets all the queries for the model schema.
	 * 
	 * @return all the queries for the model schema.
	 */
	public List<ModelQuery> getModelQueries() {
		return modelQueries;
	}
	

	/**
	 * gets a model query for the schema based on the index of the query.
	 * 
	 * @param index is the index of the query
	 * @return a model query for the schema based on the index of the query.
	 */
	public ModelQuery getModelQuery(int index) {
		// An index outside the list gives null rather than an exception.
		if (modelQueries != null && (index >= 0 && index < modelQueries.size())) {
			return modelQueries.get(index);
		}
		return null;
	}

	/**
	 * add an empty model query, which can be used on an authoring page to allow a user to associate the query to a data source
	 * 
	 * @param queryType is the model provider type, usually static (view only) or Stored Process
	 */
	public void addEmptyModelQuery(String queryType) {
		ModelQuery query = new ModelQuery();
		// Ids start from the current size and skip any id still held by another query, e.g. three
		// queries, remove query0, and the next one is query3.
		int n = modelQueries.size();
		while (hasQueryId("query" + n)) {
			n++;
		}
		query.setId("query" + n);
		query.setModelProvider(queryType);
		// Starts with one empty query text for the server's default locale, so the query has one
		// locale until it is removed.
		query.setLocalizedQuery(Locale.getDefault().toString(), "");
		query.setIsEmpty(true);
		modelQueries.add(query);
	}

	private boolean hasQueryId(String id) {
		for (ModelQuery q : modelQueries) {
			if (id.equals(q.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * set queries non empty, set to new flag in modelQueries from newly added model query which
	 * can be used on an authoring page to allow a user to associate the query to a data source
	 * 
	 */
	public void setQueriesNonEmpty() {
		if (modelQueries != null) {
			Iterator<ModelQuery> itor = modelQueries.iterator();
			while (itor.hasNext()) {
				ModelQuery query = itor.next();
				query.setIsEmpty(false);	
			}
		}
	}
	

	/**
	 * sets the order of query execution.
	 * 
	 * @param queryExec is the list of 
	 * query ids in the order queries should be run.  Once passed, the query order is
	 * maintained for the model.
	 */
	public void setQueryExecution(List<String> queryExec) {
		this.queryExec = queryExec;
	}
	

	/**
	 * gets the order of query execution (a list of query ids)
	 * 
	 * @return the list/order of query ids to execute
	 */
	public List<String> getQueryExecution() {
		return queryExec;
	}


	/**
	 * decides if the user has permission to edit the model.
	 * 
	 * @param ctx to check as context data
	 * @return whether the context allows editing of the core element.
	 */
	public boolean hasModelEditPermission(DashboardContext ctx) {
		return isWriteAuthorized(ctx);
	}

	/**
	 * removes the localized query for the removeQueryIndx query and
	 * locale specified by removeQueryLocale, from the modelQueries list.
	 * 
	 * @param removeQueryIndx is the query index to get the model query
	 * @param removeQueryLocale is the locale of the localized query to be removed.
	 */
	public void removeLocalizedQuery(int removeQueryIndx, String removeQueryLocale) {

		ModelQuery mQ = getModelQuery(removeQueryIndx);
		if (mQ != null) {
			mQ.removeLocalizedQuery(removeQueryLocale);
			List<String> list = mQ.getQueryLocaleIds();
			// A query left with no localized text is dropped from the list and from the id map.
			if (list == null || list.size() == 0) {
				removeQuery(mQ);
			}
		}		
	}
	
	private void removeQuery(ModelQuery mQ) {
		modelQueries.remove(mQ);
		if (modelQueriesMap != null) {
			modelQueriesMap.remove(mQ.getId());
		}
	}

	/**
	 * decides if the model should be cachable as part of the other properties/flags.
	 * 
	 * @return whether the model should be cachable
	 */
	public boolean isCacheable() {
		Iterator<ModelQuery> itor = modelQueries.iterator();
		while (itor.hasNext()) {
			ModelQuery query = itor.next();
			// This is an identity test against Boolean.TRUE, so null counts as not cacheable, and
			// so does a distinct Boolean holding true. An empty query list counts as cacheable.
			if (query.getIsCacheable() != Boolean.TRUE) {
				return false;
			}
		}
		return true;
	}

}
