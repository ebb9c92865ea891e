package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request for an indicator model, also used as a cache key. It resolves parameters from its own
 * recorded values first and falls back to the wrapped resolver.
 */
public class ModelRequest implements ParamResolver, Serializable
{

  private static final long serialVersionUID = 1L;
  
  private ParamResolver paramResolver = null;
    private IndicatorModelConfig modelConfig = null;
    private TimingCacheDirective directive = null;
    /**
     * Name-keyed lookup of recorded parameters. A later value with the same name replaces the
     * earlier one here.
     */
    private Map<String, ParamNameValue> paramNameValueMap = new HashMap<String, ParamNameValue>();
    // use both a Map and a list. Since Map is faster, we should use Map in most cases.
    // but in certain situations, we still need a list to contain ordered ParamNameValues
    List<ParamNameValue> paramNameValueList = null;

    /**
     * Both timestamps start at construction time, so a new request is neither stale nor due for
     * refresh until the directive's intervals pass.
     */
    private long lastRefreshedTime = 0;
    private long lastHitTime = 0;

    public ModelRequest(ParamResolver paramResolver, IndicatorModelConfig modelConfig, 
            TimingCacheDirective directive)
    {
        this.paramResolver = paramResolver;
        this.modelConfig = modelConfig;
        this.directive = directive;
        
        this.lastHitTime = this.lastRefreshedTime = System.currentTimeMillis();
    }
    
    public boolean directiveExist()
    {
    	return this.directive != null;
    }
    
    /**
     * Drops the live resolver so a key stored in a cache keeps only its recorded parameters. After
     * this call, names that were never recorded resolve to null.
     */
    public void prepareAsCacheKey()
    {
        this.paramResolver = null;
    }
    
    public long getLastRefreshedTime()
    {
        return lastRefreshedTime;
    }

    public long getLastHitTime()
    {
        return lastHitTime;
    }
      
    public void markRefreshed()
    {
        lastRefreshedTime = System.currentTimeMillis();
    }
    
    public void markHit()
    {
        lastHitTime = System.currentTimeMillis();
    }

    /**
     * Stale when there is no directive or the stale time is -1. Otherwise it is stale once that
     * many milliseconds pass after the last hit, unless the entry is cached forever. For example,
     * a hit at 1000 with a stale time of 500 is stale from 1500 on.
     */
    public boolean isStale()
    {
        if(this.directive == null)
        {
            return true;
        }
        else if(this.directive.getCacheForever())
        {
            return false;
        }
        
        long staleL = this.directive.getCacheTimeUntilStale();
        if(staleL == -1)
        {
            return true;
        }
        
        return (this.lastHitTime + staleL <= System.currentTimeMillis());
    }

    /**
     * Measured from the last refresh, not the last hit. A missing directive or a refresh time of
     * -1 means it is always ready.
     */
    public boolean isReadyForRefresh()
    {
        if(this.directive == null)
        {
            return true;
        }
        
        long refreshL = this.directive.getCacheTimeUntilRefresh();
        
        if(refreshL == -1)
        {
            return true;
        }

        return (this.lastRefreshedTime + refreshL <= System.currentTimeMillis());
    }

 
    /**
     * A stale time of 0 or -1 makes the request uncacheable unless the directive caches forever.
     */
    public boolean isCacheable()
    {           
        return (this.directive != null && this.directive.getIsCacheable() && 
                (this.directive.getCacheForever() || this.directive.getCacheTimeUntilStale() > 0));
    }

    public IndicatorModelConfig getModelConfig()
    {
        return this.modelConfig;
    }
    
    /*
     * At this moment, only the model config and params are considered in the equality check
     */
    public boolean equals (Object o)
    {
    	if(o == null || !(o instanceof ModelRequest))
    	{
    		return false;
    	}

    	ModelRequest someObj = (ModelRequest)o;
    	
    	if(this.modelConfig == null)
    	{
    		return someObj.getModelConfig() == null;
    	}
    	
    	if(someObj.getModelConfig() == null)
    	{
    		return false;
    	}
    	
    	ObjectLocation thisModelConfigLocation = this.modelConfig.getLocation(); 
    	ObjectLocation thatModelConfigLocation = someObj.getModelConfig().getLocation();
    	
    	// A null location and an isNull location count as equal. In that case the parameters and
    	// timestamp are never compared.
    	if(thisModelConfigLocation == null || thisModelConfigLocation.isNull())
    	{
    		return (thatModelConfigLocation == null || thatModelConfigLocation.isNull());
    	}
    	else if(!thisModelConfigLocation.equals(thatModelConfigLocation))
    	{
    		return false;
    	}

    	// need to check more than one situation
    	List<ParamNameValue> paramList = null;
    	ParamResolver someParamResolver = null;
    	
    	// if this.pnvList is filled, that means .this has params resolved
    	// so we should use her as the source and compare to unresolved
    	if(this.paramNameValueList != null)
    	{
    		paramList = this.paramNameValueList;
    		someParamResolver = someObj;
    	}
    	else // the paramList for this is empty because there was no param resolver before inserting in the cache
    	{   // so we use .that as the source for resolved params.
    		paramList = someObj.getParamsUsedInRequest();
    		someParamResolver = this;
    	}
    	
    	// With no recorded parameters on either side, only the location and timestamp decide
    	// equality.
    	if(paramList != null)
    	{
	    	// now we have the param list, look up values in someObj as well
	    	for(ParamNameValue paramNameValue : paramList)
	    	{
	    		String thisVal = paramNameValue.getValue();
	    		String otherVal = someParamResolver.resolveParameter(paramNameValue.getName());
	    		
	    		if(thisVal == null)
	    		{
	    			if(otherVal != null)
	    			{
	    				return false;
	    			}
	    		}
	    		else if(otherVal == null)
	    		{
	    			return false;
	    		}
	    		else if(!thisVal.equals(otherVal))
	    		{
	    			return false;
	    		}
	    	}
    	}

    	// Uses the same three checks as equals: null config gives 0, null location gives 1,
    	// otherwise the timestamp, so equal objects hash alike.
    	return this.modelConfig.getTimestamp() == someObj.getModelConfig().getTimestamp();
    }
    
    public int hashCode()
    {
    	if(this.modelConfig == null)
    	{
    		return 0; // hashcode == 0
    	}
    	
    	if(this.modelConfig.getLocation() == null || this.modelConfig.getLocation().isNull())
    	{
    		return 1;
    	}
    	
    	// Only the low 32 bits of the timestamp are kept.
    	return (int)this.modelConfig.getTimestamp();
    }
    
    /**
     * Returns null when there is no config id, so callers must allow a null result.
     */
    public String toString()
    {
    	// just use id 
    	String retStr = this.modelConfig != null ? this.modelConfig.getId() : null;
    	
    	if(retStr == null)
    	{
    		return null;
    	}
    	
    	if(this.paramNameValueList != null)
    	{
	    	// append param name value list
	    	for(ParamNameValue paramNameVal : this.paramNameValueList)
	    	{
	    		retStr += " " + paramNameVal.getName() + "=" + paramNameVal.getValue() + ";";
	    	}
    	}

    	return retStr;
    }
    
    public String resolveParameter(DashboardParam dParam)
    {
    	return dParam == null ? null : resolveParameter(dParam.getSourceLookup());
    }
    
    public String resolveParameter(String param)
    {
    	if(param == null)
    	{
    		return null;
    	}
    	
    	ParamNameValue pnv = this.paramNameValueMap.get(param);

    	if(pnv != null)
    	{
    		return pnv.getValue();
    	}

    	return this.paramResolver == null ? null : this.paramResolver.resolveParameter(param);
    }
    
    public boolean hasMultipleValues(String param)
    {
    	return false; // no m/p vals possible at this stage for base param
    }
    
    public List<String> resolveParameters(String param)
    {
    	return null;
    }

	public ParamResolver getParamResolver() {
		return this.paramResolver;
	}
	
	/**
	 * Entries with a null name are ignored. The list keeps first-insertion order and skips entries
	 * that are already present.
	 */
	public void addParamUsedInRequest(ParamNameValue paramNameValue)
	{
		if(paramNameValue.getName() != null)
		{
			this.paramNameValueMap.put(paramNameValue.getName(), paramNameValue);
			
			if(paramNameValueList == null)
			{
				this.paramNameValueList = new ArrayList<ParamNameValue>();
			}
			
			if(!this.paramNameValueList.contains(paramNameValue))
			{
				this.paramNameValueList.add(paramNameValue);
			}
		}		
	}
	
	/**
	 * Callers get a copy, so changing the returned list does not change this request.
	 */
	public List<ParamNameValue> getParamsUsedInRequest()
	{
		if(this.paramNameValueList == null)
		{
			return null;
		}
		
		// copy the array before sending out
		return new ArrayList<ParamNameValue>(this.paramNameValueList);
	}

    /**
     * Returns the map of parameter names as keys and their name/value pairs as values
     */
	public Map<String, ParamNameValue> getParamNameValueMap()
	{
		return this.paramNameValueMap;
	}

    public boolean isAllValue(String param)
    {
        return false;
    }
}
