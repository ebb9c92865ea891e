package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

// timeout based on lastUsedTime for a connection
// actually, this is keeping track of the min time before a connection can "linger" after
// it has been returned to the pool, and before it is actually disposed and removed
// from the pool.
class ConnTimeoutThread extends Thread implements Runnable
{
    SqlConnectionPool pool;
    long linger;

    /**
     * Runs forever with no stop condition. The pool marks it as a daemon thread before starting
     * it, so the JVM can exit while the pool exists.
     */
    ConnTimeoutThread(SqlConnectionPool pool, long linger){
        this.pool = pool;
        this.linger = linger;
    }

    public void run()
    {
        while (true) {
           // Iterates the pool's live ArrayList without a lock. A concurrent add breaks out of
           // this pass, and the next scan comes about a second later.
           List connWrappers = pool.getConnWrapperList();
            Iterator itor = connWrappers.iterator();
            long curTime = System.currentTimeMillis();
            while (itor.hasNext()){
                try{
                    ConnectionWrapper connWrapper = (ConnectionWrapper) itor.next();
                    long lastUsedTime = connWrapper.getLastUsedTime();
                    // Removes only idle connections, and only once they have been unused for
                    // longer than linger ms. For example, with linger 60000 and lastUsedTime 1000,
                    // the connection is disposed at the first scan after time 61000.
                    if (connWrapper.isAvailable() && (lastUsedTime + linger) < curTime) {
                        // Disposing removes the wrapper from the list being iterated, which ends
                        // this pass; the next scan comes about a second later.
                        pool.disposeConnection(connWrapper);
                    }
                }catch(ConcurrentModificationException e){
                    Logger.debug(this, "ConcurrentModificationException: " + e);
                    break;
                }catch(Exception e){
                    Logger.log(this, Logger.LOG_LEVEL_ERROR, "Exception disposing connection: " + e);
                }

            }
            try{
                sleep(1000);
            }catch(InterruptedException e){
                Logger.log(this, e);
            }
        }
    }
}
