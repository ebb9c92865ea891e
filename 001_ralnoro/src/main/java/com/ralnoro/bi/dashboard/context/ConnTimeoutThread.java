package com.ralnoro.bi.dashboard.context;

import com.ralnoro.bi.dashboard.common.Logger;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * Internal class representing the background thread
 * that times out the SQL connections.  This thread terminates
 * connections in the pool that are inactive past a given point.
 */
class ConnTimeoutThread extends Thread implements Runnable {
  /**
   * Pool whose idle connections are checked and disposed on each pass.
   */
  SqlConnectionPool pool;
  /**
   * Idle limit in milliseconds, compared against the time since a wrapper was last returned.
   */
  long linger;

  ConnTimeoutThread(SqlConnectionPool pool, long linger) {
    this.pool = pool;
    this.linger = linger;
  }

  public void run() {
    while (true) {
      List connWrappers = pool.getConnWrapperList();

      // The list may be modified by other threads while iterating;
      // a ConcurrentModificationException ends this pass early
      Iterator itor = connWrappers.iterator();

      // Read once per pass, so every wrapper in the pass is compared against the same instant.
      long curTime = System.currentTimeMillis();

      while (itor.hasNext()) {
        try {
          ConnectionWrapper connWrapper = (ConnectionWrapper)itor.next();
          long lastUsedTime = connWrapper.getLastUsedTime();

          // Close and remove the connection if unused for too long
          // This will not disturb in use connections
          if (connWrapper.isAvailable()) {
            // Disposed only once idle strictly longer than linger; e.g. lastUsed 1000 and linger
            // 60000 qualify once curTime exceeds 61000.
            if (lastUsedTime + linger < curTime) {
              pool.disposeConnection(connWrapper);
            }
          }
        }
        catch (ConcurrentModificationException cme) {
          Logger.debug(this, "ConcurrentModificationException: " + cme);
          break;
        }
        catch (Exception e) {
          // Other failures skip only this wrapper; the pass continues with the next one.
          Logger.log(this, Logger.LOG_LEVEL_ERROR, "Exception disposing connection: " + e);
        }
      }

      try {
        // Passes run every 10 seconds, so a connection can outlive its linger by up to that much.
        sleep(10000);
      }
      catch (InterruptedException e) {
        // An interrupt is only logged; the loop keeps running.
        Logger.log(this, e);
      }
    }
  }

} // ConnTimeoutThread
