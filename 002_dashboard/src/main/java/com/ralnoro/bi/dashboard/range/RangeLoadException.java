package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception that gets thrown when a Range fails to load.
 *
 */
public class RangeLoadException extends DashboardException {

  /**
   * Signals that a range could not be loaded; the message is passed to DashboardException
   * unchanged.
   */
  public RangeLoadException(String msg) {
    super(msg);
  }
}
