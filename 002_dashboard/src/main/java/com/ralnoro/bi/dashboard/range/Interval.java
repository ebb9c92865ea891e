package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardFrameworkEntity;
import com.ralnoro.bi.dashboard.common.DashboardUtil;
import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.indicator.AnalyzeModelException;
import com.ralnoro.bi.dashboard.model.CompareNotPossibleException;
import com.ralnoro.bi.dashboard.model.DataPoint;
import com.ralnoro.bi.dashboard.model.TypedValue;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Represents a single interval (range) on a numeric scale
 */
public class Interval extends DashboardFrameworkEntity
{
    private static final long serialVersionUID = 1L;

    private static Logger logger = Logger.getLogger(Interval.class);

    /**
     * These codes are the values carried by VALIDITY. Keep both in step.
     */
    public static final int RANGE_INVALID = -1;
	public static final int RANGE_EMPTY = 0;
	public static final int RANGE_VALID = 1;

    /**
	 * This is the container class used to hold validity information for this Interval.
	 * 
	 * @see Interval#isValidNumericRange()
	 */
	public static enum VALIDITY
	{
		/**
		 * The upper or lower bound is not a number
		 */
		INVALID (RANGE_INVALID),
		/**
		 * The upper or lower bounds are both blank or empty strings
		 */
		EMPTY (RANGE_EMPTY),
		/**
		 * The number format can be applied to both the upper and lower bounds.
		 */
		VALID (RANGE_VALID);

		private int _validity;

		VALIDITY(int validity){
			_validity = validity;
		}

		public int getValue() { return _validity; }

		public static boolean isValid(int value)
		{
			boolean isValid = false;

			if (value == RANGE_INVALID ||
					value == RANGE_EMPTY ||
					value == RANGE_VALID)
			{
				isValid = true;
			}

			return isValid;
		}

		/**
		 * Returns null for any value other than the three codes.
		 */
		public static VALIDITY getEnum(int value)
		{
			VALIDITY enumy = null;

			if (INVALID.getValue() == value)
				enumy = INVALID;
			else if (EMPTY.getValue() == value)
				enumy = EMPTY;
			else if (VALID.getValue() == value)
				enumy = VALID;

			return enumy;
		}
	}

    private String msg = null;
    private String lowerBound = null;
    private String upperBound = null;
    /**
     * Default bounds form a half-open interval (lower, upper]. With bounds 10 and 20, a value of
     * 10 is out and 20 is in.
     */
    private Boolean lowerBoundInclusive = Boolean.FALSE;
    private Boolean upperBoundInclusive = Boolean.TRUE;
    private String classCode = null;
    private String lowerBoundField = null;
    private String upperBoundField = null;
    private String color = null;
    private RangeDefinition parentRangeDef = null;
	/**
	 * Stays -1 until a range definition assigns a position.
	 */
	private int intervalPos = -1;

    public Interval()
    {
        super();
    }

    /**
     * Only classification code, message and name are copied. Bounds, inclusiveness, fields and
     * color keep their defaults, and rangeDef becomes the parent.
     */
    public Interval(RangeDefinition rangeDef, Interval someInterval)
    {
        super();

        if (someInterval != null)
		{
			this.classCode = someInterval.classCode;
			this.msg = someInterval.msg;
			this.setName(someInterval.getName());
		}

        this.parentRangeDef = rangeDef;
    }

    /**
     * @param intervalPos int position index of interval within parent range definition
     * <p>
     * NOTE: this is a protected method.
     *       You can not set the index in the interval
     *       itself.  The interval exists independent
     *       of the range definition.  The index is
     *       associated with the interval when the
     *       interval exists in a range definition.
     */
	protected void setIntervalIndex(int intervalPos)
	{
		this.intervalPos = intervalPos;
	}

	public int getIntervalIndex()
	{
		return intervalPos;
	}

    public RangeDefinition getParentRangeDef()
    {
        return this.parentRangeDef;
    }

    public void setParentRangeDef(RangeDefinition rangeDef)
    {
        this.parentRangeDef = rangeDef;
    }

    /**
     * A blank or null bound is not checked. If both bounds are blank no branch sets inRange, so
     * the result is false. A null data point throws instead of returning false.
     */
    public boolean inRange(DataPoint dp, String key) throws AnalyzeModelException
    {
        boolean inRange = false;

        if (dp != null)
        {
            try
            {
                // Only check those bounds that have been defined.
                // Compare results: -2 invalid, -1 less, 0 equal, 1 greater.
                if ( lowerBound != null && lowerBound.length() > 0 )
                {
                    int cmp = compare(dp, key, lowerBound);
                    logger.debug("lowerBound compare: " + cmp);

                    // Both -2 (not comparable) and -1 (below the bound) reject the value. Equality
                    // rejects it only for an exclusive lower bound.
                    if (cmp == -2)
                        return false;
                    else if (cmp == -1)
                        return false;
                    else if (cmp == 0 &&
                            this.lowerBoundInclusive.equals(Boolean.FALSE))
                        return false;
                    else
                        inRange = true;
                }

                // Only check those bounds that have been defined.
                if ( upperBound != null && upperBound.length() > 0 )
                {
                    int cmp = compare(dp, key, upperBound);
                    logger.debug("upperBound compare: " + cmp);

                    // For the upper bound, 1 means above the bound and is rejected.
                    if (cmp == -2)
                        return false;
                    else if (cmp == 1)
                        return false;
                    else if (cmp == 0 &&
                            this.upperBoundInclusive.equals(Boolean.FALSE) )
                        return false;
                    else
                        inRange = true;
                }
            }
            catch (CompareNotPossibleException e)
            {
                // A value that cannot be compared with a bound is treated as out of range rather
                // than as an error.
                inRange = false;
            }
        }
        else
        {
            throw new AnalyzeModelException("No data point to analyze");
        }

        return inRange;
    }

	/**
	 * Same bound rules as the DataPoint variant, but the value is compared directly. A null value
	 * throws.
	 */
	public boolean inRange(TypedValue tv) throws AnalyzeModelException
    {
        boolean inRange = false;

        if (tv != null)
        {
            try
            {
                // Only check those bounds that have been defined.
                // Compare results: -2 invalid, -1 less, 0 equal, 1 greater.
                if ( lowerBound != null && lowerBound.length() > 0 )
                {
                    int cmp = tv.compareTo(lowerBound);
                    logger.debug("lowerBound compare: " + cmp);

                    if (cmp == -2)
                        return false;
                    else if (cmp == -1)
                        return false;
                    else if (cmp == 0 &&
                            this.lowerBoundInclusive.equals(Boolean.FALSE))
                        return false;
                    else
                        inRange = true;
                }

                // Only check those bounds that have been defined.
                if ( upperBound != null && upperBound.length() > 0 )
                {
                    int cmp = tv.compareTo(upperBound);
                    logger.debug("upperBound compare: " + cmp);

                    if (cmp == -2)
                        return false;
                    else if (cmp == 1)
                        return false;
                    else if (cmp == 0 &&
                            this.upperBoundInclusive.equals(Boolean.FALSE) )
                        return false;
                    else
                        inRange = true;
                }
            }
            catch (CompareNotPossibleException e)
            {
                inRange = false;
            }
        }
        else
        {
            throw new AnalyzeModelException("No data value to analyze");
        }

        return inRange;
    }

    private int compare(DataPoint dp, String key, String bound) throws CompareNotPossibleException
    {
        return dp.comparePropertyTo(key, bound);
    }

    public String getClassificationCode()
    {
        return classCode;
    }

    public void setClassificationCode(String classCode)
    {
        this.classCode = classCode;
    }

    public String getUpperBound()
    {
        return this.upperBound;
    }

    public void setUpperBound(String upperBound)
    {
        this.upperBound = upperBound;
    }

    public Boolean getUpperBoundInclusive()
    {
        return this.upperBoundInclusive;
    }

    public void setUpperBoundInclusive(Boolean b)
    {
        this.upperBoundInclusive = b;
    }

    public String getLowerBound()
    {
        return this.lowerBound;
    }

    public void setLowerBound(String lowerBound)
    {
        this.lowerBound = lowerBound;
    }

    public Boolean getLowerBoundInclusive()
    {
        return this.lowerBoundInclusive;
    }

    public void setLowerBoundInclusive(Boolean b)
    {
        this.lowerBoundInclusive = b;
    }

	/**
	 * set the interval lower bound field name and can be NULL.
	 * 
	 * @param lowerBound the interval lower bound field name, can be NULL, inputStr, field1, /cmplx@field2/, etc 
	 */
    public void setLowerBoundField(String lowerBound)
    {
        this.lowerBoundField = lowerBound;
    }

	/**
	 * @return String the interval lower bound field name, can be NULL, inputStr, field1, /cmplx@field2/, etc 
	 */
    public String getLowerBoundField()
    {
        return this.lowerBoundField;
    }

	/**
	 * @param upperBound the interval upper bound field name, can be NULL, inputStr, field1, /cmplx@field2/, etc 
	 */
    public void setUpperBoundField(String upperBound)
    {
        this.upperBoundField = upperBound;
    }

	/**
	 * @return String the interval upper bound field name, can be NULL, inputStr, field1, /cmplx@field2/, etc 
	 */
    public String getUpperBoundField()
    {
        return this.upperBoundField;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    public String getColor()
    {
        return color;
    }

    public GaugeInfo modifyGaugeInfo(GaugeInfo gI)
    {
        logger.debug("range modifying code declarative");
		logger.debug("msg: " + msg);

		// The interval's message replaces the gauge's message only when this interval defines one.
		if (msg != null)
            gI.setMessage(msg);

        return gI;
    }

	/**
	 * checks the lower and upper bounds for validity.
	 * <p>
	 * <b>validity</b>	-	if the lower and upper bounds are numbers
	 * <br><b>emptiness</b>	-	if the lower and upper bounds are empty
	 */
	public Interval.VALIDITY isValidNumericRange()
	{
		Interval.VALIDITY valid = Interval.VALIDITY.VALID;

		// Both bounds blank gives EMPTY. Any defined bound that fails to parse gives INVALID.
		if (lowerBound != null && lowerBound.length() != 0 ||
				upperBound != null && upperBound.length() != 0)
		{
			try
			{
				// Parsing uses the dashboard's default locale, so decimal and grouping separators
				// follow that locale, not the user's.
				NumberFormat nf = NumberFormat.getInstance(DashboardUtil.DEFAULT_LOCALE);

				// Only parse those bounds that have been defined.
				if (lowerBound != null && lowerBound.length() > 0)
				{
					// NumberFormat.parse accepts a leading numeric prefix, so a bound like "12x"
					// counts as numeric. The parsed value is discarded; only success matters.
					nf.parse(this.lowerBound);
				}

				// Only parse those bounds that have been defined.
				if (upperBound != null && upperBound.length() > 0)
				{
					nf.parse(this.upperBound);
				}
			}
			catch (ParseException e)
			{
				valid = Interval.VALIDITY.INVALID;
			}
		}
		else
		{
			valid = Interval.VALIDITY.EMPTY;
		}

		return valid;
	}

	public String toString()
	{
		// Returns the classification code, which may be null.
		return this.getClassificationCode();
	}

	public void setMessage(String msg)
	{
		this.msg = msg;
	}

	public String getMessage()
	{
		return msg;
	}
}
