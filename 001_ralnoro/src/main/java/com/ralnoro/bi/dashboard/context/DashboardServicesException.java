package com.ralnoro.bi.dashboard.context;

/**
 * Standard exception thrown by the services layer for the 
 * dashboard framework.
 */
public class DashboardServicesException extends Exception  {
  
  public DashboardServicesException(String msg) {
    super(msg);
  }

  /**
   * Keeps t as the cause so its stack trace is reported with this exception.
   */
  public DashboardServicesException(String msg, Throwable t) {
    super(msg, t);
  }
}
