package com.ralnoro.bi.dashboard.common;

public class DashboardDTO {
  
  /**
   * Holds indicator ids as an array, whereas DashboardConfig holds an ArrayList. Any conversion
   * between them happens outside this class.
   */
  private String id;                    // may be null
  private String[] indicatorIds;
  private String name;
  private Boolean indicatorFrameOn;

  /**
   * @return Returns the id.
   */
  public String getId() {
    return id;
  }
  /**
   * @param id The id to set.
   */
  public void setId(String id) {
    this.id = id;
  }
  /**
   * @return Returns the indicatorFrameOn.
   */
  public Boolean getIndicatorFrameOn() {
    return indicatorFrameOn;
  }

  /**
   * @param indicatorFrameOn The indicatorFrameOn to set.
   */
  public void setIndicatorFrameOn(Boolean indicatorFrameOn) {
    this.indicatorFrameOn = indicatorFrameOn;
  }

  /**
   * @return Returns the indicatorIds.
   */
  public String[] getIndicatorIds() {
    return indicatorIds;
  }
  /**
   * @param indicatorIds The indicatorIds to set.
   */
  public void setIndicatorIds(String[] indicatorIds) {
    this.indicatorIds = indicatorIds;
  }
  /**
   * @return Returns the name.
   */
  public String getName() {
    return name;
  }
  /**
   * @param name The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }
}
