package com.ralnoro.bi.dashboard.model;

import com.ralnoro.bi.dashboard.cache.CacheBindingEvent;
import com.ralnoro.bi.dashboard.cache.CacheBindingListener;
import com.ralnoro.bi.dashboard.cache.TimingCacheDirective;
import com.ralnoro.bi.dashboard.param.DashboardParam;
import com.ralnoro.bi.dashboard.param.ParamNameValue;
import com.ralnoro.bi.dashboard.param.ParamResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a request made to get some model values.
 * Models come from a given source, and the model request wraps together
 * all that is needed to get data from some factory, such as a 
 * 'query' template, along with the parameter values to pass through and their
 * relation to the data source.
 *
 */
public class ModelRequest implements ParamResolver,CacheBindingListener{
    
    
    IndicatorModelConfig modelConfig = null;
    long originateTime = 0;
    TimingCacheDirective directive = null;
    HashMap paramNameValueMap = new HashMap();
    ArrayList paramNameValueList = null;
    private ParamResolver paramResolver = null;
    
    
    /**
     * 
     * @param parameterResolver
     * @param modelConfig
     * @param directive
     */
    public ModelRequest(ParamResolver parameterResolver, IndicatorModelConfig modelConfig,  TimingCacheDirective directive){
        this.modelConfig = modelConfig;
        // The creation time is the base for every staleness and refresh calculation below.
        this.originateTime = System.currentTimeMillis();
        this.directive = directive;
        this.paramResolver = parameterResolver;
    }
    
    /**
     * Called right before this is going into being used as a cache key.
     * This allows extensions of this class to remove stateful information
     * that has changed long after the actual request was made.
     * 
     */
    public void prepareAsCacheKey(){
        // Dropping the resolver means a key kept in the cache answers only from the recorded
        // parameters, not from live resolution.
        paramResolver = null;
    }
    
    /**
     * Gets the time in millis that this ModelRequest was created upon.
     */
    public long getOriginateTime(){
        return originateTime;
    }
    public void updateOriginateTime(long time){
        this.originateTime = time;
    }
    
    /**
     * Check for staleness.
     * The staleness time represents
     * how long after which actually retrieving the data should be done.
     * 
     * @return true if this is after the staleness time, or if no staleness time is set
     */
    public boolean isStale(){
       Long staleL = directive.getCacheTimeUntilStale();
       if(staleL == null){
           return true;
       }
       long stale = staleL.longValue();
       long curTime = System.currentTimeMillis();
       long staleTime = originateTime + stale;
       boolean staleB = staleTime < curTime;
       return staleB;
    }
    /**
     * May be negative once the stale time has passed. Returns 0 when no interval is set, even
     * though isStale reports true then.
     */
    public long getTimeUntilStale(){
         Long staleL = directive.getCacheTimeUntilStale();
        if (staleL == null) {
            return 0;
        } else {
            long curTime = System.currentTimeMillis();
            long staleTime = originateTime + staleL.longValue();
            long timeUntilStale = staleTime - curTime;
            return timeUntilStale;
        }
    }
    /**
     * Time left until the request is ready for refresh.
     * 
     * @return millis until the refresh time, or 0 if no refresh time is set
     */
    public long getTimeUntilReadyForRefresh(){
        Long refreshL = directive.getCacheTimeUntilRefresh();
        if (refreshL == null) {
            return 0;
        } else{
            long curTime = System.currentTimeMillis();
            long refreshTime = originateTime + refreshL.longValue();
            long timeUntilRefresh = refreshTime - curTime;
            return timeUntilRefresh;
        }
    }
    
    public long getRequestTime() {
        return originateTime;
    }
    
    /**
     * With no refresh interval the request is always ready for refresh.
     */
    public boolean isReadyForRefresh(){
       Long refreshL = directive.getCacheTimeUntilRefresh();
       if(refreshL == null){
           return true;
       }
       long refresh = refreshL.longValue();
       long curTime = System.currentTimeMillis();
       long refreshTime = originateTime + refresh;
       boolean refreshB = refreshTime < curTime;
       return refreshB;
    }
    
    /**
     * Determine if the final resulting DataSet is cacheable.
     */
    public boolean isCacheable(){
        if (directive != null){
            if(directive.getCacheTimeUntilStale() != null){
                return true;
            }
        } 
        return false;
    }
    
    public IndicatorModelConfig getModelConfig() {
        return modelConfig;
    }
    
    /**
     * The ModelRequest equals is based on:
     * - modelConfig id & timestamp must be equal
     * - the parameters used during the request must be equal.
     * 
     * Here's how notNulls must behave. For each:
     * - null=null --> true
     * - null=notNull --> false
     * - notNull=null --> false
     * - notNull=notNull --> same kind of equals.
     */
    @Override
    public boolean equals(Object o){
        if(o == null){
            return false;
        }
        if(!(o instanceof ModelRequest)){
            return false;
        }
        ModelRequest someObj = (ModelRequest) o;
        
        if(modelConfig == null){
            return someObj.getModelConfig() == null;
        }else{
            //this must not be null....
            if(someObj.getModelConfig() == null){
                return false;
            }
            
            String thisModelConfigId = modelConfig.getId();
            String thatModelConfigId = someObj.getModelConfig().getId();
            // With a null id on this side the method returns here, so the parameters and timestamp
            // are never compared.
            if(thisModelConfigId == null){
                //This means that if that is some value then this is false
                // and if both are null, it's true
                return thatModelConfigId == null;
            }
            
            if(!thisModelConfigId.equals(thatModelConfigId)){
                //if they're both not null they might have different id,
                //so this is false. if they're the same, move forward
                return false;
            }//else they were the same, move forward
            
            
            
            
            //If this has paramNameValueList, then just use it
            //else get from that
            List paramList = null;
            ParamResolver someParamResolver = null;
            
            // Only one side's recorded parameters are compared, each checked against the other
            // side's resolver. A parameter recorded only on the other side is ignored, so equality
            // is not always symmetric.
            if(paramNameValueList != null){
                paramList = paramNameValueList;
                someParamResolver = someObj;
            }else{
                paramList = someObj.getParamsUsedInRequest();
                someParamResolver = this;
            }
            
            if(paramList != null){
                Iterator itor = paramList.iterator();
                while(itor.hasNext()){
                    ParamNameValue paramNameValue = (ParamNameValue)itor.next();
                    String name = paramNameValue.getName();
                    String thisVal = paramNameValue.getValue();
                    
                    // The other request may fall back to its live resolver, unless
                    // prepareAsCacheKey cleared it.
                    String otherVal = someParamResolver.resolveParameter(name);
                    
                    if((thisVal == null && otherVal != null) ||
                            (thisVal != null && otherVal == null)){
                        return false;
                    }
                    
                    if(thisVal != null && !thisVal.equals(otherVal)){
                        return false;
                    }
                    if(otherVal != null && !otherVal.equals(thisVal)){
                        return false;
                    }
                }
            }
            //last comparison is the timestamp, by long
            long thisTimestamp = modelConfig.getTimestamp();
            long thatTimestamp = someObj.getModelConfig().getTimestamp();
            
            return (thisTimestamp == thatTimestamp);
        }
    }
    
    /**
     * Depends only on the config timestamp, in line with equals, which requires equal timestamps.
     * The long is truncated to an int.
     */
    @Override
    public int hashCode(){
        if(modelConfig == null){
            //this doesnt throw null pointers
            return 0;
        }else{
            long longCode = modelConfig.getTimestamp();
            return (int)longCode;
        }
    }
    
    
    
    @Override
    public String toString(){
        String retStr = null;
        
        // With no config or no config id the result is null, not a string.
        retStr = modelConfig != null ? modelConfig.getId() : null;
        
        if (retStr == null)
        {
            return null;
        }
        
        if(paramNameValueList != null){
            Iterator itor = paramNameValueList.iterator();
            while(itor.hasNext()){
                ParamNameValue paramNameVal = (ParamNameValue)itor.next();
                String name = paramNameVal.getName();
                String val = paramNameVal.getValue();
                retStr += " "+name+"="+val+";";
           }
        }
        return retStr;
    }

    public String resolveParameter(DashboardParam dParam)
    {
        if(dParam ==null){
            return null;
        }
        return resolveParameter(dParam.getSourceLookup());
    }
    
    /**
     * Values recorded for this request win over the wrapped resolver; that resolver is asked only
     * for names that were not recorded.
     */
    public String resolveParameter(String param) {
        if (param == null) {
            return null;
        } else{
            ParamNameValue pnv = (ParamNameValue)paramNameValueMap.get(param);
            if(pnv != null){
                return pnv.getValue();
            } else{
                if(paramResolver != null){
                    return paramResolver.resolveParameter(param);
                } else{
                    return null;
                }
            }
        }
    }
    /**
     * Entries without a name are ignored. A later value for the same name replaces the map entry,
     * but the list keeps both entries unless they are equal.
     */
    public void addParamUsedInRequest(ParamNameValue paramNameValue){
        if(paramNameValue.getName() != null){
            paramNameValueMap.put(paramNameValue.getName(), paramNameValue);
            if(paramNameValueList == null){
                paramNameValueList = new ArrayList();
            }
            if(!paramNameValueList.contains( paramNameValue)){
                paramNameValueList.add(paramNameValue);
            }
        }
    }
    public List getParamsUsedInRequest(){
        if(paramNameValueList==null){
            return null;
        }
        // A shallow copy, so callers can change the list without affecting this request; the
        // entries themselves are shared.
        return (List)this.paramNameValueList.clone();
    }
    
    
 
    
    /**This tells the indicatorModelManager that the associated 
     * modelConfig has become stale and that the 
     * next request needs to refresh the data.
     */
    public void cachedObjectStateChanged(CacheBindingEvent evt) {
        IndicatorModelManager mgr =  IndicatorModelManager.getInstance();
        mgr.forgetLastModelUpdateTime(modelConfig);
    }
    
}
