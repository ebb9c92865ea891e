package com.ralnoro.bi.dashboard.persistence;

/**
 * Interface for an object carrying a lock value.
 */
public interface OptimisticLockable {

	/**
	 * Set the lock value.
	 * @param time the lock value.
	 */
	public void setLock(String time);

	/**
	 * Get the lock value last to have been set.
	 * @return the lock value.
	 */
	public String getLock();
}
