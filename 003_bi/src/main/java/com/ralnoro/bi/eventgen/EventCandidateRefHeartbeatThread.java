/*
 * Background thread that calls the manager's execHeartbeat over and over until kill is called.
 * After each call, whether it succeeded or not, it sleeps throttleTime milliseconds. Errors are
 * logged and the loop carries on.
 */
package com.ralnoro.bi.eventgen;

import com.ralnoro.bi.dashboard.common.Logger;

class EventCandidateRefHeartbeatThread extends Thread {
    private static Logger logger = Logger.getLogger(EventCandidateRefHeartbeatThread.class);

    EventCandidateRefManager mgr = null;
    long throttleTime = 10000;
    private boolean alive = true;

    public EventCandidateRefHeartbeatThread(EventCandidateRefManager mgr,
            long throttleTime) {
        this.mgr = mgr;
        this.throttleTime = throttleTime;
    }

    /**
     * This only clears the flag, so the thread stops after finishing its current heartbeat and
     * sleep, not at once.
     */
    public void kill() {
        alive = false;
    }

    public void run() {
        while (alive) {
            try {
                mgr.execHeartbeat();
            } catch (Throwable t) {
                logger.debug("Exception in heartbeat thread", t);
            } finally {
                try {
                    // An interrupt during the sleep is swallowed, so interrupting the thread does
                    // not end the loop.
                    Thread.sleep(throttleTime);
                } catch (Exception e) {
                }
            }
        }
    }
}
