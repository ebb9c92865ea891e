/*
 * Carries caching settings: whether to cache, whether to cache forever, and two durations, one
 * until refresh and one until stale, each with a display value and a multiplier string. The
 * accessors do no checking or conversion. Nothing here ties a display value and its multiplier to
 * the matching duration, so keeping them consistent is up to the caller.
 */
package com.ralnoro.bi.dashboard.domain;

public class TimingCacheDirective extends DomainObject
{
   private static final long serialVersionUID = 1L;

   /**
    * Both flags default to false when their setters are never called.
    */
   boolean shouldCache;
   boolean cacheForever;
   /**
    * Both durations start at -1 and the getters return that unchanged until a setter runs, so
    * callers must tell this unset case apart from a real duration.
    */
   long cachTimeUntilRefresh = -1;
   long cachetimeUntilStale  = -1;

   /**
    * The display values also start at -1, while the two multiplier strings start null.
    */
   double cacheDisplayValueForRefresh  = -1;
   double cacheDisplayValueForStale    = -1;
   
   String cacheDisplayMultiplierForRefresh;
   String cacheDisplayMultiplierForStale;

   public void setShouldCache(boolean shouldCache)
   {
      this.shouldCache = shouldCache;
   }

   public boolean getShouldCache()
   {
      return shouldCache;
   }

   public void setCacheForever(boolean val)
   {
      cacheForever = val;
   }

   public boolean getCacheForever()
   {
      return cacheForever;
   }

   public void setCacheTimeUntilRefresh(long timeUntilRefresh)
   {
      cachTimeUntilRefresh = timeUntilRefresh;
   }

   public long getCacheTimeUntilRefresh()
   {
      return cachTimeUntilRefresh;
   }

   public void setCacheTimeUntilStale(long timeUntilStale)
   {
      cachetimeUntilStale = timeUntilStale;
   }

   public long getCacheTimeUntilStale()
   {
      return cachetimeUntilStale;
   }

   public void setCacheDisplayValueForRefresh(double val)
   {
      cacheDisplayValueForRefresh = val;
   }

   public double getCacheDisplayValueForRefresh()
   {
      return cacheDisplayValueForRefresh;
   }
   
   public void setCacheDisplayValueForStale(double val)
   {
      cacheDisplayValueForStale = val;
   }

   public double getCacheDisplayValueForStale()
   {
      return cacheDisplayValueForStale;
   }
   
   public void setCacheDisplayMultiplierForRefresh(String multiplier)
   {
      cacheDisplayMultiplierForRefresh = multiplier;
   }

   public String getCacheDisplayMultiplierForRefresh()
   {
      return cacheDisplayMultiplierForRefresh;
   }

   public void setCacheDisplayMultiplierForStale(String multiplier)
   {
      cacheDisplayMultiplierForStale = multiplier;
   }

   public String getCacheDisplayMultiplierForStale()
   {
      return cacheDisplayMultiplierForStale;
   }
}
