/*
 * Wraps an Interval and presents its upper and lower bounds, their inclusive flags, its color and
 * its name, with each getter reading the wrapped interval at call time.
 */
package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.persistence.DTOObject;

/**
 * Data transfer view of an Interval. The getters delegate
 * to the wrapped interval.
 */
public class IntervalDTO implements DTOObject
{
	private static final long serialVersionUID = 1L;

	private Interval interval = null;
	private String  lowerBound = null;
    private String  upperBound = null;
    private Boolean lowerBoundInclusive = Boolean.FALSE;
    private Boolean upperBoundInclusive = Boolean.TRUE;
    private String  color = null;

	public IntervalDTO()
	{
	}

	/**
	 * The interval is kept by reference, so later changes to it show up in the getters rather than
	 * being fixed when the DTO is built.
	 */
	public IntervalDTO(Interval interval)
	{
		this.interval = interval;
	}

	public String getUpperBound()
	{
		return interval.getUpperBound();
	}

	public Boolean getUpperBoundInclusive()
	{
		return interval.getUpperBoundInclusive();
	}

	public String getLowerBound()
	{
		return interval.getLowerBound();
	}

	public Boolean getLowerBoundInclusive()
	{
		return interval.getLowerBoundInclusive();
	}

	public String getColor()
	{
		return interval.getColor();
	}

	public String getName()
	{
		return interval.getName();
	}
}
