/*
 * Holds caching rules for an item: whether to cache, whether to cache forever, and refresh and
 * stale times kept either as milliseconds or as a display value with a unit. Each timing setter
 * clears an init flag, and the next timing getter runs init, which normalizes the stored
 * milliseconds and recomputes them from the display value and unit when both are usable.
 * Directives compare by their stale time, with unset times sorting first.
 */
package com.ralnoro.bi.dashboard.cache;

import com.ralnoro.bi.dashboard.common.BaseFrameworkEntity;

public class TimingCacheDirective implements BaseFrameworkEntity, CacheDirective {

    private static final long serialVersionUID = 1L;

    /**
     * Time units for display values; isValid and getEnum match text ignoring case, e.g. "hours"
     * gives HOURS, while null or unknown text gives false or null.
     */
    public static enum MULTIPLIER {
        SECONDS("SECONDS"), MINUTES("MINUTES"), HOURS("HOURS"), DAYS("DAYS");

        private String _multiplier;

        MULTIPLIER(String multiplier) {
            _multiplier = multiplier;
        }

        public String getText() {
            return _multiplier;
        }

        public static boolean isValid(String text) {
            return (text != null) && (SECONDS.getText().equalsIgnoreCase(text) || MINUTES.getText().equalsIgnoreCase(text) ||
                    HOURS.getText().equalsIgnoreCase(text) || DAYS.getText().equalsIgnoreCase(text));
        }

        public static MULTIPLIER getEnum(String text) {

            if (text == null) {
                return null;
            }

            if (SECONDS.getText().equalsIgnoreCase(text)) {
                return SECONDS;
            } else if (MINUTES.getText().equalsIgnoreCase(text)) {
                return MINUTES;
            } else if (HOURS.getText().equalsIgnoreCase(text)) {
                return HOURS;
            } else if (DAYS.getText().equalsIgnoreCase(text)) {
                return DAYS;
            }

            // Unknown text yields null rather than the exception valueOf would throw.
            return null;
        }
    }

    /**
     * False after any timing setter, so the next timing getter recomputes the milliseconds.
     */
    boolean isInit = false;
    boolean shouldCache = true;
    boolean cacheForever = false;
    /**
     * -1 means unset; init turns any non-positive value into 0.
     */
    long timeUntilRefresh = -1L;
    long timeUntilStale = -1L;
    /**
     * A non-positive display value is ignored by init, leaving the millisecond field in charge.
     */
    double displayValForRefresh = -1.0;
    MULTIPLIER multiplierForRefresh = null;
    double displayValForStale = -1.0;
    MULTIPLIER multiplierForStale = null;

    /**
     * Writes the same field as setIsCacheable and leaves the init flag alone.
     */
    public void setShouldCache(boolean cacheable) {
        shouldCache = cacheable;
    }

    public boolean getShouldCache() {
        return shouldCache;
    }

    /**
     * Only stored; the timing calculations never read it.
     */
    public void setCacheForever(boolean forever) {
        cacheForever = forever;
    }

    public boolean getCacheForever() {
        return cacheForever;
    }

    public void setCacheTimeUntilRefresh(long timeUntilRefresh) {
        // Cleared so the next getter reapplies init; a positive display value with a unit set
        // earlier still overrides this value there.
        isInit = false;
        this.timeUntilRefresh = timeUntilRefresh;
    }

    /**
     * Lazily normalized, e.g. -1 with no display value comes back as 0.
     */
    public long getCacheTimeUntilRefresh() {
        if (!isInit) {
            init();
        }
        return timeUntilRefresh;
    }

    public void setCacheTimeUntilStale(long timeUntilStale) {
        isInit = false;
        this.timeUntilStale = timeUntilStale;
    }

    public long getCacheTimeUntilStale() {
        if (!isInit) {
            init();
        }
        return timeUntilStale;
    }

    public void setCacheDisplayValueForRefresh(double val) {
        isInit = false;
        this.displayValForRefresh = val;
    }

    public double getCacheDisplayValueForRefresh() {
        if (!isInit) {
            init();
        }
        return displayValForRefresh;
    }

    public void setCacheDisplayValueForStale(double val) {
        isInit = false;
        this.displayValForStale = val;
    }

    public double getCacheDisplayValueForStale() {
        if (!isInit) {
            init();
        }
        return displayValForStale;
    }

    public void setCacheDisplayMultiplierForRefresh(MULTIPLIER multiplier) {
        isInit = false;
        this.multiplierForRefresh = multiplier;
    }

    public MULTIPLIER getCacheDisplayMultiplierForRefresh() {
        if (!isInit) {
            init();
        }
        return multiplierForRefresh;
    }

    public void setCacheDisplayMultiplierForStale(MULTIPLIER multiplier) {
        isInit = false;
        this.multiplierForStale = multiplier;
    }

    public MULTIPLIER getCacheDisplayMultiplierForStale() {
        if (!isInit) {
            init();
        }
        return multiplierForStale;
    }

    /**
     * A positive display value with a unit overrides the stored milliseconds; otherwise a positive
     * stored time is kept, and a non-positive one becomes 0. E.g.
     * 1.5 HOURS gives 5400000 ms.
     */
    private void init() {

        // Runs before the overrides below, so an override replaces the normalized value; e.g. -1
        // becomes 0.
        timeUntilRefresh = (timeUntilRefresh > 0) ? timeUntilRefresh : 0;
        timeUntilStale = (timeUntilStale > 0) ? timeUntilStale : 0;

        if (displayValForRefresh > 0) {
            // Zero when the unit is null, in which case the stored time is kept.
            final long newRefresh = calculateMillis(displayValForRefresh, multiplierForRefresh);
            if (newRefresh > 0) {
                timeUntilRefresh = newRefresh;
            }
        }

        if (displayValForStale > 0) {
            final long newStale = calculateMillis(displayValForStale, multiplierForStale);
            if (newStale > 0) {
                timeUntilStale = newStale;
            }
        }

        // Set last; getters skip init until another timing setter clears it.
        isInit = true;
    }

    /**
     * Alias of getShouldCache over the same field.
     */
    public boolean getIsCacheable() {
        return shouldCache;
    }

    public void setIsCacheable(boolean cacheable) {
        shouldCache = cacheable;
    }


    /**
     * Orders directives by their time until stale; an unset (non-positive)
     * time sorts first.
     */
    public int compareTo(CacheDirective other) {

        // Null or a different directive type sorts this directive after it.
        if ((other == null) || !(other instanceof TimingCacheDirective)) {
            return 1;
        }

        TimingCacheDirective otherDirective = (TimingCacheDirective) other;
        long otherStale = otherDirective.getCacheTimeUntilStale();
        long thisStale = getCacheTimeUntilStale();

        // Both sides are read through the getter, so any pending init() is applied.
        if (thisStale <= 0) {
            // A non-positive staleness is treated as not set.
            if (otherStale <= 0) {
                // Both unset: equal.
                return 0;
            } else {
                // Only this one unset: it sorts first.
                return -1;
            }
        } else {
            if (otherStale <= 0) {
                // Only the other unset: this one sorts after it.
                return 1;
            }
            // Both set: ascending by milliseconds, e.g. 60000 against 3600000 gives -1.
            return (thisStale > otherStale) ? 1 : ((thisStale < otherStale) ? -1 : 0);
        }
    }

    /**
     * Converts a display value and unit to milliseconds, rounded to the nearest; zero for a
     * non-positive value or a null unit.
     */
    private long calculateMillis(double val, MULTIPLIER multiplier) {

        if ((val <= 0) || (multiplier == null)) {
            return 0L;
        }

        if (multiplier == MULTIPLIER.SECONDS) {
            // E.g. 2.5 SECONDS gives 2500.
            return Math.round(val * 1000);
        }

        if (multiplier == MULTIPLIER.MINUTES) {
            return Math.round(val * 60 * 1000);
        }

        if (multiplier == MULTIPLIER.HOURS) {
            return Math.round(val * 60 * 60 * 1000);
        }

        // Only DAYS reaches here; e.g. 0.5 DAYS gives 43200000.
        return Math.round(val * 24 * 60 * 60 * 1000);
    }
}
