/*
 * Stand-in for the outside platform: the services start of a web application (one per process).
 */
package com.ralnoro.services.webapp;

public final class Bootstrap
{
    private static Bootstrap instance;

    private Bootstrap()
    {
    }

    public static synchronized Bootstrap getInstance()
    {
        if (instance == null) {
            instance = new Bootstrap();
        }
        return instance;
    }
}
