package com.ralnoro.bi.dashboard.alert;

import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.indicator.IndicatorConfig;
import com.ralnoro.bi.dashboard.range.Range;

import java.util.Iterator;
import java.util.List;

/**
 * Class definition describing an indicator configuration that is eligible
 * for alerting.
 *
 */

public class AlertCandidate 
{

	//
	// The location of the indicator configuration that potentially requires
	// alerting.
	//
	ObjectLocation indicatorConfigLocation = null;
	
	//
	// The location of the indicator definition underlying the above indicator
	// configuration.
	//
	ObjectLocation indicatorDefLocation = null;
	
	//
	// The locations of the range objects corresponding to the ranges associated
	// with the above indicator configuration.
	//
	ObjectLocation[] rangeLocations = null;
	
	//
	// The location of the indicator model configuration corresponding to 
	// the above indicator configuration, if it exists (may be null).
	//
	ObjectLocation indicatorModelConfigLocation = null;
	
	String indicatorId = null;
	 
	/**
	 * Constructs an AlertCandidate object, which represents an indicator 
	 * configuration that is eligible for alerting.
	 * 
	 * @param config An IndicatorConfig object for which notifications may 
	 * be registered.
	 */
	public 
	AlertCandidate(IndicatorConfig config) 
	{
				
		indicatorConfigLocation = config.getLocation();
		indicatorDefLocation = config.getIndicatorDefinitionLocation();		
		
		// Without ranges, rangeLocations stays null and no empty array is made. Callers must check
		// for null.
		List<Range> ranges = config.getRanges();
		if (ranges != null)
		{
			int numRanges = ranges.size();
			rangeLocations = new ObjectLocation[numRanges];
			Iterator itor = ranges.iterator();
			for (int i=0; i<numRanges; i++)
			{
				// The iterator is driven by the size taken up front, so the array index and the
				// list order stay in step.
				Range range = (Range)itor.next();
				// A null range leaves a null slot in the array, so the array always has the same
				// length as the list.
				if (range != null)
				{
				    rangeLocations[i] = range.getRangeDefinitionLocation();
				}
			}
		}
		
		//
		// The indicator definition of the config object may be null; in that
		// case no model configuration location and no indicator id are kept.
		//
		if (config.getIndicatorDefinition() != null)
		{
		    indicatorModelConfigLocation = config.getIndicatorModelConfigLocation();
		    // The definition is fetched a second time here and must still be non-null for getId to
		    // be reached.
		    indicatorId = config.getIndicatorDefinition().getId();
		}
		
	}

	public ObjectLocation 
	getIndicatorConfigLocation() 
	{
		return indicatorConfigLocation;
	}

	public ObjectLocation 
	getIndicatorDefLocation() 
	{
		return indicatorDefLocation;
	}

	public ObjectLocation[] 
	getRangeLocations() 
	{
		return rangeLocations;
	}
	
	public ObjectLocation 
	getIndicatorModelConfigLocation() 
	{
		return indicatorModelConfigLocation;
	}
	
	public String getIndicatorId()
	{
		return indicatorId;
	}
}
