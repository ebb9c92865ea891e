package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.framework.services.ServicesFacadeInterface;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * EventCandidateRequestHandler monitor, management class.
 * It handles a fixed, configurable number of requestor threads so
 * it can control load against any external data sources used by
 * the user.
 *
 */
public class RequestorPoolManager
	extends Thread
	implements EventCandidateRefEnqueueListener
{

	private static Logger logger = Logger.getLogger(RequestorPoolManager.class);

	private EventCandidateRequestHandlerConfig config = null;
	private EventCandidateRequestManager requestMgr = null;

	private ArrayList requestors = new ArrayList();

	// configSvc and services are used to create request handler classes.
	// they are passed to us in this ctor.
	private ConfigurationServiceInterface configSvc = null;
	private ServicesFacadeInterface services = null;
	private String username = null;
	private String password = null;

	// for the hung threads "monitor"
	private ArrayList hungThreadRecList = new ArrayList();

	// threads that haven't responded to an interrupt
	// for a while are moved to the Abandoned list, and
	// replaced with a new PoolableRequestorThread with the
	// same contents.  Abandoned threads are allowed to die.
	private HashMap awolThreadMap = new HashMap();
	private ArrayList abandonedThreadList = new ArrayList();
	private volatile boolean destroyed = false;
	private int maxAbandonedThreadListSize = 1;  // tbd: refine this, need to allow N threads to remain in list where N is calculated
																							 // based on numThreads configured and/or interrupt response times previously observed.


	/**
	 * the RequestorPoolManager manages a pool of EventCandidateRequestors.
	 */
	public RequestorPoolManager(
		EventCandidateRequestHandlerConfig config,
		ServicesFacadeInterface services,
		EventCandidateRequestManager requestMgr,
		// the next params are needed to create request handlers
		ConfigurationServiceInterface configSvc,
		String username, String password)
	{
		this.config = config;
		this.requestMgr = requestMgr;
		this.services = services;
		this.configSvc = configSvc;
		this.username = username;
		this.password = password;
		// Requestor threads are created and started before the monitor thread itself starts, so
		// the monitor never sees a partly built pool.
		this.makePoolableRequestors();
		setName("EGF Requestor Monitor");
    logger.debug("*Starting EGF Requestor Monitor thread");
		start();
	}

	public EventCandidateRequestHandlerConfig getEventCandidateRequestHandlerConfig()
	{
		return this.config;
	}


	/**
	 * make X number of poolable requestor threads based on queue config
	 */
	private void makePoolableRequestors()
	{
		// Without a config no requestors are made and the pool stays empty, though the monitor
		// thread still starts.
		if (this.config == null) return;
		int numThreads = this.config.getNumThreads();
		for (int i=0; i < numThreads; i++)
		{
			// make the request handler
			EventCandidateRequestHandler requestHandler = null;
			String classname = this.config.getClassname();
			// A failure to load or initialise the handler class skips only that slot, so the pool
			// can end up with fewer than numThreads threads.
			try {
				Class requestHandlerClass = Class.forName(classname);
				requestHandler = (EventCandidateRequestHandler)requestHandlerClass.newInstance();

				requestHandler.init(config, configSvc, services, this.username, this.password);
				requestHandler.setEventCandidateRequestManager(this.requestMgr);
				long throttlePause = this.config.getThrottlePause();
				PoolableRequestorThread t = new PoolableRequestorThread(requestHandler, this, throttlePause);
				// Names run from 0 upward by slot, for example "type-0" and "type-1" for a pool of
				// two.
				t.setName(requestHandler.getRequestorType() + "-" + i);
				t.start();
				this.requestors.add(t);
			} catch (Exception e) {
				logger.debug("Couldn't create EventCandidateRequestHandler with classname: " + classname, e);
			}
		}
	}

	/**
	 * invoked when data is added to the queue.  Currently does nothing.
	 */
	@Override
	public void itemsEnqueued()
	{
	}

	/**
	 * tell all the threads to die.
	 */
	@Override
	public void destroy()
	{
		this.destroyed = true;
		interrupt();
		Iterator itor = this.requestors.iterator();
		while (itor.hasNext())
		{
			PoolableRequestorThread t = (PoolableRequestorThread) itor.next();
			t.kill();
		}
	}

	/**
	 * This always sleeps 10 seconds and does not use the thread passed in.
	 */
	protected void pauseThread(PoolableRequestorThread t)
	{
		try { Thread.sleep(10*1000); } catch (InterruptedException exi) {}
	}

  /**
   * only task is to continually check for hung threads.
   */
	@Override
	public void run()
	{
		// An interrupt only restarts the scan; this thread ends once destroy has been called.
		while (!destroyed)  // check for hung threads
		{
			try {
				int threadCheckInterval = 1000;
				// Requestors are checked one after another with a one second pause each, so with 5
				// threads each one is checked about every 5 seconds.
				while (!destroyed) // exit via exception or destroy
				{
					// todo: more will need to go here to help with monitoring
					// and detecting hung threads and that sort of thing.
					for (int i=0; i < this.requestors.size(); i++)
					{
						PoolableRequestorThread t = (PoolableRequestorThread) this.requestors.get(i);
						checkThread(t);

						// iterate through the list just to keep checking out the threads and
						// the hung ones, but pause just a tad between each
						// so items can get dequeued just a little.
						Thread.sleep(threadCheckInterval);
					}
				}
			} catch(InterruptedException exi) {
				// do nothing
			}
		}
	}

  public List getHungThreadRecList()
  {
    return hungThreadRecList;
  }

	private void interruptThread(PoolableRequestorThread t, long workingFor, long workingSince, long avgWorkTime)
	{
    // Each call adds a record to the hung list and resets the awol count to 0; the awol watch
    // starts only on the first interrupt.
    t.getWorkCount();
		if (!t.isAwol())
			t.startAwolWatch();
		t.interrupt();
    HungPoolableRequestorThreadRecord hungRec = new HungPoolableRequestorThreadRecord(t.getName(), t, workingFor, workingSince, avgWorkTime);
    hungThreadRecList.add(hungRec);
		this.awolThreadMap.put(t, new Integer(0));
	}

	private void abandonThread(PoolableRequestorThread t)
	{
		// The replacement thread is built from the old one and takes its slot, so the pool size
		// stays the same.
		PoolableRequestorThread newThread = new PoolableRequestorThread(t);
		this.requestors.remove(t);

		// put new thread into requestors
		newThread.setName(t.getName() + " replacement" + System.currentTimeMillis());
		this.requestors.add(newThread);

		// kill old, awol threads
		t.kill();
		this.abandonedThreadList.add(t);

		// start the new thread up now, so work can commence
		newThread.start();

		// if abandoned list has grown too large, stop and get rid
		// of oldest thread
		if (this.abandonedThreadList.size() > this.maxAbandonedThreadListSize)
		{
			PoolableRequestorThread deadThread = (PoolableRequestorThread)this.abandonedThreadList.get(0);
			// kill the thread if it's still alive - it's well past due for croaking
			if (deadThread.isAlive())
			{
				try { deadThread.stop(); }
				catch (Throwable thr)
				{ logger.debug("Exception trying to stop abandoned thread: " + thr.getMessage(), thr); }
			}
			this.abandonedThreadList.remove(deadThread);
		}
	}


	private void checkThread(PoolableRequestorThread t)
	{
		int status = t.getStatus();
		// Status 1 means working; a thread is interrupted once it has been on a single item for
		// more than 30 minutes (1,800,000 ms), whatever its average time.
		if (status == PoolableRequestorThread.WORKING)  // working
		{
			long workingSince = t.getLastWorkStartedTime();
			long workingFor = System.currentTimeMillis() - workingSince;
			long avgWorkTime = t.getAverageWorkTime();
			long workCount = t.getWorkCount();

      // check just to see how long the working has been running, regardless of average
      if (workingFor > (30*60*1000))
			{
        logger.warn("Interrupting thread, workingFor: " + workingFor +
                    ", workingSince: " + workingSince +
                    ", avgWorkTime: " + avgWorkTime +
                    ", workCount: " + workCount);
				interruptThread(t, workingFor, workingSince, avgWorkTime);
			}
		}

		// if it looks like the thread is awol -
		// remove it from this pool, and add a new poolable thread in its place
		// also move the awol thread to the abandoned list so if it somehow springs
		// back to life, it can be stopped.
		if (t.isAwol())
		{
			// keep track of the hits we get against an awol thread
			// maybe use this to remove it at some point, trying to kill it

			Integer awolCount = (Integer) this.awolThreadMap.get(t);

			// A thread that is still awol after 5 minutes (300,000 ms) is replaced and abandoned.
			if ((t.getCurAwolTimeAway() > (1000 * 60 * 5)))
			{
				abandonThread(t);
			}
		}
	}
}
