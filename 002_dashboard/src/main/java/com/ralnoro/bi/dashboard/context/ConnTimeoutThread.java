/*
 * Background sweeper that disposes pooled connections which have been available and unused for
 * longer than the linger interval. Each pass takes a fresh iterator over the pool's live wrapper
 * collection and checks every wrapper against one timestamp. It then sleeps for one second before
 * the next pass, and it stops once terminated. Disposal goes through the pool, so the wrapper is
 * also dropped from the pool's per-user lists.
 */
package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;
import com.ralnoro.bi.dashboard.common.SafeThread;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

class ConnTimeoutThread extends SafeThread implements Runnable {

    private static Logger logger = Logger.getLogger(ConnTimeoutThread.class);

	SqlConnectionPool pool;
    /**
     * Idle limit in milliseconds, compared with System.currentTimeMillis(); with 60000, a wrapper
     * returned at time t is disposed on the first pass after t + 60000.
     */
    long linger;

    /**
     * Creates a new ConnTimeoutThread.
     */
    ConnTimeoutThread(SqlConnectionPool pool, long linger) {
        super("BID Connection Timeout Thread");
        this.pool = pool;
        this.linger = linger;
    }

    @Override
    protected void doRun() {

        //
        // Continue removing old connections
        //
        while (!isTerminated()) {

            Collection<ConnectionWrapper> connWrappers = pool.getConnWrapperList();
            Iterator<ConnectionWrapper> itor = connWrappers.iterator();

            // Taken once per pass, so every wrapper in the pass is judged against the same
            // instant.
            long curTime = System.currentTimeMillis();

            while (itor.hasNext()) {
                ConnectionWrapper connWrapper = null;
                try {
                    //
                    //  ConcurrentModificationExceptions have been thrown here
                    //  this is why each time we enter the loop we get a whole
                    //  new iterator above.
                    //
                    connWrapper = itor.next();

                    // A wrapper that was created available and never returned still has lastUsed
                    // -1, so -1 + linger is below the current time and it is disposed on the first
                    // pass.
                    if (connWrapper.isAvailable()
                            && (connWrapper.getLastUsedTime() + linger) < curTime) {
                        pool.disposeConnection(connWrapper);
                    }

                } catch (java.util.ConcurrentModificationException e) {
                    logger.debug("ConcurrentModificationException: " + e);
                    // Abandons the rest of this pass; wrappers not yet visited are checked on the
                    // next pass, after the sleep.
                    break;
                } catch (Exception e) {
                    // Any other failure skips only this wrapper, and the sweep goes on with the
                    // next one.
                    logger.error("Exception disposing connection: " + e);
                }

                connWrapper = null;
            }

            // check for termination before sleeping
            if (!isTerminated()) {
                try {
                    // An interrupt only cuts the sleep short; the loop condition decides whether
                    // to stop.
                    sleep(1000);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

}
