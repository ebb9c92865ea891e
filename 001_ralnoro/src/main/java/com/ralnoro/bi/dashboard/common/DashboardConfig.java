/*
 * Holds a dashboard's stored settings on top of the shared entity state: an ordered indicator id
 * list, an owner, and sharing and indicator-frame flags.
 */
package com.ralnoro.bi.dashboard.common;

import java.util.ArrayList;

public class DashboardConfig extends DashboardFrameworkEntity  {

  private String id = null;
  
  // the ordered list of indicator ids
  private ArrayList indicatorIds = null;
  
  // localized name and description
  private String description; 
  private String name;

  private String owner = null;

  /**
   * Both flags start as FALSE rather than null, so an unset config reads as not shared with the
   * frame off.
   */
  private Boolean shared = Boolean.FALSE;
  private Boolean indicatorFrameOn = Boolean.FALSE;
  
  /**
   * The caller's list reference is stored as is, so its later changes show through
   * getIndicatorIds.
   */
  public void setIndicatorIds(ArrayList ids){
    indicatorIds = ids;
  }
  
  public void setOwner(String owner){
    this.owner = owner;
  }
  
  public void setShared(Boolean shared){
    this.shared = shared;
  }
  
  public void setIndicatorFrameOn(Boolean indicatorFrameOn){
    this.indicatorFrameOn = indicatorFrameOn;
  }
  
  public void setDashboardClassname(String classname) {
    
  }
  
  public ArrayList getIndicatorIds() {
    return indicatorIds;
  }
  
  public String getOwner() {
    return owner;
  }
  
  public Boolean getShared() {
    return shared;
  }
  
  public Boolean getIndicatorFrameOn() {
    return indicatorFrameOn;
  }
  
  public String getDashboardClassname() {
    return null;
  }
 
}
