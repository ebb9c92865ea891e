package com.ralnoro.bi.dashboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides a default aggregator for a list of property IDs.
 * 
 *
 */
public class DefaultAggregator extends Aggregator {

	/**
	 * Kept as given, not copied; the caller's list is shared.
	 */
	List<String> groupByPropertyIds = null;

	/**
	 * constructor.
	 * 
	 * @param groupByPropertyIds that make up the aggreagation
	 */
	public DefaultAggregator(List<String> groupByPropertyIds) {
		super();
		this.groupByPropertyIds = groupByPropertyIds;
	}
	
	@Override
	public List<String> getGroupByPropertyIds() {
		return groupByPropertyIds;
	}
	
	@Override
	public List<String> getAggFunctionsForProperty(String propId) {
		List<String> aggFcns = new ArrayList<String>();
		// A new list on each call, so callers may change it; it is always just AVG whatever the
		// property.
		aggFcns.add("AVG");
		return aggFcns;
	}

	@Override
	public String getAggFunctionForId(String id) {
		// Every id aggregates by average.
		return "AVG";
	}
	
}
