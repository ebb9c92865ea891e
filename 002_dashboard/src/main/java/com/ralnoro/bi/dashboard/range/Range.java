/*
 * Classifies a data point or typed value by walking the intervals of a range definition in list
 * order and returning the first interval whose bounds contain the value. The range definition and
 * the gauge appearance definition are fetched together through RangeManager from stored locations
 * and cached. The interval getters and setters, the name lookup and the timestamp lookup each
 * trigger that fetch on first use when a range definition location is set. Scope settings decide
 * which data points count, by comparing a point's trimmed group to the scope text, with ALL or a
 * null scope accepting every point.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.ObjectLocation;
import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.indicator.AnalyzeModelException;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.TypedValue;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A major component of the indicator that determines the color (or gauge
 * image) of the indicator. Intervals defined in the range are used to
 * analyze the primary Data Point value
 */
public class Range extends DashboardFrameworkEntity
{

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(Range.class);

	/**
	 * This is the container class used to hold scope text.
	 * 
	 * @see Range#setScope(SCOPE)
	 */
	public static enum SCOPE
	{
		PRIMARY ("PRIMARY"),
		SECONDARY ("SECONDARY"),
		/**
		 * ALL carries group text of its own, but isDataPointInScope never compares groups for ALL
		 * and accepts every point.
		 */
		ALL ("_AllDataPoints");

		private String _scope;

		SCOPE(String scope){
			_scope = scope;
		}

		public String getText() { return _scope; }

		public static boolean isValid(String text)
		{
			boolean isValid = false;

			if (text != null &&
					PRIMARY.getText().equalsIgnoreCase(text) ||
					SECONDARY.getText().equalsIgnoreCase(text) ||
					ALL.getText().equalsIgnoreCase(text))
			{
				isValid = true;
			}

			return isValid;
		}

		/**
		 * Matches ignoring case, so "primary" yields PRIMARY; null or unmatched text yields null,
		 * which the in-scope checks treat like ALL.
		 */
		public static SCOPE getEnum(String text)
		{
			SCOPE enumy = null;

			if (text == null)
				enumy = null;
			else if (PRIMARY.getText().equalsIgnoreCase(text))
				enumy = PRIMARY;
			else if (SECONDARY.getText().equalsIgnoreCase(text))
				enumy = SECONDARY;
			else if (ALL.getText().equalsIgnoreCase(text))
				enumy = ALL;

			return enumy;
		}
	}

	/**
	 * This is the container class used to hold sort direction text.
	 * 
	 * @see Range#setSortDirection(SORT_DIRECTION)
	 */
	public static enum SORT_DIRECTION
	{
		ASCENDING ("ASCENDING"),
		DESCENDING ("DESCENDING"),
		/**
		 * NONE carries null text; getEnum maps null input to NONE, while unmatched non-null text
		 * yields null.
		 */
		NONE ((String) null);

		private String _direction;

		SORT_DIRECTION(String direction){
			_direction = direction;
		}

		public String getText() { return _direction; }

		/**
		 * Null counts as valid because getEnum turns it into NONE; other text must match ASCENDING
		 * or DESCENDING, ignoring case.
		 */
		public static boolean isValid(String text)
		{
			boolean isValid = false;

			if (text == null ||
					ASCENDING.getText().equalsIgnoreCase(text) ||
					DESCENDING.getText().equalsIgnoreCase(text))
			{
				isValid = true;
			}

			return isValid;
		}

		public static SORT_DIRECTION getEnum(String text)
		{
			SORT_DIRECTION enumy = null;

			if (text == null)
				enumy = NONE;
			else if (ASCENDING.getText().equalsIgnoreCase(text))
				enumy = ASCENDING;
			else if (DESCENDING.getText().equalsIgnoreCase(text))
				enumy = DESCENDING;

			return enumy;
		}
	}

	public static final SCOPE DEFAULT_SCOPE = SCOPE.ALL;

	private String target;
	private String secondaryTarget;
	private SCOPE scope = SCOPE.ALL;
	private ObjectLocation gaugeAppearanceDefLocation = null;
	private ObjectLocation rangeDefinitionLocation = null;
	private RangeDefinition rangeDef = null; // Cached Range Definition instance
	private SORT_DIRECTION sortDirection = SORT_DIRECTION.NONE;
	private String rangeDisplayFormat = null;
	private GaugeAppearanceDef gaugeDef = null; // Cached GaugeAppearanceDef instance
	/**
	 * Starts as a default preferences instance; the copy constructor leaves the copy with its own
	 * fresh instance instead of the source's.
	 */
	private DynamicGaugePreferences dynamicGaugePrefs = new DynamicGaugePreferences();

    public Range()
	{
		super(true);
    }

    /**
     * Copy constructor. It will create a copy of the passed range object.
     *
     * @param rs  Reference to a range object.
     */
    public Range(Range rs)
    {
    	// Only identity, targets, scope, locations, display format and sort direction are copied,
    	// and the location objects are shared by reference. rangeDef and gaugeDef start null, so
    	// the copy fetches its own definitions from those locations on first use.
    	this();
    	this.setId(rs.getId());
        this.setName(rs.getName());
        this.target = rs.target;
        this.secondaryTarget = rs.secondaryTarget;
        this.scope = rs.scope;
        this.gaugeAppearanceDefLocation = rs.gaugeAppearanceDefLocation;
        this.rangeDefinitionLocation = rs.rangeDefinitionLocation;
        this.rangeDisplayFormat = rs.rangeDisplayFormat;
        this.sortDirection = rs.sortDirection;
    }

    /**
	 * the identifier of the primary target
     * @param target target identifier
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    /**
     * the identifier of the primary target
	 * @return String target identifier
     */
    public String getTarget()
    {
        return this.target;
    }

    /**
	 * the identifier of the secondary target
     * @param secondaryTarget target identifier
     */
    public void setSecondaryTarget(String secondaryTarget)
    {
        this.secondaryTarget = secondaryTarget;
    }

    /**
     * the identifier of the secondary target
	 * @return String target identifier
     */
    public String getSecondaryTarget()
    {
        return this.secondaryTarget;
    }

    public SCOPE getScope()
    {
        return scope;
    }

    public void setScope(SCOPE scope)
    {
        this.scope = scope;
    }

    public void setGaugeAppearanceDefLocation(ObjectLocation location)
	{
    	this.gaugeAppearanceDefLocation = location;
    }

    public ObjectLocation getGaugeAppearanceDefLocation()
	{
    	return this.gaugeAppearanceDefLocation;
    }

    public void setRangeDefinitionLocation(ObjectLocation location)
	{
    	this.rangeDefinitionLocation = location;
    }

    public ObjectLocation getRangeDefinitionLocation()
	{
    	return this.rangeDefinitionLocation;
    }

    public void setSortDirection(SORT_DIRECTION sortDirection)
    {
    	// A null argument is stored as NONE.
    	this.sortDirection = sortDirection != null ? sortDirection : SORT_DIRECTION.NONE;
    }

    public SORT_DIRECTION getSortDirection()
    {
        return this.sortDirection != null ? this.sortDirection : SORT_DIRECTION.NONE;
    }

	public void setRangeDisplayFormat(String format)
	{
		this.rangeDisplayFormat = format;
	}

	public String getRangeDisplayFormat()
	{
		return this.rangeDisplayFormat;
	}
	
	public void setDynamicGaugePreferences(DynamicGaugePreferences dynamicPrefs)
	{
		this.dynamicGaugePrefs = dynamicPrefs;
	}
	
	public DynamicGaugePreferences getDynamicGaugePreferences()
	{
		return this.dynamicGaugePrefs;
	}


    /**
     * Without a range definition location there is nothing to look up, so rangeDef stays null and
     * callers take their fallbacks: null intervals, a timestamp of -1, or a null name.
     */
    private void initRangeDef(DashboardContext ctx)
	{
    	if (rangeDefinitionLocation != null)
    	{
    		resolveRange(ctx);
    	}
    }

    /**
     * Each call fetches both definitions again and replaces the cached ones, even when they are
     * already set. If the fetch returns null, rangeDef stays null and the next lazy getter tries
     * again.
     */
    public void resolveRange(DashboardContext ctx)
	{
    	rangeDef = RangeManager.getInstance().getRangeDef(ctx, rangeDefinitionLocation);
    	gaugeDef = RangeManager.getInstance().getGaugeDef(ctx, gaugeAppearanceDefLocation);
    }

    public String getRangeDefName(DashboardContext ctx)
	{
    	if (rangeDef == null)
    	{
    		initRangeDef(ctx);
    	}

    	// Example: an unresolvable location gives its path as the name, a resolved definition
    	// gives its name for the context locale, and no location at all gives null.
    	return (rangeDef == null) ? (rangeDefinitionLocation == null ? null : rangeDefinitionLocation.getPath()) : rangeDef.getName(ctx.getLocale());
    }

    public long getRangeDefTimestamp(DashboardContext ctx)
	{
    	if (rangeDef == null)
    	{
    		initRangeDef(ctx);
    	}

    	// -1 means no range definition could be resolved.
    	return (rangeDef == null) ? -1 : rangeDef.getTimestamp();
    }

	/**
	 * @return boolean true if no interval has a non-numeric bound and at least
	 * one interval has a numeric bound; blank bounds are allowed.
	 */
    public boolean isRangeValid(DashboardContext ctx)
    {
		List<Interval> intervals = getIntervals(ctx);

		if (intervals == null)
			return false;

		int validRangeCount = 0;

		for (Iterator<Interval> i = intervals.iterator(); i.hasNext(); )
		{
			Interval interval = i.next();

			Interval.VALIDITY v = interval.isValidNumericRange();

			// Example: intervals with bounds 0–50, blank–blank and 50–100 give VALID, EMPTY and
			// VALID, so the count is 2 and the result is true. If any bound were "abc", the loop
			// would return false at once. An empty list, or one holding only blank intervals, ends
			// with a count of 0 and returns false.
			if (v == Interval.VALIDITY.INVALID)
				return false;
			else if (v == Interval.VALIDITY.VALID )
				validRangeCount++;
		}

		return validRangeCount > 0;
	}

    /**
     * @return boolean true if the data point's group matches the given scope; false if not
     */
    private boolean inScopeByGroup(DataPoint dp, SCOPE scope)
    {
		// The group is trimmed and compared ignoring case, so " primary " matches PRIMARY; a null
		// point or a null group is never in scope.
		if (dp == null)
			return false;

		String dpGroup = dp.getGroup();

		if (dpGroup == null)
			return false;

		dpGroup = dpGroup.trim();

		return dpGroup.equalsIgnoreCase(scope.getText());
    }

    public boolean isDataPointInScope(DataPoint dp)
    {
        logger.debug("Checking scope for " + dp + ", scope: " + this.getScope());

        // A null scope behaves like ALL, so every point, even a null one, is in scope without its
        // group being read.
        if (this.scope != null && this.scope != SCOPE.ALL) {
            return inScopeByGroup(dp, this.scope);
        } else {

            return true;
        }
    }

    /**
     * Unlike isDataPointInScope, these two answer from the scope setting alone. PRIMARY excludes
     * secondary points, SECONDARY excludes the primary one, and null or ALL include both.
     */
    public boolean primaryDataPointInScope()
    {
        return (this.scope == null || this.scope == SCOPE.ALL ||
             this.scope == SCOPE.PRIMARY);
    }

    public boolean secondaryDataPointsInScope()
    {
        return (this.scope == null || this.scope == SCOPE.ALL ||
             this.scope == SCOPE.SECONDARY);
    }

    public Interval analyzeDataPoint(DataPoint dp, String target, DashboardContext ctx) throws AnalyzeModelException
    {
    	// The first match wins, so list order decides where intervals share a boundary. With lower
    	// bounds exclusive and upper bounds inclusive by default, intervals (0,50] and (50,100]
    	// place 50 in the first. Returns null when nothing matches or no definition resolves; an
    	// AnalyzeModelException from inRange on a null point passes straight through.
    	List<Interval> intervals = getIntervals(ctx);

        if ( intervals != null )
        {
            for (Iterator<Interval> i = intervals.iterator(); i.hasNext(); )
            {
            	Interval interval = i.next();

            	// Intervals with no parent are attached to the cached definition as they are
            	// visited; intervals after the first match are not touched.
            	if (interval.getParentRangeDef() == null)
                {
                	interval.setParentRangeDef(rangeDef);
                }

                logger.debug("processing range: " + interval.getClassificationCode());
                if ( interval.inRange(dp, target) )
                {
                    logger.debug("setting range to: " + interval.getClassificationCode());
                    return interval;
                }
            }
        }

        return null;
    }

    /**
     * Same first-match walk as the DataPoint version, but the typed value itself is compared with
     * each bound instead of a keyed property of a point.
     */
    public Interval analyzeDataPoint(TypedValue tv, DashboardContext ctx) throws AnalyzeModelException
    {
    	List<Interval> intervals = getIntervals(ctx);

        if ( intervals != null )
        {
            for (Iterator<Interval> i = intervals.iterator(); i.hasNext(); )
            {
            	Interval interval = i.next();

            	if (interval.getParentRangeDef() == null)
                {
                	interval.setParentRangeDef(rangeDef);
                }

                logger.debug("processing range: " + interval.getClassificationCode());
                if ( interval.inRange(tv) )
                {
                    logger.debug("setting range to: " + interval.getClassificationCode());
                    return interval;
                }
            }
        }

        return null;
    }

	public void setIntervals(List<Interval> intervals, DashboardContext ctx) {

		// Range keeps no interval list of its own, so when no definition resolves the given
		// intervals are not stored.
		if (rangeDef == null)
    	{
    		initRangeDef(ctx);
    	}

		if (rangeDef != null)
		{
			rangeDef.setIntervals(intervals);
		}
	}

	public void setIntervals(List<Interval> intervals, boolean overwrite, DashboardContext ctx) {

		if (rangeDef == null)
    	{
    		initRangeDef(ctx);
    	}

		if (rangeDef != null)
		{
			// The overwrite flag is passed to the range definition unchanged, and its effect is
			// decided there.
			rangeDef.setIntervals(intervals, overwrite);
		}
	}

    public List<Interval> getIntervals(DashboardContext ctx)
    {
    	if (rangeDef == null)
    	{
    		initRangeDef(ctx);
    	}

    	// Gives null rather than an empty list when no definition resolves, and isRangeValid and
    	// isValidGaugeAppearanceDef both treat that as failure.
    	return (rangeDef == null) ? null : rangeDef.getIntervals();
    }

	/**
	 * Validates that the Gauge Appearance Definition has at least
	 * one interval classification code in common with this Range.
	 *
	 * @return boolean true if at least one classification code matches; false if not.
	 */
    public boolean isValidGaugeAppearanceDef(GaugeAppearanceDef gAD, DashboardContext ctx)
	{
		List<Interval> intervals = getIntervals(ctx);

		if (intervals == null)
			return false;

		Map<String, String> gaugeCodesMap = gAD.getClassificationCodesMap();

		for (Iterator<Interval> itor = intervals.iterator(); itor.hasNext();) {

			Interval interval = itor.next();
			// Each code is upper-cased before the lookup, so an interval code "warn" is looked up
			// as "WARN". Only a non-null value counts as a match, and the loop returns true at the
			// first one.
			Object value = gaugeCodesMap.get(interval.getClassificationCode().toUpperCase());

			if (value != null)
			{
				return true;
			}
		}

		return false;
	}

	public RangeDefinition getRangeDefinition()
	{
		return rangeDef;
	}

	/**
	 * Setting the definition directly skips the location lookup; a non-null value stops the lazy
	 * getters from fetching again.
	 */
	public void setRangeDefinition(RangeDefinition rdx)
	{
		this.rangeDef = rdx;
	}

	public GaugeAppearanceDef getGaugeDefinition()
	{
		return gaugeDef;
	}

	/**
	 * A later resolveRange call replaces this value with the one fetched from
	 * gaugeAppearanceDefLocation.
	 */
	public void setGaugeDefinition(GaugeAppearanceDef gdx)
	{
		this.gaugeDef = gdx;
	}
}
