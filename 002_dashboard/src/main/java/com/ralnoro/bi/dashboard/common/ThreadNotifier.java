package com.ralnoro.bi.dashboard.common;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Spawned threads are notified by the notifier that the servlet context is being
 * destroyed. It's important for the spawned thread objects to implement a clean
 * termination process in response to the termination notification.
 */
public class ThreadNotifier implements ServletContextListener {
    
    /**
     * Singleton object.
     */
    private static ThreadNotifier instance = null;
    
    /**
     * Loaded list of thread objects.
     */
    private List<SafeThread> threads = new ArrayList<SafeThread>();
    
    /**
     * Indicate when the context has been destroyed so it becomes impossible to add 
     * more threads.
     */
    private boolean isContextDestroyed = false;

    /**
     * Singleton getter.
     * @return Singleton instance.
     */
    public static synchronized ThreadNotifier getInstance() {
        // A lazily made instance is replaced by the container's instance in contextInitialized,
        // and threads registered on the old instance are then not notified.
        if (instance == null) {
            instance = new ThreadNotifier();
        }
        return instance;
    }

    /**
     * Handle notification that the context has been destroyed.
     * @param e Servlet context event.
     */
    public synchronized void contextDestroyed(ServletContextEvent e) {
        if (!isContextDestroyed) {
            // Every registered thread is asked to terminate; they are not joined, so some may
            // still be running when this returns.
            for (SafeThread thread : threads) {
                thread.terminate();
            }
            
            threads.clear();
            // The flag makes destruction happen only once and blocks later registrations.
            isContextDestroyed = true;
        }
    }

    /**
     * Handle the notification that the context has been initialized.
     * @param e Servlet context event.
     */
    public void contextInitialized(ServletContextEvent e) {
        // This assignment is not synchronized, unlike getInstance.
        instance = this;
    }

    /**
     * Register thread as being loaded.
     * @param thread Thread to register.
     */
    public synchronized void registerThread(SafeThread thread) {
        if (isContextDestroyed) {
            throw new IllegalStateException("Servlet Context Destroyed");
        }
        threads.add(thread);
    }

    /**
     * Remove thread from registration list.
     * @param thread Thread to remove.
     */
    public synchronized void unregisterThread(SafeThread thread) {
        // After destruction the list is already cleared, so removal is skipped.
        if (!isContextDestroyed) {
            threads.remove(thread);
        }
    }
}
