package com.ralnoro.bi.dashboard.persistence;

/**
 * Interface for an object carrying a time stamp.
 */
public interface TimeStampable {

	/**
	 * Set the time stamp.
	 * @param time long value for a time stamp.
	 * @see System#currentTimeMillis()
	 */
	public void setTimestamp(long time);

	/**
	 * Get the time stamp last to have been set.
	 * @return long value.
	 */
	public long getTimestamp();
}
