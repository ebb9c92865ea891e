package com.ralnoro.bi.eventgen;

/**
 * Record of a requestor thread that appears to be hung.
 *
 */
public class HungPoolableRequestorThreadRecord {

	PoolableRequestorThread t;
	
	String threadName;
	
	long workingFor;

	long workingSince;

	long avgWorkTime;
	

	/**
	 * A snapshot taken when the thread looked hung. Times are in milliseconds, and nothing updates
	 * the values after construction.
	 */
	public HungPoolableRequestorThreadRecord(String threadName, PoolableRequestorThread t, long workingFor, long workingSince, long avgWorkTime) {
		this.threadName = threadName;
		this.t = t;
		this.workingFor = workingFor;	
		this.workingSince = workingSince;
		this.avgWorkTime = avgWorkTime;
	}

	
	
	/**
	 * @return the avgWorkTime
	 */
	public long getAvgWorkTime() {
		return avgWorkTime;
	}


	/**
	 * @return the t
	 */
	public PoolableRequestorThread getT() {
		return t;
	}


	/**
	 * @return the threadName
	 */
	public String getThreadName() {
		return threadName;
	}


	/**
	 * @return the workingFor
	 */
	public long getWorkingFor() {
		return workingFor;
	}
	
	
	/**
	 * @return the workingSince
	 */
	public long getWorkingSince() {
		return workingSince;
	}
	
	
}
