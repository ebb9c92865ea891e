package com.ralnoro.bi.dashboard.common;

/**
 * SafeThread is an abstract class that you will extend to create your own thread. To make 
 * sure your thread behaves itself during cleanup, implement the doRun method and
 * in there, test the isTerminated flag. If it goes true, it's your cue to wrap-up,
 * release resources, abort any open connections ASAP.
 */
public abstract class SafeThread extends Thread {

    /**
     * Indicate whether the thread has been terminated.
     */
    private volatile boolean isTerminated = false;

    /**
     * Notifier.
     */
    private ThreadNotifier notifier;

    /**
     * Constructor for a safe thread.
     * 
     * @param name Name for this thread.
     */
    public SafeThread(String name) {
        super(name);
        // As a daemon thread, it never keeps the JVM alive on shutdown.
        setDaemon(true);
        notifier = ThreadNotifier.getInstance();
        // Registration happens in the constructor, so it throws IllegalStateException once the
        // servlet context has been destroyed.
        notifier.registerThread(this);
    }

    /**
     * Method to request that the thread terminate itself at its earliest opportunity.
     */
    public void terminate() {
        isTerminated = true;
        // The interrupt wakes the thread if it is blocked in a sleep or wait, so it notices the
        // flag promptly.
        interrupt();
    }

    /**
     * Accessor for termination notification.
     * @return Whether the thread has been notified of termination.
     */
    protected boolean isTerminated() {
        return isTerminated;
    }

    /**
     * Abstract method to implement the thread function.
     */
    protected abstract void doRun();
    
    /**
     * Main insured execution method that executes the doRun method in a try-finally 
     * block so the thread is always unregistered from the notifier when it ends.
     */
    @Override
    public final void run() {
        try {
            doRun();
        } finally {
            // The thread is unregistered even if doRun throws, so the notifier does not hold
            // threads that have finished.
            notifier.unregisterThread(this);
        }
    }
}
