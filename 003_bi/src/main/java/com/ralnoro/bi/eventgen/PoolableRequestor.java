package com.ralnoro.bi.eventgen;

/**
 * Unit of work executed repeatedly by a PoolableRequestorThread.
 *
 */
public interface PoolableRequestor {
	
	public String getRequestorType();
	
	/**
	 * Maximum number of requests the requestor may batch into one unit of work.
	 */
	public int getMaxNumRequestsToBatch();

	
	
	/**
	 * Execute requestor.
	 * 
	 * @return boolean - any work completed
	 */
	public boolean doWork();
	

	/**
	 * Requeue the current work so that it gets an opportunity to execute on another thread.
	 */
	public void requeueCurrentWork();

}
