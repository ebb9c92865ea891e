package com.ralnoro.bi.dashboard.cache;

/**
 * This class provides cache control to a class that uses the
 * CacheManager.  The client should set at most the the time until the stale time of 
 * the cache.  The refresh time can also be used
 * to defer a refresh of the cache to sometime in the future. 
 * There are two kinds of time values maintained in this class.
 * The first kind of time value is a Long value that represents a (relative)
 * time in milliseconds. 
 * The second kind of time value is a Double value and a String identifying
 * the unit of time.  By default, this class converts the later expression to
 * the first kind and maintains both state values independently (as needed). 
 * The object by default is noncacheable.
 * For this cache can hold objects forever a cacheForever flag must be set.
 * <P> Intended to be used to control caches that use the last touch algorithm for determining 
 * the time since the last touch.  This class provides time to refresh and time to stale attributes. 
 * It is the cache's clients responsibility for setting this cache's attributes and marking
 * cacheable objects noncacheble (or uncacheing them). A cache should not cache items whose
 * time like to live have expired. 
 
 * </P>
 */
public class TimingCacheDirective implements CacheDirective
{
  // allowable cache value multipliers
  public final static String MULTIPLIER_SECONDS =    "SECONDS";
  public final static String MULTIPLIER_MINUTES =    "MINUTES";
  public final static String MULTIPLIER_HOURS =      "HOURS";
  public final static String MULTIPLIER_DAYS =       "DAYS";


  /**
   * Null means the cacheable state is unset. getIsCacheable and getShouldCache read this same
   * field.
   */
  Boolean shouldCache = null; 

  /**
   * Null until it is set directly or derived from the display value and multiplier for refresh.
   */
  Long timeUntilRefresh = null;
  Long timeUntilStale = null;
  Boolean cacheForever = Boolean.FALSE;


  /**
   * The display value and multiplier are kept alongside the milliseconds. Either setter recomputes
   * milliseconds once both are present.
   */
  Double displayValForRefresh = null;
  String multiplierForRefresh = null; 


  Double displayValForStale = null;
  String multiplierForStale = null;

  /* (non-Javadoc)
   * @see com.ralnoro.bi.dashboard.cache.CacheDirective#getIsCacheable()
   * This getter is an alias for getShouldCache.
   */
  public Boolean getIsCacheable()
  {
    return shouldCache;
  }

  /* (non-Javadoc)
   * @see com.ralnoro.bi.dashboard.cache.CacheDirective#setIsCacheable(Boolean)
   * This setter is an alias for setShouldCache
   */
  public void setIsCacheable(Boolean b)
  {
    shouldCache = b;
  }

  public Boolean getShouldCache()
  {
    return shouldCache;
  }

  public void setShouldCache(Boolean b)
  {
    shouldCache = b;
  }

  public void setCacheForever( Boolean b )
  {
    cacheForever = b;
  }

  /**
   * The argument is ignored; this getter simply returns the flag.
   */
  public Boolean getCacheForever( Boolean b )
  {
    return cacheForever;
  }


  public Double getCacheDisplayValueForRefresh()
  {
    return this.displayValForRefresh; 
  }

  public void setCacheDisplayValueForRefresh(Double val)
  {
    displayValForRefresh = val;
    // setting display value will recalculte time to refresh 
    Long newRefresh = calculateMillis(displayValForRefresh, multiplierForRefresh ); 
    // If either the value or the multiplier is still missing or unknown, the previous millisecond
    // value is kept.
    this.timeUntilRefresh = (newRefresh == null) ? this.timeUntilRefresh : newRefresh;
  }

  public String getCacheDisplayMultiplierForRefresh()
  {
    return this.multiplierForRefresh; 
  }

  public void setCacheDisplayMultiplierForRefresh(String multiplier)
  {
    this.multiplierForRefresh = multiplier; 
    // setting display multiplier will recalculte time to refresh 
    Long newRefresh = calculateMillis(displayValForRefresh, multiplierForRefresh ); 
    this.timeUntilRefresh = (newRefresh == null) ? this.timeUntilRefresh : newRefresh;
  }


  public Double getCacheDisplayValueForStale()
  {
    return this.displayValForStale; 
  }

  public void setCacheDisplayValueForStale(Double val)
  {
    displayValForStale = val;
    // setting display value will recalculte time to stale 
    Long newStale = calculateMillis(displayValForStale, multiplierForStale ); 
    this.timeUntilStale = (newStale == null) ? this.timeUntilStale : newStale;
  }

  public String getCacheDisplayMultiplierForStale()
  {
    return this.multiplierForStale; 
  }

  public void setCacheDisplayMultiplierForStale(String multiplier)
  {
    this.multiplierForStale = multiplier; 
    // setting display multiplier will recalculte time to stale 
    Long newStale = calculateMillis(displayValForStale, multiplier ); 
    this.timeUntilStale = (newStale == null) ? this.timeUntilStale : newStale;
  }

  public void setCacheTimeUntilRefresh(Long timeUntilRefresh)
  {
    this.timeUntilRefresh = timeUntilRefresh;
  }

  public Long getCacheTimeUntilRefresh()
  {
    // The value is computed lazily on first read when only display values were given, and may stay
    // null.
    if( this.timeUntilRefresh == null )
      this.timeUntilRefresh = 
        calculateMillis( this.displayValForRefresh, this.multiplierForRefresh );

    return this.timeUntilRefresh;
  }

  public void setCacheTimeUntilStale(Long timeUntilStale)
  {
    this.timeUntilStale = timeUntilStale;
  }

  public Long getCacheTimeUntilStale()
  {
    if( this.timeUntilStale == null )
      this.timeUntilStale = 
        calculateMillis( this.displayValForStale, this.multiplierForStale );

    return this.timeUntilStale;
  }

  /**
   * The multiplier must match one of the MULTIPLIER_ constants exactly, including case. For
   * example, 1.5 MINUTES gives 90000 ms and 2 HOURS gives 7200000 ms.
   */
  private Long calculateMillis( Double val, String multiplier )
  {
    if( val == null || multiplier == null )
      return null;
    if( multiplier.equals(MULTIPLIER_SECONDS) )
    {
      return new
      Long(Math.round( val.doubleValue() * 1000) );
    }
    if( multiplier.equals(MULTIPLIER_MINUTES) )
    {
      return new
      Long(Math.round( val.doubleValue() * 60 * 1000 ));
    }
    if( multiplier.equals(MULTIPLIER_HOURS) )
    {
      return new
      Long(Math.round(val.doubleValue() * 60 * 60 * 1000) );
    }
    if( multiplier.equals(MULTIPLIER_DAYS) )
    {
      return new
      Long(Math.round(val.doubleValue() * 24 * 60 * 60 * 1000) );
    }
    // unable to detect multiplier 
    return null;
  }


  /* 
   * This method will order cacheDirectives by their timeUntilStale.
   * The method does not account for the cacheForever directives; 
   * directives with a null TimeUntilStale sort after those that have one.
   */
  public int compareTo(CacheDirective other)
  {
    if( other == null || !(other instanceof TimingCacheDirective) )
      return -2;

    TimingCacheDirective otherDirective = (TimingCacheDirective) other;
    Long otherStale = otherDirective.getCacheTimeUntilStale();

    // This reads this object's field directly but reads the other directive through its lazy
    // getter, so a value not yet derived on this side can be treated as null.
    if( this.timeUntilStale == null && otherStale == null )
      return 0;      
    // -2 is returned for a mismatched type. A null on only one side sorts after the set value.
    if( this.timeUntilStale == null )
      return 1;
    if( otherStale == null )
      return -1;


    return this.timeUntilStale.compareTo(otherStale);

  }
}
