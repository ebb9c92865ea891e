package com.ralnoro.bi.dashboard.range;

import com.ralnoro.bi.dashboard.context.DashboardContext;
import com.ralnoro.bi.dashboard.persistence.DTOObject;

import java.util.List;

/**
 * Read-only view of a Range for the client; interval bounds are resolved against the context held
 * here, so both constructor arguments must be set before any getter is called.
 */
public class RangeDTO implements DTOObject {
  
  /**
   * Unused by the methods shown here.
   */
  private static final String COMMA = ",";
  private static final String NULL = "<null>";
  
  private Range range = null;
  private DashboardContext ctx = null;
  
  /**
   * <p>
   * Default Constructor so this class can be constructed via java
   * reflection.
   * </p>
   */
  public RangeDTO() { }
  
  /**
   * <p>
   * Construct from Range and context.
   * </p> 
   * @param range The range represented by this DTO
   * @param ctx The Dashboard Context for the range
   */
  public RangeDTO( Range range, DashboardContext ctx ) {
    this.range = range;
    this.ctx = ctx;
  }
  
  /**
   * <p>
   * Intervals for Client.
   * </p> 
   * @return the array of Intervals in the range
   */
  public IntervalDTO[] getIntervals() {
    // Stays null when the range yields no interval list, so the client gets null rather than an
    // empty array.
    IntervalDTO[] intervals = null;
    List<Interval> list = range.getIntervals(ctx);
    if (list != null) {
      int i = 0;
      intervals = new IntervalDTO[list.size()];
      for (Interval interval : list) {
        intervals[i] = new IntervalDTO(interval);         
        ++i;
      }
    }
    return intervals;
  }
  
  /**
   * <p>
   * Target for range for Client.
   * </p> 
   * @return the Primary target from the range
   */
  public String getTarget() {
    return range.getTarget();
  }
  
  /**
   * <p>
   * Secondary Target for range for Client.
   * </p> 
   * @return the Secondary target from the range
   */
  public String getSecondaryTarget() {
    return range.getSecondaryTarget();
  }
}
