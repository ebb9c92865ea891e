package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;

/**
 * Thread that repeatedly runs a PoolableRequestor and tracks its work statistics.
 *
 */
public class PoolableRequestorThread extends Thread {

	/** Application logger. */
	private static Logger logger = Logger.getLogger(PoolableRequestorThread.class);
	
	/**
	 * Status values: READY means idle and waiting for the pool, WORKING is inside doWork, PAUSING
	 * is sleeping after work, and EXCEPTION means the last doWork threw.
	 */
	public static final int READY = 0;
	
	public static final int WORKING = 1;
	
	public static final int PAUSING = 2;
	
	public static final int EXCEPTION = -1;
	
	private PoolableRequestor poolableRequestor = null;
	
	private RequestorPoolManager poolManager = null;
	
	private long throttlePause;
	
	private long startedLastWork;
	
	private long completedLastWork;
	
	private long avgWorkTime = 0;
	
	private long workQty = 0;
	
	private boolean alive = true;
	
	private boolean isAwol = false;
	
	private long awolWatchWorkQty = 0;
	
	private int status = READY;
	
	private long awolStartTime = 0;

	/**
	 * Default CTor
	 * @param poolableRequestor
	 * @param poolManager
	 * @param throttlePause
	 */
	public PoolableRequestorThread(PoolableRequestor poolableRequestor,	RequestorPoolManager poolManager, long throttlePause) {
		this.poolableRequestor = poolableRequestor;
		this.poolManager = poolManager;
		this.throttlePause = throttlePause;
	}
	

	/**
	 * Alternate CTor
	 * @param t
	 */
	public PoolableRequestorThread(PoolableRequestorThread t) {
		// Copies only the requestor, the manager and the pause. Statistics, status and AWOL state
		// start fresh, so this can be used to replace a hung thread.
		this.poolableRequestor = t.poolableRequestor;
		this.poolManager = t.poolManager;
		this.throttlePause = t.throttlePause;
	}
	
	
	/**
	 * Returns the status of the thread
	 * @return
	 */
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Get poolable requestor object
	 * @return
	 */
	public PoolableRequestor getPoolableRequestor() {
		return this.poolableRequestor;
	}
	
	/**
	 * Get time current work started
	 * @return
	 */
	public long getLastWorkStartedTime() {
		return this.startedLastWork;
	}
	
	
	/**
	 * Get average request time
	 * @return
	 */
	public long getAverageWorkTime() {
		return this.avgWorkTime;
	}

	
	/**
	 * Get work count
	 * @return Long the count
	 */
	public long getWorkCount() {
		return this.workQty;
	}
	
	
	public void kill() {
		this.alive = false;
	}
	

	@Override
	public void run() {
		
		// alive is not volatile, so a kill from another thread may not be seen promptly.
		while(this.alive) {
			boolean workDone = false;
			this.status = WORKING;
			this.startedLastWork = System.currentTimeMillis();

			try {
				// Throwables are caught so one failed unit cannot end the thread. The failure
				// counts as no work done, so the thread then parks in the pool.
				workDone = this.poolableRequestor.doWork();
			}
			catch(Throwable t) {
				this.status = EXCEPTION;
				logger.debug(t);
			}

			this.completedLastWork = System.currentTimeMillis();
			
			//avg time
			if (this.workQty < Long.MAX_VALUE) {
				// Wraps to 1 instead of overflowing past Long.MAX_VALUE.
				this.workQty++;
			}
			else{
				this.workQty = 1;
			}
			//calc moving avg
			this.avgWorkTime = (this.avgWorkTime * this.workQty + (this.completedLastWork - this.startedLastWork)) / (this.workQty + 1);
			
			//perform check on wakeup.
			if (this.isAwol) {
				// Clears the AWOL watch once a unit finishes after the watch began.
				tryToResetAwol();
			}
			
			if (workDone) {
				// Enforce configured throttle per unit of work
				try {
					this.status = PAUSING;
					// The configured throttle applies only after productive work. Idle threads are
					// parked by the pool manager instead.
					Thread.sleep(throttlePause);
				} catch (InterruptedException e) {
					logger.warn("Pause interrupted: " + e.getMessage());
					// no action
				}
			}
			else {
				this.status = READY;
				//kill can wake up too, so make sure we're alive
				this.poolManager.pauseThread(this);
			}
		}
		
	}
	
	/**
	 * Get the number of milliseconds since the awol watch was started
	 * @return
	 */
	public long getCurAwolTimeAway()
	{
		// Zero means no watch has started. The start time is not reset on clear, so the value
		// keeps growing after a watch ends.
		if (this.awolStartTime == 0) return 0;
		
		return System.currentTimeMillis()-this.awolStartTime;
	}
	
	public boolean isAwol() {
		return this.isAwol;
	}
	
	/**
	 * Start watching whether the current work completes.
	 * 
	 * The watch is cleared once the thread completes further work.
	 */
	public synchronized void startAwolWatch() {
		this.isAwol = true;
		// Records the work count when the watch starts; any later completed unit changes workQty
		// and clears the watch.
		this.awolWatchWorkQty = this.workQty;
		this.awolStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Call this from the watchdog thread to reset the awol flag
	 */
	public synchronized void clearAwolWatch() {
		this.isAwol = false;
		this.awolWatchWorkQty = 0;
	}
	
	private synchronized void tryToResetAwol() {
		// A watch started at workQty 0 is never cleared by this method, because a snapshot of 0 is
		// treated as unset.
		if (this.isAwol && awolWatchWorkQty != 0 && this.awolWatchWorkQty != this.workQty) {
			clearAwolWatch();
		}
	}

}
