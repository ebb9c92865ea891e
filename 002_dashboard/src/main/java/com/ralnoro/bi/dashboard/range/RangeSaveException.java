package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.common.DashboardException;

/**
 * Exception that gets thrown when a Range fails to save.
 *
 */
public class RangeSaveException extends DashboardException {

  /**
   * Signals that a range or gauge definition could not be saved or deleted.
   */
  public RangeSaveException(String msg) {
    super(msg);
  }

  /**
   * Keeps the underlying store exception as the cause.
   */
  public RangeSaveException(String msg, Throwable t) {
    super(msg, t);
  }
}
